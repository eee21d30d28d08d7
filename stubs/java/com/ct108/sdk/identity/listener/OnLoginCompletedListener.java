// Stand-in for the CT108 sign-in SDK's login callback: 0 = success, -4 = cancelled, else the server's code.
package com.ct108.sdk.identity.listener;

import java.util.HashMap;

public interface OnLoginCompletedListener {
    void onLoginCompleted(int respcode, String errMsg, HashMap<String, Object> loginInfo);
}
