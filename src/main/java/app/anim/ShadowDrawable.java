/*
 * A drawable that paints a black strip of fixed thickness along one edge of its bounds, opaque at
 * that edge and fading to transparent inward. The gradient orientation picks the edge. The strip's
 * bounds are recomputed on every bounds change, and drawing, alpha and color filter go to the
 * inner GradientDrawable.
 */
package app.anim;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

public class ShadowDrawable extends Drawable {
	private final int thickness;
	private final Orientation orientation;
	private final GradientDrawable gradient;
	/**
	 * newDrawable returns this same instance, so every drawable obtained from the constant state
	 * shares bounds, alpha and filter.
	 */
	private final ConstantState constantState = new ConstantState() {
		@Override
		public int getChangingConfigurations() {
			return 0;
		}

		@Override
		public Drawable newDrawable() {
			return ShadowDrawable.this;
		}
	};

	public ShadowDrawable(int thickness, Orientation orientation) {
		if (thickness <= 0)
			throw new IllegalArgumentException();
		this.thickness = thickness;

		// Only the four axis-aligned orientations are accepted, matching the four cases in
		// onBoundsChange.
		if (orientation != Orientation.TOP_BOTTOM && orientation != Orientation.BOTTOM_TOP && orientation != Orientation.LEFT_RIGHT
				&& orientation != Orientation.RIGHT_LEFT)
			throw new IllegalArgumentException();
		this.orientation = orientation;
		gradient = new GradientDrawable(orientation, new int[] { 0xff000000, 0x7f000000, 0 });
		gradient.setShape(GradientDrawable.RECTANGLE);
	}

	@Override
	public void draw(Canvas canvas) {
		gradient.draw(canvas);
	}

	@Override
	public ConstantState getConstantState() {
		return constantState;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// For example, thickness 8 on bounds (0,0,100,50): TOP_BOTTOM gives the strip (0,0,100,8),
		// BOTTOM_TOP gives (0,42,100,50), and RIGHT_LEFT gives (92,0,100,50).
		if (orientation == Orientation.TOP_BOTTOM)
			gradient.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + thickness);
		else if (orientation == Orientation.BOTTOM_TOP)
			gradient.setBounds(bounds.left, bounds.bottom - thickness, bounds.right, bounds.bottom);
		else if (orientation == Orientation.LEFT_RIGHT)
			gradient.setBounds(bounds.left, bounds.top, bounds.left + thickness, bounds.bottom);
		else if (orientation == Orientation.RIGHT_LEFT)
			gradient.setBounds(bounds.right - thickness, bounds.top, bounds.right, bounds.bottom);
	}

	@Override
	public void setAlpha(int alpha) {
		gradient.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		gradient.setColorFilter(cf);
	}
}
