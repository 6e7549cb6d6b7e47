// Stand-in for the Google Mobile Ads SDK (AdMob), which needs Google's ad servers: only the
// members that InterstitialHelper calls. Ads "load" a moment later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** How long a load takes. */
    private static final long LOAD_MILLIS = 1000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Always loads after one second whatever the context, ad unit ID or request, and never calls
     * onAdFailedToLoad, whereas the SDK fetches an ad from the network and can report a failure.
     */
    public void loadAd(AdRequest request) {
        mainHandler.postDelayed(() -> {
            loaded = true;
            adListener.onAdLoaded();
        }, LOAD_MILLIS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Opens the loaded ad, and the user closes it again. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        mainHandler.post(() -> {
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }
}
