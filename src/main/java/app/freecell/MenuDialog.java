/*
 * Builds a popup menu: a header row with the startup app's name and icon, a separator, then five
 * action rows whose icons are cut from the host's icon sheet. Each row wraps an inner button that
 * carries an action id and sends clicks to onClick. onClick dismisses the dialog and passes that
 * id to the FreecellView's handleCommand. A dismissal without a click, from the back key or an
 * unconsumed touch, sends 401 from onDismiss instead, so the clicked flag must be set before
 * dismiss is called. The dialog's window follows the host window's fullscreen flag, both when the
 * dialog is built and on later size changes.
 */
package app.freecell;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.lang.LocalizedStrings;
import app.model.BaseRenderer;
import app.model.Size;
import app.game.GreyableButton;

import launch.AppListContext;

import com.obvora.patience.ads.R;

import java.io.InputStream;

/**
 * Popup menu with the app header and the game actions.
 */
public class MenuDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener
{
  private final BaseRenderer host;
  private final FreecellView callback;
  private boolean clicked;
  private final int pad;
  private final int innerPad;

  public MenuDialog(final Context context, final BaseRenderer host, final FreecellView callback)
  {
    // The popup theme is chosen by whether the host window has FLAG_FULLSCREEN set, so the dialog
    // opens in the same mode as the game.
    super(context, (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?
      R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen);

    this.host = host;
    this.callback = callback;
    this.clicked = false;
    // Both paddings come from the host's scaleValue, so the spacing scales with the display the
    // same way the rest of the game does.
    this.pad = host.scaleValue(4);
    this.innerPad = host.scaleValue(4);

    final LinearLayout topLayout = new LinearLayout(context);
    topLayout.setOrientation(LinearLayout.VERTICAL);

    final Bitmap sheet = host.iconSheet;
    final Size size = host.iconSize;
    final LocalizedStrings locale = callback.getOptions().locale;
    final SolitaireEngine engine = callback.game;

    // The header row gets action id 499 and the same 0.2 weight as each action row; clicking it
    // goes through the same onClick path.
    topLayout.addView(createHeaderRow(context, size, 499), new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2F));
    topLayout.addView(createSeparator());

    // Both flags depend only on whether the engine phase is nonzero, so the Restart and Give Up
    // rows are greyed out while the phase is 0; the other three rows are always enabled.
    final boolean started = engine.getPhase() != 0;
    final boolean canGiveUp = engine.getPhase() != 0;

    // These three arrays are parallel by index: the id, the label and the enabled state of a row
    // must sit at the same position, and the id also picks the row's icon.
    final int[] actionIds = { 402, 405, 404, 400, 403
    };
    final String[] labels = { locale.menuNewGame(), locale.menuGameNumber(), locale.menuRestart(), locale.menuGiveUp(), locale.menuExit() };
    final boolean[] enabled = { true, true, started, canGiveUp, true
    };

    for (int i = 0; i < actionIds.length; i++)
    {
      final View frame = createOptionRow(context, labels[i], sheet, size, actionIds[i]);
      topLayout.addView(frame, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2F));

      if (!enabled[i])
        frame.setEnabled(false);

      // The first action row, not the header, takes focus when the dialog opens, so key navigation
      // starts at New Game.
      if (i == 0)
        frame.requestFocus();
    }

    // The bordered box reports every touch inside it as handled, so the dialog-level
    // dispatchTouchEvent only dismisses for touches that land outside the box.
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
    dialogBox.setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    final LinearLayout dialogCenter = new LinearLayout(host.activity)
    {
      @Override
      protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
      {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each time the centring layout changes size, the host window's fullscreen state is copied
        // onto this dialog's window, by clearing or setting the flag to match.
        if( (MenuDialog.this.host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
          MenuDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
          MenuDialog.this.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
      }
    };

    dialogCenter.setGravity(Gravity.CENTER);
    // The lines after this wrap key focus: up from the header goes to the last row, and down from
    // the last row returns to the header. Both ends are cast to GreyableButton, so the separator must
    // never be the first or last child.
    dialogCenter.addView(dialogBox);

    ( (GreyableButton)topLayout.getChildAt(0) ).button.setNextFocusUpId(
      ((GreyableButton)topLayout.getChildAt(topLayout.getChildCount()-1)).button.getId());
    ( (GreyableButton)topLayout.getChildAt(topLayout.getChildCount()-1) ).button.setNextFocusDownId(
      ((GreyableButton)topLayout.getChildAt(0)).button.getId());
    setContentView(dialogCenter);
    setOnDismissListener(this);
  }

  private View createOptionRow(final Context context, final String itemName, 
    final Bitmap sheet, final Size size, final int actionId)
  {
    // Both the header row and the action rows use a ButtonBackground built with these same
    // colours, so all rows look alike.
    final ButtonBackground buttonShape = new ButtonBackground(host, 0, 0x5F000000, 0x7F000000);
    final GreyableButton optionFrame = new GreyableButton(context);
    optionFrame.setPadding(pad, pad, pad, pad);
    optionFrame.button.setFocusable(true);
    // The button can be focused by keys but not in touch mode, so a single tap clicks it at once
    // instead of first moving focus to it.
    optionFrame.button.setFocusableInTouchMode(false);
    optionFrame.button.setBackgroundDrawable(buttonShape);
    optionFrame.button.setId(actionId);
    optionFrame.button.setOnClickListener(this);
    optionFrame.button.setSingleLine(false);

    final LinearLayout buttonInterior = new LinearLayout(context);
    buttonInterior.setPadding(innerPad, innerPad, innerPad, innerPad);
    buttonInterior.setOrientation(LinearLayout.HORIZONTAL);
    buttonInterior.setGravity(Gravity.CENTER_VERTICAL);

    // icon position in the sheet: six icons per row, counted from id 400
    final int row = (actionId - 400) / 6;
    // For example, id 405 gives offset 5, which is row 0, column 5; ids 400 to 405 all fall in row
    // 0.
    final int column = (actionId - 400) % 6;
    
    optionFrame.icon.setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Cuts one size.width by size.height tile out of the sheet at that row and column, without
    // rescaling it.
    optionFrame.icon.setImageBitmap(Bitmap.createBitmap(sheet,
      size.width * column, size.height * row, size.width, size.height));
    optionFrame.label.setTextColor(0xFFFFFFFF);
    // The label text size is set in raw pixels from host.iconMargin, so it tracks the icon layout
    // rather than user font settings.
    optionFrame.label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
      host.iconMargin);
    optionFrame.label.setText(itemName.subSequence(0, itemName.length()));
    optionFrame.label.setSingleLine();
    optionFrame.label.setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    optionFrame.label.setPadding(innerPad, 0, innerPad, 0);

    buttonInterior.addView(optionFrame.icon);
    buttonInterior.addView(optionFrame.label);

    // The button is added first and fills the frame, and the icon-and-label layout added after it
    // is drawn on top; clicks go to the button, which holds the id and the listener.
    optionFrame.button.setLayoutParams(new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    optionFrame.addView(optionFrame.button);
    buttonInterior.setLayoutParams(new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    optionFrame.addView(buttonInterior);
    return optionFrame;
  }

  private View createSeparator()
  {
    // The separator is a 1-unit-high bar, scaled by the host, of translucent white drawn between
    // the header and the actions.
    final View delimiterBar = new TextView(host.activity);
    delimiterBar.setBackgroundDrawable(new PaintDrawable(0x40FFFFFF));
    delimiterBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, host.scaleValue(1)));

    return delimiterBar;
  }

  private View createHeaderRow(final Context context, final Size size,
    final int actionId)
  {
    final ButtonBackground buttonShape = new ButtonBackground(host, 0, 0x5F000000, 0x7F000000);
    final GreyableButton optionFrame = new GreyableButton(context);
    optionFrame.setPadding(pad, pad, pad, pad);
    optionFrame.button.setFocusable(true);
    optionFrame.button.setFocusableInTouchMode(false);
    optionFrame.button.setBackgroundDrawable(buttonShape);
    optionFrame.button.setId(actionId);
    optionFrame.button.setOnClickListener(this);
    optionFrame.button.setSingleLine(false);

    final LinearLayout buttonInterior = new LinearLayout(context);
    buttonInterior.setPadding(innerPad, innerPad, innerPad, innerPad);
    buttonInterior.setOrientation(LinearLayout.HORIZONTAL);
    buttonInterior.setGravity(Gravity.CENTER_VERTICAL);

    // The startup app index selects entries from two parallel resource arrays: the name from
    // app_names and the icon resource from app_icons.
    final int iconId = ((AppListContext)host.activity).getStartupApp();
    final String itemName = host.activity.getResources().getStringArray(R.array.app_names)[iconId];
    final TypedArray iconArray = host.activity.getResources().obtainTypedArray(R.array.app_icons);
    final InputStream iconResource = host.activity.getResources().openRawResource(iconArray.getResourceId(iconId, 0));
    Bitmap labelIcon = host.decodeStream(iconResource);
    // The typed array is recycled only after the icon's resource id has been read from it and the
    // icon has been decoded.
    iconArray.recycle();
    // Only the widths are compared; when they differ, the icon is scaled to both the sheet icon
    // width and height.
    if (size.width != labelIcon.getWidth())
      labelIcon = Bitmap.createScaledBitmap(labelIcon, size.width, size.height, true);

    optionFrame.icon.setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    optionFrame.icon.setImageBitmap(labelIcon);
    optionFrame.label.setTextColor(0xFFFFFFFF);
    optionFrame.label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
      host.iconMargin);
    optionFrame.label.setText(itemName.subSequence(0, itemName.length()));
    optionFrame.label.setSingleLine();
    optionFrame.label.setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    optionFrame.label.setPadding(innerPad, 0, innerPad, 0);

    buttonInterior.addView(optionFrame.icon);
    buttonInterior.addView(optionFrame.label);

    final LinearLayout arrowLayout = new LinearLayout(context);
    arrowLayout.setPadding(innerPad, innerPad, innerPad, innerPad);
    arrowLayout.setOrientation(LinearLayout.HORIZONTAL);
    arrowLayout.setGravity(Gravity.RIGHT);
    final ImageView arrowIcon = new ImageView(context);
    final Size iconSize = host.iconSize;
    final Bitmap sheet = host.iconSheet;
    // The arrow is the tile at column 0, row 2 of the icon sheet.
    arrowIcon.setImageBitmap(Bitmap.createBitmap(sheet,
      iconSize.width * 0, iconSize.height * 2, iconSize.width, iconSize.height));
    arrowIcon.setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    arrowLayout.addView(arrowIcon);

    optionFrame.button.setLayoutParams(new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    optionFrame.addView(optionFrame.button);
    buttonInterior.setLayoutParams(new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    optionFrame.addView(buttonInterior);
    // The arrow layout fills the frame with right gravity, so the arrow sits at the right edge on
    // top of the same button.
    arrowLayout.setLayoutParams(new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    optionFrame.addView(arrowLayout);
    return optionFrame;
  }

  @Override
  public boolean dispatchKeyEvent(final KeyEvent event)
  {
    // The back key is consumed on both down and up, but only the up event dismisses, so one press
    // closes the dialog once and never reaches the game.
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
    // A touch that nothing inside the dialog consumes dismisses it; this can only happen outside
    // the bordered box, since the box always returns true.
    final boolean result = super.dispatchTouchEvent(ev);

    if (!result)
      dismiss();

    return result;
  }

  @Override
  public void onClick(final View theView)
  {
    // The flag is set before dismiss so that onDismiss sees it and does not also send the cancel
    // command 401.
    clicked = true;
    dismiss();
    // The view's id is the action id set on the row's button, such as 499 for the header or 402
    // for New Game.
    callback.handleCommand(theView.getId(), theView);
  }

  @Override
  public void onDismiss(final DialogInterface theDialog)
  {
    // Reached after the back key, an outside touch or any other dismissal without a click; the
    // game gets 401 along with whatever view is found under that id.
    if (!clicked)
      callback.handleCommand(401, findViewById(401));
  }
}
