/*
 * Loads eleven sound clips into a SoundPool and plays one per game event id. It keeps the last
 * event as state so that repeated or paired events, such as a pick-up followed by a put-down,
 * choose or suppress clips. Playback happens only when the fullScreen option is set and the volume
 * is above zero. release must be called to free the pool.
 */
package app.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obvora.patience.ads.R;

public class SoundPlayer {
  private final SoundPool soundPool;
  private final GameOptions settings;
  /**
   * Indexed by clip slot. Each slot holds a single SoundPool id at position 0.
   */
  private final int[][] soundIds;
  private final GameView game;
  /**
   * Last event id handled. It starts at 2, and 2 is also restored after unknown ids and the
   * victory clip.
   */
  private int state;

  public SoundPlayer(Context context, GameView controller, GameOptions settings) {
    this.game = controller;
    this.settings = settings;
    // Allows up to 16 simultaneous streams on the music stream.
    this.soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);

    int[][] sounds = new int[11][];
    sounds[0] = new int[] { this.soundPool.load(context, R.raw.deal35, 1) };
    sounds[1] = new int[] { this.soundPool.load(context, R.raw.get, 1) };
    sounds[2] = new int[] { this.soundPool.load(context, R.raw.put, 1) };
    sounds[3] = new int[] { this.soundPool.load(context, R.raw.move180, 1) };
    sounds[4] = new int[] { this.soundPool.load(context, R.raw.put180, 1) };
    sounds[5] = new int[] { this.soundPool.load(context, R.raw.collect, 1) };
    sounds[6] = new int[] { this.soundPool.load(context, R.raw.victory, 1) };
    sounds[7] = new int[] { this.soundPool.load(context, R.raw.defeat, 1) };
    sounds[8] = new int[] { this.soundPool.load(context, R.raw.flip1, 1) };
    sounds[9] = new int[] { this.soundPool.load(context, R.raw.flip01, 1) };
    sounds[10] = new int[] { this.soundPool.load(context, R.raw.deal36, 1) };

    this.soundIds = sounds;
    this.state = 2;
  }

  public void release() {
    this.soundPool.release();
  }

  public void playSound(int id) {
    int soundId;
    switch (id) {
      case 1:
        // After event 3 has already played the get clip, event 1 only updates the state. For
        // example, playSound(3) followed by playSound(1) gives a single get sound.
        if (this.state == 3) {
          this.state = 1;
          return;
        } else {
          soundId = this.soundIds[1][0];
          this.state = 1;
        }
        break;
      case 2:
        soundId = this.soundIds[2][0];
        this.state = 2;
        break;
      case 3:
        if (this.state == 3) {
          return;
        } else {
          soundId = this.soundIds[1][0];
          this.state = 3;
        }
        break;
      case 4:
        // When control type is 0 and the key-down state is 2, the get clip plays. Otherwise, after
        // event 1 or 3 the put180 clip plays, and after any other event the move180 clip plays.
        if (this.game.getControlType() == 0 && this.game.getStateOnKeyDown() == 2) {
          soundId = this.soundIds[1][0];
        } else {
          label21: {
            switch (this.state) {
              case 1:
                break;
              case 2:
              default:
                soundId = this.soundIds[3][0];
                break label21;
              case 3:
                break;
            }

            soundId = this.soundIds[4][0];
          }
        }

        this.state = 4;
        break;
      case 5:
        if (this.state == 5) {
          return;
        }

        soundId = this.soundIds[5][0];
        this.state = 5;
        break;
      case 6:
        soundId = this.soundIds[6][0];
        this.state = 2;
        break;
      case 7:
        if (this.state == 7) {
          return;
        }

        soundId = this.soundIds[7][0];
        this.state = 7;
        break;
      case 8:
        // A flip right after event 3 uses the flip01 clip instead of flip1.
        if (this.state == 3) {
          soundId = this.soundIds[9][0];
        } else {
          soundId = this.soundIds[8][0];
        }

        this.state = 8;
        break;
      case 0:
        // Game type 0 selects the deal35 clip, and any other type selects deal36.
        if (this.game.model.getGameType() == 0) {
          soundId = this.soundIds[0][0];
        } else {
          soundId = this.soundIds[10][0];
        }

        this.state = 0;
        break;
      // Unknown ids play nothing and reset the state to 2.
      default:
        this.state = 2;
        return;
    }

    if (this.settings.fullScreen && this.settings.volume > 0.0F) {
      // Plays at equal left and right volume, priority 1, no loop and normal rate.
      this.soundPool.play(
        soundId,
        this.settings.volume,
        this.settings.volume,
        1,
        0,
        1.0F
      );
    }
  }
}
