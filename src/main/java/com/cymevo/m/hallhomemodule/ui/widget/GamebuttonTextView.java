/*
 * A TextView subtype whose three constructors only pass through, so layouts can inflate it by name
 * and code can build it directly; it adds no drawing or state.
 */
package com.cymevo.m.hallhomemodule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The status button of a game card (download, resume, install, open...).
 */
public class GamebuttonTextView extends TextView {

    public GamebuttonTextView(Context context) {
        super(context);
    }

    public GamebuttonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GamebuttonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
