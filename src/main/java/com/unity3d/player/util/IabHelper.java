/*
 * Wraps the billing service behind callbacks. startSetup binds the service and must have connected
 * before the other calls, which use mService directly. queryInventoryAsync and consumeAsync post
 * their service call to the main looper and answer there. launchPurchaseFlow opens the store's buy
 * screen and keeps its listener and request code until the activity passes the result to
 * handleActivityResult. mAsyncInProgress is set when each of these starts and cleared just before
 * its listener runs, and dispose unbinds and clears the shared state.
 */
package com.unity3d.player.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service, version 3: set-up, the owned purchases, the
 * purchase flow and consuming. Every listener is called on the main thread. A purchase counts only
 * when its signature verifies against the app's public key.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    static final int BILLING_API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final int BILLING_RESPONSE_RESULT_OK = 0;

    // The helper's own failures, apart from the service's response codes.
    static final int IABHELPER_SERVICE_UNAVAILABLE = -1000;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    /**
     * All of these codes are negative, so none equals 0 and IabResult.isSuccess is false for each;
     * for example, a cancelled buy screen gives -1005.
     */
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so a posted runnable runs on the main thread after the current
     * call returns; in the tests it runs only when the looper is advanced.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected and cleared on disconnect and by dispose; the posted tasks check
     * it and skip their work while it is null.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mAsyncInProgress = false;
    /**
     * Both are kept by launchPurchaseFlow for handleActivityResult; a non-null mPurchaseListener
     * is what marks a buy screen as open.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is used for both bindService and unbindService, so the
        // connection is bound and unbound on the same context without holding the activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** Binds the billing service and asks whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Shared by the two paths that reach no service: a binder that yields no interface, and
        // bindService returning false.
        final IabResult unavailable = new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Android calls this on the main thread once the bind succeeds, so in that case
                // the setup listener runs after startSetup has returned.
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null) {
                    listener.onIabSetupFinished(unavailable);
                    return;
                }
                try {
                    // Only a 0 response counts as success; any other code from the service, such
                    // as 3, is passed on unchanged with the not-supported message.
                    int response = mService.isBillingSupported(BILLING_API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(response == BILLING_RESPONSE_RESULT_OK
                            ? new IabResult(response, "Setup successful")
                            : new IabResult(response, "In-app billing v3 not supported"));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A false return means the bind failed. The listener is then called before startSetup
        // returns, and clearing mServiceConn keeps dispose from unbinding a connection that never
        // bound.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(unavailable);
        }
    }

    public boolean ismAsyncInProgress() {
        return mAsyncInProgress;
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /** Lists the owned in-app items; only those whose signatures verify go into the inventory. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Set before posting, so the flag is already true when this returns, although the service
        // call has not run yet.
        mAsyncInProgress = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the service is gone by the time this runs, neither flagEndAsync nor the
                // listener is called, so the flag stays true.
                if (mService == null) return; // disposed meanwhile
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    Bundle owned = mService.getPurchases(BILLING_API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error listing the owned items");
                    } else {
                        // The two lists are parallel: entry i of each belongs to the same
                        // purchase. A purchase whose signature fails is only logged, and the
                        // result stays OK; for example, two owned items with one bad signature
                        // give an inventory of one.
                        for (int i = 0; i < data.size(); i++) {
                            if (verifyPurchase(data.get(i), signatures.get(i))) {
                                // Purchase throws JSONException when the data lacks productId or
                                // purchaseToken. That ends the loop, and the listener gets
                                // IABHELPER_BAD_RESPONSE with the items added before it.
                                inventory.addPurchase(new Purchase(data.get(i)));
                            } else {
                                Log.w(TAG, "Owned item left out: its signature does not verify");
                            }
                        }
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while listing the owned items");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
                }
                // Cleared before the listener runs, so the listener can start the next call and
                // will not find the flag still set.
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /** Starts the store's buy screen for sku; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Stays true until handleActivityResult runs, or until one of the failure paths below
        // clears it.
        mAsyncInProgress = true;
        try {
            // extraData goes to the service as the developer payload. mService must already be set
            // by a connected startSetup.
            Bundle buyIntentBundle = mService.getBuyIntent(BILLING_API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // A non-zero code from getBuyIntent is reported at once with a null purchase, and no
            // buy screen is started.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Both are stored before the screen starts, so handleActivityResult can match a result
            // that arrives as soon as the screen closes.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The outcome comes back through the activity's onActivityResult, under this
            // requestCode.
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while starting the purchase"), null);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            // The listener was already stored at this point, so it is cleared to keep
            // handleActivityResult from claiming a later result that has the same code.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent"), null);
        }
    }

    /** Takes the buy screen's result; false when it is not the result of the purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any launch mPurchaseListener is null, so nothing is claimed even when requestCode
        // equals mRequestCode's default 0. A false return lets the activity pass the result on to
        // super.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener and the flag are cleared before the listener runs, so each buy screen is
        // answered once and the listener may launch another flow.
        mPurchaseListener = null;
        flagEndAsync();

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response"), null);
        } else if (data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK), "Problem purchasing item"), null);
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // The signature is checked against the raw data string before it is parsed; on failure
            // the listener gets -1003 and no Purchase is built.
            if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
                return true;
            }
            try {
                // The Purchase is built inside the argument list, so a JSONException from its
                // parsing is caught below and reported as a bad response.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mAsyncInProgress = true;
        // As with the inventory query, the service call runs later on the main looper; the tests
        // advance the looper to let it run.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mService == null) return; // disposed meanwhile
                IabResult result;
                try {
                    // Any code the service returns, such as 8 for an item that is not owned, still
                    // reaches the listener, with a message like "Error consuming buy_full_game".
                    int response = mService.consumePurchase(BILLING_API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                            ? "Consumed " : "Error consuming ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming " + purchase.getSku());
                }
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** Unbinds the billing service. */
    public void dispose() {
        // Skipped when setup never bound, and on a second dispose, since mServiceConn is cleared
        // below; unbindService is therefore never handed a connection this helper does not hold.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        // With mService null, tasks still queued on the main looper return without running.
        mService = null;
        // A buy screen still open at this point is no longer claimed by handleActivityResult.
        mPurchaseListener = null;
    }

    /** SHA1withRSA over the purchase data, with the app's base64 X.509 public key. */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // Null or empty data or signature fails at once, before the key is decoded.
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) return false;
        try {
            // The key is decoded from mSignatureBase64 on every call; a malformed key throws, and
            // the catch below turns that into false, just as for a bad signature.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            // The signature is base64 as well, and it is checked over the UTF-8 bytes of the data
            // exactly as received, so any change to the JSON text fails verification.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // The exception is not logged: its message could quote the key.
            return false;
        }
    }
}
