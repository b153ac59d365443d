package app.ads;

import android.view.View;

/** Loads and shows one full-screen ad at a time. */
public interface InterstitialAdProvider {

	boolean isReady();

	void show();

	void scheduleLoad(View view, long delayMs);

	void setVolume(float volume, boolean isFS);

	void load();

	String getAdUnitId();

	void setCallback(InterstitialCallback callback);
}
