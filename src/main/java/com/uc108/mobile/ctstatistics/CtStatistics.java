/*
 * Sends each app event to two backends. Umeng gets it only after init has stored a context; the
 * log SDK gets every event and start record. init must run first, because it hands the LOGSDK map
 * to EventHandle. Each log entry is stamped with the user id and app version at the moment it is
 * saved.
 */
package com.uc108.mobile.ctstatistics;

import android.content.Context;

import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tcy.log.sdk.EventHandle;
import tcy.log.sdk.model.enums.LogTypes;
import tcy.log.sdk.model.events.LogEvent;

/**
 * Statistics over two backends: Umeng and the log SDK, each set up from its own map.
 */
public class CtStatistics {
    public static final String LOGSDK = "LOGSDK";
    public static final String UMENG = "UMENG";
    /**
     * The application context, so no activity is kept alive. It stays null until init runs, and
     * while it is null Umeng gets no events.
     */
    private static Context umengContext;

    /**
     * Umeng records events on the device only: UMConfigure.init, which would start its uploads to
     * Umeng's servers, is not called, so the UMENG map's appkey and channelId go nowhere.
     */
    public static void init(Context context, HashMap<String, HashMap> configs) {
        // A missing LOGSDK entry hands null to the log SDK.
        EventHandle.init(configs.get(LOGSDK));
        UMConfigure.setLogEnabled(!RequestUtils.IS_RELEASE);
        MobclickAgent.setCatchUncaughtExceptions(false);
        umengContext = context.getApplicationContext();
    }

    /**
     * To Umeng once it is set up, and always to the log SDK (params as the content).
     */
    public static void onEvent(String eventId, Map<String, String> params) {
        if (umengContext != null) {
            if (params == null) {
                MobclickAgent.onEvent(umengContext, eventId);
            } else {
                MobclickAgent.onEvent(umengContext, eventId, params);
            }
        }
        // Params become a JSON object string, e.g. {"k":"v"}; with no params the content is null.
        saveLog(LogTypes.Event, eventId, params == null ? null : new JSONObject(params).toString());
    }

    public static void logStart() {
        saveLog(LogTypes.Start, "start", null);
    }

    private static void saveLog(LogTypes type, String logid, String content) {
        LogEvent event = new LogEvent();
        // A user id of 0 marks an entry made while nobody is signed in.
        event.setUid(UserDataCenter.getInstance().getUserID());
        event.setAppvers(PackageUtilsInCommon.getVersionName());
        event.setLogid(logid);
        event.setContent(content);
        event.setType(type);
        EventHandle.saveLog(event);
    }
}
