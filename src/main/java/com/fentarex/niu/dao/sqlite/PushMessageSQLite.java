/*
 * Write-only store for received push messages in the push_message table. insert maps the entity
 * column by column through toPushMessageValues, and deleteBefore trims old rows by their time in
 * seconds. Each call gets the writable database from DatabaseOpenManager.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.PushMessage;

/**
 * 推送消息表数据库操作
 */
public class PushMessageSQLite {

    /**
     * 插入推送消息
     *
     * @param pushMessage
     * @return 行ID, 失败为-1
     */
    public long insert(PushMessage pushMessage) {
        if (pushMessage == null) {
            return -1;
        }
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        // SQLiteDatabase.insert also returns -1 on failure, so the caller sees a null message and
        // a failed insert the same way.
        return db.insert("push_message", null, toPushMessageValues(pushMessage));
    }

    /**
     * 清除time(含)之前的推送消息
     *
     * @param time 秒
     * @return 删除的条数
     */
    public int deleteBefore(int time) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        String whereClause = "time <= ? ";
        String[] whereArgs = new String[]{String.valueOf(time)};
        return db.delete("push_message", whereClause, whereArgs);
    }

    /**
     * rowid is left out so SQLite assigns it. Each key here must match a push_message column name.
     */
    private ContentValues toPushMessageValues(PushMessage entity) {
        ContentValues values = new ContentValues();
        values.put("uid", entity.getUid());
        values.put("time", entity.getTime());
        values.put("udid", entity.getUdid());
        values.put("type", entity.getType());
        values.put("upload", entity.getUpload());
        values.put("desc", entity.getDesc());
        values.put("id", entity.getId());
        values.put("title", entity.getTitle());
        values.put("extra", entity.getExtra());
        values.put("push_sdk", entity.getPushSdk());
        values.put("push_reg_id", entity.getPushRegId());
        values.put("service_msg_id", entity.getServiceMsgId());
        return values;
    }
}
