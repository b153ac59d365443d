/*
 * Shows a popup menu with an app button on top, a divider, and five command buttons whose labels,
 * ids and enabled states depend on whether the model is scoring. Clicking any button marks the
 * dialog as used, closes it and forwards the button's id to the GameView. Closing any other way,
 * by back key or an unhandled touch, sends command 401 instead. The container keeps the dialog's
 * fullscreen flag in step with the game window, and focus wraps between the first and last
 * buttons.
 */
package app.game;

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

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import launch.AppListContext;
import app.model.BaseRenderer;
import app.model.Size;
import app.text.Strings;

public class MenuDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final BaseRenderer game;
    private final GameView listener;
    private final int padding, innerPadding;
    private boolean clicked;

    public MenuDialog(Context context, BaseRenderer game, GameView listener) {
        // The fullscreen popup theme is used only when the game window has FLAG_FULLSCREEN set.
        super(context, (game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?
            R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen);
        this.game = game;
        this.listener = listener;
        clicked = false;
        padding = game.scaleValue(4);
        innerPadding = game.scaleValue(4);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        Bitmap iconSheet = game.iconSheet;
        Size iconSize = game.iconSize;
        Strings s = listener.getOptions().strings;

        SolitaireGame model = listener.model;
        // Id 499 has no icon-sheet slot; its icon and name come from resource arrays in
        // createAppIconButton.
        View btn = createAppIconButton(context, iconSize, 499);
        root.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f));

        root.addView(createDivider());
        // Undo and redo are both enabled whenever the model state is not 0.
        boolean canUndo = (model.getState() != 0), canRedo = (model.getState() != 0);
        // In non-scoring mode the hints item is enabled only when animations are off.
        boolean hints = !listener.getOptions().animations;
        String[] texts = model.isScoring() ?
            new String[] { s.helpLabel(), s.scoresLabel(), s.undoLabel(), s.redoLabel(), s.newGameLabel() } :
            new String[] { s.helpLabel(), s.hintsLabel(), s.undoLabel(), s.redoLabel(), s.newGameLabel() };
        boolean[] enabled = model.isScoring() ?
            new boolean[] { true, model.getState() != 0 && model.getCycle() != 9, canUndo, canRedo, true } :
            new boolean[] { true, hints, canUndo, canRedo, true };
        // The ids are help 402, scores 435 or hints 405, undo 404, redo 400 and new game 403. Each
        // id also picks its icon; e.g. 405 gives column 5 of row 0, and 435 gives 35, column 5 of
        // row 5.
        int[] ids = new int[] { 402,
            model.isScoring() ? 435 : 405,
            404, 400, 403 };
        for(int i = 0; i < texts.length; i ++) {
            btn = createButton(context, texts[i], iconSheet, iconSize, ids[i]);
            root.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f));
            if(!enabled[i]) btn.setEnabled(false);
            // Help, the first item, takes the initial focus.
            if(i == 0) btn.requestFocus();
        }

        // Claiming every touch inside the frame means taps within the panel never count as
        // unhandled and never close the dialog.
        final BorderedFrame frame = new BorderedFrame(game.activity, game) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        frame.addView(root);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout container = new LinearLayout(game.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // On each size change this mirrors the game window's FLAG_FULLSCREEN onto this
                // dialog.
                if((game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    MenuDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else MenuDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        };
        container.setGravity(Gravity.CENTER);
        // Next, up from the top app button wraps to new game (403) and down from new game wraps to
        // the app button (499). Child 0 and the last child are both GreyableButtons, and the
        // divider sits at index 1.
        container.addView(frame);
        ((GreyableButton) root.getChildAt(0)).button.setNextFocusUpId(
            ((GreyableButton) root.getChildAt(root.getChildCount() - 1)).button.getId());
        ((GreyableButton) root.getChildAt(root.getChildCount() - 1)).button.setNextFocusDownId(
            ((GreyableButton) root.getChildAt(0)).button.getId());
        setContentView(container);
        setOnDismissListener(this);
    }

    /**
     * Builds a GreyableButton whose inner Button holds the id, click listener and background,
     * layered under a row holding the icon and a single-line label.
     */
    private View createButton(Context context, String text, Bitmap iconSheet, Size iconSize, int id) {
        ButtonBackground frame = new ButtonBackground(game, 0, 0x5f000000, 0x7f000000);
        GreyableButton button = new GreyableButton(context);
        button.setPadding(padding, padding, padding, padding);
        button.button.setFocusable(true);
        button.button.setFocusableInTouchMode(false);
        button.button.setBackgroundDrawable(frame);
        button.button.setId(id);
        button.button.setOnClickListener(this);
        button.button.setSingleLine(false);
        LinearLayout group = new LinearLayout(context);
        group.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        group.setOrientation(LinearLayout.HORIZONTAL);
        group.setGravity(Gravity.CENTER_VERTICAL);
        // icons sit in a sheet of 6 columns, starting at id 400
        int index = id - 400, col = index % 6, row = index / 6;
        button.icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.icon.setImageBitmap(Bitmap.createBitmap(iconSheet, col * iconSize.width, row * iconSize.height, iconSize.width, iconSize.height));
        button.label.setTextColor(Color.WHITE);
        button.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.textSize);
        button.label.setText(text.subSequence(0, text.length()));
        button.label.setSingleLine();
        button.label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.label.setPadding(innerPadding, 0, innerPadding, 0);
        group.addView(button.icon);
        group.addView(button.label);
        button.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        button.addView(button.button);
        group.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        button.addView(group);
        return button;
    }

    /**
     * Builds a strip of translucent white, one scaled pixel tall, spanning the menu width.
     */
    private View createDivider() {
        TextView divider = new TextView(game.activity);
        divider.setBackgroundDrawable(new PaintDrawable(0x40ffffff));
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, game.scaleValue(1)));
        return divider;
    }

    /**
     * Requires the activity to implement AppListContext; getStartupApp picks the same index in
     * app_names and in app_icons.
     */
    private View createAppIconButton(Context context, Size iconSize, int id) {
        ButtonBackground frame = new ButtonBackground(game, 0, 0x5f000000, 0x7f000000);
        GreyableButton button = new GreyableButton(context);
        button.setPadding(padding, padding, padding, padding);
        button.button.setFocusable(true);
        button.button.setFocusableInTouchMode(false);
        button.button.setBackgroundDrawable(frame);
        button.button.setId(id);
        button.button.setOnClickListener(this);
        button.button.setSingleLine(false);
        LinearLayout group = new LinearLayout(context);
        group.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        group.setOrientation(LinearLayout.HORIZONTAL);
        group.setGravity(Gravity.CENTER_VERTICAL);
        int appIndex = ((AppListContext) this.game.activity).getStartupApp();
        String text = this.game.activity.getResources().getStringArray(R.array.app_names)[appIndex];
        Bitmap icon;
        TypedArray icons = this.game.activity.getResources().obtainTypedArray(R.array.app_icons);
        icon = this.game.decodeStream(this.game.activity.getResources().openRawResource(icons.getResourceId(appIndex, 0)));
        // The resource id is read before recycling, which releases the TypedArray.
        icons.recycle();
        // Only the width is compared: a bitmap whose width matches the sheet is left as decoded,
        // and any other is scaled to the full icon size.
        if (iconSize.width != icon.getWidth()) {
            icon = Bitmap.createScaledBitmap(icon, iconSize.width, iconSize.height, true);
        }
        button.icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.icon.setImageBitmap(icon);
        button.label.setTextColor(Color.WHITE);
        button.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.game.textSize);
        button.label.setText(text.subSequence(0, text.length()));
        button.label.setSingleLine();
        button.label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.label.setPadding(innerPadding, 0, innerPadding, 0);
        group.addView(button.icon);
        group.addView(button.label);

        LinearLayout infoGroup = new LinearLayout(context);
        infoGroup.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        infoGroup.setOrientation(LinearLayout.HORIZONTAL);
        infoGroup.setGravity(Gravity.RIGHT);
        ImageView candy = new ImageView(context);
        Size size = this.game.iconSize;
        Bitmap iconSheet = this.game.iconSheet;
        // Takes column 0, row 2 of the icon sheet, drawn right-aligned on the top layer over the
        // button.
        candy.setImageBitmap(Bitmap.createBitmap(iconSheet, 0, size.height * 2, size.width, size.height));
        candy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoGroup.addView(candy);

        // The layers, from bottom to top, are the Button with its background, the icon-and-name
        // row, then the right-aligned sheet icon; all three fill the frame.
        button.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        button.addView(button.button);
        group.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        button.addView(group);
        infoGroup.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        button.addView(infoGroup);
        return button;

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both press and release and closes the menu only on release, which
        // leaves clicked false so 401 is sent.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_UP)
                dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = super.dispatchTouchEvent(ev);
        // A touch that nothing handles closes the menu as a dismissal with no item chosen.
        if(!b) dismiss();
        return b;
    }

    @Override
    public void onClick(View view) {
        // This must be set before dismiss so that onDismiss does not also send 401.
        clicked = true;
        dismiss();
        listener.onCommand(view.getId(), view);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // This also covers dismissals triggered from outside the dialog, since only onClick sets
        // clicked.
        if(!clicked) // dismissed without choosing an item
            listener.onCommand(401, findViewById(401));
    }
}
