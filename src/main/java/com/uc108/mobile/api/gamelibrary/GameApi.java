/*
 * Declares two game library hooks, initCommSo and resetIsRunning, for other modules.
 */
package com.uc108.mobile.api.gamelibrary;

public interface GameApi {

    void initCommSo();

    void resetIsRunning();
}
