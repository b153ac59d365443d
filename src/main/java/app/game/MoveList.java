package app.game;

public class MoveList
{
	private final Move[] items;

	private int count;

	/**
	 * Holds up to max moves, reusing preallocated move objects.
	 */
	public MoveList(final int max)
	{
		items = new Move[max];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = new Move(0, 0, 0);
		}
		count = 0;
	}

	public void clear()
	{
		count = 0;
	}

	/**
	 * Gets the move index in a move <b>without creating a new one</b>. Cannot retrieve invalid indices.
	 * @param index index in the array the move can be found in.
	 * @param dst The move that will contain the information of the retrieved move and be modified.
	 */
	public void get(int index, Move dst)
	{
		if (index >= count) throw new ArrayIndexOutOfBoundsException(index);
		items[index].copyTo(dst);
	}

	public void add(Move item)
	{
		// There is no capacity check, and adding past max throws ArrayIndexOutOfBoundsException.
		// The item is copied, so callers may reuse it.
		item.copyTo(items[count]);
		count++;
	}

	public int size()
	{
		return count;
	}
}
