/*
 * Wraps a SQLite DAO for location records stored on the phone; insert, update, batch update and
 * delete by id pass straight through.
 */
package com.fentarex.niu.support.biz;

import com.fentarex.niu.dao.sqlite.LocalLocationSQLite;
import com.fentarex.niu.entity.LocalLocation;

import java.util.List;

public class LocalLocationManager {
    private static final String logTag = LocalLocationManager.class.getSimpleName();

    private LocalLocationSQLite localLocationDao = new LocalLocationSQLite();

    public List<LocalLocation> findListForUpload(String uid, Integer status) {
        // Fetches one user's records with the given status, passing the DAO the fixed extra
        // arguments 0 and "20"; the list is whatever the DAO selects.
        return localLocationDao.findList(uid, 0, status, "20");
    }

    public long insert(LocalLocation location) {
        return localLocationDao.insert(location);
    }

    public int delete(Integer id) {
        return localLocationDao.delete(id);
    }

    public int update(LocalLocation location) {
        return localLocationDao.update(location);
    }

    public int updateLocations(List<LocalLocation> locations) {
        return localLocationDao.updateLocations(locations);
    }
}
