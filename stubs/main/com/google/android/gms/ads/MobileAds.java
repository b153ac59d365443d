/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which Maven Central does not serve: only
 * the members app.ads calls. No ad is requested, shown or paid for; every load fails with no fill. */
package com.google.android.gms.ads;

/** Stand-in: the SDK's volume setting, which nothing plays at. */
public class MobileAds {

	public static void setAppVolume(float volume) {
	}
}
