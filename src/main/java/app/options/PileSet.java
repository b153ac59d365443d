package app.options;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The 18 piles of a Yukon table: 0..3 the foundations, 4..10 the face-up columns and 11..17 the
 * hidden row under column n - 7.
 */
public class PileSet {
    private final Pile[] piles = new Pile[18];

    public PileSet() {
        for (int i = 0; i < 18; i++) {
            piles[i] = new Pile(i < 4 ? 0 : i < 11 ? 1 : 2, 52);
        }
    }

    public Pile getPile(int index) {
        return piles[index];
    }

    public void reset() {
        clear();
    }

    public void clear() {
        for (Pile pile : piles) {
            pile.clear();
        }
    }

    public void save(DataOutputStream output) throws IOException {
        for (Pile pile : piles) {
            pile.save(output);
        }
    }

    public void load(DataInputStream input) throws IOException {
        for (Pile pile : piles) {
            pile.load(input);
        }
    }
}
