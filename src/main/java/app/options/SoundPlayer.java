package app.options;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obvora.patience.ads.R;

/**
 * The game's sounds: 1 a card lifted, 2 cards put down, 5 a card onto a foundation, 6 the win.
 * They play only with the sound option on (useLargeCards) and a volume (cardScale) above 0.
 */
public class SoundPlayer {
    private final SoundPool soundPool;
    private final GameOptions settings;
    private final int[] soundIds;
    private int state;

    public SoundPlayer(Context context, GameView controller, GameOptions settings) {
        this.settings = settings;
        this.soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        this.soundIds = new int[] {
                soundPool.load(context, R.raw.get, 1),
                soundPool.load(context, R.raw.put, 1),
                soundPool.load(context, R.raw.collect, 1),
                soundPool.load(context, R.raw.victory, 1)};
        this.state = 2;
    }

    public void release() {
        soundPool.release();
    }

    /**
     * The state records the last event: a repeated foundation sound in one chain of auto-moves
     * plays once. Unknown ids play nothing.
     */
    public void play(int id) {
        int soundId;
        switch (id) {
            case 1:
                soundId = soundIds[0];
                break;
            case 2:
                soundId = soundIds[1];
                break;
            case 5:
                if (state == 5) {
                    return;
                }
                soundId = soundIds[2];
                break;
            case 6:
                soundId = soundIds[3];
                break;
            default:
                return;
        }
        state = id;
        if (settings.useLargeCards && settings.cardScale > 0.0F) {
            soundPool.play(soundId, settings.cardScale, settings.cardScale, 1, 0, 1.0F);
        }
    }
}
