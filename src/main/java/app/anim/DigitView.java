package app.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * One digit 0-9 on a roll: the current digit in the middle, its neighbours above (one less) and
 * below (one more), three line heights tall. Keys 0-9 set it, D-pad up/down step it with wrap and
 * a vertical drag rolls it. Every change a user or showValue makes is reported to the listener.
 */
public class DigitView extends View {
	public interface ChangeListener {
		void onDigitChanged(DigitView digit, int oldValue);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ChangeListener listener;
	private int value;
	/** How far a drag has moved the roll from the current digit, in pixels. */
	private float offset;
	private float lastY;

	public DigitView(Context context) {
		super(context);
		paint.setColor(0xff000000);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24);
	}

	public void setChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	public int getValue() {
		return value;
	}

	/** Sets the digit without telling the listener. */
	public void setValue(int value) {
		this.value = value;
		invalidate();
	}

	/** Sets the digit and tells the listener when it changed. */
	public void showValue(int value) {
		final int old = this.value;
		setValue(value);
		if (old != value && listener != null)
			listener.onDigitChanged(this, old);
	}

	public void setTextSize(float sizePixels) {
		paint.setTextSize(sizePixels);
		requestLayout();
		invalidate();
	}

	/** At least one pixel, so a drag always rolls by whole lines. */
	public float getLineHeigh() {
		return Math.max(1, paint.getFontSpacing());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = Math.round(paint.measureText("0") + getLineHeigh() / 2);
		final int height = Math.round(getLineHeigh() * 3);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float line = getLineHeigh();
		final float x = getWidth() / 2f;
		// Baseline of the middle digit: the text box centred on the view.
		final float y = (getHeight() - paint.ascent() - paint.descent()) / 2f + offset;
		for (int i = -2; i <= 2; ++i)
			canvas.drawText(String.valueOf((value + i + 10) % 10), x, y + i * line, paint);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final int c = event.getUnicodeChar();
		if (c >= '0' && c <= '9') {
			showValue(c - '0');
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			showValue((value + 9) % 10);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			showValue((value + 1) % 10);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the digit above (one less) into the middle, dragging up the one below.
			final float half = getLineHeigh() / 2;
			while (offset > half) {
				offset -= getLineHeigh();
				showValue((value + 9) % 10);
			}
			while (offset < -half) {
				offset += getLineHeigh();
				showValue((value + 1) % 10);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
