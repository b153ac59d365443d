/*
 * Shows a dialog for choosing the next game number: a header with two step buttons, a text label
 * and a back button, above a six-digit DigitPicker. The picker cannot hold 1000000, so its value 0
 * stands for 1000000 both in the label and in getSelectedValue. Step buttons change the picker in
 * place. The back button closes the dialog and forwards its id to GameController.onCommand, and
 * every close also sends 501 from onDismiss.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import app.model.BaseRenderer;
import app.model.Size;

import com.obvora.patience.ads.R;

public class NumberPickerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener
{
private final BaseRenderer game;
private final GameController listener;
private final TextView valueLabel;
private final DigitPicker picker;

public NumberPickerDialog(Context context, BaseRenderer game, GameController listener)
{
	super(context, (game.window.getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)==0?R.style.Theme_Popup:R.style.Theme_Popup_Fullscreen);
	this.game = game;
	this.listener = listener;
	
	LinearLayout layout = new LinearLayout(context);
	layout.setOrientation(LinearLayout.VERTICAL);
	
	int padding = game.scaleValue(6);
	LinearLayout subLayout = new LinearLayout(context);
	subLayout.setPadding(0, 0, 0, padding);
	subLayout.setGravity(Gravity.CENTER_VERTICAL);
	subLayout.setBackgroundDrawable(new PaintDrawable(0));
	
	// The label and picker both start from the options' nextGameNumber; after that, only the
	// picker's change listener updates the label.
	String number = String.valueOf(listener.getOptions().nextGameNumber);
	TextView label = new TextView(context);
	label.setTextColor(Color.WHITE);
	label.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.paddingLarge);
	label.setText(number.subSequence(0, number.length()));
	label.setTypeface(Typeface.DEFAULT);
	label.setGravity(Gravity.CENTER);
	valueLabel = label;
	
	// Icons are sheet cells id-500: 502 is column 2 of row 0, 518 column 0 of row 3, and 519
	// column 1 of row 3. On screen the order is up, down, label, back.
	View backView = createOption(context, game.iconSheet, game.iconSize, 502, 500, this);
	View upView = createOption(context, game.iconSheet, game.iconSize, 518, 500, this);
	View downView = createOption(context, game.iconSheet, game.iconSize, 519, 500, this);
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
	subLayout.addView(upView, layoutParams);
	subLayout.addView(downView, layoutParams);
	// Only the label has weight 1, so it takes the width left between the buttons.
	subLayout.addView(valueLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
	subLayout.addView(backView, layoutParams);
	
	layout.addView(subLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
	picker = new DigitPicker(game.activity, 6);
	picker.setBackgroundColor(Color.BLACK);
	picker.setTextSize(game.iconMargin);
	picker.setTint(game.highlightColor);
	picker.setValue(listener.getOptions().nextGameNumber);
	// Id 550 is where focus lands when moving down from any header button.
	picker.setId(550);
	picker.setChangeListener(new DigitView.ChangeListener()
	{
		@Override
		public void onDigitChanged(DigitView source, int oldValue)
		{
			int value = picker.getValue();
			// Picker value 0 is shown as 1000000.
			String number = String.valueOf(value==0?1000000:value);
			valueLabel.setText(number.subSequence(0, number.length()));
		}
	});
	
	layout.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
	// Claiming every touch inside the frame keeps taps on its padding from reaching the
	// dialog-level handler that dismisses on unclaimed touches.
	BorderedFrame frame = new BorderedFrame(game.activity, game)
	{
		@Override
		public boolean dispatchTouchEvent(MotionEvent event)
		{
			super.dispatchTouchEvent(event);
			return true;
		}
	};
	
	frame.addView(layout);
	frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
	LinearLayout mainLayout = new LinearLayout(game.activity)
	{
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			// Runs on each size change, so the dialog window follows the game window into or out
			// of fullscreen after the theme was fixed at construction.
			if((NumberPickerDialog.this.game.window.getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)==0)
			{
				NumberPickerDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			else
			{
				NumberPickerDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	};
	
	mainLayout.setGravity(Gravity.CENTER);
	mainLayout.addView(frame);
	setContentView(mainLayout);
	
	// Each option is a ButtonFrame holding the real Button, and findViewById swaps in that Button
	// so the focus ids apply to the focusable view. Left and right form a loop (up, down, back,
	// up), up keeps focus where it is, and down goes to the picker.
	backView = backView.findViewById(502);
	upView = upView.findViewById(518);
	downView = downView.findViewById(519);
	backView.setNextFocusUpId(502);
	backView.setNextFocusLeftId(519);
	backView.setNextFocusRightId(518);
	backView.setNextFocusDownId(550);
	
	upView.setNextFocusUpId(518);
	upView.setNextFocusLeftId(502);
	upView.setNextFocusRightId(519);
	upView.setNextFocusDownId(550);
	
	downView.setNextFocusUpId(519);
	downView.setNextFocusLeftId(518);
	downView.setNextFocusRightId(502);
	downView.setNextFocusDownId(550);

	setOnDismissListener(this);
}

/**
 * The icon is cell id-param of the six-column sheet; the Button fills the frame beneath it as
 * background and click area.
 */
private ViewGroup createOption(Context context, Bitmap iconSheet, Size iconSize, int id, int param, View.OnClickListener listener)
{
	int padding = game.scaleValue(4);
	Drawable background = new ButtonBackground(game, 0, 0x5F000000, 0x7F000000);
	ViewGroup container = new ButtonFrame(context);
	
	Button button = new Button(context);
	button.setFocusable(true);
	button.setFocusableInTouchMode(false);
	button.setBackgroundDrawable(background);
	button.setId(id);
	button.setOnClickListener(listener);
	button.setSingleLine(false);
	
	LinearLayout textLayout = new LinearLayout(context);
	textLayout.setPadding(padding, padding, padding, padding);
	textLayout.setOrientation(LinearLayout.VERTICAL);
	textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	
	int index = id-param;
	int x = index%6;
	int y = index/6;
	ImageView imageView = new ImageView(context);
	imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	imageView.setImageBitmap(Bitmap.createBitmap(iconSheet, x*iconSize.width, y*iconSize.height, iconSize.width, iconSize.height));
	textLayout.addView(imageView);
	
	button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	container.addView(button);
	textLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	container.addView(textLayout);
	return container;
}

@Override
public boolean dispatchKeyEvent(KeyEvent event)
{
	// Back is consumed on both down and up and dismisses only on up, so one press closes the
	// dialog once.
	if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
	{
		switch(event.getAction())
		{
		case KeyEvent.ACTION_UP:
			dismiss();
			break;
		}
		return true;
	}
	return super.dispatchKeyEvent(event);
}

@Override
public boolean dispatchTouchEvent(MotionEvent event)
{
	// A touch nothing claims, such as one around the frame, dismisses the dialog, which sends 501.
	boolean result = super.dispatchTouchEvent(event);
	if(!result)
	{
		dismiss();
	}
	return result;
}

public int getSelectedValue()
{
	// Mapping 0 to 1000000 keeps the result in 1 to 1000000, the range GameSettings.nextGameNumber
	// wraps within.
	return picker.getValue()==0?1000000:picker.getValue();
}

@Override
public void onClick(View view)
{
	switch(view.getId())
	{
	// 518 steps down and 519 steps up, wrapping between 0 and 999999. Because 0 reads as 1000000,
	// the shown number cycles through 1 to 1000000 with no gap: stepping down from 1 gives 0,
	// shown as 1000000.
	case 518:
		int value1 = picker.getValue();
		picker.setDigits(value1==0?999999:value1-1);
		break;
	case 519:
		int value2 = picker.getValue();
		picker.setDigits(value2==999999?0:value2+1);
		break;
	// Only the back button (502) reaches here; it is forwarded after the close, and onDismiss adds
	// 501 as well.
	default:
		dismiss();
		listener.onCommand(view.getId(), view);
		break;
	}
}

@Override
public void onDismiss(DialogInterface dialog)
{
	// Sent on every close, whether from the back button, the back key or an unclaimed touch;
	// unlike the action menu, no flag suppresses it.
	listener.onCommand(501, findViewById(501));
}

}
