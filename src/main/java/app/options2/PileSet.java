package app.options2;

/**
 * The 22 piles of a Spider table: 0 the stock, 1 the completed suits, 2..11 the face-up part of
 * the ten columns and 12..21 the face-down part of column n - 10.
 */
public class PileSet
{
	private final Pile[] piles = new Pile[22];

	public PileSet()
	{
		piles[0] = new Pile(0);
		piles[1] = new Pile(2);
		for (int i = 2; i < 22; i++)
			piles[i] = new Pile(1);
	}

	public Pile getPile(int index)
	{
		return piles[index];
	}

	public void clear()
	{
		for (Pile pile : piles)
			pile.clear();
	}
}
