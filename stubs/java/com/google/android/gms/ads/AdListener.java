// Stand-in for the Google Mobile Ads listener (the ad service is not rebuilt here); only the
// members that the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
