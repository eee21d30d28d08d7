/*
 * Keeps download tasks keyed by id in memory and mirrors them as a JSON list in SharedPreferences.
 * Each task downloads on a cached-pool thread that resumes from the saved file's length. start,
 * pause and cancel change a task's status under the manager's lock, and the download thread polls
 * that status between reads. When the thread stops, finish uses the status to mark success,
 * restart, delete the file or just save progress. An id stays in running from start until its
 * thread leaves finish, so one thread at most downloads an id.
 */
package com.ct108.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymevo.m.ctthread.ThreadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.gamecenter.commonutils.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 下载管理：任务保存在 SharedPreferences，下载在后台线程进行，已下载的部分用 Range 续传
 */
public class CtDownloadManager {
    private static final String SP_NAME = "ct_download";
    private static final String KEY_TASKS = "tasks";
    private static final long PROGRESS_INTERVAL = 200;

    /**
     * 下载线程的回调，在下载线程中调用
     */
    public interface DownloadListener {
        void onStart(DownloadTask task);

        void onProgress(DownloadTask task);

        void onSuccess(DownloadTask task);

        void onFailed(DownloadTask task);
    }

    /**
     * Created eagerly. init must run before start, since download calls the listener that init
     * stores and persist writes nothing until init sets sp.
     */
    private static CtDownloadManager instance = new CtDownloadManager();

    /**
     * Insertion order is kept, so the saved JSON list keeps the order in which ids were first
     * added; saving a new task object with an existing id replaces the old one.
     */
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    /** 正在运行下载线程的任务 id */
    private final Set<String> running = new HashSet<>();
    private SharedPreferences sp;
    private DownloadListener listener;

    public static CtDownloadManager getInstance() {
        return instance;
    }

    /**
     * 读出保存的任务。上次进程结束时仍在下载的任务记为暂停，已下载大小以文件为准
     */
    public synchronized void init(Context context, DownloadListener listener) {
        this.listener = listener;
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        List<DownloadTask> list = new Gson().fromJson(sp.getString(KEY_TASKS, "[]"), new TypeToken<List<DownloadTask>>() {
        }.getType());
        tasks.clear();
        for (DownloadTask task : list) {
            if (task.getStatus() == DownloadTask.STATUS_WAIT || task.getStatus() == DownloadTask.STATUS_DOWNLOADING) {
                task.setStatus(DownloadTask.STATUS_PAUSED);
                // File.length gives 0 for a missing file, so a vanished download restarts from
                // zero.
                task.setDownloadFinishedSize(new File(task.getDownloadSavePath()).length());
            }
            tasks.put(task.getId(), task);
        }
    }

    public synchronized DownloadTask getDownloadTask(String id) {
        return tasks.get(id);
    }

    public synchronized void saveDownloadTask(DownloadTask task) {
        tasks.put(task.getId(), task);
        persist();
    }

    private void persist() {
        if (sp != null) {
            // The whole map is rewritten on every save; apply updates the preferences in memory at
            // once and writes the file in the background.
            sp.edit().putString(KEY_TASKS, new Gson().toJson(new ArrayList<>(tasks.values()))).apply();
        }
    }

    /**
     * 开始或继续下载。上一个线程还没退出时由它继续下载；它的任务已取消时，它退出后开始这个任务
     */
    public synchronized void start(final DownloadTask task) {
        // Status is set before the thread check. An old thread still looping then sees DOWNLOADING
        // and keeps reading, and one waiting to enter finish restarts the task.
        task.setStatus(DownloadTask.STATUS_DOWNLOADING);
        saveDownloadTask(task);
        // add returns false while a thread for this id has not yet left finish, and no second
        // thread is started then.
        if (running.add(task.getId())) {
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    download(task);
                }
            });
        }
    }

    public synchronized void pause(DownloadTask task) {
        task.setStatus(DownloadTask.STATUS_PAUSED);
        persist();
    }

    /**
     * 取消：删除任务和已下载的文件。线程还在运行时由它退出后删除
     */
    public synchronized void cancel(DownloadTask task) {
        // Status 0 marks the task as cancelled; the download loop stops on it and finish then
        // deletes the file.
        task.setStatus(0);
        tasks.remove(task.getId());
        persist();
        // While a thread is writing the file it is left alone here; finish deletes it after the
        // streams are closed.
        if (!running.contains(task.getId())) {
            new File(task.getDownloadSavePath()).delete();
        }
    }

    private void download(DownloadTask task) {
        HttpURLConnection conn = null;
        boolean done = false;
        try {
            File file = new File(task.getDownloadSavePath());
            file.getParentFile().mkdirs();
            long offset = file.length();
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (offset > 0) {
                // The resume point is the file's real length, not the stored finished size: a
                // 1000-byte file asks for bytes=1000- and expects 206.
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // 服务器不支持续传时从头下载
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http " + code);
            }
            // -1 when the server sends no usable Content-Length; the total then keeps its previous
            // value.
            long length = conn.getContentLength();
            task.setDownloadFinishedSize(offset);
            if (length >= 0) {
                // With 206, offset 1000 and a Content-Length of 4000, the total becomes 5000.
                task.setDownloadTotalSize(offset + length);
            }
            listener.onStart(task);
            InputStream in = conn.getInputStream();
            // Appends only when resuming; after a 200 the offset is 0 and the file is truncated
            // and rewritten.
            OutputStream out = new FileOutputStream(file, offset > 0);
            int n = 0;
            try {
                byte[] buffer = new byte[8192];
                long lastTime = 0;
                // Status is read before each 8 KB read, so a pause or cancel stops the loop after
                // the current chunk. n then keeps the last count instead of -1.
                while (task.getStatus() == DownloadTask.STATUS_DOWNLOADING && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    task.setDownloadFinishedSize(task.getDownloadFinishedSize() + n);
                    long now = System.currentTimeMillis();
                    // lastTime starts at 0, so the first chunk always reports progress, and after
                    // that there is at most one call per 200 ms.
                    if (now - lastTime >= PROGRESS_INTERVAL) {
                        lastTime = now;
                        listener.onProgress(task);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // 读到结尾才算下载完；暂停或取消时提前退出
            done = n == -1;
            // A stream that ends early counts as a failure: expecting 5000 bytes but stopping at
            // 4200 throws with 4200 in the message.
            if (done && length >= 0 && task.getDownloadFinishedSize() < task.getDownloadTotalSize()) {
                throw new IOException("connection closed at " + task.getDownloadFinishedSize());
            }
        } catch (IOException e) {
            LogUtil.e(e);
            // Reset so that a pause or cancel arriving with the error is handled by finish as an
            // early exit.
            done = false;
            synchronized (this) {
                // Only a task still meant to be downloading becomes FAILED, and its id leaves
                // running here. onFailed is called while the manager's lock is held.
                if (task.getStatus() == DownloadTask.STATUS_DOWNLOADING) {
                    task.setStatus(DownloadTask.STATUS_FAILED);
                    persist();
                    running.remove(task.getId());
                    listener.onFailed(task);
                    return;
                }
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        finish(task, done);
    }

    /**
     * running is cleared first, so a start called from here launches a fresh thread. Every branch
     * except success returns inside the lock, and onSuccess runs after the lock is released.
     */
    private void finish(final DownloadTask task, boolean done) {
        synchronized (this) {
            running.remove(task.getId());
            if (done) {
                // The bytes actually written become the total, which also covers servers that sent
                // no length.
                task.setDownloadTotalSize(task.getDownloadFinishedSize());
                task.setStatus(DownloadTask.STATUS_SUCCESS);
                persist();
            } else if (task.getStatus() == DownloadTask.STATUS_DOWNLOADING) {
                // 暂停后线程退出前又继续了
                start(task);
                return;
            } else if (task.getStatus() == 0) {
                new File(task.getDownloadSavePath()).delete();
                // 取消后线程退出前又新建的同一游戏的任务，由这里开始下载
                DownloadTask next = tasks.get(task.getId());
                if (next != null && next.getStatus() == DownloadTask.STATUS_DOWNLOADING) {
                    start(next);
                }
                return;
            } else {
                // 暂停：保存线程退出时已下载的大小
                persist();
                return;
            }
        }
        listener.onSuccess(task);
    }
}
