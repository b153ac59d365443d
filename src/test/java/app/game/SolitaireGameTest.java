/*
 * Checks SolitaireGame's play rules directly, with no view: moves builds a position with one
 * chosen card on the waste and one on column 2, and counts the moves findMoves reports for that
 * column. The cases cover ranks one apart, a King on the waste with and without the redeal flag,
 * and King-Ace wrap. The second test saves a six-column deal to bytes and checks that loading it
 * rebuilds every pile.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Golf's rank rules: one up or down, with the wrap and King options. */
@RunWith(RobolectricTestRunner.class)
public class SolitaireGameTest {

    /** Deck index of rank r in the first group. */
    private static int card(int rank) {
        // Rank 1 maps to index 0, so card(13) is 12.
        return rank - 1;
    }

    private static int moves(boolean redeal, boolean wrap, int waste, int column) {
        SolitaireGame game = new SolitaireGame(null);
        game.applySettings(0, false, redeal, wrap, false, false);
        game.finishGame(true, 1);
        // The waste is emptied and given one card, and the chosen card goes on top of column 2.
        // For moves(true, false, 5, 6), a 6 on a 5 is one rank up, so findMoves reports one move.
        game.getPiles().getPile(1).clear();
        game.getPiles().getPile(1).addCard(card(waste));
        game.getPiles().getPile(2).addCard(card(column));
        return game.findMoves(2).size();
    }

    @Test
    public void ranksPlayOneUpOrDownWithKingAndWrapRules() {
        assertEquals(1, moves(true, false, 5, 6));
        assertEquals(1, moves(true, false, 5, 4));
        assertEquals(0, moves(true, false, 5, 7));
        assertEquals(1, moves(true, false, 13, 12));
        assertEquals(0, moves(false, false, 13, 12));
        // King on the waste and Ace on the column play only with wrap on, and the reverse case
        // with wrap on also plays.
        assertEquals(0, moves(true, false, 13, 1));
        assertEquals(1, moves(true, true, 13, 1));
        assertEquals(1, moves(false, true, 1, 13));
    }

    @Test
    public void sixColumnDealUsesAllCardsAndSurvivesSaveAndLoad() throws Exception {
        SolitaireGame game = new SolitaireGame(null);
        // A first setting of 1 leaves 16 cards in the stock and pile 8 empty; the round trip
        // compares the sizes of piles 0 to 8 and the top card of pile 7.
        game.applySettings(1, false, true, true, false, false);
        game.finishGame(true, 77);
        assertEquals(6, TableLayout2.TABLEAU_COUNT);
        assertEquals(16, game.getPiles().getPile(0).size());
        assertEquals(0, game.getPiles().getPile(8).size());
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        game.save(new java.io.DataOutputStream(bytes));
        SolitaireGame loaded = new SolitaireGame(null);
        loaded.load(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())), 3);
        for (int p = 0; p < 9; p++) {
            assertEquals(game.getPiles().getPile(p).size(), loaded.getPiles().getPile(p).size());
        }
        assertEquals(game.getPiles().getPile(7).peekTop(), loaded.getPiles().getPile(7).peekTop());
    }
}
