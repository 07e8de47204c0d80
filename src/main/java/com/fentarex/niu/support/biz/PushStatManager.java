/*
 * Keeps per-day push statistics in a PushStatSQLite store, keyed by a time code formatted from the
 * date with PushStatTable.Value.DATE_PATTERN. Each write formats the date, then updates the row
 * for that code if the store has one and otherwise inserts a new row. Deletion uses the same code
 * as its cut-off.
 */
package com.fentarex.niu.support.biz;

import com.fentarex.niu.dao.sqlite.PushStatSQLite;
import com.fentarex.niu.dao.table.PushStatTable;
import com.fentarex.niu.entity.PushStat;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送统计管理器, 按天(yyyyMMdd)统计
 */
public class PushStatManager {

    private PushStatSQLite pushStatStore;

    public PushStatManager() {
        this.pushStatStore = new PushStatSQLite();
    }

    /**
     * 记录某天已登录
     *
     * @param date    日期
     * @param logined 登录标志, 1为已登录
     */
    public void saveLogined(Date date, int logined) {
        String timeCode = toTimeCode(date);
        // Only the logined field changes on an existing row; a new row gets just the time code and
        // the flag.
        if (pushStatStore.exist(timeCode)) {
            pushStatStore.updateField(timeCode, PushStatTable.Field.LOGINED, logined);
        } else {
            PushStat pushStat = new PushStat();
            pushStat.setTimeCode(timeCode);
            pushStat.setLogined(logined);
            pushStatStore.insert(pushStat);
        }
    }

    /**
     * 累加某天收到的推送数目
     *
     * @param date  日期
     * @param count 新收到的推送数目
     */
    public void savePushed(Date date, int count) {
        String timeCode = toTimeCode(date);
        PushStat pushStat = pushStatStore.find(timeCode);
        if (pushStat != null) {
            // The stored count is read and the new count added to it, e.g. 3 stored plus 2 new
            // writes 5; the first call for a day stores count as given.
            pushStatStore.updateField(timeCode, PushStatTable.Field.PUSHED, pushStat.getPushed() + count);
        } else {
            pushStat = new PushStat();
            pushStat.setTimeCode(timeCode);
            pushStat.setPushed(count);
            pushStatStore.insert(pushStat);
        }
    }

    /**
     * 清除某天(含)之前的统计数据
     *
     * @return 删除的条数
     */
    public int deleteBefore(Date date) {
        return pushStatStore.deleteBefore(toTimeCode(date));
    }

    private String toTimeCode(Date date) {
        // SimpleDateFormat不是线程安全的, 每次新建
        SimpleDateFormat dateFormat = new SimpleDateFormat(PushStatTable.Value.DATE_PATTERN);
        return dateFormat.format(date);
    }
}
