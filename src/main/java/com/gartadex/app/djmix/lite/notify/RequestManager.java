package com.gartadex.app.djmix.lite.notify;

import android.graphics.Bitmap;

import com.a.a.a.g;
import com.a.a.a.i;
import com.a.a.k;
import com.gartadex.app.djmix.lite.AppApplication;

/**
 * Lazily built singleton holding the shared request queue and image loader.
 */
public class RequestManager {
    private static RequestManager instance;
    private k requestQueue;
    private g imageLoader;

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    private RequestManager() {
        // The queue must exist before the image loader, which is built on it.
        this.requestQueue = getRequestQueue();
        this.imageLoader = new g(requestQueue, new g.a_2() {
            private final android.support.v4.e.g<String, Bitmap> cache = new android.support.v4.e.g<>(20);

        });
    }

    public k getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = i.a(AppApplication.a);
        }
        return requestQueue;
    }
}
