/*
 * Deals the 52 cards in an order derived from a game number, so the same number always yields the
 * same deal. deal fills order, nextCard walks that order from the end, and save/load keep the
 * order and the number as 53 ints in the same sequence.
 */
package app.game;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/** Manage shuffling and dealing of each new game */
public class Deck {
    private final CardSprite[] cards;
    private final Random random;
    private final int[] order;
    private int gameNumber;
    private long seed;
    private int dealIndex;

    /**
     * The cards are built as four runs of ranks 1 to 13, so index n holds rank n % 13 + 1 of run n
     * / 13; e.g. index 14 is rank 2 of run 1.
     */
    public Deck() {
        cards = new CardSprite[52];
        seed = 1;
        int i = 0;
        for(int j = 1; j <= 13; j ++, i ++)
            cards[i] = new CardSprite(j, 0, 0);
        for(int j = 1; j <= 13; j ++, i ++)
            cards[i] = new CardSprite(j, 1, 1);
        for(int j = 1; j <= 13; j ++, i ++)
            cards[i] = new CardSprite(j, 1, 2);
        for(int j = 1; j <= 13; j ++, i ++)
            cards[i] = new CardSprite(j, 0, 3);
        order = new int[52];
        for(int j = 0; j < 52; j ++)
            order[j] = j;
        random = new Random(System.currentTimeMillis());
        gameNumber = 0;
    }
    /**
     * Returns bits 16 to 30 of the updated seed, so every result lies in 0..32767.
     */
    private int nextRandom() {
        seed = seed * 214013 + 2531011;
        return (int)(seed >> 16 & 0x7fff);
    }
    private void setSeed(int seed) {
        this.seed = seed;
    }
    /**
     * Counts down from the 52 that deal sets, so a 53rd call without a new deal goes out of
     * bounds.
     */
    public int nextCard() {
        return order[--dealIndex];
    }
    public int getGameNumber() {
        return gameNumber;
    }
    public CardSprite getCard(int n) {
        return cards[n];
    }
    public void load(DataInputStream in) throws IOException {
        for(int i = 0; i < 52; i ++)
            order[i] = in.readInt();
        gameNumber = in.readInt();
    }
    public void deal(boolean shuffle, int gameNumber) {
        if(shuffle) {
            if(gameNumber == 0)
                gameNumber = random.nextInt(1000000) + 1;
            Log.i("GolfSolitaire", "gameNo: " + gameNumber);
            this.gameNumber = gameNumber;
            setSeed(gameNumber);
            int[] a = new int[52];
            for(int i = 0; i < 52; i ++) a[i] = i;
            for(int i = 0, k = 52; i < 52; i ++) {
                // Takes one of the k indices not yet placed and moves the last unplaced one into
                // its slot; e.g. a draw of 100 with k = 52 gives j = 48.
                int j = nextRandom() % k;
                order[i] = a[j];
                a[j] = a[-- k];
            }
        }
        dealIndex = 52;
    }
    public void save(DataOutputStream out) throws IOException {
        for(int i = 0; i < 52; i ++)
            out.writeInt(order[i]);
        out.writeInt(gameNumber);
    }
}
