package app.pyramid;

/**
 * A pile of card ids (indexes into PyramidDeal), bottom first. type: 0 foundation, 1 pyramid,
 * 2 column, 3 stock, 4 waste, 5 the hand.
 */
public class CardPile
{
	private final int type;
	private final int[] cards = new int[52];
	private int count;

	public CardPile(int type)
	{
		this.type = type;
	}

	public int type()
	{
		return type;
	}

	public int size()
	{
		return count;
	}

	public int cardAt(int i)
	{
		return cards[i];
	}

	public int topCard()
	{
		return cards[count - 1];
	}

	public void push(int card)
	{
		cards[count++] = card;
	}

	public int pop()
	{
		return cards[--count];
	}

	public void clear()
	{
		count = 0;
	}
}
