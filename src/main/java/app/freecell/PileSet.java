/*
 * Holds sixteen card columns in a fixed array and passes clearing, reading and writing to each of
 * them in index order. A stream made by write therefore reads back through read into the same
 * columns, as long as the index order stays fixed.
 */
package app.freecell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The 16 piles: 0–3 free cells, 4–7 foundations, 8–15 tableau columns. */
public class PileSet {
    private final CardColumn[] columns = new CardColumn[16];

    public PileSet() {
        for (int i = 0; i < columns.length; ++i) {
            // The nested ternary splits the indices into three ranges, 0–3, 4–7 and 8–15, and
            // builds each range's columns with its own CardColumn arguments.
            columns[i] = i < 4 ? new CardColumn(0, 1) : i < 8 ? new CardColumn(1, 13) : new CardColumn(2, 52);
        }
    }

    public CardColumn column(int index) {
        return columns[index];
    }

    public void clear() {
        for (CardColumn column : columns) {
            column.clear();
        }
    }

    /** Per column: the size, then the cards from the bottom. */
    public void read(DataInputStream stream) throws IOException {
        for (CardColumn column : columns) {
            column.read(stream);
        }
    }

    public void write(DataOutputStream stream) throws IOException {
        for (CardColumn column : columns) {
            column.write(stream);
        }
    }
}
