/*
 * Base fragment that keeps its host as a BaseActivity in mContext from onAttach, and unregisters
 * itself from BroadcastManager in onDestroy.
 */
package com.uc108.mobile.basecontent;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.uc108.mobile.broadcast.BroadcastManager;

/**
 * Base of the hall's fragments. The host must be a BaseActivity.
 */
public class BaseFragment extends Fragment {
    protected BaseActivity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a BaseActivity makes this cast throw ClassCastException on attach.
        mContext = (BaseActivity) context;
    }

    @Override
    public void onDestroy() {
        BroadcastManager.getInstance().unRegisterReceiver(this);
        super.onDestroy();
    }
}
