package app.dialogs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A move of cards from one pile to another; card is the card that moved (or, for a waste pile
 * turned back to the stock, a negative value packing the passes and the score change).
 */
public class CardLocation
{
public int from;
public int to;
public int card;

public CardLocation(int from, int to, int card)
{
	this.from = from;
	this.to = to;
	this.card = card;
}

public void copyTo(CardLocation dst)
{
	dst.from = from;
	dst.to = to;
	dst.card = card;
}

public void read(DataInputStream in) throws IOException
{
	from = in.readInt();
	to = in.readInt();
	card = in.readInt();
}

public void write(DataOutputStream out) throws IOException
{
	out.writeInt(from);
	out.writeInt(to);
	out.writeInt(card);
}
}
