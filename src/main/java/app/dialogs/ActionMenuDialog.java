/*
 * Builds the game's pop-up action menu and runs it as a dialog. The menu has a row for the startup
 * app, a thin divider, then five command rows, each a GreyableButton whose icon is cut from the
 * shared icon sheet. The constructor places these inside a BorderedFrame centred in a LinearLayout
 * and matches the dialog's fullscreen state to the game window's. A button click forwards that
 * button's id to GameController.onCommand. Closing any other way forwards 401 from onDismiss
 * instead, and dismissedByChoice tells the two cases apart.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.game.GreyableButton;
import launch.AppListContext;
import app.model.BaseRenderer;
import app.model.Size;
import y1.LocalizedStrings;

import com.obvora.patience.ads.R;

public class ActionMenuDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener
{
private final BaseRenderer game;
private final GameController listener;
/**
 * Both paddings are scaled from 4 by game.scaleValue; padding surrounds each whole row and
 * innerPadding surrounds the icon and label inside it.
 */
private final int padding;
private final int innerPadding;
/**
 * Set only by onClick, before dismiss(), so that onDismiss can skip command 401 when a button was
 * chosen.
 */
private boolean dismissedByChoice;

public ActionMenuDialog(Context context, BaseRenderer game, GameController listener)
{
	// The popup theme is picked once here from the game window's fullscreen flag; the mainLayout
	// override below keeps the window flag in step afterwards.
	super(context, (game.window.getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)==0?R.style.Theme_Popup:R.style.Theme_Popup_Fullscreen);
	this.game = game;
	this.listener = listener;
	dismissedByChoice = false;
	this.padding = game.scaleValue(4);
	this.innerPadding = game.scaleValue(4);
	
	LinearLayout layout = new LinearLayout(context);
	layout.setOrientation(LinearLayout.VERTICAL);
	
	Bitmap iconSheet = game.iconSheet;
	Size iconSize = game.iconSize;
	LocalizedStrings strings = listener.getOptions().strings;
	SolitaireGame solitaire = listener.game;
	
	layout.addView(createAppItem(context, iconSize, 499),
	               new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
	layout.addView(createDivider());
	
	// Sevens is greyed out when the options' boardHeight is 2; restart and quit are greyed out
	// while the game state is 0.
	boolean sevensEnabled = listener.getOptions().boardHeight!=2;
	boolean restartEnabled = solitaire.getState()!=0;
	boolean quitEnabled = solitaire.getState()!=0;
	// ids, texts and subItemEnabled are parallel arrays read at the same index by the loop, which
	// is bounded by texts.length, so all three must keep the same length and order; each id also
	// picks the row's icon in createIconItem.
	int[] ids = new int[]{402, 405, 404, 400, 403};
	String[] texts = new String[]{strings.changeGameLabel(), strings.sevensLabel(), strings.restartLabel(), strings.quitLabel(), strings.exitLabel()};
	boolean[] subItemEnabled = new boolean[]{true, sevensEnabled, restartEnabled, quitEnabled, true};
	
	for(int i=0; i<texts.length; i++)
	{
		View view = createIconItem(context, texts[i], iconSheet, iconSize, ids[i]);
		layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
		if(!subItemEnabled[i])
		{
			view.setEnabled(false);
		}
		// Initial focus goes to the first command row (402), not to the app row above it.
		if(i==0)
		{
			view.requestFocus();
		}
	}
	
	// Reporting every touch inside the frame as handled, even taps on padding or disabled rows,
	// keeps them from reaching the dialog-level check that dismisses on unhandled touches.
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
			// Runs on each size change, so the dialog window follows the game window if it enters
			// or leaves fullscreen after construction.
			if((ActionMenuDialog.this.game.window.getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)==0)
			{
				ActionMenuDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			else
			{
				ActionMenuDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	};
	
	mainLayout.setGravity(Gravity.CENTER);
	// Once the frame is in place, the next two statements wrap key focus: up from the first child
	// (the app row) goes to the last row, and down from the last goes back to the first. Both
	// casts need the first and last children to be GreyableButtons; the divider at index 1 is a
	// TextView and must never end up first or last.
	mainLayout.addView(frame);
	
	((GreyableButton)layout.getChildAt(0)).button.setNextFocusUpId((((GreyableButton)layout.getChildAt(layout.getChildCount()-1)).button).getId());
	((GreyableButton)layout.getChildAt(layout.getChildCount()-1)).button.setNextFocusDownId((((GreyableButton)layout.getChildAt(0)).button).getId());
	
	setContentView(mainLayout);
	setOnDismissListener(this);
}	

/**
 * Builds one command row: a full-size button under a horizontal icon-and-label strip, inside a
 * GreyableButton. The icon is cell id-400 of a six-column sheet. For example, id 405 gives index
 * 5, x=5, y=0, so the crop starts at 5*size.width on the top row; ids 400 to 405 all stay on row
 * 0.
 */
private View createIconItem(Context context, String text, Bitmap iconsheet, Size size, int id)
{
	ButtonBackground background = new ButtonBackground(game, 0, 0x5F000000, 0x7F000000);
	GreyableButton item = new GreyableButton(context);
	item.setPadding(padding, padding, padding, padding);
	
	// Focusable for D-pad navigation but not in touch mode, so a tap clicks at once instead of
	// first taking focus.
	item.button.setFocusable(true);
	item.button.setFocusableInTouchMode(false);
	item.button.setBackgroundDrawable(background);
	item.button.setId(id);
	item.button.setOnClickListener(this);
	item.button.setSingleLine(false);
	
	LinearLayout textLayout = new LinearLayout(context);
	textLayout.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
	textLayout.setOrientation(LinearLayout.HORIZONTAL);
	textLayout.setGravity(Gravity.CENTER_VERTICAL);
	
	int index = id-400;
	int x = index%6;
	int y = index/6;
	item.icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	item.icon.setImageBitmap(Bitmap.createBitmap(iconsheet, x*size.width, y*size.height, size.width, size.height));
	
	item.label.setTextColor(Color.WHITE);
	item.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.iconMargin);
	item.label.setText(text.subSequence(0, text.length()));
	item.label.setSingleLine();
	item.label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	item.label.setPadding(innerPadding, 0, innerPadding, 0);
	
	textLayout.addView(item.icon);
	textLayout.addView(item.label);
	
	// The button is added first, so it lies beneath the strip and fills the whole item as its
	// pressed background and click area.
	item.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	item.addView(item.button);
	textLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	item.addView(textLayout);
	return item;
}

/**
 * A full-width view one scaled pixel high, filled with translucent white, used as the rule under
 * the app row.
 */
private View createDivider()
{
	TextView view = new TextView(game.activity);
	view.setBackgroundDrawable(new PaintDrawable(0x40FFFFFF));
	view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, game.scaleValue(1)));
	return view;
}

/**
 * Builds the top row for the app from AppListContext.getStartupApp: name and icon come from
 * resource arrays, and a right-aligned arrow from the icon sheet is overlaid on the same area. The
 * id argument is used only as the button id.
 */
private View createAppItem(Context context, Size size, int id)
{
	ButtonBackground background = new ButtonBackground(game, 0, 0x5F000000, 0x7F000000);
	GreyableButton item = new GreyableButton(context);
	item.setPadding(padding, padding, padding, padding);
	
	item.button.setFocusable(true);
	item.button.setFocusableInTouchMode(false);
	item.button.setBackgroundDrawable(background);
	item.button.setId(id);
	item.button.setOnClickListener(this);
	item.button.setSingleLine(false);
	
	LinearLayout textLayout = new LinearLayout(context);
	textLayout.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
	textLayout.setOrientation(LinearLayout.HORIZONTAL);
	textLayout.setGravity(Gravity.CENTER_VERTICAL);
	
	// appIndex indexes both app_names and app_icons, so the two resource arrays must be in the
	// same order and cover every index getStartupApp can return.
	int appIndex = ((AppListContext)game.activity).getStartupApp();
	String text = game.activity.getResources().getStringArray(R.array.app_names)[appIndex];
	TypedArray array = game.activity.getResources().obtainTypedArray(R.array.app_icons); 
	Bitmap icon = game.decodeStream(game.activity.getResources().openRawResource(array.getResourceId(appIndex, 0)));
	array.recycle();
	// Only width is compared. A 96x96 raw icon with a 48x48 iconSize is scaled to 48x48, but a
	// matching width keeps the decoded bitmap even if its height differs.
	if(size.width!=icon.getWidth())
	{
		icon = Bitmap.createScaledBitmap(icon, size.width, size.height, true);
	}
	
	item.icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	item.icon.setImageBitmap(icon);
	
	item.label.setTextColor(Color.WHITE);
	item.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.iconMargin);
	item.label.setText(text.subSequence(0, text.length()));
	item.label.setSingleLine();
	item.label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	item.label.setPadding(innerPadding, 0, innerPadding, 0);
	
	textLayout.addView(item.icon);
	textLayout.addView(item.label);
	
	LinearLayout arrowLayout = new LinearLayout(context);
	arrowLayout.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
	arrowLayout.setOrientation(LinearLayout.HORIZONTAL);
	arrowLayout.setGravity(Gravity.RIGHT);
	
	ImageView imageView = new ImageView(context);
	Size iconSize = game.iconSize;
	Bitmap iconSheet = game.iconSheet;
	// The arrow is the sheet cell in column 0, row 2.
	imageView.setImageBitmap(Bitmap.createBitmap(iconSheet, 0, 2*iconSize.height, iconSize.width, iconSize.height));
	imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	arrowLayout.addView(imageView);
	
	item.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	item.addView(item.button);
	textLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	item.addView(textLayout);
	arrowLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	item.addView(arrowLayout);
	return item;
}

@Override
public boolean dispatchKeyEvent(KeyEvent event)
{
	// Back is consumed on both down and up but dismisses only on up, so one press closes the menu
	// once and neither event reaches super.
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
	// A touch nothing claims, such as one on the area around the frame, dismisses the menu;
	// onDismiss then sends 401.
	boolean result = super.dispatchTouchEvent(event);
	if(!result)
	{
		dismiss();
	}
	return result;
}

@Override
public void onClick(View view)
{
	// The flag must be set before dismiss() so onDismiss sees it and does not also send 401; the
	// chosen id is forwarded after the dialog is closed.
	dismissedByChoice = true;
	dismiss();
	listener.onCommand(view.getId(), view);
}

@Override
public void onDismiss(DialogInterface dialog)
{
	// Any close not caused by a button click, such as the back key or an unclaimed touch, reports
	// 401.
	if(!dismissedByChoice)
	{
		listener.onCommand(401, findViewById(401));
	}
}

}
