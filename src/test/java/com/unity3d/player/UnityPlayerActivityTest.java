/*
 * Checks what launch sets up and what shutdown takes down, using the static
 * InterstitialHelper.hasVideo flag and the list of unbound service connections.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class UnityPlayerActivityTest extends LaunchedActivity {

    @Test
    public void startShowsTheGameAndReadiesARewardedVideo() throws Exception {
        // hasVideo is static, so it is reset before launch; otherwise a value left by an earlier
        // test could make this one pass.
        InterstitialHelper.hasVideo = false;
        launch(false);
        assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
        assertNotNull(activity.inAppPurchaseHelper);
        assertFalse(InterstitialHelper.hasVideo);
        advance(3000);
        assertTrue(InterstitialHelper.hasVideo);
    }

    @Test
    public void shutDownStopsAdsAndUnbindsBilling() throws Exception {
        launch(true);
        activity.inAppPurchaseHelper.GameHasStarted();
        advance(1000);
        controller.pause().stop().destroy();
        // Reset after destroy, so that any ad loading still running would turn it true again
        // within the next 3 s.
        InterstitialHelper.hasVideo = false;

        advance(3000);
        assertFalse(InterstitialHelper.hasVideo);
        activity.interstitialHelper.CallInterstitial(activity, "level end");
        assertEquals(Collections.singletonList("LevelClearedEkran.PovratakIzReklama(nije)"), gameMessages());
        // Destroy is expected to leave exactly one unbound service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
