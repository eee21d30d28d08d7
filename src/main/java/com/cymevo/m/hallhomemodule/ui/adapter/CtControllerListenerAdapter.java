/*
 * Every method returns at once and keeps no state. A subclass that overrides one callback needs no
 * super call. An event it does not override, such as onFailure, passes without any effect.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.graphics.drawable.Animatable;

import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.model.CtImageSize;

/**
 * A CtControllerListener that ignores every event; subclasses override the ones they need.
 */
public class CtControllerListenerAdapter implements CtControllerListener {
    @Override
    public void onSubmit(String id, Object callerContext) {
    }

    @Override
    public void onFinalImageSet(String id, CtImageSize imageInfo, Animatable anim) {
    }

    @Override
    public void onIntermediateImageSet(String id, CtImageSize imageInfo) {
    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }

    @Override
    public void onRelease(String id) {
    }
}
