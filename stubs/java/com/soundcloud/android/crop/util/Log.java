// Stand-in for the image-crop library's log helper: error lines go to android.util.Log.
package com.soundcloud.android.crop.util;

public class Log {
    public static void e(String msg) {
        // Logs under the tag "crop", whereas the android-crop library's own Log uses the tag
        // "android-crop".
        android.util.Log.e("crop", msg);
    }
}
