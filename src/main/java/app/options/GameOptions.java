/*
 * Holds user settings and play statistics as public fields. save writes them in a fixed order, and
 * load reads them back in that order, guided by the version number of the stored data. Fields that
 * a given version did not store are skipped and keep their current values. apply pushes the
 * settings out to the game and the hosting activity: it builds the language strings once, passes
 * the deal options only when the game state is 0, and sets the screen orientation, the quit
 * confirmation and the analytics card settings.
 */
package app.options;

import android.content.pm.ActivityInfo;

import app.analytics.Analytics;
import app.strings.Strings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameOptions {
    // Game options
    public int deal = 0;
    public boolean drawThree = false;
    public boolean autoMove = false;
    public boolean showHints = true;
    public boolean soundOn = true;
    public boolean animate = true;
    public boolean saveOnExit = true;
    public String language = "en";
    public boolean useLargeCards = true;
    public float cardScale = 0.5f;

    /**
     * Kept in 1..1000000 by nextGameNumber.
     */
    public int gameNumber = 1;
    public int orientation = 0;
    // 0 = Auto, 1 = Landscape, 2 = Portrait

    public int scoreMode = 0;

    public int timerMode = 1;

    public int undoLimit = 0;

    public Strings strings;
    public int hintCount = 0;

    public float bestTime = -1.0f;
    public float bestScore = -1.0f;
    public int wins = 0;
    public boolean fullscreen = false;
    public boolean confirmQuit = true;

    /**
     * Reads fields in the same order save writes them. Each version check skips a field that older
     * data lacks, leaving that field at its current value.
     */
    public void load(DataInputStream input, int version) throws IOException {
        deal = input.readInt();
        drawThree = input.readBoolean();
        if (version >= 6) {
            autoMove = input.readBoolean();
        }
        showHints = input.readBoolean();
        if (version >= 5) {
            soundOn = input.readBoolean();
            animate = input.readBoolean();
        }
        saveOnExit = input.readBoolean();
        // Data at version 2 or below stores one extra boolean after saveOnExit; it is read and
        // discarded so that later fields stay aligned.
        if (version <= 2) {
            // Value only stored by older versions; skipped
            input.readBoolean();
        }
        language = input.readUTF();
        if (version >= 3) {
            useLargeCards = input.readBoolean();
            cardScale = input.readFloat();
        }
        if (version >= 2) {
            gameNumber = input.readInt();
        }
        orientation = input.readInt();
        scoreMode = input.readInt();
        timerMode = input.readInt();
        undoLimit = input.readInt();
        hintCount = input.readInt();
        bestTime = input.readFloat();
        bestScore = input.readFloat();
        wins = input.readInt();
        if (version >= 4) {
            fullscreen = input.readBoolean();
        }
    }

    public void apply(GameView actionHandler) {
        YukonGame gameState = actionHandler.model;

        // Strings are built only once, so a later language change is not picked up here while
        // strings is already set.
        if (strings == null) {
            strings = Strings.forLanguage(language);
        }

        // Deal options are passed to the game only while its state is 0.
        if (gameState.getState() == 0) {
            gameState.setGameOptions(deal, drawThree, autoMove);
        }
        // Values other than 0, 1 and 2 leave the requested orientation unchanged.
        switch (orientation) {
            case 0:
                actionHandler.host.activity.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 1:
                actionHandler.host.activity.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 2:
                actionHandler.host.activity.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }
        // confirmQuit reaches host.ready only while host.pending is set.
        if (actionHandler.host.pending) {
            actionHandler.host.ready = confirmQuit;
        }
        // The second argument is the inverse of useLargeCards.
        Analytics.configure(cardScale, !useLargeCards);
    }

    public void save(DataOutputStream output) throws IOException {
        output.writeInt(deal);
        output.writeBoolean(drawThree);
        output.writeBoolean(autoMove);
        output.writeBoolean(showHints);
        output.writeBoolean(soundOn);
        output.writeBoolean(animate);
        output.writeBoolean(saveOnExit);
        output.writeUTF(language);
        output.writeBoolean(useLargeCards);
        output.writeFloat(cardScale);
        output.writeInt(gameNumber);
        output.writeInt(orientation);
        output.writeInt(scoreMode);
        output.writeInt(timerMode);
        output.writeInt(undoLimit);
        output.writeInt(hintCount);
        output.writeFloat(bestTime);
        output.writeFloat(bestScore);
        output.writeInt(wins);
        output.writeBoolean(fullscreen);
    }

    public int nextGameNumber() {
        // Wraps around: 999999 becomes 1000000, 1000000 becomes 1, and 0 becomes 1.
        return gameNumber = (gameNumber % 1000000) + 1;
    }
}
