/*
 * Runs one session end to end as a test. It sets up billing, calls two interstitials half a second
 * apart, waits in 3 s steps for a rewarded video and plays it, and opens the buy screen and leaves
 * it cancelled. It then prints every message the game received and the premium state. Finally it
 * finishes the activity and runs pause, stop and destroy, so the helpers' shutdown code runs too.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

/**
 * The start command, `mvn test -Dtest=StartExample`: Android starts the app with the Play Store
 * stand-in installed, then this plays the game's part and prints what the game was told.
 */
public class StartExample extends LaunchedActivity {

    @Test
    public void playTheGame() throws Exception {
        launch(true);
        CustomInAppPurchaseHelper billing = activity.inAppPurchaseHelper;
        InterstitialHelper ads = activity.interstitialHelper;

        billing.GameHasStarted();
        advance(1000);
        ads.CallInterstitial(activity, "level 1 cleared");
        advance(500);
        ads.CallInterstitial(activity, "level 2 cleared");
        while (!InterstitialHelper.hasVideo) {
            advance(3000);
        }
        ads.PustiVideoReklame("");
        advance(0);

        billing.StartPurchase("full game");
        // The user leaves the Play Store's purchase screen.
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_CANCELED, null);

        for (String message : gameMessages()) {
            System.out.println("The game was told: " + message);
        }
        System.out.println("isAppPremium: " + billing.isAppPremium());
        activity.finish();
        controller.pause().stop().destroy();
    }
}
