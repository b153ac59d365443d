/*
 * Builds a two-part bar: a top row with a centered caption and icon buttons on either side, and
 * below it a content area with a shadow along its top. Buttons are cut from a shared icon sheet
 * and added through the add methods. Their clicks reach this bar unless the caller supplies a
 * listener, and the bar forwards the button id to the command listener. The bar keeps the newest
 * left and right buttons so that Back, Menu and focus changes can be routed to them. setContent
 * links D-pad focus between the content and whichever buttons exist at that moment, so buttons
 * added later are not linked.
 */
package app.pyramid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.anim.AlternateTextView;
import app.anim.BorderDrawable;
import app.anim.ButtonBackground;
import app.anim.ButtonFrame;
import app.anim.CommandListener;
import app.anim.ShadowDrawable;
import app.model.ScreenConfig;
import app.model.Size;

public class CommandBar extends LinearLayout implements View.OnClickListener
{
	private LinearLayout buttonRow;
	private Button leftButton;
	private Button rightButton;
	private FrameLayout contentFrame;
	private ScreenConfig config;
	private CommandListener commandListener;
	/**
	 * The same caption is used for both texts of the alternating text view.
	 */
	public CommandBar(Context context, ScreenConfig config, String text)
	{
		this(context, config, text, text);
	}
	public CommandBar(Context context, ScreenConfig config, String text, String text2)
	{
		super(context);
		this.config = config;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOrientation(VERTICAL);
		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER);
		// Screen margins are applied only once the config reports ready; otherwise the row keeps
		// zero padding.
		if (config.ready)
			buttonRow.setPadding(config.marginX, config.marginY, config.marginX, 0);
		final BorderDrawable border = new BorderDrawable(10, true, false);
		final PaintDrawable inner = new PaintDrawable(config.shadowColor);
		final LayerDrawable background = new LayerDrawable(new Drawable[] {inner, border});
		buttonRow.setBackgroundDrawable(background);
		final AlternateTextView message = new AlternateTextView(context);
		message.setTextColor(Color.WHITE);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.config.paddingLarge);
		message.setTexts(text, text2);
		message.setTypeface(Typeface.DEFAULT);
		message.setGravity(Gravity.CENTER);
		// Weight 1 lets the caption take all spare width, which pushes buttons added later to
		// either side.
		buttonRow.addView(message, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		buttonRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		addView(buttonRow);
		contentFrame = new FrameLayout(context);
		if (config.ready)
			contentFrame.setPadding(config.marginX, 0, config.marginX, config.marginY);
		// The shadow is the content frame's foreground, so it is drawn over whatever view is
		// placed inside.
		final Drawable shade = new ShadowDrawable(this.config.scaleValue(4), GradientDrawable.Orientation.TOP_BOTTOM);
		shade.setAlpha(192);
		contentFrame.setForeground(shade);
		addView(contentFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Gives an empty view the same frame margin and icon size as a button cell, so a spacer takes
	 * the same room as a button.
	 */
	private ViewGroup createSpacer(Context context, Size size)
	{
		final int margin = config.scaleValue(4);
		final int padding = config.scaleValue(4);
		final ButtonFrame frame = new ButtonFrame(context);
		frame.setPadding(margin, margin, margin, margin);
		final View v = new View(context);
		v.setPadding(padding, padding, padding, padding);
		v.setLayoutParams(new FrameLayout.LayoutParams(size.width, size.height));
		frame.addView(v);
		return frame;
	}
	private ViewGroup createButtonCell(Context context, String label,
		Bitmap bitmap, Size size, int id, int start, OnClickListener clickListener)
	{
		final int margin = config.scaleValue(4);
		final int padding = config.scaleValue(4);
		final ButtonBackground activeBackground = new ButtonBackground(config, 0, 0x5F000000, 0x7F000000);
		final ButtonFrame frame = new ButtonFrame(context);
		frame.setPadding(margin, margin, margin, margin);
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
		// For example, a 48 by 48 icon size with start 500 and id 507 gives offset 7, which is
		// column 1 of row 1, so the 48 by 48 region at (48, 48) is cut; a region that falls
		// outside the sheet makes Bitmap.createBitmap throw.
		final int u = ((localId % 6) * size.width);
		final int v = ((localId / 6) * size.height);
		final ImageView image = new ImageView(context);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		image.setImageBitmap(Bitmap.createBitmap(bitmap, u, v, size.width, size.height));
		content.addView(image);
		button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		// The button is added first so callers can fetch it with getChildAt(0), and the icon
		// layout added after it is drawn on top.
		frame.addView(button);
		content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		frame.addView(content);
		return frame;
	}
	public Button addLeftButton(Context context, String label, int id,
		int start, OnClickListener clickListener)
	{
		// A null listener routes clicks to this bar's onClick, which passes the id on to the
		// command listener.
		clickListener = (clickListener == null) ? this : clickListener;
		final ViewGroup buttonCell = createButtonCell(context, label, config.iconSheet,
			config.iconSize, id, start, clickListener);
		// Inserting at index 0 puts each new left button at the far left, before earlier ones and
		// the caption; the field then holds the newest one.
		buttonRow.addView(buttonCell, 0, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		leftButton = (Button)buttonCell.getChildAt(0);
		return leftButton;
	}
	public Button addRightButton(Context context, String label, int id, int start, OnClickListener clickListener)
	{
		clickListener = (clickListener == null) ? this : clickListener;
		ViewGroup buttonCell = createButtonCell(context, label, config.iconSheet, config.iconSize, id, start, clickListener);
		// When a right button already exists, the new cell drops its left padding so that
		// neighbouring cells do not double the gap.
		if (rightButton != null)
			buttonCell.setPadding(0, buttonCell.getPaddingTop(), buttonCell.getPaddingRight(), buttonCell.getPaddingBottom());
		buttonRow.addView(buttonCell, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		rightButton = (Button)buttonCell.getChildAt(0);
		return rightButton;
	}
	public void addSpacer(Context context)
	{
		ViewGroup buttonCell = createSpacer(context, config.iconSize);
		buttonCell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		buttonRow.addView(buttonCell);
	}
	
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		// Back acts as a press and click of the left button and consumes both the down and up
		// events; without a left button it falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			final Button button = leftButton;
			if (button != null)
			{
				if (action == KeyEvent.ACTION_DOWN)
					button.setPressed(true);
				else if (action == KeyEvent.ACTION_UP)
				{
					button.setPressed(false);
					button.performClick();
				}
				return true;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Menu is always consumed; on release it moves focus to the left button, or to the
			// right one when there is no left button.
			if (action == KeyEvent.ACTION_UP)
			{
				final View focusView = (leftButton != null) ? leftButton : rightButton;
				if (focusView == null)
					return true;
				focusView.requestFocus();
			}
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}
	public void setRowColor(int color)
	{
		final BorderDrawable border = new BorderDrawable(10, true, false);
		final PaintDrawable inner = new PaintDrawable(color);
		final LayerDrawable background = new LayerDrawable(new Drawable[] {inner, border});
		buttonRow.setBackgroundDrawable(background);
	}
	public void onClick(View v)
	{
		if (commandListener != null)
			commandListener.onMenuCommand(v.getId(), v);
	}
	/**
	 * When the bar itself gains focus, it offers focus to the content first and falls back to the
	 * left button only if the content does not take it.
	 */
	protected void onFocusChanged(boolean focused, int direction, Rect prev)
	{
		super.onFocusChanged(focused, direction, prev);
		if (focused)
		{
			if ((contentFrame == null || !contentFrame.requestFocus())
				&& leftButton != null)
				leftButton.requestFocus();
		}
	}
	public void setCommandListener(CommandListener l)
	{
		commandListener = l;
	}
	/**
	 * Left, right and down from the content keep focus on the content, up goes to the left button
	 * or else to the right one, and down from either button returns to the content.
	 */
	public void setContent(View view)
	{
		contentFrame.addView(view);
		final int id = view.getId();
		view.setNextFocusLeftId(id);
		view.setNextFocusRightId(id);
		view.setNextFocusDownId(id);
		if (leftButton != null)
		{
			view.setNextFocusUpId(leftButton.getId());
			leftButton.setNextFocusDownId(id);
		}
		else if (rightButton != null)
		{
			view.setNextFocusUpId(rightButton.getId());
		}
		if (rightButton != null)
		{
			rightButton.setNextFocusDownId(id);
		}
	}

}
