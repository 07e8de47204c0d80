/*
 * Passes guardian lists straight through to a SQLite DAO: batchSave stores a list under a device
 * udid, and findByUdid reads it back.
 */
package com.fentarex.niu.support.biz;

import com.fentarex.niu.dao.sqlite.GuardianSQLite;
import com.fentarex.niu.entity.Guardian;

import java.util.List;

public class GuardianManager {
    private GuardianSQLite guardianDao = new GuardianSQLite();

    public int batchSave(String udid, List<Guardian> guardianList) {
        return guardianDao.batchSave(udid, guardianList);
    }

    public List<Guardian> findByUdid(String udid) {
        return guardianDao.findByUdid(udid);
    }
}
