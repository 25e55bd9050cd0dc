package com.oblazo.freepicsearch.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import b.a.a.n;
import b.a.a.o;

import com.android.volley.toolbox.k;
import com.android.volley.toolbox.p;

/**
 * One instance per process. The queue and cache are built once from the first caller's context.
 */
public class VolleySingleton {
    private static VolleySingleton instance = null;
    private o requestQueue;
    private k imageLoader;
    private static Context appContext;

    private VolleySingleton(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

        imageLoader = new k(requestQueue,
                new k.e() {
                    // LruCache counts entries by default, so at most 20 bitmaps are kept and the
                    // least recently used is evicted first.
                    private final LruCache<String, Bitmap>
                            cache = new LruCache<String, Bitmap>(20);

                    @Override
                    public Bitmap a(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void a(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }

                });
    }

    /**
     * After the first call, the context argument is ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public o getRequestQueue() {
        if (requestQueue == null) {
            // Uses the application context, so the queue does not keep an activity alive.
            requestQueue = p.a(appContext.getApplicationContext());
            requestQueue.a().clear();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(n<T> req, String tag) {
        req.b(tag);
        getRequestQueue().a(req);
    }

    public k getImageLoader() {
        return imageLoader;
    }
}
