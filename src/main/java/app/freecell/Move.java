package app.freecell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A move of the run based on card from pile from to pile to. */
public class Move {
    public int from;
    public int to;
    public int card;

    public Move(int from, int to, int card) {
        this.from = from;
        this.to = to;
        this.card = card;
    }

    public void copyTo(Move other) {
        other.from = from;
        other.to = to;
        other.card = card;
    }

    /** Field order must match write: three ints. */
    public void read(DataInputStream stream) throws IOException {
        from = stream.readInt();
        to = stream.readInt();
        card = stream.readInt();
    }

    public void write(DataOutputStream stream) throws IOException {
        stream.writeInt(from);
        stream.writeInt(to);
        stream.writeInt(card);
    }
}
