package app.options2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obvora.patience.ads.R;

/**
 * Plays the Spider sound effects. Ids: 0 deal a row, 1 pick up, 2 put down, 3 drag start, 4 card
 * flight, 5 suit collected, 6 victory, 7 turn a card, 8 a suit sliding, 9 the win fan. Nothing
 * plays unless sound is on (useTouch) and the volume (scrollSpeed) is above 0.
 */
public class Sound
{
	private final SpiderGameView screen;
	private final GameSettings settings;
	private final SoundPool pool;
	private final int[] sampleIds;

	public Sound(Context context, SpiderGameView view, GameSettings settings)
	{
		this.screen = view;
		this.settings = settings;
		// Up to 16 streams can play at once.
		pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		sampleIds = new int[] {
			pool.load(context, R.raw.flipdeck, 1), // deal a row
			pool.load(context, R.raw.get, 1), // pick up
			pool.load(context, R.raw.put, 1), // put down
			pool.load(context, R.raw.get, 1), // drag start
			pool.load(context, R.raw.move180, 1), // card flight
			pool.load(context, R.raw.collect, 1), // suit collected
			pool.load(context, R.raw.victory, 1), // victory
			pool.load(context, R.raw.flip1, 1), // turn a card
			pool.load(context, R.raw.flipdeck0, 1), // suit sliding
			pool.load(context, R.raw.flip01, 1), // win fan
		};
	}

	public void play(int id)
	{
		playSeries(id, 0);
	}

	/** Plays sample id once and then repeats it count more times. */
	public void playSeries(int id, int count)
	{
		if (id < 0 || id >= sampleIds.length || !settings.useTouch || settings.scrollSpeed <= 0)
			return;
		int sound = sampleIds[id];
		// A flight that ends a key move started with cards held plays the pick-up sample.
		if (id == 4 && screen.getControlType() == 0 && screen.getStateOnKeyDown() == 2)
			sound = sampleIds[1];
		pool.play(sound, settings.scrollSpeed, settings.scrollSpeed, 1, count, 1.0f);
	}

	public void release()
	{
		pool.release();
	}
}
