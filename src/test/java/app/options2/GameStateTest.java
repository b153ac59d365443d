package app.options2;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
        assertEquals(1, game.getStackSize(2));
        lay(2, 13 + 7, 6, 5);   // diamonds 8, clubs 7, clubs 6
        assertEquals(1, game.getStackSize(2));
        assertEquals(0, game.getRunLength(2, 0, false, 1));
        start(3);
        lay(2, 13 + 7, 6, 5);
        assertEquals(2, game.getStackSize(2));
    }

    @Test
    public void theGameNumberFixesTheDealAndRestartReplaysIt() {
        game.setOptions(2, true, false, false);
        game.newGame(true, 4242);
        int top = game.getPiles().getPile(0).topCard();
        int hidden = game.getPiles().getPile(12).topCard();
        game.newGame(false, 0);
        assertEquals(top, game.getPiles().getPile(0).topCard());
        game.setOptions(1, true, false, false);
        game.newGame(false, 0);
        assertEquals(top, game.getPiles().getPile(0).topCard());
        game.newGame(true, 4243);
        game.newGame(true, 4242);
        assertEquals(hidden, game.getPiles().getPile(12).topCard());
        assertEquals(60, size(0));
        assertEquals(5, size(12));
        assertEquals(4, size(21));
    }

    @Test
    public void storeRoundTripsAndAForeignFormatIsRefused() throws IOException {
        game.setOptions(1, false, true, false);
        game.newGame(true, 99);
        game.move(0, false, false);
        game.moveToFoundation(5, false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        game.writeState(new DataOutputStream(bytes));

        GameState copy = new GameState(null);
        copy.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 15);
        assertEquals(4, copy.getPhase());
        assertEquals(1, copy.getVariant());
        assertEquals(59, copy.getPiles().getPile(0).size());
        assertEquals(game.getPiles().getPile(5).topCard(), copy.getPiles().getPile(5).topCard());
        assertFalse(copy.isCheckingEnabled());

        try {
            copy.readState(new DataInputStream(new ByteArrayInputStream(new byte[16])), 15);
            fail();
        } catch (IOException expected) {
        }
    }
}
