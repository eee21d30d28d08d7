/*
 * Describes one permission request. The implementer supplies the request code and the required and
 * optional permission lists, and gets success, failure or rationale callbacks for each list.
 */
package com.uc108.mobile.ctpermission;

/**
 * What PermissionHelper asks for and reports back.
 */
public interface PermissionCallback {
    int getPermissionsRequestCode();

    String[] getNecessaryPermissions();

    String[] getUnNecessaryPermissions();

    void requestPermissionsSuccess();

    void requestNecessaryPermissionsFail(String[] permissions);

    void requestUnNecessaryPermissionsFail(String[] permissions);

    void requestNecessaryPermissionRationale(String[] rationPermissions, String[] failPermissions);

    void requestUnNecessaryPermissionRationale(String[] permissions);
}
