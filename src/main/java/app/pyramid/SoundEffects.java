/*
 * Plays the card game's sound effects from a SoundPool loaded once at construction. The sample for
 * each event id is chosen from the game's deal type, the control state and the event played before
 * it. The lastSound field carries that previous event between calls, so the same event can sound
 * different, or be muted, depending on what came first. Sounds play only when the settings enable
 * animated deals with a positive speed, and release frees the pool.
 */
package app.pyramid;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obvora.patience.ads.R;

public class SoundEffects
{
	private final PyramidGameView screen;
	private final GameSettings soundOptions;
	private final SoundPool pool;
	private final int[][] sampleIds;
	private int lastSound;
	public SoundEffects(Context context, PyramidGameView view, GameSettings options)
	{
		screen = view;
		soundOptions = options;
		// Allows up to 16 streams at once on the music stream.
		pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		sampleIds = new int[][] {
			{ pool.load(context, R.raw.deal28, 1) }, // deal 28
			{ pool.load(context, R.raw.get, 1) }, // get card
			{ pool.load(context, R.raw.put, 1) }, // put card
			{ pool.load(context, R.raw.move180, 1) }, // move card to waste
			{ pool.load(context, R.raw.put180, 1) }, // return card to waste
			{ pool.load(context, R.raw.collect, 1) }, // collect cards
			{ pool.load(context, R.raw.victory, 1) }, // victory
			{ pool.load(context, R.raw.flip1, 1) }, // flip card
			{ pool.load(context, R.raw.flip01, 1) }, // reveal deck card
			{ pool.load(context, R.raw.deal35, 1) }, // deal 35
			{ pool.load(context, R.raw.deal52, 1) }, // deal 52
			{ pool.load(context, R.raw.flipdeck, 1) }, // flip deck
			{ pool.load(context, R.raw.flipdeck0, 1) }, // flip deck after a card was taken
		};
		// Starting at 2 matches none of the checks for 1, 3 or 5, so the first events use their
		// plain samples.
		lastSound = 2;
	}

	public void release()
	{
		pool.release();
	}
	public void play(int id)
	{
		int sound;
		switch (id)
		{
			case 0: // deal
				sound = screen.gameState.getDealType() == 0 ? sampleIds[0][0] // deal 28
					: screen.gameState.getDealType() == 1 ? sampleIds[9][0] // deal 35
					: sampleIds[10][0]; // deal 52
				lastSound = 0;
				break;
			case 2: // move card
				sound = sampleIds[2][0]; lastSound = 2;
				break;
			case 1: // move card from deck
				// Right after a waste move, a deck move is silent but still recorded: 3 then 1
				// plays one sound, and a further 1 plays again.
				if (lastSound == 3)
				{
					lastSound = 1;
					return;
				}
				sound = sampleIds[1][0];
				lastSound = 1;
				break;
			case 3: // move from waste
				/* keep playing get card */
				if (lastSound == 3)
				{
					return;
				}
				sound = sampleIds[1][0];
				lastSound = 3;
				break;
			case 4: // move card to waste
				if (screen.getControlType() == 0 && screen.getStateOnKeyDown() == 2)
				{
					sound = sampleIds[1][0]; lastSound = 4;
					break;
				}
				else if (lastSound == 1 || lastSound == 3)
				{
					sound = sampleIds[4][0]; lastSound = 4;
					break;
				}
				sound = sampleIds[3][0];
				lastSound = 4;
				break;
			case 6: // victory
				sound = sampleIds[6][0]; lastSound = 2;
				break;
			case 7: // flip card
				if (lastSound == 3 || lastSound == 1)
				{
					sound = sampleIds[8][0];
					lastSound = 7;
				}
				else
				{
					sound = sampleIds[7][0];
					lastSound = 7;
				}
				break;
			case 5: // collect cards
				// Repeated collect events stay silent until a different event has played.
				if (lastSound == 5)
				{
					return;
				}
				sound = sampleIds[5][0];
				lastSound = 5;
				break;
			case 8:
				if (lastSound == 3 || lastSound == 1)
				{
					sound = sampleIds[12][0];
				}
				else
				{
					sound = sampleIds[11][0];
				}
				lastSound = 8;
				break;
			default:
				// Unknown ids play nothing and reset the history to 2.
				lastSound = 2;
				return;
		}
		// The animation speed also serves as both the left and right volume.
		if (soundOptions.dealAnimated && soundOptions.animationSpeed > 0)
			pool.play(sound, soundOptions.animationSpeed, soundOptions.animationSpeed, 1, 0, 1.0f);
	}
}
