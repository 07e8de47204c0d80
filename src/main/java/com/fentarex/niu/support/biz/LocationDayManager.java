/*
 * Stores LocationDay records keyed by udid and day through a SQLite DAO; find, insert and update
 * pass straight through, and save chooses between insert and update.
 */
package com.fentarex.niu.support.biz;

import com.fentarex.niu.dao.sqlite.LocationDaySQLite;
import com.fentarex.niu.entity.LocationDay;

public class LocationDayManager {
    private static final String logTag = LocationDayManager.class.getSimpleName();

    private LocationDaySQLite locationDayDao = new LocationDaySQLite();

    public LocationDay find(String udid, String day) {
        return locationDayDao.find(udid, day);
    }

    public long insert(LocationDay locationDay) {
        return locationDayDao.insert(locationDay);
    }

    public int update(LocationDay locationDay) {
        return locationDayDao.update(locationDay);
    }

    public int save(LocationDay locationDay) {
        // Existence is checked by udid and time code. Update returns the DAO's affected count,
        // while insert drops the new row id and always reports 1.
        if (locationDayDao.exist(locationDay.getUdid(), locationDay.getTimeCode())) {
            return locationDayDao.update(locationDay);
        }
        else {
            locationDayDao.insert(locationDay);
            return 1;
        }
    }
}
