/*
 * Draws a circular progress indicator with a play or pause glyph at its centre. Callers push a
 * percentage through setProgress and a state through setStatus, or both at once through the
 * two-argument setProgress. Each setter stores its value and calls invalidate, and onDraw rebuilds
 * the whole picture from those two fields. The ring, arc and glyph sizes all follow the smaller
 * side of the view, so the drawing stays circular and centred in a non-square view.
 */
package com.cymevo.m.hallhomemodule.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A game's download ring: the progress as an arc, and in the middle what a tap does - a
 * triangle (start or resume) for status 1 and 2, two bars (pause) for 3, nothing for 4 (the
 * download is complete and the ring is full).
 */
public class RoundProgressBar extends View {
    private static final int STATUS_WAIT = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_DOWNLOADING = 3;
    private static final int STATUS_DONE = 4;
    private static final int MAX = 100;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path path = new Path();
    private int progress;
    private int status = STATUS_WAIT;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFF4CD964);
        glyphPaint.setColor(0xFFFFFFFF);
    }

    public void setProgress(int progress) {
        // Clamps to 0..MAX before storing, so setProgress(130) draws a full arc and
        // setProgress(-5) an empty one.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    /**
     * The average progress of a folder's downloads: downloading below 100; at 100 the ring is
     * complete when the folder still has games to install (needinstall false).
     */
    public void setProgress(int progress, boolean needinstall) {
        setProgress(progress);
        // Tests the unclamped argument: only progress at or above MAX with needinstall false gives
        // STATUS_DONE. So (100, false) is done, (100, true) and (99, false) stay downloading, and
        // (130, false) is done with progress clamped to 100.
        setStatus(progress < MAX || needinstall ? STATUS_DOWNLOADING : STATUS_DONE);
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the radius, so the ring reaches out to r + stroke/2. For a 120
        // px square that is stroke 10, r 50 and an outer edge at 55, leaving 5 px of margin.
        float r = size / 2f - stroke;
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, ringPaint);
        // Starts at the top (-90 degrees) and sweeps clockwise, so progress 25 gives 90 degrees.
        // STATUS_DONE forces a full circle whatever progress holds.
        canvas.drawArc(oval, -90, status == STATUS_DONE ? 360 : 360f * progress / MAX, false, progressPaint);
        // Half-size of the glyph. With r 50, g is 20, so each pause bar is about 13 px wide with a
        // gap of about 13 px between them.
        float g = r / 2.5f;
        if (status == STATUS_DOWNLOADING) {
            canvas.drawRect(cx - g, cy - g, cx - g / 3, cy + g, glyphPaint);
            canvas.drawRect(cx + g / 3, cy - g, cx + g, cy + g, glyphPaint);
        } else if (status != STATUS_DONE) {
            path.reset();
            path.moveTo(cx - g * 0.7f, cy - g);
            path.lineTo(cx + g, cy);
            path.lineTo(cx - g * 0.7f, cy + g);
            path.close();
            canvas.drawPath(path, glyphPaint);
        }
    }
}
