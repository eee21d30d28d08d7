/*
 * Drives a single large game card: it inflates one layout holding an icon, a progress bar and a
 * status label, sizes it against the screen and its parent, and binds it to one AppBean. showGame
 * picks the app, loads the icon, derives the first label from install, update and download state,
 * and installs a click listener that re-reads that state and dispatches to downloadGame or
 * dealUpgrade. The two updateDownloadStatus overloads are later fed download events and redraw the
 * label and bar. The app, task and context fields are shared by all of these; until showGame sets
 * app, the task-based overload compares task ids against an empty string.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.adapter.CtControllerListenerAdapter;
import com.cymevo.m.hallhomemodule.ui.widget.GamebuttonTextView;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.List;

public class OneGameView extends IGameView {
    private View view;
    private CtSimpleDraweView icon;
    private ProgressBar bpDownload;
    private GamebuttonTextView tvStatus;
    private AppBean app;
    private DownloadTask task;
    private Context context;
    /**
     * Width-to-height ratio of the card: the height is the width divided by this value.
     */
    private float scale = 0.96961325f;
    /**
     * textScale and bottomMarginScale are fractions of the final card height, used for the status
     * label's height and its bottom margin.
     */
    private float textScale = 0.15469614f;
    private float bottomMarginScale = 0.12845305f;
    /**
     * Progress value that counts as a finished download; values strictly between 0 and this are
     * treated as a partial download.
     */
    private int maxProgress = 100;
    /**
     * Largest share of the parent's height the card may take.
     */
    private float parentScale = 0.9f;

    /**
     * Inflates with attachToRoot false, so the caller must add getView() to a parent; showGame
     * later reads that parent's height.
     */
    public OneGameView(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.layout_homepage_gameview_one,parent,false);
        icon = (CtSimpleDraweView) view.findViewById(R.id.iv_icon);
        bpDownload = (ProgressBar) view.findViewById(R.id.pb_download);
        tvStatus = (GamebuttonTextView) view.findViewById(R.id.tv_status);
        this.context = context;
    }

    /**
     * Uses only the first element, cast to AppBean; a null or empty list leaves the view
     * untouched, and any other element type fails at the cast.
     */
    @Override
    public <T> void showGame(List<T> datas) {
        if (null != datas && datas.size() > 0) {
            // Width is the screen width less 12dp on each side. At 1080px and density 3 this is
            // 1080 - 72 = 1008, and the height becomes (int)(1008 / 0.96961325 + 0.5) = 1040.
            int contentWidth = Utils.displayMetrics().widthPixels - 2 * PxUtils.dip2px(12f);
            int contentHeight = (int) (contentWidth / scale + 0.5);

            // Needs the view already attached to a laid-out parent; a parent height of 0 makes
            // limitHeight 0, which then wins the comparison below.
            ViewGroup vg = (ViewGroup) view.getParent();
            int parentHeight = vg.getHeight();
            int limitHeight = (int) (parentHeight * parentScale);

            // When the parent is too short, the height is capped and the width shrunk to keep the
            // ratio: a 1000px parent gives a limit of 900, so the card becomes 872 by 900.
            if (limitHeight < contentHeight) {
                contentHeight = limitHeight;
                contentWidth = (int) (contentHeight * scale);
            }

            ViewGroup.LayoutParams viewParams = view.getLayoutParams();
            viewParams.width = contentWidth;
            viewParams.height = contentHeight;
            view.setLayoutParams(viewParams);

            FrameLayout.LayoutParams statusParams = (FrameLayout.LayoutParams) tvStatus.getLayoutParams();
            // Both values follow the final height, rounded to nearest; for a height of 900 the
            // margin is 116 and the label 139 pixels tall.
            statusParams.bottomMargin = (int) (bottomMarginScale * contentHeight + 0.5);
            statusParams.height = (int) (textScale * contentHeight + 0.5);
            tvStatus.setLayoutParams(statusParams);

            FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
            ivParams.width = contentWidth;
            ivParams.height = contentHeight;
            icon.setLayoutParams(ivParams);

            app = (AppBean) datas.get(0);
            if (!TextUtils.isEmpty(app.iconUrl)) {
                // On a failed network load, or with no URL at all, the icon falls back to a
                // bundled drawable looked up by the game abbreviation.
                HallImageLoader.getInstance().loadImage(icon, Uri.parse(app.iconUrl), false, new CtControllerListenerAdapter() {
                    @Override
                    public void onFailure(String s, Throwable throwable) {
                        icon.setImageResource(getDrawableResId(app.gameAbbreviation));
                    }
                });
            } else {
                icon.setImageResource(getDrawableResId(app.gameAbbreviation));
            }

            // task may be null when no download exists for the package; progress and operate state
            // are derived from the app together with that task.
            task = GameDownloadManager.getInstance().getDownloadTask(app.gamePackageName);
            int progress = ApiManager.getHallApi().getProgress(app, task);
            int operateState = GameUtils.getOperateState(task, app);
            boolean isGameInstalled = GameUtils.isGameInstalled(app);
            boolean needUpdate = GameUtils.isGameNeedUpdate(app);
            // Installed and outdated: a silent task, or a progress of 0 or 100, shows the update
            // label with the bar hidden, while a partial download shows resume with the bar at its
            // progress.
            if (isGameInstalled) {
                if (needUpdate) {
                    if (task != null && task.getIsSilent()) {
                        tvStatus.setText(R.string.ct_game_update);
                        bpDownload.setVisibility(View.INVISIBLE);
                    } else {
                        if (progress > 0 && progress < maxProgress) {
                            tvStatus.setText(R.string.ct_game_resume); //继续下载
                            bpDownload.setVisibility(View.VISIBLE);
                            bpDownload.setProgress(progress);
                        } else {
                            tvStatus.setText(R.string.ct_game_update); //升级
                            bpDownload.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Overrides whichever label was chosen above when the operate state is 64 for
                    // an app of type 1.
                    if (operateState == 64 && app.appType == 1) {
                        tvStatus.setText(R.string.ct_game_install); //安装
                    }
                } else {
                    tvStatus.setText(R.string.ct_game_open);
                    bpDownload.setVisibility(View.INVISIBLE);
                }
            } else {
                // Not installed: type 1 with operate state 64 shows install, type 2 shows play;
                // any other case keeps the label already on the view.
                if (operateState == 64 && app.appType == 1) {
                    tvStatus.setText(R.string.ct_game_install);
                } else if (app.appType == 2) {
                    tvStatus.setText(R.string.ct_game_play);
                    bpDownload.setVisibility(View.INVISIBLE);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State is read again on each click because it can change after showGame ran,
                    // for example once a download finishes.
                    boolean isGameInstalled = GameUtils.isGameInstalled(app);
                    boolean needUpdate = GameUtils.isGameNeedUpdate(app);
                    // Clicks rejected by isFastDouleClick do nothing. Uninstalled apps go to
                    // downloadGame, outdated ones to dealUpgrade, and current ones open unless
                    // GameUtils.isTcyAppNeedUpdate asks for the update dialog first, which needs
                    // context to be an Activity.
                    if (!CommonUtils.isFastDouleClick()) {
                        if (!isGameInstalled) {
                            DownloadTask downloadTask = GameDownloadManager.getInstance().getDownloadTask(app.gamePackageName);
                            downloadGame(downloadTask, app);
                        } else if (needUpdate) {
                            DownloadTask upgradeTask = GameDownloadManager.getInstance().getDownloadTask(app.gamePackageName);
                            int operateState = GameUtils.getOperateState(upgradeTask, app);
                            dealUpgrade(app, operateState, upgradeTask, true);
                        } else {
                            if (GameUtils.isTcyAppNeedUpdate(context, app)) {
                                ApiManager.getHallApi().showNeedCheckTcyAppUpdateByEngineDialog((Activity) context);
                            } else {
                                GameUtils.openGame(context, app);
                            }
                        }
                    }
                }
            });

        }
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * Reacts only to tasks whose id equals the bound app's package name; before an app is bound
     * the id is compared with an empty string.
     */
    @Override
    public void updateDownloadStatus(DownloadTask downloadTask, boolean isUpgrade, DownloadStatus status) {
        if (null != downloadTask && TextUtils.equals(downloadTask.getId(), app != null ? app.gamePackageName : "")) {
            if (status == DownloadStatus.CANCEL) {
                // On cancel the label is rebuilt from cached install state through the
                // package-name overload, and then the bar is hidden.
                updateDownloadStatus(downloadTask.getId(), isUpgrade, status);
                bpDownload.setVisibility(View.INVISIBLE);
            } else {
                if (status == DownloadStatus.UPDATE) {
                    // Marks the root view with the tag "update" for code that reads that tag.
                    view.setTag("update");
                }
                if (app != null) {
                    int progress = ApiManager.getHallApi().getProgress(app, downloadTask);
                    boolean needUpdate = GameUtils.isGameNeedUpdate(app);
                    // A silent task changes the label only once progress reaches 100, and then
                    // the bar is hidden.
                    if (null != downloadTask && downloadTask.getIsSilent()) {
                        if (progress >= maxProgress) {
                            if (app.appType == 1) {
                                tvStatus.setText(R.string.ct_game_install);
                            } else if (app.appType == 2) {
                                tvStatus.setText(R.string.ct_game_open);
                            }
                            bpDownload.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // For non-silent tasks the bar is shown first; an explicit RESUME or PAUSE
                        // event sets the label directly, and otherwise a progress of at least 100
                        // switches to install or open and hides the bar again.
                        bpDownload.setVisibility(View.VISIBLE);
                        if (status == DownloadStatus.RESUME) {
                            if (!needUpdate) {
                                tvStatus.setText(R.string.ct_game_loading);
                            } else {
                                tvStatus.setText(R.string.ct_game_updating);
                            }
                        } else if (status == DownloadStatus.PAUSE) {
                            tvStatus.setText(R.string.ct_game_resume);
                        } else if (progress >= maxProgress) {
                            if (app.appType == 1) {
                                tvStatus.setText(R.string.ct_game_install);
                            } else if (app.appType == 2) {
                                tvStatus.setText(R.string.ct_game_open);
                            }
                            bpDownload.setVisibility(View.INVISIBLE);
                        } else {
                            if (!needUpdate) {
                                tvStatus.setText(R.string.ct_game_loading);
                            } else {
                                tvStatus.setText(R.string.ct_game_updating);
                            }
                        }
                    }
                    // The progress is set even when the bar is hidden, so it is already current if
                    // the bar becomes visible.
                    bpDownload.setProgress(progress);
                }
            }
        }
    }

    /**
     * Resets the label from the cached AppBean for pkgName rather than from the bound app, and
     * always hides the bar; uninstalled apps get the play label whatever their type.
     */
    @Override
    public void updateDownloadStatus(String pkgName, boolean isUpgrade, DownloadStatus status) {
        AppBean appBean = GameCacheManager.getInstance().getAppCache(pkgName);
        boolean isGameInstalled = GameUtils.isGameInstalled(appBean);
        boolean needUpdate = GameUtils.isGameNeedUpdate(appBean);
        if (isGameInstalled) {
            if (needUpdate) {
                tvStatus.setText(R.string.ct_game_update); //升级

                bpDownload.setVisibility(View.INVISIBLE);
            } else {
                tvStatus.setText(R.string.ct_game_open);
                bpDownload.setVisibility(View.INVISIBLE);
            }
        } else {
            tvStatus.setText(R.string.ct_game_play);
            bpDownload.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles a click on an app that is not installed. Type 3 opens directly; the others branch on
     * operate state: 64 installs (type 1) or marks as open (type 2), 4 starts a download, 16
     * pauses and 32 resumes. The label is set at once rather than waiting for download events.
     */
    private void downloadGame(DownloadTask downloadTask, AppBean app) {
        if (app != null) {
            if (app.appType == 3) {
                GameUtils.openGame(context, app);
            } else {
                int operateState = GameUtils.getOperateState(downloadTask, app);
                boolean needUpdate = GameUtils.isGameNeedUpdate(app);
                if (operateState == 64) {
                    if (app.appType == 1) {
                        // Reads the save path and id from downloadTask, so this branch depends on
                        // a task existing when the state is 64.
                        ApiManager.getHallApi().installApk(downloadTask.getDownloadSavePath(), downloadTask.getId());
                        bpDownload.setProgress(maxProgress);
                        bpDownload.setVisibility(View.INVISIBLE);
                        tvStatus.setText(R.string.ct_game_install);
                    } else if (app.appType == 2) {
                        bpDownload.setProgress(maxProgress);
                        bpDownload.setVisibility(View.INVISIBLE);
                        tvStatus.setText(R.string.ct_game_open);
                    }
                } else if (operateState == 4) {
                    GameUtils.downloadGame(context, app);
                    ToastUtils.showToast(R.string.ct_game_start_download, Toast.LENGTH_SHORT);
                    // The loading or updating label is chosen from needUpdate; the same choice is
                    // made after a resume below.
                    if (!needUpdate) {
                        tvStatus.setText(R.string.ct_game_loading);
                    } else {
                        tvStatus.setText(R.string.ct_game_updating);
                    }
                } else if (operateState == 16) {
                    GameDownloadManager.getInstance().pauseDownload(app.gamePackageName);
                    tvStatus.setText(R.string.ct_game_resume);
                } else if (operateState == 32) {
                    GameUtils.resumeGame(context, app);
                    if (!needUpdate) {
                        tvStatus.setText(R.string.ct_game_loading);
                    } else {
                        tvStatus.setText(R.string.ct_game_updating);
                    }
                }
                // The no-network toast is shown after the action, whichever branch ran.
                if (!NetUtils.hasNetWork()) {
                    Toast.makeText(context.getApplicationContext(), "当前无网络，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Handles a click on an installed app that needs an update, branching first on app type and
     * then on operate state; unlike downloadGame, state 8 here calls GameUtils.updateGame.
     */
    private void dealUpgrade(AppBean app, int Operate, DownloadTask Task, boolean isGameNeedUpdate) {
        if (null != app) {
            if (app.appType == 3) {
                GameUtils.openGame(context, app);
            } else if (app.appType == 2) {
                // Only state 64 reaches this branch; the launch count is raised just when openGame
                // returns 1.
                if (Operate != 8 && Operate == 64) {
                    if (GameUtils.openGame(context, app) == 1) {
                        app.launchCount += 1;
                    }
                } else if (Operate == 8) {
                    GameUtils.updateGame(context, app);
                } else if (Operate == 4) {
                    GameUtils.downloadGame(context, app);
                    tvStatus.setText(R.string.ct_game_updating);
                } else if (Operate == 16) {
                    tvStatus.setText(R.string.ct_game_resume);
                    GameDownloadManager.getInstance().pauseDownload(app.gamePackageName);
                } else if (Operate == 32) {
                    GameUtils.resumeGame(context, app);
                    tvStatus.setText(R.string.ct_game_updating);
                }
            } else {
                // For other types, state 64 installs from Task's saved file when isGameNeedUpdate
                // is true, which the click listener always passes, and opens the game otherwise.
                if (Operate == 64) {
                    if (isGameNeedUpdate) {
                        ApiManager.getHallApi().installApk(Task.getDownloadSavePath(), Task.getId());
                        tvStatus.setText(R.string.ct_game_install);
                    } else {
                        GameUtils.openGame(context, app);
                    }
                } else if (Operate == 8) {
                    GameUtils.updateGame(context, app);
                } else if (Operate == 4) {
                    GameUtils.downloadGame(context, app);
                    tvStatus.setText(R.string.ct_game_updating);
                } else if (Operate == 16) {
                    GameDownloadManager.getInstance().pauseDownload(app.gamePackageName);
                    tvStatus.setText(R.string.ct_game_resume);
                } else if (Operate == 32) {
                    GameUtils.resumeGame(context, app);
                    tvStatus.setText(R.string.ct_game_updating);
                }
            }
        }
    }

    /**
     * Resolves a drawable named "gameaggregation_" plus the given name in the app's own package;
     * Resources.getIdentifier returns 0 when no such drawable exists.
     */
    private int getDrawableResId(String name) {
        return context.getResources().getIdentifier("gameaggregation_" + name, "drawable", context.getPackageName());
    }
}
