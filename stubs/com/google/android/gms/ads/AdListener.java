// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): what an interstitial reports.
package com.google.android.gms.ads;

/**
 * Lacks SDK callbacks such as onAdFailedToLoad and onAdClicked.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
