// Stand-in for the channel-info SDK: no distribution channel here; init keeps the debug flag.
package com.uc108.mobile.channelsdk;

public class CtChannelInfoSDK {
    private static final CtChannelInfoSDK instance = new CtChannelInfoSDK();
    private boolean debug;

    public static CtChannelInfoSDK getInstance() {
        return instance;
    }

    public void init(boolean debug) {
        this.debug = debug;
    }
}
