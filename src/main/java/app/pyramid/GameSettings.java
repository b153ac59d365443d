/*
 * Holds the player's preferences as public fields, writes them to a binary stream, reads them back
 * and pushes them into the running game view. write emits every persisted field in one fixed
 * order. read consumes the same order but skips fields that an older stream version lacks, leaving
 * their defaults, so the two methods must change together. apply copies the values into the game
 * state, the activity's orientation, the host flags and Analytics.
 */
package app.pyramid;

import android.content.pm.ActivityInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.analytics.Analytics;
import text.Strings;

public class GameSettings
{
    public int gameType = 0;
    public int gameSubtype = 0;
    public boolean animated = true;
    public boolean showHints = true;
    public boolean soundOn = true;
    public String language = "en";
    public boolean dealAnimated = true;
    public float animationSpeed = .5f;
    public int gameCounter = 1;
    public int orientationMode = 0;
    public int layoutMode = 1;
    public int cardStyle = 1;
    public int tableColor = 0;
    public int tableStyle = 0;
    public float scoreOffset = -1f;
    public float scoreScale = -1f;
    public int timerMode = 0;
    public boolean undoEnabled = false;
    public boolean hintEnabled = true;

    public Strings options;


    /**
     * Keeps the counter within 1..1000000: 999999 gives 1000000, and 1000000 wraps to 0 + 1 = 1.
     */
    public int nextGameNumber() 
    {
        gameCounter = gameCounter % 1000000 + 1;
        return gameCounter;
    }
	
    public void read(DataInputStream in, int version) throws IOException 
	{
        gameType = in.readInt();        
        // Streams before version 11 carry no subtype, so 1 is assumed.
        gameSubtype = version >= 11 ? in.readInt() : 1;
        
        if (version >= 6)
            animated = in.readBoolean();        
        if (version >= 9)
            showHints = in.readBoolean();
        
        soundOn = in.readBoolean();
        language = in.readUTF();
        
        if (version >= 8) {
            dealAnimated = in.readBoolean();
            animationSpeed = in.readFloat();
        }
           
        if (version >= 6) {
            gameCounter = in.readInt();
        }

        if (version >= 5) {
            orientationMode = in.readInt();
            layoutMode = in.readInt();
        }

        if (version >= 4)
            cardStyle = in.readInt();

        if (version >= 5) {
            tableColor = in.readInt();
            tableStyle = in.readInt();
            scoreOffset = in.readFloat();
            scoreScale = in.readFloat();
            timerMode = in.readInt();
            // The timer value is still read so the stream stays aligned, but streams older than
            // version 7 have it forced to 0.
            if (version < 7) 
                timerMode = 0;
        }

        // Streams before version 5 get cardStyle 1 remapped to 2 and tableColor set to 2; this
        // runs after the reads, so it overrides whatever was read or defaulted.
        if (version < 5) {
            if (cardStyle == 1)
                cardStyle = 2;
            tableColor = 2;
        }

        if (version >= 10)
            undoEnabled = in.readBoolean();
    }

    public void apply(PyramidGameView controller) 
	{
        GameState gameState = controller.gameState;
        
        // The localized strings are built once, from the language in effect when apply first runs.
        if (options == null)
            options = Strings.forLanguage(language);
        
        // The game is set up only while its mode is 0; otherwise the current game keeps its type
        // and flags.
        if (gameState.getMode() == 0)
            gameState.setup(gameType, animated, showHints, gameSubtype);
        
        // Orientation modes 0, 1 and 2 map to unspecified, sensor landscape and sensor portrait;
        // any other value leaves the activity's orientation unchanged.
        switch (orientationMode) {
        case 0:
            controller.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            break;
        case 1:
            controller.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            break;
        case 2:
            controller.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            break;
        }
        
        app.model.BaseRenderer host = controller.host;
        if (host.pending) 
            host.ready = hintEnabled;
        
        Analytics.configure(animationSpeed, !dealAnimated);
    }

	
    /**
     * Writes fields in the exact order read expects for version 11 and later, with undoEnabled
     * last; hintEnabled is not written.
     */
    public void write(DataOutputStream out) throws IOException 
	{
        out.writeInt(gameType);
        out.writeInt(gameSubtype);
        out.writeBoolean(animated);
        out.writeBoolean(showHints);
        out.writeBoolean(soundOn);
        out.writeUTF(language);
        out.writeBoolean(dealAnimated);
        out.writeFloat(animationSpeed);
        out.writeInt(gameCounter);
        out.writeInt(orientationMode);
        out.writeInt(layoutMode);
        out.writeInt(cardStyle);
        out.writeInt(tableColor);
        out.writeInt(tableStyle);
        out.writeFloat(scoreOffset);
        out.writeFloat(scoreScale);
        out.writeInt(timerMode);
        out.writeBoolean(undoEnabled);
    }


}
