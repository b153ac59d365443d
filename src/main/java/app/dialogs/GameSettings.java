/*
 * Holds the player's options, stores them as one binary record and applies them to a
 * GameController. write always emits every field in the newest order, while read takes a format
 * version and skips fields older records lack, so those keep the defaults declared here. strings
 * and showHints are never stored.
 */
package app.dialogs;

import android.content.pm.ActivityInfo;

import app.analytics.Analytics;
import app.model.BaseRenderer;
import y1.LocalizedStrings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameSettings
{
public int boardWidth = 0;
public int boardHeight = 0;
public boolean hintsEnabled = false;
public boolean soundEnabled = true;
public boolean musicEnabled = true;
public boolean vibrationEnabled = true;
public boolean autoPlayEnabled = true;
public boolean confirmMovesEnabled = true;
public boolean animationsEnabled = true;
public LocalizedStrings strings;
public String language = "en";
public boolean oneTapEnabled = true;
public float volume = 0.5f;

public int nextGameNumber = 1;
public int orientationMode = 0; // 0=auto,1=landscape,2=portrait
public int drawCount = 1;
public int scoringMode = 1;
public int timerMode = 0;
public int undoLimit = 0;
public float scaleX = -1;
public float scaleY = -1;
public int cardBackStyle = 0;
public boolean debugEnabled = false;
public boolean showHints = true;

/**
 * Advances and returns the counter, wrapping within 1 to 1000000: 999999 becomes 1000000, and
 * 1000000 becomes 1.
 */
public int nextGameNumber()
{
	return nextGameNumber=(nextGameNumber%1000000)+1;
}

/**
 * Reads fields in the same order write uses, gated by version; reordering either side misaligns
 * every later field of a stored record.
 */
public void read(DataInputStream  in, int version) throws IOException
{
	boardWidth = in.readInt();
	boardHeight = in.readInt();
	hintsEnabled = in.readBoolean();
	soundEnabled = in.readBoolean();
	musicEnabled = in.readBoolean();
	if(version>=16)
	{
		vibrationEnabled = in.readBoolean();
		autoPlayEnabled = in.readBoolean();
	}
	if(version>=17)
	{
		animationsEnabled = in.readBoolean();
	}
	confirmMovesEnabled = in.readBoolean();
	// Records up to version 13 carry one extra boolean here, which is read and discarded to stay
	// aligned.
	if(version<=13)
	{
		in.readBoolean();
	}
	language = in.readUTF();
	if(version>=14)
	{
		oneTapEnabled = in.readBoolean();
		volume = in.readFloat();
	}
	if(version>=13)
	{
		nextGameNumber = in.readInt();
	}
	if(version>=9)
	{
		orientationMode = in.readInt();
	}
	if(version>=8)
	{
		drawCount = in.readInt();
	}
	scoringMode = in.readInt();
	if(version>=10)
	{
		timerMode = in.readInt();
	}
	undoLimit = in.readInt();
	if(version>=8)
	{
		scaleX = in.readFloat();
		scaleY = in.readFloat();
	}
	if(version>=11)
	{
		cardBackStyle = in.readInt();
	}
	// Records older than version 10 had no timer field: scoringMode 1 becomes 2, and timerMode is
	// forced to 2.
	if(version<10)
	{
		if(scoringMode==1)
		{
			scoringMode = 2;
		}
		timerMode = 2;
	}
	if(version>=15)
	{
		debugEnabled = in.readBoolean();
	}

}

public void apply(GameController controller)
{
	SolitaireGame game = controller.game;
	// strings is built from language only when still null, so a later language change keeps the
	// old strings until strings is cleared.
	if(strings==null)
	{
		strings = LocalizedStrings.forLanguage(language);
	}
	// The board type changes only while the game state is 0, the same state in which the action
	// menu greys out restart and quit.
	if(game.getState()==0)
	{
		game.setGameType(boardWidth, boardHeight, hintsEnabled, soundEnabled);
	}
	switch(orientationMode)
	{
	case 0:
		controller.renderer.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		break;
	case 1:
		controller.renderer.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		break;
	case 2:
		controller.renderer.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		break;
	}
	
	BaseRenderer renderer = controller.renderer;
	if(renderer.pending)
	{
		renderer.ready = showHints;
	}
	Analytics.configure(volume, !oneTapEnabled);
}

public void write(DataOutputStream out) throws IOException
{
	out.writeInt(boardWidth);
	out.writeInt(boardHeight);
	out.writeBoolean(hintsEnabled);
	out.writeBoolean(soundEnabled);
	out.writeBoolean(musicEnabled);
	out.writeBoolean(vibrationEnabled);
	out.writeBoolean(autoPlayEnabled);
	out.writeBoolean(animationsEnabled);
	out.writeBoolean(confirmMovesEnabled);
	out.writeUTF(language);
	out.writeBoolean(oneTapEnabled);
	out.writeFloat(volume);
	out.writeInt(nextGameNumber);
	out.writeInt(orientationMode);
	out.writeInt(drawCount);
	out.writeInt(scoringMode);
	out.writeInt(timerMode);
	out.writeInt(undoLimit);
	out.writeFloat(scaleX);
	out.writeFloat(scaleY);
	out.writeInt(cardBackStyle);
	out.writeBoolean(debugEnabled);
}
}
