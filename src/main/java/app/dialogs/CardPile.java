package app.dialogs;

/**
 * A fixed-size list of moves whose entries are copied in and out, so callers may reuse theirs.
 */
public class CardPile
{
private final CardLocation[] items;
private int count;

public CardPile(int max)
{
	items = new CardLocation[max];
	for(int i=0; i<max; i++)
	{
		items[i] = new CardLocation(0, 0, 0);
	}
}

public void clear()
{
	count = 0;
}

public void get(int index, CardLocation dst)
{
	if(index>=count)
	{
		throw new ArrayIndexOutOfBoundsException(index);
	}
	items[index].copyTo(dst);
}

public void add(CardLocation item)
{
	item.copyTo(items[count++]);
}

public int size()
{
	return count;
}
}
