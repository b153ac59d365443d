/*
 * Popup for picking a game number, with 0 on the picker shown and returned as 1000000. A digit
 * picker holds the value, the minus and plus buttons step it with wrap-around, and a text view
 * mirrors it. Back, or a touch outside the frame, dismisses the dialog, and onDismiss then sends
 * command 501 to the game view. The random button dismisses and forwards its own id. The dialog
 * window follows the game window's fullscreen flag, both when the theme is chosen and on every
 * resize of the root layout.
 */
package app.options2;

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

public class GameNumberDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener
{
	private final BaseRenderer game;
	private final SpiderGameView listener;
	private final DigitPicker picker;
	private final TextView valueView;

	/**
	 * The three button ids also pick their icons in createButton, counted from 500.
	 */
	private static final int PAD_RANDOM = 502;
	private static final int MINUS = 518;
	private static final int PLUS = 519;
	private static final int CONFIRM_GAME = 501;
	private static final int PICKER = 550;

	public GameNumberDialog(Context ctxt, BaseRenderer game, SpiderGameView listener)
	{
		super(ctxt, (game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?
				R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen);

		// Assigned before any createButton call, which reads this field for scaling.
		this.game = game;
		this.listener = listener;

		LinearLayout base = new LinearLayout(ctxt);

		base.setOrientation(LinearLayout.VERTICAL);

		int padding = game.scaleValue(6);

		LinearLayout llc = new LinearLayout(ctxt);
		llc.setPadding(0, 0, 0, padding);
		llc.setGravity(Gravity.CENTER_VERTICAL);
		llc.setBackgroundDrawable(new PaintDrawable(0));

		String game_number = String.valueOf(listener.getOptions().gameSeed);
		TextView value = new TextView(ctxt);
		value.setTextColor(Color.WHITE);
		value.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.paddingLarge);
		value.setText(game_number.subSequence(0, game_number.length()));
		value.setTypeface(Typeface.DEFAULT);
		value.setGravity(Gravity.CENTER);

		valueView = value;

		View padd = createButton(ctxt, game.iconSheet, game.iconSize, PAD_RANDOM, 500, this);
		View minus = createButton(ctxt, game.iconSheet, game.iconSize, MINUS, 500, this);
		View plus = createButton(ctxt, game.iconSheet, game.iconSize, PLUS, 500, this);

		android.widget.LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);

		// Row order is minus, plus, number, random. The focus links set below treat the three
		// buttons as a ring.
		llc.addView(minus, lp);
		llc.addView(plus, lp);
		llc.addView(value, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		llc.addView(padd, lp);

		base.addView(llc, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		picker = new DigitPicker(game.activity, 6);
		picker.setBackgroundColor(Color.BLACK);
		picker.setTextSize(game.iconMargin);
		picker.setTint(game.highlightColor);
		picker.setValue(listener.getOptions().gameSeed);
		picker.setId(PICKER);
		picker.setChangeListener
		(
			new DigitView.ChangeListener()
			{
				@Override
				public void onDigitChanged(DigitView sender, int changedDigitNum)
				{
					int number = picker.getValue();

					// 0 stands for the last game number
					if (number == 0)
						number = 1000000;

					String num = String.valueOf(number);
					valueView.setText(num.subSequence(0, num.length()));
				}
			}
		);

		base.addView(picker, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		ViewGroup menuFrame =
				new BorderedFrame
					(game.activity, game)
					{
						@Override
						public boolean dispatchTouchEvent(MotionEvent ev)
						{
							// Returning true marks every touch that reaches the frame as handled,
							// so the dialog-level dispatchTouchEvent dismisses only for touches
							// that miss it.
							super.dispatchTouchEvent(ev);
							return true;
						}
					};

		menuFrame.addView(base);
		menuFrame.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout root =
			new LinearLayout(game.activity)
			{
				@Override
				protected void onSizeChanged(int w, int h, int oldw, int oldh)
				{
					super.onSizeChanged(w, h, oldw, oldh);

					// Re-syncs this dialog window's fullscreen flag with the game window each time
					// the root is resized.
					if ((game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
						GameNumberDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					else
						GameNumberDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			};

		root.setGravity(Gravity.CENTER);
		root.addView(menuFrame);

		setContentView(root);

		// createButton returns the ButtonFrame wrapper. The focus links belong on the inner Button
		// that carries the id and the click listener.
		padd = padd.findViewById(PAD_RANDOM);
		minus = minus.findViewById(MINUS);
		plus = plus.findViewById(PLUS);
		// Up stays on the same button, left and right cycle through random, plus and minus as a
		// ring, and down moves into the picker.
		padd.setNextFocusUpId(PAD_RANDOM);
		padd.setNextFocusLeftId(PLUS);
		padd.setNextFocusRightId(MINUS);
		padd.setNextFocusDownId(PICKER);

		minus.setNextFocusUpId(MINUS);
		minus.setNextFocusLeftId(PAD_RANDOM);
		minus.setNextFocusRightId(PLUS);
		minus.setNextFocusDownId(PICKER);

		plus.setNextFocusUpId(PLUS);
		plus.setNextFocusLeftId(MINUS);
		plus.setNextFocusRightId(PAD_RANDOM);
		plus.setNextFocusDownId(PICKER);

		setOnDismissListener(this);
	}

	private ViewGroup createButton
				(Context ctxt, Bitmap iconSheet, Size iconSize, int buttonId,
						int firstId, View.OnClickListener listener)
	{
		int padding = game.scaleValue(4);

		ButtonBackground bb = new ButtonBackground(game, 0, 0x5F000000, 0x7F000000);

		ViewGroup button = new ButtonFrame(ctxt);

		Button button1 = new Button(ctxt);
		button1.setFocusable(true);
		button1.setFocusableInTouchMode(false);
		button1.setBackgroundDrawable(bb);
		button1.setId(buttonId);
		button1.setOnClickListener(listener);
		button1.setSingleLine(false);

		LinearLayout llc = new LinearLayout(ctxt);
		llc.setPadding(padding, padding, padding, padding);
		llc.setOrientation(LinearLayout.VERTICAL);
		llc.setGravity(Gravity.CENTER_HORIZONTAL);

		// Icons sit six to a row from firstId. Example: MINUS gives 518 - 500 = 18, so column 0,
		// row 3. PAD_RANDOM gives 2, so column 2, row 0.
		int ndx = buttonId - firstId;
		int col = ndx % 6;
		int row = ndx / 6;

		ImageView icon = new ImageView(ctxt);
		icon.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		icon.setImageBitmap(android.graphics.Bitmap.createBitmap(iconSheet,
				col * iconSize.width, row * iconSize.height, iconSize.width, iconSize.height));

		llc.addView(icon);

		// Added first, the Button fills the frame beneath the icon layout and supplies the pressed
		// background and click handling.
		button1.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		button.addView(button1);

		llc.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		button.addView(llc);

		return button;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev)
	{
		// Back is consumed on both down and up but dismisses only on up, so one press closes the
		// dialog once.
		if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (ev.getAction() == KeyEvent.ACTION_UP)
				dismiss();

			return true;
		}
		else
			return super.dispatchKeyEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// A touch that neither the window's views nor the dialog handle fell outside the frame, so
		// the dialog closes.
		boolean ret = super.dispatchTouchEvent(ev);
		if (!ret)
			dismiss();

		return ret;
	}

	public int getSelectedNumber()
	{
		// Maps the picker's 0 to 1000000, so 0 is never returned.
		return picker.getValue() == 0 ? 1000000 : picker.getValue();
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case MINUS:
				int value = picker.getValue();
				// Steps down, wrapping 0 to 999999. PLUS below wraps 999999 to 0, which the text
				// view shows as 1000000.
				picker.setDigits(value != 0 ? value - 1 : 999999);
				break;

			case PLUS:
				picker.setDigits(picker.getValue() == 999999 ? 0 : picker.getValue() + 1);
				break;

			// Any other id, here the random button, closes the dialog and hands the id to the game
			// view.
			default:
				dismiss();
				listener.onCommand(v.getId(), v);
				break;
		}
	}

	public void onDismiss(DialogInterface arg0)
	{
			// Runs on every dismissal, including one caused by a click, so 501 reaches the game
			// view whenever the dialog closes.
			listener.onCommand(CONFIRM_GAME, findViewById(CONFIRM_GAME));
	}
}
