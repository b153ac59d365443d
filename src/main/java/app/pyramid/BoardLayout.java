package app.pyramid;

/**
 * The two piles a two-stage move animation refreshes: where its card goes first and then second.
 */
public class BoardLayout
{
	public final int firstIndex;
	public final int secondIndex;

	public BoardLayout(int firstIndex, int secondIndex)
	{
		this.firstIndex = firstIndex;
		this.secondIndex = secondIndex;
	}
}
