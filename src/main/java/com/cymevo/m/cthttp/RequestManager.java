/*
 * Singleton entry point that logs a request's tag, then queues it on ThreadManager's cached pool,
 * where JsonRequest.run makes the call.
 */
package com.cymevo.m.cthttp;

import com.cymevo.m.cthttp.request.JsonRequest;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.gamecenter.commonutils.utils.LogUtil;

public class RequestManager {
    private static final RequestManager instance = new RequestManager();

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * Runs the request on the background pool; its listener is called on the main thread.
     */
    public void sendAsyncRequest(JsonRequest request) {
        LogUtil.d("sendAsyncRequest " + request.tag);
        ThreadManager.getInstance().execute(request);
    }
}
