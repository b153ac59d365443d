/*
 * Lets the player pick a game number from 1 to 1,000,000 with a six-digit picker, where a picker
 * value of 0 is shown and returned as 1,000,000. The less and more buttons step the value with
 * wraparound, and the label mirrors the picker through its change listener. The cancel button, id
 * 502, is forwarded to the GameView after closing. Every dismissal, whether by button, back key or
 * a touch no view handles, also sends command 501 through onDismiss. getSelectedNumber returns the
 * choice with the same 0 mapping.
 */
package app.game;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvora.patience.ads.R;

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.anim.ButtonFrame;
import app.anim.DigitPicker;
import app.anim.DigitView;
import app.model.BaseRenderer;
import app.model.Size;

/** Simple game number chooser dialog */
public class GameNumberDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final BaseRenderer game;
    private final GameView listener;
    private final DigitPicker numberPicker;
    private final TextView valueLabel;
    public GameNumberDialog(Context context, BaseRenderer game, GameView listener) {
        // The fullscreen popup theme is used only when the game window has FLAG_FULLSCREEN set.
        super(context, (game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?
            R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen);
        this.game = game;
        this.listener = listener;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = game.scaleValue(6);
        LinearLayout topPanel = new LinearLayout(context);
        topPanel.setPadding(0, 0, 0, padding);
        topPanel.setGravity(Gravity.CENTER_VERTICAL);
        topPanel.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        // The label starts from the stored option value as it is; later updates come only from the
        // picker listener below.
        String text = String.valueOf(listener.getOptions().gameNumber);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.paddingLarge);
        textView.setText(text.subSequence(0, text.length()));
        textView.setTypeface(Typeface.DEFAULT);
        textView.setGravity(Gravity.CENTER);
        valueLabel = textView;
        // Ids 502, 518 and 519 pick icons 2, 18 and 19 from the sheet in createNumberButton, and
        // onClick switches on the same ids.
        View cancelButton = createNumberButton(context, game.iconSheet, game.iconSize, 502, 500, this);
        View lessButton = createNumberButton(context, game.iconSheet, game.iconSize, 518, 500, this);
        View moreButton = createNumberButton(context, game.iconSheet, game.iconSize, 519, 500, this);
        // Weight 0 keeps the buttons at their natural size, while the label, weighted 1, takes the
        // remaining width between more and cancel.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
        topPanel.addView(lessButton, params);
        topPanel.addView(moreButton, params);
        topPanel.addView(valueLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        topPanel.addView(cancelButton, params);
        root.addView(topPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Six digits reach only 999999, so 1000000 is held as 0 and mapped back for display and in
        // getSelectedNumber; e.g. 0 shows 1000000 and 42 shows 42.
        numberPicker = new DigitPicker(game.activity, 6);
        numberPicker.setBackgroundColor(Color.BLACK);
        numberPicker.setTextSize(game.textSize);
        numberPicker.setTint(game.highlightColor);
        numberPicker.setValue(listener.getOptions().gameNumber);
        // Id 550 is the down-focus target of all three top buttons.
        numberPicker.setId(550);
        numberPicker.setChangeListener(new DigitView.ChangeListener() {
            @Override
            public void onDigitChanged(DigitView digitView, int value) {
                int number = numberPicker.getValue();
                String text = String.valueOf(number == 0 ? 1000000 : number);
                valueLabel.setText(text.subSequence(0, text.length()));
            }
        });
        root.addView(numberPicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Reporting every touch inside the frame as handled keeps the dialog's dispatchTouchEvent
        // from dismissing on taps within the panel.
        BorderedFrame frame = new BorderedFrame(game.activity, game) {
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
                if((GameNumberDialog.this.game.window.getAttributes().flags &
                        WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    GameNumberDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else GameNumberDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        };
        container.setGravity(Gravity.CENTER);
        container.addView(frame);
        setContentView(container);
        // createNumberButton returns the wrapping ButtonFrame, so the inner Button that carries
        // the id is looked up to wire focus.
        cancelButton = cancelButton.findViewById(502);
        lessButton = lessButton.findViewById(518);
        moreButton = moreButton.findViewById(519);
        // Left and right cycle through less, more and cancel in visual order with wraparound. Up
        // keeps focus on the same button, and down moves to the picker.
        cancelButton.setNextFocusUpId(502);
        cancelButton.setNextFocusLeftId(519);
        cancelButton.setNextFocusRightId(518);
        cancelButton.setNextFocusDownId(550);
        lessButton.setNextFocusUpId(518);
        lessButton.setNextFocusLeftId(502);
        lessButton.setNextFocusRightId(519);
        lessButton.setNextFocusDownId(550);
        moreButton.setNextFocusUpId(519);
        moreButton.setNextFocusLeftId(518);
        moreButton.setNextFocusRightId(502);
        moreButton.setNextFocusDownId(550);
        setOnDismissListener(this);
    }
    /**
     * Builds a ButtonFrame that layers a focusable Button, holding the id, background and click
     * listener, under a padded column with an icon cropped from the sheet.
     */
    private ViewGroup createNumberButton(Context context, Bitmap iconSheet,
            Size iconSize, int id, int baseId, View.OnClickListener listener) {
        int padding = game.scaleValue(4);
        ButtonBackground frame = new ButtonBackground(game, 0, 0x5f000000, 0x7f000000);
        ViewGroup bubbleButton = new ButtonFrame(context);
        Button button = new Button(context);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setBackgroundDrawable(frame);
        button.setId(id);
        button.setOnClickListener(listener);
        button.setSingleLine(false);
        LinearLayout group = new LinearLayout(context);
        group.setPadding(padding, padding, padding, padding);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setGravity(Gravity.CENTER_HORIZONTAL);
        // icons sit in a sheet of 6 columns
        int index = id - baseId, col = index % 6, row = index / 6;
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        icon.setImageBitmap(Bitmap.createBitmap(iconSheet, col * iconSize.width, row * iconSize.height, iconSize.width, iconSize.height));
        group.addView(icon);
        button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        bubbleButton.addView(button);
        group.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        bubbleButton.addView(group);
        return bubbleButton;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both press and release so it never reaches the base dialog, and the
        // dialog closes only on release.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_UP)
                dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that no view in the dialog handles dismisses it.
        boolean b = super.dispatchTouchEvent(ev);
        if(!b) dismiss();
        return b;
    }
    public int getSelectedNumber() {
        int n = numberPicker.getValue();
        return n == 0 ? 1000000 : n;
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == 518) {
            int number = numberPicker.getValue();
            // Steps down with wraparound: 1 becomes 0, which displays as 1000000, and 0 becomes
            // 999999.
            numberPicker.setDigits(number == 0 ? 999999 : number - 1);
        } else if(id == 519) {
            int number = numberPicker.getValue();
            // Steps up with wraparound: 999999 becomes 0, which displays as 1000000, and from 0
            // the next value is 1.
            numberPicker.setDigits(number == 999999 ? 0 : number + 1);
        } else {
            // Of the views built here only cancel, id 502, reaches this branch; it is forwarded
            // after dismissing, and the dismissal also sends 501 through onDismiss.
            dismiss();
            listener.onCommand(view.getId(), view);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs for every kind of dismissal, so the GameView receives 501 even when cancel has also
        // sent 502.
        listener.onCommand(501, findViewById(501));
    }
}
