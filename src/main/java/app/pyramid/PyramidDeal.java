/*
 * Keeps a 52-card deck and a deal order. shuffle fills the order from a numbered game's seed, draw
 * hands out indexes from its end, and getCard maps an index to its Card. read and write save and
 * restore the order and game number; read leaves the draw position alone.
 */
package app.pyramid;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class PyramidDeal
{
    private long seed = 1;
    private final Card[] cards;
    private final int[] order;
    private int cardsLeft;
    private final Random random;
    private int gameNo;

    public PyramidDeal() 
    {
        // Four runs of ranks 1 to 13, so index = 13 * run + rank - 1; index 13 is rank 1 of the
        // second run.
        int n = 0;
        cards = new Card[52];
        for (int i=1; i<=13; ++i)
            cards[n++] = new Card(i, 0, 0);
        for (int i=1; i<=13; ++i)
            cards[n++] = new Card(i, 1, 1);
        for (int i=1; i<=13; ++i)
            cards[n++] = new Card(i, 1, 2);
        for (int i=1; i<=13; ++i)
            cards[n++] = new Card(i, 0, 3);
        
        order = new int[52];
        for (int i=0; i<52; ++i)
            order[i] = i;

        random = new Random(System.currentTimeMillis());
        gameNo = 0;
    }

    private int nextRandom() 
    {
        // Linear congruential step in long arithmetic; the result keeps bits 16 to 30, a value in
        // 0..32767.
        seed = (seed * 214013 + 2531011);
        return (int)(seed >> 16 & 0x7FFF);
    }

    private void setSeed(int u) 
    {
        seed = u;
    }

    public int draw() 
    {
        // Deals from the end of order; cardsLeft must be above 0, and in this class only shuffle
        // sets it.
        return order[--cardsLeft];
    }

    public int getGameNo() 
    {
        return gameNo;
    }

    public Card getCard(int i) 
    {
        return cards[i];
    }

    public void read(DataInputStream in, int version) throws IOException 
    {
        for (int i=0; i<52; ++i)
            order[i] = in.readInt();
        
        if (version >= 6)
            gameNo = in.readInt();
    }

    public void shuffle(boolean ms, int seed) 
    {
        if (ms) {
            // A zero seed draws a fresh game number in 1..1000000 from the time-seeded Random.
            if (seed == 0) 
                seed = random.nextInt(1000000)+1;
            Log.i("Pyramid","gameNo: " + seed);
            gameNo = seed;
            setSeed(seed);
            
            int[] t = new int[52];
            for (int i=0; i<52; ++i)
                t[i] = i;
            
            int n = 52;
            // Draws without replacement: take t[u], move the last unused entry into slot u and
            // shrink n; for i = 0, u = r % 52 and t[51] fills the gap.
            for (int i=0; i<52; ++i) {
                int u = nextRandom() % n;
                order[i] = t[u];
                t[u] = t[--n];
            }
        }
        // With ms false the order is kept as is, for example after read, and only the draw
        // position resets.
        cardsLeft = 52;
    }
    public void write(DataOutputStream out) throws IOException
    {
        for (int i=0; i<52; ++i)
            out.writeInt(order[i]);
        
        out.writeInt(gameNo);
    }
}
