// Stand-in for the CT108 plugin SDK's login callback: 1 logged in, 2 failed, 3 must log in.
package com.ct108.plugin.callback;

import java.util.Hashtable;

public interface TcySDKListener {
    void onCallback(int code, String data, Hashtable<String, String> extendData);
}
