/*
 * Checks the interstitial and rewarded-video calls against the messages the game receives, on an
 * activity launched without the Play Store, with the main looper's clock moved by hand.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class AdsTest extends LaunchedActivity {
    /**
     * The message the game receives when no interstitial is shown.
     */
    private static final String NO_AD = "LevelClearedEkran.PovratakIzReklama(nije)";
    private InterstitialHelper ads;

    @Before
    public void start() throws Exception {
        launch(false);
        ads = activity.interstitialHelper;
    }

    @Test
    public void interstitialShowsAtMostOncePer30sFromItsClose() {
        // The calls at 1.0 s and 31.5 s send nothing, while the call at 31.0 s gets NO_AD. The 30
        // s therefore count from the close that follows the 1.0 s show, not from that call.
        advance(1000);
        ads.CallInterstitial(activity, "level end");
        advance(500);
        assertEquals(Collections.emptyList(), gameMessages());

        advance(29500);
        ads.CallInterstitial(activity, "level end");
        assertEquals(Arrays.asList(NO_AD), gameMessages());

        advance(500);
        ads.CallInterstitial(activity, "level end");
        advance(0);
        assertEquals(Arrays.asList(NO_AD), gameMessages());
    }

    @Test
    public void interstitialNotLoadedYetAnswersNijeAndLoadsAgain() {
        // At launch nothing is loaded yet, so the first call gets NO_AD. A second later the next
        // call sends nothing new, which shows the first call started a load.
        ads.CallInterstitial(activity, "level end");
        assertEquals(Arrays.asList(NO_AD), gameMessages());

        advance(1000);
        ads.CallInterstitial(activity, "level end");
        assertEquals(Arrays.asList(NO_AD), gameMessages());
    }

    @Test
    public void rewardedVideoIsWatchedOnlyOnceLoaded() {
        assertFalse(ads.ProveriVideoReklame(""));
        ads.PustiVideoReklame("");
        assertEquals(Arrays.asList("Reklame.ReklamePrekinute1()"), gameMessages());

        advance(1000);
        assertTrue(ads.ProveriVideoReklame(""));
        ads.PustiVideoReklame("");
        advance(0);
        assertTrue(gameMessages().contains("Reklame.ReklameOdgledane1()"));
        assertFalse(ads.ProveriVideoReklame(""));
    }
}
