/*
 * Shows a list of AppBean games as a paged grid inside a pager with a line indicator. showGame
 * copies the list, splits it into fixed-size pages (9 when the card background is on, otherwise
 * 12), then builds or reuses one RecyclerView grid with its own MyGameAdapter per page. A flat
 * position in mAppBeans maps to a page by index / pageSize and to a cell by index % pageSize, so
 * mAppBeans, dataGroup and itemAdapters must describe the same split. Operate-mode changes
 * reported by a page adapter are pushed to every page adapter and passed on to the outer mode
 * listener. createView runs from the constructors, so the pager and indicator exist before
 * showGame.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.adapter.MoreThan9PageAdapter;
import com.cymevo.m.hallhomemodule.ui.adapter.MyGameAdapter;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.basecontent.widget.BannerLinePageIndicator;
import com.uc108.mobile.basecontent.widget.BannerViewPagerFixed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Acts as the click, folder-bitmap and mode-change listener for each page adapter it creates,
 * relaying to its own outer listeners.
 */
public class MoreThan9GameView extends IGameView implements MyGameAdapter.OnItemClickListener, MyGameAdapter.FolderBitmapCallback, MyGameAdapter.OnModeChangedListener {
    private View view;
    private BannerViewPagerFixed viewPager;
    private BannerLinePageIndicator indicator;
    /**
     * Page to reopen on the next showGame; -1 or 0 leaves the pager on its default first page, and
     * onPageSelected keeps it current.
     */
    public int selected = -1;
    /**
     * Number of pages from initDatas, the size rounded up by pageSize: 25 games with pageSize 12
     * give 3 pages of 12, 12 and 1.
     */
    private int pageCount;
    /**
     * One adapter per page, indexed by page; reallocated by initDatas and filled by
     * createViewPagerItem on every showGame.
     */
    private MyGameAdapter[] itemAdapters;
    private MoreThan9PageAdapter moreThan9PageAdapter;
    /**
     * Last mode pushed to all pages; changeMode reads it to decide which way to toggle.
     */
    private int adapterMode;
    private List<AppBean> mAppBeans = new ArrayList<>();
    /**
     * Page index to a subList view of mAppBeans, so a set on a page list also writes into
     * mAppBeans.
     */
    private SparseArray<List<AppBean>> dataGroup = new SparseArray<>();
    private List<View> pagerItem = new ArrayList<>();
    private boolean hasBackground;
    /**
     * Grids from the previous showGame, held in page order for reuse.
     */
    private Queue<View> mCacheViews = new LinkedList<>();
    ViewGroup parent;
    private final int PAGESIZE_12 = 12;
    private final int PAGESIZE_9 = 9;
    private int pageSize = PAGESIZE_12;
    final float SCALE_NORMAL = 1.039886F;//高/宽
    final float SCALE_LONG = 1.1367521F;//高宽比
    /**
     * Height-to-width threshold of 2.0 above which the non-background view is stretched.
     */
    final float SCREEN_NORMAL = 18f / 9f;
    final int SCREEN_WIDTH = 1080;
    /**
     * Base height in dp scaled up for screens taller than SCREEN_NORMAL.
     */
    private final int HEIGHT_LONG = 390;

    public MoreThan9GameView(Context context, ViewGroup parent, boolean hasBackground, IGameView.FolderBitmapCallback callback) {

        this.context = context;
        this.hasBackground = hasBackground;
        this.mFolderBitmapCallback = callback;
        createView(parent);
    }

    /**
     * Same as the first constructor, but also keeps a page to restore in selected and a folder id
     * handed to each new page adapter.
     */
    public MoreThan9GameView(Context context, ViewGroup parent, boolean hasBackground, IGameView.FolderBitmapCallback callback, int position, int folderId) {
        this.context = context;
        this.hasBackground = hasBackground;
        this.mFolderBitmapCallback=callback;
        this.selected = position;
        this.folderId = folderId;
        createView(parent);
    }

    @Override
    public <T> void showGame(List<T> datas) {
        mAppBeans.clear();
        // Unchecked cast: callers must pass AppBean elements. Copying into the view's own list
        // keeps the page subLists backed by a list that only showGame clears.
        mAppBeans.addAll((Collection<? extends AppBean>) datas);
        initDatas(mAppBeans);
        createViewPagerItem();
        // Tells the pager how many real pages exist before the adapters are notified.
        viewPager.setRealCount(pagerItem.size());
        moreThan9PageAdapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        if (selected > 0)
            viewPager.setCurrentItem(selected);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void updateDownloadStatus(DownloadTask task, boolean autoInstall, IGameView.DownloadStatus status) {
        updateItem(task.getId());
    }

    @Override
    public void updateDownloadStatus(String packageName, boolean removeTask, IGameView.DownloadStatus status) {
        updateItem(packageName);
    }

    @Override
    public void updateDownloadStatus(AppBean appBean, boolean isNew) {
         // Only entries with appType 100002 are refreshed. Their page comes from a name match;
         // with no match getFolderIndex returns 0, so the first page's adapter is used.
         if (appBean.appType == 100002) {
            int position = getFolderIndex(appBean);
            int groupIndex = position / pageSize;
            MyGameAdapter adapter = itemAdapters[groupIndex];
            if (adapter != null) {
                adapter.updateItem(appBean, isNew);
            }
        }
    }

    @Override
    public void showStartDownloadAnim(AppBean myGame) {
        // Animates from the game's cell to the fixed cell 8 of the first page; with no match
        // fromIndex is 0. Nothing runs when the game sits beyond the first page or no page exists.
        int fromIndex = getAppIndex(myGame);
        int toIndex = 8;
        if (fromIndex < pageSize) {
            if (pagerItem.size() < 1 || toIndex >= pageSize)
                return;
            View pager = pagerItem.get(0);
            if (pager instanceof RecyclerView) {
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) pager).getLayoutManager();
                View from = layoutManager.findViewByPosition(fromIndex);
                View to = layoutManager.findViewByPosition(toIndex);
                HomeShowLogic.getInstance().showAddGameAnimation(from.findViewById(R.id.iv_icon), to.findViewById(R.id.recycler_folder));
            }
        }
    }

    /**
     * Linear search for the appType 100002 entry whose name equals the my_game string; returns 0
     * when none matches.
     */
    private int getMyGameIndex() {
        int count = mAppBeans.size();
        int index = 0;
        for (int i = 0; i < count; i++) {
            AppBean myGame = mAppBeans.get(i);
            if (myGame != null && myGame.appType == 100002 && context.getResources().getString(R.string.my_game).equals(myGame.gameName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the first appType 100002 entry with the same gameName, or 0 when none matches.
     */
    private int getFolderIndex(AppBean folder) {
        int count = mAppBeans.size();
        int index = 0;
        for (int i = 0; i < count; i++) {
            AppBean bean = mAppBeans.get(i);
            if (bean != null && bean.appType == 100002 && folder.gameName.equals(bean.gameName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the first entry that is not appType 100002 and has the same package name, or 0 when
     * none matches.
     */
    private int getAppIndex(AppBean app) {
        int count = mAppBeans.size();
        int index = 0;
        for (int i = 0; i < count; i++) {
            AppBean bean = mAppBeans.get(i);
            if (bean != null && bean.appType != 100002 && app.gamePackageName.equals(bean.gamePackageName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Redraws the cell of the first entry with this package name without replacing its data. With
     * pageSize 12, index 14 gives page 1, cell 2; no match falls back to page 0, cell 0.
     */
    private void updateItem(String packageName) {
        int count = mAppBeans.size();
        int index = 0;
        for (int i = 0; i < count; i++) {
            AppBean bean = mAppBeans.get(i);
            if (bean != null && TextUtils.equals(bean.gamePackageName, packageName)) {
                index = i;
                break;
            }
        }
        int groupIndex = index / pageSize;
        int i = index % pageSize;
        MyGameAdapter adapter = itemAdapters[groupIndex];
        if (adapter != null) {
            adapter.notifyItemChanged(i);
        }
    }

    private void createView(ViewGroup parent) {
        this.parent = parent;
        if (hasBackground) {
            // pageSize must be fixed here, before any paging, since every index split depends on
            // it.
            pageSize = PAGESIZE_9;//默能在三行可以显示完整
        }
        getRealScreenHeight();
        // Inflated with attachToRoot false; the caller adds getView() to its own parent.
        view = LayoutInflater.from(context).inflate(R.layout.layout_homepage_morethan9gameview, parent, false);
        viewPager = (BannerViewPagerFixed) view.findViewById(R.id.viewpager);
        indicator = (BannerLinePageIndicator) view.findViewById(R.id.indicator);
        indicator.setImgaeForGameCard();
        moreThan9PageAdapter = new MoreThan9PageAdapter(pagerItem);
        if (hasBackground) {
            view.setBackgroundResource(R.drawable.bg_aggregation_card);
        } else {
            // Resource 0 clears any background.
            view.setBackgroundResource(0);
        }
        viewPager.setAdapter(moreThan9PageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selected = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Bound after the pager has its adapter so the indicator reads the page count from it.
        indicator.setViewPager(viewPager);
        indicator.requestLayout();
    }

    /**
     * Slices datas into consecutive subList windows. With pageSize 9 and 25 games: [0,9), [9,18),
     * [18,25), the last with 7. An empty list gives zero pages and a zero-length adapter array.
     */
    private void initDatas(List<AppBean> datas) {
        dataGroup.clear();
        pageCount = 0;
        for (int i = 0; i < datas.size(); i = i + pageSize) {
            List<AppBean> items = datas.subList(i, Math.min(i + pageSize, datas.size()));
            dataGroup.put(pageCount, items);
            pageCount++;
        }
        itemAdapters = new MyGameAdapter[dataGroup.size()];
    }

    private void createViewPagerItem() {
        LogUtil.d("cdh createViewPagerItem before");
        // Moves current grids into the cache; page k then polls the grid that was page k, so its
        // adapter's constructor page index still matches. Grids beyond the new page count are
        // dropped at the next call.
        cleanAndCacheViews();
        for (int i = 0; i < pageCount; i++) {
            RecyclerView grid = (RecyclerView) mCacheViews.poll();
            if (grid == null) {
                grid = new RecyclerView(context);
                grid.setClipToPadding(false);
                grid.setClipChildren(false);
                grid.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A touch-up on any grid returns every page to normal mode and reports it;
                        // returning false lets the grid still handle the touch.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            resetMode();
                            if (mOnModeChangeListener != null) {
                                mOnModeChangeListener.onModeChange(MyGameAdapter.MODE_NORMAL);
                            }
                        }
                        return false;
                    }
                });
                MyGameAdapter adapter = new MyGameAdapter((Activity)context,i);
                adapter.setFolderId(folderId);
                if (hasBackground) {
                    adapter.setInFolder(true);
                }
                adapter.setCanDelete(canDelete);
                adapter.setOnModeChangedListener(this);
                // Only the first page's adapter reports folder bitmaps.
                if (i == 0 && mFolderBitmapCallback != null) {
                    adapter.setFolderBitmapCallback(this);
                }

                // Example: on a 1080x2340 screen the ratio is about 2.167, at least 2.0, so the
                // height becomes dip2px(390 * 2.167 / 2), about 422.5 dp, and the indicator's
                // bottom padding becomes 16 dp.
                float heightRatio = realHeight * 1.0f / realWidth;
                if (heightRatio >= SCREEN_NORMAL && !hasBackground) {//背景时mainview不要动态调整大小
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = PxUtils.dip2px(HEIGHT_LONG * heightRatio / SCREEN_NORMAL);
                    view.setLayoutParams(params);
                    int left = indicator.getPaddingLeft();
                    int right = indicator.getPaddingRight();
                    int top = indicator.getPaddingTop();
                    int bottom = PxUtils.dip2px(16);
                    indicator.setPadding(left, top, right, bottom);

                }
                adapter.setHasBackGround(hasBackground);
                adapter.setRealScreenSize(realWidth, realHeight);
                adapter.setOnItemClickListener(this);
                adapter.setDatas(dataGroup.get(i));
                // Reports the pager's layout width and height to sizeCallback for each newly built
                // page.
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                if (sizeCallback != null) {
                    sizeCallback.getSize(new int[]{params.width, params.height});
                }
                // 3 columns for 9 games or 4 columns for 12 both give three rows per page.
                int spanCount = hasBackground ? 3 : 4;
                GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }

                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        // Layout exceptions are caught and printed so they do not propagate out of
                        // the layout pass.
                        try {
                            LogUtil.d("cdh + onLayoutChildren before");
                            super.onLayoutChildren(recycler, state);
                            LogUtil.d("cdh + onLayoutChildren after");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                grid.setLayoutManager(layoutManager);
                ((SimpleItemAnimator) grid.getItemAnimator()).setSupportsChangeAnimations(false);
                grid.setAdapter(adapter);
                // Measured once with unspecified specs before the pager attaches the grid.
                grid.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                grid.setHasFixedSize(true);
                int padding = PxUtils.dip2px(10);
                grid.setPadding(padding, 0, padding, 0);
                itemAdapters[i] = adapter;
            } else {
                // Reuse the cached page and only swap in its data
                MyGameAdapter adapter = ((MyGameAdapter) grid.getAdapter());
                // A reused grid keeps its layout manager, padding, touch listener and adapter
                // settings; only the page data is swapped.
                adapter.setDatas(dataGroup.get(i));
                itemAdapters[i] = adapter;
            }
            pagerItem.add(grid);
        }
        LogUtil.d("cdh createViewPagerItem after");
    }

    /**
     * Replaces one entry and redraws its cell; the set writes through the subList into mAppBeans.
     * With pageSize 9, index 10 gives page 1, cell 1.
     */
    private void notifyItemChanged(AppBean myGame, int index) {
        int groupIndex = index / pageSize;
        int i = index % pageSize;
        dataGroup.get(groupIndex).set(i, myGame);
        MyGameAdapter adapter = itemAdapters[groupIndex];
        adapter.notifyItemChanged(i);
    }

    private void cleanAndCacheViews() {
        // Clearing first keeps the queue to exactly the grids of the last build, in page order.
        mCacheViews.clear();
        mCacheViews.addAll(pagerItem);
        pagerItem.clear();
    }


    @Override
    public void onItemClick(String name, View view, int postion) {
        // Relays to the outer item listener, which must be set before any click arrives.
        onItemClickListener.onItemClick(name, view, postion);
    }


    @Override
    public void updateFolderItem(int targetPosition) {
        // Puts the current my-games folder at targetPosition on the first page; the position must
        // lie inside that page, and the write also lands in mAppBeans.
        AppBean myGamesFolder = HomeShowLogic.getInstance().getMyGamesFolder();
        dataGroup.get(0).set(targetPosition, myGamesFolder);
        itemAdapters[0].notifyItemChanged(targetPosition);
    }

    @Override
    public void onGetBitmapCallback(Bitmap bitmap,int position,int[] location) {
        // Relays only when an outer callback was passed to the constructor.
        if (mFolderBitmapCallback != null) {
            mFolderBitmapCallback.onGetBitmapCallback(bitmap,position,location);
        }
    }

    @Override
    public void resetMode() {
        adapterMode = MyGameAdapter.MODE_NORMAL;
        if(!CollectionUtils.isEmpty(itemAdapters)){
            for(MyGameAdapter adapter:itemAdapters){
                adapter.setOperateMode(MyGameAdapter.MODE_NORMAL, false);
            }
        }
    }

    @Override
    public void onModeChanged(int mode) {
        adapterMode = mode;
        if(!CollectionUtils.isEmpty(itemAdapters)){
            for(MyGameAdapter adapter:itemAdapters){
                adapter.setOperateMode(mode, false);
            }
            if (mOnModeChangeListener != null) {
                mOnModeChangeListener.onModeChange(mode);
            }
        }
    }

    @Override
    public void hideGametips() {
    }

    /**
     * Toggles from adapterMode, the last mode recorded here, but tells only the first page's
     * adapter directly.
     */
    @Override
    public void changeMode() {
        if(!CollectionUtils.isEmpty(itemAdapters)){
            MyGameAdapter adapter = itemAdapters[0];
            if (adapterMode == MyGameAdapter.MODE_DEL) {
                adapter.setOperateMode(MyGameAdapter.MODE_NORMAL);
            } else {
                adapter.setOperateMode(MyGameAdapter.MODE_DEL);
            }
        }
    }


}
