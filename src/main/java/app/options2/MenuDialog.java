/*
 * Builds the in-game menu as a vertical list inside a bordered frame: an app row with id 499, a
 * thin divider, then buttons 402, 405, 404, 400 and 403, labelled from the current LabelSet. The
 * third and fourth buttons stay disabled until the game has at least one move. The clicked flag
 * links onClick and onDismiss, so a click sends only its own id, while closing by back or by an
 * outside touch sends 401. The window follows the game window's fullscreen flag at construction
 * and on each resize.
 */
package app.options2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import launch.AppListContext;
import app.game.GreyableButton;
import app.text.LabelSet;
import app.model.BaseRenderer;
import app.model.Size;

import com.obvora.patience.ads.R;

/**
 * Popup menu with one app row and five action buttons. Every click, and every dismissal without a
 * click, is reported to the listener through onCommand.
 */
public class MenuDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener
{
	/**
	 * Set by onClick before dismissing, and read in onDismiss to tell a button close from a plain
	 * dismissal.
	 */
	private boolean clicked;
	private final BaseRenderer game;
	private final SpiderGameView listener;
	private final int padding;
	private final int innerPadding;

	public MenuDialog(Context ctxt, BaseRenderer game, SpiderGameView listener)
	{
		super(ctxt, (game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? 
						R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen);

		this.game = game;
		this.listener = listener;
		clicked = false;
		// Both paddings are set before the create methods run, since those read them.
		padding = game.scaleValue(4);
		innerPadding = game.scaleValue(4);

		LinearLayout base = new LinearLayout(ctxt);

		base.setOrientation(LinearLayout.VERTICAL);

		Bitmap iconSheet = game.iconSheet;
		Size iconSize = game.iconSize;
		LabelSet labels = listener.getOptions().labels;
		GameState gs = listener.game;

		View appButton = createAppButton(ctxt, iconSize, 499);
		base.addView(appButton, new LinearLayout.LayoutParams
				(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, .2f));

		base.addView(createDivider());

		// Both flags test the same move count, so the two buttons they control are enabled or
		// disabled together.
		boolean undoEnabled = gs.getMoveCount() != 0;
		boolean hintEnabled=gs.getMoveCount() != 0;

		// The three arrays are parallel: index i gives one button's id, label and enabled state.
		// Each id minus 400 also picks its icon.
		int ids[] = { 402, 405, 404, 400, 403 };

		String labelData[] =
		{
				labels.newGameLabel(),
				labels.gameNumberLabel(),
				labels.restartLabel(),
				labels.quitLabel(),
				labels.exitLabel(),
		};

		boolean enabled[] =
		{
				true,
				true,
				undoEnabled,
				hintEnabled,
				true,
		};

		for (int ndx=0;ndx<ids.length;ndx++)
		{
			View button = createButton(ctxt, labelData[ndx], iconSheet, iconSize, ids[ndx]);

        	base.addView(button, new LinearLayout.LayoutParams
        			(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, .2f));

			if (!enabled[ndx])
				button.setEnabled(false);

			// First button has initial focus

			if (ndx==0)
				button.requestFocus();
		}

		ViewGroup menuFrame =
				new BorderedFrame
					(game.activity, game)
					{
						@Override
						public boolean dispatchTouchEvent(MotionEvent ev)
						{
							// Returning true counts every touch inside the frame as handled, so
							// only touches elsewhere reach the dismissal in the dialog's
							// dispatchTouchEvent.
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

					// Re-applies the game window's fullscreen flag to this dialog's window
					// whenever the root is resized.
					if ((game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
						MenuDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					else
						MenuDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			};
		root.setGravity(Gravity.CENTER);
		root.addView(menuFrame);

		((GreyableButton)base.getChildAt(0)).button.setNextFocusUpId(
				((GreyableButton)base.getChildAt(base.getChildCount() -1)).button.getId());

		((GreyableButton)base.getChildAt(base.getChildCount() -1)).button.setNextFocusDownId(
				((GreyableButton)base.getChildAt(0)).button.getId());

		// Focus wraps: up from the first button leads to the last, and down from the last leads to
		// the first. Those casts need both ends of base to be GreyableButtons, so the divider must
		// stay between them.
		setContentView(root);

		setOnDismissListener(this);
	}

	private View createButton(Context ctxt, String labelText, Bitmap iconSheet, Size iconSize, int buttonId)
	{
		ButtonBackground bb = new ButtonBackground(game, 0, 0x5F000000, 0x7F000000);

		GreyableButton ib = new GreyableButton(ctxt);
		ib.setPadding(padding, padding, padding, padding);
		ib.button.setFocusable(true);
		ib.button.setFocusableInTouchMode(false);
		ib.button.setBackgroundDrawable(bb);
		ib.button.setId(buttonId);
		ib.button.setOnClickListener(this);
		ib.button.setSingleLine(false);

		LinearLayout llc = new LinearLayout(ctxt);
		llc.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
		llc.setOrientation(LinearLayout.HORIZONTAL);
		llc.setGravity(Gravity.CENTER_VERTICAL);

		// Icons come six per sheet row from id 400, so ids 400 to 405 use row 0. For example, 402
		// takes column 2 and 405 takes column 5.
		int ndx = buttonId - 400;
		int col = ndx % 6;
		int row = ndx / 6;

		ib.icon.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ib.icon.setImageBitmap(android.graphics.Bitmap.createBitmap(iconSheet, col * iconSize.width, row * iconSize.height,
				iconSize.width, iconSize.height));

		ib.label.setTextColor(Color.WHITE);

		ib.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.iconMargin);
		ib.label.setText(labelText.subSequence(0, labelText.length()));

		ib.label.setSingleLine();
		ib.label.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ib.label.setPadding(innerPadding, 0, innerPadding, 0);

		llc.addView(ib.icon);
		llc.addView(ib.label);
		// Added first, the Button fills the frame beneath the icon-and-label row and supplies the
		// background and click handling.
		ib.button.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ib.addView(ib.button);

		llc.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ib.addView(llc);

		return ib;
	}


	private View createDivider()
	{
		TextView divider = new TextView(game.activity);
		divider.setBackgroundDrawable(new PaintDrawable(0x40FFFFFF));
		divider.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, game.scaleValue(1)));

		return divider;
	}


	private View createAppButton(Context ctxt, Size iconSize, int buttonId)
	{
		ButtonBackground bb = new ButtonBackground(game, 0, 0x5F000000, 0x7F000000);

		GreyableButton ib = new GreyableButton(ctxt);
		ib.setPadding(padding, padding, padding, padding);
		ib.button.setFocusable(true);
		ib.button.setFocusableInTouchMode(false);
		ib.button.setBackgroundDrawable(bb);
		ib.button.setId(buttonId);
		ib.button.setOnClickListener(this);
		ib.button.setSingleLine(false);

		LinearLayout llc = new LinearLayout(ctxt);
		llc.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
		llc.setOrientation(LinearLayout.HORIZONTAL);
		llc.setGravity(Gravity.CENTER_VERTICAL);

		// The startup app index selects the entries at the same position in the name and icon
		// resource arrays.
		int appNum = ((AppListContext)game.activity).getStartupApp();
		Resources res = game.activity.getResources();

		// app name
		String appName = res.getStringArray(R.array.app_names)[appNum];

		// app icon
		TypedArray icons = res.obtainTypedArray(R.array.app_icons);
		// The resource id is read here, before the TypedArray is recycled below.
		InputStream iconStream = res.openRawResource(icons.getResourceId(appNum, 0));

		Bitmap icon = game.decodeStream(iconStream);
		icons.recycle();

		// Only the width is compared. If it differs, the icon is scaled to the full icon size.
		if (iconSize.width != icon.getWidth())
			icon = Bitmap.createScaledBitmap(icon, iconSize.width, iconSize.height, true);

		ib.icon.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ib.icon.setImageBitmap(icon);

		ib.label.setTextColor(Color.WHITE);

		ib.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.iconMargin);
		ib.label.setText(appName.subSequence(0, appName.length()));

		ib.label.setSingleLine();
		ib.label.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ib.label.setPadding(innerPadding, 0, innerPadding, 0);

		llc.addView(ib.icon);
		llc.addView(ib.label);

		// right-aligned icon
		LinearLayout llc2 = new LinearLayout(ctxt);
		llc2.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
		llc2.setOrientation(LinearLayout.HORIZONTAL);
		llc2.setGravity(Gravity.RIGHT);

		ImageView install = new ImageView(ctxt);

		Size s = game.iconSize;
		// The right-hand image is cut from column 0, row 2 of the icon sheet.
		Bitmap bitmap = android.graphics.Bitmap.createBitmap
				(game.iconSheet, 0, s.height * 2, s.width, s.height);

		install.setImageBitmap(bitmap);
		install.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		llc2.addView(install);

		ib.button.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ib.addView(ib.button);

		llc.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ib.addView(llc);

		// Three full-size layers stack in the frame: the Button, the left icon and name, and the
		// right-aligned image.
		llc2.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ib.addView(llc2);

		return ib;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev)
	{
		if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Back closes only on key up, while both the down and up events are consumed.
			if (ev.getAction() == KeyEvent.ACTION_UP)
				dismiss();

			return true;
		}
		else
			return super.dispatchKeyEvent(ev);
	}


	// Any touch outside the options dialog will dismiss it

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean ret = super.dispatchTouchEvent(ev);
		if (!ret)
			dismiss();

		return ret;
	}

	public void onClick(View v)
	{
		// Set before dismiss so that onDismiss, whenever it runs, sees the click and skips 401.
		clicked = true;
		dismiss();
		listener.onCommand(v.getId(), v);
	}

	public void onDismiss(DialogInterface arg0)
	{
		// Back and outside touches both arrive here with clicked still false.
		if (!clicked)
			listener.onCommand(401, findViewById(401));
	}
}
