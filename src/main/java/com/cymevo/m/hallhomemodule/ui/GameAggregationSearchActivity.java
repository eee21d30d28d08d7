/*
 * Runs a game search screen. Typing fills a suggestion dropdown from the cached game index. A
 * submitted keyword, whether from the search button, Enter, a suggestion or a history chip, is
 * saved to keyword history and looked up for at most 15 games, shown in a result view or else a
 * no-data panel. A local games view is filled from HomeShowLogic and refreshed by local broadcasts
 * for aggregation data, added H5 games and opened games, while a download receiver forwards
 * download and install events to both views by task id or package name. The flag
 * mNeedCleanSearchResult lets programmatic text changes skip the dropdown refresh the text watcher
 * would otherwise run.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.ct108.download.util.StringUtil;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.adapter.SimpleSearchAggrationAdapter;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.cymevo.m.hallhomemodule.ui.aggregation.LocalGameSearchView;
import com.cymevo.m.hallhomemodule.ui.aggregation.SearchResultView;
import com.uc108.gamecenter.commonutils.utils.AndroidInputBoard;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.api.profile.bean.UserDistrict;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.widget.FlowLayout;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.SearchGameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the view references found in initUi, plus the lists behind the suggestion dropdown and the
 * last search result.
 */
public class GameAggregationSearchActivity extends BaseActivity {
    private ImageView mCleanIV;
    private EditText mSearchET;
    private LinearLayout mSearchKeyLL;
    private ListView mSearchKeyLV;
    private SimpleSearchAggrationAdapter mSimpleSearchAdapter;
    /**
     * Suggestions for the current input; replaced on each user edit with a new cached list,
     * possibly cut to searchKeyListSize rows.
     */
    private List<String> mSearchKeyList = new ArrayList<>();
    /**
     * Games from the last search, capped by SIZE_MAX_SEARCH_RESULT; emptied when the clear icon is
     * pressed.
     */
    private List<AppBean> mSearchGameList = new ArrayList<>();
    private RelativeLayout mGameSearchHistoryRL;
    private FlowLayout mHistoryFlowLayout;
    private GameBroadCastManager.GameDownloadBroadcastReceiver mDownloadBroadcastReceiver;
    /**
     * True by default so user typing refreshes the dropdown. It is set to false just before a
     * programmatic setText so the watcher skips one refresh, and afterTextChanged sets it back to
     * true.
     */
    private boolean mNeedCleanSearchResult = true;
    private TextView searchTv;

    /**
     * Maximum dropdown rows; starts at 5 and is recomputed from screen height by getSearchKeySize
     * on every non-empty edit.
     */
    private int searchKeyListSize = 5;
    private LocalGameSearchView localGameSearchView;
    private SearchResultView searchResultView;
    private TextView localTitleTv;
    private TextView locationTv;
    private RelativeLayout mNoDataRL;
    private ImageView bgView;
    private final int TIME_ANIMATION_SHADE = 450; //背景动画的时间
    private ImageView mCleanHistoryIgv;

    /**
     * setIsTint runs before super.onCreate, and setShowSoftKeyboard before setContentView, so the
     * window settings are in place before the layout is shown. initdata must run before
     * registerAddH5GameReceiver, because it creates the receiver that method registers; otherwise
     * the field would still be null when registered.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        setIsTint(false);
        super.onCreate(savedInstanceState);
        setShowSoftKeyboard();
        setContentView(R.layout.activity_aggregation_game_search);
        initUi();
        initdata();
        initListener();
        registerDownloadBrodacastReceiver();
        registerAggregationDataReceiver();
        registerLocationBroadcastReceiver();
        registerGameOpenBroadcastReceiver();
        registerAddH5GameReceiver();
    }

    private void setShowSoftKeyboard() {
        // The keyboard stays hidden unless the launching intent carries a non-zero showKeyboard
        // extra; a missing extra reads as 0.
        if (getIntent().getIntExtra("showKeyboard", 0) == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Routes the search button, dropdown rows and the Enter key into searchGame, and wires the
     * clear, clear-history and location controls.
     */
    private void initListener() {
        mSearchET.addTextChangedListener(textWatcher);
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches the trimmed text as typed; searchGame ignores an empty key, so a blank
                // box only hides the dropdown.
                searchGame(mSearchET.getText().toString().trim());
            }
        });
        mSearchKeyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared before setText so the watcher does not reopen the dropdown for text that
                // is about to be searched.
                mNeedCleanSearchResult = false;
                String searchKey = (String) parent.getItemAtPosition(position);
                mSearchET.setText(searchKey);
                searchGame(searchKey);
            }
        });
        mCleanIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is rebuilt first, then the box is emptied; that empty text also runs
                // cleanSearchResult through the watcher, which hides the dropdown.
                setHistoryFlowLayout();
                mSearchET.setText("");
                searchResultView.setVisibility(View.GONE);
                mNoDataRL.setVisibility(View.GONE);
                mSearchGameList.clear();
            }
        });
        mSearchET.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts to every Enter key event and returns false so default key handling still
                // runs; the keyboard is dismissed even when the key is empty and no search
                // happens.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String searchKey = mSearchET.getText().toString().trim();
                    mCleanIV.setVisibility(View.VISIBLE);
                    //文字的变化  + 布局的变化
                    if (!TextUtils.isEmpty(searchKey)) {
                        searchGame(searchKey);
                    }
                    AndroidInputBoard.dismissInputMethod(mContext);
                }
                return false;
            }
        });
        mCleanHistoryIgv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // After the stored history is cleared, rebuilding the chips finds an empty string
                // and hides the history section.
                ApiManager.getHallApi().cleanSearchKeywordHistory();
                setHistoryFlowLayout();
            }
        });

        locationTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ApiManager.getHallApi().showChooseLocationActivity(mContext);
            }
        });
        // The location label is filled once here and again whenever aggregation data arrives.
        setLocationData();
    }

    private void setLocationData() {
        // The label shows what getStringWithLength returns for the display name with length 5;
        // when the profile API gives an empty display name, the country string resource is shown
        // instead.
        UserDistrict userDistrict = ApiManager.getProfileApi().getMyLocationForRequestHeader(true);
        String city = userDistrict.getCityName();
        String district = userDistrict.getDistrictName();
        String displayCity = ApiManager.getProfileApi().getDisplayCurrentCity(city, district);
        if (!TextUtils.isEmpty(displayCity)) {
            locationTv.setText(StringUtil.getStringWithLength(displayCity, 5));
        } else {
            locationTv.setText(mContext.getString(R.string.country));
        }
    }

    private void initdata() {
        mSimpleSearchAdapter = new SimpleSearchAggrationAdapter(mContext, mSearchKeyList);
        mSearchKeyLV.setAdapter(mSimpleSearchAdapter);
        //把本地游戏，推荐游戏给渲染上
        final List<AppBean> appBeans = HomeShowLogic.getInstance().getLocalAppBeans();
        // With no local games yet, the view is hidden, given a one-item list holding an empty
        // AppBean, and its title is removed; the aggregation-data receiver later replaces this
        // list.
        if (CollectionUtils.isEmpty(appBeans)) {
            localGameSearchView.setVisibility(View.INVISIBLE);
            ArrayList<AppBean> tempApps = new ArrayList<>();
            tempApps.add(new AppBean());
            localGameSearchView.setData(tempApps);//非0就好，因为数据还没有请求过来
            localTitleTv.setVisibility(View.GONE);
        } else {
            showLocalTitle();
            localGameSearchView.setVisibility(View.VISIBLE);
            localGameSearchView.setData(appBeans);
        }
        setHistoryFlowLayout();
        // Built here rather than at registration, so onCreate must call initdata first. On each
        // broadcast it reloads the local list and resets the view only when the list is non-empty
        // and its size differs from the view's count; for example 6 in the view and 7 loaded
        // triggers setData, while 7 and 7 does not.
        addH5GameReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                List<AppBean> appBeans = HomeShowLogic.getInstance().getLocalAppBeans();
                int size = 0;
                if (appBeans != null) size = appBeans.size();
                if (size > 0 && localGameSearchView.getAppBeanSize() != size) {
                    localGameSearchView.setData(appBeans);
                }
            }
        };
    }

    private void initUi() {
        mCleanIV = (ImageView) findViewById(R.id.clear_iv);
        mSearchET = (EditText) findViewById(R.id.search_et);
        mSearchKeyLL = (LinearLayout) findViewById(R.id.search_key_ll);
        mSearchKeyLV = (ListView) findViewById(R.id.search_key_lv);
        mGameSearchHistoryRL = (RelativeLayout) findViewById(R.id.game_search_history_rl);
        mHistoryFlowLayout = (FlowLayout) findViewById(R.id.history_flowlayout);
        searchTv = (TextView) findViewById(R.id.tv_search);
        localGameSearchView = (LocalGameSearchView) findViewById(R.id.view_localgame);
        searchResultView = (SearchResultView) findViewById(R.id.view_searchresult);
        mCleanHistoryIgv = (ImageView) findViewById(R.id.clean_history_tv);
        localTitleTv = (TextView) findViewById(R.id.tv_localtitle);
        locationTv = (TextView) findViewById(R.id.tv_location);
        mNoDataRL = (RelativeLayout) findViewById(R.id.no_data_rl);
        // The image button and the text back control both finish with the same exit animation
        // pair.
        ImageButton mBackIB = (ImageButton) findViewById(R.id.ibtn_back);
        mBackIB.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);


            }
        });
        bgView = (ImageView) findViewById(R.id.igv_bg_blur);
        // The background falls back in order: the blurred bitmap from the hall home API, then its
        // default bitmap, then a bundled drawable.
        if (ApiManager.getHallHomeApi().getBlurBgBitmap() != null) {
            bgView.setImageBitmap(ApiManager.getHallHomeApi().getBlurBgBitmap());
        } else if (ApiManager.getHallHomeApi().getDefalutBitmap() != null) {
            bgView.setImageBitmap(ApiManager.getHallHomeApi().getDefalutBitmap());
        } else {
            bgView.setImageResource(R.drawable.default_bg);
        }


        View statusBar = findViewById(R.id.view_status_bar);
        // On KitKat and later the placeholder view is sized to the status bar height so content
        // starts below the bar; on older versions it keeps its inflated height.
        int statusBarHeight = Utils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBar.setLayoutParams(params);
        }
    }

    /**
     * onTextChanged only toggles the clear icon, while afterTextChanged refreshes the dropdown
     * unless a programmatic setText suppressed it, and always re-arms the flag.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            renderEditView(s);
        }

        @Override public void afterTextChanged(Editable s) {
            if (mNeedCleanSearchResult) {
                cleanSearchResult(s);
            }
            mNeedCleanSearchResult = true;
        }
    };

    /**
     * An empty or whitespace-only key hides the dropdown and results and shows history. Otherwise
     * the cached index is queried with the key, the list is cut to searchKeyListSize rows, and the
     * dropdown replaces the history section, or history returns when nothing matches.
     */
    private void cleanSearchResult(Editable s) {
        //清空搜索下拉框的结果
        String searchKey = s.toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            mSearchKeyLL.setVisibility(View.GONE);
            searchResultView.setVisibility(View.GONE);
            setHistoryFlowLayout();
        } else {
            mNoDataRL.setVisibility(View.GONE);
            searchResultView.setVisibility(View.GONE);
            mSearchKeyList = (List<String>) SearchGameCacheManager.getInstance()
                .getSearchGameList(searchKey, true, GameMode.MODE_CLASSIC);
            // When the screen is too short the computed size is negative, so any list is longer
            // than it. The guard then uses min(5, list size): with a size of -1 and 8 matches it
            // shows 5 rows, and with 0 matches it gives 0 rows.
            getSearchKeySize();
            if (mSearchKeyList.size() > searchKeyListSize) {
                if (searchKeyListSize < 0) {
                    searchKeyListSize = Math.min(5, mSearchKeyList.size());
                }
                mSearchKeyList = mSearchKeyList.subList(0, searchKeyListSize);
            }
            if (CollectionUtils.isNotEmpty(mSearchKeyList)) {
                mSearchKeyLL.setVisibility(View.VISIBLE);
                mSimpleSearchAdapter.setSearchResult(mSearchKeyList, searchKey);
                mGameSearchHistoryRL.setVisibility(View.GONE);
            } else {
                mSearchKeyLL.setVisibility(View.GONE);
                setHistoryFlowLayout();
            }
        }
    }

    /**
     * Counts rows of 45dp that fit below 438dp of fixed content, with integer division. For
     * example, on a 1920-pixel screen where dip2px gives 1314 and 135, (1920 - 1314) / 135 = 4
     * rows. Screens shorter than the fixed part give a negative value.
     */
    private void getSearchKeySize() {

        searchKeyListSize = (Utils.displayMetrics().heightPixels - PxUtils.dip2px(438)) / PxUtils.dip2px(45);
    }

    /**
     * Shows the clear icon only while the trimmed text is non-empty; INVISIBLE keeps its space in
     * the layout.
     */
    private void renderEditView(CharSequence s) {
        //根据输入改变控件
        String searchKey = s.toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            mCleanIV.setVisibility(View.INVISIBLE);
        } else {
            mCleanIV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds all chips from scratch on each call, so repeated calls do not duplicate them.
     * History is one string with entries separated by "!&!&"; an empty string hides the section.
     */
    private void setHistoryFlowLayout() {
        mHistoryFlowLayout.removeAllViews();
        String mSearchKeywordHistoryStr = ApiManager.getHallApi().getSearchKeywordHistory();
        if (TextUtils.isEmpty(mSearchKeywordHistoryStr)) {
            mGameSearchHistoryRL.setVisibility(View.GONE);
        } else {
            mGameSearchHistoryRL.setVisibility(View.VISIBLE);
            final String searchHistorys[] = mSearchKeywordHistoryStr.split("!&!&");
            for (int i = 0; i < searchHistorys.length; i++) {
                TextView view = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.layout_tv_search_history_aggretation, mHistoryFlowLayout, false);
                // Entries longer than 6 characters show their first 5 plus "...", so a 7-character
                // entry becomes 5 characters and an ellipsis, while entries of 6 or fewer show
                // whole. The click handler still searches the full entry.
                if (searchHistorys[i].length() > 6) {
                    view.setText(searchHistorys[i].substring(0, 5) + "...");
                } else {
                    view.setText(searchHistorys[i]);
                }
                // The index is copied into a final local so the anonymous listener can capture it.
                final int postion = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        mNeedCleanSearchResult = false;
                        mSearchET.setText(searchHistorys[postion]);
                        searchGame(searchHistorys[postion]);
                    }
                });
                mHistoryFlowLayout.addView(view);
            }
        }
    }


    /**
     * Overload used by every caller in this class; it always passes true.
     */
    private void searchGame(String searchKey) {
        searchGame(searchKey, true);
    }

    /**
     * Hides the dropdown, then for a non-empty key records it in history. setHistoryFlowLayout can
     * make the history section visible, so it is hidden again right after. Results come from the
     * cached index, limited to SIZE_MAX_SEARCH_RESULT; a non-empty list fills the result view and
     * closes the keyboard, and an empty one shows the no-data panel.
     */
    private void searchGame(String searchKey, boolean isDirectSearch) {
        mSearchKeyLL.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchKey)) {
            ApiManager.getHallApi().addSearchKeywordHistory(searchKey);
            setHistoryFlowLayout();
            mGameSearchHistoryRL.setVisibility(View.GONE);
            mSearchGameList = (List<AppBean>) SearchGameCacheManager.getInstance()
                .getSearchGameList(searchKey, false, GameMode.MODE_CLASSIC, SIZE_MAX_SEARCH_RESULT);

            if (CollectionUtils.isNotEmpty(mSearchGameList)) {
                searchResultView.setVisibility(View.VISIBLE);
                searchResultView.setData(mSearchGameList);
                mNoDataRL.setVisibility(View.GONE);
                InputMethodManager imm =
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is dismissed only when the system returns an input method service.
                if (imm != null) {
                    AndroidInputBoard.dismissInputMethod(mSearchET);
                }
            } else {
                searchResultView.setVisibility(View.GONE);
                mNoDataRL.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cap on games returned by one search, passed to the cache lookup.
     */
    private final int SIZE_MAX_SEARCH_RESULT = 15;

    /**
     * Forwards each download callback to the local view and the result view, by task id or, for
     * install and uninstall, by package name. In most callbacks the result view is updated only
     * when the local view exists, because its call sits inside the local-view check. onNewDownload
     * checks the two views independently and passes true to the local view but false to the result
     * view.
     */
    private void registerDownloadBrodacastReceiver() {
        mDownloadBroadcastReceiver = new GameBroadCastManager.GameDownloadBroadcastReceiver(
            new GameDownloadListener() {
                @Override public void onNewDownload(DownloadTask task) {
                    if (localGameSearchView != null) {
                        localGameSearchView.updateDownload(task.getId(), true);
                    }
                    if (searchResultView != null) {
                        searchResultView.updateDownload(task.getId(), false);
                    }
                }

                @Override public void onDownloadUpdated(DownloadTask task) {
                    // Silent tasks are skipped, so only visible downloads refresh the views.
                    if (!task.getIsSilent()) {
                        if (localGameSearchView != null) {
                            localGameSearchView.updateDownload(task.getId(), true);
                            if (searchResultView != null) {
                                searchResultView.updateDownload(task.getId(), true);
                            }
                        }
                    }
                }

                @Override public void onDownloadSuccessed(DownloadTask task) {
                    if (localGameSearchView != null) {
                        localGameSearchView.updateDownload(task.getId(), true);
                        if (searchResultView != null) {
                            searchResultView.updateDownload(task.getId(), true);
                        }
                    }
                }

                @Override public void onDownloadStart(DownloadTask task) {
                    if (localGameSearchView != null) {
                        localGameSearchView.updateDownload(task.getId(), true);
                        if (searchResultView != null) {
                            searchResultView.updateDownload(task.getId(), true);
                        }
                    }
                }

                @Override public void onDownloadRetry(DownloadTask task) {
                    if (localGameSearchView != null) {
                        localGameSearchView.updateDownload(task.getId(), true);
                        if (searchResultView != null) {
                            searchResultView.updateDownload(task.getId(), true);
                        }
                    }
                }

                @Override public void onDownloadResumed(DownloadTask task) {
                    if (localGameSearchView != null) {
                        localGameSearchView.updateDownload(task.getId(), true);
                        if (searchResultView != null) {
                            searchResultView.updateDownload(task.getId(), true);
                        }
                    }
                }

                @Override public void onDownloadPaused(DownloadTask task) {
                    if (localGameSearchView != null) {
                        localGameSearchView.updateDownload(task.getId(), true);
                        if (searchResultView != null) {
                            searchResultView.updateDownload(task.getId(), true);
                        }
                    }
                }

                // Failure, cancel, install, uninstall and ignored-update events pass false to both
                // views, while the start, progress, retry, resume, pause and success events pass
                // true.
                @Override public void onDownloadFailed(DownloadTask task) {
                    if (localGameSearchView != null) {
                        localGameSearchView.updateDownload(task.getId(), false);
                        if (searchResultView != null) {
                            searchResultView.updateDownload(task.getId(), false);
                        }
                    }
                }

                @Override public void onDownloadCanceled(DownloadTask task) {
                    if (localGameSearchView != null) {
                        localGameSearchView.updateDownload(task.getId(), false);
                        if (searchResultView != null) {
                            searchResultView.updateDownload(task.getId(), false);
                        }
                    }
                }

                @Override public void onApkInstall(String packagename) {
                    if (localGameSearchView != null) {
                        localGameSearchView.updateDownload(packagename, false);
                        if (searchResultView != null) {
                            searchResultView.updateDownload(packagename, false);
                        }
                    }
                }

                @Override public void onIngoreUpdate(AppBean appBean) {
                    if (localGameSearchView != null && appBean != null) {
                        // The task is looked up by the bean's package name, and its id is used as
                        // in the other download events.
                        DownloadTask task = GameDownloadManager.getInstance()
                            .getDownloadTask(appBean.gamePackageName);
                        localGameSearchView.updateDownload(task.getId(), false);
                        if (searchResultView != null) {
                            searchResultView.updateDownload(task.getId(), false);
                        }
                    }
                }

                @Override public void onApkUnInstall(String packagename) {
                    if (localGameSearchView != null) {
                        localGameSearchView.updateDownload(packagename, false);
                        if (searchResultView != null) {
                            searchResultView.updateDownload(packagename, false);
                        }
                    }
                }

                @Override public void onGameCenterUpdate() {

                }
            });
        // Registered through the game broadcast manager with this activity as context.
        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(this, mDownloadBroadcastReceiver);
    }

    /**
     * Pins a view at pixel position (x, y) by setting all four margins against the full display:
     * right is screen width minus x minus view width, and bottom is screen height minus y minus
     * view height. For example, a 200-pixel-wide view at x = 100 on a 1080-pixel screen gets a
     * right margin of 780. Width and height come from the view's current layout params.
     */
    public static void setLayout(View view, int x, int y) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(x, y, Utils.displayMetrics().widthPixels - x - margin.width,
            Utils.displayMetrics().heightPixels - y - margin.height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * When aggregation data is ready, this dismisses the progress dialog shown by the location
     * receiver. It then either hides the local section or shows it from its first page with fresh
     * data and title, and refreshes the location label for a possibly changed city.
     */
    private void registerAggregationDataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_AGGREGATION_DATA_INITED");
        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                dismissProgressDialog();
                if (CollectionUtils.isEmpty(HomeShowLogic.getInstance().getLocalAppBeans())) {
                    localGameSearchView.setVisibility(View.INVISIBLE);
                    localTitleTv.setVisibility(View.INVISIBLE);
                } else {
                    localGameSearchView.setVisibility(View.VISIBLE);
                    localGameSearchView.showFirstPage();
                    localGameSearchView.setData(HomeShowLogic.getInstance().getLocalAppBeans());
                    showLocalTitle();
                }
                setLocationData();
            }
        }, intentFilter);
    }

    /**
     * The title is the game name of the local app bean from HomeShowLogic, falling back to a fixed
     * label when there is none.
     */
    public void showLocalTitle() {
        localTitleTv.setText(HomeShowLogic.getInstance().getLocalAppBean() != null
            ? HomeShowLogic.getInstance().getLocalAppBean().gameName
            : "本地游戏");
        localTitleTv.setVisibility(View.VISIBLE);
    }

    /**
     * A city change only shows a progress dialog; the aggregation-data receiver dismisses it and
     * reloads the local games when new data arrives.
     */
    private void registerLocationBroadcastReceiver() {
        // 注册城市变更监听广播
        BroadcastReceiver mLocationBroadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                showProgressDialog();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.TAG_LOCATION_MODIFY);
        BroadcastManager.getInstance().registerLocalReceiver(this, mLocationBroadcastReceiver, intentFilter);
    }

    /**
     * Created in initdata and registered in registerAddH5GameReceiver.
     */
    private BroadcastReceiver addH5GameReceiver;

    private void registerAddH5GameReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ADD_H5_GAME");
        BroadcastManager.getInstance().registerLocalReceiver(this, addH5GameReceiver, intentFilter);
    }

    /**
     * When a game is opened, both views are told by package name with true; each view is
     * null-checked on its own.
     */
    private void registerGameOpenBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_OPEN_GAME");
        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String packagename = intent.getStringExtra("gamePackageName");
                if (localGameSearchView != null) {
                    localGameSearchView.updateDownload(packagename, true);
                }
                if (searchResultView != null) {
                    searchResultView.updateDownload(packagename, true);
                }
            }
        }, intentFilter);
    }
}
