/*
 * Models a 52-card deck whose deal order comes from a game number. newGame seeds a linear
 * congruential generator with that number and shuffles, so a given number always gives the same
 * order. drawCard then hands out order entries from the back, and it relies on newGame having set
 * the remaining count. save and load write and read the 52 order entries followed by the game
 * number.
 */
package app.options;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class Deck {
    // Random number generator used for shuffling
    private long seed = 1;

    private int nextRandom() {
        // Linear congruential step; keeping bits 16 to 30 puts the result in 0..32767. From seed
        // 1: 1*214013+2531011 = 2745024, which shifted right by 16 gives 41.
        seed = seed * 214013 + 2531011;
        return (int) ((seed >> 16) & 0x7fff);
    }

    private void setSeed(int seedIn) {
        seed = seedIn;
    }

    // Cards indexed by cardno
    private final Card[] cards = new Card[52];

    // Card order
    private final int order[];

    // Cards remaining
    private int remaining;

    private final Random random;
    private int gameNumber;

    /**
     * Fills cards so that index = suit*13 + (no-1), the same formula as cardIndex. Suits 0 and 3
     * pass 0 as the second argument, suits 1 and 2 pass 1.
     */
    public Deck() {
        int numbered = 0;
        for (int no = 1; no <= 13; no++) {
            cards[numbered++] = new Card(no, 0, 0);
        }
        for (int no = 1; no <= 13; no++) {
            cards[numbered++] = new Card(no, 1, 1);
        }
        for (int no = 1; no <= 13; no++) {
            cards[numbered++] = new Card(no, 1, 2);
        }
        for (int no = 1; no <= 13; no++) {
            cards[numbered++] = new Card(no, 0, 3);
        }

        order = new int[52];
        for (int no = 0; no < 52; no++) {
            order[no] = no;
        }

        random = new Random(System.currentTimeMillis());
        gameNumber = 0;
    }

    public int drawCard() {
        // Because of the pre-decrement, the first draw after newGame returns order[51] and the
        // 52nd returns order[0].
        return order[--remaining];
    }

    public int cardIndex(int suit, int no) {
        // Example: suit 2, no 5 gives 2*13+5-1 = 30.
        return suit * 13 + no - 1;
    }

    public int getGameNumber() {
        return gameNumber;
    }

    public Card getCard(int index) {
        return cards[index];
    }

    public void load(DataInputStream input) throws IOException {
        for (int no = 0; no < 52; no++) {
            order[no] = input.readInt();
        }
        gameNumber = input.readInt();
    }

    public void newGame(boolean allowShuffle, int gameNumber) {
        if (allowShuffle) {
            if (gameNumber == 0) {
                // pick a random game number
                gameNumber = 1 + random.nextInt(1000000);
            }

            Log.i("Yukon", "gameNo: " + gameNumber);
            this.gameNumber = gameNumber;
            setSeed(gameNumber);

            // shuffle
            int[] cards = new int[52];

            for (int no = 0; no < 52; no++) {
                cards[no] = no;
            }
            int len = 52;
            for (int no = 0; no < 52; no++) {
                // Picks one of the len values not yet placed, then moves the last unplaced value
                // into the hole, so each index lands in order exactly once.
                int swap = nextRandom() % len;
                order[no] = cards[swap];
                cards[swap] = cards[--len];
            }
        }
        // Reset even when shuffling is off, so the existing order is dealt again.
        remaining = 52;
    }

    public void save(DataOutputStream output) throws IOException {
        for (int no = 0; no < 52; no++) {
            output.writeInt(order[no]);
        }
        output.writeInt(gameNumber);
    }
}
