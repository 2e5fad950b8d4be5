// Stand-in for Google Mobile Ads' RewardedAdCallback (not served by any registry): events of a shown rewarded ad; all no-ops by default.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    /**
     * Abstract in the library, optional here.
     */
    public void onUserEarnedReward(RewardItem reward) {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
