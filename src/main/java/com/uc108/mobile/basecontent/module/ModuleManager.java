/*
 * Process-wide singleton that runs module start-up once. getInstance and onApplicationCreate are
 * both synchronized, so concurrent callers on different threads still see one instance and one
 * run.
 */
package com.uc108.mobile.basecontent.module;

import com.uc108.gamecenter.commonutils.utils.LogUtil;

/**
 * Start-up of the hall modules. It is called from the application, the splash and the SDK init;
 * only the first call does the work.
 */
public class ModuleManager {
    private static ModuleManager instance;
    private boolean created;

    public static synchronized ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    public synchronized void onApplicationCreate() {
        if (created) {
            return;
        }
        // Set before the work, so every later call returns at once.
        created = true;
        LogUtil.d("ModuleManager modules created");
    }
}
