/*
 * A fixed-capacity list of moves. All Move slots are allocated once, and adding or reading copies
 * values in and out, so no caller holds a stored slot.
 */
package app.options;

public class MoveList {
    private final Move[] moves;
    private int count;

    public MoveList(final int maxMoves) {
        moves = new Move[maxMoves];
        for (int i = 0; i < moves.length; i++) {
            moves[i] = new Move(0, 0, 0);
        }
        count = 0;
    }

    public void clear() {
        count = 0;
    }

    public void getMoveAt(final int index, final Move out) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        moves[index].copyTo(out);
    }

    /**
     * No capacity check: adding past maxMoves entries throws ArrayIndexOutOfBoundsException from
     * the array access.
     */
    public void addMove(final Move m) {
        m.copyTo(moves[count]);
        count++;
    }

    public int getCount() {
        return count;
    }
}
