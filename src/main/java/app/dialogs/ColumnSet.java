/*
 * Holds the 20 piles of one board in a fixed array and clears, reads or writes them all together
 * in index order.
 */
package app.dialogs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The 20 piles of a Klondike board: 0 stock, 1 waste, 2-5 foundations, 6-12 face-up columns and
 * 13-19 the face-down cards under columns 6-12.
 */
public class ColumnSet
{
private final CardColumn[] piles = new CardColumn[20];

public ColumnSet()
{
	// A push past capacity throws, so 24 is sized for the 52 cards less the 28 dealt to the
	// columns.
	piles[0] = new CardColumn(0, 24);
	piles[1] = new CardColumn(1, 24);
	for(int i=2; i<=5; i++)
	{
		piles[i] = new CardColumn(2, 13);
	}
	for(int i=6; i<=12; i++)
	{
		piles[i] = new CardColumn(3, 19);
	}
	for(int i=13; i<=19; i++)
	{
		piles[i] = new CardColumn(4, 7);
	}
}

public CardColumn get(int index)
{
	return piles[index];
}

public void reset()
{
	for(int i=0; i<piles.length; i++)
	{
		piles[i].clear();
	}
}

public void read(DataInputStream in) throws IOException
{
	// Reads back in the order write uses: pile 0 through 19, each as a count and then its card
	// ids.
	for(int i=0; i<piles.length; i++)
	{
		piles[i].read(in);
	}
}

public void write(DataOutputStream out) throws IOException
{
	for(int i=0; i<piles.length; i++)
	{
		piles[i].write(out);
	}
}
}
