/*
 * Game-library entry points that set up the CommSo native layer and clear an in-memory running
 * flag.
 */
package com.uc108.mobile.gamecenter.api;

import com.uc108.mobile.api.gamelibrary.GameApi;
import com.uc108.mobile.libmc.CommSo;

public class GameApiImpl implements GameApi {
    /** 游戏是否在运行 */
    private boolean isRunning;

    @Override
    public void initCommSo() {
        CommSo.init();
    }

    @Override
    public void resetIsRunning() {
        // Only the field on this instance is cleared; nothing is persisted.
        isRunning = false;
    }
}
