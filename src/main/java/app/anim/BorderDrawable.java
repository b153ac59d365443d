package app.anim;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Separator lines along the horizontal edges of its bounds: a dark line on the edge with a light
 * one just inside it. strength sets their opacity (10 gives a dark line of alpha 0xA0).
 */
public class BorderDrawable extends Drawable {
	private final Paint dark = new Paint(), light = new Paint();
	private final boolean bottom, top;

	public BorderDrawable(int strength, boolean bottom, boolean top) {
		this.bottom = bottom;
		this.top = top;
		dark.setColor(Math.min(255, strength * 16) << 24);
		light.setColor((Math.min(255, strength * 8) << 24) | 0xFFFFFF);
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect r = getBounds();
		if (top) {
			canvas.drawRect(r.left, r.top, r.right, r.top + 1, dark);
			canvas.drawRect(r.left, r.top + 1, r.right, r.top + 2, light);
		}
		if (bottom) {
			canvas.drawRect(r.left, r.bottom - 1, r.right, r.bottom, dark);
			canvas.drawRect(r.left, r.bottom - 2, r.right, r.bottom - 1, light);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		dark.setColorFilter(colorFilter);
		light.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
