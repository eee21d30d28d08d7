// Stand-in for the native common-library loader: the native library can't be loaded here, so init
// only records that in the log.
package com.uc108.mobile.libmc;

import android.util.Log;

public class CommSo {
    public static void init() {
        Log.w("CommSo", "native common library not loaded");
    }
}
