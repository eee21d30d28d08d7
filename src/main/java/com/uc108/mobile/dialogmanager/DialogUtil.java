/*
 * Keeps two lists under the class lock: dialogs counted as showing, and waiting dialogs sorted by
 * priority. Callers call needShowDialog before showing a dialog and report each dismissal through
 * dialogDismiss or dialogDismissDelay. A dismissal promotes waiting dialogs, and their showDialog
 * is called after the lock is released. Before each check, entries whose screen is finishing or
 * destroyed are dropped from the showing list.
 */
package com.uc108.mobile.dialogmanager;

import android.app.Activity;

import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.mobile.dialogmanager.bean.DialogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of managed dialogs. A lower priority number is more senior (PRIORITY_1 first). A
 * dialog may show when no dialog of its priority or a more senior one is showing; otherwise it
 * waits in the queue until the dialogs above it are dismissed.
 */
public class DialogUtil {
    /**
     * Dialogs of PRIORITY_1 to PRIORITY_3 are senior: nothing may replace them while they show.
     */
    private static final int SENIOR_PRIORITY = DialogBean.PRIORITY_3;
    /**
     * Milliseconds that dialogDismissDelay waits on the main thread before releasing the type.
     */
    private static final long DISMISS_DELAY = 500;
    /**
     * Dialogs counted as showing, in the order they were allowed.
     */
    private static final List<DialogBean> showingList = new ArrayList<>();
    private static final List<DialogBean> waitingList = new ArrayList<>();

    /**
     * true: the caller shows the dialog now (it is recorded as showing). false: it is queued and
     * DialogUtil shows it later, or it was dropped as a repeat of a type that may not repeat.
     */
    public static synchronized boolean needShowDialog(DialogBean bean) {
        dropClosedScreens();
        // A non-repeatable dialog is refused while any dialog of its type is showing or waiting,
        // e.g. a second copy while the first is still queued.
        if (!bean.isCanRepeat() && (indexOf(showingList, bean.getDialogType()) >= 0 || indexOf(waitingList, bean.getDialogType()) >= 0)) {
            return false;
        }
        DialogBean showing = getShowingDialogBean();
        // A tie also queues: while a PRIORITY_2 shows, another PRIORITY_2 waits, but a PRIORITY_1
        // shows at once.
        if (showing != null && showing.getPriority() <= bean.getPriority()) {
            // Kept in priority order; equal priorities keep their arrival order.
            int i = 0;
            while (i < waitingList.size() && waitingList.get(i).getPriority() <= bean.getPriority()) {
                i++;
            }
            waitingList.add(i, bean);
            return false;
        }
        bean.setShowTime(System.currentTimeMillis());
        showingList.add(bean);
        return true;
    }

    /**
     * The most senior dialog that is showing (the newest of equal ones), or null.
     */
    public static synchronized DialogBean getShowingDialogBean() {
        dropClosedScreens();
        DialogBean top = null;
        for (DialogBean bean : showingList) {
            // The <= lets the later entry win among equal priorities.
            if (top == null || bean.getPriority() <= top.getPriority()) {
                top = bean;
            }
        }
        return top;
    }

    public static synchronized boolean isSeniorDialogShowing() {
        DialogBean showing = getShowingDialogBean();
        return showing != null && showing.getPriority() <= SENIOR_PRIORITY;
    }

    /**
     * The showing dialog of this type is gone; a queued one of the type that is dismissed before
     * it showed is dropped. Then the queued dialogs that may now show are shown.
     */
    public static void dialogDismiss(DialogBean.DialogType type) {
        List<DialogBean> next = new ArrayList<>();
        synchronized (DialogUtil.class) {
            int index = indexOf(showingList, type);
            if (index >= 0) {
                showingList.remove(index);
            } else {
                // Queued copies of the type are all removed only when none of that type was
                // showing. A showing one is removed once, by its newest entry.
                while ((index = indexOf(waitingList, type)) >= 0) {
                    waitingList.remove(index);
                }
            }
            // Promotes from the head until the head ties with or is outranked by what now shows.
            // If a PRIORITY_1 leaves with two PRIORITY_3 dialogs waiting, the first of them shows
            // and the second stays queued.
            while (!waitingList.isEmpty()) {
                DialogBean showing = getShowingDialogBean();
                DialogBean first = waitingList.get(0);
                if (showing != null && showing.getPriority() <= first.getPriority()) {
                    break;
                }
                waitingList.remove(0);
                first.setShowTime(System.currentTimeMillis());
                showingList.add(first);
                next.add(first);
            }
        }
        // Shown after the lock is released, so the lock is not held while each dialog is shown.
        for (DialogBean bean : next) {
            bean.showDialog();
        }
    }

    public static void dialogDismissDelay(final DialogBean.DialogType type) {
        // The type is released later on the main thread, so a dialog queued behind it shows only
        // after the delay.
        ThreadManager.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogDismiss(type);
            }
        }, DISMISS_DELAY);
    }

    /**
     * A dialog whose screen is closing is never dismissed through its listener, so it is no
     * longer counted as showing.
     */
    private static void dropClosedScreens() {
        for (int i = showingList.size() - 1; i >= 0; i--) {
            Activity activity = showingList.get(i).getActivity();
            // Dialogs with no activity are never dropped here.
            if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                showingList.remove(i);
            }
        }
    }

    private static int indexOf(List<DialogBean> list, DialogBean.DialogType type) {
        // Scans from the end, so the newest match is found.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getDialogType() == type) {
                return i;
            }
        }
        return -1;
    }
}
