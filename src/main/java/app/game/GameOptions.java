/*
 * Holds the user's settings and the win and loss counts, writes and reads them as a fixed sequence
 * of fields, and pushes them onto the running game and activity in apply. load and save must list
 * the fields in the same order. strings, restoreState and customDeal are never written, and
 * strings is rebuilt from language when it is first needed.
 */
package app.game;

import android.content.pm.ActivityInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.text.Strings;
import app.analytics.Analytics;

/** User options */
public class GameOptions {
    public int dealMode = 0;
    public boolean autoMove = false, hintsEnabled = true,
        soundEnabled = true, animations = true, showTimer = false, confirmExit = true;
    public String language = "en";
    public boolean fullScreen = true;
    public Strings strings;
    public float volume = 0.5f;
    /** 1 to 1,000,000 */
    public int gameNumber = 1;
    /** 0 -unspecified, 1 -sensor landscape, 2 -sensor portrait */
    public int orientation = 0;
    public int cardSize = 1;
    public int difficulty = 1;
    public int wins = 0, losses = 0;
    public float offsetX = -1.0f, offsetY = -1.0f;
    public int undoLimit = 0;
    public boolean hasExtraOption = false, restoreState = true;
    /** A deal outside the numbered series, which the game-over dialog does not continue; no command deals one. */
    public boolean customDeal = false;

    /**
     * Advances and wraps within 1..1000000: 5 gives 6, and 1000000 gives 1000000 % 1000000 + 1 =
     * 1.
     */
    public int nextGameNumber() {
        gameNumber = gameNumber % 1000000 + 1;
        return gameNumber;
    }
    /**
     * Reads the fields in exactly the order save writes them. hasExtraOption is present only from
     * version 3, so older data leaves it at its current value.
     */
    public void load(DataInputStream in, int version) throws IOException {
        dealMode = in.readInt();
        autoMove = in.readBoolean();
        hintsEnabled = in.readBoolean();
        soundEnabled = in.readBoolean();
        animations = in.readBoolean();
        showTimer = in.readBoolean();
        confirmExit = in.readBoolean();
        language = in.readUTF();
        fullScreen = in.readBoolean();
        volume = in.readFloat();
        gameNumber = in.readInt();
        orientation = in.readInt();
        cardSize = in.readInt();
        difficulty = in.readInt();
        wins = in.readInt();
        losses = in.readInt();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        undoLimit = in.readInt();
        if(version >= 3)
            hasExtraOption = in.readBoolean();
    }
    public void apply(GameView listener) {
        SolitaireGame model = listener.model;
        // strings is built once from language and then kept, so a later change to language does
        // not rebuild it while it is non-null.
        if(strings == null) strings = Strings.forLanguage(language);
        // Game settings go to the model only when its state is 0; otherwise the model keeps its
        // current settings.
        if(model.getState() == 0)
            model.applySettings(dealMode, autoMove, hintsEnabled, soundEnabled,
                animations, showTimer);
        // Values other than 0, 1 and 2 leave the requested orientation unchanged.
        switch(orientation) {
        case 0:
            listener.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            break;

        case 1:
            listener.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            break;

        case 2:
            listener.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            break;
        }
        // ready is overwritten only while the host reports pending.
        if(listener.host.pending)
            listener.host.ready = restoreState;
        Analytics.configure(volume, !fullScreen);
    }
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(dealMode);
        out.writeBoolean(autoMove);
        out.writeBoolean(hintsEnabled);
        out.writeBoolean(soundEnabled);
        out.writeBoolean(animations);
        out.writeBoolean(showTimer);
        out.writeBoolean(confirmExit);
        out.writeUTF(language);
        out.writeBoolean(fullScreen);
        out.writeFloat(volume);
        out.writeInt(gameNumber);
        out.writeInt(orientation);
        out.writeInt(cardSize);
        out.writeInt(difficulty);
        out.writeInt(wins);
        out.writeInt(losses);
        out.writeFloat(offsetX);
        out.writeFloat(offsetY);
        out.writeInt(undoLimit);
        // Always written, even though load reads it only for version 3 or later.
        out.writeBoolean(hasExtraOption);
    }
}
