package com.gartadex.app.djmix.lite;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application class. onCreate runs before any activity, service or receiver of the
 * app, so appContext and packageName are set before IntentConstants, Prefs or PlayMusicService
 * first compute their keys from packageName.
 */
public class AppApplication extends Application {
    public static Context appContext;
    public static String packageName;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        packageName = getPackageName();
    }
}
