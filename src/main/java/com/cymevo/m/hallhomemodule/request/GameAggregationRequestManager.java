/*
 * Fetches home page data and news from two HTTP endpoints whose base URLs come from RequestUtils.
 * getNewHomePageData POSTs a JSON body with the hall's request headers and parses the CardData and
 * AdvData arrays of Data with Gson. It reports the results through HomePageDataListener, and hands
 * BgData to HomePageBgManager only when the tag is SplashActivity. getNewsLetter sends a request
 * with headers but no body. NewsLetterListener turns the raw JSON callback into a parsed
 * NewsLetter or an error string.
 */
package com.cymevo.m.hallhomemodule.request;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.request.JsonRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.bean.HomePageBg;
import com.cymevo.m.hallhomemodule.bean.HomePageRow;
import com.cymevo.m.hallhomemodule.util.HomePageBgManager;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.bean.NewsLetter;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支持游戏聚合的首页网络请求类
 */
public class GameAggregationRequestManager {

    /**
     * The first onResult argument is always null from this class. onError gets the server Code
     * when it is non-zero or Data is missing, which makes 0 possible; it gets -1 for a transport
     * failure and -2 for a parse failure.
     */
    public interface HomePageDataListener {
        void onResult(List<HomePageBg> bgList, List<HomePageRow> homePageRowList, List<HomePageCardItem.HomePageAdvertisement> advertisements);

        void onError(int code);
    }

    public static void getNewHomePageData(final HomePageDataListener homePageDataListener, final String tag) {
        String path = "api/card/loadforcollect";
        Uri uri = Uri.parse(RequestUtils.getHomePageCardUrl());
        Uri.Builder uriBuild = uri.buildUpon();
        // appendEncodedPath joins the relative path onto the base URL without re-encoding it.
        path = uriBuild.appendEncodedPath(path).build().toString();

        // The request body comes from the hall-home API, built with both boolean flags false and
        // the caller's tag.
        JSONObject requestObj = ApiManager.getHallHomeApi().getHomepageDataNeedJsonobject(false, false, tag);
        sendPostJsonRequestWithHeaders(path, requestObj, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                int code = response.optInt("Code");
                JSONObject dataJson = response.optJSONObject("Data");

                // Code 0 together with a Data object is the only success path. For example, Code 0
                // with no Data ends in onError(0).
                if (code == 0 && dataJson != null) {
                    JSONArray cardData = dataJson.optJSONArray("CardData");
                    JSONArray advData = dataJson.optJSONArray("AdvData");
                    JSONArray bgData = dataJson.optJSONArray("BgData");

                    Gson gson = new Gson();
                    List<HomePageRow> homePageRowList;
                    List<HomePageCardItem.HomePageAdvertisement> advertisements;
                    // A missing CardData or AdvData array makes toString throw a
                    // NullPointerException, which the catch turns into onError(-2), as it does for
                    // malformed JSON.
                    try {
                        homePageRowList = gson.fromJson(cardData.toString(), new TypeToken<List<HomePageRow>>() {
                        }.getType());
                        advertisements = gson.fromJson(advData.toString(), new TypeToken<List<HomePageCardItem.HomePageAdvertisement>>() {
                        }.getType());
                        // Background data is processed only for the splash request, and this
                        // happens before the listener is notified.
                        if ("SplashActivity".equals(tag)) {
                            HomePageBgManager.getInstance().dealHomePageBgData(bgData);
                        }
                        if (null != homePageDataListener) {
                            homePageDataListener.onResult(null, homePageRowList, advertisements);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        e.printStackTrace();
                        if (null != homePageDataListener) {
                            homePageDataListener.onError(-2);
                        }
                    }
                } else {
                    if (null != homePageDataListener) {
                        homePageDataListener.onError(code);
                    }
                }
            }

            @Override
            public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
                // On transport failure the splash request still notifies HomePageBgManager,
                // passing null.
                if ("SplashActivity".equals(tag)) {
                    HomePageBgManager.getInstance().dealHomePageBgData(null);
                }
                if (null != homePageDataListener) {
                    homePageDataListener.onError(-1);
                }
            }
        }, tag);
    }

    /**
     * Shared POST helper: JsonListener wraps the callback, and the tag is assigned only when
     * non-empty, so an empty or null tag leaves the request's tag field untouched.
     */
    private static void sendPostJsonRequestWithHeaders(String url, final JSONObject params, final BaseListener.Listener<JSONObject> listener, final String tag) {
        JsonRequest jsonRequest = new JsonRequest<>(url, new JsonListener(listener));
        jsonRequest.setRequestHeaders(ApiManager.getHallApi().getRequestHeader());
        jsonRequest.setRequestData(params);
        jsonRequest.setRequestMethod("POST");
        if (!TextUtils.isEmpty(tag)) {
            jsonRequest.tag = tag;
        }
        RequestManager.getInstance().sendAsyncRequest(jsonRequest);
    }

    //获取资讯信息
    public static void getNewsLetter(final NewsLetterListener listener, final String tag) {
        String path = "api/NewsLetter/GetNews";
        Uri uri = Uri.parse(RequestUtils.getAdvertiseUrl());
        Uri.Builder uriBuild = uri.buildUpon();
        path = uriBuild.appendEncodedPath(path).build().toString();
        // Unlike the POST helper, no method or body is set here, and the tag is assigned even when
        // null or empty.
        JsonRequest jsonRequest = new JsonRequest<>(path, new JsonListener(listener));
        jsonRequest.setRequestHeaders(ApiManager.getHallApi().getRequestHeader());
        jsonRequest.tag = tag;
        RequestManager.getInstance().sendAsyncRequest(jsonRequest);
    }

    /**
     * Subclasses implement the two abstract methods. The String-based onError is a separate
     * overload from the int-based transport callback, which forwards into it.
     */
    public static abstract class NewsLetterListener implements BaseListener.Listener<JSONObject> {

        public abstract void onResult(NewsLetter newsLetter);

        public abstract void onError(String error);

        @Override
        public void onSuccess(JSONObject response, BaseResponse baseResponse) {
            // A null response is reported through the string error callback and stops processing.
            if (response == null) {
                onError("Nullpoint exception");
                return;
            }

            // A missing "Data" gives null here, so onError is called.
            String data = response.optString("Data", null);
            if (data == null) {
                onError("Nullpoint exception");
                return;
            }

            NewsLetter newsLetter;
            // Data is read with optString and parsed again, so a Data value that is a JSON object
            // arrives as its text. A parse failure reports "crash", and onResult is never reached.
            try {
                newsLetter = new Gson().fromJson(data, new TypeToken<NewsLetter>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                onError("crash");
                return;
            }
            // The full response is logged at error level only after a successful parse.
            LogUtil.e("response:" + response);
            onResult(newsLetter);
        }

        @Override
        public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
            // Transport failures are folded into the string callback, with the status code
            // appended.
            onError("statusCode：" + statusCode);
        }
    }


}
