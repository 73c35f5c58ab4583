/*
 * Holds the string keys for intent extras and the intent action names the app passes between its
 * components. Each value is the application package name from AppApplication plus a suffix, which
 * keeps the strings distinct from those of other apps. The values are computed once, when each
 * nested class is first loaded, so AppApplication.packageName must already be set by then;
 * otherwise Java string concatenation yields values that start with null.
 */
package com.gartadex.app.djmix.lite.common;

import com.gartadex.app.djmix.lite.AppApplication;

public class IntentConstants {
    /**
     * Extra keys name the payload entries of an intent. A sender and its receiver must use the
     * same constant for a value to be found, and a getter asked for a key that is absent returns
     * its default.
     */
    public static class Extras {
        public static final String SONG = AppApplication.packageName + ".SONG";
        public static final String DURATION = AppApplication.packageName + ".DURATION";
        public static final String BUFFED = AppApplication.packageName + ".BUFFED";
        public static final String KEY_ERROR_WHAT = AppApplication.packageName + ".KEY_ERROR_WHAT";
        public static final String KEY_ERROR_EXTRA = AppApplication.packageName + ".KEY_ERROR_EXTRA";
        public static final String KEY_REPEAT_BOOLEAN = AppApplication.packageName + ".KEY_REPEAT_BOOLEAN";
        public static final String KEY_SHUFF_BOOLEAN = AppApplication.packageName + ".KEY_SHUFF_BOOLEAN";
        public static final String KEY_PLAY_IN_BACKGROUND = AppApplication.packageName + ".KEY_PLAY_IN_BACKGROUND";

    }

    /**
     * Action names are compared as whole strings when intents are matched. Changing a suffix here
     * changes every sender and receiver that uses the constant, but not any action string written
     * out elsewhere, such as in a manifest intent filter.
     */
    public static class Actions {
        public static final String ACTION_PLAY = AppApplication.packageName + ".ACTION_PLAY";
        public static final String ACTION_PAUSE = AppApplication.packageName + ".ACTION_PAUSE";
        public static final String ACTION_USER_RESUME = AppApplication.packageName + ".ACTION_USER_RESUME";
        public static final String ACTION_NEXT = AppApplication.packageName + ".ACTION_NEXT";
        public static final String ACTION_PREV = AppApplication.packageName + ".ACTION_PREV";
        public static final String ACTION_USER_REPEAT_ONE = AppApplication.packageName + ".ACTION_USER_REPEAT_ONE";
        public static final String ACTION_SEEK_TO = AppApplication.packageName + ".ACTION_SEEK_TO";
        public static final String ACTION_USER_PLAY_ALMOST_END = AppApplication.packageName + ".ACTION_USER_PLAY_ALMOST_END";
        public static final String ACTION_SERVICE_PREPARE = AppApplication.packageName + ".ACTION_SERVICE_PREPARE";
        public static final String ACTION_SERVICE_PREPARED_SUCC = AppApplication.packageName + ".ACTION_SERVICE_PREPARED_SUCC";
        public static final String ACTION_SERVICE_START_PLAY = AppApplication.packageName + ".ACTION_SERVICE_START_PLAY";
        public static final String ACTION_SERVICE_PAUSE_PLAY = AppApplication.packageName + ".ACTION_SERVICE_PAUSE_PLAY";
        public static final String ACTION_SERVICE_RESUME_PLAY = AppApplication.packageName + ".ACTION_SERVICE_RESUME_PLAY";
        public static final String ACTION_SERVICE_PREPARE_ERROR = AppApplication.packageName + ".ACTION_SERVICE_PREPARE_ERROR";
        public static final String ACTION_SERVICE_PLAY_FINISH = AppApplication.packageName + ".ACTION_SERVICE_PLAY_FINISH";
        public static final String ACTION_SERVICE_PREV = AppApplication.packageName + ".ACTION_SERVICE_PREV";
        public static final String ACTION_SERVICE_BUFFED = AppApplication.packageName + ".ACTION_SERVICE_BUFFED";
        public static final String ACTION_SERVICE_DESTROY = AppApplication.packageName + ".ACTION_SERVICE_DESTROY";
        public static final String ACTION_SERVICE_SEEK_COMPLETE = AppApplication.packageName + ".ACTION_SERVICE_SEEK_COMPLETE";
        public static final String ACTION_SERVICE_REPEAT = AppApplication.packageName + ".ACTION_SERVICE_REPEAT";
        public static final String ACTION_NOTIFICATION_PLAY_PAUSE = AppApplication.packageName + ".ACTION_NOTIFICATION_PLAY_PAUSE";
        public static final String ACTION_NOTIFICATION_DESTROY = AppApplication.packageName + ".ACTION_NOTIFICATION_DESTROY";
        public static final String ACTION_DESTROY_SERVICE = AppApplication.packageName + ".ACTION_DESTROY_SERVICE";
    }
}
