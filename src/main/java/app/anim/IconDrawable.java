package app.anim;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a frame image as a nine-slice border: the corners of slice pixels keep their size, the
 * edges stretch along their side; the centre is left to the fill beneath.
 */
public class IconDrawable extends Drawable {
	private final Bitmap bitmap;
	private final int slice;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect(), dst = new Rect();

	public IconDrawable(Resources resources, Bitmap bitmap, int slice) {
		this.bitmap = bitmap;
		this.slice = slice;
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap == null)
			return;
		final Rect b = getBounds();
		final int w = bitmap.getWidth(), h = bitmap.getHeight();
		// The slice shrinks when the image or the bounds are too small to hold two of them.
		final int s = Math.min(slice, Math.min(Math.min(w, h), Math.min(b.width(), b.height())) / 2);
		final int[] sx = {0, s, w - s, w}, sy = {0, s, h - s, h};
		final int[] dx = {b.left, b.left + s, b.right - s, b.right}, dy = {b.top, b.top + s, b.bottom - s, b.bottom};
		for (int row = 0; row < 3; ++row) {
			for (int col = 0; col < 3; ++col) {
				src.set(sx[col], sy[row], sx[col + 1], sy[row + 1]);
				dst.set(dx[col], dy[row], dx[col + 1], dy[row + 1]);
				if ((row != 1 || col != 1) && !src.isEmpty() && !dst.isEmpty())
					canvas.drawBitmap(bitmap, src, dst, paint);
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
