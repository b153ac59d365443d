/*
 * Loads and shows one AdMob rewarded ad at a time, with the same delayed-load, supersession and
 * mute-mode handling as the interstitial manager. show() records a reward when the user earns one
 * and forwards its type and amount to the callback at once; when the ad closes or fails to show,
 * the one-shot reward listener learns whether a reward was earned, and both are then cleared.
 * errorCode holds the outcome of the latest request for polling through getErrorCode. load()
 * resets it to -1 only when a request actually starts.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager implements Callbacks {

	private Activity activity;
	private String adUnitId;
	private RewardedAd rewardedAd;
	private Runnable pendingLoad;
	/**
	 * -1 while no result is known, 0 after a load, 1 no fill, 2 network error, 3 any other
	 * failure.
	 */
	private int errorCode;
	
	private RewardedCallback callback;
	/**
	 * One-shot confirmation; set before show() and cleared after the ad closes.
	 */
	private ConfirmCallback rewardListener;
	/**
	 * Non-null only between onUserEarnedReward and the close callback.
	 */
	private RewardItem earnedReward;
	
	private float volume;
	
	public RewardedAdManager(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
		
		callback = null;
		pendingLoad = null;
		errorCode = -1;
		earnedReward = null;
		
		volume = 0.5f;
		MobileAds.setAppVolume(0.5f);
	}
	
	private void loadRewarded() {
		final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				rewardedAd = null;
				
				// if in mute mode unmute audio, as it was muted
				if (volume == 0) muteAudio(false);
				
				// Reports true only if a reward arrived before dismissal; both fields are cleared
				// so the next ad starts without a stale reward or listener.
				if (rewardListener != null) rewardListener.onResult(earnedReward != null);
				earnedReward = null;
				rewardListener = null;
				
				if (callback != null) callback.onAdClosed(adUnitId);
			}
			
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				rewardedAd = null;
				
				// if in mute mode unmute audio
				if (volume == 0) muteAudio(false);
				
				// Same reporting as a dismissal, so a listener set before a failed show still gets
				// a result.
				if (rewardListener != null) rewardListener.onResult(earnedReward != null);
				earnedReward = null;
				rewardListener = null;
				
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
		
		RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded(RewardedAd ad) {
				Log.w("Admob_RV", "RECEIVED");
				// Zero marks success for getErrorCode.
				errorCode = 0;
				rewardedAd = ad;
				rewardedAd.setFullScreenContentCallback(fullScreenCallback);
				if (callback != null) callback.onAdLoaded(adUnitId);
			}
			
			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				rewardedAd = null;
				
				switch (error.getCode()) {
					case AdRequest.ERROR_CODE_NO_FILL:
						Log.w("Admob_RV", "FAILED - no fill");
						errorCode = 1;
						break;
					
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						Log.w("Admob_RV", "FAILED - network");
						errorCode = 2;
						break;
					
					default:
						Log.w("Admob_RV", "FAILED");
						errorCode = 3;
						break;
				}
				
				// The code is stored before the callback runs, so getErrorCode already returns it
				// inside onAdFailedToLoad.
				if (callback != null) callback.onAdFailedToLoad(adUnitId, errorCode);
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
		return rewardedAd != null;
	}
	
	@Override
	public void show() {
		if (rewardedAd == null) return;
		if (volume == 0) muteAudio(true);
		
		rewardedAd.show(activity, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(RewardItem rewardItem) {
				// remember reward, it is reported when the ad is closed
				earnedReward = rewardItem;
				
				if (callback != null) {
					// The callback learns of the reward immediately, while rewardListener waits
					// until the ad closes.
					callback.onRewardEarned(adUnitId, rewardItem.getType(), rewardItem.getAmount());
				}
			}
		});
	}
	
	@Override
	public void scheduleLoad(View view, long delayMs) {
		if (rewardedAd != null) return;
		
		view.postDelayed(pendingLoad = new Runnable() {
				@Override
				public void run() {
					// A newer scheduleLoad replaced this runnable, so this one exits.
					if (pendingLoad != this) return;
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
		// Volume 0 on API 23+ keeps the SDK at 0.5 and mutes the music stream during show(); older
		// devices get 0.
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
		if (rewardedAd != null) return;
		if (pendingLoad != null) return;
		
		// Reset only when a request really starts; calls skipped above leave the previous code.
		errorCode = -1;
		loadRewarded();
	}
	
	@Override
	public void setRewardListener(ConfirmCallback listener) {
		// Replaces any earlier listener without reporting a result to it.
		this.rewardListener = listener;
	}
	
	@Override
	public void setCallback(RewardedCallback callback) {
		this.callback = callback;
		// Drops the held ad but leaves rewardListener and earnedReward as they were.
		rewardedAd = null;
	}
	
	@Override
	public int getErrorCode() {
		return errorCode;
	}
	
	public void clearAd() {
		// Does not cancel a pending delayed load.
		rewardedAd = null;
	}
}
