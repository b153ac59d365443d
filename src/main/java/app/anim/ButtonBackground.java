package app.anim;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import app.model.BaseRenderer;

/**
 * A rounded button fill whose colour follows the drawable state: pressed, else focused, else
 * normal. The corner radius is the inner radius of the rounded frames (gap minus cardMargin).
 */
public class ButtonBackground extends PaintDrawable {
	private final int normal, focused, pressed;

	public ButtonBackground(BaseRenderer renderer, int normal, int focused, int pressed) {
		super(normal);
		this.normal = normal;
		this.focused = focused;
		this.pressed = pressed;
		setCornerRadius(Math.max(0, renderer.gap - renderer.cardMargin));
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] states) {
		int color = normal;
		for (int state : states) {
			if (state == android.R.attr.state_pressed)
				color = pressed;
			else if (state == android.R.attr.state_focused && color != pressed)
				color = focused;
		}
		if (getPaint().getColor() == color)
			return false;
		getPaint().setColor(color);
		invalidateSelf();
		return true;
	}

	/**
	 * The background of a row in a rounded frame: pressed 0x7F000000, focused 0x5F000000, else
	 * transparent; the top corners are rounded by outerRadius for the first row (outerTop), the bottom
	 * ones for the last (outerBottom).
	 */
	public static Drawable createBackground(boolean outerTop, boolean outerBottom, float outerRadius) {
		final float top = outerTop ? outerRadius : 0, bottom = outerBottom ? outerRadius : 0;
		final float[] radii = {top, top, top, top, bottom, bottom, bottom, bottom};
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] {android.R.attr.state_pressed}, roundedFill(0x7F000000, radii));
		background.addState(new int[] {android.R.attr.state_focused}, roundedFill(0x5F000000, radii));
		background.addState(new int[] {}, roundedFill(0, radii));
		return background;
	}

	private static PaintDrawable roundedFill(int color, float[] radii) {
		PaintDrawable fill = new PaintDrawable(color);
		fill.setCornerRadii(radii);
		return fill;
	}
}
