/*
 * Holds a 104-card deck and a permutation of card indices that is dealt from its end. buildCards
 * fills the card table once from the suit mode. newGame seeds a small linear congruential
 * generator with the game number and shuffles the order, and drawIndex then walks that order
 * downward. writeState and readState save and restore the order with the game number, so
 * newGame(false, ...) can replay a reloaded deal.
 */
package app.options2;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class CardDeck
{
	private final Card[] cards = new Card[104];
	private final int[] order = new int[104];
	private long rngState = 1;
	private int remaining;
	private final Random random;
	private int gameNumber;

	public CardDeck(int decks)
	{
		// Identity order until the first fresh shuffle, so dealing before one yields cards in
		// table order.
		for (int i = 0; i < 104; i++)
			order[i] = i;

		buildCards(decks);

		random = new Random(System.currentTimeMillis());
		gameNumber = 0;
	}


	// Return pseudo-random number in range [0,32767]

	private int nextRandom()
	{
		// Each call advances the 64-bit state and keeps bits 16 to 30. Example: from seed 1 the
		// state becomes 2745024, and 2745024 >> 16 is 41.
		return (int)((rngState = rngState * 214013L + 2531011L) >> 16 & 32767);
	}

	private void setSeed(int seed)
	{
		rngState = seed;
	}

	public void copyTo(CardDeck dest)
	{
		dest.remaining = remaining;

		for (int i = 0; i < 104; i++)
			dest.order[i] = order[i];
	}


	// Return the next card index from the shuffle

	public int drawIndex()
	{
		// Pre-decrement: after newGame sets remaining to 104 the first call returns order[103],
		// and only 104 calls fit before the next newGame.
		return order[--remaining];
	}


	public int getGameNumber()
	{
		return gameNumber;
	}

	
	public Card getCard(int ndx)
	{
		return cards[ndx];
	}


	// game number added in version 11

	public void readState(DataInputStream dat, int version) throws IOException
	{
		for (int i = 0; i < 104; i++)
		{
			int ndx = dat.readInt();
			order[i] = ndx;
		}

		if (version >= 11)
			gameNumber = dat.readInt();
	}


	public void newGame(boolean freshShuffle, int gameNo)
	{
		if (freshShuffle)
		{
			// a game number of 0 picks a random game

			if (gameNo == 0)
				gameNo = random.nextInt(1000000) + 1;

			Log.i("Spider", "gameNo: " + gameNo);
			gameNumber = gameNo ;
			setSeed(gameNo);

			int avail[] = new int[104];
			int sof = avail.length;

			for (int ndx = 0; ndx < sof; ndx++)
				avail[ndx] = ndx;

			for (int i = 0; i < avail.length; i++)
			{
				// Picks from the first sof live entries and moves the last live entry into the
				// hole, so each index lands in order exactly once. With seed 1 the first pick is
				// 41 % 104 = 41.
				int ndx = nextRandom() % sof;
				order[i] = avail[ndx];
				--sof;
				avail[ndx] = avail[sof];
			}
		}

		// Runs in both branches, so newGame(false, ...) redeals the current order from its start.
		remaining = 104;
	}

	private void buildCards(int decks)
	{
		int ci = 0;

		// Every branch fills all 104 slots: 8 × 13, then 2 × 4 × 13, then 2 × 4 × 13 cards.
		switch (decks)
		{
			case 0: // one suit
				for (int d = 0; d < 8; d++)
				{
					for (int i = 1; i <= 13; i++)
						cards[ci++] = new Card(i, 0, 3);
				}

				break;

			case 1: // two suits
				for (int d = 0; d < 4; d++)
				{
					for (int i = 1; i <= 13; i++)
						cards[ci++] = new Card(i, 0, 3);
				}

				for (int d = 0; d < 4; d++)
				{
					for (int i = 1; i <= 13; i++)
						cards[ci++] = new Card(i, 1, 2);
				}

				break;

			default: // four suits
				for (int d = 0; d < 2; d++)
				{
					for (int i = 1; i <= 13; i++)
						cards[ci++] = new Card(i, 0, 0);

					for (int i = 1; i <= 13; i++)
						cards[ci++] = new Card(i, 1, 1);

					for (int i = 1; i <= 13; i++)
						cards[ci++] = new Card(i, 1, 2);

					for (int i = 1; i <= 13; i++)
						cards[ci++] = new Card(i, 0, 3);
				}

				break;
		}
	}


	public void writeState(DataOutputStream dat) throws IOException
	{
		for (int i = 0; i < 104; i++)
		{
			dat.writeInt(order[i]);
		}

		// Always written, matching the layout readState expects for version 11 and later.
		dat.writeInt(gameNumber);
	}
}
