package app.freecell;

/**
 * One card of the deck. Deck builds it as (rank, 0/1 colour bit, 0..3 suit): the engine's tableau
 * rule compares suit (the colour bit) and its foundation rule compares color (the 0..3 suit).
 */
public class CardInfo {
    public final int rank;
    public final int suit;
    public final int color;

    public CardInfo(int rank, int suit, int color) {
        this.rank = rank;
        this.suit = suit;
        this.color = color;
    }
}
