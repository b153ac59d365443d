/*
 * Loads and shows one AdMob interstitial at a time, reporting load and close events through an
 * optional callback. load() starts a request only when no ad is held and no delayed load is
 * pending; scheduleLoad posts such a load on a view after a delay, and each new schedule
 * supersedes the previous one. Both close paths drop the held ad so a new load can proceed. A
 * volume of zero means mute mode: on API 23 and later the SDK volume stays at 0.5 and the music
 * stream is muted only while the ad shows.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager implements InterstitialAdProvider {

	private Activity activity;
	private String adUnitId;
	private InterstitialAd interstitialAd;
	/**
	 * Latest delayed load; its runnable compares itself to this field and does nothing if
	 * replaced.
	 */
	private Runnable pendingLoad;
	
	private InterstitialCallback callback;
	/**
	 * Zero means mute mode; starts at 0.5 to match the initial SDK volume.
	 */
	private float volume;
	
	public InterstitialAdManager(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
		
		callback = null;
		pendingLoad = null;
		
		volume = 0.5f;
		MobileAds.setAppVolume(0.5f);
	}
	
	private void loadInterstitial() {
		// Built before the request so it can be attached the moment an ad arrives.
		final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				// An interstitial can be shown only once, so clearing it lets load() request
				// another.
				interstitialAd = null;
				
				// if in mute mode unmute audio, as it was muted
				if (volume == 0) muteAudio(false);
				
				if (callback != null) callback.onAdClosed(adUnitId);
			}
			
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// Same cleanup on a failed show, so audio is not left muted and the owner still
				// gets onAdClosed.
				interstitialAd = null;
				
				// if in mute mode unmute audio
				if (volume == 0) muteAudio(false);
				
				if (callback != null) callback.onAdClosed(adUnitId);
			}
			
			@Override
			public void onAdShowedFullScreenContent() {
				// do nothing
			}
			
			@Override
			public void onAdImpression() {
				// do nothing
			}
		};
		
		AdRequest adRequest = buildAdRequest();
		
		InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				Log.w("Admob_FS", "RECEIVED");
				interstitialAd = ad;
				interstitialAd.setFullScreenContentCallback(fullScreenCallback);
				if (callback != null) callback.onAdLoaded(adUnitId);
			}
			
			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				interstitialAd = null;
				
				// Failure codes passed on: 1 no fill, 2 network error, 3 anything else.
				switch (error.getCode()) {
					case AdRequest.ERROR_CODE_NO_FILL:
						Log.w("AdmobAds_FS", "FAILED - no fill");
						if (callback == null) return;
						callback.onAdFailedToLoad(adUnitId, 1);
						return;
					
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						Log.w("AdmobAds_FS", "FAILED - network");
						if (callback != null) callback.onAdFailedToLoad(adUnitId, 2);
						return;
				}
				
				Log.w("AdmobAds_FS", "FAILED");
				if (callback == null) return;
				callback.onAdFailedToLoad(adUnitId, 3);
			}
		});
	}
	
	private void muteAudio(boolean enable) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
		
		try {
			AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, enable);
		} catch (Exception e) {
			// no way to mute
		}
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
	public boolean isReady() {
		return interstitialAd != null;
	}
	
	@Override
	public void show() {
		if (interstitialAd == null) return;
		if (volume == 0) muteAudio(true);
		interstitialAd.show(activity);
	}

	@Override
	public void scheduleLoad(View view, long delayMs) {
		// Does nothing while an ad is held; a second call before the first fires replaces
		// pendingLoad, so only the latest runs.
		if (interstitialAd != null) return;
		
		view.postDelayed(pendingLoad = new Runnable() {
				@Override
				public void run() {
					if (pendingLoad != this) return;
					// Cleared before load(), since load() refuses to start while pendingLoad is
					// set.
					pendingLoad = null;
					load();
				}
			}, delayMs);
	}
	
	@Override
	public void setVolume(float volume, boolean isFS) {
		if (isFS) volume = 0;
		
		if (this.volume == volume) return;
		
		this.volume = volume;
		// Example: volume 0 on API 23+ sets the SDK to 0.5 and relies on stream muting in show();
		// below API 23 the SDK gets 0; nonzero volumes pass straight through.
		MobileAds.setAppVolume(volume == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 0.5f : volume);
		
		// drop the loaded ad and load a new one
		if (isReady()) {
			// The held ad was loaded under the old volume, so it is discarded and a new request
			// starts.
			clearAd();
			load();
		}
	}
	
	@Override
	public void load() {
		if (interstitialAd != null) return;
		// A pending delayed load will call this itself; direct calls are ignored until it fires.
		if (pendingLoad != null) return;
		loadInterstitial();
	}
	
	@Override
	public String getAdUnitId() {
		return adUnitId;
	}

	@Override
	public void setCallback(InterstitialCallback callback) {
		this.callback = callback;
		// The full-screen callbacks read the callback field, so later events from earlier ads go
		// to the new callback.
		interstitialAd = null;
	}
	
	public void clearAd() {
		interstitialAd = null;
	}
}
