/*
 * Exercises GameState's move rules directly, with no view. start sets a variant and a seeded deal
 * and then clears every pile. lay can therefore place exact cards before each check of drops,
 * movable run size and the move record.
 */
package app.options2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Spider rules the jobs rest on (four-suit deck: card id = deck * 52 + suit * 13 + rank - 1). */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
    private final GameState game = new GameState(null);

    private void lay(int pile, int... cards) {
        game.getPiles().getPile(pile).clear();
        for (int card : cards)
            game.getPiles().getPile(pile).push(card);
    }

    private int size(int pile) {
        return game.getPiles().getPile(pile).size();
    }

    private void start(int variant) {
        game.setOptions(variant, true, false, false);
        // Seed 7 is dealt only to get a started game; the clear that follows leaves no dealt card.
        game.newGame(true, 7);
        game.getPiles().clear();
    }

    @Test
    public void illegalDropsReturnTheCardsAndRecordNothing() {
        start(2);
        lay(2, 4);          // clubs 5
        lay(3, 13 + 7);     // diamonds 8
        lay(4);
        lay(14, 30);        // column 4 is empty but still has a face-down card
        // A lift from column 2 followed by a drop. Each illegal drop must put the card back,
        // return to phase 1 and add nothing to the move record.
        game.moveStack(2, false, false, true);
        game.moveToFoundation(3, false);
        assertEquals(1, game.getPhase());
        game.moveStack(2, false, false, true);
        game.moveToFoundation(4, false);
        assertEquals(1, size(2));
        assertEquals(0, size(4));
        assertNull(game.getNextMove());
        assertEquals(0, game.getMoveCount());
    }

    @Test
    public void onlyOneSuitRunsMoveUnlessTheVariantIsRelaxed() {
        start(2);
        lay(2, 13 + 9, 6, 5);   // diamonds 10, clubs 7, clubs 6
        // Variant 2 counts one movable card in both layouts here, while variant 3 counts the clubs
        // 7 and 6 together.
        assertEquals(1, game.getStackSize(2));
        lay(2, 13 + 7, 6, 5);   // diamonds 8, clubs 7, clubs 6
        assertEquals(1, game.getStackSize(2));
        assertEquals(0, game.getRunLength(2, 0, false, 1));
        start(3);
        lay(2, 13 + 7, 6, 5);
        assertEquals(2, game.getStackSize(2));
    }
}
