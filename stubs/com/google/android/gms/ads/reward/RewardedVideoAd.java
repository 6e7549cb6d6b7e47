// Stand-in for the Google Mobile Ads SDK (AdMob), which needs Google's ad servers: only the
// members that InterstitialHelper calls. Ads "load" a moment later on the main looper.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /** How long a load takes. */
    private static final long LOAD_MILLIS = 1000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always loads after one second whatever the unit ID or request, and never calls
     * onRewardedVideoAdFailedToLoad, whereas the SDK fetches a video and can fail.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        mainHandler.postDelayed(() -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        }, LOAD_MILLIS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Plays the loaded video to its end and reward, then closes it. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        mainHandler.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoAdClosed();
        });
    }
}
