/*
 * Builds a row of eight equal icon buttons, one per command id, and passes each click to the game
 * view's onCommand with the id. The enabled state of undo, redo, hint and solution follows the
 * model: update reads its state and move pointers, and runs again on every layout pass. Each
 * button's icon is cut from the style's icon sheet at a cell given by its id, so ids and sheet
 * order must match.
 */
package app.options;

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
import app.model.Size;

/**
 * The drawer bar under the game: menu, undo, redo, hint, solution, options, statistics and help.
 * A click hands its id to the game; the drawer closes after every action but undo and redo, so
 * those can be repeated.
 */
public class GameMenu extends DeckPanel implements View.OnClickListener {
    /**
     * Each id is both the view id used for focus links and clicks and, minus 100, the icon's index
     * on the sheet.
     */
    private static final int[] BUTTON_IDS = {102, 118, 119, 108, 132, 106, 107, 109};

    private final GameView game;
    private final DrawerHost drawer;
    private final BaseRenderer style;
    private final GreyableButton[] cells = new GreyableButton[BUTTON_IDS.length];

    public GameMenu(Context context, BaseRenderer style, DrawerHost drawer, GameView game) {
        super(context);
        this.style = style;
        this.drawer = drawer;
        this.game = game;
        hide();
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            cells[i] = createCell(context, style.iconSheet, style.iconSize, BUTTON_IDS[i]);
            // A width of 0 with weight 1 gives every button an equal share of the row.
            row.addView(cells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            // Focus wraps around the row.
            cells[i].button.setNextFocusRightId(BUTTON_IDS[(i + 1) % BUTTON_IDS.length]);
            // Adding the length keeps the index non-negative: for i = 0 this is (0 + 8 - 1) % 8 =
            // 7, so the first button's left neighbour is 109.
            cells[i].button.setNextFocusLeftId(BUTTON_IDS[(i + BUTTON_IDS.length - 1) % BUTTON_IDS.length]);
            cells[i].button.setNextFocusUpId(0x0000FFFF);
        }
        addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setDefaultView(102);
        update();
    }

    /** A full-size button under the icon id - 100 of the six-wide sheet. */
    private GreyableButton createCell(Context context, Bitmap iconSheet, Size iconSize, int id) {
        int padding = style.scaleValue(3);
        GreyableButton cell = new GreyableButton(context);
        cell.setPadding(padding, padding, padding, padding);
        cell.button.setFocusable(true);
        // Touch taps do not move focus to the buttons; only keys do.
        cell.button.setFocusableInTouchMode(false);
        cell.button.setBackgroundDrawable(new ButtonBackground(style, Color.TRANSPARENT, 0x5F000000, 0x7F000000));
        cell.button.setId(id);
        cell.button.setOnClickListener(this);

        LinearLayout content = new LinearLayout(context);
        content.setPadding(padding, padding, padding, padding);
        content.setGravity(Gravity.CENTER);
        // The sheet is six icons wide: id 102 gives index 2, column 2, row 0; id 132 gives index
        // 32, column 2, row 5.
        int index = id - 100;
        cell.icon.setImageBitmap(Bitmap.createBitmap(iconSheet, iconSize.width * (index % 6),
                iconSize.height * (index / 6), iconSize.width, iconSize.height));
        content.addView(cell.icon);

        cell.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The button is added first so the icon layout lies over it, while the button's background
        // still draws behind the icon.
        cell.addView(cell.button);
        content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cell.addView(content);
        return cell;
    }

    /** Undo needs a move to take back, redo one to play again, hint and solution a game. */
    public void update() {
        YukonGame model = game.model;
        // State 0 means no game is in play, so every game-dependent command is greyed then.
        boolean playing = model.getState() != 0;
        setCellEnabled(118, playing && model.getCurrentMove() != null);
        setCellEnabled(119, playing && model.getNextMove() != null);
        setCellEnabled(108, playing);
        setCellEnabled(132, playing);
    }

    private void setCellEnabled(int id, boolean enabled) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // setEnabled runs only when the state differs, so frequent calls from update on each
            // layout change nothing that is already right.
            if (BUTTON_IDS[i] == id && cells[i].isEnabled() != enabled) {
                cells[i].setEnabled(enabled);
            }
        }
    }

    /** Puts the theme's shadow colour back under the bar, after a theme change. */
    public void hide() {
        BorderDrawable border = new BorderDrawable(10, false, true);
        setBackgroundDrawable(new LayerDrawable(new Drawable[] {new PaintDrawable(style.shadowColor), border}));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        game.onCommand(id, view);
        if (id != 118 && id != 119) {
            drawer.close();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Refreshing on every layout keeps the buttons in step with moves made while the drawer
        // was closed.
        update();
    }
}
