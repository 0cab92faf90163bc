/*
 * Process-wide Application object. Its onCreate sets up one shared Volley request queue and starts
 * the image loader singleton with a WiseImageDownloader, and other code reaches both through
 * instance(context). The KEY_ constants name entries in the private preferences file that
 * getUserPreference opens.
 */
package com.sellavo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sellavo.datamanage.WiseImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class HYApplication extends Application {
    public static final String KEY_FIRST_USE = "first_use";
    public static final String KEY_HAS_LOGIN = "has_login";
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String USER_PREFERENCE_NAME = "user_preference";
    private RequestQueue mGlobalRequestQueue;

    public static HYApplication instance(Context context) {
        // The cast holds only when this class is the application class, because any other class
        // throws ClassCastException.
        return (HYApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once here, so every caller of getGlobalRequestQueue shares the same queue.
        mGlobalRequestQueue = Volley.newRequestQueue(this);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new WiseImageDownloader(this))
                .build();
        ImageLoader.getInstance().init(config);
    }

    public RequestQueue getGlobalRequestQueue() {
        return mGlobalRequestQueue;
    }

    public SharedPreferences getUserPreference() {
        // Each call returns the preferences for the same private file name.
        return getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
