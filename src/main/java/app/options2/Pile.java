package app.options2;

/**
 * A stack of card indexes into CardDeck. cardAt(0) is the bottom card, topCard() the last one
 * pushed. Kind 0 is the stock, 1 a column (face-up part or its face-down part), 2 the completed
 * suits.
 */
public class Pile
{
	private final int[] cards = new int[104];
	private final int kind;
	private int size;

	public Pile(int kind)
	{
		this.kind = kind;
	}

	public int kind()
	{
		return kind;
	}

	public int size()
	{
		return size;
	}

	public int cardAt(int index)
	{
		return cards[index];
	}

	public int topCard()
	{
		return cards[size - 1];
	}

	/**
	 * The deal animation puts the dealt cards down itself (TableRenderer pileCardIds), so a card
	 * already in the pile is not added again.
	 */
	public void push(int card)
	{
		for (int i = 0; i < size; i++)
			if (cards[i] == card)
				return;
		cards[size++] = card;
	}

	public int pop()
	{
		return cards[--size];
	}

	public void clear()
	{
		size = 0;
	}
}
