/*
 * Holds 52 cards and a deal order. reset fills the order with a seeded, repeatable shuffle, draw
 * hands out indices from the end of it, and read/write persist the order and game number.
 */
package app.dialogs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class Deck
{
private final Random random;
private final int order[];
private final Card cards[] = new Card[52];
private long seed = 1;
private int gameNumber;
private int cardsLeft;

public Deck()
{
	int index = 0;
	
	for(int i=1; i<=13; i++)
	{
		cards[index++] = new Card(i, 0, 0);
	}
	for(int i=1; i<=13; i++)
	{
		cards[index++] = new Card(i, 1, 1);
	}
	for(int i=1; i<=13; i++)
	{
		cards[index++] = new Card(i, 1, 2);
	}
	for(int i=1; i<=13; i++)
	{
		cards[index++] = new Card(i, 0, 3);
	}
	
	order = new int[52];
	for(int i=0; i<52; i++)
	{
		order[i] = i;
	}
	
	random = new Random(System.currentTimeMillis());
	gameNumber = 0;
}

private int nextRandom()
{
	// Linear congruential step on a long seed that wraps on overflow; bits 16 to 30 give a result
	// in 0 to 32767.
	seed = seed*214013+2531011; 
	return (int)((seed>>16)&0x00007FFF);
}

private void setSeed(int newValue)
{
	seed = newValue;	
}

public int draw()
{
	// cardsLeft is 0 until reset sets it to 52, so reset must come first; the first draw then
	// returns order[51].
	return order[--cardsLeft];
}

public int getGameNumber()
{
	return gameNumber;
}

public Card getCard(int val)
{
	return cards[val];
}

public void read(DataInputStream in) throws IOException
{
	for(int i=0; i<52; i++)
	{
		order[i] = in.readInt();
	}
	gameNumber = in.readInt();
}

public void reset(boolean shuffle, int seed)
{
	if(shuffle)
	{
		// A seed of 0 picks a random game number in 1 to 1000000; any given seed always yields the
		// same order.
		if(seed==0)
		{
			seed = random.nextInt(1000000)+1;
		}
		gameNumber = seed;
		setSeed(seed);
		
		int cards[] = new int[52];
		for(int i=0; i<52; i++)
		{
			cards[i] = i;
		}
		
		int count = 52;
		for(int i=0; i<52; i++)
		{
			// Take an unused card, then move the last unused one into its slot and shrink count.
			// With count 52 and index 7, cards[7] is dealt and cards[51] moves to slot 7.
			int index = nextRandom()%count;
			order[i] = cards[index];
			cards[index] = cards[--count];
		}
	}
	cardsLeft = 52;
}

public void write(DataOutputStream out) throws IOException
{
	for(int i=0; i<52; i++)
	{
		out.writeInt(order[i]);
	}
	out.writeInt(gameNumber);
}
}
