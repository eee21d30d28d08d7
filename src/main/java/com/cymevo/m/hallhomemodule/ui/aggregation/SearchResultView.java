/*
 * Shows a list of AppBeans as swipeable pages, three apps per page in a three-column grid, with a
 * line indicator visible only when there is more than one page. setData splits the list into
 * pages, reuses the page RecyclerViews built for the previous list, gives each page its own
 * SearchResultAdapter and returns the pager to the first page. updateDownload later finds the page
 * holding a package and refreshes only that page's adapter, so it relies on the adapters array
 * built by the last setData.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.adapter.MygameCardPageAdapter;
import com.cymevo.m.hallhomemodule.ui.adapter.SearchResultAdapter;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.basecontent.widget.BannerLinePageIndicator;
import com.uc108.mobile.basecontent.widget.BannerViewPagerFixed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SearchResultView extends RelativeLayout {

    private View rootView;
    private Context context;
    private List<AppBean> mAppBeans = new ArrayList<>();
    private View convertView;
    private BannerViewPagerFixed viewPager;
    private MygameCardPageAdapter mygameCardPageAdapter;
    private BannerLinePageIndicator indicator;
    private SparseArray<List<AppBean>> dataGroup = new SparseArray<>();
    private int pageCount;
    private List<View> pagerItem = new ArrayList<>();
    private Queue<View> mCacheViews = new LinkedList<>();
    /**
     * With PAGESIZE and CARD_COLUMN_SIZE both 3, each page holds exactly one grid row.
     */
    private final int PAGESIZE = 3;
    private static final int CARD_COLUMN_SIZE = 3;
    /**
     * Index i holds the adapter for dataGroup key i + 1.
     */
    private SearchResultAdapter[] itemAdapters;
    private int operateMode = SearchResultAdapter.MODE_NORMAL;

    /**
     * Every constructor ends in createView, so the pager and indicator exist before setData is
     * called.
     */
    public SearchResultView(Context context) {
        super(context);
        this.context = context;
        createView();
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        createView();
    }

    public SearchResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        createView();
    }

    /**
     * Before any non-empty setData the list is empty and the method returns early. When no app
     * matches, index stays 0 and the first page is refreshed.
     */
    public void updateDownload(String pkgName, boolean isUpgrade) {
            int appCount = mAppBeans.size();
            if (appCount == 0) {
                return;
            } else {
                int index = 0;
                for (int i = 0; i < appCount; i++) {
                    AppBean appBean = mAppBeans.get(i);
                    if (null != appBean && TextUtils.equals(appBean.gamePackageName, pkgName)) {
                        index = i;
                        break;
                    }
                }
                // For example, index 4 maps to page 1, the second page.
                int pageIndex = index / PAGESIZE;
                itemAdapters[pageIndex].notifyDataSetChanged();
            }
    }

    private void createView() {
        // Attaches the inflated layout to this view; inflate then returns this view itself, so the
        // background is set on the whole component.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_gamesearch_result_view, this, true);
        viewPager = (BannerViewPagerFixed) findViewById(R.id.viewpager);
        indicator = (BannerLinePageIndicator) findViewById(R.id.indicator);
        indicator.setImgaeForGameCard();
        rootView.setBackgroundResource(R.drawable.bg_searchview);
        // The cast shows the pager sits in a LinearLayout; weight 1 lets it fill the space the
        // indicator leaves.
        LinearLayout.LayoutParams inparams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        inparams.weight = 1f;
        mygameCardPageAdapter = new MygameCardPageAdapter(pagerItem);
        viewPager.setAdapter(mygameCardPageAdapter);
        viewPager.setLayoutParams(inparams);
        indicator.setViewPager(viewPager);
        updateIndicator();
    }

    public void setData(List<AppBean> datas) {
        // Keeps the caller's list itself, and the pages built next are subList views of it.
        this.mAppBeans = datas;
        initDatas(mAppBeans);
        createViewPagerItem();
        mygameCardPageAdapter.notifyDataSetChanged();
        // Pages must be built before the pager adapter and real count are refreshed, or the pager
        // would show the old pages.
        viewPager.setRealCount(pagerItem.size());
        indicator.notifyDataSetChanged();
        showAndHideIndicator();
        viewPager.setCurrentItemForSearch(0);
    }

    private void showAndHideIndicator() {
        if (pageCount > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Page keys start at 1. Seven apps give pages 1:[0,3), 2:[3,6) and 3:[6,7), with pageCount = 3.
     */
    private void initDatas(List<AppBean> datas) {
        dataGroup.clear();
        pageCount = 0;
        for (int i = 0; i < datas.size(); i += PAGESIZE) {
            int key = ++pageCount;
            List<AppBean> subList = datas.subList(i, Math.min(i + PAGESIZE, datas.size()));
            dataGroup.put(key, subList);
        }
        // A fresh adapters array sized to the new page count; an empty list gives a length of 0.
        itemAdapters = new SearchResultAdapter[pageCount];
    }

    private void createViewPagerItem() {
        cleanAndCacheViews();

        for (int i = 1; i <= pageCount; i++) {
            // A grid from the previous data is reused when one is queued, otherwise a new one is
            // made; each reused grid still gets a new layout manager, adapter and parameters.
            RecyclerView grid = (RecyclerView) mCacheViews.poll();
            if (grid == null) {
                grid = new RecyclerView(context);
            }
            int windowWidth = Utils.displayMetrics().widthPixels;
            ViewPager.LayoutParams viewParam = new ViewPager.LayoutParams();
            grid.setPadding(PxUtils.dip2px(13f), PxUtils.dip2px(25f), PxUtils.dip2px(13f), PxUtils.dip2px(0f));
            GridLayoutManager manager = new GridLayoutManager(context, CARD_COLUMN_SIZE);
            grid.setLayoutManager(manager);
            grid.setLayoutParams(viewParam);
            // No item animator runs when updateDownload calls notifyDataSetChanged on this page.
            grid.setItemAnimator(null);
            // Needs context to be an Activity.
            SearchResultAdapter searchAdapter = new SearchResultAdapter((Activity) context);
            grid.setAdapter(searchAdapter);
            searchAdapter.setOperateMode(operateMode);
            searchAdapter.setDatas(dataGroup.get(i));
            pagerItem.add(grid);
            itemAdapters[i - 1] = searchAdapter;
        }
    }

    /**
     * Moves the current pages into the reuse queue; grids left over when the new list has fewer
     * pages stay queued until the next call clears them.
     */
    private void cleanAndCacheViews() {
        mCacheViews.clear();
        mCacheViews.addAll(pagerItem);
        pagerItem.clear();
    }

    /**
     * Registers a page-change listener whose callbacks all do nothing.
     */
    private void updateIndicator() {
        indicator.requestLayout();
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
