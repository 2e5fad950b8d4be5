// Stand-in for Google Play Billing's PurchaseHistoryResponseListener (old v1-style API, not served by any registry): purchase history answer.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases);
}
