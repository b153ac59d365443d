/*
 * Holds one recorded move as source pile, target pile and card id. copyTo lets callers reuse
 * instances, and the binary read and write keep the three fields in a fixed order.
 */
package app.options;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Move {
    public int fromPile;
    public int toPile;
    public int card;

    public Move(final int fromPile, final int toPile, final int card) {
        this.fromPile = fromPile;
        this.toPile = toPile;
        this.card = card;
    }

    public void copyTo(final Move dst) {
        dst.fromPile = fromPile;
        dst.toPile = toPile;
        dst.card = card;
    }

    /**
     * Reads the three ints in the order writeTo writes them; changing the order on either side
     * breaks saved histories.
     */
    public void readFrom(final DataInputStream dos) throws IOException {
        fromPile = dos.readInt();
        toPile = dos.readInt();
        card = dos.readInt();
    }

    public void writeTo(final DataOutputStream dos) throws IOException {
        dos.writeInt(fromPile);
        dos.writeInt(toPile);
        dos.writeInt(card);
    }
}
