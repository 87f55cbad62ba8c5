// Stand-in for Google Mobile Ads, which is not served here: a load answers a second later, as a
// network request would, on the main thread with a loaded ad for the given ad unit; show() shows
// nothing but logs one line, and only once, as an ad can be shown once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    private final String adUnitId;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> callback.onAdLoaded(new InterstitialAd(adUnitId)), 1000);
    }

    /**
     * The activity is ignored and nothing is displayed, whereas the real show puts up a
     * full-screen ad.
     */
    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        Log.i("InterstitialAd", "Interstitial ad shown for ad unit " + adUnitId);
    }
}
