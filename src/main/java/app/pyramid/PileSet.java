package app.pyramid;

/**
 * The piles of one layout: 0 foundation, 1..28 the pyramid, then the stock, the waste and the
 * columns. count is the number of piles drawn; in layout 2 (no stock) the stock and waste lie
 * after them.
 */
public class PileSet
{
	public final int stock;
	public final int waste;
	public final int firstColumn;
	public final int count;
	private final CardPile[] piles;

	public PileSet(int layout)
	{
		final int columns = layout == 0 ? 0 : layout == 1 ? 7 : 8;
		if (layout == 2)
		{
			firstColumn = 29;
			count = 29 + columns;
			stock = count;
			waste = count + 1;
		}
		else
		{
			stock = 29;
			waste = 30;
			firstColumn = 31;
			count = 31 + columns;
		}
		piles = new CardPile[count + (layout == 2 ? 2 : 0)];
		piles[0] = new CardPile(0);
		for (int i = 1; i < 29; ++i)
			piles[i] = new CardPile(1);
		piles[stock] = new CardPile(3);
		piles[waste] = new CardPile(4);
		for (int i = 0; i < columns; ++i)
			piles[firstColumn + i] = new CardPile(2);
	}

	public CardPile get(int i)
	{
		return piles[i];
	}

	public int size()
	{
		return piles.length;
	}
}
