/*
 * Gives access to the app's private SharedPreferences file and the keys used in it, each key being
 * the package name plus a suffix. Only the rated flag has accessors here; callers read and write
 * the other public keys through getPrefs.
 */
package com.gartadex.app.djmix.lite.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartadex.app.djmix.lite.AppApplication;

public class Prefs {

    /**
     * Computed at class load like the keys, so AppApplication.packageName must be set first.
     */
    public static final String SHARE_PREFS_NAME = AppApplication.packageName + ".SHARE_PREFS";

    private static final String GET_SONG_LIST_KEY = AppApplication.packageName + ".PREF_GET_SONG_LIST";
    private static final String TOTAL_GET_SONG_WS_KEY = AppApplication.packageName + ".PREF_TOTAL_GET_SONG_WS";
    private static final String TOTAL_GET_SONG_WS_SUCCESS_KEY = AppApplication.packageName + ".PREF_TOTAL_GET_SONG_WS_SUCCESS";
    public static final String PLAY_IN_BG_KEY = AppApplication.packageName + ".PREF_IS_PLAY_IN_BG";
    public static final String PUSH_STATUS_KEY = AppApplication.packageName + ".PREF_PUSH_STATUS";
    public static final String PUSH_SETTING_KEY = AppApplication.packageName + ".PREF_PUSH_SETTING";
    public static final String MY_ID_KEY = AppApplication.packageName + ".PREF_MY_ID";
    public static final String SCORE_NEED_UPDATE_KEY = AppApplication.packageName + ".PREF_SCORE_NEED_UPDATE";
    public static final String LAST_LISTEN_TIME_KEY = AppApplication.packageName + ".PREF_LAST_LISTEN_TIME";
    public static final String RATE_KEY = AppApplication.packageName + ".PREF_RATE";
    public static final String RATE_STATUS_LATER_KEY = AppApplication.packageName + ".PREF_RATE_STATUS_LATER";
    public static final String NEW_VERSION_CHANGE_LOG_KEY = AppApplication.packageName + ".PREF_NEW_VERSION_23_1_CHANGE_LOG";

    /**
     * Looks up the file by name on each call; Android returns the same cached instance for a given
     * name within a process, so repeated calls are cheap.
     */
    public static SharedPreferences getPrefs() {
        return AppApplication.appContext.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records whether the user has rated the app. commit writes synchronously, blocks the caller,
     * and returns false if the write fails.
     */
    public static boolean setRated(boolean rated) {
        return getPrefs().edit().putBoolean(LAST_LISTEN_TIME_KEY, rated).commit();
    }

    /**
     * Returns false until a value has been stored, for example on first launch.
     */
    public static boolean isRated() {
        return getPrefs().getBoolean(LAST_LISTEN_TIME_KEY, false);
    }
}
