/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which Maven Central does not serve: only
 * the members app.ads calls. No ad is requested, shown or paid for; every load fails with no fill. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in: an empty banner view. Each load fails with no fill; like a banner that refreshes
 * itself, it loads again a minute after a failure until destroyed.
 */
public class BaseAdView extends View {

	private static final long RETRY_MS = 60000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean destroyed;

	public BaseAdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	/** No ad is ever loaded, so the banner takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed)
					return;
				if (listener != null)
					listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadAd(request);
					}
				}, RETRY_MS);
			}
		});
	}

	public void pause() {
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
