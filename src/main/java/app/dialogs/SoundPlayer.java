/*
 * Loads eight effects into a SoundPool once, then plays one by index, reading the sound setting
 * and volume on every call; release frees the pool.
 */
package app.dialogs;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obvora.patience.ads.R;

/**
 * The Klondike sound effects. They play while the sound option (oneTapEnabled) is on, at its
 * volume.
 */
public class SoundPlayer
{
/**
 * Each constant indexes soundIds, so it must match the position of its clip in raws.
 */
public static final int GET = 0;
public static final int PUT = 1;
public static final int FLIP = 2;
public static final int TURN_STOCK = 3;
public static final int RECYCLE = 4;
public static final int COLLECT = 5;
public static final int DEAL = 6;
public static final int VICTORY = 7;

private final SoundPool soundPool;
private final GameSettings settings;
private final int[] soundIds;

public SoundPlayer(Context context, GameSettings settings)
{
	this.settings = settings;
	soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	int[] raws = {R.raw.get, R.raw.put, R.raw.flip1, R.raw.flip01, R.raw.flipdeck, R.raw.collect, R.raw.deal28, R.raw.victory};
	soundIds = new int[raws.length];
	for(int i=0; i<raws.length; i++)
	{
		soundIds[i] = soundPool.load(context, raws[i], 1);
	}
}

public void play(int sound)
{
	if(!settings.oneTapEnabled)
	{
		return;
	}
	// Left and right volume, priority 1, no loop, normal rate.
	soundPool.play(soundIds[sound], settings.volume, settings.volume, 1, 0, 1);
}

public void release()
{
	soundPool.release();
}
}
