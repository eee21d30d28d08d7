/*
 * Holds the fields of one log entry, filled through setters. toJson turns them into the JSON
 * object that EventHandle.saveLog writes as one line.
 */
package tcy.log.sdk.model.events;

import org.json.JSONException;
import org.json.JSONObject;

import tcy.log.sdk.model.enums.LogTypes;

/**
 * One entry of the log SDK.
 */
public class LogEvent {
    /**
     * Fixed when the event is created, not when it is saved.
     */
    private final long time = System.currentTimeMillis();
    private int uid;
    private String appcode;
    private String appvers;
    private String logid;
    private String content;
    private LogTypes type;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public void setAppvers(String appvers) {
        this.appvers = appvers;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(LogTypes type) {
        this.type = type;
    }

    public JSONObject toJson() throws JSONException {
        // org.json drops keys whose value is null, so unset strings and a null type are absent,
        // while uid is always present (0 when unset).
        return new JSONObject().put("time", time).put("uid", uid).put("appcode", appcode).put("appvers", appvers)
                .put("logid", logid).put("content", content).put("type", type == null ? null : type.name());
    }
}
