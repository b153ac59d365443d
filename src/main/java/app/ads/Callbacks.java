package app.ads;

import android.view.View;

/** A rewarded ad: loaded, shown, and its reward outcome told to a ConfirmCallback. */
public interface Callbacks {

	/** Told once, when a shown rewarded ad closes, whether the reward was earned. */
	interface ConfirmCallback {
		void onResult(boolean rewarded);
	}

	boolean isReady();

	void show();

	void scheduleLoad(View view, long delayMs);

	void setVolume(float volume, boolean isFS);

	void load();

	void setRewardListener(ConfirmCallback listener);

	void setCallback(RewardedCallback callback);

	/** -1 loading or not started, 0 ad held, 1 no fill, 2 network, 3 other failure */
	int getErrorCode();
}
