/*
 * Holds fixed lists of Android permission names, grouped by feature, that callers can return from
 * the permission-list hooks; the file, camera and location groups each bundle related permissions.
 */
package com.uc108.mobile.ctpermission;

public class PermissionGroup {
    public static String[] PERMISSION_FILE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public static String[] PERMISSION_CAMERA = {"android.permission.CAMERA"};
    public static String[] PERMISSION_LOCATION = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    public static String[] PERMISSION_AUDIO = {"android.permission.RECORD_AUDIO"};
    public static String[] PERMISSION_PHONE = {"android.permission.READ_PHONE_STATE"};
}
