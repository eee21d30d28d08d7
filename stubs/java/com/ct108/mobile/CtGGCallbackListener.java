// Stand-in for the CT108 ad SDK's callback: 1 loaded, 2 show failed, 3 shown, 4 clicked, 5/10 closed.
package com.ct108.mobile;

public interface CtGGCallbackListener {
    void onAdCallBack(int code, String message);
}
