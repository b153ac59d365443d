package app.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.model.BaseRenderer;
import app.model.Size;

/**
 * A check row: a full-size CheckBox supplies the background, focus and checked state; on top of it
 * sits a row with the name, a spacer, an optional value and the state icon (icon sheet row 2:
 * checked column 1, unchecked column 0).
 */
public class CheckRow extends ButtonFrame {
	private final LinearLayout container;
	private final CheckBox checkBox;
	private final ImageView icon;
	private View name, value;

	public CheckRow(Context context, BaseRenderer renderer, boolean outerTop, boolean outerBottom, float outerRadius) {
		super(context);

		final StateListDrawable d = new StateListDrawable();
		d.addState(new int[] {android.R.attr.state_checked}, renderer.createBitmapDrawable(context.getResources(), getIcon(renderer, 1, 2)));
		d.addState(new int[] {}, renderer.createBitmapDrawable(context.getResources(), getIcon(renderer, 0, 2)));

		icon = new ImageView(context) {
			@Override
			protected void drawableStateChanged() {
			}
		};
		icon.setImageDrawable(d);

		checkBox = new CheckBox(context) {
			@Override
			protected void drawableStateChanged() {
				super.drawableStateChanged();
				d.setState(getDrawableState());
			}
		};
		// A transparent button drawable hides the stock box; the icon takes its place.
		checkBox.setButtonDrawable(new PaintDrawable(0));
		checkBox.setBackgroundDrawable(ButtonBackground.createBackground(outerTop, outerBottom, outerRadius));

		container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
		container.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));

		// The check box is added first so the content row draws above it while it fills the frame.
		addView(checkBox, new ViewGroup.LayoutParams(-1, -1));
		addView(container, new ViewGroup.LayoutParams(-1, -1));
	}

	/** The icon sheet cell at column col and row row. */
	public static Bitmap getIcon(BaseRenderer renderer, int col, int row) {
		final Size size = renderer.iconSize;
		return Bitmap.createBitmap(renderer.iconSheet, size.width * col, size.height * row, size.width, size.height);
	}

	public CompoundButton getCheckBox() {
		return checkBox;
	}

	public void setName(View view) {
		name = replace(container, name, view, 0);
	}

	public void setValue(View view) {
		// The value goes just before the state icon, after the spacer.
		value = replace(container, value, view, -1);
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		container.setPadding(left, top, right, bottom);
	}

	@Override
	public void setEnabled(boolean enabled) {
		checkBox.setEnabled(enabled);
		setTextEnabled(name, enabled);
		icon.setColorFilter(enabled ? null : BaseRenderer.fadeFilter);
		super.setEnabled(enabled);
	}

	/**
	 * Puts view in place of old in row, at index (or, for -1, before the last child), and returns
	 * it.
	 */
	static View replace(LinearLayout row, View old, View view, int index) {
		if (old != null)
			row.removeView(old);
		if (view != null) {
			view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
			row.addView(view, index >= 0 ? index : row.getChildCount() - 1);
		}
		return view;
	}

	/** Greys a name like RadioOption: white when enabled, translucent black when not. */
	static void setTextEnabled(View view, boolean enabled) {
		if (view instanceof TextView)
			((TextView) view).setTextColor(enabled ? 0xffffffff : 0x60000000);
	}
}
