/*
 * Wraps an in-app billing helper so the Unity activity can unlock one durable product and remember
 * the unlock in shared preferences. GameHasStarted must run first: it loads the preferences and
 * starts billing setup, and only a successful setup sets inAppPossible and starts an inventory
 * query. StartPurchase and RequestPurchase launch the purchase flow, whose result comes back
 * through InAppOnActivityResult, which the activity must forward. A finished purchase or an owned
 * item found in the inventory both go through setPremiumMode, which stores the flag and notifies
 * the activity. One shared progress dialog is shown during purchase and consume calls and is
 * dismissed in their callbacks or by BreakPurchase.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.unity3d.player.util.IabHelper;
import com.unity3d.player.util.IabResult;
import com.unity3d.player.util.Inventory;
import com.unity3d.player.util.Purchase;
import com.unity3d.player.util.SecurePublicKeyHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomInAppPurchaseHelper {
    private static final String TAG = "inAppPurchase";
    /**
     * SKU of the single durable product; every purchase request and inventory query uses this
     * value, whatever type is passed to StartPurchase.
     */
    public static String inAppDurableKey = "buy_full_game";
    public UnityPlayerActivity activityInstance = null;
    public boolean logEnabled = false;
    IabHelper mHelper;
    SecurePublicKeyHelper securePublicKeyHelper;
    private SharedPreferences sp;
    /**
     * Preference key for the premium flag, read by isAppPremium and written, only ever with true,
     * by setPremiumMode.
     */
    private final String PREMIUM_APP_PREFS_KEY = "PREMIUM_APP_PREFS_KEY";
    String currentInApp = "";
    /**
     * Set to true only after billing setup succeeds; GetUserCurrentinAppState and RequestPurchase
     * refuse to work while it is false.
     */
    boolean inAppPossible = false;
    boolean mozePozivInApp = true;
    /**
     * Holds the last value passed to StartPurchase; only GetActivePrice reads it.
     */
    String purchaseStartedSKU = "";
    ProgressDialog alertDialogPleaseWait;
    public static final int INAPP_PURCHASE_REQUEST_CODE = 10000;

    /**
     * Builds the wait dialog once and makes it impossible to cancel by touch or back, so it stays
     * up until code dismisses it; billing is not set up here.
     */
    public CustomInAppPurchaseHelper(UnityPlayerActivity mainActivity,
                                     boolean enableLog) {
        activityInstance = mainActivity;
        logEnabled = enableLog;

        alertDialogPleaseWait = new ProgressDialog(activityInstance);
        alertDialogPleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        alertDialogPleaseWait.setMessage("Please Wait");
        alertDialogPleaseWait.setIndeterminate(true);
        alertDialogPleaseWait.setCanceledOnTouchOutside(false);
        alertDialogPleaseWait.setCancelable(false);
    }

    public void GameHasStarted() {
        Log.d(TAG, "GameHasStarted " );

        if (activityInstance == null)
            return;

        // sp is assigned only here, so isAppPremium and setPremiumMode depend on GameHasStarted
        // having run first.
        sp = PreferenceManager.getDefaultSharedPreferences(activityInstance);

        /*To initialize google play IAP:*/

        securePublicKeyHelper = new SecurePublicKeyHelper();

        mHelper = new IabHelper(activityInstance, securePublicKeyHelper.returnSecurekey());
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                } else {
                    // The setup callback stops if the helper was disposed in the meantime or
                    // another async operation is running; in both cases inAppPossible stays false
                    // and purchases are refused.
                    if (mHelper == null)
                        return;

                    if (mHelper.ismAsyncInProgress())
                        return;

                    Log.d(TAG, "GameHasStarted 2" );

                    inAppPossible = true;

                    Log.d(TAG, "setting up In-app Billing success");

                    IntentFilter iff = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

                    // ask google what is the state of purchases.
                    GetUserCurrentinAppState();
                }
            }
        });
    }


/*Creates an error alert for the user.*/


    private void ShowErrorAlert(Activity  mainContext,String errorMessage) {
        // The dialog cannot be cancelled, so only the OK button closes it.
        Log.d(TAG, "ShowErrorAlert: 1" );
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainContext);

        alertDialog.setTitle("Problem Purchasing")
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(TAG, "ShowErrorAlert: 2" );
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
        Log.d(TAG, "ShowErrorAlert: 3" );
    }


    public void StartPleaseWaitDialog(Activity  mainContext) {
        Log.d(TAG, "StartPleaseWaitDialog: 1" );
        alertDialogPleaseWait.show();
    }

    /**
     * Callable whether or not the dialog is showing; the callbacks and BreakPurchase may both call
     * it for the same operation.
     */
    public void StopPleaseWaittDialog() {
        Log.d(TAG, "StopPleaseWaittDialog: 1" );
        if (alertDialogPleaseWait != null) {
            Log.d(TAG, "StopPleaseWaittDialog: 2" );
            alertDialogPleaseWait.dismiss();
        }

        Log.d(TAG, "StopPleaseWaittDialog: 3" );
    }


    /**
     * Asks for owned items including the durable SKU; if the inventory holds a purchase for it
     * that passes verifyDeveloperPayload, premium mode is set again, so an earlier purchase is
     * restored even when the stored flag is missing.
     */
    public void GetUserCurrentinAppState() {
        if (mHelper == null || inAppPossible == false) {
            Log.d(TAG, "mHelper was not initialized, cannot find product data");
            return;
        }

        List<String> skulist = new ArrayList<String>();

        skulist.add(inAppDurableKey);

        mHelper.queryInventoryAsync(true, skulist, new IabHelper.QueryInventoryFinishedListener() {

            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {

                // Each failure case returns silently, leaving the stored premium flag as it was.
                if (mHelper == null) return;

                if (result == null) {
                    Log.d(TAG, "mHelper queryInventoryAsync result null");
                    return;
                }

                if (result.isFailure()) {
                    Log.d(TAG, "mHelper queryInventoryAsync result isFailure " + result.getMessage());
                    return;
                }

                if (inventory == null)
                    return;

                ReturnProductDetailsForAllInApps(inventory);

                Log.d(TAG, "mHelper CheckConsumablePurchase inventory");
                Purchase durablePurchase = inventory.getPurchase(inAppDurableKey);

                if (durablePurchase != null) {
                    if (verifyDeveloperPayload(durablePurchase)) {
                        setPremiumMode(true);
                    }

                }
            }
        });
    }


    /**
     * Posts to the looper of the calling thread, so it must be called from a thread that has one;
     * after 3000 ms it passes the same inventory to ReturnProductDetailsForAllInApps.
     */
    void TryReturnAgain(Inventory inventory) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReturnProductDetailsForAllInApps(inventory);
            }
        }, 3000);
    }


    /**
     * A null purchase is ignored; others are consumed only if verifyDeveloperPayload accepts them.
     */
    public void CheckConsumablePurchase(Purchase purchase) {
        if (purchase == null) return;

        if (verifyDeveloperPayload(purchase)) {
            ConsumePurchase(purchase);
        }
    }

    /**
     * Reads the local flag with false as default, without contacting billing.
     */
    public boolean isAppPremium() {
        boolean isPremium = sp.getBoolean(PREMIUM_APP_PREFS_KEY, false);
        return isPremium;
    }

    /**
     * The callback dismisses the wait dialog only when helper, result and purchase are all
     * non-null; an early return leaves it showing until StopPleaseWaittDialog or BreakPurchase
     * runs.
     */
    public void ConsumePurchase(Purchase purch) {
        StartPleaseWaitDialog(activityInstance);

        IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
                new IabHelper.OnConsumeFinishedListener() {
                    public void onConsumeFinished(Purchase purchase,
                                                  IabResult result) {
                        if (mHelper == null) return;

                        if (result == null) return;

                        if (purchase == null) return;

                        StopPleaseWaittDialog();

                        if (result.isSuccess()) {
                            Log.i(TAG   , "Product with SKU = " + purchase.getSku() + " succsessfully consumed");
                        }

                    }
                };

        if (mHelper != null) {
            // Clears the helper's in-progress flag so that consumeAsync is not rejected because an
            // earlier operation never reported its end.
            mHelper.flagEndAsync();
        }

        mHelper.consumeAsync(purch, mConsumeFinishedListener);
    }

    public String GetActivePrice() {
        String price = "0";

        switch (purchaseStartedSKU) {
        }

        return price;
    }

    /**
     * The type is only recorded; the request always uses inAppDurableKey, so
     * StartPurchase("monthly") buys buy_full_game.
     */
    public void StartPurchase(String subscriptionType) {
        Log.i(TAG, "pozvao za " + subscriptionType);

        purchaseStartedSKU = subscriptionType;

        RequestPurchase(inAppDurableKey);
    }

    public void RequestPurchase(String SKU) {
        // ignore the request while another billing operation is running
        if (mHelper != null && mHelper.ismAsyncInProgress()) {
            return;
        }

        // Setup has not succeeded yet, so the user gets an alert instead of a purchase flow.
        if (mHelper == null || inAppPossible == false) {
            ShowErrorAlert(activityInstance, "Please try again later");
            Log.d(TAG, "mHelper was not initialized, canot list product data");
            mozePozivInApp = true;
            return;
        }

        // developer payload is left empty
        String payload = "";

        // The purchase callback dismisses this dialog as its first step, so every outcome,
        // including a null result, clears it.
        StartPleaseWaitDialog(activityInstance);

        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
                = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result,
                                              Purchase purchase) {
                StopPleaseWaittDialog();

                if (mHelper == null) return;

                if (result == null) {
                    ShowErrorAlert(activityInstance, "Please try again later");
                    return;
                }

                if (result.isFailure()) {
                    Log.d(TAG, "Error purchasing: ovde " + result);
                    ShowErrorAlert(activityInstance, "Please try again later");
                    return;
                }

                if (!verifyDeveloperPayload(purchase)) {
                    Log.d(TAG, "Error purchasing: ovde2 " + result);
                    ShowErrorAlert(activityInstance, "Please try again later");
                    return;
                }

                // Only the durable SKU changes state; a purchase of any other SKU passes the
                // checks but leaves premium mode untouched.
                String sku = purchase.getSku();

                if (sku.equals(inAppDurableKey)) {
                    Log.d(TAG, "Product with sku " + inAppDurableKey + " succsessfully bought");
                    setPremiumMode(true);
                }
            }
        };

        Log.d(TAG, "aaaaaaaaa Product with sku " + SKU + " ");
        // The helper matches the activity result against INAPP_PURCHASE_REQUEST_CODE, so the
        // result reaches the listener only if the activity forwards onActivityResult to
        // InAppOnActivityResult.
        mHelper.launchPurchaseFlow(activityInstance,
                SKU, INAPP_PURCHASE_REQUEST_CODE, mPurchaseFinishedListener, payload);
    }

    /**
     * Only true has any effect; the flag is written with apply, an asynchronous write, then the
     * activity is told through ProductBought("id").
     */
    public void setPremiumMode(boolean premium) {
        if (premium == true) {
            sp.edit().putBoolean(PREMIUM_APP_PREFS_KEY, true).apply();
            activityInstance.ProductBought("id");
        }
    }

    private void ReturnProductDetailsForAllInApps(Inventory inventory) {
    }


    /**
     * Returns true for every purchase, so each payload check in this class accepts it.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }


    /**
     * Returns true only when the helper recognised and processed the result; false when there is
     * no helper or the request was not its own, so the activity can handle it itself.
     */
    public boolean InAppOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (mHelper == null)
            return false;

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            return false;
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }


        return true;
    }


    /**
     * After this, mHelper is null, so pending callbacks return early; any exception from dispose
     * is ignored.
     */
    public void InAppOnDestroy() {
        try {
            if (mHelper != null) {

                mHelper.dispose();
            }
            mHelper = null;
        } catch (Exception e) {

        }
    }

    /**
     * Clearing the in-progress flag lets the next RequestPurchase pass its guard instead of being
     * ignored.
     */
    public void BreakPurchase()
    {
        StopPleaseWaittDialog();
        ShowErrorAlert(activityInstance, "Please try again later");

        if (mHelper != null) {
            mHelper.flagEndAsync();
        }
    }



}
