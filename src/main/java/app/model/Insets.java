/*
 * Holds four mutable edge distances with no behaviour of its own.
 */
package app.model;

public class Insets {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
