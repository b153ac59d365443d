/*
 * Builds the drawer as one horizontal row of four button cells, each an icon cut from the host's
 * icon sheet above a label. A click hands the button's id to the game view's onCommand, and
 * refresh sets which cells are enabled from the view's GameState. The view's gameState must
 * already exist when the panel is built, since the constructor ends with refresh.
 */
package app.pyramid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.anim.ButtonBackground;
import app.anim.DeckPanel;
import app.anim.DrawerHost;
import app.game.GreyableButton;
import app.model.Size;
import text.Strings;

/**
 * The game's drawer menu: the popup menu (102), undo (118), hint (119) and options (106). Undo and
 * hint leave the drawer open so they can be repeated.
 */
public class MenuPanel extends DeckPanel implements View.OnClickListener
{
	/**
	 * Order matters: labels are taken in this order, and refresh finds undo at index 1 and hint at
	 * index 2.
	 */
	private static final int[] COMMANDS = {102, 118, 119, 106};
	private final PyramidGameView view;
	private final DrawerHost drawer;
	private final GreyableButton[] cells = new GreyableButton[COMMANDS.length];

	public MenuPanel(Context context, PyramidGameView view, DrawerHost drawer)
	{
		super(context);
		this.view = view;
		this.drawer = drawer;
		final app.model.BaseRenderer host = view.host;
		final Strings strings = view.getOptions().options;
		final String[] labels = {strings.menuLabel(), strings.undoLabel(), strings.hintLabel(), strings.optionsLabel()};
		setBackgroundDrawable(new PaintDrawable(host.shadowColor));
		setGravity(Gravity.CENTER_VERTICAL);
		final int padding = host.scaleValue(3);
		for (int i = 0; i < COMMANDS.length; ++i)
		{
			final GreyableButton cell = new GreyableButton(context);
			cell.setPadding(padding, padding, padding, padding);
			cell.button.setId(COMMANDS[i]);
			cell.button.setFocusable(true);
			cell.button.setFocusableInTouchMode(false);
			cell.button.setBackgroundDrawable(new ButtonBackground(host, 0, 0x5F000000, 0x7F000000));
			cell.button.setOnClickListener(this);
			final LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setGravity(Gravity.CENTER_HORIZONTAL);
			content.setPadding(padding, padding, padding, padding);
			// Command ids from 100 index the six-column icon sheet.
			final Size size = host.iconSize;
			// For example, hint (119) gives index 19, so the icon is cut at column 19 % 6 = 1 and
			// row 19 / 6 = 3.
			final int index = COMMANDS[i] - 100;
			cell.icon.setImageBitmap(Bitmap.createBitmap(host.iconSheet, index % 6 * size.width, index / 6 * size.height,
					size.width, size.height));
			cell.label.setTextColor(Color.WHITE);
			cell.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.paddingSmall);
			cell.label.setText(labels[i]);
			cell.label.setGravity(Gravity.CENTER);
			content.addView(cell.icon);
			content.addView(cell.label);
			// The button goes in first, so it fills the whole cell underneath the icon and label.
			cell.addView(cell.button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			cell.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Zero width with weight 1 gives all four cells an equal share of the row.
			addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			cells[i] = cell;
		}
		setDefaultView(102);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Sets the cells' enabled state for the current game before the panel is shown.
		refresh();
	}

	/** Undo needs a move to take back, hint a game in play. */
	public void refresh()
	{
		final GameState game = view.gameState;
		// Mode 0 means no game; progress counts the recorded moves, so a fresh deal leaves undo
		// greyed.
		cells[1].setEnabled(game.getMode() != 0 && game.progress() > 0);
		cells[2].setEnabled(game.getMode() == 1);
	}

	@Override
	public void onClick(View v)
	{
		final int id = v.getId();
		// The command runs before the drawer closes.
		view.onCommand(id, v);
		if (id != 118 && id != 119)
			drawer.close();
	}
}
