/*
 * Listener for one image load with the same six events as Fresco's ControllerListener, except that
 * image details arrive as CtImageSize, which may be null.
 */
package com.uc108.ctimageloader.listener;

import android.graphics.drawable.Animatable;

import com.uc108.ctimageloader.model.CtImageSize;

/**
 * Events of one image load, as Fresco reports them.
 */
public interface CtControllerListener {
    void onSubmit(String id, Object callerContext);

    void onFinalImageSet(String id, CtImageSize imageInfo, Animatable anim);

    void onIntermediateImageSet(String id, CtImageSize imageInfo);

    void onIntermediateImageFailed(String id, Throwable throwable);

    void onFailure(String id, Throwable throwable);

    void onRelease(String id);
}
