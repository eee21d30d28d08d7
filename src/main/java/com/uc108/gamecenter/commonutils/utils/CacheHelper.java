/*
 * Saves, reads and deletes one serialized object per key in a subfolder of the app cache
 * directory. Saves and deletes run on the caller's thread. openObject queues the read on the
 * shared single-thread executor and posts the result to the main thread. A save made earlier on
 * the same thread is therefore finished before that read starts.
 */
package com.uc108.gamecenter.commonutils.utils;

import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects kept by key in files under the cache dir (cache_helper), by Java serialization, so the
 * values must be Serializable. Reads run on the single-thread executor and answer on the main
 * thread.
 */
public class CacheHelper<T> {

    public interface CacheListener<T> {
        void onRead(T value);
    }

    private static File file(String key) {
        File dir = new File(CtGlobalDataCenter.applicationContext.getCacheDir(), "cache_helper");
        // The folder is made on every call so a cleared cache directory is rebuilt. The key is
        // used as the file name as it stands.
        dir.mkdirs();
        return new File(dir, key);
    }

    public void saveObject(String key, T value) {
        try {
            // FileOutputStream replaces any earlier file for the key. A failed write is only
            // logged, and the caller is not told.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            out.writeObject(value);
            out.close();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void removeObject(String key) {
        // A missing file is ignored.
        file(key).delete();
    }

    /**
     * The listener gets null when nothing is saved under the key or it can't be read.
     */
    public void openObject(final String key, final CacheListener<T> listener) {
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                T value = null;
                File file = file(key);
                if (file.exists()) {
                    try {
                        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                        value = (T) in.readObject();
                        in.close();
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
                final T result = value;
                // The listener runs on the main thread once per call, even when the read failed.
                ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRead(result);
                    }
                });
            }
        });
    }
}
