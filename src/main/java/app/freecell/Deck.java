package app.freecell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

///Holds the 52 cards and the shuffled deal order.
public class Deck
{
  //--Seed Shuffling----------------------------------------------------------
  private long rngState;

  /**
   * Next value of the linear congruential generator used for the deal.
   * @return Integer from 0 to 0x7FFF.
   */
  private int nextRandom()
  {
    // Computed in long arithmetic. Bits 16–30 depend only on the low 31 bits, so results match a
    // 32-bit version of this generator. From state 1: 214013 + 2531011 = 2745024, and 2745024 >>
    // 16 = 41.
    rngState = 214013 * rngState + 2531011;
    return (int)((rngState >> 16) & 0x7FFF);
  }

  private void setRngState(final int initialState)
  {
    rngState = initialState;
  }

 
  // Original deal order, unshuffled.
  private final CardInfo[] cards;
  // Deal order after shuffle.
  private final int[] order;
  // Number of cards remaining in the shuffled deal order.
  private int remaining;
  // Seed of the current deal.
  private int seed;
  // Picks a seed when none is given.
  private final Random random;

  public static final int[] invalidSeeds = { 11982, 146692, 186216,
    455889, 495505, 512118, 517776, 781948 };

  public Deck()
  {
    cards = new CardInfo[52];
    rngState = 1;
    int i = 0;

    // Cards are stored by value, then by third argument 0–3: index = 4 × (value − 1) + third
    // argument. For example, value 13 with 3 is index 51.
    for (int value = 1; value <= 13; ++value)
    {
      cards[i++] = new CardInfo(value, 0, 0);
      cards[i++] = new CardInfo(value, 1, 1);
      cards[i++] = new CardInfo(value, 1, 2);
      cards[i++] = new CardInfo(value, 0, 3);
    }

    order = new int[52];

    for (i = 0; i < 52; ++i)
      order[i] = i;

    // Used only to pick a seed when shuffle receives 0.
    random = new Random(System.currentTimeMillis());
  }

  public int draw()
  {
    // Draws run from order[0] up to order[51]. A 53rd draw, or a draw before any shuffle, indexes
    // 52 and throws.
    return order[(52 - 1) - --remaining];
  }

  public int cardIndex(final int row, final int col)
  {
    // Same layout as the constructor: row 3 with col 13 gives 51.
    return row + 4 * (col - 1);
  }

  public int getSeed()
  {
    return seed;
  }

  public CardInfo getCard(final int theCardIndex)
  {
    return cards[theCardIndex];
  }

  public boolean isValidSeed(final int seed)
  {
    for (int i = 0; i < invalidSeeds.length; ++i)
      if (invalidSeeds[i] == seed)
        return false;

    return true;
  }

  /// Restores a saved deal order and seed without shuffling.
  public void read(final DataInputStream inputStream) throws IOException
  {
    // Values are taken as stored and remaining is left as it was, so shuffle(false, …) must follow
    // before dealing.
    for (int i = 0; i < 52; ++i)
      order[i] = inputStream.readInt();

    seed = inputStream.readInt();
  }

  /**
   * Shuffle the cards.
   *
   * @param forceShuffle Build a new deal order; otherwise only restart dealing.
   * @param seed Seed of the deal; 0 picks a random valid one.
   */
  public void shuffle(final boolean forceShuffle, int seed)
  {
    if (forceShuffle)
    {
      if (seed == 0)
      {
        // Random seeds fall in 1–1000000 and skip the seeds listed in invalidSeeds.
        do
          seed = random.nextInt(1000000) + 1;
        while (!isValidSeed(seed));
      }

      this.seed = seed;
      setRngState(seed);

      // deal order drawn from the seeded linear congruential generator
      final int[] tempOrder = new int[52];
      int deckSize = 52;

      for (int i = 0; i < 52; ++i)
        tempOrder[i] = i;

      for (int i = 0; i < 52; ++i)
      {
        // Each pick moves the last unpicked card into the gap, so all 52 indices appear exactly
        // once, and the same seed always gives the same order.
        final int nextCardIndex = nextRandom() % deckSize;
        order[i] = tempOrder[nextCardIndex];
        tempOrder[nextCardIndex] = tempOrder[--deckSize];
      }
    }

    // Without forceShuffle only remaining is reset, so the previous order is dealt again.
    remaining = 52;
  }

  public void write(final DataOutputStream outputStream) throws IOException
  {
    for (int i = 0; i < 52; ++i)
      outputStream.writeInt(order[i]);

    outputStream.writeInt(seed);
  }
}
