/*
 * Fixed-capacity store of preallocated Move slots; values move in and out through Move.copyTo, and
 * count marks how many slots are filled.
 */
package app.pyramid;

public class CardStack 
{
    private final Move[] items;
    private int count;

    public CardStack(int n) 
    {
        items = new Move[n];
        for (int i=0; i<items.length; i++) {
			items[i] = new Move(0, 0, 0);
		}
        count = 0;
    }
    
    public void clear() 
    {
        count = 0;
    }

    public void copyAt(int index, Move out) 
    {
        if (index >= count)
            throw new ArrayIndexOutOfBoundsException(index);
        items[index].copyTo(out);
    }

    public void pop(Move out) 
    {
        // Writes the argument into slot count, then advances count.
        out.copyTo(items[count++]);
    }

    public int size() 
    {
        return count;
    }

    public void peek(Move out) 
    {
        items[count-1].copyTo(out);
    }
}
