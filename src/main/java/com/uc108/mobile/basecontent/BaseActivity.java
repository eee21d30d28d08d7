/*
 * Common base for the hall's screens. It registers each instance in the static mActivities list,
 * picks the status bar style in onCreate, passes resume, pause and every touch to CtBugtags, and
 * owns one lazily created progress dialog. onDestroy undoes that set-up: it unregisters this
 * screen from BroadcastManager, dismisses the dialog and removes the screen from the list.
 */
package com.uc108.mobile.basecontent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.debugcompilemodule.CtBugtags;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the hall's screens. Every instance is kept in mActivities from onCreate to onDestroy,
 * so the newest screen is at the end.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Public and static; entries leave only in onDestroy, so screens that are finishing but not
     * yet destroyed are still listed.
     */
    public static List<Activity> mActivities = new ArrayList<>();
    protected BaseActivity mContext;
    /**
     * true: the status bar gets the hall colour; false: the screen draws under a transparent
     * status bar and keeps its own spacer view.
     */
    private boolean isTint = true;
    private ProgressDialog mProgressDialog;

    /**
     * Read only in this class's onCreate, after FragmentActivity.onCreate, so a subclass must call
     * it before calling super.onCreate for it to take effect.
     */
    public void setIsTint(boolean isTint) {
        this.isTint = isTint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivities.add(this);
        // setStatusBarColor exists from Lollipop on; older devices keep the default status bar in
        // both modes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isTint) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_tint));
            } else {
                // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE
                // keeps the insets fixed when the system bars show or hide.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CtBugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CtBugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called before super, so every touch is reported even when a view consumes it.
        CtBugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so a subclass that overrides onDestroy must call super for
        // unregistering, dismissal and list removal to happen.
        BroadcastManager.getInstance().unRegisterReceiver(this);
        // Dismissing before the window goes away avoids a leaked-window error for a dialog still
        // showing.
        dismissProgressDialog();
        mActivities.remove(this);
        super.onDestroy();
    }

    /**
     * Tag of this screen's HTTP requests: the simple class name.
     */
    public String getRequestTag() {
        // Two screens of the same class share one tag.
        return getClass().getSimpleName();
    }

    public void showProgressDialog() {
        showProgressDialog(getString(R.string.progress_loading));
    }

    /**
     * One dialog per screen; a second call only changes its message.
     */
    public void showProgressDialog(String msg) {
        // A finishing screen gets no dialog, since its window is going away.
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Not cancelable, so back does not close it; only dismissProgressDialog or onDestroy
            // does.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden; the dialog object is
        // kept for reuse by the next show.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
