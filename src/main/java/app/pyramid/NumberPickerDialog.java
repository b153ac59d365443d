/*
 * Shows a popup for picking a number of up to six digits, with minus, plus and OK buttons above a
 * digit picker and a label that echoes the value. Both the picker and the label start from the
 * game options' counter. The picker's change listener refreshes the label, and a reading of 0 is
 * shown and returned as 1000000. In onClick, minus and plus step the picker with wrap-around, and
 * any other id dismisses the dialog and passes the id to the game view. Every dismissal, whether
 * by Back, an unhandled touch or OK, also sends command 501 to the game view through onDismiss.
 */
package app.pyramid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.anim.ButtonFrame;
import app.anim.DigitPicker;
import app.anim.DigitView;
import app.model.Size;

import com.obvora.patience.ads.R;

public class NumberPickerDialog extends Dialog
	implements View.OnClickListener, DialogInterface.OnDismissListener
{
	private final DigitPicker picker;
	private final app.model.BaseRenderer config;
	private final PyramidGameView view;
	private final TextView value;
	public NumberPickerDialog (Context activity, app.model.BaseRenderer config, PyramidGameView view)
	{
		// The popup theme follows the owning window, so a fullscreen owner gets the fullscreen
		// popup style.
		super(activity, ((config.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
			? R.style.Theme_Popup
			: R.style.Theme_Popup_Fullscreen);
		this.config = config;
		this.view = view;
		final LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final int padding = config.scaleValue(6);
		final LinearLayout actions = new LinearLayout(activity);
		actions.setPadding(0, 0, 0, padding);
		actions.setGravity(Gravity.CENTER_VERTICAL);
		actions.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		final String msg = String.valueOf(view.getOptions().gameCounter);
		TextView text = new TextView(activity);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.paddingLarge);
		text.setText(msg.subSequence(0, msg.length()));
		text.setTypeface(Typeface.DEFAULT);
		text.setGravity(Gravity.CENTER);
		value = text;
		// With start 500, ids 502, 518 and 519 pick sheet cells 2, 18 and 19: column 2 of row 0,
		// then columns 0 and 1 of row 3.
		View ok = createCell(activity, config.iconSheet, config.iconSize, 502, 500, this);
		View minus = createCell(activity, config.iconSheet, config.iconSize, 518, 500, this);
		View plus = createCell(activity, config.iconSheet, config.iconSize, 519, 500, this);
		actions.addView(minus, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		actions.addView(plus, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		// The row reads minus, plus, then the value label filling the spare width, then OK.
		actions.addView(value, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		actions.addView(ok, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		layout.addView(actions, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Six digits give the picker a range of 0 to 999999.
		picker = new DigitPicker(config.activity, 6);
	picker.setBackgroundColor(Color.BLACK);
	picker.setTextSize(config.iconMargin);
	picker.setTint(config.highlightColor);
		picker.setValue(view.getOptions().gameCounter);		
		picker.setId(550);
		picker.setChangeListener(new DigitView.ChangeListener() {
			public void onDigitChanged(DigitView v, int index)
			{
				final int value = NumberPickerDialog.this.picker.getValue();
				// For example, digits 000000 read as 0 and are shown as 1000000, which matches
				// getCurrentValue.
				final String msg = String.valueOf((value == 0) ? 1000000 : value);
				NumberPickerDialog.this.value.setText(msg.subSequence(0, msg.length()));
			}
		});
		layout.addView(picker, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Reporting every touch as handled keeps touches that land on the panel from dismissing
		// the dialog.
		final BorderedFrame wrapper = new BorderedFrame(config.activity, config) {
			public boolean dispatchTouchEvent(MotionEvent ev)
			{
				super.dispatchTouchEvent(ev);
				return true;
			}
		};
		wrapper.addView(layout);
		wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final LinearLayout wrapper2 = new LinearLayout(config.activity) {
			protected void onSizeChanged(int w, int h, int oldW, int oldH)
			{
				super.onSizeChanged(w, h, oldW, oldH);
				// Each size change re-syncs this dialog's fullscreen flag with the owning
				// window's, so the popup follows a fullscreen switch made while it is open.
				if ((NumberPickerDialog.this.config.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					NumberPickerDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					NumberPickerDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);					
			}
		};
		wrapper2.setGravity(Gravity.CENTER);
		wrapper2.addView(wrapper);
		setContentView(wrapper2);
		// createCell returns the frame, so each button is looked up by its id before its focus
		// links are set.
		ok = ok.findViewById(502);
		minus = minus.findViewById(518);
		plus = plus.findViewById(519);
		// Left and right cycle through minus, plus and OK with wrap-around, up keeps focus in
		// place, and down moves into the picker.
		ok.setNextFocusUpId(502);
		ok.setNextFocusLeftId(519);
		ok.setNextFocusRightId(518);
		ok.setNextFocusDownId(550);
		minus.setNextFocusUpId(518);
		minus.setNextFocusLeftId(502);
		minus.setNextFocusRightId(519);	
		minus.setNextFocusDownId(550);
		plus.setNextFocusUpId(519);
		plus.setNextFocusLeftId(518);
		plus.setNextFocusRightId(502);	
		plus.setNextFocusDownId(550);
		setOnDismissListener(this);
	}
	private ViewGroup createCell(Context context, Bitmap bitmap, Size size, int id, int start, View.OnClickListener clickListener)
	{
		final int padding = config.scaleValue(4);
		final ButtonBackground activeBackground = new ButtonBackground(config, 0, 0x5F000000, 0x7F000000);
		final ButtonFrame frame = new ButtonFrame(context);
		final Button button = new Button(context);
		button.setFocusable(true);
		button.setFocusableInTouchMode(false);
		button.setBackgroundDrawable(activeBackground);
		button.setId(id);
		button.setOnClickListener(clickListener);
		button.setSingleLine(false);
		final LinearLayout content = new LinearLayout(context);
		content.setPadding(padding, padding, padding, padding);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		// the icon is picked from the sheet (6 per row) by the id's offset from start
		final int localId = (id - start);
		final int u = ((localId % 6) * size.width);
		final int v = ((localId / 6) * size.height);
		final ImageView image = new ImageView(context);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		image.setImageBitmap(Bitmap.createBitmap(bitmap, u, v, size.width, size.height));
		content.addView(image);
		button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		frame.addView(button);
		content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		frame.addView(content);
		return frame;
	}
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		final int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Both Back events are consumed, and the dialog closes only on release.
			if (event.getAction() == KeyEvent.ACTION_UP)
				dismiss();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean result = super.dispatchTouchEvent(ev);
		// A touch that no view consumes, such as one outside the bordered panel, closes the
		// dialog.
		if (result == false)
			dismiss();
		return result;
	}

	public int getCurrentValue()
	{
		return picker.getValue() == 0 ? 1000000 : picker.getValue();
	}
	public void onClick(View v)
	{
		if (v.getId() == 518)
		{
			final int oldValue = picker.getValue();
			// Stepping wraps: minus from 0 gives 999999, and plus from 999999 gives 0, which reads
			// back as 1000000.
			picker.setDigits((oldValue == 0) ? 999999 : oldValue - 1);
		}
		else if (v.getId() == 519)
		{
			final int oldValue = picker.getValue();
			picker.setDigits((oldValue == 999999) ? 0 : oldValue + 1);
		}
		
		else
		{
			// Any other id, such as OK, closes the dialog and forwards that id with the clicked
			// view to the game view.
			dismiss();
			view.onCommand(v.getId(), v);
		}
	}
	public void onDismiss(DialogInterface dialog)
	{
		view.onCommand(501, findViewById(501));
	}
}
