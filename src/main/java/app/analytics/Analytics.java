package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ads.AdLayout;
import app.ads.BannerAdManager;
import app.ads.BannerListener;
import app.ads.Callbacks;
import app.ads.InterstitialAdManager;
import app.ads.InterstitialCallback;
import app.ads.RewardedAdManager;
import app.ads.RewardedCallback;
import app.model.BaseRenderer;

/**
 * Holds the consent mode, the ad managers of app.ads and the counters behind the rate and
 * cross-promotion prompts. The launcher creates the one instance; the games reach it through the
 * static members.
 */
public class Analytics {

	// placeholder ad unit ids; the stand-in SDK serves no ads
	private static final String BANNER_UNIT_ID = "banner-unit";
	private static final String INTERSTITIAL_UNIT_ID = "interstitial-unit";
	private static final String REWARDED_UNIT_ID = "rewarded-unit";
	/** wait before a full-screen ad that failed to load is requested again */
	private static final long RETRY_MS = 60000;

	/** Consent request types, indexed by the launcher's consent mode (0 or 1). */
	public static final int[] consentTypes = { 0, 1 };

	/** The privacy-form row is shown in the options. */
	public static boolean hintAvailable;
	/** The mode row can be chosen in the options. */
	public static boolean modeSelectable;

	private static Analytics instance;
	private static float volume = 0.5f;
	private static boolean muted;
	private static boolean betweenGames;

	private final AdLayout adLayout;
	private final Activity activity;
	private final SharedPreferences preferences;
	final BannerAdManager banner;
	final InterstitialAdManager interstitial;
	final RewardedAdManager rewarded;
	private j1.c_2 consentInfo;
	private boolean consentSaved;
	private boolean adsLoaded;
	private boolean bannerShown;

	/** Created once by the launcher with its random consent mode. */
	public Analytics(AdLayout adLayout, BaseRenderer renderer, int mode) {
		this.adLayout = adLayout;
		this.activity = renderer.activity;
		this.preferences = activity.getSharedPreferences("analytics", Context.MODE_PRIVATE);
		if (!preferences.contains("mode"))
			preferences.edit().putInt("mode", mode).commit();
		banner = new BannerAdManager(activity, renderer, BANNER_UNIT_ID);
		banner.setListener(new BannerListener() {
			@Override
			public void onAdLoaded(String adUnitId) {
			}

			@Override
			public void onAdFailedToLoad(String adUnitId, int reason) {
				banner.refresh();
			}

			@Override
			public void onRefreshRequest(String adUnitId) {
				if (bannerShown) {
					stopBanner();
					startBanner();
				}
			}
		});
		interstitial = new InterstitialAdManager(activity, INTERSTITIAL_UNIT_ID);
		interstitial.setCallback(new InterstitialCallback() {
			@Override
			public void onAdLoaded(String adUnitId) {
				if (betweenGames)
					interstitial.show();
			}

			@Override
			public void onAdFailedToLoad(String adUnitId, int reason) {
				interstitial.scheduleLoad(adLayout, RETRY_MS);
			}

			@Override
			public void onAdClosed(String adUnitId) {
				betweenGames = false;
				interstitial.load();
			}
		});
		rewarded = new RewardedAdManager(activity, REWARDED_UNIT_ID);
		rewarded.setCallback(new RewardedCallback() {
			@Override
			public void onAdLoaded(String adUnitId) {
			}

			@Override
			public void onAdFailedToLoad(String adUnitId, int reason) {
				// getState() keeps the failure until the retry starts
				rewarded.scheduleLoad(adLayout, RETRY_MS);
			}

			@Override
			public void onAdClosed(String adUnitId) {
				rewarded.load();
			}

			@Override
			public void onRewardEarned(String adUnitId, String type, int amount) {
			}
		});
		interstitial.setVolume(volume, muted);
		rewarded.setVolume(volume, muted);
		instance = this;
	}

	/** The instance the launcher created, or null before it. */
	public static Analytics getInstance() {
		return instance;
	}

	/** The consent mode, 0 or 1. */
	public static int getMode() {
		return instance == null ? 0 : instance.preferences.getInt("mode", 0);
	}

	/** Sets the consent mode; values outside 0..1 are kept in range. */
	public static void setMode(int mode) {
		if (instance != null)
			instance.preferences.edit().putInt("mode", Math.max(0, Math.min(1, mode))).commit();
	}

	/** Opens the privacy form; done runs when it closes (may be null). */
	public void open(Runnable done) {
		if (consentInfo != null)
			consentInfo.d(activity, done);
		else if (done != null)
			done.run();
	}

	/** Hands the game's volume (0..1) and mute setting to the full-screen ad managers. */
	public static void configure(float volume, boolean muted) {
		Analytics.volume = volume;
		Analytics.muted = muted;
		if (instance != null) {
			instance.interstitial.setVolume(volume, muted);
			instance.rewarded.setVolume(volume, muted);
		}
	}

	/** The game screen is paused; the banner stops. */
	public static void trackPause() {
		if (instance != null && instance.bannerShown)
			instance.stopBanner();
	}

	/** The game screen is resumed; the banner starts again once ads are allowed. */
	public static void trackResume() {
		if (instance != null && instance.adsLoaded && !instance.bannerShown)
			instance.startBanner();
	}

	/**
	 * True between two games, when an interstitial shows (at once if held, else once loaded);
	 * false once a command is handled or the interstitial is closed.
	 */
	public static void setBetweenGames(boolean between) {
		betweenGames = between;
		if (between && instance != null && instance.interstitial.isReady())
			instance.interstitial.show();
	}

	/** Whether the rate prompt may show after this win. */
	public static boolean shouldShowRatePrompt() {
		if (instance == null || instance.preferences.getBoolean("rate_accepted", false))
			return false;
		SharedPreferences p = instance.preferences;
		int wins = p.getInt("rate_wins", 0) + 1;
		p.edit().putInt("rate_wins", wins).commit();
		return p.getInt("rate_declined", 0) < 3 && wins >= 5;
	}

	/** Whether the cross-promotion prompt may show after this win. */
	public static boolean canShowAppReward() {
		if (instance == null || instance.preferences.getBoolean("app_reward_accepted", false))
			return false;
		SharedPreferences p = instance.preferences;
		int wins = p.getInt("app_reward_wins", 0) + 1;
		p.edit().putInt("app_reward_wins", wins).commit();
		return p.getInt("app_reward_declined", 0) < 3 && wins >= 10;
	}

	/** The new-game dialog was opened; counted. */
	public static void trackNewGameDialog() {
		increment("new_game_dialogs");
	}

	/** The rate prompt was declined; the next one waits for more wins. */
	public static void trackRateDeclined() {
		increment("rate_declined");
		if (instance != null)
			instance.preferences.edit().putInt("rate_wins", 0).commit();
	}

	/** The rate prompt was accepted; it never shows again. */
	public static void trackRateAccepted() {
		if (instance != null)
			instance.preferences.edit().putBoolean("rate_accepted", true).commit();
	}

	/** The cross-promotion prompt was answered (true = accepted). */
	public static void recordAppRewardChoice(boolean accepted) {
		if (instance == null)
			return;
		if (accepted)
			instance.preferences.edit().putBoolean("app_reward_accepted", true).commit();
		else
			increment("app_reward_declined");
		instance.preferences.edit().putInt("app_reward_wins", 0).commit();
	}

	/** The share choice of the cross-promotion prompt was taken. */
	public static void recordShare() {
		increment("shares");
		if (instance != null)
			instance.preferences.edit().putInt("app_reward_wins", 0).commit();
	}

	/** Shows a rewarded ad; false when none is ready, else callback hears the outcome. */
	public static boolean requestReward(Callbacks.ConfirmCallback callback) {
		if (instance == null || !instance.rewarded.isReady())
			return false;
		instance.rewarded.setRewardListener(callback);
		instance.rewarded.show();
		return true;
	}

	/** The rewarded ad state: -1 loading, 0 held, 1 no fill, 2 network, 3 other. */
	public int getState() {
		return rewarded.getErrorCode();
	}

	/** True when consent is settled and ads can load now; keeps info for the privacy form. */
	public boolean needsConsentForm(j1.c_2 info, Runnable loadAdsTask) {
		consentInfo = info;
		hintAvailable = info.c();
		modeSelectable = info.b();
		return info.b();
	}

	/** Records that consent settled; from now on loadAds() may load ads. */
	public void saveConsent() {
		consentSaved = true;
	}

	/**
	 * Once consent is saved, starts the banner and loads the full-screen ads (the launcher
	 * calls it through AppScreen.loadAds() of the screen shown).
	 */
	public static void loadAds() {
		if (instance == null || !instance.consentSaved || instance.adsLoaded)
			return;
		instance.adsLoaded = true;
		instance.startBanner();
		instance.interstitial.load();
		instance.rewarded.load();
	}

	/** Stops the banner when the launcher is destroyed. */
	public void dispose() {
		stopBanner();
		if (instance == this)
			instance = null;
	}

	private void startBanner() {
		banner.start();
		adLayout.setBanner(banner.getView());
		bannerShown = true;
	}

	private void stopBanner() {
		banner.stop();
		adLayout.setBanner(null);
		bannerShown = false;
	}

	private static void increment(String key) {
		if (instance != null)
			instance.preferences.edit().putInt(key, instance.preferences.getInt(key, 0) + 1).commit();
	}
}
