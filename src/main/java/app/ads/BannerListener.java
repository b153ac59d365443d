package app.ads;

/** Hears a banner's load results and its requests to be rebuilt. */
public interface BannerListener {

	void onAdLoaded(String adUnitId);

	/** reason: 1 no fill, 2 network, 3 any other failure */
	void onAdFailedToLoad(String adUnitId, int reason);

	/** The banner wants a new view: stop(), start() and put getView() up again. */
	void onRefreshRequest(String adUnitId);
}
