// Stand-in for Google Mobile Ads' RewardedAd (not served by any registry): loads instantly on the main looper and, when shown, opens, grants 1 "coins" and closes; each ad shows once. Only a test's failLoadsForTest makes loads fail, as with no network or no fill.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    private static final int ERROR_NOT_READY = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private static int loadErrorForTest = -1;

    private boolean loaded;

    /**
     * Ignores context and ad unit id, so any unit id loads, unlike the library.
     */
    public RewardedAd(Context context, String adUnitId) {
    }

    /**
     * Later loads fail with this error code; -1 lets them load again.
     */
    public static void failLoadsForTest(int errorCode) {
        loadErrorForTest = errorCode;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        handler.post(() -> {
            if (loadErrorForTest >= 0) {
                if (callback != null) {
                    callback.onRewardedAdFailedToLoad(loadErrorForTest);
                }
                return;
            }
            loaded = true;
            if (callback != null) {
                callback.onRewardedAdLoaded();
            }
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            handler.post(() -> callback.onRewardedAdFailedToShow(ERROR_NOT_READY));
            return;
        }
        loaded = false;
        handler.post(() -> {
            callback.onRewardedAdOpened();
            // The reward is always 1 coins, unlike the library, where it comes from the ad unit's
            // settings.
            callback.onUserEarnedReward(new RewardItem() {
                @Override
                public String getType() {
                    return "coins";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            });
            callback.onRewardedAdClosed();
        });
    }
}
