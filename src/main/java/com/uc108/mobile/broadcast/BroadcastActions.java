/*
 * Action strings used for broadcasts. Each value equals its constant's name, so sender and
 * receiver only need to share the constant.
 */
package com.uc108.mobile.broadcast;

/**
 * Broadcast action names shared by the hall and the game process.
 */
public class BroadcastActions {
    public static final String TAG_ENTERROOM_BYSHARE_TOHALLHOME = "TAG_ENTERROOM_BYSHARE_TOHALLHOME";
    public static final String TAG_SHARE_TO_FIRSTLOGIN = "TAG_SHARE_TO_FIRSTLOGIN";
    public static final String TAG_SHARE_TO_LOGIN = "TAG_SHARE_TO_LOGIN";
    public static final String TAG_LOCATION_MODIFY = "TAG_LOCATION_MODIFY";
    public static final String TAG_SHUT_GAME = "TAG_SHUT_GAME";
    public static final String TAG_GAME_ENTER_PLAYTOGETHERROOM = "TAG_GAME_ENTER_PLAYTOGETHERROOM";
    public static final String TAG_GET_SHARE_WHEN_IN_GAME = "TAG_GET_SHARE_WHEN_IN_GAME";
}
