/*
 * Installs Tinker once per process and counts crashes that happen soon after start while a patch
 * is loaded. Call setTinkerApplicationLike and initFastCrashProtect first; until both are done,
 * uncaughtException does nothing. Counts are kept per patch version in Tinker's multi-process
 * preferences. When a version reaches Tinker's safe-mode limit, the patch is cleaned, its count is
 * removed and the other processes are killed.
 */
package com.uc108.mobile.gamecenter.tinker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.uc108.gamecenter.commonutils.utils.LogUtil;

/**
 * Tinker 的安装与快速崩溃保护（启动后很快连续崩溃时清除补丁）
 */
public class HallTinkerManager {
    /**
     * Ten seconds in milliseconds, measured with elapsedRealtime from the start time that
     * applicationLike records.
     */
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;
    private static ApplicationLike applicationLike;
    private static boolean isInstalled = false;
    private static boolean fastCrashProtect = false;

    public static void setTinkerApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }

    public static void initFastCrashProtect() {
        fastCrashProtect = true;
    }

    public static void setUpgradeRetryEnable(boolean enable) {
        // applicationLike must already be set by setTinkerApplicationLike, otherwise this
        // dereferences null.
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enable);
    }

    /**
     * Tinker can be installed only once per process.
     */
    public static void installTinker(ApplicationLike appLike) {
        if (isInstalled) {
            LogUtil.d("install tinker, but has installed, ignore");
            return;
        }
        TinkerInstaller.install(appLike);
        // The flag is set only after install returns, so an install that throws can be tried
        // again.
        isInstalled = true;
    }

    /**
     * A crash soon after start with a patch loaded is counted per patch version; at
     * TINKER_SAFE_MODE_MAX_COUNT the patch is cleaned.
     */
    public static void uncaughtException(Thread thread, Throwable ex) {
        if (!fastCrashProtect || applicationLike == null || !TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
            return;
        }
        // Only crashes inside the window count. Example: a crash 3 seconds after start is counted,
        // one after 12 seconds is ignored.
        if (SystemClock.elapsedRealtime() - applicationLike.getApplicationStartElapsedTime() >= QUICK_CRASH_ELAPSE) {
            return;
        }
        String version = TinkerApplicationHelper.getCurrentVersion(applicationLike);
        if (ShareTinkerInternals.isNullOrNil(version)) {
            return;
        }
        SharedPreferences sp = applicationLike.getApplication().getSharedPreferences(ShareConstants.TINKER_SHARE_PREFERENCE_CONFIG, Context.MODE_MULTI_PROCESS);
        // Missing counts start at 0, so the first quick crash stores 1.
        int count = sp.getInt(version, 0) + 1;
        if (count >= ShareConstants.TINKER_SAFE_MODE_MAX_COUNT) {
            LogUtil.e("tinker fast crash " + count + " times, clean patch " + version);
            TinkerApplicationHelper.cleanPatch(applicationLike);
            // commit writes synchronously, so the change is on disk before the crashing process
            // ends.
            sp.edit().remove(version).commit();
            // Other processes may still run the cleaned patch, so they are ended as well.
            ShareTinkerInternals.killAllOtherProcess(applicationLike.getApplication());
        } else {
            sp.edit().putInt(version, count).commit();
        }
    }
}
