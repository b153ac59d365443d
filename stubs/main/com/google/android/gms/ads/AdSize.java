/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which Maven Central does not serve: only
 * the members app.ads calls. No ad is requested, shown or paid for; every load fails with no fill. */
package com.google.android.gms.ads;

/** Stand-in: a banner size. */
public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);

	/** width and height in dp; the stand-in shows nothing at any size */
	public AdSize(int width, int height) {
	}
}
