package app.ads;

/** Hears a rewarded ad's load results, its closing and the reward earned. */
public interface RewardedCallback extends InterstitialCallback {

	void onRewardEarned(String adUnitId, String type, int amount);
}
