/*
 * Keeps the user's location state in the shared hall preferences: the city chosen by hand, the
 * city and district found by locate, and two display flags. locate picks the newest last-known
 * position from all location providers, asks the server for the matching city and stores city and
 * district together. Readers such as getShowCity and getMyLocationForRequestHeader only see that
 * result after the request succeeds, so they return empty values until then. The request header
 * prefers the manual choice over the located city.
 */
package com.uc108.mobile.gamecenter.api;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.ProfileApi;
import com.uc108.mobile.api.profile.bean.UserDistrict;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ProfileApiImpl implements ProfileApi {
    private static final String KEY_CHOICE_CITY = "last_choice_city";
    private static final String KEY_LOCATED_CITY = "located_city";
    private static final String KEY_LOCATED_DISTRICT = "located_district";
    private static final String KEY_SHOWED_CHANGE_CITY = "has_showed_change_city";
    private static final String KEY_IGNORE_DITUI_CITY = "ignore_ditui_city";

    @Override
    public void setHasShowedChangeCity(boolean showed) {
        HallApiImpl.prefs().edit().putBoolean(KEY_SHOWED_CHANGE_CITY, showed).apply();
    }

    @Override
    public boolean getHasShowedChangeCity() {
        return HallApiImpl.prefs().getBoolean(KEY_SHOWED_CHANGE_CITY, false);
    }

    @Override
    public List<String> getShowCity() {
        List<String> list = new ArrayList<>();
        String city = HallApiImpl.prefs().getString(KEY_LOCATED_CITY, "");
        String district = HallApiImpl.prefs().getString(KEY_LOCATED_DISTRICT, "");
        // A district is listed only with its city. Example: city "A" with district "B" gives [A,
        // B], while no city gives an empty list even if a district is stored.
        if (!TextUtils.isEmpty(city)) {
            list.add(city);
            if (!TextUtils.isEmpty(district)) {
                list.add(district);
            }
        }
        return list;
    }

    @Override
    public String getDisplayCurrentCity(String city, String district) {
        // No city means nothing to show, whatever the district; otherwise the two are joined
        // without a separator.
        if (TextUtils.isEmpty(city)) {
            return "";
        }
        return TextUtils.isEmpty(district) ? city : city + district;
    }

    @Override
    public String getLastChoiceCity() {
        return HallApiImpl.prefs().getString(KEY_CHOICE_CITY, "");
    }

    @Override
    public void setLastChoiceCity(String city) {
        HallApiImpl.prefs().edit().putString(KEY_CHOICE_CITY, city).apply();
    }

    @Override
    public boolean getIsIgnoreDituiCity() {
        return HallApiImpl.prefs().getBoolean(KEY_IGNORE_DITUI_CITY, false);
    }

    /**
     * 取最近一次的定位，向服务器查询所在城市；没有定位时标记需要提示定位失败
     */
    @Override
    public void locate() {
        Location location = null;
        LocationManager manager = (LocationManager) CtGlobalDataCenter.applicationContext.getSystemService(Context.LOCATION_SERVICE);
        // Each provider is asked separately so that one provider failing does not stop the search;
        // the newest fix by getTime wins.
        for (String provider : manager.getAllProviders()) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            } catch (SecurityException e) {
                LogUtil.e(e);
            }
        }
        if (location == null) {
            // The failure prompt is requested only once: the request flag is set only while
            // "has_showed_location_fail" is still false.
            if (!HomeConfigManager.getInstance().getBooleanValue("has_showed_location_fail", false)) {
                HomeConfigManager.getInstance().setBooleanValue("need_show_location_fail", true);
            }
            return;
        }
        // Coordinates are sent in the query string in Java's default double formatting.
        HallModuleRequestManager.sendRequest("api/location?lat=" + location.getLatitude() + "&lng=" + location.getLongitude(), null, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                JSONObject data = response.optJSONObject("Data");
                if (response.optInt("Code", -1) == 0 && data != null) {
                    // City and district are written in a single edit so readers never see a new
                    // city paired with an old district.
                    HallApiImpl.prefs().edit().putString(KEY_LOCATED_CITY, data.optString("City"))
                            .putString(KEY_LOCATED_DISTRICT, data.optString("District")).apply();
                }
            }

            @Override
            public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
                LogUtil.d("locate error " + statusCode);
            }
        });
    }

    @Override
    public UserDistrict getMyLocationForRequestHeader(boolean useChoice) {
        String choice = getLastChoiceCity();
        // When useChoice is true and a city was chosen, it wins and the district is empty;
        // otherwise the located pair is used, and it may be two empty strings.
        if (useChoice && !TextUtils.isEmpty(choice)) {
            return new UserDistrict(choice, "");
        }
        return new UserDistrict(HallApiImpl.prefs().getString(KEY_LOCATED_CITY, ""),
                HallApiImpl.prefs().getString(KEY_LOCATED_DISTRICT, ""));
    }

    @Override
    public void showChooseLocationActivity(Activity activity, boolean fromHome) {
        // fromHome is not used; the hall api starts the screen and adds the new-task flag when the
        // context is not an activity.
        ApiManager.getHallApi().showChooseLocationActivity(activity);
    }
}
