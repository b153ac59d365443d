/*
 * Shows a popup for choosing a game number: a six-digit DigitPicker, minus and plus buttons, a
 * label mirroring the picker, and an OK button, all reporting to a GameView. The picker holds
 * 0..999999, and a value of 0 is shown and returned as 1000000, so the numbers offered run from 1
 * to 1000000. Minus and plus step the picker with wraparound and keep the dialog open, while OK
 * dismisses and forwards 502. Every dismissal, OK included, also sends 501 from onDismiss.
 */
package app.options;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.anim.ButtonFrame;
import app.anim.DigitPicker;
import app.anim.DigitView;
import app.model.BaseRenderer;
import app.model.Size;

import com.obvora.patience.ads.R;

public class GameNumberDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private final BaseRenderer activity;
    private final GameView actionHandler;

    private final DigitPicker numberPicker;
    /**
     * The label beside the buttons that shows the picker's value; the change listener keeps it in
     * step.
     */
    private final TextView valueView;

    public GameNumberDialog(Context activity, BaseRenderer renderActivity, GameView gameView) {
        super(activity, 0 == (renderActivity.window.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) ?
                R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen);
        this.activity = renderActivity;
        this.actionHandler = gameView;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Scaled bottom padding under the button row.
        int padding = renderActivity.scaleValue(6);
        LinearLayout buttonView = new LinearLayout(activity);
        buttonView.setPadding(0, 0, 0, padding);
        buttonView.setGravity(Gravity.CENTER_VERTICAL);
        buttonView.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

        String title = String.valueOf(gameView.getOptions().gameNumber);
        TextView label = new TextView(activity);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, renderActivity.paddingLarge);
        label.setText(title.subSequence(0, title.length()));
        label.setTypeface(Typeface.DEFAULT);
        label.setGravity(Gravity.CENTER);
        valueView = label;
        // Icon cells relative to base 500: 502 is (2,0), 518 is (0,3) and 519 is (1,3).
        View ok = createNumberButton(activity, renderActivity.iconSheet, renderActivity.iconSize, 502, 500, this);
        View minus = createNumberButton(activity, renderActivity.iconSheet, renderActivity.iconSize, 518, 500, this);
        View plus = createNumberButton(activity, renderActivity.iconSheet, renderActivity.iconSize, 519, 500, this);
        // The row order is minus, plus, the label (weight 1, so it takes the spare width), then
        // OK.
        buttonView.addView(minus, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
        buttonView.addView(plus, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
        buttonView.addView(valueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        buttonView.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
        layout.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Six digits give values 0..999999. Id 550 is the focus target the buttons move down to.
        numberPicker = new DigitPicker(renderActivity.activity, 6);
        numberPicker.setBackgroundColor(Color.BLACK);
        numberPicker.setTextSize(renderActivity.iconMargin);
        numberPicker.setTint(renderActivity.highlightColor);
        numberPicker.setValue(gameView.getOptions().gameNumber);
        numberPicker.setId(550);
        numberPicker.setChangeListener(new DigitView.ChangeListener() {
            @Override
            public void onDigitChanged(DigitView picker, int oldValue) {
                int val = numberPicker.getValue();
                // 0 is displayed as 1000000, the same mapping getSelectedNumber uses.
                String title = String.valueOf(val == 0 ? 1000000 : val);
                valueView.setText(title.subSequence(0, title.length()));
            }
        });
        layout.addView(numberPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Touches on the panel always count as handled, so only unconsumed touches outside it
        // dismiss the dialog.
        BorderedFrame listView = new BorderedFrame(renderActivity.activity, renderActivity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        listView.addView(layout);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Keeps this window's fullscreen flag matching the renderer's on each size change.
        LinearLayout outer = new LinearLayout(renderActivity.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (0 == (android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN & renderActivity.window.getAttributes().flags)) {
                    GameNumberDialog.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    GameNumberDialog.this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };

        outer.setGravity(Gravity.CENTER);
        outer.addView(listView);

        setContentView(outer);

        // The id-carrying child of each holder is its inner Button, found after setContentView, so
        // the focus links below go on these Buttons.
        ok = ok.findViewById(502);
        minus = minus.findViewById(518);
        plus = plus.findViewById(519);

        // Left and right cycle through minus, plus and OK in a ring, so right from OK returns to
        // minus. Up keeps focus in place and down moves to the picker.
        ok.setNextFocusUpId(502);
        ok.setNextFocusLeftId(519);
        ok.setNextFocusRightId(518);
        ok.setNextFocusDownId(550);
        minus.setNextFocusUpId(518);
        minus.setNextFocusLeftId(502);
        minus.setNextFocusRightId(519);
        minus.setNextFocusDownId(550);
        plus.setNextFocusUpId(519);
        plus.setNextFocusLeftId(518);
        plus.setNextFocusRightId(502);
        plus.setNextFocusDownId(550);

        setOnDismissListener(this);
    }

    /**
     * Stacks a Button under a centred icon inside a ButtonFrame. id minus base picks the icon
     * cell, six per row, and the Button carries the id and the click listener.
     */
    private ViewGroup createNumberButton(Context context, Bitmap icons, Size size, final int id, int base, View.OnClickListener listener) {
        int pad = activity.scaleValue(4);

        ButtonBackground back = new ButtonBackground(activity, Color.TRANSPARENT, 0x5F000000, 0x7F000000);

        ViewGroup buttonHolder = new ButtonFrame(context);

        Button button = new Button(context);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setBackgroundDrawable(back);
        button.setId(id);
        button.setOnClickListener(listener);
        button.setSingleLine(false);

        LinearLayout buttonContent = new LinearLayout(context);
        buttonContent.setPadding(pad, pad, pad, pad);
        buttonContent.setOrientation(LinearLayout.VERTICAL);
        buttonContent.setGravity(Gravity.CENTER_HORIZONTAL);

        // Icon position in the sprite sheet, six icons per row
        int x = (id - base) % 6;
        int y = (id - base) / 6;

        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        icon.setImageBitmap(Bitmap.createBitmap(icons, size.width * x, size.height * y, size.width, size.height));
        buttonContent.addView(icon);

        button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        buttonHolder.addView(button);
        buttonContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        buttonHolder.addView(buttonContent);
        return buttonHolder;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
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
        boolean result = super.dispatchTouchEvent(ev);
        if (!result) {
            dismiss();
        }
        return result;
    }

    public int getSelectedNumber() {
        // Uses the same 0-to-1000000 mapping as the label.
        return numberPicker.getValue() == 0 ? 1000000 : numberPicker.getValue();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == 518) {
            int no = numberPicker.getValue();
            // Minus wraps 0 to 999999. Starting from 2, the display goes 2, 1, 1000000 (picker 0),
            // then 999999.
            numberPicker.setDigits(no == 0 ? 999999 : no - 1);
            return;
        } else if (id == 519) {
            int no = numberPicker.getValue();
            // Plus wraps 999999 to 0, which is displayed as 1000000.
            numberPicker.setDigits(no == 999999 ? 0 : no + 1);
            return;
        }
        // Among the buttons wired to this listener, only OK reaches here.
        dismiss();
        actionHandler.onCommand(v.getId(), v);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports 501 on every dismissal, including after OK, so OK yields both 502 and 501.
        actionHandler.onCommand(501, findViewById(501));
    }
}
