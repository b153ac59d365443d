package app.options;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A stack of card indexes into Deck; cardAt(0) is the bottom card, top() the last one pushed.
 * The segment count is the pile's kind: 0 a foundation, 1 a face-up tableau column, 2 the hidden
 * row under a column (and the holding pile keeps the kind it was made with).
 */
public class Pile {
    private final int[] cards;
    private final int kind;
    private int size;

    public Pile(int kind, int capacity) {
        this.kind = kind;
        this.cards = new int[capacity];
    }

    public int getSegmentCount() {
        return kind;
    }

    public int size() {
        return size;
    }

    public int cardAt(int index) {
        return cards[index];
    }

    /** -1 when the card is not in this pile. */
    public int indexOf(int card) {
        for (int i = 0; i < size; i++) {
            if (cards[i] == card) {
                return i;
            }
        }
        return -1;
    }

    public int top() {
        return cards[size - 1];
    }

    /** The card lifted last, so on the holding pile the deepest card taken from its column. */
    public int baseCard() {
        return top();
    }

    public void push(int card) {
        cards[size++] = card;
    }

    public int pop() {
        return cards[--size];
    }

    public void clear() {
        size = 0;
    }

    public void save(DataOutputStream output) throws IOException {
        output.writeInt(size);
        for (int i = 0; i < size; i++) {
            output.writeInt(cards[i]);
        }
    }

    public void load(DataInputStream input) throws IOException {
        size = input.readInt();
        for (int i = 0; i < size; i++) {
            cards[i] = input.readInt();
        }
    }
}
