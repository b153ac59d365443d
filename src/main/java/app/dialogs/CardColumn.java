package app.dialogs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A stack of card ids. kind: 0 stock, 1 waste, 2 foundation, 3 face-up column, 4 face-down cards
 * under a column.
 */
public class CardColumn
{
private final int kind;
private final int[] cards;
private int count;

public CardColumn(int kind, int capacity)
{
	this.kind = kind;
	cards = new int[capacity];
}

public void push(int card)
{
	cards[count++] = card;
}

public int pop()
{
	return cards[--count];
}

public int peek()
{
	return cards[count-1];
}

public int get(int index)
{
	return cards[index];
}

public int size()
{
	return count;
}

public void clear()
{
	count = 0;
}

public int kind()
{
	return kind;
}

/**
 * Replaces the target's cards with these, bottom first.
 */
public void copyTo(CardColumn target)
{
	target.count = 0;
	for(int i=0; i<count; i++)
	{
		target.push(cards[i]);
	}
}

public void read(DataInputStream in) throws IOException
{
	count = 0;
	int size = in.readInt();
	for(int i=0; i<size; i++)
	{
		push(in.readInt());
	}
}

public void write(DataOutputStream out) throws IOException
{
	out.writeInt(count);
	for(int i=0; i<count; i++)
	{
		out.writeInt(cards[i]);
	}
}
}
