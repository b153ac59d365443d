package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Move
{
	/**The pile that the card came from.*/
	public int source;
	/**The pile that the card will go to.*/
	public int target;
	/**The card that will make the move.*/
	public int cards;
	/**
	 * Creates a move containing the source, target and the card involved.
	 */
	public Move(int src, int dest, int cards)
	{
		source = src;
		target = dest;
		this.cards = cards;
	}

	public void copyTo(Move other)
	{
		other.source = source;
		other.target = target;
		other.cards = cards;
	}

	/**
	 * Field order must match write: three ints, 12 bytes per move.
	 */
	public void read(DataInputStream dis) throws IOException
	{
		source = dis.readInt();
		target = dis.readInt();
		cards = dis.readInt();
	}

	public void write(DataOutputStream dos) throws IOException
	{
		dos.writeInt(source);
		dos.writeInt(target);
		dos.writeInt(cards);
	}
}
