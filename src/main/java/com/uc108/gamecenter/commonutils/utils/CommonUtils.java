/*
 * Small shared helpers: a click throttle, the login ext-info JSON and a crash-log writer.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.os.SystemClock;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
    /**
     * Shared by every caller in the process; -1 means no click has been accepted yet.
     */
    private static long lastClickTime = -1;

    /**
     * True when called again within 500 ms of the last accepted click.
     */
    public static boolean isFastDouleClick() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks don't move the window. Clicks at 0, 300 and 600 ms give false, true,
        // false, since 600 is measured from 0.
        if (lastClickTime >= 0 && now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The ext info sent with a login: a JSON object naming the channel.
     */
    public static String getSdkLoginExtInfo() {
        return new JSONObject(Collections.singletonMap("channel", ChannelUtils.getUmengChannel())).toString();
    }

    /**
     * Writes the crash text to files/crash/crash-<time>.log.
     */
    public static void saveCrashInfo2File(String content) {
        File dir = new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "crash");
        dir.mkdirs();
        // Millisecond names keep crash files apart. Two writes in the same millisecond would use
        // the same name, and the second replaces the first.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
