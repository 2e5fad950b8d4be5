/*
 * Decides at startup whether the user has a subscription and routes them either to the main screen
 * or to the demo, and also offers buttons to buy a subscription. onCreate builds the billing
 * client, then connectBilling opens the connection, and on success checkSubscription combines the
 * cached purchases with the asynchronous purchase history. Purchases made through launchPurchase
 * come back through onPurchasesUpdated, which opens the main screen on success. Both paths end
 * this activity with finish() after navigating.
 */
package io.valvaro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import io.valvaro.audiobaza3.R;
import io.valvaro.audiobooks.ContentOverviewActivity;
import io.valvaro.audiobooks.DemoActivity;
import io.valvaro.audiobooks.MainActivity;

import java.util.List;

public class SubscribeActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private BillingClient client;

    /**
     * Reconnection is driven by the listener, so each successful setup runs a fresh subscription
     * check.
     */
    private void connectBilling() {
        try {
            client.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(int responseCode) {
                    // Zero is the billing library's OK response; on any other code nothing happens
                    // and the user stays on this screen.
                    if (responseCode == 0) {
                        checkSubscription();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Retries immediately and without a limit, so a later successful setup still
                    // reaches checkSubscription.
                    connectBilling();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkSubscription() {
        try {
            // Read before the history request so the listener below can require both lists to be
            // non-empty; the listener captures this local.
            List<Purchase> activePurchases = client.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
            client.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {

                @Override
                public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                    if (responseCode == 0) {
                        // subscribed only when both the history and the current purchases are non-empty
                        if (purchases != null && purchases.size() > 0 && activePurchases.size() > 0) {
                            startActivity(new Intent(SubscribeActivity.this, MainActivity.class));
                            finish();
                        }
                        else {
                            openDemo();
                        }
                    }
                    else {
                        openDemo();
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception from the queries schedules another full check one second later on this
            // thread's looper, with no limit on retries.
            new Handler().postDelayed(this::checkSubscription, 1000L);
        }
    }

    private void openDemo() {
        // When the starting intent carries "resume" set to true, a user without a subscription
        // stays on this screen to pick a plan instead of being sent to the demo.
        if (!getIntent().getBooleanExtra("resume", false)) {
            startActivity(new Intent(SubscribeActivity.this, DemoActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        // The client must exist before connectBilling runs, and passing this routes purchase
        // results to onPurchasesUpdated.
        client = BillingClient.newBuilder(this).setListener(this).build();
        connectBilling();
        // The first three buttons each start a subscription purchase for a fixed product id:
        // monthly, half-year and yearly.
        findViewById(R.id.first).setOnClickListener(v -> {
            launchPurchase("subscribe_month");
        });
        findViewById(R.id.second).setOnClickListener(v -> {
            launchPurchase("subscribe_half_year");
        });
        findViewById(R.id.third).setOnClickListener(v -> {
            launchPurchase("subscribe_year");
        });
        findViewById(R.id.fourth).setOnClickListener(v -> {
            startActivity(new Intent(this, DemoActivity.class));
            finish();
        });
        findViewById(R.id.fifth).setOnClickListener(v -> {
            startActivity(new Intent(this, ContentOverviewActivity.class));
            finish();
        });
        findViewById(R.id.sixth).setOnClickListener(v -> {

        });
    }

    private void launchPurchase(String productId) {
        try {
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSku(productId)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();
            // The outcome arrives later in onPurchasesUpdated, not as a return value here.
            client.launchBillingFlow(this, params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any successful update with at least one purchase opens the main screen, whichever
        // product was bought; a cancelled or failed purchase leaves the user here.
        if (responseCode == 0 && purchases.size() > 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
