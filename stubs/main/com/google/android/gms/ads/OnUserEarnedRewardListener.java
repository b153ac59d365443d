/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which Maven Central does not serve: only
 * the members app.ads calls. No ad is requested, shown or paid for; every load fails with no fill. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Stand-in: hears the reward of a shown rewarded ad. */
public interface OnUserEarnedRewardListener {
	void onUserEarnedReward(RewardItem rewardItem);
}
