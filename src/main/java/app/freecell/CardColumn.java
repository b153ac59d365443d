/*
 * Keeps a pile's cards in a growable int array with a separate count, stored as that count
 * followed by the cards from the bottom up.
 */
package app.freecell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A stack of card indices. Kind 0 is a free cell, 1 a foundation (or the held run), 2 a tableau
 * column. cardAt(0) is the bottom card.
 */
public class CardColumn {
    private final int kind;
    private int[] cards;
    private int count;

    /**
     * At least 1, so push's doubling can always grow the array.
     */
    public CardColumn(int kind, int capacity) {
        this.kind = kind;
        this.cards = new int[Math.max(capacity, 1)];
    }

    public int kind() {
        return kind;
    }

    public int size() {
        return count;
    }

    public int top() {
        return cards[count - 1];
    }

    public int cardAt(int index) {
        return cards[index];
    }

    public void push(int card) {
        // A full array doubles, e.g. 4 slots become 8 on the fifth push.
        if (count == cards.length) {
            int[] grown = new int[cards.length * 2];
            System.arraycopy(cards, 0, grown, 0, count);
            cards = grown;
        }
        cards[count++] = card;
    }

    public int pop() {
        return cards[--count];
    }

    /**
     * Only count resets; later pushes overwrite the old entries.
     */
    public void clear() {
        count = 0;
    }

    /**
     * Reads write's format; clearing first makes reading replace the cards rather than append to
     * them.
     */
    public void read(DataInputStream stream) throws IOException {
        clear();
        int size = stream.readInt();
        for (int i = 0; i < size; ++i) {
            push(stream.readInt());
        }
    }

    public void write(DataOutputStream stream) throws IOException {
        stream.writeInt(count);
        for (int i = 0; i < count; ++i) {
            stream.writeInt(cards[i]);
        }
    }
}
