/*
 * A slider row on ButtonFrame. A full-size Button provides the background and key handling, and a
 * LinearLayout over it holds a left icon, a SliderView taking the remaining width, and a right
 * icon. Keys reaching the button go to the slider first. Touches on the slider press the button
 * and lock the given scroll view. The value and enabled state pass through to the slider.
 */
package app.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import app.model.BaseRenderer;

public class SliderRow extends ButtonFrame {
	private final LinearLayout container;
	private final ImageView leftIcon;
	private final ImageView rightIcon;
	private final Button button;
	private final SliderView slider;

	public SliderRow(Context context, BaseRenderer renderer, final LockableScrollView scrollLock, Bitmap left, Bitmap right, boolean outerTop,
					 boolean outerBottom, float outerRadius) {
		super(context);

		leftIcon = new ImageView(context);
		leftIcon.setImageBitmap(left);
		rightIcon = new ImageView(context);
		rightIcon.setImageBitmap(right);

		button = new Button(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// The slider gets D-pad left and right first; any other key falls back to the
				// button's normal handling. The slider field is assigned just after the button is
				// built, before any key can arrive.
				return slider.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
			}
		};
		button.setBackgroundDrawable(ButtonBackground.createBackground(outerTop, outerBottom, outerRadius));

		slider = new SliderView(context, button, scrollLock);

		container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER_VERTICAL);

		leftIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		container.addView(leftIcon);

		// Weight 1 gives the slider all the width the icons leave.
		container.addView(slider, new LinearLayout.LayoutParams(-1, -1, 1));

		rightIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		container.addView(rightIcon);

		button.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		addView(button);

		container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		addView(container);
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		container.setPadding(left, top, right, bottom);
	}

	public Button getButton() {
		return button;
	}

	public float getValue() {
		return slider.getValue();
	}

	@Override
	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		slider.setEnabled(enabled);
		// A null filter restores full color; the shared fade filter dims both icons while
		// disabled.
		ColorMatrixColorFilter filter = enabled ? null : BaseRenderer.fadeFilter;
		leftIcon.setColorFilter(filter);
		rightIcon.setColorFilter(filter);
		super.setEnabled(enabled);
	}

	public void setValue(float value) {
		slider.setValue(value);
	}
}
