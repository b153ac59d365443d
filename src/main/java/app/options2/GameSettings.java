/*
 * Holds the player's options with their defaults and moves them between a stream and the running
 * game. writeSettings writes every field in one fixed order. readSettings reads that order but
 * skips or adjusts fields by format version, so only a version 15 or later stream carries every
 * field. applySettings pushes the values into the game state, the activity's orientation request,
 * the host and the analytics setup.
 */
package app.options2;

import android.content.pm.ActivityInfo;

import app.analytics.Analytics;
import app.text.LabelSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameSettings
{
	public LabelSet labels;

	public int animationMode = 0;
	public boolean autoMove = true;
	public boolean autoFinish = true;
	public boolean showHints = true;
	public boolean confirmExit = true;
	public boolean fastAnimation = true;
	public boolean soundOn = true;
	public String language = "en";
	public boolean useTouch = true;
	public float scrollSpeed = 0.5f;
	public int gameSeed = 1;
	public int orientation = 0;
	public int dealMode = 1;
	public int difficulty = 0;
	public int volume = 0;
	public float dragScale = -1.0f;
	public float dragOffset = -1.0f;
	public int hintCount = 0;
	public boolean pendingReset = false;
	public boolean readyOnStart = true;

	// cycle the game seed.

	public int nextGameNumber()
	{
		// Cycles through 1 to 1000000: 1000000 becomes 0 + 1 = 1, and 5 becomes 6.
		gameSeed = (gameSeed % 1000000) + 1;
		return gameSeed;
	}


	public void readSettings(DataInputStream is, int version) throws IOException
	{
		// Fields absent from an older version keep their current values, so reading into a fresh
		// object leaves them at the defaults above.
		animationMode = is.readInt();

		if (version >= 6)
			autoMove = is.readBoolean();

		if (version >= 12)
			autoFinish = is.readBoolean();

		if (version >= 10)
			showHints = is.readBoolean();

		confirmExit = is.readBoolean();

		if (version >= 15)
		{
			fastAnimation = is.readBoolean();
			soundOn = is.readBoolean();
		}

		// Versions before 6 stored one extra boolean at this point. It is read and dropped so that
		// language stays aligned.
		if (version < 6)
			is.readBoolean(); // skip unused value

		language = is.readUTF();

		if (version >= 13)
		{
			useTouch = is.readBoolean();
			scrollSpeed = is.readFloat();
		}

		if (version >= 11)
			gameSeed = is.readInt();

		if (version >= 6)
			orientation = is.readInt();

		dealMode = is.readInt();

		if (version >= 7)
			difficulty = is.readInt();

		if (version >= 5)
			volume = is.readInt();

		if (version >= 6)
		{
			dragScale = is.readFloat();
			dragOffset = is.readFloat();
		}

		if (version >= 8)
		{
			hintCount = is.readInt();

			// Versions 8 to 11 stored a count that is read to keep the stream aligned and then
			// reset to 0.
			if (version < 12)
				hintCount = 0;
		}

		// Streams before version 7 have deal mode 1 mapped to 2 and difficulty forced to 2.
		if (version < 7)
		{
			if (dealMode == 1)
				dealMode = 2;

			difficulty = 2;
		}

		if (version >= 14)
			pendingReset = is.readBoolean();
	}


	// Apply settings.

	public void applySettings(SpiderGameView game)
	{
		GameState gs = game.game;

		// Built only once from language. A later language change takes effect only if labels is
		// cleared first.
		if (labels == null)
			labels = LabelSet.forLanguage(language);

		// Game options are applied only before the first move, so a game in progress keeps the
		// ones it started with.
		if (gs.getMoveCount() == 0)
			gs.setOptions(animationMode, autoMove, autoFinish, showHints);

		// Values outside 0 to 2 leave the requested orientation unchanged.
		switch (orientation)
		{
			case 0:
				game.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;

			case 1:
				game.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;

			case 2:
				game.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
		}

		if (game.host.pending)
			game.host.ready = readyOnStart;

		Analytics.configure(scrollSpeed, !useTouch);
	}


	public void writeSettings(DataOutputStream os) throws IOException
	{
		os.writeInt(animationMode);
		os.writeBoolean(autoMove);
		os.writeBoolean(autoFinish);
		os.writeBoolean(showHints);
		os.writeBoolean(confirmExit);
		os.writeBoolean(fastAnimation);
		os.writeBoolean(soundOn);
		os.writeUTF(language);
		os.writeBoolean(useTouch);
		os.writeFloat(scrollSpeed);
		os.writeInt(gameSeed);
		os.writeInt(orientation);
		os.writeInt(dealMode);
		os.writeInt(difficulty);
		os.writeInt(volume);
		os.writeFloat(dragScale);
		os.writeFloat(dragOffset);
		os.writeInt(hintCount);
		os.writeBoolean(pendingReset);
	}
}
