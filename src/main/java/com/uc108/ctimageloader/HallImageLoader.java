/*
 * Wraps Fresco behind one lazily made singleton. init must run after
 * CtGlobalDataCenter.applicationContext is set and before any view loads, and later calls return
 * at once. Each loadImage call builds a fresh controller for the view, reusing the old one where
 * Fresco can. When a listener is given, Fresco's ControllerListener events are bridged to
 * CtControllerListener one for one, with ImageInfo turned into CtImageSize. prefetchImage warms
 * the bitmap cache through the same pipeline.
 */
package com.uc108.ctimageloader;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.model.CtImageSize;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The hall's Fresco image pipeline: set-up, loads with listeners and prefetch.
 */
public class HallImageLoader {
    private static HallImageLoader instance;

    /**
     * Synchronized so that two threads calling it first at the same time get the same instance.
     */
    public static synchronized HallImageLoader getInstance() {
        if (instance == null) {
            instance = new HallImageLoader();
        }
        return instance;
    }

    /**
     * Sets Fresco up once per process, on the Java decoders and buffer memory (no native code).
     */
    public void init() {
        // Fresco may only be initialized once; this check lets init be called more than once
        // without initializing it again.
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(CtGlobalDataCenter.applicationContext)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(CtGlobalDataCenter.applicationContext, config, null, false);
    }

    public void loadImage(CtSimpleDraweView view, String url, boolean autoPlay, CtControllerListener listener) {
        // A null string passes a null Uri, which records null as lastSetPicture.
        loadImage(view, url == null ? null : Uri.parse(url), autoPlay, listener);
    }

    /**
     * Loads the picture into the view and records it as the view's lastSetPicture; autoPlay
     * starts animated pictures (gif) when they are set.
     */
    public void loadImage(CtSimpleDraweView view, Uri uri, boolean autoPlay, final CtControllerListener listener) {
        view.lastSetPicture = uri == null ? null : uri.toString();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(autoPlay)
                .setOldController(view.getController())
                .setControllerListener(listener == null ? null : new ControllerListener<ImageInfo>() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        listener.onSubmit(id, callerContext);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Fresco's ImageInfo is converted here so listeners never see Fresco
                        // types; a null ImageInfo becomes a null size.
                        listener.onFinalImageSet(id, size(imageInfo), animatable);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        listener.onIntermediateImageSet(id, size(imageInfo));
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                        listener.onIntermediateImageFailed(id, throwable);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        listener.onFailure(id, throwable);
                    }

                    @Override
                    public void onRelease(String id) {
                        listener.onRelease(id);
                    }
                })
                .build());
    }

    /**
     * Decodes the picture into the memory cache ahead of its first display.
     */
    public void prefetchImage(String uri) {
        // The second argument is the caller context, passed as null.
        Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(uri), null);
    }

    private static CtImageSize size(ImageInfo info) {
        return info == null ? null : new CtImageSize(info.getWidth(), info.getHeight());
    }
}
