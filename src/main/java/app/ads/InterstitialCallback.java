package app.ads;

/** Hears an interstitial's load results and its closing. */
public interface InterstitialCallback {

	void onAdLoaded(String adUnitId);

	/** reason: 1 no fill, 2 network, 3 any other failure */
	void onAdFailedToLoad(String adUnitId, int reason);

	void onAdClosed(String adUnitId);
}
