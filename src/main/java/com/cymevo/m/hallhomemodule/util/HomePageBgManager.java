/*
 * Keeps the home page background URL in HomeConfigManager and shows it on the home page. init
 * starts the home data request early, and the answer feeds dealHomePageBgData, which stores the
 * background URL. loadHomePageImage later loads whatever is stored. The view given to
 * loadHomePageImage is held weakly, so getBgBitmap can snapshot it while the page is alive without
 * this process-wide singleton keeping the page from being collected.
 */
package com.cymevo.m.hallhomemodule.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.cymevo.m.hallhomemodule.request.GameAggregationRequestManager;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页背景图：闪屏时预取首页数据，记下服务器给的背景地址，首页再加载它
 */
public class HomePageBgManager {
    private static final String KEY_HOME_PAGE_BG = "KEY_HOME_PAGE_BG";
    private static HomePageBgManager instance = new HomePageBgManager();
    private WeakReference<View> bgViewRef;

    public static HomePageBgManager getInstance() {
        return instance;
    }

    /**
     * The "SplashActivity" tag makes the request hand BgData to dealHomePageBgData.
     */
    public void init() {
        GameAggregationRequestManager.getNewHomePageData(null, "SplashActivity");
    }

    /**
     * null (network failure) keeps the stored background; an answer without BgData clears it.
     */
    public void dealHomePageBgData(JSONArray bgs) {
        if (bgs == null) {
            return;
        }
        JSONObject first = bgs.optJSONObject(0);
        // Only the first entry counts. An empty array, or a first entry without ImageUrl, stores
        // an empty string.
        HomeConfigManager.getInstance().setStringValue(KEY_HOME_PAGE_BG, first == null ? "" : first.optString("ImageUrl"));
    }

    public String getHomePageBg() {
        return HomeConfigManager.getInstance().getStringValue(KEY_HOME_PAGE_BG, "");
    }

    public void loadHomePageImage(CtSimpleDraweView view) {
        // Recorded even when no URL is stored, so getBgBitmap always follows the latest home view.
        bgViewRef = new WeakReference<View>(view);
        String url = getHomePageBg();
        if (!TextUtils.isEmpty(url)) {
            HallImageLoader.getInstance().loadImage(view, url, false, null);
        }
    }

    /**
     * 首页背景当前的样子（模糊），没有背景或首页未显示时为 null
     */
    public Bitmap getBgBitmap() {
        View view = bgViewRef == null ? null : bgViewRef.get();
        // Zero-size views are skipped because Bitmap.createBitmap rejects a zero width or height.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0 || TextUtils.isEmpty(getHomePageBg())) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // 缩小后再放大，经过滤即成模糊的背景
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 16), Math.max(1, bitmap.getHeight() / 16), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
