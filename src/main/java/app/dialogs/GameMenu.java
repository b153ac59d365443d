package app.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.anim.BorderDrawable;
import app.anim.ButtonBackground;
import app.anim.DeckPanel;
import app.anim.DrawerHost;
import app.game.GreyableButton;
import app.model.BaseRenderer;

/**
 * The drawer bar under the table: menu, undo, redo, hint, options, statistics and help. A click
 * hands its id to the controller; the drawer closes after every action but undo and redo, so those
 * can be repeated.
 */
public class GameMenu extends DeckPanel implements View.OnClickListener
{
private static final int[] BUTTON_IDS = {102, 118, 119, 108, 106, 107, 109};

private final GameController controller;
private final DrawerHost drawer;
private final BaseRenderer style;
private final GreyableButton[] cells = new GreyableButton[BUTTON_IDS.length];

public GameMenu(Context context, BaseRenderer style, DrawerHost drawer, GameController controller)
{
	super(context);
	this.style = style;
	this.drawer = drawer;
	this.controller = controller;
	setGravity(Gravity.CENTER_VERTICAL);
	refreshTheme();
	for(int i=0; i<BUTTON_IDS.length; i++)
	{
		cells[i] = createCell(context, BUTTON_IDS[i]);
		addView(cells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		// focus wraps around the row, and up goes back to the table
		cells[i].button.setNextFocusRightId(BUTTON_IDS[(i+1)%BUTTON_IDS.length]);
		cells[i].button.setNextFocusLeftId(BUTTON_IDS[(i+BUTTON_IDS.length-1)%BUTTON_IDS.length]);
		cells[i].button.setNextFocusUpId(controller.getId());
	}
	setDefaultView(102);
	update();
}

/** A button showing the icon sheet cell id - 100 (six cells a row). */
private GreyableButton createCell(Context context, int id)
{
	int padding = style.scaleValue(3);
	GreyableButton cell = new GreyableButton(context);
	cell.setPadding(padding, padding, padding, padding);
	cell.button.setFocusable(true);
	cell.button.setFocusableInTouchMode(false);
	cell.button.setBackgroundDrawable(new ButtonBackground(style, Color.TRANSPARENT, 0x5F000000, 0x7F000000));
	cell.button.setId(id);
	cell.button.setOnClickListener(this);
	LinearLayout content = new LinearLayout(context);
	content.setPadding(padding, padding, padding, padding);
	content.setGravity(Gravity.CENTER);
	int index = id-100;
	cell.icon.setImageBitmap(Bitmap.createBitmap(style.iconSheet, style.iconSize.width*(index%6),
			style.iconSize.height*(index/6), style.iconSize.width, style.iconSize.height));
	content.addView(cell.icon);
	cell.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	cell.addView(cell.button);
	content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	cell.addView(content);
	return cell;
}

/** Undo needs a move to take back, redo one to play again, hint a game in play. */
public void update()
{
	SolitaireGame game = controller.game;
	boolean playing = game.getState()==1;
	setCellEnabled(118, playing && game.getCurrentMove()!=null);
	setCellEnabled(119, playing && game.getRedoMove()!=null);
	setCellEnabled(108, playing);
}

private void setCellEnabled(int id, boolean enabled)
{
	for(int i=0; i<BUTTON_IDS.length; i++)
	{
		if(BUTTON_IDS[i]==id && cells[i].button.isEnabled()!=enabled)
		{
			cells[i].setEnabled(enabled);
		}
	}
}

/** Puts the theme's shadow colour under the bar, after a theme change too. */
public void refreshTheme()
{
	BorderDrawable border = new BorderDrawable(10, false, true);
	setBackgroundDrawable(new LayerDrawable(new Drawable[] {new PaintDrawable(style.shadowColor), border}));
}

@Override
public void onClick(View view)
{
	int id = view.getId();
	if(id!=118 && id!=119)
	{
		drawer.close();
	}
	controller.onCommand(id, view);
}
}
