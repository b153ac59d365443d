package app.pyramid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One move between two piles. card is 0 for a pair or a king, or for a stock move the kind of
 * turn (GameState.DRAW or GameState.REDEAL).
 */
public class Move
{
	public int from;
	public int to;
	public int card;

	public Move(int from, int to, int card)
	{
		this.from = from;
		this.to = to;
		this.card = card;
	}

	public void copyTo(Move m)
	{
		m.from = from;
		m.to = to;
		m.card = card;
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
