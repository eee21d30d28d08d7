/*
 * Shows a user's games as a grid of tiles in a RecyclerView. There are three row kinds: game
 * tiles, folders holding a nested three-column grid of apps, and a tile that opens the aggregation
 * search. setDatas copies and pads the list, getItemViewType and onCreateViewHolder pick the
 * layout, and each bind sends the holder to its own binder. A full bind resets text, icons and
 * listeners, while a bind with a payload from updateItem only refreshes download progress. The
 * shared operateMode field switches every tile between normal and delete mode, driving the delete
 * badge, the shake animation and whether taps open games or are ignored. Taps on a tile route by
 * install, update and download state to open, download, pause, resume, update or install calls,
 * and record analytics events whose names are built from the page index and position.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.ct108.download.util.StringUtil;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.widget.ProgressWheel;
import com.cymevo.m.hallhomemodule.ui.widget.RoundProgressBar;
import com.cymevo.m.hallhomemodule.util.FolderUtils;
import com.cymevo.m.hallhomemodule.util.HallhomeConfigManager;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.nineoldandroids.animation.Animator;
import com.uc108.mobile.basecontent.nineoldandroids.animation.ObjectAnimator;
import com.uc108.mobile.basecontent.utils.ActivityUtils;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.sp.GameLibraryConfigManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Activity given to either constructor inflates every layout and is passed to the launch,
 * download and uninstall calls. The two-argument constructor also sets mPageIndex, which the
 * analytics position numbers depend on.
 */
public class MyGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Length in ms of one shake swing in delete mode. In normal mode the duration becomes
     * Long.MAX_VALUE instead, so the rotation stays at about 0 degrees.
     */
    private static final int DURATION_TIME = 275;
    /**
     * Full-width opening bracket. A tile name is cut at its first occurrence, so a name like
     * "abc（xyz）" is shown as "abc".
     */
    private final String LEFTBRACKET = "（";
    /**
     * Read only by the folder click event, where positionId = position + 1 - GAMECOUNT. A folder
     * at position 8 therefore gets positionId 1.
     */
    private int GAMECOUNT = 8;

    private Activity mContext;
    /**
     * The adapter owns this list. setDatas clears and refills it, unInstall removes rows from it,
     * and every binder and listener reads it by position.
     */
    private List<AppBean> mMyGameList = new ArrayList<>();
    private OnModeChangedListener onModeChangedListener;
    /**
     * Holds the most recently registered layout listener. Each listener removes itself through its
     * own reference, not through this field.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private FolderBitmapCallback mFolderBitmapCallback;

    public MyGameAdapter(Activity context) {
        this.mContext = context;
        setHasStableIds(true);
    }

    /**
     * Must be set before rows are bound in portrait, because calculateItemHeight takes the ratio
     * realHeight / realWidth.
     */
    public void setRealScreenSize(int width, int height) {
        this.realHeight = height;
        this.realWidth = width;
    }

    /**
     * onModeChanged fires from setOperateMode only when the change is manual. hideGametips is
     * called at the start of most taps and long presses.
     */
    public interface OnModeChangedListener {
        void onModeChanged(int mode);//模式变换
        void hideGametips();
    }

    public void setOnModeChangedListener(OnModeChangedListener onModeChangedListener) {
        this.onModeChangedListener = onModeChangedListener;
    }

    private int realHeight;
    private int realWidth;
    /**
     * When true, calculateItemHeight leaves row heights alone even on tall screens.
     */
    private boolean hasBackground;

    /**
     * Payload passed to notifyItemChanged. The binders only check whether the payload list is
     * empty, not what this value is, and a non-empty list selects the progress-only path.
     */
    private static final String KEY_UPDATE_ITEM = "UPDATE_ITEM";

    /**
     * Remainders of the list size modulo 3, used by setDatas to pad the grid to full rows of
     * three.
     */
    private static final int REMAINDER_ONE = 1;
    private static final int REMAINDER_TWO = 2;

    /**
     * Shared by every tile, listener and running shake animation. setOperateMode also persists it
     * under "KEY_IS_GAMECARD_OPERATE_MODE".
     */
    private int operateMode = MODE_NORMAL;
    public static final int MODE_NORMAL = 1;//正常模式
    public static final int MODE_DEL = 2;//删除模式

    /**
     * Pads the list to a multiple of three with entries of appType 100001, which onBindGameHolder
     * hides. With 7 games, 7 % 3 = 1, so two entries are appended and the list holds 9. With 8
     * games, 8 % 3 = 2, so one entry is appended. In the two-entry case the same AppBean instance
     * is added twice.
     */
    public void setDatas(List<AppBean> myGameList) {
        mMyGameList.clear();
        mMyGameList.addAll(myGameList);

        if(mMyGameList!=null){
            int reminder = mMyGameList.size()% 3;
            if( reminder ==REMAINDER_ONE){
                AppBean appBean = new AppBean();
                appBean.appType = 100001;
                mMyGameList.add(appBean);
                mMyGameList.add(appBean);
            }else if(reminder ==REMAINDER_TWO){
                AppBean appBean = new AppBean();
                appBean.appType = 100001;
                mMyGameList.add(appBean);
            }
        }

        // A full rebind is needed because padding changes the count and item ids are positions.
        notifyDataSetChanged();
    }

    /**
     * viewType comes from getItemViewType: 100002 inflates a folder, 100000 inflates the
     * aggregation tile, and any other value, including TYPE_APP 0 and the padding type 100001,
     * inflates a game tile. Values other than 0 appear only while aggregation is open.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 100002){
            return new FolderHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_game_folder, parent, false));
        }else if( viewType ==100000){
            return new MoreGameHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_game_more, parent, false));
        }else {
            return new MyGameViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_game, parent, false));
        }

    }

    public void setOperateMode(int operateMode) {
        setOperateMode(operateMode, true);
    }

    /**
     * Does nothing if the mode is unchanged or canDelete is false, so no mode switch happens until
     * setCanDelete(true). When isMannual is false the listener is not notified, but the mode is
     * still persisted and every row is rebound.
     */
    public void setOperateMode(int operateMode, boolean isMannual) {
        if (this.operateMode == operateMode || !canDelete) {
            return;
        }
        HallhomeConfigManager.getinstance().setIntValue("KEY_IS_GAMECARD_OPERATE_MODE",
                operateMode);
        this.operateMode = operateMode;
        if (null != onModeChangedListener && isMannual) {
            onModeChangedListener.onModeChanged(this.operateMode);
        }
        // Rebinding every row redraws the delete badges and restarts each shake animation with the
        // duration for the new mode.
        notifyDataSetChanged();
    }

    public int getOperateMode() {
        return operateMode;
    }

    /**
     * Payload variant of binding. Item height is recalculated here too, so progress-only updates
     * also keep the tall-screen height.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        calculateItemHeight(holder);
        if (holder instanceof MyGameViewHolder) {
            onBindGameHolder((MyGameViewHolder) holder, position, payloads);
        } else if (holder instanceof FolderHolder) {
            onBindFolderHolder((FolderHolder) holder, position, payloads);
        }else if(holder instanceof  MoreGameHolder){
            onBindMoreHolder((MoreGameHolder) holder, position);
        }
    }

    /**
     * Stretches the row height only in portrait, on screens whose ratio is at least 2, and when no
     * background is set. For example, realWidth 1080 and realHeight 2340 give a ratio of 2.1667,
     * so the height becomes dip2px(120 * 2.1667 / 2) = dip2px(130). A ratio of 1.78 leaves the
     * layout height untouched. Portrait is judged from the current display metrics, while the
     * ratio uses the real size from setRealScreenSize.
     */
    private void calculateItemHeight(RecyclerView.ViewHolder holder){
        int SCREEN_WIDTH = Utils.displayMetrics().widthPixels;
        int SCREEN_HEIGHT = Utils.displayMetrics().heightPixels;
        boolean isScreenPort = SCREEN_WIDTH <= SCREEN_HEIGHT;
        int HEIGHT_LONG = 120;
        float SCREEN_LONG = 2f;

        if (isScreenPort) {
            float aspectRatio = realHeight * 1.0f / realWidth;
            if (aspectRatio >=SCREEN_LONG && !hasBackground) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = PxUtils.dip2px(HEIGHT_LONG * aspectRatio/SCREEN_LONG);
                holder.itemView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setHasBackGround(boolean hasBackground){
        this.hasBackground = hasBackground;
    }

    /**
     * The ivMore view opens the aggregation search with argument 0. The label is the gameName of
     * the entry at this position.
     */
    private void onBindMoreHolder(MoreGameHolder holder,int position){
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiManager.getGameAggregationApi().openAggregationSearch(mContext,0);
            }
        });
        AppBean appBean = mMyGameList.get(position);
        holder.tvName.setText(appBean.gameName);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        calculateItemHeight(holder);
        if (holder instanceof MyGameViewHolder) {
            onBindGameHolder((MyGameViewHolder) holder, position);
        } else if (holder instanceof FolderHolder) {
            onBindFolderHolder((FolderHolder) holder, position);
        }else if(holder instanceof MoreGameHolder){
            onBindMoreHolder((MoreGameHolder) holder, position);
        }
    }


    /**
     * With no payload the whole tile is rebound. With a payload only updateProgress runs, which
     * leaves the icon, name and click listeners as they were.
     */
    private void onBindGameHolder(MyGameViewHolder holder, int position, List<Object> payloads) {
        if (CollectionUtils.isEmpty(payloads)) {
            onBindGameHolder(holder, position);
        } else {
            AppBean appBean = mMyGameList.get(position);
            if(appBean!=null) {
                updateProgress(holder, position, appBean);
            }
        }
    }


    /**
     * The payload path only recomputes the folder's combined download progress, without rebuilding
     * the nested grid.
     */
    private void onBindFolderHolder(FolderHolder holder, int position, List<Object> payloads) {
        if (CollectionUtils.isEmpty(payloads)) {
            onBindFolderHolder(holder, position);
        } else {
            AppBean appBean = mMyGameList.get(position);
            updateFolderProgress(holder, appBean);
        }
    }

    /**
     * Each full bind builds a new FolderAdapter and GridLayoutManager over the folder's app list.
     * The folder's package-to-task map is built from FolderUtils only while isDownloadListInited
     * is false.
     */
    private void onBindFolderHolder(final FolderHolder holder, final int position) {
        final AppBean appBean = mMyGameList.get(position);
        if (!appBean.isDownloadListInited) {
            HashMap<String, DownloadTask> map = FolderUtils.initDownloadTasks(appBean.folder);
            appBean.setFloderDownloadTaskStatus(map);
        }
        List<AppBean> apps = appBean.folder;
        final FolderAdapter adapter = new FolderAdapter(mContext, apps);
        holder.tvName.setText(appBean.gameName);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        holder.recyclerViewApps.setLayoutManager(layoutManager);
        holder.recyclerViewApps.setAdapter(adapter);
        // The item click listener gets the position offset by page index times 12. The tips flag
        // is then cleared and this row is rebound so its red dot disappears. The analytics event
        // is sent whether or not a listener is set.
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(appBean.gameName, view,position+mPageIndex*12);
                    ApiManager.getGameAggregationApi().setShowTips(false);
                    notifyItemChanged(position);
                }

                // Example: page 0 at position 8 gives positionId 1 and offset 0, so the event is
                // "gamecollection_folder_position1_click". Page 2 at position 9 gives positionId 2
                // and offset (2 - 1) * 4 + 3 = 7, so the event is
                // "gamecollection_folder_position9_click".
                int positionId = position+1-GAMECOUNT;
                int pageOffset = 0;
                if(mPageIndex>0){
                    pageOffset = (mPageIndex-1)*4+3;
                }
                String folderClickEventId = "gamecollection_folder_positionID_click"
                        .replace("ID",(pageOffset+positionId)+"");
                EventUtil.onEvent(folderClickEventId);
                Log.e("kelan","event:    "+folderClickEventId);
            }
        });

        //显示红点
        if (ApiManager.getGameAggregationApi().isShowTips() &&
                TextUtils.equals(appBean.gameName, mContext.getResources().getString(R.string.my_game))) {
            // The red dot appears only on the folder whose name equals R.string.my_game, and only
            // while the aggregation tips flag is set.
            holder.ivTips.setVisibility(View.VISIBLE);
        } else {
            holder.ivTips.setVisibility(View.GONE);
        }

        // 正在下载情况下，添加到文件夹中，需要显示进度
        updateFolderProgress(holder, appBean);

        // showGuide is static, so once any instance sets it, no MyGameAdapter captures the folder
        // bitmap again. Drawing cache is enabled so that buildDrawingCache can produce a bitmap of
        // the folder content for the callback.
        if (!showGuide && null != mFolderBitmapCallback &&
                TextUtils.equals(appBean.gameName, mContext.getResources().getString(R.string.my_game))) {
            holder.content.setDrawingCacheEnabled(true);
            // The callback fires on every global layout until the delayed removal runs. A layout
            // pass within that second calls it again. Each listener removes itself, also when a
            // later bind has replaced the field.
            onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver.OnGlobalLayoutListener listener = this;
                    int[] outLocation = new int[2];
                    holder.content.getLocationOnScreen(outLocation);
                    Log.e("TAG", "-------------holder----------  l " + outLocation[0] + " t " + outLocation[1]);
                    holder.content.buildDrawingCache();
                    Bitmap bitmap = holder.content.getDrawingCache();
                    // The callback receives the content bitmap, this row's position and its
                    // on-screen x,y location.
                    mFolderBitmapCallback.onGetBitmapCallback(bitmap, position, outLocation);
                    holder.content.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // removeOnGlobalLayoutListener exists only from API 16, so on older
                            // devices the listener stays registered and showGuide stays false.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                showGuide = true;
                                holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                            }
                        }
                    }, 1000);
                }
            };
            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }

    }

    /**
     * The click target is the ivMore image, not the whole item view.
     */
    public class MoreGameHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View clickView;

        public MoreGameHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            clickView = itemView.findViewById(R.id.ivMore);
        }
    }

    /**
     * Folder rows share one progress ring and one progress wheel for all the apps inside them.
     * updateFolderProgress shows or hides both together.
     */
    public class FolderHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View clickView;
        RecyclerView recyclerViewApps;
        ImageView ivTips;
        LinearLayout content;
        RoundProgressBar roundProgressBar;
        ProgressWheel progressWheel;
        RelativeLayout roundProgressRL;

        public FolderHolder(View itemView) {
            super(itemView);
            recyclerViewApps = (RecyclerView) itemView.findViewById(R.id.recycler_folder);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            clickView = itemView.findViewById(R.id.clickView);
            ivTips = (ImageView) itemView.findViewById(R.id.iv_download_tips);
            content = (LinearLayout) itemView.findViewById(R.id.ll_content);
            roundProgressBar = (RoundProgressBar) itemView.findViewById(R.id.round_progress_bar);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.progresswheel);
            roundProgressRL = (RelativeLayout) itemView.findViewById(R.id.rl_round_progress);
        }
    }

    /**
     * Averages the progress of every task in the folder's map, counting a null task as 100.
     * Example: one null task and one at 50 give (100 + 50) / 2 = 75, so the ring shows 75 with
     * needinstall true. When all tasks are at 100 and no cached app has appType 1, the ring is
     * hidden. When some cached app has appType 1, the ring stays at 100 with needinstall false. An
     * empty map hides the ring.
     */
    private void updateFolderProgress(FolderHolder holder, AppBean appBean){
        if (appBean != null) {
            HashMap<String, DownloadTask> map = appBean.getFloderDownloadTaskStatus();
            if (map.isEmpty()) {
                if (holder.roundProgressRL.getVisibility() == View.VISIBLE) {
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.roundProgressRL.setVisibility(View.GONE);
                }
            } else {
                if (holder.roundProgressRL.getVisibility() != View.VISIBLE) {
                    holder.progressWheel.setVisibility(View.VISIBLE);
                    holder.roundProgressRL.setVisibility(View.VISIBLE);
                }
                // needinstall starts true. Any cached app with appType 1 turns it off, and an
                // average below 100 turns it back on.
                double allPrecentage = 0;
                boolean needinstall = true;
                for (Map.Entry<String, DownloadTask> entry : map.entrySet()) {
                    String packageName = entry.getKey();
                    AppBean cachedApp = GameCacheManager.getInstance().getAppCache(packageName);
                    DownloadTask task = entry.getValue();
                    double precentage = task == null ? 100.0 : ApiManager.getHallApi().getProgress(cachedApp, task);
                    if (cachedApp.appType == 1) {
                        needinstall = false;
                    }
                    allPrecentage += precentage;
                }
                // map.size() is at least 1 here because the empty map was handled above. The cast
                // truncates, so an average of 99.6 becomes 99 and keeps the ring visible.
                int resultPrecentage = (int) (allPrecentage / map.size());
                if (resultPrecentage < 100) {
                    needinstall = true;
                }
                if (resultPrecentage == 100 && needinstall) {
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.roundProgressRL.setVisibility(View.GONE);
                } else {
                    holder.roundProgressBar.setProgress(resultPrecentage, needinstall);
                }
            }
        }
    }

    /**
     * The white name colour is set when the holder is created, so a recycled holder keeps it even
     * if the aggregation state changes later.
     */
    public class MyGameViewHolder extends RecyclerView.ViewHolder {
        CtSimpleDraweView ivIcon;
        TextView nameTV;
        ImageView downloadTipsIV;
        RoundProgressBar roundProgressBar;
        View updateTipView;
        RelativeLayout rootView;
        ProgressWheel progressWheel;
        View gameDelView;
        View addGameView;
        RelativeLayout roundProgressRL;
        View shakeView;

        public MyGameViewHolder(View itemView) {
            super(itemView);
            ivIcon = (CtSimpleDraweView) itemView.findViewById(R.id.iv_icon);
            nameTV = (TextView) itemView.findViewById(R.id.tv_name);
            downloadTipsIV = (ImageView) itemView.findViewById(R.id.iv_download_tips);
            if (ApiManager.getGameAggregationApi().isOpenGameAggregation()) {
                nameTV.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }
            roundProgressBar = (RoundProgressBar) itemView.findViewById(R.id.round_progress_bar);
            updateTipView = itemView.findViewById(R.id.game_update_tip_iv);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view_click);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.progresswheel);
            gameDelView = itemView.findViewById(R.id.game_del_iv);
            addGameView = itemView.findViewById(R.id.add_game_iv);
            roundProgressRL = (RelativeLayout) itemView.findViewById(R.id.rl_round_progress);
            shakeView = itemView.findViewById(R.id.rl_shake);
        }

    }

    /**
     * Rows with appType 100001 are set to GONE, but they keep their grid slot and the binding
     * below still runs on them.
     */
    private void onBindGameHolder(final MyGameViewHolder myGameViewHolder, final int position) {
        if(mMyGameList==null || mMyGameList.size()<=position){
            return;
        }

        final AppBean appBean = mMyGameList.get(position);

        if(appBean != null && appBean.appType==100001){
            myGameViewHolder.itemView.setVisibility(View.GONE);
        }else{
            myGameViewHolder.itemView.setVisibility(View.VISIBLE);
        }


        // Any exception while binding is printed and the tile is left as far as it had been bound.
        try {
            if (appBean == null) {
                // A null entry becomes a blank tile. Tapping it only leaves delete mode and hides
                // the tips.
                myGameViewHolder.gameDelView.setVisibility(View.GONE);
                myGameViewHolder.progressWheel.setVisibility(View.GONE);
                myGameViewHolder.ivIcon.setVisibility(View.INVISIBLE);
                myGameViewHolder.roundProgressRL.setVisibility(View.GONE);
                myGameViewHolder.updateTipView.setVisibility(View.INVISIBLE);
                myGameViewHolder.addGameView.setVisibility(View.GONE);
                myGameViewHolder.nameTV.setVisibility(View.GONE);
                myGameViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (operateMode == MODE_DEL) {
                            setOperateMode(MODE_NORMAL);
                        }
                        if (null != onModeChangedListener) {
                            onModeChangedListener.hideGametips();
                        }
                    }
                });

            } else if(appBean.appType == 100000){
                // Reached when an entry of appType 100000 is shown in the game-tile layout, which
                // happens while aggregation is off. It shows the "找游戏" add button, which opens the
                // hall home with "Fyxk".
                myGameViewHolder.gameDelView.setVisibility(View.GONE);
                myGameViewHolder.progressWheel.setVisibility(View.GONE);
                myGameViewHolder.ivIcon.setVisibility(View.INVISIBLE);
                myGameViewHolder.roundProgressRL.setVisibility(View.GONE);
                myGameViewHolder.updateTipView.setVisibility(View.INVISIBLE);
                myGameViewHolder.nameTV.setVisibility(View.VISIBLE);
                myGameViewHolder.addGameView.setVisibility(View.VISIBLE);
                myGameViewHolder.nameTV.setText("找游戏");
                myGameViewHolder.addGameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setOperateMode(MODE_NORMAL);
                        ApiManager.getHallApi().showHallhomeActivity(mContext,"Fyxk",true);
                        EventUtil.onEvent("homepage_mygame_find_click");
                        if (null != onModeChangedListener) {
                        onModeChangedListener.hideGametips();
                    }
                    }
                });
            } else {
                // The shake is restarted on every full bind. Its duration depends on operateMode
                // at this moment.
                showShakeAnim(myGameViewHolder.shakeView);

                myGameViewHolder.nameTV.setVisibility(View.VISIBLE);
                myGameViewHolder.ivIcon.setVisibility(View.VISIBLE);
                myGameViewHolder.addGameView.setVisibility(View.GONE);
                myGameViewHolder.progressWheel.setVisibility(View.GONE);
                myGameViewHolder.roundProgressRL.setVisibility(View.GONE);

                myGameViewHolder.updateTipView.setVisibility(View.INVISIBLE);
                //长按项，可删除的才触发
                if (canDelete) {
                    myGameViewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (null != onModeChangedListener) {
                                onModeChangedListener.hideGametips();
                            }
                            // The entry is read again at press time, so the mode toggle applies to
                            // whatever currently sits at this position.
                            AppBean appBean = mMyGameList.get(position);
                            if (appBean != null && appBean.appType != 100000) {
                                if(operateMode == MODE_NORMAL){
                                    setOperateMode(MODE_DEL);
                                }else{
                                    setOperateMode(MODE_NORMAL);
                                }
                            }
                            return true;
                        }
                    });

                    // A long press on the progress ring toggles the mode too, and records an event
                    // when it enters delete mode.
                    myGameViewHolder.roundProgressRL.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (null != onModeChangedListener) {
                                onModeChangedListener.hideGametips();
                            }
                            if (operateMode == MODE_NORMAL) {
                                EventUtil.onEvent("homepage_enter_delmode_click");
                                setOperateMode(MODE_DEL);
                            } else {
                                setOperateMode(MODE_NORMAL);
                            }
                            return true;
                        }
                    });
                }

                // Taps do nothing in delete mode, and fast double clicks are dropped. If the
                // cached copy of the app now has appType 3 while the bound copy differs, the
                // cached copy is opened. Otherwise the tap routes on installed, TCY update and
                // game update state.
                myGameViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null!=onModeChangedListener){
                            onModeChangedListener.hideGametips();
                        }
                        AppBean temp = mMyGameList.get(position);
                        if(temp != null && temp.appType!=100000){
                            if(operateMode==MODE_DEL){
                                return;
                            }
                            setOperateMode(MODE_NORMAL);
                            if (!CommonUtils.isFastDouleClick() && appBean != null){
                                AppBean appbeanLatest = GameCacheManager.getInstance().getAppCache(appBean.gamePackageName);
                                if(appbeanLatest!=null &&  appBean.appType != appbeanLatest.appType && appbeanLatest.appType == 3){
                                    GameUtils.openGame(mContext, appbeanLatest);
                                    onClickEvent(position, Event.START);
                                }else{
                                    DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                                    boolean isInstalled = GameUtils.isGameInstalled(appBean);
                                    boolean isNeedUpdate = GameUtils.isGameNeedUpdate(appBean);
                                    // Example: position 2 on page 1 with abbreviation "xyz" gives
                                    // postionTemp 2 + 1 * 9 = 11, so the key is
                                    // "gamecollection_position11_xyz". The page multiplier here is
                                    // 9, while onClickEvent uses 8 and the folder click uses 12.
                                    int postionTemp = position+mPageIndex*9;
                                    String gameCollectionKey = "gamecollection_positionID_abbr"
                                            .replace("positionID","position"+postionTemp);
                                    gameCollectionKey = gameCollectionKey.replace("abbr",appBean.gameAbbreviation);
                                    if (!isInstalled) {
                                        //游戏封面点击
                                        downloadGame(downloadTask, appBean,gameCollectionKey,position);
                                    } else {
                                        // The stored flag for the package is cleared first, then
                                        // ACTION_OPEN_GAME is broadcast locally with the package
                                        // name before the update dialog appears.
                                        if(GameUtils.isTcyAppNeedUpdate(mContext, appBean)) {
                                            GameLibraryConfigManager.getInstance().removeKey(appBean.gamePackageName);
                                            Intent intent = new Intent();
                                            intent.setAction("ACTION_OPEN_GAME");
                                            intent.putExtra("gamePackageName", appBean.gamePackageName);
                                            BroadcastManager.getInstance().sendLocalBroadcast(intent);
                                            ApiManager.getHallApi().showNeedCheckTcyAppUpdateByEngineDialog(mContext);
                                        } else if(!isNeedUpdate){
                                            // openGame returning 1 is the only case that records a
                                            // start event and rebinds the row.
                                            if (GameUtils.openGame(mContext, appBean) == 1) {
                                                onClickEvent(position, Event.START);
                                                notifyItemChanged(position);
                                            }
                                        } else if(isNeedUpdate){
                                            // With state 8 or any existing task the tap goes to
                                            // dealUpgrade. In every other case the installed
                                            // version is opened.
                                            int operatState = GameUtils.getOperateState(downloadTask, appBean);
                                            if (operatState == 8
                                                    || downloadTask!= null) {
                                                onClickEvent(position, Event.DOWNLOAD);
                                                dealUpgrade(appBean, operatState, downloadTask, isNeedUpdate);
                                            } else {
                                                if (GameUtils.openGame(mContext, appBean) == 1) {
                                                    onClickEvent(position, Event.START);
                                                    notifyItemChanged(position);
                                                }
                                            }
                                        }
                                    }

                                    // The click event key depends on aggregation: the collection
                                    // key plus "_click" when it is open, otherwise
                                    // "homepage_mygame&xyz&click" for abbreviation "xyz".
                                    if (ApiManager.getGameAggregationApi().isOpenGameAggregation()) {
                                        EventUtil.onEvent(gameCollectionKey + "_click");
                                    }else{
                                        String event = "homepage_mygame&gamecode&click".replace("gamecode",appBean.gameAbbreviation);
                                        EventUtil.onEvent(event);
                                    }

                                }

                            }
                        }

                    }
                });

                // The delete badge is visible only in delete mode. Its listener is set in both
                // modes.
                if (operateMode == MODE_DEL) {
                    myGameViewHolder.gameDelView.setVisibility(View.VISIBLE);
                } else {
                    myGameViewHolder.gameDelView.setVisibility(View.GONE);
                }
                myGameViewHolder.gameDelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventUtil.onEvent("homepage_mygame_del_click");
                        // The dialog gets the entry currently at the bound position together with
                        // that position, which is later used for removal.
                        showDeleteDialog(mMyGameList.get(position), position);
                    }
                });
                // The classic-mode area name is shown with the R.string.tcy text removed, then cut
                // at the first full-width bracket.
                String name = appBean.getGameAreaName(GameMode.MODE_CLASSIC, false).replace(mContext.getApplicationContext().getResources().getString(R.string.tcy), "");
                if(name.indexOf(LEFTBRACKET)!=-1){
                    name = name.substring(0,name.indexOf(LEFTBRACKET));
                }
                myGameViewHolder.nameTV.setText(name);

                // The icon comes from the classic info's appIcon, or from a URL built from the
                // abbreviation when appIcon is empty.
                if (!StringUtil.isEmpty(appBean.getClassicInfo().appIcon)) {
                    HallFrescoImageLoader.loadImage(myGameViewHolder.ivIcon, appBean.getClassicInfo().appIcon);
                } else {
                    HallFrescoImageLoader.loadImage(myGameViewHolder.ivIcon, ApiManager.getHallApi().getIconUrl(appBean.gameAbbreviation));
                }

                // The tips dot appears only for an installed game whose config int under its
                // package name is 1. The TCY update tap removes that key.
                if (GameUtils.isGameInstalled(appBean)) {
                    if (GameLibraryConfigManager.getInstance().getIntValue(appBean.gamePackageName) == 1) {
                        myGameViewHolder.downloadTipsIV.setVisibility(View.VISIBLE);
                    } else {
                        myGameViewHolder.downloadTipsIV.setVisibility(View.GONE);
                    }
                } else {
                    myGameViewHolder.downloadTipsIV.setVisibility(View.GONE);
                }

                // Progress is applied last so it can override the ring and tip visibility reset
                // above.
                updateProgress(myGameViewHolder,position,appBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The ring is shown in two cases: a game that is not installed but has a task, and an
     * installed game that needs an update. States map to ring statuses as 4→1, 16→3, 32→1 and
     * 64→4. A game that is not installed and has no task, or is installed and up to date, gets no
     * change here. The bar is tagged with the package name.
     */
    private void updateProgress(final MyGameViewHolder myGameViewHolder,final int position,final AppBean appBean){
        if(mMyGameList==null || mMyGameList.size()<=position){
            return;
        }

        try {
            boolean isInstalled = GameUtils.isGameInstalled(appBean);
            boolean isGameNeedUpdate = GameUtils.isGameNeedUpdate(appBean);
            if (!isInstalled) {
                DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                if (downloadTask != null) {
                    myGameViewHolder.roundProgressBar.setTag(appBean.gamePackageName);
                    myGameViewHolder.progressWheel.setVisibility(View.VISIBLE);
                    myGameViewHolder.roundProgressRL.setVisibility(View.VISIBLE);
                    myGameViewHolder.roundProgressBar.setProgress(ApiManager.getHallApi().getProgress(appBean, downloadTask));
                    int operateState = GameUtils.getOperateState(downloadTask, appBean);
                    if (operateState == 4) {
                        myGameViewHolder.roundProgressBar.setStatus(1);
                    }
                    if (operateState == 16) {
                        myGameViewHolder.roundProgressBar.setStatus(3);
                    }
                    if (operateState == 32) {
                        myGameViewHolder.roundProgressBar.setStatus(1);
                    }
                    if (operateState == 64) {
                        myGameViewHolder.roundProgressBar.setStatus(4);
                    }
                    // Reads the task again at tap time. State 64 installs before the network
                    // check. Without a network only a toast is shown. Otherwise 4 downloads, 16
                    // pauses and sets status 2 immediately, and 32 resumes.
                    myGameViewHolder.roundProgressRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (null != onModeChangedListener) {
                                onModeChangedListener.hideGametips();
                            }
                            if (operateMode == MODE_DEL) {
                                return;
                            }
                            setOperateMode(MODE_NORMAL);
                            if (!CommonUtils.isFastDouleClick()) {
                                DownloadTask downloadTask = GameDownloadManager.getInstance().
                                        getDownloadTask(appBean.gamePackageName);
                                int curProgressState = GameUtils.getOperateState(downloadTask, appBean);
                                if (curProgressState == 64) {
                                    ApiManager.getHallApi().installApk(downloadTask.getDownloadSavePath(),downloadTask.getId());
                                }
                                if (!NetUtils.hasNetWork()) {
                                    ToastUtils.showToastNoRepeat("当前无网络，请检查网络设置");
                                } else {
                                    if (curProgressState == 4) {
                                        onClickEvent(position, Event.DOWNLOAD);
                                        GameUtils.downloadGame(mContext, appBean);
                                    }
                                    if (curProgressState == 16) {
                                        //进度中要先进行暂停
                                        GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);

                                        myGameViewHolder.roundProgressBar.setStatus(2);

                                        onClickEvent(position, Event.NONE);
                                    }
                                    if (curProgressState == 32) {
                                        //暂停状态下需要先进行下载
                                        GameUtils.resumeGame(mContext, appBean);
                                        onClickEvent(position, Event.NONE);
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                // The update state is computed even when no task exists. Progress is set only when
                // a task exists.
                if (isInstalled && isGameNeedUpdate) {
                    DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                    if (downloadTask != null) {
                        myGameViewHolder.roundProgressBar.setTag(appBean.gamePackageName);
                        myGameViewHolder.roundProgressBar.setProgress(ApiManager.getHallApi().getProgress(appBean, downloadTask));
                    }
                    int operateState = GameUtils.getOperateState(downloadTask, appBean);
                    if (operateState == 4) {
                        myGameViewHolder.progressWheel.setVisibility(View.VISIBLE);
                        myGameViewHolder.roundProgressRL.setVisibility(View.VISIBLE);
                        myGameViewHolder.roundProgressBar.setStatus(1);
                    } else if (operateState == 16) {
                        myGameViewHolder.progressWheel.setVisibility(View.VISIBLE);
                        myGameViewHolder.roundProgressRL.setVisibility(View.VISIBLE);
                        myGameViewHolder.roundProgressBar.setStatus(3);
                    } else if (operateState == 32) {
                        myGameViewHolder.progressWheel.setVisibility(View.VISIBLE);
                        myGameViewHolder.roundProgressRL.setVisibility(View.VISIBLE);
                        myGameViewHolder.roundProgressBar.setStatus(1);
                    } else if (operateState == 64) {
                        if (appBean.appType == 1) {
                            myGameViewHolder.progressWheel.setVisibility(View.VISIBLE);
                            myGameViewHolder.roundProgressRL.setVisibility(View.VISIBLE);
                            myGameViewHolder.roundProgressBar.setStatus(4);
                        }
                    } else if (operateState == 8) {
                        // State 8 shows the update tip instead of the ring, while state 64 shows
                        // the ring only for appType 1.
                        if (GameUtils.isGameNeedUpdate(appBean)) {
                            myGameViewHolder.progressWheel.setVisibility(View.GONE);
                            myGameViewHolder.roundProgressRL.setVisibility(View.GONE);
                            myGameViewHolder.updateTipView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Each update state maps to exactly one action. Unlike the listener for games
                    // that are not installed, this one does no network check.
                    myGameViewHolder.roundProgressRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (operateMode == MODE_DEL) {
                                return;
                            }
                            if (null != onModeChangedListener) {
                                onModeChangedListener.hideGametips();
                            }
                            setOperateMode(MODE_NORMAL);
                            if (!CommonUtils.isFastDouleClick()) {
                                DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                                int operateState = GameUtils.getOperateState(downloadTask, appBean);
                                if (operateState == 64) {
                                    ApiManager.getHallApi().installApk(downloadTask.getDownloadSavePath(), downloadTask.getId());
                                    onClickEvent(position, Event.NONE);
                                } else if (operateState == 8) {
                                    GameUtils.updateGame(mContext, appBean);
                                    onClickEvent(position, Event.DOWNLOAD);
                                } else if (operateState == 4) {
                                    onClickEvent(position, Event.DOWNLOAD);
                                    GameUtils.downloadGame(mContext, appBean);
                                } else if (operateState == 16) {
                                    GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);
                                    onClickEvent(position, Event.NONE);
                                } else if (operateState == 32) {
                                    GameUtils.resumeGame(mContext, appBean);
                                    onClickEvent(position, Event.NONE);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts shake starts for the debug log only.
     */
    private int icount = 0;

    /**
     * 抖动动画
     */
    private void showShakeAnim(View shakeView) {
        LogUtil.d("thmshowShakeAnim count = " + (icount++));
        shakeView.clearAnimation();
        final ObjectAnimator anim = ObjectAnimator.ofFloat(shakeView, "rotation", 0, 4, 0, -4, 0);//旋转角度
        anim.setDuration(DURATION_TIME);// 动画持续时间
        anim.setInterpolator(new AccelerateDecelerateInterpolator());// 加速减速插值器
        anim.setRepeatCount(Integer.MAX_VALUE);// 循环次数
        anim.setRepeatMode(ValueAnimator.REVERSE);//一次结束后会反向执行,
        // 而不是回到初始化状态重新开始
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if(operateMode == MODE_NORMAL){
                    anim.setDuration(Long.MAX_VALUE);
                } else if(operateMode == MODE_DEL){
                    anim.setDuration(DURATION_TIME);
                }
            }
        });
        if(operateMode == MODE_DEL) {
            anim.setDuration(DURATION_TIME);
        } else {
            anim.setDuration(Long.MAX_VALUE);
        }
        anim.start();
    }

    /**
     * Handles a tap on a game that is not installed. A cached copy that became appType 3, or an
     * app already of appType 3, is opened directly. Otherwise state 64 installs first and the
     * network is then checked: 4 downloads with the collection key, 16 pauses and 32 resumes.
     */
    private void downloadGame(DownloadTask downloadTask, AppBean appBean,String gameCollectionKey ,int position){
        if (appBean != null){
            AppBean appbeanLatest = GameCacheManager.getInstance().getAppCache(appBean.gamePackageName);
            if(appbeanLatest!=null && appBean.appType != appbeanLatest.appType && appbeanLatest.appType == 3){
                onClickEvent(position, Event.START);
                GameUtils.openGame(mContext,appbeanLatest);
            }else if (appBean.appType == 3) {
                onClickEvent(position, Event.START);
                GameUtils.openGame(mContext, appBean);
            } else {
                int downloadTaskStatus = GameUtils.getOperateState(downloadTask, appBean);
                if (downloadTaskStatus == 64) {
                    ApiManager.getHallApi().installApk(downloadTask.getDownloadSavePath(), downloadTask.getId());
                    onClickEvent(position, Event.NONE);
                }

                if (!NetUtils.hasNetWork()) {
                    ToastUtils.showToastNoRepeat("当前无网络，请检查网络设置");
                } else {
                    if (downloadTaskStatus == 4) {
                        onClickEvent(position, Event.DOWNLOAD);
                        GameUtils.downloadGame(mContext, appBean, null,gameCollectionKey);
                    }
                    if (downloadTaskStatus == 16) {
                        //进度中要先进行暂停
                        onClickEvent(position, Event.NONE);
                        GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);

                    }
                    if (downloadTaskStatus == 32) {
                        //暂停状态下需要先进行下载
                        onClickEvent(position, Event.NONE);
                        GameUtils.resumeGame(mContext, appBean);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Padding rows count as items, so this is always a multiple of three after setDatas.
        return mMyGameList == null ? 0 : mMyGameList.size();
    }

    /**
     * 更新操作
     */
    private void dealUpgrade(AppBean gameEntity, int operateState, DownloadTask downloadTask, boolean isGameNeedUpdate) {
        if(gameEntity!=null){
            if(gameEntity.appType == 3){
                GameUtils.openGame(mContext,gameEntity);
            }else if (gameEntity.appType == 2) {
                if (operateState == 64) {
                    if (GameUtils.openGame(mContext, gameEntity) == 1) {
                        gameEntity.launchCount++;
                    }
                } else if (operateState == 8) {
                    GameUtils.updateGame(mContext, gameEntity);
                } else if (operateState == 4) {
                    GameUtils.downloadGame(mContext, gameEntity);
                } else if (operateState == 16) {
                    //进度中要先进行暂停
                    GameDownloadManager.getInstance().pauseDownload(gameEntity.gamePackageName);
                } else if (operateState == 32) {
                    //暂停状态下需要先进行下载
                    GameUtils.resumeGame(mContext, gameEntity);
                }
            }else {
                if (operateState == 64) {
                    if (isGameNeedUpdate) {
                        ApiManager.getHallApi().installApk(downloadTask.getDownloadSavePath(), downloadTask.getId());
                    } else {
                        GameUtils.openGame(mContext, gameEntity);
                    }
                }
                if (operateState == 8) {
                    GameUtils.updateGame(mContext, gameEntity);
                }
                else if (operateState == 4) {
                    GameUtils.downloadGame(mContext, gameEntity);
                } else if (operateState == 16) {
                    GameDownloadManager.getInstance().pauseDownload(gameEntity.gamePackageName);
                } else if (operateState == 32) {
                    GameUtils.resumeGame(mContext, gameEntity);
                }
            }
        }
    }
    /**
     * Reacts only to folder entries, found by appType 100002 and gameName. isNewDownload triggers
     * a full rebind, which rebuilds the nested grid. Otherwise a payload rebind refreshes only the
     * combined progress. If no folder matches, i ends at size and nothing is notified.
     */
    public void updateItem(AppBean appBean, boolean isNewDownload) {
        if (appBean.appType == 100002) {
            try {
                int i = 0;
                for (i = 0; i < mMyGameList.size(); i++) {
                    AppBean tmpAppbean = mMyGameList.get(i);
                    if (tmpAppbean.appType == 100002 &&
                            tmpAppbean.gameName.equals(appBean.gameName)) {
                        break;
                    }
                }
                if (i < mMyGameList.size()) {
                    if (isNewDownload) {
                        notifyItemChanged(i);
                    } else {
                        notifyItemChanged(i, KEY_UPDATE_ITEM);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the first entry whose package name matches and issues a payload rebind, so only the
     * progress overlay is refreshed.
     */
    public void updateItem(String packagename) {
        try {
            int i = 0;
            for (i = 0; i < mMyGameList.size(); i++) {
                AppBean tmpAppbean = mMyGameList.get(i);
                if (tmpAppbean.gamePackageName.equals(packagename)) {
                    break;
                }
            }
            if (i < mMyGameList.size()) {
                notifyItemChanged(i, KEY_UPDATE_ITEM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids are positions, so with stable ids an id follows the slot, not the game, when rows are
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * While aggregation is off, every row, folders included, gets TYPE_APP and the game-tile
     * layout. Null entries also map to TYPE_APP.
     */
    @Override
    public int getItemViewType(int position) {
        if (ApiManager.getGameAggregationApi().isOpenGameAggregation()) {
            return mMyGameList.get(position) != null ? mMyGameList.get(position).appType : TYPE_APP;
        } else {
            return TYPE_APP;
        }
    }

    //类型
    private int TYPE_APP = 0;
    private OnItemClickListener onItemClickListener;
    /**
     * Set only by the two-argument constructor and 0 otherwise. It scales positions by 12 for the
     * folder click, 9 for the collection key and 8 or 9 in onClickEvent.
     */
    private int mPageIndex;

    public interface OnItemClickListener {
        /**
         * position is the row index plus mPageIndex * 12.
         */
        void onItemClick(String folderName, View folderView,int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public interface FolderBitmapCallback {
        /**
         * location holds the on-screen x and y of the folder content when the bitmap was taken.
         */
        void onGetBitmapCallback(Bitmap bitmap, int pos, int[] location);
    }


    public void setFolderBitmapCallback(FolderBitmapCallback mFolderBitmapCallback) {
        this.mFolderBitmapCallback = mFolderBitmapCallback;
    }

    //是否可删除
    private boolean canDelete;

    /**
     * Must be true for any mode change and for the long-press listeners to be attached.
     */
    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    /**
     * Static, so it holds across all adapter instances in the process.
     */
    private static boolean showGuide = false;

    public MyGameAdapter(Activity context, int pageIndex) {
        this.mContext = context;
        setHasStableIds(true);
        mPageIndex = pageIndex;
    }

    private boolean inFolder;

    /**
     * Chooses between the homepage and folder naming schemes in onClickEvent.
     */
    public void setInFolder(boolean isFolder){
        inFolder = isFolder;
    }

    private int folderId;

    /**
     * Inserted into folder event names as "folder" followed by this number.
     */
    public void setFolderId(int folderId){
        this.folderId = folderId;
    }

    /**
     * DOWNLOAD and START each send one extra event before the click event. NONE sends only the
     * click event.
     */
    private enum Event {
        DOWNLOAD ,START ,NONE
    }

    /**
     * Example at top level: page 1, position 2, abbreviation "xyz" and START give positionId 1 * 8
     * + 2 + 1 = 11. That sends "gamecollection_recommend_homepage_position11_xyz_start", then the
     * matching "_click" event.
     */
    private void onClickEvent(int position, Event event) {
        AppBean appBean = mMyGameList.get(position);
        String abbrPlaceholder = "游戏缩写";

        if(!inFolder){
            int positionId = (mPageIndex*8)+position+1;
            if (event == Event.DOWNLOAD) {
                String downloadEventId = "gamecollection_recommend_homepage_positionID_游戏缩写_download"
                        .replace(abbrPlaceholder, appBean.gameAbbreviation).replace("ID",positionId+"");
                EventUtil.onEvent(downloadEventId);
                Log.e("kelan","event:    "+downloadEventId);
            } else if (event == Event.START) {
                String startEventId = "gamecollection_recommend_homepage_positionID_游戏缩写_start"
                        .replace(abbrPlaceholder, appBean.gameAbbreviation).replace("ID",positionId+"");
                EventUtil.onEvent(startEventId);
                Log.e("kelan","event:    "+startEventId);
            }
            String clickEventId = "gamecollection_recommend_homepage_positionID_游戏缩写_click"
                    .replace(abbrPlaceholder, appBean.gameAbbreviation).replace("ID",positionId+"");
            EventUtil.onEvent(clickEventId);
            Log.e("kelan","event:    "+clickEventId);
        }else{
            int positionId = (mPageIndex*9)+position+1;
            if (event == Event.DOWNLOAD) {
                // "folderID" must be replaced before "ID", or its "ID" would take the position
                // number. Example: folderId 3, page 0, position 4 gives
                // "gamecollection_recommend_folder3_position5_xyz_download".
                String downloadEventId = "gamecollection_recommend_folderID_positionID_游戏缩写_download"
                        .replace("folderID","folder"+folderId).replace("ID",positionId+"")
                        .replace(abbrPlaceholder, appBean.gameAbbreviation);
                EventUtil.onEvent(downloadEventId);
                Log.e("kelan","event:    "+downloadEventId);
            } else if (event == Event.START) {
                String startEventId = "gamecollection_recommend_folderID_positionID_游戏缩写_start"
                        .replace("folderID","folder"+folderId).replace("ID",positionId+"")
                        .replace(abbrPlaceholder, appBean.gameAbbreviation);
                EventUtil.onEvent(startEventId);
                Log.e("kelan","event:    "+startEventId);
            }
            String clickEventId = "gamecollection_recommend_folderID_positionID_游戏缩写_click"
                    .replace("folderID","folder"+folderId).replace("ID",positionId+"")
                    .replace(abbrPlaceholder, appBean.gameAbbreviation);
            EventUtil.onEvent(clickEventId);
            Log.e("kelan","event:    "+clickEventId);
        }
    }

    /**
     * Built on the currently showing activity and returns null when there is none. Every
     * dismissal, whether by confirm, cancel or back, reports to DialogUtil and returns to normal
     * mode. Back dismisses but returns false, so the key is not consumed.
     */
    private Dialog createDeleteDialog(final AppBean appBean, final int position) {
        Activity activity = ActivityUtils.getShowingActivity();
        if (activity == null) {
            return null;
        }
        String description = mContext.getResources().getString(R.string.uninstall_game);
        HallAlertDialog dialog = new HallAlertDialog
                .Builder(activity)
                .setTitle("提示")
                .setDescription(description)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        DialogUtil.dialogDismiss(DialogBean.DialogType.GAME_UNINSTALL);
                        setOperateMode(MODE_NORMAL);
                    }
                })
                .setPositiveButton(com.uc108.mobile.gamelibrary.R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unInstall(appBean,position);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false)
                .create();
        dialog.setOnBackPressed(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        return dialog;
    }

    private void showDeleteDialog(final AppBean appBean, final int position) {
        // The dialog is created lazily through createDialog and shown only when
        // DialogUtil.needShowDialog allows this GAME_UNINSTALL request at priority 4.
        DialogBean dialogBean = new DialogBean(DialogBean.DialogType.GAME_UNINSTALL, DialogBean.PRIORITY_4, mContext) {
            @Override
            public Dialog createDialog() {
                return createDeleteDialog(appBean, position);
            }
        };
        if(DialogUtil.needShowDialog(dialogBean)){
            dialogBean.showDialog();
        }

    }

    /**
     * Plugin games uninstall asynchronously behind a progress dialog, and the row is removed in
     * the callback when the uninstall succeeded. Other installed games call unInstallGame, and
     * this method leaves the list untouched. Games not installed have their download cancelled
     * and the row removed at once.
     * The plugin path needs mContext to be a BaseActivity.
     */
    private void unInstall(final AppBean appBean, final int position) {
        if(null!=onModeChangedListener){
            onModeChangedListener.hideGametips();
        }
        if (appBean != null) {
            if (GameUtils.isGameInstalled(appBean)) {
                if (GameUtils.isPluginGameInstalled(appBean.gamePackageName)) {
                    ((BaseActivity)mContext).showProgressDialog("卸载中...");
                    GameUtils.uninstallPluginGameAsync(mContext, appBean, new GameUtils.UninstallPluginGameListener() {
                        @Override
                        public void onCompleted(boolean isSucc) {
                            try {
                                ((BaseActivity) mContext).dismissProgressDialog();
                                if (isSucc) {
                                    // Removal uses the position captured when the delete badge was
                                    // bound. notifyItemRemoved shifts the following rows without a
                                    // full rebind.
                                    mMyGameList.remove(position);
                                    notifyItemRemoved(position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    GameUtils.unInstallGame(appBean);
                }
            } else {
                // A game that is not installed has its download cancelled and its row removed at
                // once, with no confirmation step of its own.
                GameDownloadManager.getInstance().cancelDownload(appBean.gamePackageName);
                mMyGameList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

}
