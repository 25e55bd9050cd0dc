/*
 * Drives the interstitial ad rule through real searches and image views: the first image viewed
 * counts an ad, and another is counted only once the interval since the last one has passed.
 */
package com.oblazo.freepicsearch.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.oblazo.freepicsearch.AppRun;
import com.oblazo.freepicsearch.R;
import com.oblazo.freepicsearch.view.MainActivity;
import com.oblazo.freepicsearch.view.SearchScreen;

import org.junit.Test;

public class InterstitialAdsTest extends AppRun {
    @Test
    public void theAdShowsOnTheFirstImageThenAtMostOnceAMinute() throws Exception {
        // Cleared because the field is static and would otherwise carry a prepared ad over from an
        // earlier test in the same process.
        InterstitialAds.interstitialAd = null;
        SearchScreen search = search(launch(new Intent()), R.id.ivPixabay, "blue");
        view(search, 0);
        assertEquals(1, InterstitialAds.adShowCount);
        view(search, 1);
        assertEquals(1, InterstitialAds.adShowCount);
        // Moving lastShownTime back by one full interval makes the next view count as if the
        // interval had passed, without waiting.
        InterstitialAds.lastShownTime -= InterstitialAds.intervalMillis;
        view(search, 2);
        assertEquals(2, InterstitialAds.adShowCount);
    }

    @Test
    public void anAdFreeLaunchPreparesNoInterstitial() throws Exception {
        InterstitialAds.interstitialAd = null;
        // The ad_free extra on the launch intent is expected to keep any interstitial from being
        // prepared when a search screen opens.
        MainActivity main = launch(new Intent().putExtra("ad_free", true));
        main.findViewById(R.id.ivPexels).performClick();
        opened(main, SearchScreen.class);
        assertNull(InterstitialAds.interstitialAd);
    }
}
