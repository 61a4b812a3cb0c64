// Stand-in for Google Play's billing service: unpaid (nothing owned, buying answers 3, billing unavailable) until setPaid(true).
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingStub extends IInAppBillingService.Stub {

    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;
    private final Map<String, String> owned = new LinkedHashMap<>(); // purchaseToken -> purchase data
    private boolean paid;

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    // when paid, buying succeeds at once (no BUY_INTENT): the item is owned until consumed
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle out = new Bundle();
        if (!paid) {
            out.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return out;
        }
        String token = UUID.randomUUID().toString();
        owned.put(token, new JSONObject(Map.of("packageName", packageName, "productId", sku,
                "purchaseToken", token, "developerPayload", developerPayload, "purchaseState", 0)).toString());
        out.putInt("RESPONSE_CODE", OK);
        return out;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", OK);
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        return out;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
