/*
 * Wraps a non-scrolling RecyclerView grid driven by MyGameAdapter behind the IGameView contract.
 * Callers push a list with showGame, then forward download events, which become single-cell
 * refreshes found by package name. Clicks, folder snapshots and mode changes from the adapter are
 * passed to the listeners held in IGameView. A tap on empty grid space resets the adapter to mode
 * 1 and reports that. The view also finds the two on-screen cells for the add-game animation and
 * can swap an entry for the current my-games folder.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.adapter.MyGameAdapter;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Up to 12 games on one grid page (the home card's 4-12 games, or a folder of up to 9 apps),
 * backed by a MyGameAdapter: 4 columns, or 3 with the folder background.
 */
public class FourGameView extends IGameView implements MyGameAdapter.OnItemClickListener, MyGameAdapter.FolderBitmapCallback, MyGameAdapter.OnModeChangedListener {
    /**
     * Protected so TwoGameView can shift it sideways; it is also the view getView hands out.
     */
    protected RecyclerView grid;
    protected MyGameAdapter adapter;
    /**
     * This is the list handed to the adapter; updateItem and showStartDownloadAnim treat its
     * indices as adapter positions.
     */
    private List<AppBean> mAppBeans = new ArrayList<>();
    /**
     * Holds the last mode the adapter reported; changeMode toggles between 1 and 2 based on it.
     */
    private int adapterMode = 1;

    /**
     * Builds four columns with no background and folder id 0, and keeps the callback so showGame
     * turns folder snapshots on.
     */
    public FourGameView(Context context, ViewGroup parent, IGameView.FolderBitmapCallback callback) {
        this(context, false, 0, 4);
        this.mFolderBitmapCallback = callback;
    }

    public FourGameView(Context context, ViewGroup parent, boolean hasBackground, int folderId) {
        // The background form uses three columns. For example, true gives a 3-column grid on the
        // card background, and false gives 4 columns with none.
        this(context, hasBackground, folderId, hasBackground ? 3 : 4);
    }

    FourGameView(Context context, boolean hasBackground, int folderId, int spanCount) {
        this.context = context;
        this.folderId = folderId;
        // Runs before the adapter set-up below, which passes realWidth and realHeight on.
        getRealScreenHeight();
        grid = new RecyclerView(context);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Lets cells draw outside the grid's bounds and into its padding instead of being cut off.
        grid.setClipToPadding(false);
        grid.setClipChildren(false);
        int padding = PxUtils.dip2px(10);
        grid.setPadding(padding, 0, padding, 0);
        grid.setBackgroundResource(hasBackground ? R.drawable.bg_aggregation_card : 0);
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap beside the games leaves edit mode.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    resetMode();
                    if (mOnModeChangeListener != null) {
                        mOnModeChangeListener.onModeChange(1);
                    }
                }
                // Returning false keeps the grid's own touch handling running after the reset.
                return false;
            }
        });
        // Vertical scrolling is off, so all rows show at once and the grid never scrolls inside
        // itself.
        grid.setLayoutManager(new GridLayoutManager(context, spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        ((SimpleItemAnimator) grid.getItemAnimator()).setSupportsChangeAnimations(false);
        // The cast needs an Activity; any other Context fails here with a ClassCastException.
        adapter = new MyGameAdapter((Activity) context);
        adapter.setFolderId(folderId);
        // hasBackground sets both in-folder and background, so the background form is always the
        // folder form.
        adapter.setInFolder(hasBackground);
        adapter.setHasBackGround(hasBackground);
        adapter.setRealScreenSize(realWidth, realHeight);
        adapter.setOnItemClickListener(this);
        adapter.setOnModeChangedListener(this);
        grid.setAdapter(adapter);
    }

    @Override
    public View getView() {
        return grid;
    }

    /**
     * canDelete and the bitmap callback are read here, as the callers set them after
     * construction. The size reported is the grid's measured size at the screen width.
     */
    @Override
    public <T> void showGame(List<T> datas) {
        // The list is cleared and refilled rather than replaced, so mAppBeans stays the same
        // object across calls. The cast is unchecked, so elements that are not AppBean only fail
        // when read.
        mAppBeans.clear();
        mAppBeans.addAll((Collection<? extends AppBean>) datas);
        adapter.setCanDelete(canDelete);
        // The adapter gets this view as its callback, so snapshots pass through
        // onGetBitmapCallback; null turns them off.
        adapter.setFolderBitmapCallback(mFolderBitmapCallback == null ? null : this);
        adapter.setDatas(mAppBeans);
        if (sizeCallback != null) {
            // The width is capped at the screen width, and the 0 spec is UNSPECIFIED, so the
            // reported height is whatever all rows need.
            grid.measure(View.MeasureSpec.makeMeasureSpec(Utils.displayMetrics().widthPixels, View.MeasureSpec.AT_MOST), 0);
            sizeCallback.getSize(new int[]{grid.getMeasuredWidth(), grid.getMeasuredHeight()});
        }
    }

    @Override
    public void updateDownloadStatus(DownloadTask task, boolean autoInstall, DownloadStatus status) {
        // The task id is looked up as a package name among the shown entries.
        updateItem(task.getId());
    }

    @Override
    public void updateDownloadStatus(String packageName, boolean removeTask, DownloadStatus status) {
        updateItem(packageName);
    }

    @Override
    public void updateDownloadStatus(AppBean appBean, boolean isNew) {
        // Goes straight to the adapter; mAppBeans is not changed here.
        adapter.updateItem(appBean, isNew);
    }

    /**
     * The "add to my games" flight, from the game's icon to the my-games folder.
     */
    @Override
    public void showStartDownloadAnim(AppBean app) {
        // Every entry is scanned. The target is the entry with appType 100002 whose name equals
        // the my_game string, and the source is any other entry with the app's package. Later
        // matches overwrite earlier ones.
        RecyclerView.LayoutManager layoutManager = grid.getLayoutManager();
        String myGame = context.getString(R.string.my_game);
        View from = null;
        View to = null;
        for (int i = 0; i < mAppBeans.size(); i++) {
            AppBean bean = mAppBeans.get(i);
            if (bean == null) {
                continue;
            }
            if (bean.appType == 100002 && myGame.equals(bean.gameName)) {
                to = layoutManager.findViewByPosition(i);
            } else if (bean.appType != 100002 && TextUtils.equals(app.gamePackageName, bean.gamePackageName)) {
                from = layoutManager.findViewByPosition(i);
            }
        }
        // findViewByPosition gives null for a cell that is not laid out, so the animation runs
        // only when both cells are on screen.
        if (from != null && to != null) {
            HomeShowLogic.getInstance().showAddGameAnimation(from.findViewById(R.id.iv_icon), to.findViewById(R.id.recycler_folder));
        }
    }

    @Override
    public void updateFolderItem(int targetPosition) {
        // Positions past the end are ignored; otherwise the entry becomes HomeShowLogic's current
        // folder bean and the whole list goes back to the adapter.
        if (targetPosition < mAppBeans.size()) {
            mAppBeans.set(targetPosition, HomeShowLogic.getInstance().getMyGamesFolder());
            adapter.setDatas(mAppBeans);
        }
    }

    private void updateItem(String packageName) {
        // Only the first entry with the package is refreshed; a null package matches an entry
        // whose package is also null.
        for (int i = 0; i < mAppBeans.size(); i++) {
            AppBean bean = mAppBeans.get(i);
            if (bean != null && TextUtils.equals(bean.gamePackageName, packageName)) {
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onItemClick(String folderName, View folderView, int position) {
        // The click is passed through unchanged and is dropped when no listener is set.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(folderName, folderView, position);
        }
    }

    @Override
    public void onGetBitmapCallback(Bitmap bitmap, int pos, int[] location) {
        if (mFolderBitmapCallback != null) {
            mFolderBitmapCallback.onGetBitmapCallback(bitmap, pos, location);
        }
    }

    @Override
    public void resetMode() {
        // The field is set here as well as in onModeChanged, so changeMode toggles correctly right
        // after a reset.
        adapterMode = 1;
        adapter.setOperateMode(1, false);
    }

    @Override
    public void changeMode() {
        // For example, after mode 2 is reported this asks for 1, and otherwise for 2; adapterMode
        // only changes when the adapter reports back or on reset.
        adapter.setOperateMode(adapterMode == 2 ? 1 : 2);
    }

    @Override
    public void onModeChanged(int mode) {
        // Recorded before forwarding, so changeMode sees the new mode even if the listener calls
        // it.
        adapterMode = mode;
        if (mOnModeChangeListener != null) {
            mOnModeChangeListener.onModeChange(mode);
        }
    }

    @Override
    public void hideGametips() {
    }
}
