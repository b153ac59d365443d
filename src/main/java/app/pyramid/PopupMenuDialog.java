/*
 * Builds a modal command menu over the game: an app row, a divider and five command buttons, each
 * button's view id being the command it sends. A click marks the dialog as clicked, dismisses it
 * and forwards that id to PyramidGameView.onCommand. Any other close, by the back key or an
 * unhandled touch, reaches onDismiss, which sends 401 instead. The window theme and fullscreen
 * flag follow the host window's.
 */
package app.pyramid;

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

import com.obvora.patience.ads.R;

import launch.AppListContext;
import app.model.Size;
import text.Strings;
import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.game.GreyableButton;

/**
 * Popup command menu. Every way of closing it reports back to the controller: either the chosen
 * command id or 401 (dismissed).
 */
public class PopupMenuDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener 
{
	
	private final app.model.BaseRenderer game;
	private final PyramidGameView controller;
	/**
	 * Inner padding of each button frame; like gap, it is 4 after game.scaleValue.
	 */
	private final int padding;
	private final int gap;
	/**
	 * Set by onClick so that the dismiss it triggers does not also report 401.
	 */
	private boolean clicked;
	

	public PopupMenuDialog(Context context, app.model.BaseRenderer game, PyramidGameView controller) 
	{
		// The theme is picked from the host window's FLAG_FULLSCREEN so the popup matches it at
		// creation; root3 keeps it in step afterwards.
		super(context, (game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?
			R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen);
		
		this.game = game;
		this.controller = controller;
		clicked = false;
		padding = game.scaleValue(4);
		gap = game.scaleValue(4);
		
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		
		Bitmap icons = game.iconSheet;
		Size size = game.iconSize;
			
		Strings strings = controller.getOptions().options;
		GameState gameState = controller.gameState;
		// Child 0 is the app row, child 1 is the divider, and children 2 and up are the command
		// buttons. The focus-cycle casts below depend on the first and last children being
		// GreyableButton.
		root.addView(createIconButton(context,size,499),new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, .2f));
		root.addView(createDivider());
		// Undo and hint start disabled while the game mode is 0; the other three commands are
		// always enabled.
		boolean enableUndo = gameState.getMode() != 0;
		boolean enableHint = gameState.getMode() != 0;
		
		// cmd, label and state are parallel arrays where index i gives a command id, its text and
		// whether it starts enabled, so reordering one means reordering all three.
		int cmd[] = {402,405,404,400,403};
		String label[] = {strings.restartText(),strings.newGameText(),strings.undoText(),strings.hintText(),strings.optionsText()}; 
		boolean state[] = {true,true,enableUndo,enableHint,true};
		for (int i=0; i<cmd.length; ++i) {
			
			View item = createButton(context,label[i],icons,size,cmd[i]);
			root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT, .2f));
			
			if (!state[i]) {
				item.setEnabled(false);
			}
			
			// The first command gets initial focus so key navigation starts on New game.
			if (i == 0)
				item.requestFocus();
		}
		
		// Reporting every touch as handled keeps touches on the menu body from counting as
		// unprocessed in this dialog's dispatchTouchEvent, which dismisses on unprocessed touches.
		BorderedFrame root2 = new BorderedFrame(game.activity,game){
			@Override 
			public boolean dispatchTouchEvent(MotionEvent ev) {
				super.dispatchTouchEvent(ev);
				return true;
			}
		};
		root2.addView(root);
		root2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Centers the menu inside the content view; onSizeChanged copies the host's fullscreen
		// flag onto this dialog's window each time the layout size changes.
		LinearLayout root3 = new LinearLayout(game.activity){
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				
				super.onSizeChanged(w, h, oldw, oldh);
				// follow the fullscreen state of the host window
				if ((game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
					
					PopupMenuDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}else {
					PopupMenuDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				
			}
		};
		root3.setGravity(Gravity.CENTER);
		root3.addView(root2);
		
		// set focus cycle
		GreyableButton menu = (GreyableButton)root.getChildAt(0);
		// Up from the app row jumps to the last command, and down from the last command wraps back
		// to the app row.
		menu.button.setNextFocusUpId(((GreyableButton)root.getChildAt(root.getChildCount() - 1)).button.getId());
		menu = (GreyableButton)root.getChildAt(root.getChildCount() - 1);
		menu.button.setNextFocusDownId(((GreyableButton)root.getChildAt(0)).button.getId());
		
		// prepare dialog
		
		setContentView(root3);
		setOnDismissListener(this);
	}
	
	/**
	 * Builds one command row as a GreyableButton: a full-size button carrying the command id and
	 * click listener, with an icon-and-label row added after it so that row draws on top.
	 */
	private View createButton(Context context, String title, Bitmap icons, Size size, int action) 
	{
		
		ButtonBackground background = new ButtonBackground(game,Color.TRANSPARENT,
				0x5F000000,0x7F000000);
		GreyableButton frame = new GreyableButton(context);
		frame.setPadding(padding, padding, padding, padding);
		frame.button.setFocusable(true);
		// Keys can focus the button but a touch does not, so a single tap fires the click.
		frame.button.setFocusableInTouchMode(false);
		frame.button.setBackgroundDrawable(background);
		frame.button.setId(action);
		frame.button.setOnClickListener(this);
		frame.button.setSingleLine(false);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(gap, gap, gap, gap);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		
		// the icon sheet is laid out by command id, starting at 400, six icons per row
		int imageIndex = action-400;
		// Example: command 405 gives index 5, so column 5 of row 0; 400 gives column 0, row 0.
		int x = imageIndex % 6;
		int y = imageIndex / 6;
		frame.icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		frame.icon.setImageBitmap(Bitmap.createBitmap(icons, x*size.width, y*size.height, size.width, size.height));

		frame.label.setTextColor(Color.WHITE);
		// The label size is in raw pixels taken from game.iconMargin, so the user's font scale
		// does not change it.
		frame.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.iconMargin);
		frame.label.setText(title.subSequence(0, title.length()));
		frame.label.setSingleLine();
		frame.label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		frame.label.setPadding(gap, 0, gap, 0);
		
		layout.addView(frame.icon);
		layout.addView(frame.label);
		
		frame.button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		frame.addView(frame.button);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		frame.addView(layout);
		
		return frame;
	}
	
	/**
	 * Makes a strip of translucent white, one unit high after scaleValue, separating the app row
	 * from the commands.
	 */
	private View createDivider() 
	{
		TextView view = new TextView(game.activity);
		view.setBackgroundDrawable(new PaintDrawable(0x40FFFFFF));
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
				game.scaleValue(1)));
		return view;
	}
	/**
	 * Builds the app row from the startup app's name and icon, taken from two parallel resource
	 * arrays indexed by getStartupApp, plus a right-aligned sheet icon, layered the same way as
	 * createButton.
	 */
	private View createIconButton(Context context, Size size,int action)
	{
		ButtonBackground background = new ButtonBackground(game,Color.TRANSPARENT,
				0x5F000000,0x7F000000);
		
		GreyableButton group = new GreyableButton(context);
		group.setPadding(padding, padding, padding, padding);
		group.button.setFocusable(true);
		group.button.setFocusableInTouchMode(false);
		group.button.setBackgroundDrawable(background);
		group.button.setId(action);
		group.button.setOnClickListener(this);
		group.button.setSingleLine(false);
		
		LinearLayout upperLayout = new LinearLayout(context);
		upperLayout.setPadding(gap, gap, gap, gap);
		upperLayout.setOrientation(LinearLayout.HORIZONTAL);
		upperLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		int index = ((AppListContext) game.activity).getStartupApp();
		String name = game.activity.getResources()
				.getStringArray(R.array.app_names)[index];
		TypedArray icons = game.activity.getResources().
				obtainTypedArray(R.array.app_icons);
		Bitmap bitmap = game.decodeStream(game.activity.getResources().
			openRawResource(icons.getResourceId(index, 0)));
		// The typed array is recycled only after its resource id has been used to decode the
		// bitmap.
		icons.recycle();
		// Only width is compared; a differing width rescales the icon to the sheet's icon size.
		if (size.width != bitmap.getWidth())
			bitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
		
		
		group.icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		group.icon.setImageBitmap(bitmap);

		group.label.setTextColor(Color.WHITE);
		group.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.iconMargin);
		group.label.setText(name.subSequence(0, name.length()));
		group.label.setSingleLine();
		group.label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		group.label.setPadding(gap, 0, gap, 0);
		
		upperLayout.addView(group.icon);
		upperLayout.addView(group.label);
		
		LinearLayout lowerLayout = new LinearLayout(context);
		lowerLayout.setPadding(gap, gap, gap, gap);
		lowerLayout.setOrientation(LinearLayout.HORIZONTAL);
		lowerLayout.setGravity(Gravity.RIGHT);
		ImageView img = new ImageView(context);
		Size size_ = game.iconSize;
		Bitmap obj = game.iconSheet;
		// Takes the sheet cell at column 0, row 2.
		img.setImageBitmap(Bitmap.createBitmap(obj, 0, 2*size_.height, size_.width, size_.height));
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lowerLayout.addView(img);
		
		group.button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		group.addView(group.button);
		upperLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		group.addView(upperLayout);
		lowerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		group.addView(lowerLayout);
		
		return group;
	}
	
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both down and up but dismisses only on up, so one press closes the
		// menu once and the default back handling never runs.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			
			if ( event.getAction() == KeyEvent.ACTION_UP ) {
				dismiss();
			}
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch that no view reports as handled dismisses the menu.
		boolean processed = super.dispatchTouchEvent(ev);
		if (!processed) {
			
			dismiss();
		}
		
		return processed;
	}

	@Override
	public void onClick(View v) 
	{
		// Must be set before dismiss(), or onDismiss would also send 401.
		clicked = true;
		// The dialog is dismissed before the command runs, so the controller acts while the menu
		// is already closing.
		dismiss();
		controller.onCommand(v.getId(),v);
	}

	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		// closed without choosing a command
		if (!clicked) {
			// The controller receives the view with id 401 in this dialog, or null if none has it.
			controller.onCommand(401, findViewById(401));
		}
	}

}
