/*
 * Keeps a fixed-capacity list of Triplets, all created up front and reused. add, copyTo and clear
 * only copy values or move the count, so they never allocate.
 */
package app.options2;

public class TripletList {
    private final Triplet[] indices;
    private int indexLength;

    /**
     * All maxLength slots are filled with zero triplets at once; the capacity cannot grow.
     */
    public TripletList(final int maxLength) {
        indices = new Triplet[maxLength];
        for(int i = 0; i < indices.length; i++) {
            indices[i] = new Triplet(0, 0, 0);
        }
        indexLength = 0;
    }

    /**
     * Only resets the count, and the old values stay in the slots until overwritten.
     */
    public void clear() {
        indexLength = 0;
    }

    /**
     * Copies the count and the used slots. The target needs at least indexLength slots, or the
     * copy throws.
     */
    public void copyTo(final TripletList triplet) {
        triplet.indexLength = indexLength;
        for(int i = 0; i < indexLength; i++) {
            indices[i].copyTo(triplet.indices[i]);
        }
    }

    /**
     * Indexes at or past the count throw, even if the slot holds stale data from before a clear.
     */
    public void copyItemTo(final int index, final Triplet triplet) {
        if(index >= indexLength) {
            throw new ArrayIndexOutOfBoundsException(index);
        } else {
            indices[index].copyTo(triplet);
        }
    }

    /**
     * Copies into the next free slot. Once all maxLength slots are used, the array access throws
     * ArrayIndexOutOfBoundsException, after the count has already been incremented.
     */
    public void add(final Triplet triplet) {
        triplet.copyTo(indices[indexLength++]);
    }

    public int getCount() {
        return indexLength;
    }
}
