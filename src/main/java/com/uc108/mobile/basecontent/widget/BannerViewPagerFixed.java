/*
 * A ViewPager that stores a page count set by its owner. BannerLinePageIndicator reads that count
 * in place of the adapter's, and setCurrentItemForSearch jumps to a page without the scroll
 * animation.
 */
package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that also knows how many real pages it shows, for its page indicator.
 */
public class BannerViewPagerFixed extends ViewPager {
    /**
     * Stays 0 until setRealCount is called, and at 0 the indicator draws nothing.
     */
    private int realCount;

    public BannerViewPagerFixed(Context context) {
        super(context);
    }

    public BannerViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRealCount(int realCount) {
        this.realCount = realCount;
    }

    public int getRealCount() {
        return realCount;
    }

    /**
     * Jumps to the page without scrolling through the pages between, as a new search result
     * starts on its first page.
     */
    public void setCurrentItemForSearch(int item) {
        setCurrentItem(item, false);
    }
}
