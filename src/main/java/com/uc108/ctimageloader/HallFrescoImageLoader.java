/*
 * Two direct loaders that set a picture on a CtSimpleDraweView. Each records the picture as
 * lastSetPicture before the request, so the view names the newest request even while it is still
 * loading.
 */
package com.uc108.ctimageloader;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.uc108.ctimageloader.view.CtSimpleDraweView;

/**
 * Plain picture loads into a CtSimpleDraweView: network URLs and "res:///" + drawable id.
 */
public class HallFrescoImageLoader {
    /**
     * Avatars are decoded at most this many pixels wide and high.
     */
    private static final int SMALL_AVATAR_SIZE = 120;

    public static void loadImage(CtSimpleDraweView view, String url) {
        view.lastSetPicture = url;
        view.setImageURI(url);
    }

    public static void displaySmallAvatar(CtSimpleDraweView view, String url) {
        view.lastSetPicture = url;
        if (url == null) {
            // The cast picks the String overload of setImageURI; a null URL clears the picture
            // without building a request.
            view.setImageURI((String) null);
            return;
        }
        // setOldController lets Fresco reuse the view's current controller, and the ResizeOptions
        // ask the pipeline not to decode larger than needed.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(new ResizeOptions(SMALL_AVATAR_SIZE, SMALL_AVATAR_SIZE))
                        .build())
                .build());
    }
}
