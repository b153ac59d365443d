package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The nine piles of a Golf table: pile 0 the stock, pile 1 the waste, piles 2..8 the columns.
 * Deal type 0 uses 7 columns of 5, type 1 six columns of 6 (pile 8 then stays empty).
 */
public class TableLayout2 {
    /** Columns in play for the table built last; piles 2..TABLEAU_COUNT+1. */
    public static int TABLEAU_COUNT = 7;

    private final Pile[] piles;

    public TableLayout2(int gameType) {
        TABLEAU_COUNT = gameType == 1 ? 6 : 7;
        piles = new Pile[9];
        piles[0] = new Pile(0, 52);
        piles[1] = new Pile(1, 52);
        for (int i = 2; i < piles.length; i++) {
            piles[i] = new Pile(2, 52);
        }
    }

    public Pile getPile(int index) {
        return piles[index];
    }

    /** The same pile as getPile; GameView calls it by this name. */
    public Pile get(int index) {
        return piles[index];
    }

    public void clear() {
        for (Pile pile : piles) {
            pile.clear();
        }
    }

    public void save(DataOutputStream out) throws IOException {
        for (Pile pile : piles) {
            pile.save(out);
        }
    }

    public void load(DataInputStream in) throws IOException {
        for (Pile pile : piles) {
            pile.load(in);
        }
    }
}
