/*
 * Builds a popup menu with an app header row and five command rows, and reports the user's choice
 * to a GameView through onCommand. Clicking a row marks the dialog as clicked, dismisses it and
 * forwards that button's id. Any other dismissal, such as the back key or a touch the content does
 * not consume, reaches onDismiss, which sends 401 instead. The clicked flag is what keeps a row
 * click from also producing 401. Fullscreen state follows the renderer's window, both when the
 * theme is chosen and whenever the outer layout changes size.
 */
package app.options;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.game.GreyableButton;
import app.model.BaseRenderer;
import app.model.Size;
import app.strings.Strings;
import launch.AppListContext;

import com.obvora.patience.ads.R;

public class GameMenuDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private final BaseRenderer activity;
    private final GameView actionHandler;
    /**
     * Set in onClick before dismiss so that onDismiss knows a command was already sent.
     */
    private boolean clicked;

    private final int padding;
    private final int gap;

    public GameMenuDialog(Context activity, BaseRenderer rendererActivity, GameView gameView) {
        // The theme follows the renderer window: Theme_Popup when FLAG_FULLSCREEN is clear,
        // Theme_Popup_Fullscreen when it is set.
        super(activity, 0 == (rendererActivity.window.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) ?
                R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen);
        this.activity = rendererActivity;
        this.actionHandler = gameView;
        clicked = false;
        padding = rendererActivity.scaleValue(4);
        gap = rendererActivity.scaleValue(4);

        LinearLayout linear = new LinearLayout(activity);
        linear.setOrientation(LinearLayout.VERTICAL);
        Bitmap icon = rendererActivity.iconSheet;
        Size size = rendererActivity.iconSize;
        Strings strings = gameView.getOptions().strings;
        YukonGame gameState = gameView.model;
        // The header row comes first, with id 499 and the same 0.2 weight as the command rows.
        linear.addView(createHeaderButton(activity, size, 499), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
        linear.addView(createDivider());
        // Undo and redo are both enabled exactly when the game state is nonzero.
        boolean canUndo = gameState.getState() != 0;
        boolean canRedo = gameState.getState() != 0;
        // ids, buttonTitles and enabled are parallel arrays read with the same index, so their
        // orders must match. Each id is also a sprite index: 402 gives cell (2,0) and 405 gives
        // (5,0), so all five icons come from the sheet's first row.
        int[] ids = new int[]{402, 405, 404, 400, 403};
        String[] buttonTitles = new String[]{strings.newGameLabel(), strings.optionsLabel(), strings.undoLabel(),
                strings.redoLabel(), strings.aboutLabel()};
        boolean[] enabled = new boolean[]{true, true, canUndo, canRedo, true};
        for (int item = 0; item < ids.length; item++) {
            View menuItem = createOptionButton(activity, buttonTitles[item], icon, size, ids[item]);
            linear.addView(menuItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
            if (!enabled[item]) {
                menuItem.setEnabled(false);
            }
            // The first command row takes the initial focus.
            if (item == 0) {
                menuItem.requestFocus();
            }
        }
        // This frame reports every touch as handled, so touches on the menu never come back false
        // to the dialog's dispatchTouchEvent. Only touches landing outside it can dismiss.
        BorderedFrame listView = new BorderedFrame(rendererActivity.activity, rendererActivity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        listView.addView(linear);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Re-syncs the dialog window's fullscreen flag with the renderer window on each size
        // change, so a fullscreen toggle in the renderer shows up here too.
        LinearLayout outer = new LinearLayout(rendererActivity.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (0 == (android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN & rendererActivity.window.getAttributes().flags)) {
                    GameMenuDialog.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    GameMenuDialog.this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };

        outer.setGravity(Gravity.CENTER);
        outer.addView(listView);

        ((GreyableButton) linear.getChildAt(0)).button.setNextFocusUpId(((GreyableButton) linear.getChildAt(linear.getChildCount() - 1)).button.getId());
        ((GreyableButton) linear.getChildAt(linear.getChildCount() - 1)).button.setNextFocusDownId(((GreyableButton) linear.getChildAt(0)).button.getId());

        // Focus now wraps between the header and the last menu item. Those casts need the first
        // and last children of the list to be GreyableButton holders, so the divider must never end up
        // at either end.
        setContentView(outer);
        setOnDismissListener(this);
    }

    /**
     * Builds one row: a full-size button behind a horizontal icon-and-label layout inside a
     * GreyableButton frame. The id is both the click id reported to the GameView and the sprite index.
     * The button is added first so it draws underneath; the layout on top doesn't take the
     * touches, so they reach the button.
     */
    private View createOptionButton(Context context, String title, Bitmap iconBitmap, Size size, final int id) {
        ButtonBackground back = new ButtonBackground(activity, Color.TRANSPARENT, 0x5F000000, 0x7F000000);
        GreyableButton buttonHolder = new GreyableButton(context);
        buttonHolder.setPadding(padding, padding, padding, padding);
        buttonHolder.button.setFocusable(true);
        buttonHolder.button.setFocusableInTouchMode(false);
        buttonHolder.button.setBackgroundDrawable(back);
        buttonHolder.button.setId(id);
        buttonHolder.button.setOnClickListener(this);
        buttonHolder.button.setSingleLine(false);

        LinearLayout linear = new LinearLayout(context);
        linear.setPadding(gap, gap, gap, gap);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER_VERTICAL);

        // Icon position in the sprite sheet, six icons per row
        int x = (id - 400) % 6;
        // Example: id 405 gives x = 5, y = 0; an id of 406 would wrap to x = 0, y = 1.
        int y = (id - 400) / 6;

        buttonHolder.icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Crops one size.width by size.height cell out of the shared sheet.
        buttonHolder.icon.setImageBitmap(Bitmap.createBitmap(iconBitmap, size.width * x, size.height * y, size.width, size.height));
        buttonHolder.label.setTextColor(Color.WHITE);
        // The label size is iconMargin taken as raw pixels.
        buttonHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.iconMargin);
        buttonHolder.label.setText(title.subSequence(0, title.length()));
        buttonHolder.label.setSingleLine();
        buttonHolder.label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonHolder.label.setPadding(gap, 0, gap, 0);
        linear.addView(buttonHolder.icon);
        linear.addView(buttonHolder.label);

        buttonHolder.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        buttonHolder.addView(buttonHolder.button);
        linear.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        buttonHolder.addView(linear);
        return buttonHolder;
    }

    /**
     * A strip one scaled pixel tall, white at alpha 64, spanning the list width.
     */
    private View createDivider() {
        TextView divider = new TextView(activity.activity);
        divider.setBackgroundDrawable(new PaintDrawable(Color.argb(64, 255, 255, 255)));
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, activity.scaleValue(1)));
        return divider;
    }

    /**
     * Builds the header row the same way as createOptionButton, but with the startup app's name
     * and icon. Both are looked up by the same index in the parallel app_names and app_icons
     * arrays. A right-aligned arrow is added as a third layer. The icon is scaled to size only
     * when its width differs. Clicks report id 499.
     */
    private View createHeaderButton(Context context, Size size, final int id) {
        ButtonBackground back = new ButtonBackground(activity, Color.TRANSPARENT, 0x5F000000, 0x7F000000);

        GreyableButton buttonHolder = new GreyableButton(context);
        buttonHolder.setPadding(padding, padding, padding, padding);
        buttonHolder.button.setFocusable(true);
        buttonHolder.button.setFocusableInTouchMode(false);
        buttonHolder.button.setBackgroundDrawable(back);
        buttonHolder.button.setId(id);
        buttonHolder.button.setOnClickListener(this);
        buttonHolder.button.setSingleLine(false);

        LinearLayout linear = new LinearLayout(context);
        linear.setPadding(gap, gap, gap, gap);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER_VERTICAL);

        int appIndex = ((AppListContext) activity.activity).getStartupApp();
        String appName = activity.activity.getResources().getStringArray(R.array.app_names)[appIndex];
        TypedArray icons = activity.activity.getResources().obtainTypedArray(R.array.app_icons);
        int appIconResource = icons.getResourceId(appIndex, 0);

        Bitmap srcIcon = activity.decodeStream(activity.activity.getResources().openRawResource(appIconResource));
        // The TypedArray is released right after its one resource id is read, as TypedArray
        // requires.
        icons.recycle();
        if (size.width != srcIcon.getWidth()) {
            srcIcon = Bitmap.createScaledBitmap(srcIcon, size.width, size.height, true);
        }

        buttonHolder.icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonHolder.icon.setImageBitmap(srcIcon);
        buttonHolder.label.setTextColor(Color.WHITE);
        buttonHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.iconMargin);
        buttonHolder.label.setText(appName.subSequence(0, appName.length()));
        buttonHolder.label.setSingleLine();
        buttonHolder.label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonHolder.label.setPadding(gap, 0, gap, 0);
        linear.addView(buttonHolder.icon);
        linear.addView(buttonHolder.label);

        LinearLayout arrowHolder = new LinearLayout(context);
        arrowHolder.setPadding(gap, gap, gap, gap);
        arrowHolder.setOrientation(LinearLayout.HORIZONTAL);
        arrowHolder.setGravity(Gravity.RIGHT);

        ImageView arrow = new ImageView(context);
        size = activity.iconSize;
        Bitmap icon = activity.iconSheet;
        // The arrow comes from column 0, row 2 of the icon sheet.
        arrow.setImageBitmap(Bitmap.createBitmap(icon, 0, size.height * 2, size.width, size.height));
        arrow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        arrowHolder.addView(arrow);

        buttonHolder.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        buttonHolder.addView(buttonHolder.button);
        linear.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        buttonHolder.addView(linear);
        arrowHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        buttonHolder.addView(arrowHolder);
        return buttonHolder;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both key down and key up but dismisses only on up, so one press
        // dismisses once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that no view consumed dismisses the menu; touches inside the frame are always
        // consumed.
        boolean result = super.dispatchTouchEvent(ev);
        if (!result) {
            dismiss();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        clicked = true;
        dismiss();
        // The command runs after dismiss has been requested, and it receives the clicked button as
        // its view.
        actionHandler.onCommand(v.getId(), v);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!clicked) {
            // A dismissal without a row click reports command 401.
            actionHandler.onCommand(401, findViewById(401));
        }
    }
}
