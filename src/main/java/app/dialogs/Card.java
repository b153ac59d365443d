package app.dialogs;

/**
 * One playing card: rank 1 (ace) to 13 (king), colour 0 black or 1 red, suit 0 to 3.
 */
public class Card
{
public final int rank;
public final int colour;
public final int suit;

public Card(int rank, int colour, int suit)
{
	this.rank = rank;
	this.colour = colour;
	this.suit = suit;
}
}
