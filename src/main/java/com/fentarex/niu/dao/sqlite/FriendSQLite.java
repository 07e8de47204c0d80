/*
 * Stores each user's friends in the "friend" table, one row per uid and fid pair. insert first
 * deletes any existing row for that pair, so inserting again replaces it. saveAll syncs a whole
 * list by clearing the user's rows and then inserting each friend in turn. Reads go through
 * findList, which rebuilds Friend objects with readFriend. toValues writes the uid passed by the
 * caller rather than one taken from the Friend.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendSQLite {

    public FriendSQLite() {
    }

    /**
     * 新增（先删除同一好友的旧记录）
     *
     * @param uid
     * @param friend
     */
    public long insert(String uid, Friend friend) {
        if (friend == null) {
            return -1;
        }
        // Deleting first keeps the pair unique without relying on a table constraint. The delete
        // and the insert are separate statements, so if the insert fails the old row is already
        // gone.
        delete(uid, friend.getFid());
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        return db.insert("friend", null, toValues(uid, friend, false));
    }


    /**
     * 更新用户
     *
     * @param uid
     * @param friend
     */
    public int update(String uid, Friend friend) {
        if (friend != null) {
            SQLiteDatabase db = DatabaseOpenManager.getInstance()
                    .getWritableDatabase();
            // Rewrites phone, ms, ss and the key columns for the pair. Returns 0 for a null friend
            // or a pair that has no row.
            return db.update("friend", toValues(uid, friend, false), "uid =? and fid =? ",
                    new String[]{uid, friend.getFid()});
        }
        return 0;
    }

    public int updateField(String uid, String fid, String fileds, Object value) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        String[] selectionArgs = new String[]{uid, fid};
        ContentValues values = new ContentValues();
        // The column name becomes a ContentValues key in the generated SQL, so it must be a real
        // column of the friend table.
        DaoUtils.putContentValue(values, fileds, value);
        return db.update("friend", values, "uid =? and fid =? ", selectionArgs);
    }

    /**
     * 同步好友
     *
     * @param uid
     * @param friendList
     */
    public int saveAll(String uid, List<Friend> friendList) {
        int c = 0;
        // Both branches clear the user's rows first, so an empty or null list leaves the user with
        // no friends stored.
        if (friendList == null || friendList.size() == 0) {
            deleteByUid(uid);
        } else {
            deleteByUid(uid);
            // 不使用事务，逐条插入
            for (Friend friend : friendList) {
                c = (int) (insert(uid, friend) + c);
            }
        }
        return c;
    }

    /**
     * 删除
     *
     * @param uid
     * @param fid
     */
    public int delete(String uid, String fid) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        return db.delete("friend", "uid =? and fid =? ", new String[]{uid, fid});
    }

    /**
     * 删除
     *
     * @param uid
     */
    private int deleteByUid(String uid) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        // Removes every friend row of the user regardless of fid, and returns how many were
        // deleted.
        return db.delete("friend", "uid =? ", new String[]{uid});
    }

    /**
     * 查询
     *
     * @param uid
     */
    public List<Friend> findList(String uid) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance()
                .getWritableDatabase();
        List<Friend> friends = new ArrayList<Friend>();
        Cursor cursor = null;
        try {
            // Only rows stored under this uid are returned, and an empty result gives an empty
            // list.
            cursor = db.query("friend", null, "uid =? ", new String[]{uid},
                    null, null, null);
            if (cursor != null) {
                Map<String, Integer> index = DaoUtils.getColumnNameIndexMap(cursor);
                while (cursor.moveToNext()) {
                    friends.add(readFriend(cursor, index));
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }
        return friends;
    }

    /**
     * 转换为ContentValues
     *
     * @param uid
     * @param friend
     * @param includeRid
     */
    private ContentValues toValues(String uid, Friend friend,
                                   boolean includeRid) {
        ContentValues values = null;
        if (friend != null) {
            values = new ContentValues();
            // includeRid is false in every call here, so SQLite assigns the rowid.
            if (includeRid) {
                values.put("rowid", friend.getRowid());
            }
            values.put("uid", uid);
            values.put("fid", friend.getFid());
            values.put("phone", friend.getPhone());
            values.put("ms", friend.getMs());
            values.put("ss", friend.getSs());

        }
        return values;
    }

    /**
     * 读取
     *
     * @param c
     * @param index
     */
    private Friend readFriend(Cursor c, Map<String, Integer> index) {
        Friend friend = new Friend();
        friend.setRowid(c.getInt(index.get("rowid")));
        friend.setUid(c.getString(index.get("fid")));
        friend.setFid(c.getString(index.get("fid")));
        friend.setPhone(c.getString(index.get("phone")));
        friend.setMs(c.getInt(index.get("ms")));
        friend.setSs(c.getInt(index.get("ss")));

        return friend;
    }
}
