/*
 * Holds a mutable width and height pair in pixels.
 */
package app.model;

public class Size {
	public int width;
	public int height;
	
	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
