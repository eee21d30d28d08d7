/*
 * Feeds a RecyclerView grid of game entries. setDatas copies the given beans and pads them with
 * hidden placeholder beans to a multiple of three, and each entry's appType picks a folder cell, a
 * more cell or a game cell. Game cells show an icon, a shortened name, a delete button and a
 * download progress ring. Their taps open, install, update, download, pause or resume the game
 * through GameUtils, GameDownloadManager and the hall API. operateMode is the shared state: long
 * presses toggle it between normal and delete mode, setOperateMode saves it, tells the
 * OnModeChangedListener and rebinds every cell, and most taps reset it to normal. updateItem
 * refreshes one game's progress through a payload, so only updateProgress runs for that cell.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.download.DownloadTask;
import com.ct108.download.util.StringUtil;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.widget.ProgressWheel;
import com.cymevo.m.hallhomemodule.ui.widget.RoundProgressBar;
import com.cymevo.m.hallhomemodule.util.HallhomeConfigManager;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.nineoldandroids.animation.Animator;
import com.uc108.mobile.basecontent.nineoldandroids.animation.ObjectAnimator;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.sp.GameLibraryConfigManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
//删除游戏模式
    public static final int MODE_DEL = 2;
    //正常模式
    public static final int MODE_NORMAL = 1;
    /**
     * Payload that updateItem passes to notifyItemChanged. A non-empty payload list makes the
     * three-argument bind refresh only the progress views instead of rebinding the whole cell.
     */
    private static final String KEY_UPDATE_ITEM = "UPDATE_ITEM";
    /**
     * Length in milliseconds of one swing of the delete-mode shake animation. Outside delete mode
     * the animation's duration is set to Long.MAX_VALUE instead.
     */
    private static final int DURATION_TIME = 275;
    /**
     * Remainders of the list size modulo 3 that setDatas pads. One leftover item gets two
     * placeholders and two leftovers get one, so every row of three is filled.
     */
    private static final int REMAINDER_ONE = 1;
    private static final int REMAINDER_TWO = 2;
    /**
     * Hosting activity, used for inflating, image loading and game actions. It is cast to
     * BaseActivity for the uninstall progress dialog, so it must be a BaseActivity when a plugin
     * game is deleted.
     */
    private Activity mContext;
    /**
     * Backing list owned by the adapter. setDatas copies into it rather than keeping the caller's
     * list, and it may hold padding entries and null entries.
     */
    private List<AppBean> mMyGameList = new ArrayList<>();
    /**
     * Current mode, MODE_NORMAL or MODE_DEL. It is read at bind time to show delete buttons and by
     * the long-press handlers to toggle, and it changes only through setOperateMode.
     */
    private int operateMode = MODE_NORMAL;
    private MyGameAdapter.OnItemClickListener onItemClickListener;
    /**
     * View type returned for null list entries, which therefore bind as a MyGameViewHolder with
     * everything hidden.
     */
    private int TYPE_APP = 0;
    private int TYPE_FOLDER = 1;
    private  int TYPE_MORE = 2;

    /**
     *操作模式切换监听
     */

    private MyGameAdapter.OnModeChangedListener onModeChangedListener = null;

    /**
     * Counter used only in the shake-animation log line, incremented once per showShakeAnim call.
     */
    private int icount = 0;

    /**
     * Full-width left bracket. The displayed game name is cut at its first occurrence.
     */
    private final String LEFTBRACKET = "（";
    /**
     * Page number that turns a cell position into an absolute position for the click report,
     * counting nine cells per page. It stays 0 with the one-argument constructor.
     */
    private int mPageIndex;

    /**
     * Receives mode changes and hideGametips calls. Taps and long presses on cells call
     * hideGametips first whenever a listener is set.
     */
    public void setOnModeChangedListener(MyGameAdapter.OnModeChangedListener onModeChangedListener) {
        this.onModeChangedListener = onModeChangedListener;
    }

    /**
     * Stable ids are enabled, and getItemId returns the position as the id.
     */
    public SearchResultAdapter(Activity context) {
        this.mContext = context;
        setHasStableIds(true);
    }

    /**
     * Use this constructor when the adapter serves one page of a paged grid, so that click reports
     * carry absolute positions instead of positions within the page.
     */
    public SearchResultAdapter(Activity context, int pageIndex) {
        this.mContext = context;
        setHasStableIds(true);
        this.mPageIndex = pageIndex;
    }

    /**
     * Replaces the whole content and pads it to a multiple of three. Example: 7 beans leave
     * remainder 1, so two placeholders are added for 9 entries. 8 beans leave remainder 2 and get
     * one placeholder, also 9. 9 beans leave remainder 0 and nothing is added. A null argument
     * makes addAll throw before any padding.
     */
    public void setDatas(List<AppBean> myGameList) {

        // Clearing before addAll makes repeated calls replace the content rather than append to
        // it.
        mMyGameList.clear();
        mMyGameList.addAll(myGameList);
        if (mMyGameList != null) {
            int remainder = mMyGameList.size() % 3;
            if (remainder == REMAINDER_ONE) {
                // One placeholder bean with appType 100001 is created, and for remainder one the
                // same instance is added twice. onBindGameHolder hides such cells with GONE.
                AppBean appBean = new AppBean();
                appBean.appType = 100001;
                mMyGameList.add(appBean);
                mMyGameList.add(appBean);
            }
            else if (remainder == REMAINDER_TWO) {
                AppBean appBean = new AppBean();
                appBean.appType = 100001;
                mMyGameList.add(appBean);
            }
        }
        // A full refresh is needed because the size and every position may have changed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the view type, which getItemViewType takes from the entry's appType, to a holder.
        // 100002 inflates a folder cell and 100000 a more cell. Every other value, including the
        // 100001 placeholders and the TYPE_APP of null entries, inflates a game cell.
        return viewType == 100002 ?
                new FolderHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_game_folder, parent, false)):
                viewType == 100000 ?
                        new MoreGameHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_game_more, parent, false)):
                        new MyGameViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_game, parent, false));
    }

    /**
     * Changes the mode only while game aggregation is off. Otherwise the call is ignored and no
     * listener is told. When it applies, the mode is saved under KEY_IS_GAMECARD_OPERATE_MODE, the
     * listener hears onModeChanged, and all cells rebind so delete buttons appear or vanish. Most
     * taps call it with MODE_NORMAL, so each such tap also triggers a full rebind.
     */
    public void setOperateMode(int operateMode) {
        if (!ApiManager.getGameAggregationApi().isOpenGameAggregation()) {
            HallhomeConfigManager.getinstance().setIntValue("KEY_IS_GAMECARD_OPERATE_MODE", operateMode);
            this.operateMode = operateMode;
            if (onModeChangedListener != null) {
                onModeChangedListener.onModeChanged(this.operateMode);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Returns the in-memory field. It is not reloaded from the value that setOperateMode saves.
     */
    public int getOperateMode(){
        return operateMode;
    }
    /**
     * RecyclerView calls this variant. Game cells go through the payload-aware bind, while folder
     * and more cells are always bound in full and ignore payloads.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof MyGameViewHolder) {
            onBindGameHolder((MyGameViewHolder) holder, position, payloads);
        } else if (holder instanceof FolderHolder) {
            onBindFolderHolder((FolderHolder) holder, position);
        } else if (holder instanceof MoreGameHolder) {
            onBindMoreHolder((MoreGameHolder) holder, position);
        }
    }
    /**
     * Binds the more cell. Its click only shows a toast, and its label comes from the bean's
     * gameName.
     */
    private void onBindMoreHolder(final MoreGameHolder holder, int position) {
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast("点击跳转搜索",Toast.LENGTH_SHORT);
            }
        });
        final AppBean appBean = mMyGameList.get(position);
        holder.tvName.setText(appBean.gameName);
    }
    /**
     * Full bind for game and folder cells. More cells are handled in the payload variant above.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyGameViewHolder) {
            onBindGameHolder((MyGameViewHolder) holder, position);
        } else if (holder instanceof FolderHolder) {
            onBindFolderHolder((FolderHolder) holder, position);
        }
    }


    /**
     * An empty payload list, as after notifyDataSetChanged, means a full bind. A non-empty one,
     * such as the KEY_UPDATE_ITEM payload from updateItem, redraws only the download progress, so
     * listeners, icon and name stay as they were.
     */
    private void onBindGameHolder(final MyGameViewHolder holder, final int position, List<Object> payloads) {
        if (CollectionUtils.isEmpty(payloads)) {
            onBindGameHolder(holder, position);
        } else {
            final AppBean appBean = mMyGameList.get(position);
            if (appBean != null) {
                updateProgress(holder, position, appBean);
            }
        }
    }

    /**
     * Binds a folder cell whose bean carries its child games in folder. A fresh FolderAdapter and
     * a three-column GridLayoutManager are created on every bind, so the inner grid reflects the
     * current folder list. A click passes the folder's gameName and the bind-time position to
     * onItemClickListener when one is set.
     */
    private void onBindFolderHolder(final FolderHolder holder, final int position) {
        final AppBean appBean = mMyGameList.get(position);
        final List<AppBean> folderAppBeanList = appBean.folder;
        FolderAdapter folderAdapter = new FolderAdapter(mContext, folderAppBeanList);
        holder.tvName.setText(appBean.gameName);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        holder.recyclerViewApps.setLayoutManager(gridLayoutManager);
        holder.recyclerViewApps.setAdapter(folderAdapter);

        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(appBean.gameName, v, position);
                }

            }
        });
    }

    /**
     * Full bind of a game cell, chosen by the bean. Null gives an empty cell whose tap only leaves
     * delete mode. appType 100000 gives a find-games button. Anything else gives a real game with
     * icon, name, progress, delete button and click handling. Placeholders (appType 100001) take
     * the last branch, but the whole item is GONE. Exceptions inside are caught and printed, which
     * leaves the cell partly bound.
     */
    private void onBindGameHolder(final MyGameViewHolder holder, final int position) {
        // A position beyond the list binds nothing.
        if (mMyGameList != null && mMyGameList.size() > position) {
            final AppBean appBean = mMyGameList.get(position);
            // Visibility is set on itemView in both cases because holders are recycled. A holder
            // once hidden as a placeholder would otherwise stay hidden for a real game.
            if (appBean != null && appBean.appType == 100001) {
                holder.itemView.setVisibility(View.GONE);
            }else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
            try {
                // Null entry: every child view is hidden, but the cell keeps its place in the
                // grid.
                if(appBean==null){
                    holder.gameDelView.setVisibility(View.GONE);
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.ivIcon.setVisibility(View.INVISIBLE);
                    holder.roundProgressRL.setVisibility(View.GONE);
                    holder.updateTipView.setVisibility(View.INVISIBLE);
                    holder.addGameView.setVisibility(View.GONE);//添加游戏图标
                    holder.nameTV.setVisibility(View.GONE);
                    // Tapping the empty cell only ends delete mode and hides the tips; it opens
                    // nothing.
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (operateMode == MODE_DEL) {
                                setOperateMode(MODE_NORMAL);
                            }
                            if (onModeChangedListener != null) {
                                onModeChangedListener.hideGametips();
                            }
                        }
                    });
                }
                else if (appBean.appType == 100000) {
                    holder.gameDelView.setVisibility(View.GONE);
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.ivIcon.setVisibility(View.INVISIBLE);
                    holder.roundProgressRL.setVisibility(View.GONE);
                    holder.updateTipView.setVisibility(View.INVISIBLE);
                    holder.nameTV.setVisibility(View.VISIBLE);
                    holder.addGameView.setVisibility(View.VISIBLE);//添加游戏图标
                    holder.nameTV.setText("找游戏");

                    // The find-games button resets the mode, opens the hall home activity with the
                    // arguments shown, records a click event and hides the tips.
                    holder.addGameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setOperateMode(MODE_NORMAL);
                            ApiManager.getHallApi().showHallhomeActivity(mContext,"Fyxk",true);
                            EventUtil.onEvent("homepage_mygame_find_click");//找游戏按钮点击
                            if (onModeChangedListener != null) {
                                onModeChangedListener.hideGametips();
                            }
                        }
                    });
                } else {
                    // Starts from a neutral state, with the progress views GONE and the update tip
                    // INVISIBLE. updateProgress at the end turns on whatever the current download
                    // state needs. Without this reset, a recycled holder would keep the previous
                    // game's progress views.
                    holder.nameTV.setVisibility(View.VISIBLE);
                    holder.ivIcon.setVisibility(View.VISIBLE);
                    holder.addGameView.setVisibility(View.GONE);//添加游戏图标
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.roundProgressRL.setVisibility(View.GONE);
                    holder.updateTipView.setVisibility(View.INVISIBLE);
                    // Long-press toggling of delete mode is wired only while game aggregation is
                    // off, matching setOperateMode, which ignores changes while it is on.
                    if (!ApiManager.getGameAggregationApi().isOpenGameAggregation()) {
                        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (onModeChangedListener != null) {
                                    onModeChangedListener.hideGametips();
                                }

                                // The bean is read again from the list at the bind-time position.
                                // Null and find-games entries consume the long press without
                                // changing the mode.
                                final AppBean appBean = mMyGameList.get(position);
                                if (appBean == null || appBean.appType == 100000) {
                                    return true;
                                }
                                // Each long press flips between the two modes, so a second long
                                // press leaves delete mode.
                                if (operateMode == MODE_NORMAL) {
                                    setOperateMode(MODE_DEL);
                                } else {
                                    setOperateMode(MODE_NORMAL);
                                }

                                return true;
                            }
                        });

                        // A long press on the progress ring toggles the mode the same way. It
                        // reports an event only when entering delete mode.
                        holder.roundProgressRL.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                if (onModeChangedListener != null) {
                                    onModeChangedListener.hideGametips();
                                }

                                if (operateMode == MODE_NORMAL) {
                                    EventUtil.onEvent("homepage_enter_delmode_click");//进入删除模式
                                    setOperateMode(MODE_DEL);
                                } else {
                                    setOperateMode(MODE_NORMAL);
                                }

                                return true;
                            }
                        });
                    }

                    // Main tap on a game cell. The steps run in order: hide the tips, ignore null
                    // and find-games entries, return to normal mode, drop fast repeated taps, then
                    // open, update or download depending on install and update state, and finally
                    // report the click.
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (onModeChangedListener != null) {
                                onModeChangedListener.hideGametips();
                            }

                            final AppBean temp = mMyGameList.get(position);
                            if (temp == null || temp.appType == 100000) {
                                return;
                            }

                            // The mode is reset before the double-click check, so even a throttled
                            // tap leaves delete mode whenever setOperateMode accepts changes.
                            setOperateMode(MODE_NORMAL);
                            if (CommonUtils.isFastDouleClick()) {
                                return;
                            }
                            DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                            boolean isAppInstalled = GameUtils.isGameInstalled(appBean);
                            boolean isAppNeedUpdate = GameUtils.isGameNeedUpdate(appBean);
                            // Absolute position for reporting. Example: mPageIndex 2 and position
                            // 4 give 4 + 2 * 9 = 22.
                            int postionTemp = position + ((mPageIndex * 9));//每页9个数据,需要算上前面页面的数量
                            // Builds the source tag by replacing the template's placeholders. With
                            // position 22 it becomes gamecollection_position22_ followed by the
                            // game's abbreviation. It is passed to downloadGame and also prefixes
                            // the event name when aggregation is on.
                            String fromStr="gamecollection_positionID_abbr".replace("positionID", "position" + (postionTemp)).replace("abbr", appBean.gameAbbreviation);//游戏库的动态上报来源
                            // Installed game: when GameUtils.isTcyAppNeedUpdate is true, the hall
                            // API dialog is shown instead of opening. Otherwise a game with no
                            // pending update is opened, and the list refreshes when openGame
                            // returns 1.
                            if (isAppInstalled) {
                                if (GameUtils.isTcyAppNeedUpdate(mContext, appBean)) {
                                    ApiManager.getHallApi().showNeedCheckTcyAppUpdateByEngineDialog(mContext);
                                } else if (!isAppNeedUpdate) {
                                    if (GameUtils.openGame(mContext, appBean) == 1) {
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    // Installed but needing an update: when the state is 8 or a
                                    // download task already exists, dealUpgrade decides what to
                                    // do. With neither, the installed version is opened.
                                    int operatesTate = GameUtils.getOperateState(downloadTask, appBean);
                                    if (operatesTate == 8 || downloadTask != null) {
                                        dealUpgrade(appBean, operatesTate, downloadTask, isAppNeedUpdate, holder);
                                    } else {
                                        if (GameUtils.openGame(mContext, appBean) == 1) {
                                        notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                // Not installed: downloadGame installs, starts, pauses or resumes
                                // depending on the download state, tagged with fromStr.
                                downloadGame(downloadTask, appBean, fromStr, holder);
                            }

                            // The reported event name depends on the aggregation switch. When it
                            // is on, the name is fromStr plus _click. Otherwise it is the homepage
                            // template with gamecode replaced by the abbreviation.
                            if (ApiManager.getGameAggregationApi().isOpenGameAggregation()) {
                                EventUtil.onEvent(fromStr + "_click");
                            } else {
                                EventUtil.onEvent("homepage_mygame&gamecode&click".replace("gamecode", appBean.gameAbbreviation));
                            }
                        }
                    });

                    // Delete buttons follow operateMode at bind time, which is why setOperateMode
                    // rebinds every cell.
                    if (operateMode == MODE_DEL) {
                        holder.gameDelView.setVisibility(View.VISIBLE);
                    } else {
                        holder.gameDelView.setVisibility(View.GONE);
                    }

                    // Delete button: uninstalls an installed game, or cancels the download of one
                    // that is not installed. Plugin games are removed asynchronously behind a
                    // progress dialog that the completion callback dismisses. A failure while
                    // dismissing is caught and printed.
                    holder.gameDelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (onModeChangedListener != null) {
                                onModeChangedListener.hideGametips();
                            }

                            //如果游戏安装了，卸载；如果没有安装，取消下载
                            if (appBean != null) {
                                EventUtil.onEvent("homepage_mygame_del_click");
                                if (GameUtils.isGameInstalled(appBean)) {
                                    if (GameUtils.isPluginGameInstalled(appBean.gamePackageName)) {

                                        ((BaseActivity) mContext).showProgressDialog("卸载中...");

                                        GameUtils.uninstallPluginGameAsync(mContext, appBean, new GameUtils.UninstallPluginGameListener() {
                                            @Override
                                            public void onCompleted(boolean isSuccess) {

                                                try {
                                                    ((BaseActivity) mContext).dismissProgressDialog();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    } else {
                                        // Installed non-plugin games go through
                                        // GameUtils.unInstallGame without a dialog.
                                        GameUtils.unInstallGame(appBean);
                                    }
                                } else {
                                    GameDownloadManager.getInstance().cancelDownload(appBean.gamePackageName);
                                }
                            }
                        }
                    });


                    // Display name: the classic-mode area name with the tcy string resource
                    // removed and everything from the first full-width bracket onward cut off.
                    // Example: Chess（Classic） is shown as Chess.
                    String tcy = mContext.getApplicationContext().getResources().getString(R.string.tcy);
                    String name = appBean.getGameAreaName(GameMode.MODE_CLASSIC, false).replace(tcy, "");
                    int index = name.indexOf(LEFTBRACKET);
                    if (index != -1) {
                        name = name.substring(0, index);
                    }
                    holder.nameTV.setText(name);

                    // The icon URL comes from the classic info's appIcon when that is not empty.
                    // Otherwise the hall API builds one from the abbreviation.
                    if (!StringUtil.isEmpty(appBean.getClassicInfo().appIcon)) {
                        HallFrescoImageLoader.loadImage(holder.ivIcon, appBean.getClassicInfo().appIcon);
                    } else {
                        HallFrescoImageLoader.loadImage(holder.ivIcon, ApiManager.getHallApi().getIconUrl(appBean.gameAbbreviation));
                    }

                    // The download tips icon shows only for installed games whose package has the
                    // int value 1 in GameLibraryConfigManager. Every other case hides it, so a
                    // recycled cell does not keep it.
                    if (GameUtils.isGameInstalled(appBean)){
                        if(GameLibraryConfigManager.getInstance().getIntValue(appBean.gamePackageName)==1){
                            holder.downloadTipsIV.setVisibility(View.VISIBLE);
                        }else{
                            holder.downloadTipsIV.setVisibility(View.GONE);
                        }
                    }else{
                        holder.downloadTipsIV.setVisibility(View.GONE);
                    }



                    // Progress is drawn last so it can override the neutral state set above.
                    updateProgress(holder, position, appBean);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }


        }
    }

    /**
     * Draws the download ring for one game and installs the ring's click handler. The full bind
     * calls it after resetting the views; the payload bind calls it alone, with nothing reset
     * first. Not installed with no task: it returns and leaves the views untouched. Not installed
     * with a task, or installed with a pending update: it shows progress and a status derived from
     * the operate state. Installed and up to date: nothing changes.
     */
    private void updateProgress(final MyGameViewHolder holder, int position, final AppBean appBean) {

        // Same bounds guard as the bind. Exceptions are caught and printed.
        if (mMyGameList != null && mMyGameList.size() > position) {
            try {


                boolean isAppInstalled = GameUtils.isGameInstalled(appBean);
                boolean isAppNeedUpdate = GameUtils.isGameNeedUpdate(appBean);
//========================未安装====================================================================
                if (!isAppInstalled) {
                    DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                    // Without a download task no ring is shown for a game that is not installed.
                    if (downloadTask == null) {
                        return;
                    }

                    holder.roundProgressBar.setTag(appBean.gamePackageName);
                    holder.progressWheel.setVisibility(View.VISIBLE);
                    holder.roundProgressRL.setVisibility(View.VISIBLE);

                    // Progress comes from the hall API for this bean and task.
                    holder.roundProgressBar.setProgress(ApiManager.getHallApi().getProgress(appBean, downloadTask));
                    // Mapping from state to ring status: 4 and 32 give status 1, 16 gives 3, and
                    // 64 gives 4. Any other state leaves the ring's status unchanged.
                    int operatesTate = GameUtils.getOperateState(downloadTask, appBean); //获得下载的状态
                    if (operatesTate == 4) {
                        holder.roundProgressBar.setStatus(1);
                    }
                    if (operatesTate == 16) {
                        holder.roundProgressBar.setStatus(3);
                    }
                    if (operatesTate == 32) {
                        holder.roundProgressBar.setStatus(1);
                    }
                    if (operatesTate == 64) {
                        //完成
                        holder.roundProgressBar.setStatus(4);
                    }

                    // The ring tap for a game that is not installed reads the task and state again
                    // at click time, because they may have changed since binding.
                    holder.roundProgressRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onModeChangedListener != null) {
                                onModeChangedListener.hideGametips();
                            }

                            // Like the cell tap, this leaves delete mode before dropping fast
                            // repeated taps.
                            setOperateMode(MODE_NORMAL);

                            if (CommonUtils.isFastDouleClick()) {
                                return;
                            }


                            DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                            int operatesTate = GameUtils.getOperateState(downloadTask, appBean); //获得下载的状态
                            // State 64 starts installing from the task's save path and then
                            // continues to the network check. None of the later checks match 64.
                            if (operatesTate == 64) {
                                //完成，安装
                                ApiManager.getHallApi().installApk(downloadTask.getDownloadSavePath(), downloadTask.getId());
                            }

                            // Without a network, a toast is shown and none of the download actions
                            // run.
                            if (!NetUtils.hasNetWork()) {
                                ToastUtils.showToastNoRepeat("当前无网络，请检查网络设置");
                                return;
                            }
                            if (operatesTate == 4) {
                                //再次点击开始下载
                                GameUtils.downloadGame(mContext, appBean);
                            }


                            // State 16 pauses the download and sets ring status 2 at once, without
                            // waiting for the next progress update.
                            if (operatesTate == 16) {
                                //停止下载
                                GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);
                                holder.roundProgressBar.setStatus(2);
                            }
                            if (operatesTate == 32) {
                                GameUtils.resumeGame(mContext, appBean);
                            }
                        }
                    });
                } else if (isAppInstalled && isAppNeedUpdate) { //需要更新
                    // Installed with a pending update: progress is set only when a task exists,
                    // but the state is computed even when the task is null.
                    DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                    if (downloadTask != null) {
                        holder.roundProgressBar.setTag(appBean.gamePackageName);
                        holder.roundProgressBar.setProgress(ApiManager.getHallApi().getProgress(appBean, downloadTask));
                    }

                    // Here the ring is made visible only for states 4, 16 and 32, and for 64 only
                    // when appType is 1. State 8 with an update pending shows the update tip
                    // instead.
                    int operatesTate = GameUtils.getOperateState(downloadTask, appBean); //获得下载的状态
                    if (operatesTate == 4) {
                        holder.progressWheel.setVisibility(View.VISIBLE);
                        holder.roundProgressRL.setVisibility(View.VISIBLE);
                        holder.roundProgressBar.setStatus(1);
                    } else if (operatesTate == 16) {
                        holder.progressWheel.setVisibility(View.VISIBLE);
                        holder.roundProgressRL.setVisibility(View.VISIBLE);
                        holder.roundProgressBar.setStatus(3);
                    } else if (operatesTate == 32) {
                        holder.progressWheel.setVisibility(View.VISIBLE);
                        holder.roundProgressRL.setVisibility(View.VISIBLE);
                        holder.roundProgressBar.setStatus(1);
                    } else if (operatesTate == 64) {
                        //完成
                        if (appBean.appType == 1) {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.roundProgressRL.setVisibility(View.VISIBLE);
                            holder.roundProgressBar.setStatus(4);
                        }
                    } else if (operatesTate == 8 && GameUtils.isGameNeedUpdate(appBean)) {
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.roundProgressRL.setVisibility(View.GONE);
                        holder.updateTipView.setVisibility(View.VISIBLE);
                    }

                    // Ring tap during an update: 64 installs and stops, 8 starts the update, 4
                    // downloads again, 16 pauses and 32 resumes. This path makes no network check.
                    holder.roundProgressRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onModeChangedListener != null) {
                                onModeChangedListener.hideGametips();
                            }
                            setOperateMode(MODE_NORMAL);

                            if (CommonUtils.isFastDouleClick()) {
                                return;
                            }

                            DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(appBean.gamePackageName);
                            int operatesTate = GameUtils.getOperateState(downloadTask, appBean); //获得下载的状态

                            if (operatesTate == 64) {
                                //完成，安装
                                ApiManager.getHallApi().installApk(downloadTask.getDownloadSavePath(), downloadTask.getId());
                                return;
                            }

                            if (operatesTate == 8) {
                                GameUtils.updateGame(mContext, appBean);
                            } else if (operatesTate == 4) {
                                //再次点击开始下载
                                GameUtils.downloadGame(mContext, appBean);
                            } else if (operatesTate == 16) {
                                //停止下载
                                GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);
                            } else if (operatesTate == 32) {
                                GameUtils.resumeGame(mContext, appBean);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rocks a view through rotations of 0, 4, 0, -4 and 0 degrees, repeating in reverse with a
     * repeat count of Integer.MAX_VALUE. In delete mode each run lasts 275 ms; otherwise the
     * duration is Long.MAX_VALUE. The listener reads operateMode again on every repeat, so a mode
     * switch changes the speed at the next repeat without restarting.
     */
    private void showShakeAnim(View shakeView) {

        // icount is logged and then incremented, so the first call logs 0.
        LogUtil.d("thmshowShakeAnim count = " + icount++);
        final ObjectAnimator anim = ObjectAnimator.ofFloat(
                shakeView,
                "rotation",
                0, 4, 0, -4, 0);
        anim.setDuration(DURATION_TIME);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(Integer.MAX_VALUE);
        anim.setRepeatMode(ValueAnimator.REVERSE);//往返重复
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
                if (operateMode == MODE_NORMAL) {
                    anim.setDuration(Long.MAX_VALUE);
                } else if (operateMode == MODE_DEL) {
                    anim.setDuration(DURATION_TIME);
                }
            }
        });
        // The starting duration is chosen from the mode at start and replaces the 275 ms set
        // above.
        if (operateMode == MODE_DEL) {
            anim.setDuration(DURATION_TIME);
        } else {
            anim.setDuration(Long.MAX_VALUE);
        }

        anim.start();
    }


    /**
     * 从不同的地方调用下载
     *
     * @param downloadTask
     * @param appBean
     * @param fromStr
     * @param holder
     */
    private void downloadGame(DownloadTask downloadTask, AppBean appBean, String fromStr, MyGameViewHolder holder) {
        // Handles a tap on a game that is not installed. appType 3 is opened directly instead of
        // downloaded. Otherwise state 64 installs from the task's saved file, and then a missing
        // network ends the call with a toast. State 4 starts a download with fromStr as its
        // source, 16 pauses and 32 resumes.
        if (appBean != null) {
            if (appBean.appType == 3) {
                GameUtils.openGame(mContext, appBean);
            } else {
                int operatesTate = GameUtils.getOperateState(downloadTask, appBean); //获得下载的状态

                if (operatesTate == 64) {
                    //完成，安装
                    ApiManager.getHallApi().installApk(downloadTask.getDownloadSavePath(), downloadTask.getId());
                }


                if (!NetUtils.hasNetWork()) {
                    ToastUtils.showToastNoRepeat("当前无网络，请检查网络设置");
                    return;
                }

                if (operatesTate == 4) {
                    //再次点击开始下载
                    GameUtils.downloadGame(mContext, appBean, null, fromStr);
                } else if (operatesTate == 16) {
                    //停止下载
                    GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);
                } else if (operatesTate == 32) {
                    GameUtils.resumeGame(mContext, appBean);
                }
            }
        }
    }


    /**
     * Counts padding and null entries too, since they occupy grid cells.
     */
    @Override
    public int getItemCount() {
        return mMyGameList == null ? 0 : mMyGameList.size();
    }

    /**
     * Acts on a tap for an installed game that needs an update. The cell click reaches it only
     * with isNeedUpdate true and with state 8 or an existing task. appType 3 is simply opened.
     * appType 2 opens on 64 and otherwise updates, downloads, pauses or resumes. Other types
     * handle 64 first and then apply the same state table.
     */
    private void dealUpgrade(AppBean appBean, int operateState, DownloadTask downloadTask, boolean isNeedUpdate, MyGameViewHolder holder) {
        if (null != appBean) {
            if (appBean.appType == 3) {
                GameUtils.openGame(mContext, appBean);
            } else if (appBean.appType == 2) {
                // For appType 2, state 64 opens the game, and launchCount counts only the openings
                // that return 1.
                if (operateState != 8 && operateState == 64) {
                    if (GameUtils.openGame(mContext, appBean) == 1) {
                        appBean.launchCount++;
                    }
                } else if (operateState == 8) {
                    GameUtils.updateGame(mContext, appBean);
                } else if (operateState == 4) {
                    //再次点击开始下载
                    GameUtils.downloadGame(mContext, appBean);
                } else if (operateState == 16) {
                    //停止下载
                    GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);
                } else if (operateState == 32) {
                    GameUtils.resumeGame(mContext, appBean);
                }

            } else {
                // For other types, 64 installs the downloaded file, because isNeedUpdate is true
                // on the click path. The chain below then finds no match for 64.
                if (operateState == 64) {
                    if (isNeedUpdate) {
                        ApiManager.getHallApi().installApk(downloadTask.getDownloadSavePath(), downloadTask.getId());
                    } else {
                        GameUtils.openGame(mContext, appBean);
                    }
                }

                if (operateState == 8) {
                    GameUtils.updateGame(mContext, appBean);
                } else if (operateState == 4) {
                    //再次点击开始下载
                    GameUtils.downloadGame(mContext, appBean);
                } else if (operateState == 16) {
                    //停止下载
                    GameDownloadManager.getInstance().pauseDownload(appBean.gamePackageName);
                } else if (operateState == 32) {
                    GameUtils.resumeGame(mContext, appBean);
                }
            }
        }
    }

    /**
     * Refreshes one cell's progress by package name. A linear search finds the first matching
     * entry, and notifyItemChanged with KEY_UPDATE_ITEM makes the payload bind redraw only the
     * ring. If nothing matches, no cell is refreshed. Any exception during the search is caught
     * and printed, and then nothing is refreshed either.
     */
    public void updateItem(String gamePackageName) {
        try {
            int index = 0;
            // When nothing matches, the loop leaves index equal to the size, which the following
            // check relies on.
            for (; index < mMyGameList.size(); index++) {
                if (mMyGameList.get(index).gamePackageName.equals(gamePackageName)) {
                    break;
                }
            }
            if (index < mMyGameList.size()) {
                notifyItemChanged(index, KEY_UPDATE_ITEM);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The id is the position, so an entry's id changes when it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder for the more cell: the name label and the clickable ivMore view.
     */
    public class MoreGameHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View clickView;

        public MoreGameHolder(View view) {
            super(view);
            tvName = (TextView)view.findViewById(R.id.tv_name);
            clickView = view.findViewById(R.id.ivMore);
        }
    }

    /**
     * Holder for a folder cell: the inner grid of child games, the folder name and the click area.
     */
    public class FolderHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerViewApps;
        TextView tvName;
        View         clickView;

        public FolderHolder(View view) {
            super(view);
            recyclerViewApps = (RecyclerView) view.findViewById(R.id.recycler_folder);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            clickView = view.findViewById(R.id.clickView);
        }
    }


    /**
     * Holder for a game cell. It keeps every child view that onBindGameHolder and updateProgress
     * toggle.
     */
    public class MyGameViewHolder extends RecyclerView.ViewHolder {

        CtSimpleDraweView ivIcon;//游戏图标
        TextView nameTV;//游戏名称
        ImageView downloadTipsIV;//下载提示图标
        RoundProgressBar roundProgressBar;//进度条
        View updateTipView;//更新的提示icon 小红点
        RelativeLayout rootView;//点击游戏一项，进入游戏
        ProgressWheel progressWheel;//进度条背景图案
        View gameDelView;//删除按钮
        View addGameView;//添加游戏图标
        RelativeLayout roundProgressRL;//进度条父控件

        View shakeView;

        public MyGameViewHolder(View itemView) {
            super(itemView);
            ivIcon = (CtSimpleDraweView) itemView.findViewById(R.id.iv_icon);
            nameTV = (TextView) itemView.findViewById(R.id.tv_name);
            downloadTipsIV = (ImageView)itemView.findViewById(R.id.iv_download_tips);
            // With game aggregation on, names are drawn in white. This is decided once, when the
            // holder is created.
            if (ApiManager.getGameAggregationApi().isOpenGameAggregation()) {
                nameTV.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }

            roundProgressBar = (RoundProgressBar) itemView.findViewById(R.id.round_progress_bar);
            updateTipView = itemView.findViewById(R.id.game_update_tip_iv);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view_click);//点击游戏一项，进入游戏
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.progresswheel);

            gameDelView = itemView.findViewById(R.id.game_del_iv);
            addGameView = itemView.findViewById(R.id.add_game_iv);
            roundProgressRL = (RelativeLayout) itemView.findViewById(R.id.rl_round_progress);
            shakeView = itemView.findViewById(R.id.rl_shake);
        }

    }
    public interface OnModeChangedListener {
        void hideGametips();

        void onModeChanged(int operateMode);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Receives folder clicks from onBindFolderHolder.
     */
    public void setOnItemClickListener(MyGameAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The view type is the entry's appType. Values other than 100002 and 100000 become game cells,
     * and null entries get TYPE_APP.
     */
    @Override
    public int getItemViewType(int position) {

        return mMyGameList.get(position) != null ? mMyGameList.get(position).appType : TYPE_APP;
    }
}
