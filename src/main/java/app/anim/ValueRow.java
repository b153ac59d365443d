package app.anim;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import app.model.BaseRenderer;

/**
 * A row that shows a name and its current value over a full-size Button that supplies the
 * background, focus and click.
 */
public class ValueRow extends ButtonFrame {
	private final LinearLayout container;
	private final Button button;
	private View name, value;

	public ValueRow(Context context, BaseRenderer renderer, boolean outerTop, boolean outerBottom, float outerRadius) {
		super(context);
		button = new Button(context);
		button.setBackgroundDrawable(ButtonBackground.createBackground(outerTop, outerBottom, outerRadius));

		container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER_VERTICAL);
		// The spacer pushes the value to the far end; a last empty view marks the value's place.
		container.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
		container.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 0));

		addView(button, new ViewGroup.LayoutParams(-1, -1));
		addView(container, new ViewGroup.LayoutParams(-1, -1));
	}

	public Button getButton() {
		return button;
	}

	public View getValue() {
		return value;
	}

	public void setName(View view) {
		name = CheckRow.replace(container, name, view, 0);
	}

	public void setValue(View view) {
		value = CheckRow.replace(container, value, view, -1);
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		container.setPadding(left, top, right, bottom);
	}

	@Override
	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		CheckRow.setTextEnabled(name, enabled);
		super.setEnabled(enabled);
	}
}
