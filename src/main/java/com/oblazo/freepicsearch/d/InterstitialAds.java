/*
 * Keeps one interstitial ad for the process in static fields and limits how often it is shown.
 * prepare creates the ad on first use, and starts a load when none is loaded or loading. Each
 * close hides the screen's progress and loads the next ad. showAd shows a loaded ad the first
 * time, and later only once more than intervalMillis has passed since the last show. When it shows
 * nothing it hides the progress itself, so one of the two paths clears the caller's wait
 * indicator.
 */
package com.oblazo.freepicsearch.d;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.oblazo.freepicsearch.b.AppState;

public class InterstitialAds {
    static InterstitialAd interstitialAd;
    static int adShowCount;
    static long lastShownTime;
    /**
     * This is the minimum gap between shows after the first one: 60 × 1000 = 60000 ms.
     */
    static long intervalMillis = 60 * 1000;  // 1 min

    public static void prepare() {
        if (interstitialAd == null) {
            AppState.getScreen().logScreenEvent("Initializing Interstitial...");
            adShowCount = 0;
            // The time is set at creation, but because adShowCount is 0 the first show skips the
            // interval check.
            lastShownTime = System.currentTimeMillis();
            interstitialAd = new InterstitialAd(AppState.getScreen().getApplicationContext());
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AppState.getScreen().hideProgress();
                    requestAd();
                }

                @Override
                public void onAdOpened() {
                    AppState.getScreen().logViewItem("ad", "interstitial");
                }
            });
        }
        if (interstitialAd != null) {
            // This does not start a second load while one is in flight, and does not replace an ad
            // that is ready.
            if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                requestAd();
            }
        }
    }

    static void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // interstitialAd must already have been created by prepare before this is called.
        interstitialAd.loadAd(adRequest);
    }

    public static boolean showAd() {
        AppState.getScreen().logScreenEvent("interstitialCount " + adShowCount);
        AppState.getScreen().logScreenEvent("interstitial null: " + (interstitialAd == null));
        long now = System.currentTimeMillis();
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // For example, after a show at t = 0 s, a call at 50 s falls through and returns
            // false; a call at 61 s shows the ad and updates lastShownTime.
            if (adShowCount == 0 || now > (lastShownTime + intervalMillis)) {
                lastShownTime = now;
                interstitialAd.show();
                adShowCount++;
                return true;
            }
        }
        AppState.getScreen().hideProgress();
        return false;
    }
}
