/*
 * Application class that turns on multidex; MultiDex.install runs in attachBaseContext, before
 * onCreate and other app code, so classes outside the main dex file can load.
 */
package com.oblazo.freepicsearch;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class OblaZoApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
