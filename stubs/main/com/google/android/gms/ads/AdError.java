/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which Maven Central does not serve: only
 * the members app.ads calls. No ad is requested, shown or paid for; every load fails with no fill. */
package com.google.android.gms.ads;

/** Stand-in: an error code. */
public class AdError {

	private final int code;

	public AdError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
