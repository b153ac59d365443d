/*
 * An option row built on ButtonFrame. A full-size RadioButton supplies the background and checked
 * state, and a LinearLayout over it holds an optional spacer, a state icon and a caller-supplied
 * label. The icon's drawable follows the radio's drawable state, not the icon's own, so the
 * checked and unchecked tiles swap when the radio toggles. Enabling or disabling recolors the
 * label and fades the icon.
 */
package app.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import app.model.BaseRenderer;
import app.model.Size;

public class RadioOption extends ButtonFrame {
	private final LinearLayout container;
	private final RadioButton radio;
	private final ImageView icon;

	private View label;
	private boolean showSpacer;

	public RadioButton getRadioButton() {
		return radio;
	}

	@Override
	public void setEnabled(boolean enabled) {
		radio.setEnabled(enabled);
		// Requires that setName was given a TextView, because the label is cast here and
		// recolored.
		TextView label = (TextView) this.label;
		if (enabled) {
			label.setTextColor(0xffffffff);
			icon.setColorFilter(null);
		} else {
			label.setTextColor(0x60000000);
			icon.setColorFilter(BaseRenderer.fadeFilter);
		}
		super.setEnabled(enabled);
	}

	public void setName(View view) {
		if (label != null)
			container.removeView(label);

		if (view != null) {
			view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));

			// When the spacer is present, the label goes in front of it at index 0. The row then
			// reads label, spacer, icon, which pushes the icon to the right. Without the spacer,
			// the label follows the icon.
			if (showSpacer)
				container.addView(view, 0);
			else
				container.addView(view);
		}
		label = view;
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		container.setPadding(left, top, right, bottom);
	}

	public RadioOption(Context context, BaseRenderer renderer, boolean outerTop, boolean outerBottom, float outerRadius) {
		this(context, renderer, outerTop, outerBottom, outerRadius, true);
	}

	public RadioOption(Context context, BaseRenderer renderer, boolean outerTop, boolean outerBottom, float outerRadius, boolean showSpacer) {
		super(context);
		this.showSpacer = showSpacer;

		final Bitmap base = renderer.iconSheet;
		final Size size = renderer.iconSize;

		final StateListDrawable d = new StateListDrawable();
		{
			int states[] = {android.R.attr.state_checked};
			// Cuts one icon-sized tile from the sheet: column 4, row 2 for the checked state.
			Bitmap bitmap = Bitmap.createBitmap(base, size.width * 4, size.height * 2, size.width, size.height);
			d.addState(states, renderer.createBitmapDrawable(context.getResources(), bitmap));
		}

		{
			// An empty state set matches any state, so it must be added after the checked entry;
			// this one uses the tile at column 3, row 2.
			int states[] = {};
			Bitmap bitmap = Bitmap.createBitmap(base, size.width * 3, size.height * 2, size.width, size.height);
			d.addState(states, renderer.createBitmapDrawable(context.getResources(), bitmap));
		}

		icon = new ImageView(context) {
			// The empty override stops the icon's own states from resetting the shared drawable,
			// so only the radio updates it.
			@Override
			protected void drawableStateChanged() {
			}
		};
		icon.setImageDrawable(d);

		radio = new RadioButton(context) {
			@Override
			protected void drawableStateChanged() {
				super.drawableStateChanged();
				// Pushes the radio's state, including checked, into the icon drawable.
				d.setState(getDrawableState());
			}
		};
		// A fully transparent button drawable hides the stock radio mark, so the icon alone shows
		// the state.
		radio.setButtonDrawable(new PaintDrawable(0));
		radio.setBackgroundDrawable(ButtonBackground.createBackground(outerTop, outerBottom, outerRadius));

		container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER_VERTICAL);
		if (showSpacer)
			container.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));

		icon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		container.addView(icon);

		radio.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		addView(radio);

		container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		addView(container);
	}
}
