/*
 * Declares the home page services: home page data as JSON, the splash advertisement loaded into a
 * view with an OnImageLoadResult callback, and background bitmaps. MenuDataListener receives menu
 * modules with a version array, or onError.
 */
package com.uc108.mobile.api.hallhome;

import android.graphics.Bitmap;

import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.api.profile.bean.FoundModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public interface HallHomeApi {

    JSONObject getHomepageDataNeedJsonobject(boolean needAdvert, boolean needBg, String tag);

    void showSplashAdvertisement(CtSimpleDraweView view, OnImageLoadResult result);

    String getHomePageBg();

    Bitmap getBlurBgBitmap();

    Bitmap getDefalutBitmap();

    interface MenuDataListener {
        void onGetMenus(List<FoundModule> foundModules, JSONArray version, boolean isSuccess);

        void onError();
    }
}
