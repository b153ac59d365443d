package app.game;

import android.content.Context;
import android.graphics.Bitmap;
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
import app.model.BaseRenderer;
import app.model.Size;

/**
 * The drawer under the Golf table: a row of icon buttons (icon sheet cell id - 100, six a row)
 * for the new-game menu, undo, redo, hint, options, statistics and help. A click sends the id to
 * the GameView and closes the drawer, except undo and redo, which stay open for repeated use.
 */
public class GameMenu extends DeckPanel implements View.OnClickListener {
    private static final int[] IDS = { 102, 118, 119, 108, 106, 107, 109 };

    private final BaseRenderer host;
    private final DrawerHost drawer;
    private final GameView view;
    private final GreyableButton undoButton, redoButton, hintButton;

    public GameMenu(Context context, BaseRenderer host, DrawerHost drawer, GameView view) {
        super(context);
        this.host = host;
        this.drawer = drawer;
        this.view = view;
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        GreyableButton[] cells = new GreyableButton[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            cells[i] = createCell(context, host.iconSheet, host.iconSize, IDS[i]);
            addView(cells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        undoButton = cells[1];
        redoButton = cells[2];
        hintButton = cells[3];
        setDefaultView(102);
        rebuild();
        refresh();
    }

    private GreyableButton createCell(Context context, Bitmap iconSheet, Size iconSize, int id) {
        int padding = host.scaleValue(3);
        GreyableButton cell = new GreyableButton(context);
        cell.setPadding(padding, padding, padding, padding);
        cell.button.setFocusable(true);
        cell.button.setFocusableInTouchMode(false);
        cell.button.setBackgroundDrawable(new ButtonBackground(host, 0, 0x5F000000, 0x7F000000));
        cell.button.setId(id);
        cell.button.setOnClickListener(this);
        int index = id - 100;
        cell.icon.setImageBitmap(Bitmap.createBitmap(iconSheet, index % 6 * iconSize.width, index / 6 * iconSize.height,
                iconSize.width, iconSize.height));
        cell.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cell.addView(cell.button);
        cell.icon.setPadding(padding, padding, padding, padding);
        cell.addView(cell.icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return cell;
    }

    /** Enables undo, redo and hint as the game state allows; a just loaded game (5) counts as in play. */
    public void refresh() {
        SolitaireGame model = view.model;
        int state = model.getState() == 5 ? 1 : model.getState();
        undoButton.setEnabled((state == 1 || state == 4) && model.undo() != null);
        redoButton.setEnabled(state == 1 && model.redo() != null);
        hintButton.setEnabled(state == 1);
    }

    /** Applies the current theme colour and the screen margins again. */
    public void rebuild() {
        PaintDrawable fill = new PaintDrawable(host.shadowColor);
        setBackgroundDrawable(new LayerDrawable(new Drawable[] { fill, new BorderDrawable(10, false, true) }));
        if (host.ready) {
            setPadding(host.marginX, 0, host.marginX, host.marginY);
        } else {
            setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        view.onCommand(id, v);
        if (id != 118 && id != 119) {
            drawer.close();
        }
    }
}
