// Stand-in for Google Play Billing's BillingClientStateListener (old v1-style API, not served by any registry): connection events.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
