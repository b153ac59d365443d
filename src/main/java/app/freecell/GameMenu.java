package app.freecell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.anim.BorderDrawable;
import app.anim.ButtonBackground;
import app.anim.DeckPanel;
import app.game.GreyableButton;
import app.lang.LocalizedStrings;
import app.model.BaseRenderer;
import app.model.Size;

/**
 * The drawer's command bar: menu, undo, redo, hint, options, statistics and help, each drawn with
 * the icon sheet cell id − 100, and a status line with the game number, moves and score. Clicks go
 * to the view's handleCommand by button id.
 */
public class GameMenu extends DeckPanel implements View.OnClickListener {
    static final int[] COMMANDS = { 102, 118, 119, 108, 106, 107, 109 };

    private final FreecellView view;
    private final TextView status;
    private final GreyableButton[] cells = new GreyableButton[COMMANDS.length];

    public GameMenu(Context context, FreecellView view) {
        super(context);
        this.view = view;
        BaseRenderer host = view.host;
        LocalizedStrings strings = view.getOptions().locale;
        setOrientation(VERTICAL);
        setupBackground();

        status = new TextView(context);
        status.setTextColor(0xFFFFFFFF);
        status.setGravity(Gravity.CENTER);
        status.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String[] labels = { strings.commandMenu(), strings.commandUndo(), strings.commandRedo(), strings.commandHint(),
            strings.commandOptions(), strings.commandStatistics(), strings.commandHelp() };
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < COMMANDS.length; ++i) {
            cells[i] = createCell(context, host, labels[i], COMMANDS[i]);
            row.addView(cells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            Button button = cells[i].button;
            // focus wraps around the row
            button.setNextFocusRightId(COMMANDS[(i + 1) % COMMANDS.length]);
            button.setNextFocusLeftId(COMMANDS[(i + COMMANDS.length - 1) % COMMANDS.length]);
        }
        addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setDefaultView(102);
    }

    private GreyableButton createCell(Context context, BaseRenderer host, String label, int id) {
        int pad = host.scaleValue(3);
        Button button = new Button(context);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setBackgroundDrawable(new ButtonBackground(host, 0, 0x5F000000, 0x7F000000));
        button.setId(id);
        button.setOnClickListener(this);
        GreyableButton cell = new GreyableButton(context, button);
        cell.setPadding(pad, pad, pad, pad);

        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(VERTICAL);
        inner.setGravity(Gravity.CENTER_HORIZONTAL);
        inner.setPadding(pad, pad, pad, pad);
        Size size = host.iconSize;
        int cellIndex = id - 100;
        cell.icon.setImageBitmap(Bitmap.createBitmap(host.iconSheet, size.width * (cellIndex % 6), size.height * (cellIndex / 6), size.width, size.height));
        cell.label.setText(label);
        cell.label.setTextColor(0xFFFFFFFF);
        cell.label.setSingleLine();
        cell.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin * 0.7f);
        inner.addView(cell.icon);
        inner.addView(cell.label);
        cell.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cell.addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }

    /** Fill in the theme's shadow colour under a top border. */
    public void setupBackground() {
        BorderDrawable border = new BorderDrawable(10, false, true);
        PaintDrawable fill = new PaintDrawable(view.host.shadowColor);
        setBackgroundDrawable(new LayerDrawable(new Drawable[] { fill, border }));
    }

    /** Undo needs a move to take back, redo one to play again, hint a game in play. */
    public void refreshState() {
        SolitaireEngine game = view.game;
        int phase = game.getPhase();
        boolean playing = phase == 1 || phase == 2 || phase == 4 || phase == 5;
        setCellEnabled(118, playing && game.previousHistory() != null);
        setCellEnabled(119, playing && game.nextHistory() != null);
        setCellEnabled(108, phase == 1 || phase == 2 || phase == 5);
        Settings options = view.getOptions();
        String line = options.locale.statusLine().replaceFirst("\u0001", String.valueOf(game.getDeck().getSeed()))
            .replaceFirst("\u0002", String.valueOf(game.getMoveCount())).replaceFirst("\u0003", String.valueOf(game.getScore()));
        status.setText(line);
        status.setVisibility(options.showTimer && phase != 0 ? VISIBLE : GONE);
    }

    private void setCellEnabled(int id, boolean enabled) {
        for (int i = 0; i < COMMANDS.length; ++i) {
            if (COMMANDS[i] == id && cells[i].button.isEnabled() != enabled) {
                cells[i].setEnabled(enabled);
            }
        }
    }

    @Override
    public void onClick(View button) {
        view.handleCommand(button.getId(), button);
    }
}
