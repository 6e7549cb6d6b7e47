/*
 * Parses the purchase data once, in the constructor, and keeps only productId and purchaseToken.
 * Bad JSON or a missing key throws JSONException, so no half-filled Purchase is ever built.
 */
package com.unity3d.player.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase, as the billing service reports it in its purchase data (JSON). */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        mSku = json.getString("productId");
        mToken = json.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }
}
