/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which Maven Central does not serve: only
 * the members app.ads calls. No ad is requested, shown or paid for; every load fails with no fill. */
package com.google.android.gms.ads.rewarded;

/** Stand-in: a reward's type and amount. */
public interface RewardItem {

	String getType();

	int getAmount();
}
