// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt). With no network,
// loadAd loads at once; show() of a loaded ad is displayed and, as nobody is there to close it,
// dismissed; it is then no longer loaded until the next loadAd. A show is written to the log.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * This stub never calls onError, onAdClicked or onLoggingImpression, which the SDK uses for
     * failures, clicks and impressions.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("AudienceNetwork", "interstitial shown: " + placementId);
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
    }
}
