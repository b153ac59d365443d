package app.pyramid;

/**
 * One playing card: rank 1 (ace) to 13 (king), suit 0..3 and colour 0 (black) or 1 (red).
 */
public class Card
{
	public final int rank;
	public final int color;
	public final int suit;

	public Card(int rank, int color, int suit)
	{
		this.rank = rank;
		this.color = color;
		this.suit = suit;
	}
}
