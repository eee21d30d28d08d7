/*
 * Carries one download's id, source URL, target path, status and byte counts; CtDownloadManager
 * stores it as JSON through Gson, and it also crosses components as a Parcelable. Status is
 * volatile because the download thread polls it while other threads change it. The size setters
 * are package-private, so only the download package updates them.
 */
package com.ct108.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个下载任务，id 为游戏包名
 */
public class DownloadTask implements Parcelable {
    /**
     * Status values are distinct bits; CtDownloadManager also uses 0 for a cancelled task, which
     * has no constant here.
     */
    public static final int STATUS_WAIT = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_FAILED = 8;
    /** 文件已下载完成 */
    public static final int STATUS_SUCCESS = 16;
    /** apk 已安装 */
    public static final int STATUS_INSTALLED = 64;

    private String id;
    private String url;
    private String savePath;
    private volatile int status;
    private long finishedSize;
    private long totalSize;
    private String from;
    private boolean isSilent;

    /**
     * New tasks start as WAIT; totalSize is what the caller knows and is overwritten once a server
     * reports a length.
     */
    public DownloadTask(String id, String url, String savePath, long totalSize, String from) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.totalSize = totalSize;
        this.from = from;
        status = STATUS_WAIT;
    }

    public String getId() {
        return id;
    }

    String getUrl() {
        return url;
    }

    public String getDownloadSavePath() {
        return savePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadFinishedSize() {
        return finishedSize;
    }

    void setDownloadFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public long getDownloadTotalSize() {
        return totalSize;
    }

    void setDownloadTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean getIsSilent() {
        return isSilent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(savePath);
        // Field order here must match the reads in createFromParcel exactly.
        dest.writeInt(status);
        dest.writeLong(finishedSize);
        dest.writeLong(totalSize);
        dest.writeString(from);
        dest.writeInt(isSilent ? 1 : 0);
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three strings are read as id, url and
            // savePath in write order; the 0 and null are overwritten below.
            DownloadTask task = new DownloadTask(in.readString(), in.readString(), in.readString(), 0, null);
            task.status = in.readInt();
            task.finishedSize = in.readLong();
            task.totalSize = in.readLong();
            task.from = in.readString();
            task.isSilent = in.readInt() == 1;
            return task;
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}
