// Stand-in for Google Play Billing's BillingClient (old v1-style API, not served by any registry): always connects, a launched flow is always canceled, and only a test's recordPurchaseForTest makes a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    private static final List<Purchase> purchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void recordPurchaseForTest(String sku) {
        purchases.add(new Purchase(sku));
    }

    public static void clearPurchasesForTest() {
        purchases.clear();
    }

    /**
     * Always reports OK on the main looper with no Play service bound, whereas the library can
     * fail or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(OK, new ArrayList<>(purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<Purchase> history = new ArrayList<>(purchases);
        handler.post(() -> historyListener.onPurchaseHistoryResponse(OK, history));
    }

    /**
     * Shows no purchase screen: unlike the library, every flow ends in USER_CANCELED with a null
     * list, whatever the params.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> listener.onPurchasesUpdated(USER_CANCELED, null));
        return OK;
    }

    public static class SkuType {

        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
