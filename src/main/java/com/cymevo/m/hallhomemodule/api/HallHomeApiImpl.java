/*
 * Supplies home-page data to other modules. It builds the JSON body for the homepage request,
 * fetches a splash image address from the hall server and loads it into a view. It also hands out
 * background bitmaps from HomePageBgManager or the bundled default drawable.
 */
package com.cymevo.m.hallhomemodule.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.cymevo.m.hallhomemodule.util.HomePageBgManager;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hallhome.HallHomeApi;
import com.uc108.mobile.api.hallhome.OnImageLoadResult;

import org.json.JSONException;
import org.json.JSONObject;

public class HallHomeApiImpl implements HallHomeApi {

    @Override
    public JSONObject getHomepageDataNeedJsonobject(boolean needAdvert, boolean needBg, String tag) {
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("AppCode", ApiManager.getGameAggregationApi().getGameAggregationCode());
            requestObj.put("VersionCode", PackageUtilsInCommon.getVersionCode());
            requestObj.put("NeedAdvert", needAdvert);
            requestObj.put("NeedBg", needBg);
            requestObj.put("Tag", tag);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return requestObj;
    }

    /**
     * 闪屏图片来自服务器；没有配置或请求失败时 onFinish(true)
     */
    @Override
    public void showSplashAdvertisement(final CtSimpleDraweView view, final OnImageLoadResult result) {
        // A null body makes this a GET of api/splash; the callbacks run on the main thread.
        HallModuleRequestManager.sendRequest("api/splash", null, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                JSONObject data = response.optJSONObject("Data");
                // optString returns an empty string when ImageUrl is absent, so a reply without
                // Data and a reply without an address both mean no image.
                String url = data == null ? "" : data.optString("ImageUrl");
                if (!TextUtils.isEmpty(url)) {
                    HallImageLoader.getInstance().loadImage(view, url, false, null);
                }
                // true means nothing will be shown; false is reported as soon as loading starts,
                // not when the image arrives.
                result.onFinish(TextUtils.isEmpty(url));
            }

            @Override
            public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
                result.onFinish(true);
            }
        });
    }

    @Override
    public String getHomePageBg() {
        return HomePageBgManager.getInstance().getHomePageBg();
    }

    @Override
    public Bitmap getBlurBgBitmap() {
        return HomePageBgManager.getInstance().getBgBitmap();
    }

    @Override
    public Bitmap getDefalutBitmap() {
        // Decodes a fresh bitmap from resources on every call, through the application context.
        return BitmapFactory.decodeResource(CtGlobalDataCenter.applicationContext.getResources(), R.drawable.default_bg);
    }
}
