// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (not served by any registry): load result of a rewarded ad; no-ops by default.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
