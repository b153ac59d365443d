/*
 * Builds three interchangeable layouts of the same game-menu cells and shows exactly one of them:
 * a single row that also holds the card deck, a wider row of seven cells, or a two-row table.
 * onMeasure chooses the layout from the board's layout mode and the available width, swaps it in
 * as the only child, and re-finds the cells that refreshState updates. refreshState runs after
 * every layout and enables or relabels cells from the game state. Every click is forwarded to
 * game.onCommand with the clicked view's id; most clicks also close the drawer.
 */
package app.options2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import app.anim.BorderDrawable;
import app.anim.ButtonBackground;
import app.anim.DeckPanel;
import app.anim.DrawerHost;
import app.game.GreyableButton;
import app.model.BaseRenderer;
import app.model.Offset;
import app.model.Size;
import app.text.LabelSet;

/**
 * Holds three layouts of the same menu actions: a single top row with the deck, a wider bottom
 * row, and a two-row table. onMeasure picks one of them as the only child. Clicks go to
 * game.onCommand by view id.
 */
public final class ButtonPanel extends DeckPanel implements View.OnClickListener {
    /**
     * Source of the game state, options, renderer host and board; also receives every command.
     */
    private final SpiderGameView game;
    /**
     * Closed after most clicks; see onClick.
     */
    private final DrawerHost listener;

    /**
     * Padding inside a cell, applied only when createCell is called with whiteBackground set.
     */
    private final int innerPadding;
    /**
     * Padding around each cell's icon and label column.
     */
    private final int outerPadding;

    private final BaseRenderer style;

    /**
     * Cell that switches between ids 119 and 132. It is re-found in onMeasure, so it always
     * belongs to the layout currently shown.
     */
    private GreyableButton infoCell;
    /**
     * Cell holding id 108, re-found on each measure; refreshState enables it while the game phase
     * is not 0.
     */
    private View firstCell;
    /**
     * Cell holding id 118, re-found on each measure; refreshState enables it when a next move
     * exists.
     */
    private View secondCell;

    /**
     * The deck view, which is placed only in topRow and which getDeckLocation and getDeckSize
     * measure.
     */
    private View deckView;

    private LinearLayout bottomRow;
    private LinearLayout topRow;
    private TableLayout tableLayout;

    /**
     * Builds all three layouts up front. Only one is attached, by onMeasure. The same ids are
     * reused in each layout, so findViewById on the panel resolves to the layout shown.
     */
    public ButtonPanel(Context context, BaseRenderer style, DrawerHost listener,
                       SpiderGameView game) {
        super(context);
        this.style = style;
        this.listener = listener;
        this.game = game;
        // Both paddings come from the same scaled value 3.
        this.innerPadding = style.scaleValue(3);
        this.outerPadding = style.scaleValue(3);

        // Depends on game.host, so the game field must be set first.
        setupBackground();
        setGravity(Gravity.CENTER_VERTICAL);

        Bitmap iconSheet = style.iconSheet;
        Size iconSize = style.iconSize;
        LabelSet labels = game.getOptions().labels;

        // Marks where the top row gets wide separators; see the loop below.
        int[] spaceAfter = new int[2];
        String[] labelStrings;
        final int[] thisRowButtonIDs;
        // Size classes 1, 3 and above get all seven cells plus the deck, class 2 drops id 119, and
        // any lower class also drops id 118. The null label pairs with the deck id 150, which
        // never uses a label.
        if(style.sizeClass >= 3 || style.sizeClass == 1) {
            thisRowButtonIDs = new int[] {
                    102, 118, 119, 108, 106, 107, 109, 150
            };
            labelStrings = new String[] {
                    labels.menuLabel(), labels.undoLabel(), labels.hintLabel(), labels.showMovesLabel(),
                    labels.optionsTitle(), labels.statisticsLabel(), labels.helpLabel(), null
            };
            spaceAfter[0] = 4;
            spaceAfter[1] = 8;
        } else if(style.sizeClass >= 2) {
            thisRowButtonIDs = new int[] {
                    102, 118, 108, 106, 107, 109, 150
            };
            labelStrings = new String[] {
                    labels.menuLabel(), labels.undoLabel(), labels.showMovesLabel(),
                    labels.optionsTitle(), labels.statisticsLabel(), labels.helpLabel(), null
            };
            spaceAfter[0] = 3;
            spaceAfter[1] = 7;
        } else {
            thisRowButtonIDs = new int[] {
                    102, 108, 106, 107, 109, 150
            };
            labelStrings = new String[] {
                    labels.menuLabel(), labels.showMovesLabel(), labels.optionsTitle(),
                    labels.statisticsLabel(), labels.helpLabel(), null
            };
            spaceAfter[0] = 2;
            spaceAfter[1] = 6;
        }

        // The top row starts with a 0.2-weight spacer so its first cell is not flush with the
        // edge.
        LinearLayout thisRow = new LinearLayout(context);
        thisRow.setGravity(Gravity.CENTER_VERTICAL);
        View leftGap = new View(context);
        leftGap.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));
        thisRow.addView(leftGap);

        for(int i = 0; i < thisRowButtonIDs.length; i++) {
            final String labelString = labelStrings[i];
            final int buttonID = thisRowButtonIDs[i];

            View button;
            // Id 150 becomes the deck view instead of a cell, so the deck is the last item of the
            // top row.
            if(buttonID == 150) {
                deckView = createDeckView(context, 150);
                button = deckView;
            } else {
                button = createCell(context, labelString, iconSheet, iconSize, buttonID, false);
            }

            LinearLayout.LayoutParams lavParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);

            // This cell switches between two labels, so it gets the width of the wider one
            if(thisRowButtonIDs[i] == 119) {
                // Both cells are measured unconstrained, and the larger width is fixed in the
                // layout params. That way relabelling in updateCell does not resize the row.
                button.measure(0,0);
                final int width = button.getMeasuredWidth();
                View altButton = createCell(context, labels.autoFinishLabel(), iconSheet, iconSize, 132, false);
                altButton.measure(0, 0);
                lavParams = new LinearLayout.LayoutParams(
                        Math.max(width, altButton.getMeasuredWidth()),
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
            }
            thisRow.addView(button, lavParams);
            // Looks the id up again in the row. For a cell this returns the inner Button, which
            // carries the id and takes focus, not the wrapper that was added.
            button = thisRow.findViewById(thisRowButtonIDs[i]);

            // Left and right focus wrap around the row. With eight ids, right from the deck (i =
            // 7) goes to id 102 and left from id 102 goes to the deck.
            button.setNextFocusRightId(thisRowButtonIDs[i + 1 >= thisRowButtonIDs.length ? 0 : i + 1]);
            button.setNextFocusLeftId(thisRowButtonIDs[i - 1 < 0 ? thisRowButtonIDs.length - 1 : i - 1]);
            // Down focus points to the view itself, and every button gets the same up id, 65535.
            button.setNextFocusDownId(thisRowButtonIDs[i]);
            button.setNextFocusUpId(65535);

            // A separator follows every item except the last.
            if(i < thisRowButtonIDs.length - 1) {
                final View separator = new View(context);
                // A separator gets weight 1.0 instead of 0.2 when i + 1 equals spaceAfter[0] or i
                // + 2 equals spaceAfter[1]. With {4, 8} that is after i = 3 (id 108) and after i =
                // 6 (id 109), the wide gap before the deck.
                if(spaceAfter[0] != i+1 && spaceAfter[1] != i+2) {
                    separator.setLayoutParams(new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));
                } else {
                    separator.setLayoutParams(new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                }
                thisRow.addView(separator);
            }
        }
        // Kept in a field so onMeasure can attach it and refreshState can tell whether it is
        // shown.
        topRow = thisRow;

        // The bottom row and the table always use all seven ids, whatever the size class, and
        // never include the deck.
        int[] BUTTON_IDs = new int[] {
                102, 118, 119, 108, 106, 107, 109
        };
        String[] labelStrings2 = new String[] {
                labels.menuLabel(), labels.undoLabel(), labels.hintLabel(), labels.showMovesLabel(),
                labels.optionsTitle(), labels.statisticsLabel(), labels.helpLabel()
        };
        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
        for(int i = 0; i < labelStrings2.length; i++) {
            final String labelString = labelStrings2[i];
            final int buttonID = BUTTON_IDs[i];
            // Passes true, so these cells get innerPadding; top-row cells do not.
            View button = createCell(context, labelString, iconSheet, iconSize, buttonID, true);
            LinearLayout.LayoutParams lavParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);

            if(BUTTON_IDs[i] == 119) {
                button.measure(0,0);
                final int width = button.getMeasuredWidth();
                View altButton = createCell(context, labels.autoFinishLabel(), iconSheet, iconSize, 132, true);
                altButton.measure(0, 0);
                lavParams = new LinearLayout.LayoutParams(
                        Math.max(width, altButton.getMeasuredWidth()),
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
            }
            horizontalLayout.addView(button, lavParams);
            button = horizontalLayout.findViewById(BUTTON_IDs[i]);
            // Same wrap-around focus order as the top row, but over seven ids.
            button.setNextFocusRightId(BUTTON_IDs[i + 1 >= BUTTON_IDs.length ? 0 : i + 1]);
            button.setNextFocusLeftId(BUTTON_IDs[i - 1 < 0 ? labelStrings2.length - 1 : i - 1]);
            button.setNextFocusDownId(BUTTON_IDs[i]);
            button.setNextFocusUpId(65535);
        }
        View gap = new View(context);
        gap.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        // Inserted as child 4, so after the first four cells, this 1.0-weight gap pushes the
        // options, statistics and help cells to the right.
        horizontalLayout.addView(gap, 4);
        bottomRow = horizontalLayout;

        TableLayout tableLayout = new TableLayout(context);
        // Stretching all columns spreads the cells over the full width.
        tableLayout.setStretchAllColumns(true);
        TableRow tableRow = new TableRow(context);
        TableRow tableRow2 = new TableRow(context);
        for(int i = 0; i < labelStrings2.length; i++) {
            final String labelString = labelStrings2[i];
            final int buttonID = BUTTON_IDs[i];
            View tableButton = createCell(context, labelString, iconSheet, iconSize, buttonID, true);
            TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if(BUTTON_IDs[i] == 119) {
                tableButton.measure(0,0);
                final int width = tableButton.getMeasuredWidth();
                View altButton = createCell(context, labels.autoFinishLabel(), iconSheet, iconSize, 132, true);
                altButton.measure(0, 0);
                tableParams = new TableRow.LayoutParams(
                        Math.max(width, altButton.getMeasuredWidth()),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The first four cells (102, 118, 119, 108) fill row one, and the remaining three fill
            // row two.
            TableRow row = i < 4 ? tableRow : tableRow2;
            row.addView(tableButton, tableParams);
        }
        View extraGap = new View(context);
        extraGap.setLayoutParams(new TableRow.LayoutParams(
                0, 0, 1.0f));
        // Placed at index 2 of row two, between cells 107 and 109.
        tableRow2.addView(extraGap, 2);
        tableLayout.addView(tableRow);
        tableLayout.addView(tableRow2);
        this.tableLayout = tableLayout;

        // Id 102 is the default view until refreshState picks 150 or 102 from the game state.
        setDefaultView(102);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPadding();
    }

    /**
     * The deck uses the same click listener as the cells, so tapping it sends command 150 through
     * onClick.
     */
    private View createDeckView(Context context, int button_id) {
        SpiderGameView game = this.game;
        View cardDeckView;
        cardDeckView = new CardDeckView(context, game.host, game.board);
        // Registers the new deck view with the host's setSoftwareLayer.
        this.game.host.setSoftwareLayer(cardDeckView);
        cardDeckView.setId(button_id);
        cardDeckView.setOnClickListener(this);
        return cardDeckView;
    }

    /**
     * Builds one cell: a Button that fills the cell and handles focus and clicks, plus a column
     * with the icon and label, both inside a GreyableButton. The id goes on the inner Button, so
     * clicks report it.
     */
    private View createCell(final Context context,
                              final String labelString,
                              final Bitmap iconSheet,
                              final Size iconSize,
                              final int ID,
                              final boolean whiteBackground) {
        BaseRenderer host = this.game.host;
        ButtonBackground background = new ButtonBackground(host, 0, 0x5F000000, 0x7F000000);
        // The overrides make a disabled button drop its pressed state and long press at once, and
        // stop being focusable once it loses focus. Enabling it makes it focusable again.
        Button innerButton = new Button(context) {
            protected void onFocusChanged(boolean focused, int direction, Rect rect) {
                super.onFocusChanged(focused, direction, rect);
                if(!focused) {
                    setPressed(false);
                    if(!isEnabled()) {
                        setFocusable(false);
                    }
                }
            }

            public void setEnabled(boolean enabled) {
                if(!enabled) {
                    cancelLongPress();
                    setPressed(false);
                } else {
                    setFocusable(true);
                }

                super.setEnabled(enabled);
            }
        };
        innerButton.setFocusable(true);
        // Not focusable in touch mode, so a tap fires the click straight away instead of first
        // taking focus.
        innerButton.setFocusableInTouchMode(false);
        innerButton.setBackgroundDrawable(background);
        innerButton.setId(ID);
        innerButton.setOnClickListener(this);
        innerButton.setSingleLine(false);

        GreyableButton cell = new GreyableButton(context, innerButton);
        if(whiteBackground) {
            cell.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(outerPadding, outerPadding, outerPadding, outerPadding);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Button ids start at 100 and double as indexes into the six-column icon sheet
        final int index = ID - 100;
        // With the existing rule, id 119 gives index 19, so x = 1 and y = 3, and the icon is cut
        // from column 1, row 3 of the sheet.
        final int x = index % 6;
        final int y = index / 6;
        cell.icon.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Crops a fresh bitmap from the sheet; the sheet must hold at least y + 1 rows and x + 1
        // columns of iconSize tiles.
        cell.icon.setImageBitmap(Bitmap.createBitmap(
                iconSheet, iconSize.width * x, iconSize.height * y, iconSize.width, iconSize.height));

        cell.label.setTextColor(Color.WHITE);
        // The text size is taken in pixels from host.paddingSmall.
        cell.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.paddingSmall);
        // Calls length() on the label, so it must not be null; only the deck entry has a null
        // label, and the deck never reaches here.
        cell.label.setText(labelString.subSequence(0, labelString.length()));
        cell.label.setSingleLine();
        cell.label.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The button is added before the icon and label column, so the column is drawn over the
        // button, and both fill the cell.
        linearLayout.addView(cell.icon);
        linearLayout.addView(cell.label);
        innerButton.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cell.addView(innerButton);
        linearLayout.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cell.addView(linearLayout);

        return cell;
    }

    /**
     * Relabels an existing cell in place. Its width stays as it was, which is why id 119 cells are
     * sized for the wider of the two labels when built.
     */
    private void updateCell(final GreyableButton cell,
                            final String labelString,
                            final Bitmap iconSheet,
                            final Size iconSize,
                            final int ID) {
        final int index = ID - 100;
        final int x = index % 6;
        final int y = index / 6;

        cell.icon.setImageBitmap(Bitmap.createBitmap(
                iconSheet, iconSize.width * x, iconSize.height * y, iconSize.width, iconSize.height));
        cell.label.setText(labelString.subSequence(0, labelString.length()));
        // Changing the id changes the command that onClick sends, for example 132 instead of 119.
        cell.button.setId(ID);
    }

    /**
     * Layers the host's shadow colour under a BorderDrawable.
     */
    public void setupBackground() {
        BorderDrawable border = new BorderDrawable(10, false, true);
        PaintDrawable paintDrawable = new PaintDrawable(game.host.shadowColor);
        setBackgroundDrawable(new LayerDrawable(new Drawable[] {paintDrawable, border}));
    }

    /**
     * Runs after every layout. It checks each cell against its wanted state first, so that a cell
     * is only changed when that state differs.
     */
    public void refreshState() {
        final GameState game = this.game.game;
        // Phase 0 disables every cell this method manages.
        final boolean CAN_REDEAL = (game.getPhase() != 0);
        if(firstCell != null && CAN_REDEAL != firstCell.isEnabled()) {
            firstCell.setEnabled(CAN_REDEAL);
        }

        // Undo needs both a non-zero phase and a non-null next move.
        final boolean CAN_UNDO = (game.getPhase() != 0 && game.getNextMove() != null);
        if(secondCell != null && CAN_UNDO != secondCell.isEnabled()) {
            secondCell.setEnabled(CAN_UNDO);
        }

        if(infoCell != null) {
            final LabelSet labels = this.game.getOptions().labels;
            // With a hint, the cell shows hint (119) and is enabled. With no hint but a game
            // reported solvable for this deck number and variant, it shows auto finish (132).
            // Otherwise it shows hint but is disabled.
            if(game.getPhase() != 0) {
                if(game.getHint() != null) {
                    if(infoCell.button.getId() != 119) {
                        updateCell(infoCell, labels.hintLabel(), style.iconSheet, style.iconSize, 119);
                    }
                    infoCell.setEnabled(true);
                } else {
                    if(game.isSolvable(game.getDeck().getGameNumber(), game.getVariant())) {
                        if(infoCell.button.getId() != 132) {
                            updateCell(infoCell, labels.autoFinishLabel(), style.iconSheet, style.iconSize, 132);
                        }
                        infoCell.setEnabled(true);
                    } else {
                        if(infoCell.button.getId() != 119) {
                            updateCell(infoCell, labels.hintLabel(), style.iconSheet, style.iconSize, 119);
                        }
                        infoCell.setEnabled(false);
                    }
                }

            } else {
                // Relabels unconditionally, so in phase 0 the icon is cropped again on every
                // layout.
                updateCell(infoCell, labels.hintLabel(), style.iconSheet, style.iconSize, 119);
                infoCell.setEnabled(false);
            }
        }

        // The deck is usable only while topRow is the attached layout, the phase is not 0 and pile
        // 0 still holds cards.
        final boolean CAN_DEAL_FROM_DECK = (
                game.getPhase() != 0
                && game.getPiles().getPile(0).size() > 0
                && getChildAt(0) == topRow);
        if(deckView.isEnabled() != CAN_DEAL_FROM_DECK) {
            deckView.setEnabled(CAN_DEAL_FROM_DECK);
        }
        // Default focus moves to the deck when it can deal, and back to the menu cell otherwise.
        final int defaultFocus = CAN_DEAL_FROM_DECK ? 150 : 102;
        setDefaultView(defaultFocus);
        // Redrawn on every refresh, even when its enabled state did not change.
        deckView.invalidate();
    }

    /**
     * Sets the host margins on all three layouts: marginX on both sides, marginY at the bottom,
     * none at the top. Before the host is ready, all padding is zero.
     */
    public void applyPadding() {
        BaseRenderer host = this.game.host;
        if(host.ready) {
            topRow.setPadding(host.marginX, 0, host.marginX, host.marginY);
            bottomRow.setPadding(host.marginX, 0, host.marginX, host.marginY);
            tableLayout.setPadding(host.marginX, 0, host.marginX, host.marginY);
        } else {
            topRow.setPadding(0, 0, 0, 0);
            bottomRow.setPadding(0, 0, 0, 0);
            tableLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Adds the panel's screen position to the deck's left and top. Those are measured inside the
     * deck's parent, the top row, not inside the panel.
     */
    public Offset getDeckLocation() {
        int[] locationRelative = new int[2];
        getLocationOnScreen(locationRelative);
        locationRelative[0] += deckView.getLeft();
        locationRelative[1] += deckView.getTop();
        return new Offset(locationRelative[0], locationRelative[1]);
    }

    /**
     * Reads the current view size, so it is 0 x 0 before the deck has been laid out.
     */
    public Size getDeckSize() {
        return new Size(deckView.getWidth(), deckView.getHeight());
    }

    @Override
    public void onClick(View view) {
        // Every click goes to the game. Ids 118 and 119 keep the drawer open, while every other
        // id, including 132 and the deck's 150, closes it.
        final int BUTTON_PRESSED = view.getId();
        game.onCommand(view.getId(), view);
        if(BUTTON_PRESSED != 118
            && BUTTON_PRESSED != 119) {
            listener.close();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Refreshing after layout lets refreshState see which layout was just attached.
        super.onLayout(changed, l, t, r, b);
        refreshState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Layout mode 0 always uses the top row with the deck. Any other mode uses the bottom row
        // if it fits, else the table.
        if(game.board.getLayoutMode() != 0) {
            // A spec of 0 measures the row unconstrained, giving its natural width. That width is
            // compared with the width on offer.
            bottomRow.measure(0, 0);
            if(bottomRow.getMeasuredWidth() <= View.MeasureSpec.getSize(widthMeasureSpec)) {
                // The cell fields are re-found here, because each layout holds its own copies of
                // the cells with the same ids.
                for(int i = 0; i < bottomRow.getChildCount(); i++) {
                    View child = bottomRow.getChildAt(i);
                    if(child.findViewById(108) != null) {
                        firstCell = child;
                    }
                    if(child.findViewById(118) != null) {
                        secondCell = child;
                    }
                    if(child.findViewById(119) != null) {
                        infoCell = (GreyableButton) child;
                    }
                    if(child.findViewById(132) != null) {
                        infoCell = (GreyableButton) child;
                    }
                }

                // Replaces the child only when a different layout is chosen, so repeated measures
                // do not rebuild the view tree.
                if(getChildAt(0) != bottomRow) {
                    removeAllViewsInLayout();
                    addView(bottomRow, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                // The table is used when the single row is wider than the space; its cells sit one
                // level deeper, inside TableRows.
                for(int row = 0; row < tableLayout.getChildCount(); row++) {
                    TableRow childRow = (TableRow) tableLayout.getChildAt(row);
                    for(int i = 0; i < childRow.getChildCount(); i++) {
                        View child = childRow.getChildAt(i);
                        if(child.findViewById(108) != null) {
                            firstCell = child;
                        }
                        if(child.findViewById(118) != null) {
                            secondCell = child;
                        }
                        if(child.findViewById(119) != null) {
                            infoCell = (GreyableButton) child;
                        }
                        if(child.findViewById(132) != null) {
                            infoCell = (GreyableButton) child;
                        }
                    }
                }

                if(getChildAt(0) != tableLayout) {
                    removeAllViewsInLayout();
                    addView(tableLayout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } else {
            // Only the top row contains the deck, which is why refreshState can enable the deck
            // only in this mode.
            for(int i = 0; i < topRow.getChildCount(); i++) {
                View child = topRow.getChildAt(i);
                if(child.findViewById(108) != null) {
                    firstCell = child;
                }
                if(child.findViewById(118) != null) {
                    secondCell = child;
                }
                if(child.findViewById(119) != null) {
                    infoCell = (GreyableButton) child;
                }
                if(child.findViewById(132) != null) {
                    infoCell = (GreyableButton) child;
                }
            }

            if(getChildAt(0) != topRow) {
                removeAllViewsInLayout();
                addView(topRow, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // Measured only after the child is chosen, so the panel's size comes from the layout just
        // attached.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
