/*
 * Base class for the home grid's game views: subclasses supply the view and fill it with a list of
 * items, and callers attach listeners for item clicks, size reports, folder bitmaps and mode
 * changes. Screen size is measured once from the activity's decor view and kept in static fields
 * shared by every instance. Download-status and mode methods with empty bodies may be overridden
 * by subclasses.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.ct108.download.DownloadTask;
import com.soundcloud.android.crop.util.Log;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.List;

public abstract class IGameView {
    public boolean canDelete;
    public int folderId;

    abstract View getView();


    abstract <T> void showGame(List<T> appBeans);

    /**
     * Static, so the first successful measurement serves all instances; zero means not measured
     * yet.
     */
    protected static int realWidth;
    protected static int realHeight;

    protected Context context;

    /**
     * Renders the decor view into its drawing cache and takes the bitmap's size; context must be
     * an Activity because of the cast.
     */
    protected void getRealScreenHeight() {
        if (realHeight == 0 || realWidth == 0) {
            try {
                if (context == null ) {
                    return;
                }
                View decorView = ((Activity) context).getWindow().getDecorView();
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache();
                Bitmap bmp = decorView.getDrawingCache();
                // No bitmap leaves both sizes at zero, so a later call tries again.
                if(bmp == null) {
                    decorView.setDrawingCacheEnabled(false);
                    return;
                }
                realWidth = bmp.getWidth();
                realHeight = bmp.getHeight();
                decorView.setDrawingCacheEnabled(false);
                decorView.destroyDrawingCache();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            Log.e("______________________real______________  " + realWidth + "----" + realHeight);
        }
    }

    protected OnItemClickListener onItemClickListener;
    protected SizeCallback sizeCallback;

    public void setSizeCallback(SizeCallback sizeCallback) {
        this.sizeCallback = sizeCallback;
    }

    public interface SizeCallback {
        void getSize(int[] size);
    }

    public interface OnItemClickListener {
        /**
         * mode is passed through as given; the base class gives it no meaning.
         */
        void onItemClick(String packageName, View startView, int mode);
    }

    public void updateFolderItem(int index) {

    }

    public enum DownloadStatus {
        RESUME,PAUSE, UPDATE, NONE,CANCEL
    }

    /**
     * Subclasses must handle status changes both from a download task and from a bare package
     * name.
     */
    public abstract void updateDownloadStatus(DownloadTask task, boolean isFolder, DownloadStatus status);
    public abstract void updateDownloadStatus(String packageName, boolean isFolder, DownloadStatus status);
    public  void updateDownloadStatus(AppBean appBean, boolean isNewDownload){

    }

    public void showStartDownloadAnim(AppBean appBean){

    }

    public void resetMode(){

    }

    public void changeMode(){

    }

    protected FolderBitmapCallback mFolderBitmapCallback;

    public void setFolderBitmapCallback(FolderBitmapCallback folderBitmapCallback){
        this.mFolderBitmapCallback = folderBitmapCallback;
    }

    public interface FolderBitmapCallback {
        void onGetBitmapCallback(Bitmap bitmap, int folderId, int[] size);
    }

    protected ModeChangeListener mOnModeChangeListener;

    public ModeChangeListener getOnModeChangeListener() {
        return mOnModeChangeListener;
    }

    public void setOnModeChangeListener(ModeChangeListener modeChangeListener) {
        mOnModeChangeListener = modeChangeListener;
    }

    public interface ModeChangeListener {
        void onModeChange(int mode);
    }
}
