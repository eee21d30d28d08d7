/*
 * SimpleDraweeView subclass with one public field. HallImageLoader and HallFrescoImageLoader write
 * lastSetPicture on every load, null when the picture is cleared, and nothing else here changes
 * it.
 */
package com.uc108.ctimageloader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view that remembers the last picture the loaders set on it.
 */
public class CtSimpleDraweView extends SimpleDraweeView {
    public String lastSetPicture;

    public CtSimpleDraweView(Context context) {
        super(context);
    }

    public CtSimpleDraweView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtSimpleDraweView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
