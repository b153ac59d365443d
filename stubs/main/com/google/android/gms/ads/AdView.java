/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which Maven Central does not serve: only
 * the members app.ads calls. No ad is requested, shown or paid for; every load fails with no fill. */
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in: the banner view. */
public class AdView extends BaseAdView {

	public AdView(Context context) {
		super(context);
	}
}
