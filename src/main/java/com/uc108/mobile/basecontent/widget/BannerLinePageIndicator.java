/*
 * Draws a row of short horizontal lines, one per page, centred in the view, and repaints when the
 * attached pager selects a page. setViewPager makes this view a page listener of the pager and
 * reads its current item. Page events then update currentPage and are passed on to the optional
 * listener set through setOnPageChangeListener. The count is recomputed on every draw, and the
 * stored position is reduced modulo that count, so a looping pager's large positions land on a
 * real line.
 */
package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.uc108.gamecenter.commonutils.utils.PxUtils;

/**
 * One short line per page of the pager, centred; the current page's line is highlighted. The
 * page count is the pager's real count when it is a BannerViewPagerFixed.
 */
public class BannerLinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Both paints get the same 2dp stroke, so only colour tells the selected line from the others.
     */
    private final Paint paintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Length of one line in pixels: 12dp by default, 10dp in the game-card style.
     */
    private float lineWidth;
    private float gapWidth;
    /**
     * The pager position as last reported. It can exceed the page count and is reduced modulo the
     * count in onDraw.
     */
    private int currentPage;

    public BannerLinePageIndicator(Context context) {
        this(context, null);
    }

    public BannerLinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineWidth = PxUtils.dip2px(12);
        gapWidth = PxUtils.dip2px(4);
        paintUnselected.setStrokeWidth(PxUtils.dip2px(2));
        paintSelected.setStrokeWidth(PxUtils.dip2px(2));
        paintUnselected.setColor(0x66000000);
        paintSelected.setColor(0xFF3F8CFF);
    }

    /**
     * The look on the game card: white lines, the current one opaque and longer.
     */
    public void setImgaeForGameCard() {
        lineWidth = PxUtils.dip2px(10);
        paintUnselected.setColor(0x66FFFFFF);
        paintSelected.setColor(0xFFFFFFFF);
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Stops the previous pager from sending page events to this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Picks up the page already showing, since the listener only hears of later selections.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        if (viewPager != null) {
            // With no pager attached, currentPage is left as it is and only a relayout and redraw
            // are requested.
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // A BannerViewPagerFixed supplies the count set through setRealCount instead of its
        // adapter's count. Without a pager or an adapter the count is 0 and nothing is drawn.
        if (viewPager instanceof BannerViewPagerFixed) {
            return ((BannerViewPagerFixed) viewPager).getRealCount();
        }
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the vertical padding plus the stroke width rounded up, e.g. a 6px stroke with
        // no padding gives 6px. The width takes what the parent offers.
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(paintSelected.getStrokeWidth());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Total row width: 3 pages with 12px lines and 4px gaps give 3*12 + 2*4 = 44px. The next
        // line centres the row by halving the width left over.
        float all = count * lineWidth + (count - 1) * gapWidth;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - all) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int selected = currentPage % count;
        for (int i = 0; i < count; i++) {
            float x = left + i * (lineWidth + gapWidth);
            canvas.drawLine(x, y, x + lineWidth, y, i == selected ? paintSelected : paintUnselected);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the raw position; onDraw reduces it modulo the count.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
