/*
 * Wraps one dialog for a dialog manager, carrying its type, priority, context and flags together
 * with a lazily created Dialog. showDialog and dissmisDialog both post their work to the
 * main-thread handler from ThreadManager, so they can be called from any thread. Dismissal reports
 * back either to DialogUtil (immediately or delayed, chosen by needDelay) or to a listener that
 * dissmisDialog supplies. An externally supplied listener is told as well. Subclasses supply the
 * actual Dialog through createDialog.
 */
package com.uc108.mobile.dialogmanager.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.mobile.dialogmanager.DialogUtil;

import java.io.Serializable;

public abstract class DialogBean implements Serializable {
    public static final int PRIORITY_1 = 1;
    public static final int PRIORITY_2 = 2;
    public static final int PRIORITY_3 = 3;
    public static final int PRIORITY_4 = 4;
    public static final int PRIORITY_5 = 5;
    public static final int PRIORITY_6 = 6;
    private Context context;
    private boolean isGlobal;
    /**
     * When no dismiss listener is set, this flag picks DialogUtil.dialogDismissDelay over
     * dialogDismiss, and it is also passed to each listener's onDismiss.
     */
    private boolean needDelay = false;
    private boolean canRepeat;
    /**
     * Set only by dissmisDialog; when non-null it replaces the DialogUtil call on dismissal.
     */
    private DialogDismissListener dialogDismissListener;
    /**
     * Set only by the five-argument constructor; on each dismissal it is called after the
     * DialogUtil call or the internal listener.
     */
    private DialogDismissListener dialogDismissListenerExternal;
    private DialogType dialogType;
    private Object otherInfo;
    private Dialog dialog;
    /**
     * Only stored and returned here; nothing in this class sets or reads it otherwise.
     */
    private long showTime;
    private int priority;

    /**
     * Called at most once per instance, on the main thread, from showDialog; returning null aborts
     * the show.
     */
    public abstract Dialog createDialog();

    public interface AfterDialogShowInterface {
        void afterShow();
    }

    private AfterDialogShowInterface afterDialogShowInterface = null;

    public DialogBean(DialogType dialogType, int priority, Context context) {
        this.dialogType = dialogType;
        this.priority = priority;
        this.context = context;
    }

    public DialogBean(DialogType dialogType, int priority, Context context, boolean needDelay) {
        this.dialogType = dialogType;
        this.priority = priority;
        this.context = context;
        this.needDelay = needDelay;
    }

    public DialogBean(DialogType dialogType, int priority, Context context, boolean needDelay, DialogDismissListener dialogDismissListener) {
        this.dialogType = dialogType;
        this.priority = priority;
        this.context = context;
        this.needDelay = needDelay;
        this.dialogDismissListenerExternal = dialogDismissListener;
    }

    public void setAfterDialogShowInterface(AfterDialogShowInterface afterDialogShowInterface) {
        this.afterDialogShowInterface = afterDialogShowInterface;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public DialogType getDialogType() {
        return this.dialogType;
    }

    public void setDialogType(DialogType dialogType) {
        this.dialogType = dialogType;
    }

    public long getShowTime() {
        return this.showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public boolean isGlobal() {
        return this.isGlobal;
    }

    public void setGlobal(boolean global) {
        this.isGlobal = global;
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Activity activity) {
        this.context = activity;
    }

    /**
     * Returns null when the context is not an Activity, for example an Application context.
     */
    public Activity getActivity() {
        if (this.context instanceof Activity) {
            return (Activity) this.context;
        }
        return null;
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public Object getOtherInfo() {
        return this.otherInfo;
    }

    public void setOtherInfo(Object otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * The dialog is created only on the first call, and this class never clears the field, so
     * later calls do nothing, even after a dismissal. Showing is skipped when the dialog's context
     * is an Activity that is finishing, but the created dialog is still kept.
     */
    public void showDialog() {
        ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DialogBean.this.dialog == null) {
                        DialogBean.this.dialog = DialogBean.this.createDialog();
                        if (DialogBean.this.dialog == null) {
                            return;
                        }
                        Context context = DialogBean.this.dialog.getContext();
                        // Proceeds when the context is null, is not an Activity, or is an Activity
                        // that is not finishing.
                        if (context == null || !(context instanceof Activity) || !((Activity) context).isFinishing()) {
                            DialogBean.this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (DialogBean.this.dialogDismissListener == null) {
                                        if (DialogBean.this.needDelay) {
                                            DialogUtil.dialogDismissDelay(DialogBean.this.dialogType);
                                        } else {
                                            DialogUtil.dialogDismiss(DialogBean.this.dialogType);
                                        }
                                    } else {
                                        DialogBean.this.dialogDismissListener.onDismiss(DialogBean.this.needDelay);
                                    }
                                    if (DialogBean.this.dialogDismissListenerExternal != null) {
                                        DialogBean.this.dialogDismissListenerExternal.onDismiss(DialogBean.this.needDelay);
                                    }
                                }
                            });
                            // The after-show hook runs only after a real show, right after show()
                            // returns on the main thread.
                            DialogBean.this.dialog.show();
                            if (DialogBean.this.afterDialogShowInterface != null) {
                                DialogBean.this.afterDialogShowInterface.afterShow();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from createDialog, show or the after-show hook are caught and
                    // printed, so a failure does not propagate to the main-thread handler.
                    e.printStackTrace();
                }
            }
        });
    }

    public interface DialogDismissListener {
        void onDismiss(boolean needDelay);
    }

    /**
     * The listener given here replaces the DialogUtil notification for this and any later
     * dismissal of this dialog, because the field is never reset.
     */
    public void dissmisDialog(final DialogDismissListener dialogDismissListener) {
        try {
            ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (DialogBean.this.dialog != null) {
                        // The listener is stored before dismiss() so that the dismiss listener
                        // attached in showDialog sees it when it fires.
                        DialogBean.this.dialogDismissListener = dialogDismissListener;
                        Context context = DialogBean.this.dialog.getContext();
                        // Uses the same finishing-Activity check as showDialog; if the check
                        // fails, neither dismiss nor the listeners run.
                        if (context == null || !(context instanceof Activity) || !((Activity) context).isFinishing()) {
                            DialogBean.this.dialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCanRepeat() {
        return this.canRepeat;
    }

    public void setCanRepeat(boolean canRepeat) {
        this.canRepeat = canRepeat;
    }

    /**
     * Names each kind of dialog the manager can queue; showDialog passes it to DialogUtil on
     * dismissal.
     */
    public enum DialogType {
        STRONG_UPDATE,
        STRONG_CERTIFICATION(false),
        STRONG_POWERDIALOG,
        INITIATIVE_CERTIFICATION_STRONG(false),
        PERMISSION_FAIL,
        PERMISSION_RATIONALE,
        ACCOUNT_UNION(false),
        ACCOUNT_UNION_END(false),
        KOULING_ROOM(false),
        KOULING_VEDIO(false),
        OPEN_GAME_COMMAD_ERROR(false),
        VEDIOCODE_INPUT,
        NOT_WIFI_DOWNLOAD,
        NETWORK_CHANGE,
        CHANGE_ACOUNT(false),
        CHANGE_WECHAT_LOGIN(false),
        HAPPYCOIN_AGENT_BUY,
        NOT_SUPPORT(false),
        NOT_WATCH_VEDIO(false),
        GIVE_HAPPYCOIN,
        UNBIND_PHONE,
        CANCEL_UNBIND_PHONE,
        CANCEL_BIND_PHONE,
        CANCEL_FIND_PASSWORD,
        CANCEL_MODIFY_PASSWORD,
        CANCEL_REGISTER_ACCOUNT,
        CANCEL_LOGIN,
        PHONE_REGISTER_TIP,
        UPLOAD_AVATAR,
        UPLOAD_AVATAR_FAIL,
        BRITHDAY_SELECT,
        SEX_SELECT,
        PHONE_ALREDY_REGISTER,
        PHONE_ALREDY_BIND,
        DELETE_DOWNLOAD,
        UNINSTALL_GAME,
        WEEK_UPDATE_GAME_WITH_WIFI,
        WEEK_UPDATE_GAME_WITH_4G,
        STRONG_UPDATE_GAME_WITH_4G,
        DELETE_FRIEND,
        FRIEND_OVERDUE,
        INITIATIVE_CERTIFICATION_WEEK(false),
        ROOM_INTRODUCE,
        HALL_HOME_ADVERTISEMENT,
        LOGIN_OUT,
        CLEAN_DATA,
        UNBIND_TIP,
        DELETE_ACCOUNT,
        PASSWORD_ERROR,
        ENGINE_NOT_SUPPORT,
        WEEK_UPDATE,
        CITY_INTERVENE(false),
        LOCATION_FAIL(false),
        STARTGAME_FAIL(false),
        DOWNLOAD_VEDIO_FAIL(false),
        MODIFY_NICKNAME(false),
        ACCOUNT_UPDATE(false),
        WEEK_CERTIFICATION(false),
        TOURIST_WELCOME(false),
        WEEK_POWERDIALOG,
        GAME_LOADING_QUIT,
        GAME_DOWNLOAD_FIELD,
        GAME_UNINSTALL;

        /**
         * Defaults to true; the constants declared with (false) set it to false through the second
         * constructor.
         */
        public boolean isSupportInChannel = true;

        DialogType() {
        }

        DialogType(boolean isSupportInChannel) {
            this.isSupportInChannel = isSupportInChannel;
        }
    }
}
