package app.ads;

import app.model.Size;

import com.google.android.gms.ads.AdView;

/** One banner slot: its view, its listener and the size it steps through. */
public interface BannerAd {

	/**
	 * Pixels of the screen's shorter side from which LEADERBOARD (entry 0) and FULL_BANNER
	 * (entry 1) are the default size; below both, BANNER.
	 */
	Size[] thresholds = { new Size(1456, 180), new Size(936, 120) };

	void start();

	void stop();

	void setListener(BannerListener listener);

	void refresh();

	AdView getView();

	int getSizeIndex();
}
