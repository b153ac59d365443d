/*
 * A row of DigitView children that together edit a non-negative decimal number, with the most
 * significant digit on the left. Changes from every digit pass through one wrapper listener that
 * forwards them to the listener set at that moment. After the children draw, stacked gradient and
 * tinted border overlays are painted over the row, and their bounds are recomputed from the first
 * digit's line height on each size change. A typed digit moves focus right and delete moves it
 * left, so a number can be entered in sequence.
 */
package app.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import app.anim.DigitView.ChangeListener;

public class DigitPicker extends LinearLayout {
	/**
	 * Read on every digit change, so replacing it later needs no re-wiring of the children.
	 */
	ChangeListener changeListener;

	private final Drawable topShade, bottomShade, fullShade;
	private final PaintDrawable topPaint, bottomPaint, centerPaint;
	private final Drawable topEdge, bottomEdge, centerEdge;
	private final Drawable highlight;

	@SuppressWarnings("deprecation") // for setBackgroundDrawable(Drawable)
	public DigitPicker(Context context, int digits) {
		super(context);

		super.setOrientation(HORIZONTAL);
		// With at most nine digits, getValue stays within int range; the largest possible value is
		// 999,999,999.
		if (digits < 1 || digits > 9)
			throw new IllegalArgumentException();

		ChangeListener listener = new ChangeListener() {
			@Override
			public void onDigitChanged(DigitView digit, int oldValue) {
				ChangeListener listener = changeListener;
				if (listener != null)
					listener.onDigitChanged(digit, oldValue);
			}
		};
		for (int i = 0; i < digits; ++i) {
			DigitView view = new DigitView(context);
			view.setChangeListener(listener);
			view.setFocusable(true);
			// Digits take focus through key navigation only, not by touch.
			view.setFocusableInTouchMode(false);
			{
				StateListDrawable background = new StateListDrawable();
				PaintDrawable sel = new PaintDrawable(0xffafafaf);
				sel.setShape(new RectShape());
				PaintDrawable non = new PaintDrawable(0xffffffff);
				non.setShape(new RectShape());
				// The first matching state wins, so the grey focused-and-enabled entry must come
				// before the empty catch-all white entry.
				background.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, sel);
				background.addState(new int[] {}, non);
				view.setBackgroundDrawable(background);
			}
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(1, 1, 1, 1);
			params.weight = 1;
			super.addView(view, params);
		}

		Orientation ori = Orientation.TOP_BOTTOM;
		topShade = new GradientDrawable(ori, new int[] {0x9f000000, 0x5f000000, 0});
		bottomShade = new GradientDrawable(ori, new int[] {0, 0x5f000000, 0x9f000000});
		fullShade = new GradientDrawable(ori, new int[] {0x9f000000, 0, 0, 0x9f000000});
		topPaint = new PaintDrawable();
		topEdge = new LayerDrawable(new Drawable[] {topPaint, new BorderDrawable(10, true, false)});
		bottomPaint = new PaintDrawable();
		bottomEdge = new LayerDrawable(new Drawable[] {bottomPaint, new BorderDrawable(10, false, true)});
		centerPaint = new PaintDrawable();
		centerEdge = new LayerDrawable(new Drawable[] {centerPaint, new BorderDrawable(10, true, true)});
		highlight = new GradientDrawable(ori, new int[] {0x5f000000, 0});

		setTint(0);
	}

	private void focusNext() {
		final View focused = getFocusedChild();
		if (focused == null)
			return;

		// The loop stops before the last child, so typing into the last digit leaves focus there.
		for (int i = 0, e = getChildCount() - 1; i < e; ++i) {
			if (focused != getChildAt(i))
				continue;

			final View next = getChildAt(i + 1);
			if (next != null)
				next.requestFocus();
			break;
		}
	}

	private void focusPrevious() {
		final View focused = getFocusedChild();
		if (focused == null)
			return;
		
		// The loop starts at the second child, so delete on the first digit keeps focus in place.
		for (int i = 1, e = getChildCount(); i < e; ++i) {
			if (focused != getChildAt(i))
				continue;

			final View previous = getChildAt(i - 1);
			if (previous != null)
				previous.requestFocus();
			break;
		}
	}

	public void setDigits(int value) {
		if (value < 0)
			throw new IllegalArgumentException();

		// Fills the digits from the right, taking value % 10 at each step. For example, 42 in
		// three digits shows 0,4,2. Digits beyond the width are dropped: 1234 in three digits
		// shows 2,3,4.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			((DigitView) getChildAt(i)).showValue(value % 10);
			value /= 10;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The overlays are drawn after the children so they shade the digits. Later layers paint
		// over earlier ones.
		super.dispatchDraw(canvas);
		topShade.draw(canvas);
		bottomShade.draw(canvas);
		fullShade.draw(canvas);
		topEdge.draw(canvas);
		bottomEdge.draw(canvas);
		highlight.draw(canvas);
		centerEdge.draw(canvas);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The focused digit handles the key first, and focus moves on the same key-down.
		final boolean b = super.dispatchKeyEvent(event);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
				focusPrevious();
			else {
				final int c = event.getUnicodeChar();
				if (c >= '0' && c <= '9')
					focusNext();
			}
		}
		return b;
	}

	public int getValue() {
		int value = 0;
		// Folds the digits left to right: 0,4,2 gives (0*10+4)*10+2 = 42.
		for (int i = 0, e = getChildCount(); i < e; ++i)
			value = value * 10 + ((DigitView) getChildAt(i)).getValue();
		return value;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Relies on a first child, which the constructor always adds. With line height 50 and h
		// 150: shade bands are 20, edge bands 10, the center band spans 50 to 100, and the
		// highlight runs from 99 to 105.
		final int lineHeight = Math.round(((DigitView) getChildAt(0)).getLineHeigh());
		final int shadeSize = Math.round(lineHeight * 0.4f);
		final int edgeSize = Math.round(lineHeight * 0.2f);
		topEdge.setBounds(0, 0, w, edgeSize);
		bottomEdge.setBounds(0, h - edgeSize, w, h);
		topShade.setBounds(0, 0, w, shadeSize);
		bottomShade.setBounds(0, h - shadeSize, w, h);
		fullShade.setBounds(0, 0, w, h);
		final int centerTop = (h - lineHeight) / 2;
		final int centerBottom = lineHeight + centerTop;
		centerEdge.setBounds(0, centerTop, w, centerBottom);
		highlight.setBounds(0, centerBottom - 1, w, centerTop + (int) (lineHeight * 1.1f));
	}

	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	public void setTextSize(float sizePixels) {
		for (int i = 0, e = getChildCount(); i < e; ++i)
			((DigitView) getChildAt(i)).setTextSize(sizePixels);
	}

	public void setTint(int color) {
		// Alpha is forced to 0x3f and the caller's alpha is ignored; for example, 0xff00ff00
		// becomes 0x3f00ff00.
		color = 0x3f000000 | (0xffffff & color);
		topPaint.getPaint().setColor(color);
		bottomPaint.getPaint().setColor(color);
		centerPaint.getPaint().setColor(color);
		invalidate();
	}

	public void setValue(int value) {
		if (value < 0)
			throw new IllegalArgumentException();

		// Uses the same right-to-left split as setDigits, but calls each DigitView's setValue
		// instead of showValue.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			((DigitView) getChildAt(i)).setValue(value % 10);
			value /= 10;
		}
	}
}
