/*
 * Drives the purchase helper through setup, restore, buying, consuming and breaking off a
 * purchase, against InAppBillingServiceStandIn. It checks the dialogs, the premium state, the busy
 * flag and what the game is told.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.unity3d.player.util.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

public class BillingTest extends LaunchedActivity {
    private static final String FULL_GAME = "{\"productId\":\"buy_full_game\",\"purchaseToken\":\"token-1\"}";
    /**
     * The tests expect verifyPurchase to reject this signature.
     */
    private static final String WRONG_SIGNATURE = "c2lnbmVkIGJ5IG5vYm9keQ==";
    private CustomInAppPurchaseHelper billing;

    private void startGame(boolean withPlayStore) throws Exception {
        launch(withPlayStore);
        billing = activity.inAppPurchaseHelper;
        billing.GameHasStarted();
        // Runs what GameHasStarted left queued on the main looper for now, so its results are in
        // before the test checks them.
        advance(0);
    }

    private void assertPurchaseProblemShown() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Problem Purchasing", shadowOf(alert).getTitle().toString());
        assertEquals("Please try again later", shadowOf(alert).getMessage().toString());
        // The problem dialog has taken the wait dialog's place, and the purchase has not made the
        // app premium.
        assertFalse(billing.alertDialogPleaseWait.isShowing());
        assertFalse(billing.isAppPremium());
    }

    @Test
    public void restoreSetsBillingUpAndTakesNoPurchaseThatFailsVerification() throws Exception {
        launch(true);
        // Added before GameHasStarted, so the owned list includes it. Its signature fails, so the
        // app stays non-premium and the game is told nothing.
        playStore.addOwnedPurchase("token-1", FULL_GAME, WRONG_SIGNATURE);
        billing = activity.inAppPurchaseHelper;
        billing.GameHasStarted();
        advance(0);

        assertTrue(billing.inAppPossible);
        // The posted query has run and cleared the flag.
        assertFalse(billing.mHelper.ismAsyncInProgress());
        assertFalse(billing.isAppPremium());
        assertEquals(Collections.emptyList(), gameMessages());
    }

    @Test
    public void buyLeftByTheUserEndsInTheProblemDialog() throws Exception {
        startGame(true);
        billing.StartPurchase("full game");
        assertTrue(billing.alertDialogPleaseWait.isShowing());
        ShadowActivity.IntentSenderRequest buyScreen = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(CustomInAppPurchaseHelper.INAPP_PURCHASE_REQUEST_CODE, buyScreen.requestCode);

        // A second StartPurchase while the buy screen is open starts no new screen: the last
        // intent-sender request is still the same object.
        billing.StartPurchase("full game");
        assertSame(buyScreen, shadowOf(activity).getLastIntentSenderRequest());

        // Sent through the activity, so the result takes the normal path and reaches the purchase
        // helper first.
        activity.onActivityResult(buyScreen.requestCode, Activity.RESULT_CANCELED, null);
        assertPurchaseProblemShown();
        assertFalse(billing.mHelper.ismAsyncInProgress());
    }

    @Test
    public void paidPurchaseWithAWrongSignatureIsNotTaken() throws Exception {
        startGame(true);
        billing.StartPurchase("full game");
        Intent paid = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", FULL_GAME)
                .putExtra("INAPP_DATA_SIGNATURE", WRONG_SIGNATURE);
        // The store reports a paid purchase, but the signature check in handleActivityResult fails
        // and nothing is granted.
        activity.onActivityResult(CustomInAppPurchaseHelper.INAPP_PURCHASE_REQUEST_CODE, Activity.RESULT_OK, paid);
        assertPurchaseProblemShown();
    }

    @Test
    public void buyWithoutThePlayStoreShowsTheProblemAtOnce() throws Exception {
        startGame(false);
        // No billing service is registered for the bind, so setup does not succeed.
        assertFalse(billing.inAppPossible);
        billing.StartPurchase("full game");
        assertPurchaseProblemShown();
    }

    @Test
    public void premiumModeIsStoredAndToldToTheGame() throws Exception {
        startGame(true);
        billing.setPremiumMode(true);
        assertTrue(billing.isAppPremium());
        // The game receives the literal text id as the message.
        assertEquals(Collections.singletonList("InAppPurchase.ProductBought(id)"), gameMessages());
    }

    @Test
    public void priceOfTheStartedPurchaseIsZero() throws Exception {
        startGame(true);
        billing.StartPurchase("full game");
        assertEquals("0", billing.GetActivePrice());
    }

    @Test
    public void refusedConsumeAndBreakOffCloseTheWaitDialog() throws Exception {
        startGame(true);
        // FULL_GAME was never added to the store here, so consumePurchase answers 8. The wait
        // dialog stays up until advance(0) runs the posted consume.
        billing.ConsumePurchase(new Purchase(FULL_GAME));
        assertTrue(billing.alertDialogPleaseWait.isShowing());
        advance(0);
        assertFalse(billing.alertDialogPleaseWait.isShowing());

        billing.StartPurchase("full game");
        // Breaking off an open purchase is expected to end like a cancelled one: the problem
        // dialog shows and the busy flag is cleared.
        billing.BreakPurchase();
        assertPurchaseProblemShown();
        assertFalse(billing.mHelper.ismAsyncInProgress());
    }
}
