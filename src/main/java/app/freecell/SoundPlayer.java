package app.freecell;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obvora.patience.ads.R;

/**
 * The game's sounds. It plays only while sound is on (Settings.autoScale) at a volume above 0
 * (Settings.scale).
 */
public class SoundPlayer {
    public static final int DEAL = 0, GET = 1, PUT = 2, MOVE = 3, COLLECT = 4, VICTORY = 5, DEFEAT = 6;

    private final SoundPool soundPool;
    private final Settings settings;
    private final int[] soundIds;
    private int last = -1;

    public SoundPlayer(Context context, Settings settings) {
        this.settings = settings;
        this.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        int[] resources = { R.raw.deal52, R.raw.get, R.raw.put, R.raw.move180, R.raw.collect, R.raw.victory, R.raw.defeat, R.raw.put180 };
        soundIds = new int[resources.length];
        for (int i = 0; i < resources.length; ++i) {
            soundIds[i] = soundPool.load(context, resources[i], 1);
        }
    }

    /** A move right after a pick-up lands with the short put sound instead of the slide. */
    public void playSound(int event) {
        int slot = event == MOVE && last == GET ? 7 : event;
        last = event;
        if (settings.autoScale && settings.scale > 0.0f) {
            soundPool.play(soundIds[slot], settings.scale, settings.scale, 1, 0, 1.0f);
        }
    }

    public void release() {
        soundPool.release();
    }
}
