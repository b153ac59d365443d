package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A stack of cards, each the index of a card in the Deck (0..51). Type 0 is the stock, 1 the
 * waste, 2 a tableau column.
 */
public class Pile {
    private final int type;
    private final int[] cards;
    private int count;

    public Pile(int type, int capacity) {
        this.type = type;
        this.cards = new int[capacity];
        this.count = 0;
    }

    public int getType() {
        return type;
    }

    public void addCard(int card) {
        cards[count++] = card;
    }

    public int removeTop() {
        return cards[--count];
    }

    public int peekTop() {
        return cards[count - 1];
    }

    public int size() {
        return count;
    }

    public int getCardCount() {
        return count;
    }

    /** Index 0 is the bottom card. */
    public int getCardAt(int index) {
        return cards[index];
    }

    public void clear() {
        count = 0;
    }

    /** Count, then the cards from the bottom up. */
    void save(DataOutputStream out) throws IOException {
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeInt(cards[i]);
        }
    }

    void load(DataInputStream in) throws IOException {
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            cards[i] = in.readInt();
        }
    }
}
