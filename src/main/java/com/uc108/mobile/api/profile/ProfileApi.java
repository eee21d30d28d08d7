/*
 * Declares location and city settings: the shown-change-city flag, the last chosen city, locating,
 * city display text, and the district sent in request headers.
 */
package com.uc108.mobile.api.profile;

import android.app.Activity;

import com.uc108.mobile.api.profile.bean.UserDistrict;

import java.util.List;

public interface ProfileApi {

    void setHasShowedChangeCity(boolean showed);

    /**
     * Reads the flag that setHasShowedChangeCity writes.
     */
    boolean getHasShowedChangeCity();

    /**
     * @return 定位到的 [城市, 区县]，没有定位时为空
     */
    List<String> getShowCity();

    String getDisplayCurrentCity(String city, String district);

    /**
     * Reads the value that setLastChoiceCity stores.
     */
    String getLastChoiceCity();

    void setLastChoiceCity(String city);

    boolean getIsIgnoreDituiCity();

    void locate();

    /**
     * @return 选择的城市，否则定位的城市，否则空字符串；不为 null
     */
    UserDistrict getMyLocationForRequestHeader(boolean useChoice);

    void showChooseLocationActivity(Activity activity, boolean fromHome);
}
