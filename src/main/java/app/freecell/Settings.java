/*
 * Holds the game options, with defaults set in the constructor and stored as a binary stream. read
 * restores them according to a file version, and write always emits the newest layout. apply
 * pushes the values into the engine, the activity's requested orientation, the host's fullscreen
 * readiness and the analytics setup.
 */
package app.freecell;

import android.content.pm.ActivityInfo;

import app.lang.LocalizedStrings;
import app.analytics.Analytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Options for the game.
 */
public class Settings
{
  public boolean animate;
  public int drawCount;
  public boolean showTimer;
  public boolean showHints;
  public int cardStyle;
  public boolean confirmExit;
  public boolean keepScore;
  public String language;
  public boolean autoScale;
  public float scale;
  public int seed;
  public int orientation;
  public int dealSpeed;
  public int scoring;
  public int undoLimit;
  public float offsetX;
  public float offsetY;
  public int handicap;
  public boolean keepScreenOn;
  public boolean showFullscreen;
  public LocalizedStrings locale;

  public Settings()
  {
    animate = true;
    drawCount = 2;
    showTimer = true;
    showHints = true;
    cardStyle = 1;
    confirmExit = true;
    keepScore = true;
    language = "en";
    autoScale = true;
    scale = 0.5F;
    // The default seed of 1 lies inside the 1 to 1000000 range that nextSeed cycles through.
    seed = 1;
    orientation = 0;
    dealSpeed = 1;
    scoring = 0;
    undoLimit = 0;
    offsetX = -1;
    offsetY = -1;
    handicap = 0;
    keepScreenOn = false;
    showFullscreen = true;
  }

  /**
   * Advances the seed through 1 to 1000000 and wraps around: 999999 becomes 1000000, and 1000000
   * becomes 0 + 1 = 1.
   */
  public int nextSeed()
  {
    return seed = (seed % 1000000) + 1;
  }

  /**
   * Fields that a given file version does not contain are left at the value they already hold; on
   * a fresh object, these are the constructor defaults.
   */
  public void read(final DataInputStream inputStream, final int fileVersion)
    throws IOException
  {
    if (fileVersion >= 6)
      animate = inputStream.readBoolean();

    if (fileVersion >= 10)
    {
      drawCount = inputStream.readInt();
      showTimer = inputStream.readBoolean();

      if (fileVersion >= 15)
        showHints = inputStream.readBoolean();

      cardStyle = inputStream.readInt();
    }
    else
      drawCount = inputStream.readBoolean() ? 2 : 0;

    confirmExit = inputStream.readBoolean();
    keepScore = inputStream.readBoolean();
    language = inputStream.readUTF();

    if (fileVersion >= 12)
    {
      autoScale = inputStream.readBoolean();
      scale = inputStream.readFloat();
    }

    seed = inputStream.readInt();

    if (fileVersion >= 6)
      orientation = inputStream.readInt();

    if (fileVersion >= 5)
      dealSpeed = inputStream.readInt();

    if (fileVersion >= 7)
      scoring = inputStream.readInt();

    if (fileVersion >= 13)
      undoLimit = inputStream.readInt();

    if (fileVersion >= 6)
    {
      offsetX = inputStream.readFloat();
      offsetY = inputStream.readFloat();
    }

    if (fileVersion >= 8)
    {
      // The handicap is read from version 8 on, so the stream stays aligned, but for versions
      // below 11 the value read is replaced with 0.
      handicap = inputStream.readInt();

      if (fileVersion < 11)
        handicap = 0;
    }

    if (fileVersion < 7)
    {
      // For files older than 7, a dealSpeed of 1 is raised to 2, and scoring is set to 2 whatever
      // was stored.
      if (dealSpeed == 1)
        dealSpeed = 2;

      scoring = 2;
    }

    if (fileVersion >= 14)
      keepScreenOn = inputStream.readBoolean();
  }

  public void apply(final FreecellView callback)
  {
    final SolitaireEngine engine = callback.game;

    // The locale is built from language only while it is null, so a later change to language has
    // no effect through this path once a locale exists.
    if (locale == null)
      locale = LocalizedStrings.forLanguage(language);

    // Move tracking is only set while the engine phase is 0.
    if (engine.getPhase() == 0)
      engine.setTrackMoves(animate);

    engine.setStrategy(cardStyle);

    // Orientation values other than 0, 1 and 2 leave the activity's requested orientation as it
    // was.
    switch (orientation)
    {
    case 0:
      callback.host.activity.setRequestedOrientation(
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      break;
    case 1:
      callback.host.activity.setRequestedOrientation(
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      break;
    case 2:
      callback.host.activity.setRequestedOrientation(
          ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      break;
    }

    // The host's ready flag takes showFullscreen only while the host is pending.
    if (callback.host.pending)
      callback.host.ready = showFullscreen;

    // Analytics receives the scale together with the inverse of autoScale.
    Analytics.configure(scale, !autoScale);
  }

  /**
   * Fields are written in the same order read consumes them when fileVersion passes every check;
   * showFullscreen and locale are not part of the stream.
   */
  public void write(final DataOutputStream outputStream) throws IOException
  {
    outputStream.writeBoolean(animate);
    outputStream.writeInt(drawCount);
    outputStream.writeBoolean(showTimer);
    outputStream.writeBoolean(showHints);
    outputStream.writeInt(cardStyle);
    outputStream.writeBoolean(confirmExit);
    outputStream.writeBoolean(keepScore);
    outputStream.writeUTF(language);
    outputStream.writeBoolean(autoScale);
    outputStream.writeFloat(scale);
    outputStream.writeInt(seed);
    outputStream.writeInt(orientation);
    outputStream.writeInt(dealSpeed);
    outputStream.writeInt(scoring);
    outputStream.writeInt(undoLimit);
    outputStream.writeFloat(offsetX);
    outputStream.writeFloat(offsetY);
    outputStream.writeInt(handicap);
    outputStream.writeBoolean(keepScreenOn);
  }
}
