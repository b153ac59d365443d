/*
 * Builds a picker with one focusable row per game from the app_names and app_icons resources,
 * stacked vertically in a bordered panel centred on screen. The picker's window follows the host
 * window's fullscreen flag, both when it is built and on every size change. A tapped row dismisses
 * the dialog and hands its id to the activity as the startup app. Back or a touch outside the
 * panel also dismisses it, and onDismiss then sends cancelCommand to the listener unless a row was
 * tapped.
 */
package launch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.anim.CommandListener;
import app.game.GreyableButton;
import app.model.BaseRenderer;
import app.model.Size;

import com.obvora.patience.ads.R;

/**
 * The game picker: one row per entry of app_names with its app_icons image. A pick makes the
 * activity switch to that game; closing it any other way sends the cancel command to the listener.
 */
public class SwitchGameDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private final BaseRenderer host;
    private final CommandListener listener;
    private final int cancelCommand;
    /** Set by onClick before it dismisses, so onDismiss sends the cancel command only without a pick. */
    private boolean clicked;

    private final int padding;
    private final int gap;

    public SwitchGameDialog(Context context, final BaseRenderer host, CommandListener listener, int cancelCommand) {
        // The theme follows the host window: Theme_Popup when its FLAG_FULLSCREEN bit is clear,
        // Theme_Popup_Fullscreen when it is set.
        super(context, 0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ?
                R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen);
        this.host = host;
        this.listener = listener;
        this.cancelCommand = cancelCommand;
        // createGameButton reads padding and gap, so both must be set before the row loop runs.
        padding = host.scaleValue(4);
        gap = host.scaleValue(4);

        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        String[] names = context.getResources().getStringArray(R.array.app_names);
        TypedArray icons = context.getResources().obtainTypedArray(R.array.app_icons);
        for (int i = 0; i < names.length; i++) {
            // Icons pair with names by index, so app_icons needs a resource entry for each name;
            // getResourceId falls back to 0 when there is none.
            Bitmap icon = host.decodeStream(context.getResources().openRawResource(icons.getResourceId(i, 0)));
            // Each row has weight 1 with a wrap-content height, so spare height is shared evenly
            // among the rows.
            linear.addView(createGameButton(context, names[i], icon, host.iconSize, i),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        // The TypedArray is no longer read after the loop, so it is returned to the resources
        // here.
        icons.recycle();
        // Both casts rely on createGameButton returning a GreyableButton, and on app_names being
        // non-empty so that child 0 exists.
        GreyableButton first = (GreyableButton) linear.getChildAt(0);
        GreyableButton last = (GreyableButton) linear.getChildAt(linear.getChildCount() - 1);
        first.button.requestFocus();
        // Focus wraps between the first and the last game.
        first.button.setNextFocusUpId(last.button.getId());
        last.button.setNextFocusDownId(first.button.getId());

        // The panel claims every touch on it, so only touches outside it reach the dialog unclaimed.
        BorderedFrame panel = new BorderedFrame(host.activity, host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        panel.addView(linear);
        panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout outer = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // Re-copies the host window's fullscreen bit on each size change, so a later
                // change to the host's status bar is picked up by the picker.
                if (0 == (WindowManager.LayoutParams.FLAG_FULLSCREEN & host.window.getAttributes().flags)) {
                    SwitchGameDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    SwitchGameDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        outer.setGravity(Gravity.CENTER);
        outer.addView(panel);
        setContentView(outer);
        // Registering here makes every way of closing (back, outside touch, row click) end in
        // onDismiss.
        setOnDismissListener(this);
    }

    /** One row: a full-size button under the game's icon, scaled to the icon size, and its name. */
    private View createGameButton(Context context, String title, Bitmap icon, Size size, int game) {
        GreyableButton buttonHolder = new GreyableButton(context);
        buttonHolder.setPadding(padding, padding, padding, padding);
        buttonHolder.button.setFocusable(true);
        buttonHolder.button.setFocusableInTouchMode(false);
        buttonHolder.button.setBackgroundDrawable(new ButtonBackground(host, Color.TRANSPARENT, 0x5F000000, 0x7F000000));
        // Ids 0..5 are the games' startup indexes.
        buttonHolder.button.setId(game);
        buttonHolder.button.setOnClickListener(this);

        LinearLayout linear = new LinearLayout(context);
        linear.setPadding(gap, gap, gap, gap);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER_VERTICAL);

        // Only the widths are compared: a 48-pixel-wide icon with size.width 64 is scaled to 64 by
        // size.height, while an icon whose width already matches keeps its own height.
        if (size.width != icon.getWidth()) {
            icon = Bitmap.createScaledBitmap(icon, size.width, size.height, true);
        }
        buttonHolder.icon.setImageBitmap(icon);
        buttonHolder.label.setTextColor(Color.WHITE);
        // The label's pixel text size is taken straight from host.iconMargin.
        buttonHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        buttonHolder.label.setText(title);
        buttonHolder.label.setSingleLine();
        buttonHolder.label.setPadding(gap, 0, gap, 0);
        linear.addView(buttonHolder.icon);
        linear.addView(buttonHolder.label);

        // The button fills the whole holder and is added before the icon-and-label row, so the row
        // lies on top of it and the whole area shows the button background and takes its clicks.
        buttonHolder.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        buttonHolder.addView(buttonHolder.button);
        linear.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        buttonHolder.addView(linear);
        return buttonHolder;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up, but it dismisses only on up, so one press closes
        // the picker once and never reaches the default handling.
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
        // A touch nothing claimed fell outside the panel and closes the picker.
        boolean result = super.dispatchTouchEvent(ev);
        if (!result) {
            dismiss();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Only game rows have this listener, so v.getId() is the row's index into app_names;
        // host.activity must implement AppListContext or the cast below throws.
        clicked = true;
        dismiss();
        ((AppListContext) host.activity).setStartupApp(v.getId());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!clicked) {
            // The listener gets cancelCommand with a null second argument.
            listener.onCommand(cancelCommand, null);
        }
    }
}
