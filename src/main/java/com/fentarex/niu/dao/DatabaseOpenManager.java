/*
 * SQLiteOpenHelper singleton for the app database. SQLiteOpenHelper calls onCreate on a new file
 * and onUpgrade when the stored version is lower than DATABASE_VERSION, each inside a transaction.
 * onCreate builds every table at the current schema, and onUpgrade applies only the steps an older
 * file lacks. Fresh installs never run onUpgrade, so raising DATABASE_VERSION needs both a new
 * upgrade step and the new columns in the create statements.
 */
package com.fentarex.niu.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.dao.table.CertTable;
import com.fentarex.niu.dao.table.DeviceCategoryTable;
import com.fentarex.niu.dao.table.DeviceTable;
import com.fentarex.niu.dao.table.FriendTable;
import com.fentarex.niu.dao.table.GuardianTable;
import com.fentarex.niu.dao.table.LocalLocationTable;
import com.fentarex.niu.dao.table.LocationDayTable;
import com.fentarex.niu.dao.table.LocationStatTable;
import com.fentarex.niu.dao.table.LocationTable;
import com.fentarex.niu.dao.table.MessageTable;
import com.fentarex.niu.dao.table.OwnerInfoTable;
import com.fentarex.niu.dao.table.PushMessageTable;
import com.fentarex.niu.dao.table.PushServerMessageTable;
import com.fentarex.niu.dao.table.PushStatTable;
import com.fentarex.niu.dao.table.SafeRegionTable;
import com.fentarex.niu.dao.table.SportStepTable;
import com.fentarex.niu.dao.table.StepTable;
import com.fentarex.niu.dao.table.UserDeviceTable;
import com.fentarex.niu.dao.table.UserTable;
import com.fentarex.niu.util.Logger;

/**
 * 应用唯一的数据库打开管理类, 所有DAO共用同一个数据库连接
 */
public class DatabaseOpenManager extends SQLiteOpenHelper {
    private static final String TAG = DatabaseOpenManager.class.getSimpleName();

    private static final String DATABASE_NAME = "niu.db";

    /**
     * 版本1的user表没有idcard, sex, lpn字段, 版本2加入
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * The version that added the user columns; onUpgrade compares oldVersion with it.
     */
    private static final int VERSION_USER_EXT_FIELDS = 2;

    private static DatabaseOpenManager instance;

    private DatabaseOpenManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 第一次调用时用应用上下文创建
     */
    public static synchronized DatabaseOpenManager getInstance() {
        if (instance == null) {
            // Built from AppContext rather than a caller's context, so the helper never holds an
            // activity.
            instance = new DatabaseOpenManager(AppContext.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(TAG, "创建数据库表, version = " + DATABASE_VERSION);
        // 表语句在前, 索引语句在后, 由各表类按顺序给出
        execSqls(db, UserTable.getCreateSqls());
        execSqls(db, CertTable.getCreateSqls());
        execSqls(db, DeviceTable.getCreateSqls());
        execSqls(db, UserDeviceTable.getCreateSqls());
        execSqls(db, FriendTable.getCreateSqls());
        execSqls(db, DeviceCategoryTable.getCreateSqls());
        execSqls(db, GuardianTable.getCreateSqls());
        execSqls(db, SafeRegionTable.getCreateSqls());
        execSqls(db, LocationTable.getCreateSqls());
        execSqls(db, LocationDayTable.getCreateSqls());
        execSqls(db, LocationStatTable.getCreateSqls());
        execSqls(db, LocalLocationTable.getCreateSqls());
        execSqls(db, MessageTable.getCreateSqls());
        execSqls(db, PushMessageTable.getCreateSqls());
        execSqls(db, PushServerMessageTable.getCreateSqls());
        execSqls(db, PushStatTable.getCreateSqls());
        execSqls(db, StepTable.getCreateSqls());
        execSqls(db, SportStepTable.getCreateSqls());
        // This table gives its statements through getCreateTableSqls rather than getCreateSqls.
        execSqls(db, OwnerInfoTable.getCreateTableSqls());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "升级数据库, oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // A file at version 1 runs the user upgrade statements; a file already at 2 skips them.
        if (oldVersion < VERSION_USER_EXT_FIELDS) {
            // 老版本的user表补充idcard, sex, lpn字段; 新建的表已包含这些字段, 不能再执行
            execSqls(db, UserTable.getupgradeSqls());
        }
    }

    /**
     * 关闭数据库连接, 之后再调用getWritableDatabase会重新打开
     */
    public synchronized void forceClose() {
        Logger.info(TAG, "关闭数据库");
        close();
    }

    private void execSqls(SQLiteDatabase db, String[] sqls) {
        for (String sql : sqls) {
            // A failing statement throws SQLException out of onCreate or onUpgrade, which rolls
            // back the transaction and leaves the stored version unchanged.
            db.execSQL(sql);
        }
    }
}
