/*
 * Keeps one Volley request queue and image loader for the process, built on the first getInstance
 * call. The queue uses the application context and a HurlStack whose URL rewriter can send https
 * requests to a root named in the freepicsearch.api system property. The queue's disk cache is
 * cleared once, when the queue is created. The image loader keeps recent decoded bitmaps in
 * memory, keyed by URL. addToRequestQueue tags each request before queueing it.
 */
package com.oblazo.freepicsearch.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private static VolleySingleton instance = null;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * This field is static and set only once, so later getInstance calls ignore their context
     * argument.
     */
    private static Context appContext;

    private VolleySingleton(Context context) {
        appContext = context;
        // appContext must be set before this call, because getRequestQueue reads it to build the
        // queue.
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap>
                            cache = new LruCache<String, Bitmap>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }

                });
    }

    /**
     * The method is synchronized, so concurrent first calls still build a single instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The application context is used, so the queue does not keep a reference to the
            // activity passed in.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(),
                    new HurlStack(VolleySingleton::rewriteUrl));
            // Clearing at creation means responses cached on disk by earlier runs are not reused.
            requestQueue.getCache().clear();
        }
        return requestQueue;
    }

    /**
     * The setting freepicsearch.api (e.g. http://127.0.0.1:8099) sends https://HOST/PATH to
     * ROOT/HOST/PATH, a stand-in of the image services; unset, requests go out as written.
     */
    static String rewriteUrl(String url) {
        String root = System.getProperty("freepicsearch.api");
        if (root == null || !url.startsWith("https://")) {
            return url;
        }
        // Android's HTTP stack encodes the spaces of typed words; the JVM's sends them raw.
        return root + "/" + url.substring("https://".length()).replace(" ", "%20");
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
