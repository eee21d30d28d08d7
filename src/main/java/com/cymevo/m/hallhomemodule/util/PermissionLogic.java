/*
 * Runs the splash screen's permission request through PermissionHelper and turns its outcomes into
 * either the Callback or a blocking dialog. The owner builds it with an activity and a callback,
 * then calls requestPermissions. The owner must also forward the activity's
 * onRequestPermissionsResult here so the helper sees the answers. An outcome that leaves only
 * optional permissions missing still ends in onSuccess. A missing required permission shows a
 * dialog whose buttons retry, open the settings or exit.
 */
package com.cymevo.m.hallhomemodule.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.ctpermission.PermissionCallbackAdapter;
import com.uc108.mobile.ctpermission.PermissionGroup;
import com.uc108.mobile.ctpermission.PermissionHelper;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;

/**
 * 闪屏的运行时权限：存储、电话为必需，定位为非必需
 */
public class PermissionLogic {
    /**
     * Tags this helper's requests; results carrying another code are left to the caller.
     */
    private static final int REQUEST_CODE = 100;
    private Activity activity;
    private Callback callback;
    private PermissionHelper permissionHelper;

    public interface Callback {
        void onSuccess();
    }

    public PermissionLogic(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        permissionHelper = new PermissionHelper(activity, new PermissionCallbackAdapter() {
            @Override
            public int getPermissionsRequestCode() {
                return REQUEST_CODE;
            }

            @Override
            public String[] getNecessaryPermissions() {
                String[] file = PermissionGroup.PERMISSION_FILE;
                String[] phone = PermissionGroup.PERMISSION_PHONE;
                // The required set is the file group followed by the phone group. With two file
                // permissions and one phone permission the array is [f0, f1, p0], so phone entries
                // start at index file.length.
                String[] necessary = new String[file.length + phone.length];
                System.arraycopy(file, 0, necessary, 0, file.length);
                System.arraycopy(phone, 0, necessary, file.length, phone.length);
                return necessary;
            }

            @Override
            public String[] getUnNecessaryPermissions() {
                return PermissionGroup.PERMISSION_LOCATION;
            }

            @Override
            public void requestPermissionsSuccess() {
                PermissionLogic.this.callback.onSuccess();
            }

            // PermissionHelper reports a necessary permission denied with no rationale left
            // (denied for good) as "rationale", and one the system may still ask for as "fail".
            @Override
            public void requestNecessaryPermissionRationale(String[] rationPermissions, String[] failPermissions) {
                showDialog(DialogBean.DialogType.PERMISSION_FAIL);
            }

            @Override
            public void requestNecessaryPermissionsFail(String[] permissions) {
                showDialog(DialogBean.DialogType.PERMISSION_RATIONALE);
            }

            @Override
            public void requestUnNecessaryPermissionsFail(String[] permissions) {
                // Refusing the optional location permission does not block start-up; the callback
                // runs as if everything had been granted.
                PermissionLogic.this.callback.onSuccess();
            }

            @Override
            public void requestUnNecessaryPermissionRationale(String[] permissions) {
                PermissionLogic.this.callback.onSuccess();
            }
        });
    }

    public void requestPermissions() {
        permissionHelper.requestPermissions();
    }

    /**
     * false when the result is not ours (another request code)
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * PERMISSION_FAIL: open the app's settings or exit; PERMISSION_RATIONALE: ask again or exit.
     */
    private void showDialog(final DialogBean.DialogType type) {
        // One dialog builder serves both cases: fail picks the settings text and button, otherwise
        // the retry text and button are used.
        final boolean fail = type == DialogBean.DialogType.PERMISSION_FAIL;
        DialogBean dialogBean = new DialogBean(type, DialogBean.PRIORITY_1, activity) {
            @Override
            public Dialog createDialog() {
                // Not cancelable, so back or an outside tap cannot dismiss it and the user must
                // pick a button.
                return new HallAlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.dialog_title_tips)
                        .setDescription(fail ? R.string.home_permission_fail : R.string.home_permission_rationale)
                        .setPositiveButton(fail ? R.string.home_go_settings : R.string.home_request_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (fail) {
                                    // Opens the system settings through the helper and finishes
                                    // this activity, so the splash flow ends here rather than
                                    // waiting for the user to return.
                                    permissionHelper.openSystemSettings();
                                    activity.finish();
                                } else {
                                    // Runs the whole request again, which ends in another helper
                                    // callback and possibly this dialog again.
                                    requestPermissions();
                                }
                            }
                        }).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApiManager.getHallApi().exit();
                            }
                        }).create();
            }
        };
        // DialogUtil decides from the bean's type and PRIORITY_1 whether to show it. When it
        // declines, nothing is shown and no callback runs.
        if (DialogUtil.needShowDialog(dialogBean)) {
            dialogBean.showDialog();
        }
    }
}
