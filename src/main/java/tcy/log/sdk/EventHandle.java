/*
 * saveLog turns an event into JSON, fills in any settings keys the event lacks and appends the
 * result as one line. The method is synchronized, so lines from different threads never
 * interleave. init replaces the whole settings map, and null keeps the previous one.
 */
package tcy.log.sdk;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import tcy.log.sdk.model.events.LogEvent;

/**
 * The log SDK: every event becomes one JSON line in files/tcylog/log.txt, together with the
 * settings given to init.
 */
public class EventHandle {
    private static Map<String, Object> settings = new HashMap<>();

    public static void init(Map<String, Object> logSettings) {
        if (logSettings != null) {
            // The caller's map is kept as is, so later changes to it show up in later lines.
            settings = logSettings;
        }
    }

    public static synchronized void saveLog(LogEvent event) {
        try {
            JSONObject line = event.toJson();
            for (Map.Entry<String, Object> setting : settings.entrySet()) {
                // Event fields win over settings. Because org.json drops keys put with null, an
                // unset appcode leaves room for a setting with that key.
                if (!line.has(setting.getKey())) {
                    line.put(setting.getKey(), setting.getValue());
                }
            }
            File dir = new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "tcylog");
            dir.mkdirs();
            // Opened in append mode, so each call adds one line.
            FileOutputStream out = new FileOutputStream(new File(dir, "log.txt"), true);
            out.write((line + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // Errors are only printed and the event is lost.
            e.printStackTrace();
        }
    }
}
