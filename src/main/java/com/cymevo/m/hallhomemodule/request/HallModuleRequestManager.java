/*
 * Builds hall-server requests for the home module and routes their JSON replies to typed
 * callbacks. sendRequest is the shared path: it prefixes the server address, attaches the hall
 * request headers and chooses GET or POST. getAreaIntervention and getMenuData add their query on
 * top of it, and getMenuData also turns the reply into FoundModule objects.
 */
package com.cymevo.m.hallhomemodule.request;

import android.net.Uri;

import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.request.JsonRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hallhome.HallHomeApi;
import com.uc108.mobile.api.profile.bean.FoundModule;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页模块的其它网络请求（地区干预、菜单等）
 */
public class HallModuleRequestManager {

    /**
     * 定位城市是否需要干预，回调的 JSON 为 {"Status":bool,"Data":bool}
     */
    public static void getAreaIntervention(BaseListener.Listener<JSONObject> listener) {
        List<String> showCity = ApiManager.getProfileApi().getShowCity();
        // Uses the first shown city, or an empty value when the list is empty.
        String city = CollectionUtils.isNotEmpty(showCity) ? showCity.get(0) : "";
        // appendQueryParameter percent-encodes the city name.
        sendRequest(Uri.parse("api/area/intervention").buildUpon().appendQueryParameter("city", city).build().toString(), null, listener);
    }

    /**
     * 获取首页菜单，成功时回调 onGetMenus(菜单, 版本, true)，其它情况 onError()
     */
    public static void getMenuData(final HallHomeApi.MenuDataListener listener, int type) {
        sendRequest("api/menu/list?type=" + type, null, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                JSONObject data = response.optJSONObject("Data");
                JSONArray menus = data == null ? null : data.optJSONArray("Menus");
                // A Code other than 0, a missing Code (read as -1), or no Menus array all go to
                // onError.
                if (response.optInt("Code", -1) != 0 || menus == null) {
                    listener.onError();
                    return;
                }
                List<FoundModule> foundModules;
                try {
                    // Gson maps each menu object onto FoundModule; a mapping failure is logged and
                    // reported through onError.
                    foundModules = new Gson().fromJson(menus.toString(), new TypeToken<List<FoundModule>>() {
                    }.getType());
                } catch (Exception e) {
                    LogUtil.e(e);
                    listener.onError();
                    return;
                }
                // Version is passed as an array, or as null when it is absent or not an array.
                listener.onGetMenus(foundModules, data.optJSONArray("Version"), true);
            }

            @Override
            public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
                listener.onError();
            }
        });
    }

    /**
     * 向大厅服务器发请求：path 相对服务器地址，body 为 null 时 GET，否则 POST 该 JSON
     */
    public static void sendRequest(String path, JSONObject body, BaseListener.Listener<JSONObject> listener) {
        // appendEncodedPath adds the path after the server address as is, without escaping.
        String url = Uri.parse(RequestUtils.getServerUrl()).buildUpon().appendEncodedPath(path).build().toString();
        JsonRequest jsonRequest = new JsonRequest<>(url, new JsonListener(listener));
        jsonRequest.setRequestHeaders(ApiManager.getHallApi().getRequestHeader());
        // Any non-null body switches the request to POST; a null body keeps the GET default.
        if (body != null) {
            jsonRequest.setRequestData(body);
            jsonRequest.setRequestMethod("POST");
        }
        RequestManager.getInstance().sendAsyncRequest(jsonRequest);
    }
}
