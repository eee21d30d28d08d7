/*
 * Runs a runtime-permission request for one Activity and sorts the outcome into callback events.
 * requestPermissions merges the callback's necessary and optional lists, asks CtPermissionUtil
 * which of them are denied, and either reports success at once or starts a system request tagged
 * with the callback's request code. The host Activity must pass its permission results into
 * onRequestPermissionsResult, which splits denied permissions by necessity and rationale state and
 * fires one callback. openSystemSettings sends the user to this app's details screen.
 */
package com.uc108.mobile.ctpermission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PermissionHelper {
    private Activity mActivity;
    private PermissionCallback mCallback;

    /**
     * The callback may be null; then requestPermissions does nothing and
     * onRequestPermissionsResult returns false.
     */
    public PermissionHelper(Activity activity, PermissionCallback callback) {
        if (activity == null) {
            throw new RuntimeException("Activity can't be null");
        }
        this.mActivity = activity;
        this.mCallback = callback;
    }

    public void requestPermissions() {
        if (this.mCallback != null) {
            // Apps targeting an SDK below Android M get install-time permissions, so success is
            // reported without checking or asking.
            int targetSdkVersion = CtGlobalDataCenter.applicationContext.getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion < Build.VERSION_CODES.M) {
                this.mCallback.requestPermissionsSuccess();
                return;
            }
            // Only permissions not yet held are requested; for example, if camera is granted and
            // audio is not, only audio goes to the system dialog.
            String[] deniedPermissions = CtPermissionUtil.getDeniedPermissions(this.mActivity, getPermissions());
            if (deniedPermissions == null || deniedPermissions.length <= 0) {
                this.mCallback.requestPermissionsSuccess();
            } else {
                CtPermissionUtil.requestPermissions(this.mActivity, deniedPermissions, this.mCallback.getPermissionsRequestCode());
            }
        }
    }

    /**
     * Returns false when there is no callback or the request code is not this helper's; otherwise
     * it returns true, meaning the result was handled here.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.mCallback == null) {
            return false;
        }
        List<String> permissionsNessaryRationale = new ArrayList<>();
        List<String> permissionsNessaryFailed = new ArrayList<>();
        List<String> permissionsUnNessaryRationale = new ArrayList<>();
        List<String> permissionsUnNessaryFailed = new ArrayList<>();
        List<String> unGrantedPermissions = new ArrayList<>();
        if (requestCode != this.mCallback.getPermissionsRequestCode()) {
            return false;
        }
        boolean isAllGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            // Permission names are taken by the same index as grantResults.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isAllGranted = false;
                unGrantedPermissions.add(permissions[i]);
            }
        }
        if (isAllGranted) {
            this.mCallback.requestPermissionsSuccess();
        } else {
            for (String permission : unGrantedPermissions) {
                // A permission that is held now or for which the system would show a rationale
                // goes into a "Failed" list; one that is neither goes into a "Rationale" list.
                // Each is then split by whether it appears in the necessary group.
                if (CtPermissionUtil.hasPermission(this.mActivity, permission) || CtPermissionUtil.shouldShowRequestPermissionRationale(this.mActivity, permission)) {
                    if (inGroup(this.mCallback.getNecessaryPermissions(), permission)) {
                        permissionsNessaryFailed.add(permission);
                    } else {
                        permissionsUnNessaryFailed.add(permission);
                    }
                } else if (inGroup(this.mCallback.getNecessaryPermissions(), permission)) {
                    permissionsNessaryRationale.add(permission);
                } else {
                    permissionsUnNessaryRationale.add(permission);
                }
            }
            // Only one callback fires, in this order of precedence: necessary rationale (which
            // also receives the necessary failed list), necessary failed, optional rationale,
            // optional failed.
            if (!isEmpty(permissionsNessaryRationale)) {
                this.mCallback.requestNecessaryPermissionRationale(permissionsNessaryRationale.toArray(new String[permissionsNessaryRationale.size()]), permissionsNessaryFailed.toArray(new String[permissionsNessaryFailed.size()]));
                return true;
            } else if (!isEmpty(permissionsNessaryFailed)) {
                this.mCallback.requestNecessaryPermissionsFail(permissionsNessaryFailed.toArray(new String[permissionsNessaryFailed.size()]));
                return true;
            } else if (!isEmpty(permissionsUnNessaryRationale)) {
                this.mCallback.requestUnNecessaryPermissionRationale(permissionsUnNessaryRationale.toArray(new String[permissionsUnNessaryRationale.size()]));
                return true;
            } else if (!isEmpty(permissionsUnNessaryFailed)) {
                this.mCallback.requestUnNecessaryPermissionsFail(permissionsUnNessaryFailed.toArray(new String[permissionsUnNessaryFailed.size()]));
                return true;
            }
        }
        return true;
    }

    /**
     * Treats a null collection as empty.
     */
    private boolean isEmpty(Collection c) {
        if (c == null) {
            return true;
        }
        return c.isEmpty();
    }

    /**
     * Returns false for a null or empty group; a match uses TextUtils.equals, so a null entry
     * matches a null name.
     */
    private boolean inGroup(String[] group, String requestPermission) {
        if (group == null || group.length == 0) {
            return false;
        }
        for (String permission : group) {
            if (TextUtils.equals(permission, requestPermission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system's app-details settings screen for this package; FLAG_ACTIVITY_NEW_TASK is
     * added to the intent.
     */
    public void openSystemSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.mActivity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.mActivity.startActivity(intent);
    }

    /**
     * Concatenates the necessary then optional lists, treating a null list as empty; for example,
     * 2 necessary and 1 optional give a 3-element array with the optional name at index 2.
     */
    private String[] getPermissions() {
        if (this.mCallback == null) {
            return null;
        }
        String[] necessaryPermissions = this.mCallback.getNecessaryPermissions();
        String[] unNecessaryPermissions = this.mCallback.getUnNecessaryPermissions();
        int lenNecessary = necessaryPermissions == null ? 0 : necessaryPermissions.length;
        int lenUnNecessary = unNecessaryPermissions == null ? 0 : unNecessaryPermissions.length;
        String[] permissions = new String[lenNecessary + lenUnNecessary];
        if (necessaryPermissions != null) {
            System.arraycopy(necessaryPermissions, 0, permissions, 0, lenNecessary);
        }
        if (unNecessaryPermissions != null) {
            System.arraycopy(unNecessaryPermissions, 0, permissions, lenNecessary, lenUnNecessary);
        }
        return permissions;
    }
}
