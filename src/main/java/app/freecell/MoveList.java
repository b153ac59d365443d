package app.freecell;

/** A reusable list of moves; add copies the move, so callers may reuse theirs. */
public class MoveList {
    private Move[] items;
    private int count;

    public MoveList(int max) {
        items = new Move[Math.max(max, 1)];
        for (int i = 0; i < items.length; ++i) {
            items[i] = new Move(0, 0, 0);
        }
    }

    public void clear() {
        count = 0;
    }

    public int size() {
        return count;
    }

    /** Copies entry index into dst. */
    public void get(int index, Move dst) {
        items[index].copyTo(dst);
    }

    public void add(Move item) {
        if (count == items.length) {
            Move[] grown = new Move[items.length * 2];
            System.arraycopy(items, 0, grown, 0, count);
            for (int i = count; i < grown.length; ++i) {
                grown[i] = new Move(0, 0, 0);
            }
            items = grown;
        }
        item.copyTo(items[count++]);
    }

    /** A new list holding copies of these moves. */
    public MoveList copy() {
        MoveList list = new MoveList(count);
        for (int i = 0; i < count; ++i) {
            list.add(items[i]);
        }
        return list;
    }
}
