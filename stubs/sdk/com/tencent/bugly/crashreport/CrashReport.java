// Stand-in for the Bugly crash-report SDK (com.tencent.bugly): a no-op recorder that only keeps the user id it is given.
package com.tencent.bugly.crashreport;

public class CrashReport {

    private static String userId;

    private CrashReport() {
    }

    public static void setUserId(String id) {
        // The id is only stored here; the real Bugly SDK attaches it to the crash reports it sends
        // afterwards.
        userId = id;
    }
}
