// Stand-in for Google Play Billing's PurchasesUpdatedListener (old v1-style API, not served by any registry): result of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
