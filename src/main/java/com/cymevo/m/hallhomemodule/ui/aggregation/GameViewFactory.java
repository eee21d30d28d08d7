/*
 * Picks and builds the IGameView that fits a data list, then holds it and sends show and download
 * updates to it. The card calls getView for a new bucket, or setView and setDatas to reuse a
 * cached view. After either path showGame draws the data. Most of the update methods do nothing
 * while no view is held.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.List;

public class GameViewFactory<T> {
    private static final int COUNT_2 = 2;
    private static final int COUNT_3 = 3;
    private static final int COUNT_4 = 4;
    private static final int COUNT_12 = 12;
    private ViewGroup parent;
    /**
     * Drawn by showGame. setView does not change it, so setDatas must follow setView before
     * showGame.
     */
    private List<T> mDatas;
    private IGameView gameView;
    private IGameView.OnItemClickListener onItemClickListener;
    private IGameView.FolderBitmapCallback folderBitmapCallback;

    public GameViewFactory(GameAggregationCard gameAggregationCard, IGameView.OnItemClickListener onItemClickListener, IGameView.FolderBitmapCallback folderBitmapCallback) {
        this.parent = gameAggregationCard;
        this.onItemClickListener = onItemClickListener;
        this.folderBitmapCallback = folderBitmapCallback;
    }

    public void showGame() {
        // No null check: getView or setView must have run first.
        gameView.showGame(mDatas);
    }


    public IGameView getView(Context context, List<T> datas, boolean isFourGameView) {
        int count = datas.size();
        mDatas = datas;
        // The non-short-circuit & evaluates both sides, which gives the same result as && for
        // these booleans. Example: 3 items with the grid flag give FourGameView; 3 items without
        // it give TwoGameView, centred.
        if (mDatas.size() <= COUNT_12 & isFourGameView) {
            gameView = new FourGameView(context, parent, folderBitmapCallback);
            gameView.onItemClickListener = onItemClickListener;
        } else if (count == 1) {
            ((GameAggregationCard) parent).setGravity(Gravity.CENTER);
            gameView = new OneGameView(context, parent);
        } else if (count > 1 && count < COUNT_4) {
            ((GameAggregationCard) parent).setGravity(Gravity.CENTER);
            gameView = new TwoGameView(context);
        } else if (count >= COUNT_4 && count <= COUNT_12) {
            gameView = new FourGameView(context, parent, folderBitmapCallback);
            gameView.onItemClickListener = onItemClickListener;
        } else if (count > COUNT_12) {
            gameView = new MoreThan9GameView(context, parent, false, folderBitmapCallback);
            gameView.onItemClickListener = onItemClickListener;
        } else {
            ((GameAggregationCard) parent).setGravity(Gravity.CENTER);
            gameView = new OneGameView(context, parent);
        }
        return gameView;
    }

    public void updateDownloadStatus(DownloadTask task, boolean isNeedUpdateView, IGameView.DownloadStatus optStatus) {
        if (gameView != null)
            gameView.updateDownloadStatus(task, isNeedUpdateView, optStatus);
    }

    public void updateDownloadStatus(String gamePkg, boolean isNeedUpdateView, IGameView.DownloadStatus optStatus) {
        if (gameView != null)
            gameView.updateDownloadStatus(gamePkg, isNeedUpdateView, optStatus);
    }

    public void updateDownloadStatus(AppBean appBean, boolean isNeedUpdateStartDownloadAnim) {
        if (gameView != null)
            gameView.updateDownloadStatus(appBean, isNeedUpdateStartDownloadAnim);
    }

    public void showStartDownloadAnim(AppBean downloadAppbean) {
        if (gameView != null)
            gameView.showStartDownloadAnim(downloadAppbean);
    }

    public void setDatas(List<T> datas) {
        mDatas = datas;
    }

    public void setView(IGameView view) {
        gameView = view;
    }

    public void updateFolderItem(int position) {
        // No null check: this needs a view set by getView or setView, and position must be valid
        // in that view.
        gameView.updateFolderItem(position);
    }
}
