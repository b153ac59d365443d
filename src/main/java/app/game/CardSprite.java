package app.game;

/** One card of the Deck: rank 1 (ace) to 13 (king), colour 0 black / 1 red, suit 0..3. */
public class CardSprite {
    public final int rank;
    public final int color;
    public final int suit;

    public CardSprite(int rank, int color, int suit) {
        this.rank = rank;
        this.color = color;
        this.suit = suit;
    }
}
