/*
 * Single access point to each module's API. Every interface is bound to one implementation in a
 * static field, created when the class is first initialized, and each getter returns that same
 * shared instance every time. Callers depend only on the interfaces, so swapping an implementation
 * means changing just its field initializer here.
 */
package com.uc108.mobile.api.apimanager;

import com.cymevo.m.hallhomemodule.api.GameAggregationApiImpl;
import com.cymevo.m.hallhomemodule.api.HallHomeApiImpl;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.api.friend.FriendApi;
import com.uc108.mobile.api.gameaggregation.GameAggregationApi;
import com.uc108.mobile.api.gamelibrary.GameApi;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.api.hallhome.HallHomeApi;
import com.uc108.mobile.api.profile.ProfileApi;
import com.uc108.mobile.gamecenter.api.AccountApiImpl;
import com.uc108.mobile.gamecenter.api.FriendApiImpl;
import com.uc108.mobile.gamecenter.api.GameApiImpl;
import com.uc108.mobile.gamecenter.api.HallApiImpl;
import com.uc108.mobile.gamecenter.api.ProfileApiImpl;

/**
 * 各模块对外接口的入口
 */
public class ApiManager {
    /**
     * Initializers run in the written order during class initialization. If any constructor
     * throws, the class fails to initialize and no getter can be used; a constructor that calls
     * back into ApiManager on the same thread sees later fields still null.
     */
    private static AccountApi accountApi = new AccountApiImpl();
    private static HallApi hallApi = new HallApiImpl();
    private static HallHomeApi hallHomeApi = new HallHomeApiImpl();
    private static ProfileApi profileApi = new ProfileApiImpl();
    private static GameApi gameApi = new GameApiImpl();
    private static GameAggregationApi gameAggregationApi = new GameAggregationApiImpl();
    private static FriendApi friendApi = new FriendApiImpl();

    public static AccountApi getAccountApi() {
        return accountApi;
    }

    public static HallApi getHallApi() {
        return hallApi;
    }

    public static HallHomeApi getHallHomeApi() {
        return hallHomeApi;
    }

    public static ProfileApi getProfileApi() {
        return profileApi;
    }

    public static GameApi getGameApi() {
        return gameApi;
    }

    public static GameAggregationApi getGameAggregationApi() {
        return gameAggregationApi;
    }

    public static FriendApi getFriendApi() {
        return friendApi;
    }
}
