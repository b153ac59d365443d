/*
 * Builds a vertical bar: a horizontal button row with a centred title, and a framed content area
 * below it. Back-style buttons are inserted at the row's left edge and menu buttons are appended
 * at its right, so the weighted title text stays between them. Button clicks default to this
 * view's onClick, which forwards the clicked view's id to the registered CommandListener. The back
 * and menu keys are caught before IME dispatch and routed to the stored buttons. setContent should
 * follow the add*Button calls, because it wires focus links only to buttons that already exist.
 */
package app.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.anim.AlternateTextView;
import app.anim.BorderDrawable;
import app.anim.ButtonBackground;
import app.anim.ButtonFrame;
import app.anim.CommandListener;
import app.anim.ShadowDrawable;
import app.model.BaseRenderer;
import app.model.Size;

public class CommandBar extends LinearLayout implements View.OnClickListener {
  /**
   * Supplies scaling, margins, colours, text size and the icon sheet used by every element built
   * here.
   */
  private BaseRenderer theme;
  private FrameLayout contentFrame;
  /**
   * Holds the button from the most recent addButton call. The back key presses it, and focus falls
   * back to it.
   */
  private Button backButton;
  /**
   * Holds the button from the most recent addMenuButton call. A non-null value also tells later
   * calls that a menu cell already sits in the row.
   */
  private Button menuButton;
  private LinearLayout buttonRow;
  private CommandListener commandListener;

  /**
   * Uses the same title for both texts of the AlternateTextView.
   */
  public CommandBar(Context context, BaseRenderer theme, String title) {
    this(context, theme, title, title);
  }

  /**
   * Builds an empty cell with the same padding and icon size as a button cell, so spacing in the
   * row matches a real button.
   */
  private ViewGroup createSpacer(Context context, Size iconSize) {
    int margin = this.theme.scaleValue(4);
    int padding = this.theme.scaleValue(4);
    ButtonFrame frame = new ButtonFrame(context);
    frame.setPadding(margin, margin, margin, margin);
    View spacer = new View(context);
    spacer.setPadding(padding, padding, padding, padding);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
      iconSize.width,
      iconSize.height
    );
    spacer.setLayoutParams(params);
    frame.addView(spacer);
    return frame;
  }

  /**
   * Layers a full-size Button under a vertical icon layout inside a ButtonFrame. The Button is
   * added first, so it is child 0 and the icon draws on top of it. The label argument is not
   * placed on any view here.
   */
  private ViewGroup createButtonCell(
    Context context,
    String label,
    Bitmap iconSheet,
    Size iconSize,
    int id,
    int baseId,
    final OnClickListener listener
  ) {
    final int margin = this.theme.scaleValue(4);
    int padding = this.theme.scaleValue(4);
    ButtonBackground background = new ButtonBackground(this.theme, 0, 1593835520, 2130706432);
    ButtonFrame cell = new ButtonFrame(context);
    cell.setPadding(margin, margin, margin, margin);
    Button button = new Button(context);
    button.setFocusable(true);
    button.setFocusableInTouchMode(false);
    button.setBackgroundDrawable(background);
    button.setId(id);
    button.setOnClickListener(listener);
    button.setSingleLine(false);
    LinearLayout content = new LinearLayout(context);
    content.setPadding(padding, padding, padding, padding);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setGravity(Gravity.CENTER_HORIZONTAL);
    // The icon sheet holds six icons per row, indexed from baseId
    int col = id - baseId;
    int xOffset = iconSize.width * (col % 6);
    int yOffset = iconSize.height * (col / 6);
    ImageView icon = new ImageView(context);
    icon.setLayoutParams(
      new ViewGroup.LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT
      )
    );
    Bitmap crop = Bitmap.createBitmap(iconSheet, xOffset, yOffset, iconSize.width, iconSize.height);
    icon.setImageBitmap(crop);
    content.addView(icon);
    button.setLayoutParams(
      new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )
    );
    // The callers read getChildAt(0) as the Button, so this add has to stay ahead of the content
    // add.
    cell.addView(button);
    content.setLayoutParams(
      new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )
    );
    cell.addView(content);
    return cell;
  }

  /**
   * A null listener makes this bar the listener, so clicks go through onClick to the
   * CommandListener.
   */
  public Button addButton(Context context, String label, int id, int baseId, final OnClickListener listener) {
    OnClickListener onClickListener = listener == null ? this : listener;
    ViewGroup cell = this.createButtonCell(
        context,
        label,
        this.theme.iconSheet,
        this.theme.iconSize,
        id,
        baseId,
        onClickListener
      );
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT,
      0.0F
    );
    // Index 0 puts the cell left of the title and of any earlier buttons, so the newest back
    // button is leftmost. It also replaces the stored back button.
    this.buttonRow.addView(cell, 0, params);
    this.backButton = (Button)cell.getChildAt(0);
    return this.backButton;
  }

  public Button addMenuButton(Context context, String label, int id, int baseId, final OnClickListener listener) {
    OnClickListener onClickListener = listener == null ? this : listener;
    ViewGroup cell = this.createButtonCell(
        context,
        label,
        this.theme.iconSheet,
        this.theme.iconSize,
        id,
        baseId,
        onClickListener
      );
    // When a menu button is already present, the new cell's left padding is dropped so adjacent
    // menu cells do not show a doubled gap.
    if (this.menuButton != null) {
      cell.setPadding(0, cell.getPaddingTop(), cell.getPaddingRight(), cell.getPaddingBottom());
    }

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT,
      0.0F
    );
    // Appending places the cell at the right end of the row, after the title.
    this.buttonRow.addView(cell, params);
    this.menuButton = (Button)cell.getChildAt(0);
    return this.menuButton;
  }

  public void addSpacer(Context context) {
    ViewGroup spacer = this.createSpacer(context, this.theme.iconSize);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT,
      0.0F
    );
    spacer.setLayoutParams(params);
    this.buttonRow.addView(spacer);
  }

  /**
   * Back (key code 4) is consumed only when a back button exists. Action 0 (down) shows the
   * pressed state, and action 1 (up) releases it and clicks it. Menu (82) is always consumed and,
   * on key up, moves focus to the back button or else the menu button.
   */
  @Override
  public boolean dispatchKeyEventPreIme(KeyEvent event) {
    int action = event.getAction();
    int keyCode = event.getKeyCode();
    if (keyCode == 4 && this.backButton != null) {
      if (action == 0) {
        this.backButton.setPressed(true);
      } else if (action == 1) {
        this.backButton.setPressed(false);
        this.backButton.performClick();
      }

      return true;
    } else if (keyCode == 82) {
      if (action == 1) {
        if (this.backButton != null) {
          this.backButton.requestFocus();
        } else {
          if (this.menuButton == null) {
            return true;
          }

          this.menuButton.requestFocus();
        }
      }

      return true;
    } else {
      return super.dispatchKeyEventPreIme(event);
    }
  }

  /**
   * Rebuilds the same fill-plus-border layers as the constructor, using the given colour instead
   * of the theme's shadow colour.
   */
  public void setRowColor(int color) {
    BorderDrawable border = new BorderDrawable(10, true, false);
    PaintDrawable fill = new PaintDrawable(color);
    LayerDrawable drawable = new LayerDrawable(
      new Drawable[] { fill, border }
    );
    this.buttonRow.setBackgroundDrawable(drawable);
  }

  @Override
  public void onClick(View view) {
    // With no listener set, clicks are silently dropped.
    if (this.commandListener != null) {
      this.commandListener.onCommand(view.getId(), view);
    }
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    // When the bar gains focus it first hands focus to the content frame. Only when there is no
    // frame, or the frame refuses focus, does the back button take it.
    if (gainFocus && (this.contentFrame == null || !this.contentFrame.requestFocus())
        && this.backButton != null) {
      this.backButton.requestFocus();
    }
  }

  public void setCommandListener(CommandListener listener) {
    this.commandListener = listener;
  }

  /**
   * The content's left, right and down links point to itself, so directional navigation can leave
   * it only upward, to the back button or else the menu button. The buttons' down links point back
   * to the content.
   */
  public void setContent(View content) {
    this.contentFrame.addView(content);
    int contentId = content.getId();
    content.setNextFocusLeftId(contentId);
    content.setNextFocusRightId(contentId);
    content.setNextFocusDownId(contentId);
    if (this.backButton != null) {
      content.setNextFocusUpId(this.backButton.getId());
      this.backButton.setNextFocusDownId(contentId);
    } else if (this.menuButton != null) {
      content.setNextFocusUpId(this.menuButton.getId());
    }

    if (this.menuButton != null) {
      this.menuButton.setNextFocusDownId(contentId);
    }
  }

  public CommandBar(Context context, BaseRenderer theme, String label1, String label2) {
    super(context);
    this.theme = theme;
    this.setFocusable(true);
    this.setFocusableInTouchMode(true);
    this.setOrientation(LinearLayout.VERTICAL);
    this.buttonRow = new LinearLayout(context);
    this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
    this.buttonRow.setGravity(Gravity.CENTER);
    // Margins are applied only once the theme reports ready. Otherwise the row keeps zero padding.
    if (theme.ready) {
      this.buttonRow.setPadding(theme.marginX, theme.marginY, theme.marginX, 0);
    }

    BorderDrawable border = new BorderDrawable(10, true, false);
    PaintDrawable fill = new PaintDrawable(theme.shadowColor);
    LayerDrawable drawable = new LayerDrawable(
      new Drawable[] { fill, border }
    );
    this.buttonRow.setBackgroundDrawable(drawable);
    AlternateTextView text = new AlternateTextView(context);
    text.setTextColor(Color.WHITE);
    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.paddingLarge);
    text.setTexts(label1, label2);
    text.setTypeface(Typeface.DEFAULT);
    text.setGravity(Gravity.CENTER);
    // Sets WRAP_CONTENT with weight 1, so the title takes the row's spare width and pushes the
    // side buttons to the edges.
    this.buttonRow.addView(text, new LinearLayout.LayoutParams(-2, -2, 1.0F));
    FrameLayout.LayoutParams rowParams =
      new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT
      );
    this.buttonRow.setLayoutParams(rowParams);
    this.addView(this.buttonRow);
    this.contentFrame = new FrameLayout(context);
    if (theme.ready) {
      this.contentFrame.setPadding(theme.marginX, 0, theme.marginX, theme.marginY);
    }

    Drawable shadow = new ShadowDrawable(
        this.theme.scaleValue(4),
        GradientDrawable.Orientation.TOP_BOTTOM
      );
    // 192 of 255 makes the top shadow about three-quarters opaque.
    shadow.setAlpha(192);
    this.contentFrame.setForeground(shadow);
    this.addView(
      this.contentFrame,
      new ViewGroup.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )
    );
  }
}
