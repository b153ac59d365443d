package app.options2;

/**
 * A stack of card indexes into CardDeck. cardAt(0) is the bottom card, getTopCard() the last one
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

	public int getKind()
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

	public int getTopCard()
	{
		return cards[size - 1];
	}

	public void push(int card)
	{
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
