/*
 * Stores messages in the message table, keyed by receiver uid and message id, and runs filtered
 * counts, updates and lookups over them. buildSelection turns a MessageQuery into a WHERE clause
 * and appends each placeholder's value to a shared argument list in the same order. count,
 * findMaxTime, findList and the bulk updateState all bind that list. batchSave uses exist to
 * choose between update and insert for each message, all inside one transaction. Inserts write the
 * message's state; content updates never touch the local state.
 */
package com.fentarex.niu.dao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fentarex.niu.dao.DaoUtils;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.dao.table.MessageTable;
import com.fentarex.niu.entity.Message;
import com.fentarex.niu.entity.MessageQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 消息表数据库操作
 */
public class MessageSQLite {

    /**
     * 待处理消息的类型: 亲友邀请, 监护申请, 反向邀请
     */
    public static final Integer[] PENDING_TYPES = {MessageTable.Value.TYPE_INVITE,
            MessageTable.Value.TYPE_GUARDIAN_APPLY, MessageTable.Value.TYPE_INVITE_REVERSE};

    /**
     * 待处理消息的状态: 未读, 已读
     */
    public static final Integer[] PENDING_STATES = {MessageTable.Value.STATE_UNREAD,
            MessageTable.Value.STATE_READ};

    public long insert(Message message) {
        if (message == null) {
            return -1;
        }
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        // Includes state, so a new row takes the message's own state. Returns -1 for null or a
        // failed insert.
        return db.insert("message", null, toMessageValues(message, true));
    }

    /**
     * 按接收方和消息ID更新消息内容, 本地的消息状态保持不变
     */
    public int update(Message message) {
        if (message == null) {
            return 0;
        }
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        String whereClause = "uid = ? and id = ? ";
        String[] whereArgs = new String[]{message.getUid(), String.valueOf(message.getId())};
        // Passing false leaves state out of the values, so a row already read or handled locally
        // keeps that state when the content is written over it. The result is the number of
        // matched rows, 0 when none.
        return db.update("message", toMessageValues(message, false), whereClause, whereArgs);
    }

    /**
     * 批量保存: 已存在的消息(同一接收方, 同一消息ID)更新, 其余插入
     *
     * @return 保存的条数
     */
    public int batchSave(List<Message> messages) {
        int count = 0;
        if (messages == null || messages.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            // The nested exist, update and insert calls get their database from the same
            // DatabaseOpenManager, and an exception before setTransactionSuccessful rolls back
            // what the transaction holds. The count adds update's matched rows plus 1 per
            // successful insert; for example, one existing and two new messages give 3.
            for (Message message : messages) {
                if (exist(message.getUid(), message.getId())) {
                    count += update(message);
                } else if (insert(message) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 更新某条消息的状态
     */
    public int updateState(String uid, Integer id, int state) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", state);
        String whereClause = "uid = ? and id = ? ";
        String[] whereArgs = new String[]{uid, String.valueOf(id)};
        return db.update("message", values, whereClause, whereArgs);
    }

    /**
     * 更新符合条件的消息的状态
     *
     * @param withPending false时不包括待处理的消息
     */
    public int updateState(MessageQuery query, boolean withPending, int state) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        List<String> args = new ArrayList<String>();
        String whereClause = buildSelection(query, withPending, args);
        ContentValues values = new ContentValues();
        values.put("state", state);
        // The argument list is turned into an array only after buildSelection has filled it, so
        // values line up with the placeholders. The new state is bound separately through
        // ContentValues.
        return db.update("message", values, whereClause, args.toArray(new String[args.size()]));
    }

    /**
     * 按消息ID删除
     */
    public int deleteItems(Integer messageId) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{String.valueOf(messageId)};
        // Matches on id alone, so rows with that message id are removed for every receiver uid.
        return db.delete("message", whereClause, whereArgs);
    }

    /**
     * 清除time(含)之前的消息
     *
     * @param time 秒
     */
    public int deleteBefore(int time) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        String whereClause = "time <= ? ";
        String[] whereArgs = new String[]{String.valueOf(time)};
        return db.delete("message", whereClause, whereArgs);
    }

    /**
     * 消息是否存在
     */
    public boolean exist(String uid, Integer id) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        String sql = "select count(*) from message where uid = ? and id = ? ";
        SQLiteStatement statement = db.compileStatement(sql);
        // count(*) returns one row even when nothing matches, so the result is false instead of an
        // exception. batchSave relies on this to pick update or insert.
        return DatabaseUtils.longForQuery(statement, new String[]{uid, String.valueOf(id)}) > 0;
    }

    /**
     * 符合条件的消息数目
     *
     * @param withPending false时不包括待处理的消息
     */
    public int count(MessageQuery query, boolean withPending) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        List<String> args = new ArrayList<String>();
        // Only the ? placeholders from buildSelection enter the SQL text; the filter values travel
        // as bind arguments.
        String sql = "select count(*) from message where " + buildSelection(query, withPending, args);
        SQLiteStatement statement = db.compileStatement(sql);
        return (int) DatabaseUtils.longForQuery(statement, args.toArray(new String[args.size()]));
    }

    /**
     * 符合条件的消息中最晚的时间, 没有消息时为0
     */
    public int findMaxTime(MessageQuery query, boolean withPending) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        List<String> args = new ArrayList<String>();
        String sql = "select max(time) from message where " + buildSelection(query, withPending, args);
        SQLiteStatement statement = db.compileStatement(sql);
        return (int) DatabaseUtils.longForQuery(statement, args.toArray(new String[args.size()]));
    }

    /**
     * 按条件查询消息, 时间降序
     *
     * @param withPending false时不包括待处理的消息
     */
    public List<Message> findList(MessageQuery query, boolean withPending) {
        SQLiteDatabase db = DatabaseOpenManager.getInstance().getWritableDatabase();
        List<Message> list = new ArrayList<Message>();
        List<String> args = new ArrayList<String>();
        String selection = buildSelection(query, withPending, args);

        Cursor cursor = null;
        try {
            // A null limit means no LIMIT clause. Because of time desc, a limit keeps the newest
            // messages.
            cursor = db.query("message", null, selection, args.toArray(new String[args.size()]),
                    null, null, "time desc", query.getLimit());
            if (cursor != null) {
                Map<String, Integer> map = DaoUtils.getColumnNameIndexMap(cursor);
                while (cursor.moveToNext()) {
                    list.add(toMessage(cursor, map));
                }
            }
        } finally {
            DaoUtils.closeCursor(cursor);
        }
        return list;
    }

    /**
     * 由查询条件生成where子句, 参数按顺序加入args
     */
    private String buildSelection(MessageQuery query, boolean withPending, List<String> args) {
        StringBuilder builder = new StringBuilder();
        // uid is always the first condition and the first argument, so the query must carry a uid.
        // Every later condition starts with and.
        builder.append(" uid = ? ");
        args.add(query.getUid());

        if (query.getUdid() != null) {
            builder.append(" and source = ? ");
            args.add(query.getUdid());
        }
        appendIn(builder, args, "type", " in ", query.getIncludeTypes());
        appendIn(builder, args, "type", " not in ", query.getExcludeTypes());
        appendIn(builder, args, "state", " in ", query.getIncludeStates());
        appendIn(builder, args, "state", " not in ", query.getExcludeStates());

        // Excludes only messages that are both of a pending type and still unread or read. A
        // pending-type message in another state, or another type in those states, stays in. With
        // uid "u", includeTypes {1, 2} and withPending false, the clause becomes uid = ? and type
        // in (?,?) and not (type in (?,?,?) and state in (?,?)). The args are u, 1, 2, the three
        // pending types, then the two pending states.
        if (!withPending) {
            builder.append(" and not (");
            appendIn(builder, args, "type", " in ", PENDING_TYPES);
            appendIn(builder, args, "state", " in ", PENDING_STATES);
            builder.append(") ");
        }

        // Both branches use a strict bound, so a message exactly at the timestamp is never
        // returned. Paging from the last time seen therefore skips that message.
        if (query.getTimestamp() != null) {
            if (query.isBeforeTimestamp()) {
                builder.append(" and time < ? ");
            } else {
                builder.append(" and time > ? ");
            }
            args.add(String.valueOf(query.getTimestamp()));
        }
        return builder.toString();
    }

    /**
     * 追加 "and field in (?,?)" 条件, values为空时不追加;
     * 紧跟在 "(" 之后时不加 "and"
     */
    private void appendIn(StringBuilder builder, List<String> args, String field, String operator, Integer[] values) {
        if (values == null || values.length == 0) {
            return;
        }
        // The check on the last character leaves out and right after the opening bracket of the
        // not group. Everywhere else the builder ends with a space, so and is added.
        if (builder.charAt(builder.length() - 1) != '(') {
            builder.append(" and ");
        }
        // nCopies builds one ? per value, so three values give (?,?,?). The values are added in
        // the same order, keeping their positions matched to the placeholders.
        builder.append(field).append(operator).append("(")
                .append(TextUtils.join(",", Collections.nCopies(values.length, "?"))).append(") ");
        for (Integer value : values) {
            args.add(String.valueOf(value));
        }
    }

    /**
     * With withState false the state column is left untouched on update. rowid is never written.
     */
    private ContentValues toMessageValues(Message entity, boolean withState) {
        ContentValues values = new ContentValues();
        values.put("uid", entity.getUid());
        values.put("time", entity.getTime());
        values.put("source", entity.getSource());
        values.put("type", entity.getType());
        if (withState) {
            values.put("state", entity.getState());
        }
        values.put("desc", entity.getDesc());
        values.put("id", entity.getId());
        values.put("title", entity.getTitle());
        values.put("extra", entity.getExtra());
        values.put("append", entity.getAppend());
        return values;
    }

    /**
     * Reads by column name through the map, so every name must be present and the cursor must come
     * from a query over all columns.
     */
    private Message toMessage(Cursor cursor, Map<String, Integer> map) {
        Message entity = new Message();
        entity.setRowid(cursor.getInt(map.get("rowid")));
        entity.setUid(cursor.getString(map.get("uid")));
        entity.setTime(cursor.getInt(map.get("time")));
        entity.setSource(cursor.getString(map.get("source")));
        entity.setType(cursor.getInt(map.get("type")));
        entity.setState(cursor.getInt(map.get("state")));
        entity.setDesc(cursor.getString(map.get("desc")));
        entity.setId(cursor.getInt(map.get("id")));
        entity.setTitle(cursor.getString(map.get("title")));
        entity.setExtra(cursor.getString(map.get("extra")));
        entity.setAppend(cursor.getString(map.get("append")));
        return entity;
    }
}
