package app.options;

/**
 * One of the 52 cards Deck builds: rank 1 (Ace) to 13 (King), color 0 black / 1 red, suit 0..3.
 * Cards are compared by identity.
 */
public class Card {
    public final int rank;
    public final int color;
    public final int suit;

    public Card(int rank, int color, int suit) {
        this.rank = rank;
        this.color = color;
        this.suit = suit;
    }
}
