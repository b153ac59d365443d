/*
 * Lets the user pick a deal seed from 1 to 1000000. The header row holds minus and plus buttons, a
 * label showing the value and an OK button, and below it sits a six-digit DigitPicker that starts
 * at the options seed. The picker holds 1000000 as 0, so the label listener, the minus and plus
 * wraparound in onClick, and currentValue all treat 0 as 1000000. OK dismisses the dialog and
 * forwards 502 to the FreecellView's handleCommand, and currentValue gives the chosen seed.
 * onDismiss sends 501 on every dismissal, including after OK.
 */
package app.freecell;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.anim.ButtonFrame;
import app.anim.DigitPicker;
import app.anim.DigitView;
import app.model.BaseRenderer;
import app.model.Size;

import com.obvora.patience.ads.R;

/**
 * A range selector for the seed
 */
public class ValueDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener
{
  private final BaseRenderer host;
  private final FreecellView callback;
  private final TextView valueLabel;
  private final DigitPicker picker;

  public ValueDialog(final Context context, final BaseRenderer host, final FreecellView callback)
  {
    super(context, (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? R.style.Theme_Popup
      : R.style.Theme_Popup_Fullscreen);
    this.host = host;
    this.callback = callback;

    final LinearLayout topLayout = new LinearLayout(context);
    topLayout.setOrientation(LinearLayout.VERTICAL);

    final int pad = host.scaleValue(6);
    final LinearLayout headerLayout = new LinearLayout(context);
    headerLayout.setPadding(0, 0, 0, pad);
    headerLayout.setGravity(Gravity.CENTER_VERTICAL);
    headerLayout.setBackgroundDrawable(new PaintDrawable(0));

    // The label starts from the options seed, and the picker is set to the same seed below, so the
    // two agree when the dialog opens.
    String text = String.valueOf(callback.getOptions().seed);
    final TextView editLine = new TextView(context);

    editLine.setTextColor(0xFFFFFFFF);
    editLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.paddingLarge);
    editLine.setText(text.subSequence(0, text.length()));
    editLine.setTypeface(Typeface.DEFAULT);
    editLine.setGravity(Gravity.CENTER);

    valueLabel = editLine;

    final Bitmap sheet = host.iconSheet;
    final Size size = host.iconSize;

    // With base id 500, the offsets 2, 18 and 19 select sheet tiles at row 0 column 2, row 3
    // column 0 and row 3 column 1.
    View okButton = createButtonCell(context, sheet, size, 502, 500, this);
    View minusButton = createButtonCell(context, sheet, size, 518, 500, this);
    View plusButton = createButtonCell(context, sheet, size, 519, 500, this);

    final LinearLayout.LayoutParams weight0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT, 0);

    // The left-to-right order is minus, plus, the label stretched with weight 1, then OK at the
    // far right.
    headerLayout.addView(minusButton, weight0);
    headerLayout.addView(plusButton, weight0);
    headerLayout.addView(editLine,
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    headerLayout.addView(okButton, weight0);
    topLayout.addView(headerLayout, new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // Six digits hold 0 to 999999, and the value 0 stands for 1000000; id 550 is the target for
    // the buttons' down-focus links.
    picker = new DigitPicker(host.activity, 6);
    picker.setBackgroundColor(0xFF000000);
    picker.setTextSize(host.iconMargin);
    picker.setTint(host.highlightColor);
    picker.setValue(callback.getOptions().seed);
    picker.setId(550);
    picker.setChangeListener(new DigitView.ChangeListener()
    {
      @Override
      public void onDigitChanged(final DigitView picker, final int value)
      {
        final int result = ValueDialog.this.picker.getValue();
        // A picker value of 0 is shown as 1000000, so the label never reads 0.
        final String text = String.valueOf(result == 0 ? 1000000 : result);
        valueLabel.setText(text.subSequence(0, text.length()));
      }
    });

    topLayout.addView(picker,
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // The bordered box reports every touch inside it as handled, so only touches outside it reach
    // the dismiss check in dispatchTouchEvent.
    final BorderedFrame dialogBox = new BorderedFrame(host.activity, host)
    {
      @Override
      public boolean dispatchTouchEvent(final MotionEvent ev)
      {
        super.dispatchTouchEvent(ev);
        return true;
      }
    };

    dialogBox.addView(topLayout);
    dialogBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    final LinearLayout dialogCenter = new LinearLayout(host.activity)
    {
      @Override
      protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
      {
        super.onSizeChanged(w, h, oldw, oldh);
        // On every size change of the centring layout, the host window's fullscreen flag is copied
        // onto this dialog's window.
        if( (ValueDialog.this.host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
          ValueDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
          ValueDialog.this.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
      }
    };

    dialogCenter.setGravity(Gravity.CENTER);
    dialogCenter.addView(dialogBox);
    setContentView(dialogCenter);
    // Each cell is a frame, and findViewById fetches the inner Button that carries the id; the
    // focus links must go on these focusable buttons.
    okButton = okButton.findViewById(502);
    minusButton = minusButton.findViewById(518);
    plusButton = plusButton.findViewById(519);
    // Left and right move in a loop over minus, plus and OK in their on-screen order, wrapping at
    // both ends. Up keeps focus on the same button, and down moves into the picker.
    okButton.setNextFocusUpId(502);
    okButton.setNextFocusLeftId(519);
    okButton.setNextFocusRightId(518);
    okButton.setNextFocusDownId(550);
    minusButton.setNextFocusUpId(518);
    minusButton.setNextFocusLeftId(502);
    minusButton.setNextFocusRightId(519);
    minusButton.setNextFocusDownId(550);
    plusButton.setNextFocusUpId(519);
    plusButton.setNextFocusLeftId(518);
    plusButton.setNextFocusRightId(502);
    plusButton.setNextFocusDownId(550);
    setOnDismissListener(this);
  }

  private ViewGroup createButtonCell(final Context context, final Bitmap sheet, final Size size, final int id, final int checkId, final View.OnClickListener listener)
  {
    final int pad = host.scaleValue(4);
    final ButtonBackground buttonShape = new ButtonBackground(host, 0, 0x5F000000, 0x7F000000);
    final ViewGroup topGroup = new ButtonFrame(context);
    final Button button = new Button(context);

    button.setFocusable(true);
    // Focusable for keys but not in touch mode, so a tap presses the button at once.
    button.setFocusableInTouchMode(false);
    button.setBackgroundDrawable(buttonShape);
    button.setId(id);
    button.setOnClickListener(listener);
    button.setSingleLine(false);

    final LinearLayout buttonInterior = new LinearLayout(context);

    buttonInterior.setPadding(pad, pad, pad, pad);
    buttonInterior.setOrientation(LinearLayout.VERTICAL);
    buttonInterior.setGravity(Gravity.CENTER_HORIZONTAL);

    // icon position in the sheet: six icons per row, counted from checkId
    final int row = (id - checkId) / 6;
    // For example, id 519 gives offset 19, which is row 19 / 6 = 3 and column 19 % 6 = 1.
    final int column = (id - checkId) % 6;
    final ImageView image = new ImageView(context);

    image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    image.setImageBitmap(Bitmap.createBitmap(sheet, size.width * column, size.height * row, size.width, size.height));
    buttonInterior.addView(image);
    button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

    topGroup.addView(button);
    buttonInterior.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

    topGroup.addView(buttonInterior);
    return topGroup;
  }

  @Override
  public boolean dispatchKeyEvent(final KeyEvent event)
  {
    // Back is consumed on both down and up, and only the up event dismisses, so the dialog closes
    // once per press.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
      if (event.getAction() == KeyEvent.ACTION_UP)
        dismiss();

      return true;
    }
    else
      return super.dispatchKeyEvent(event);
  }

  @Override
  public boolean dispatchTouchEvent(final MotionEvent ev)
  {
    // A touch that nothing consumes, which can only happen outside the bordered box, dismisses the
    // dialog.
    final boolean result = super.dispatchTouchEvent(ev);

    if (!result)
      dismiss();

    return result;
  }

  public int currentValue()
  {
    // Converts the picker's stored 0 back to 1000000, so the result always lies in 1 to 1000000.
    return picker.getValue() == 0 ? 1000000 : picker.getValue();
  }

  @Override
  public void onClick(final View theView)
  {
    final int viewId = theView.getId();
    // Minus steps down one and wraps 0 to 999999. From 1 it reaches 0, which shows as 1000000, so
    // the displayed value goes from 1 to 1000000.
    if (viewId == 518)
    {
      final int result = picker.getValue();
      picker.setDigits(result != 0 ? result - 1 : 999999);
    }
    else if (viewId == 519)
    {
      final int result = picker.getValue();
      // Plus steps up one and wraps 999999 to 0, which shows as 1000000; from 0 it reaches 1.
      picker.setDigits(result == 999999 ? 0 : result + 1);
    }
    else
    {
      // Any other button, which here can only be OK with id 502, closes the dialog and hands its
      // id to the game.
      dismiss();
      callback.handleCommand(theView.getId(), theView);
    }
  }

  @Override
  public void onDismiss(final DialogInterface theDialog)
  {
    // Runs on every dismissal, including after OK, and sends 501 together with whatever view is
    // found under that id.
    callback.handleCommand(501, findViewById(501));
  }
}
