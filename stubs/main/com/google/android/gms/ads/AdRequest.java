/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which Maven Central does not serve: only
 * the members app.ads calls. No ad is requested, shown or paid for; every load fails with no fill. */
package com.google.android.gms.ads;

/** Stand-in: an ad request; its keywords are kept and unused. */
public class AdRequest {

	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public Builder addKeyword(String keyword) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
