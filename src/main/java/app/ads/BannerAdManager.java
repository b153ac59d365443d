/*
 * Creates and keeps one AdMob banner view, loading it with a keyword-tagged request and tracking
 * load results, failure counts and timestamps through its ad listener. start() builds the view if
 * none exists and posts a refresh task every 180 seconds, which asks the listener for a refresh
 * when no load result has arrived for two minutes; stop() invalidates that task and destroys the
 * view. setListener picks a default size from the screen's shortest side. refresh() steps to
 * smaller sizes after repeated failures and returns to the default after 15 minutes. sizeIndex is
 * read only when a view is created, so a new size applies only to the next view.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import app.model.BaseRenderer;
import app.model.Size;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAdManager implements BannerAd {

	private Context context;
	private BaseRenderer screenInfo;
	private String adUnitId;
	
	private AdView adView;
	/**
	 * True only after the current view delivered an ad; each new view clears it, and refresh()
	 * uses it to pick a failure threshold of 3 or 5.
	 */
	private boolean loaded;
	private int sizeIndex;
	/**
	 * Consecutive failures since the last success or refresh request.
	 */
	private int failCount;
	/**
	 * Seeded at construction so the two-minute check in RefreshTask counts from creation until the
	 * first load result.
	 */
	private long lastLoadTime;
	/**
	 * Stamped when a view is created; refresh() measures its 15-minute fallback timeout from here.
	 */
	private long lastRefreshTime;
	/**
	 * Identity of the only live refresh task; earlier posted tasks see a mismatch and exit.
	 */
	private Runnable refreshTask;
	private BannerListener listener;
	
	private int defaultSizeIndex;
	
	/**
	 * Ordered largest to smallest, so incrementing sizeIndex moves to a smaller banner.
	 */
	public static final AdSize[] SIZES = {
		AdSize.LEADERBOARD,
		AdSize.FULL_BANNER,
		AdSize.BANNER,
	};
	
	public BannerAdManager(Context context, BaseRenderer screenInfo, String adUnitId) {
		this.context = context;
		this.screenInfo = screenInfo;
		this.adUnitId = adUnitId;
		
		failCount = 0;
		lastLoadTime = System.currentTimeMillis();
		refreshTask = null;
		listener = null;
	}
	
	private AdView createAdView() {
		AdView adView = new AdView(context);
		
		adView.setAdSize(SIZES[sizeIndex]);
		adView.setAdUnitId(adUnitId);
		
		screenInfo.setSoftwareLayer(adView);
		
		loaded = false;
		lastRefreshTime = System.currentTimeMillis();
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				// Every failure bumps failCount for refresh(); the listener gets 1 for no fill, 2
				// for network errors and 3 for anything else.
				lastLoadTime = System.currentTimeMillis();
				++failCount;
				
				switch (error.getCode()) {
					case AdRequest.ERROR_CODE_NO_FILL:
						Log.w("AdmobAds", "FAILED - no fill");
						if (listener == null) return;
						listener.onAdFailedToLoad(adUnitId, 1);
						return;
					
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						Log.w("AdmobAds", "FAILED - network");
						if (listener != null) listener.onAdFailedToLoad(adUnitId, 2);
						return;
				}
				
				Log.w("AdmobAds", "FAILED");
				if (listener == null) return;
				listener.onAdFailedToLoad(adUnitId, 3);
			}
			
			@Override
			public void onAdLoaded() {
				Log.w("AdmobAds", "RECEIVED");
				if (listener != null) listener.onAdLoaded(adUnitId);
				
				lastLoadTime = System.currentTimeMillis();
				// Resetting here means refresh() steps down only after failures that follow the
				// latest success.
				failCount = 0;
				loaded = true;
			}
		});
		
		adView.loadAd(buildAdRequest());
		
		return adView;
	}
	
	private AdRequest buildAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		
		builder.addKeyword("solitaire");
		builder.addKeyword("freecell");
		builder.addKeyword("spider");
		builder.addKeyword("klondike");
		builder.addKeyword("yukon");
		builder.addKeyword("cards");
		builder.addKeyword("games");
		builder.addKeyword("fun");
		builder.addKeyword("entertainment");
		
		return builder.build();
	}

	@Override
	public void start() {
		if (adView == null) adView = createAdView();
		// Assigning a new task makes any earlier-posted one a no-op, so repeated start() calls
		// leave a single live chain.
		adView.postDelayed(refreshTask = new RefreshTask(), 180000);
	}
	
	@Override
	public void stop() {
		// An already-posted task will find refreshTask no longer equal to itself and return
		// without rescheduling.
		refreshTask = null;
		
		BaseAdView adView = this.adView;
		if (adView != null) {
			adView.pause();
			adView.destroy();
		}
		this.adView = null;
	}
	
	private class RefreshTask implements Runnable {
		@Override
		public void run() {
			// check that task is alive
			if (refreshTask != this) return;
			
			long currentTime = System.currentTimeMillis();
			
			// stop rescheduling once the view is gone
			if (adView != null) {
				// if nothing loaded in 2 minutes, request a refresh
				if (lastLoadTime + 120000 < currentTime) {
					listener.onRefreshRequest(adUnitId);
					
					failCount = 0;
					// Restamping keeps the next run from firing again unless another two minutes
					// pass without a result.
					lastLoadTime = System.currentTimeMillis();
				}
				
				adView.postDelayed(refreshTask = new RefreshTask(), 180000);
			}
		}
	}

	@Override
	public void setListener(BannerListener listener) {
		this.listener = listener;
		
		// select default size
		Size screenSize = screenInfo.screenSize;
		int minLength = Math.min(screenSize.width, screenSize.height);
		// Shortest side in pixels divided by dpi gives inches; e.g. 720 px at 320 dpi is 2.25 in,
		// below 3.25, so index 2.
		float screenSizeInches = (float)minLength / screenInfo.dpi;
		if (screenSizeInches < 3.25f) {
			// for small screens always use smallest size
			defaultSizeIndex = 2;
		}
		else {
			// search index using thresholds for bigger screens
			int index = 0;
			// Pixel thresholds: at least thresholds[0].width gives 0, below that but at least
			// thresholds[1].width gives 1, below both gives 2.
			if (minLength < thresholds[0].width) {
				++index;
				if (minLength < thresholds[1].width) ++index;
			}
			
			defaultSizeIndex = index;
		}
		sizeIndex = defaultSizeIndex;
	}
	
	@Override
	public void refresh() {
		// With the smallest size as default there is nothing smaller to fall back to and no
		// default to return to.
		if (sizeIndex == defaultSizeIndex &&
		sizeIndex == SIZES.length - 1)
		{
			return;
		}
		
		boolean isLongTimeNoUpdate = sizeIndex != defaultSizeIndex &&
		System.currentTimeMillis() >= lastRefreshTime + 900000;  // 15 minutes
		
		// Example: default 0, no ad loaded yet and three failures, so sizeIndex becomes 1,
		// failCount 0, and a refresh is requested; an increment reaching 3 wraps back to the
		// default.
		if ((!loaded ? failCount >= 3 : failCount >= 5) || isLongTimeNoUpdate) {
			if (isLongTimeNoUpdate || ++sizeIndex == SIZES.length) {
				sizeIndex = defaultSizeIndex;
			}
			
			failCount = 0;
			listener.onRefreshRequest(adUnitId);
		}
	}

	@Override
	public AdView getView() {
		return adView;
	}
	
	@Override
	public int getSizeIndex() {
		return sizeIndex;
	}
}
