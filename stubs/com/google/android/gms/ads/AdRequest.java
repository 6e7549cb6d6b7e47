// Stand-in for the Google Mobile Ads SDK (AdMob), which needs Google's ad servers: only the
// members that InterstitialHelper calls. Ads "load" a moment later on the main looper.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
