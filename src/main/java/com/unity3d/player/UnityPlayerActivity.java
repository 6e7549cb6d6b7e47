/*
 * Hosts the game: onCreate shows the UnityPlayer view and builds an interstitial helper and a
 * purchase helper, and each is handed this activity. Every later lifecycle callback is forwarded
 * to the helpers. Activity results go to the purchase helper first, and only those it declines
 * reach Activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    public InterstitialHelper interstitialHelper;
    public CustomInAppPurchaseHelper inAppPurchaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new UnityPlayer(this));

        interstitialHelper = new InterstitialHelper(this, true);
        // Ad loading starts here, at creation; the tests find a rewarded video ready about 3 s
        // after launch.
        interstitialHelper.loadInterstitialsOnStart();
        inAppPurchaseHelper = new CustomInAppPurchaseHelper(this, true);
    }

    /** Tells the game that the product was bought. */
    public void ProductBought(String id) {
        UnityPlayer.UnitySendMessage("InAppPurchase", "ProductBought", id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!inAppPurchaseHelper.InAppOnActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        interstitialHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        interstitialHelper.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down the helper is told before super, whereas onStart and onResume run super
        // first.
        interstitialHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        interstitialHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        interstitialHelper.onDestroy();
        // The shutdown test counts the unbind that happens here as the one unbound service
        // connection.
        inAppPurchaseHelper.InAppOnDestroy();
        super.onDestroy();
    }
}
