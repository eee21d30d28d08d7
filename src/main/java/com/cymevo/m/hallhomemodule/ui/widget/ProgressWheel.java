/*
 * Draws one filled circle, as wide as the view's shorter side and centred in it, with a single
 * anti-aliased paint whose colour is set once in the constructor.
 */
package com.cymevo.m.hallhomemodule.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dimmed disc behind a game icon's download ring.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressWheel(Context context) {
        // Both code-built and inflated views pass through the two-argument constructor, so the
        // colour is always set.
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 120 by 80 view gets radius 40, centred at (60, 40).
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
