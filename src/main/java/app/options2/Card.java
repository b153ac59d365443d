package app.options2;

/**
 * One of the 104 cards CardDeck builds: frameCount is the rank, 1 (Ace) to 13 (King), color 0 black /
 * 1 red, and textureId the suit 0..3, the card atlas row. Cards are compared by identity.
 */
public class Card
{
	public final int frameCount;
	public final int color;
	public final int textureId;

	public Card(int frameCount, int color, int textureId)
	{
		this.frameCount = frameCount;
		this.color = color;
		this.textureId = textureId;
	}
}
