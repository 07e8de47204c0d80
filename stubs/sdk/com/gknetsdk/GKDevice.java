// Stand-in for the dash cam SDK (com.gknetsdk): the dash cam on the phone's Wi-Fi, as a device kept in memory.
// CONNECT_STATE is 0 while no dash cam is connected (a test or a run sets it to 1 to connect one); the clips on its
// card are those added with addFile. getFileList(1) lists the locked ("collected") clips, getFileList(0) the others;
// lockOrunlockFile switches a clip between the two; deleteFile removes it from the card. Without a connection the
// card reads empty and every change fails.
package com.gknetsdk;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GKDevice {

    public static int CONNECT_STATE = 0;

    private static GKDevice instance;

    private final List<GKFileInfo> files = new ArrayList<GKFileInfo>();

    private GKDevice() {
    }

    public static synchronized GKDevice getInstance() {
        if (instance == null) {
            instance = new GKDevice();
        }
        return instance;
    }

    /** Puts a clip on the dash cam's card. */
    public synchronized void addFile(GKFileInfo file) {
        files.add(file);
    }

    public synchronized List<GKFileInfo> getFileList(int type) throws ParseException {
        List<GKFileInfo> list = new ArrayList<GKFileInfo>();
        if (CONNECT_STATE == 0) {
            return list;
        }
        for (GKFileInfo file : files) {
            if (file.__lock == type) {
                list.add(file);
            }
        }
        return list;
    }

    public synchronized boolean lockOrunlockFile(GKFileInfo file) {
        if (CONNECT_STATE == 0 || !files.contains(file)) {
            return false;
        }
        file.__lock = file.__lock == 1 ? 0 : 1;
        return true;
    }

    public synchronized boolean deleteFile(GKFileInfo file) {
        if (CONNECT_STATE == 0) {
            return false;
        }
        return files.remove(file);
    }
}
