/*
 * Provides a do-nothing base for PermissionCallback, so a caller can extend it and override only
 * the hooks it needs; every query returns zero or an empty array, and every event hook is empty.
 */
package com.uc108.mobile.ctpermission;

public class PermissionCallbackAdapter implements PermissionCallback {
    @Override
    public int getPermissionsRequestCode() {
        // A request code of 0 is returned unless overridden, and PermissionHelper matches incoming
        // results against this value.
        return 0;
    }

    @Override
    public String[] getNecessaryPermissions() {
        return new String[0];
    }

    @Override
    public String[] getUnNecessaryPermissions() {
        return new String[0];
    }

    @Override
    public void requestPermissionsSuccess() {
    }

    @Override
    public void requestNecessaryPermissionsFail(String[] permissions) {
    }

    @Override
    public void requestUnNecessaryPermissionsFail(String[] permissions) {
    }

    @Override
    public void requestNecessaryPermissionRationale(String[] rationPermissions, String[] failPermissions) {
    }

    @Override
    public void requestUnNecessaryPermissionRationale(String[] permissions) {
    }
}
