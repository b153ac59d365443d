/*
 * Holds a mutable x and y pair, used for the renderer's shadow and gap offsets.
 */
package app.model;

public class Offset {
    public int x, y;

    public Offset(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
