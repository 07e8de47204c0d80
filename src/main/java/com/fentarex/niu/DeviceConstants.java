/*
 * Three int codes, 1 to 3, naming device state categories.
 */
package com.fentarex.niu;

public class DeviceConstants {

    public final static int STATE_CATEGORY_ONLINE = 1;
    public final static int STATE_CATEGORY_OFFLINE = 2;
    public final static int STATE_CATEGORY_FIRST_AID = 3;

}
