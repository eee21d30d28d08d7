/*
 * Reuses SearchResultView's paging and adds two things: a count of the games last given to setData
 * and a jump back to the first page.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;
import android.util.AttributeSet;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.basecontent.widget.BannerViewPagerFixed;

import java.util.List;

/**
 * The local games on the search screen, paged three at a time like the search results.
 */
public class LocalGameSearchView extends SearchResultView {
    private int appBeanSize;

    public LocalGameSearchView(Context context) {
        super(context);
    }

    public LocalGameSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalGameSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(List<AppBean> datas) {
        // Recorded before the parent handles the list; datas must not be null.
        appBeanSize = datas.size();
        super.setData(datas);
    }

    /**
     * Returns 0 until setData has been called.
     */
    public int getAppBeanSize() {
        return appBeanSize;
    }

    /**
     * The pager is looked up by the viewpager id on each call and cast, so this view's layout must
     * contain a BannerViewPagerFixed under that id.
     */
    public void showFirstPage() {
        ((BannerViewPagerFixed) findViewById(R.id.viewpager)).setCurrentItemForSearch(0);
    }
}
