/*
 * Builds a settings dialog that covers the game view. A main page of captioned panels (game,
 * sound, display, analytics) sits inside a SequencedViewAnimator, and tapping a value row pushes a
 * radio-choice page that slides in on top of it. Radio ids carry the page type in the tens and the
 * chosen row in the units. onCheckedChanged reacts to some picks at once, while the back button
 * (id 251) pops the page and copies the pick into a label, a held field or GameSettings. Main and
 * side choices, check boxes and sliders are held in the dialog until the done button (id 201)
 * writes them to GameSettings, dismisses the dialog and forwards the command to the owner.
 */
package app.pyramid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvora.patience.ads.R;

import app.analytics.Analytics;
import app.anim.BorderedFrame;
import app.anim.CheckRow;
import app.anim.LockableScrollView;
import app.anim.RadioOption;
import app.anim.SequencedViewAnimator;
import app.anim.SingleChoiceGroup;
import app.anim.SliderRow;
import app.anim.ValueRow;
import app.anim.VerticalLayout;
import app.game.CommandBar;
import app.model.BaseRenderer;
import text.Strings;

public class SettingsDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Group of the choice page most recently pushed by onClick. The back handler reads its checked
     * button to learn which page is closing and which row was picked.
     */
    private SingleChoiceGroup choiceGroup;
    /**
     * Remembered quality row inside the speed panel. It is kept while the quality rows are
     * disabled, so re-enabling them restores the earlier pick.
     */
    private int selectedIndex;
    private final Context context;
    private final PyramidGameView owner;

    /**
     * Shared renderer state of the host. Sizes, theme, status bar mode and the host window are all
     * read from it.
     */
    private final BaseRenderer uiState;

    private final Strings strings;
    /**
     * Stack of pages: child 0 is the main command bar, and later children are choice pages added
     * by onClick and removed again by the back handler.
     */
    private final SequencedViewAnimator flipper;
    /**
     * Scroller of the main page. Its scroll bar is turned off while a choice page slides in and
     * back on when that page slides away.
     */
    private final LockableScrollView scrollContainer;
    /**
     * Label arrays are indexed by stored setting values, so every stored value must be below the
     * length of its array or building the rows fails.
     */
    private String[] mainLabels;
    private String[] sideLabels;
    private String[] modeLabels;
    private String[] levelLabels;
    private String[] toneLabels;
    private String[] sizeLabels;
    private String[] speedLabels;
    private String[] qualityLabels;
    private String[] styleLabels;
    private String[] formatLabels;
    /**
     * Pending main and side choices. They reach GameSettings only when the done button is pressed,
     * so a dismissed dialog leaves the game settings unchanged.
     */
    private int firstSelection;
    private int secondSelection;
    private final ValueRow mainRow;
    private final ValueRow sideRow;
    private final CheckRow gameRuleCheck;
    /**
     * Mirrors the hints check box through its listener and is copied to showHints on done.
     */
    private boolean alwaysOnFlag;
    private final CheckRow alwaysOnCheck;
    private final CheckRow subtitledCheck;
    private final CheckRow preferenceCheck;
    private final CheckRow volumeCheck;
    private final SliderRow volumeSlider;
    private final ValueRow modeRow;
    private final ValueRow levelRow;
    private final ValueRow toneRow;
    /**
     * Row shown on the size value label. The theme itself is applied as soon as a row is tapped,
     * in onCheckedChanged.
     */
    private int thirdSelection;
    private final ValueRow sizeRow;
    private final ValueRow speedRow;
    private final SliderRow boardSlider;
    private final ValueRow formatRow;
    private final ValueRow analyticsRow;

    /**
     * Builds every row from the current GameSettings and renderer state, wires the listeners, and
     * lays the rows into four captioned rounded panels inside one scroll view. Nothing is written
     * back until back or done is pressed on a page.
     */
    public SettingsDialog(Context context, PyramidGameView owner) {
        super(context, R.style.Theme_Options);
        this.context = context;
        this.owner = owner;
        this.uiState = owner.host;
        // All labels and titles come from the Strings object held by the options.
        this.strings = owner.getOptions().options;
        this.flipper = new SequencedViewAnimator(this.uiState.activity);
        this.flipper.setBackgroundDrawable(this.uiState.backgroundDrawable);
        CommandBar commandBar = new CommandBar(context, this.uiState, this.strings.optionsTitle());
        // The done button gets id 201, which onClick uses to commit all settings and close the
        // dialog.
        View doneButton = commandBar.addButton(context, "", 201, 200, this);
        commandBar.addSpacer(context);
        // The scroller comes from the renderer's createContentView, the same factory used for the
        // scrollers of the choice pages.
        this.scrollContainer = this.uiState.createContentView(context);
        VerticalLayout content = new VerticalLayout(context);
        content.setOrientation(1);
        final GameSettings options = owner.getOptions();

        String[] strArr = new String[3];
        strArr[0] = this.strings.mainFirstLabel();
        strArr[1] = this.strings.mainSecondLabel();
        strArr[2] = this.strings.mainThirdLabel();
        this.mainLabels = strArr;
        String[] strArr2 = new String[2];
        strArr2[0] = this.strings.sideFirstLabel();
        strArr2[1] = this.strings.sideSecondLabel();
        this.sideLabels = strArr2;
        String[] strArr3 = new String[3];
        strArr3[0] = this.strings.modeFirstLabel();
        strArr3[1] = this.strings.modeSecondLabel();
        // The same shared label fills index 2 of the mode list and index 1 of the tone list.
        strArr3[2] = this.strings.sharedChoiceLabel();
        this.modeLabels = strArr3;
        String[] strArr4 = new String[2];
        strArr4[0] = this.strings.levelFirstLabel();
        strArr4[1] = this.strings.levelSecondLabel();
        this.levelLabels = strArr4;
        String[] strArr5 = new String[3];
        strArr5[0] = this.strings.toneFirstLabel();
        strArr5[1] = this.strings.sharedChoiceLabel();
        strArr5[2] = this.strings.toneThirdLabel();
        this.toneLabels = strArr5;
        String[] strArr6 = new String[6];
        strArr6[0] = this.strings.sizeFirstLabel();
        strArr6[1] = this.strings.sizeSecondLabel();
        strArr6[2] = this.strings.sizeThirdLabel();
        strArr6[3] = this.strings.sizeFourthLabel();
        strArr6[4] = this.strings.sizeFifthLabel();
        strArr6[5] = this.strings.sizeSixthLabel();
        this.sizeLabels = strArr6;
        String[] strArr7 = new String[3];
        strArr7[0] = this.strings.speedFirstLabel();
        strArr7[1] = this.strings.speedSecondLabel();
        strArr7[2] = this.strings.speedThirdLabel();
        this.speedLabels = strArr7;
        String[] strArr8 = new String[3];
        strArr8[0] = this.strings.qualityFirstLabel();
        strArr8[1] = this.strings.qualitySecondLabel();
        strArr8[2] = this.strings.qualityThirdLabel();
        this.qualityLabels = strArr8;
        String[] strArr9 = new String[4];
        strArr9[0] = this.strings.styleFirstLabel();
        strArr9[1] = this.strings.styleSecondLabel();
        strArr9[2] = this.strings.styleThirdLabel();
        strArr9[3] = this.strings.styleFourthLabel();
        this.styleLabels = strArr9;
        String[] strArr10 = new String[2];
        strArr10[0] = this.strings.formatFirstLabel();
        strArr10[1] = this.strings.formatSecondLabel();
        this.formatLabels = strArr10;

        // Copied into fields so the main and side pages can change them without touching
        // GameSettings before done.
        this.firstSelection = options.gameType;
        this.secondSelection = options.gameSubtype;
        // Value rows get ids from 60001 upward. The isFirst and isLast flags are passed to the row
        // class unchanged.
        this.mainRow = createValueRow(this.strings.mainTitle(), this.mainLabels[this.firstSelection], true, false, 60001);
        this.sideRow = createValueRow(this.strings.sideTitle(), this.sideLabels[this.secondSelection], false, false, 60002);
        this.gameRuleCheck = createCheckRow(this.strings.gameRuleTitle(), options.animated, false, false, 60003);
        // The rule warning is wired only when the game has progress. The listener is attached
        // after createCheckRow has set the box, so opening the dialog never fires it.
        if (owner.gameState.progress() != 0) {
            this.gameRuleCheck.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    // The info dialog shows when the box differs from the rule the running game
                    // uses. Ticking the box back to match shows nothing.
                    if (SettingsDialog.this.owner.gameState.ruleSetting() != z) {
                        SettingsDialog.this.createInfoDialog().show();
                    }
                }
            });
        }
        this.alwaysOnFlag = options.showHints;
        this.alwaysOnCheck = createCheckRow(this.strings.alwaysOnTitle(), this.alwaysOnFlag, false, false, 60004);
        this.alwaysOnCheck.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsDialog.this.alwaysOnFlag = z;
            }
        });
        // The undo row is the only check row with a subtitle, and it closes the game panel as its
        // last row.
        this.subtitledCheck = createCheckRowWithSubtitle(this.strings.subtitledTitle(), this.strings.subtitledHint(), options.undoEnabled, false, true, 60005);
        this.preferenceCheck = createCheckRow(this.strings.preferenceTitle(), options.soundOn, true, false, 60006);
        this.volumeCheck = createCheckRow(this.strings.volumeTitle(), options.dealAnimated, false, false, 60007);
        // This listener reads volumeSlider only when fired. The box was already set inside
        // createCheckRow before the listener was attached, so the listener cannot run while the
        // field is still null before the slider is created below.
        this.volumeCheck.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                SettingsDialog.this.volumeSlider.setEnabled(z);
            }
        });
        this.volumeSlider = createSliderRowSecond(options.animationSpeed, false, true, 60008);
        // The slider starts enabled only if dealAnimated is on, matching the state the check box
        // listener keeps afterwards.
        this.volumeSlider.setEnabled(options.dealAnimated);
        this.modeRow = createValueRow(this.strings.modeTitle(), this.modeLabels[options.orientationMode], true, false, 60009);
        // While pending is set, levelRow is flagged as the first row, because the mode row above
        // it is left out of the display panel.
        this.levelRow = createValueRow(this.strings.levelTitle(), this.levelLabels[options.layoutMode], this.uiState.pending, false, 60010);
        // The tone row indexes its labels by the renderer's statusBarMode, not by a GameSettings
        // field.
        this.toneRow = createValueRow(this.strings.toneTitle(), this.toneLabels[this.uiState.statusBarMode], false, false, 60011);
        this.thirdSelection = this.uiState.theme;
        this.sizeRow = createValueRow(this.strings.sizeTitle(), this.sizeLabels[this.thirdSelection], false, false, 60012);
        this.speedRow = createValueRow(this.strings.speedTitle(), this.speedLabels[options.cardStyle], false, false, 60013);
        // The board slider starts at the board's current scale and is synced again whenever its
        // frame changes size.
        this.boardSlider = createSliderRowFirst(owner.board.getScale(), false, true, 60014);
        // The format row is flagged as the last row only when the analytics row below it will not
        // be added.
        this.formatRow = createValueRow(this.strings.formatTitle(), this.formatLabels[Analytics.getMode()], true, !Analytics.hintAvailable, 60015);
        // The analytics row shows no value; its button opens the analytics screen through onClick.
        this.analyticsRow = createValueRow(this.strings.analyticsTitle(), "", false, true, 60016);

        FrameLayout gameFrame = new FrameLayout(context);
        // Every section repeats the same pattern: a padded frame, a rounded panel, a caption added
        // to the content, and a vertical list of rows with dividers between them.
        gameFrame.setPadding(this.uiState.gapSize.x, this.uiState.gapSize.y, this.uiState.gapSize.x, this.uiState.gapSize.y);
        ViewGroup gamePanel = app.options.OptionsDialog2.createRoundedFrame(context, this.uiState.gap, this.uiState.cardMargin);
        LinearLayout gameRows = new LinearLayout(context);
        gameRows.setOrientation(LinearLayout.VERTICAL);
        TextView gameSettings = createCaptionView(this.strings.gameSectionTitle());
        // Captions get double padding on the top and left so they sit above the panel and are
        // indented inside its edge.
        gameSettings.setPadding(this.uiState.gapSize.x * 2, this.uiState.gapSize.y * 2, this.uiState.gapSize.x, 0);
        content.addView(gameSettings);
        // Pressing D-pad up from the first row moves focus to the done button.
        this.mainRow.getButton().setNextFocusUpId(doneButton.getId());
        gameRows.addView(this.mainRow);
        gameRows.addView(createDivider());
        gameRows.addView(this.sideRow);
        gameRows.addView(createDivider());
        gameRows.addView(this.gameRuleCheck);
        gameRows.addView(createDivider());
        gameRows.addView(this.alwaysOnCheck);
        gameRows.addView(createDivider());
        gameRows.addView(this.subtitledCheck);
        gameRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        gamePanel.addView(gameRows);
        gameFrame.addView(gamePanel);
        content.addView(gameFrame);

        FrameLayout soundFrame = new FrameLayout(context);
        soundFrame.setPadding(this.uiState.gapSize.x, this.uiState.gapSize.y, this.uiState.gapSize.x, this.uiState.gapSize.y);
        ViewGroup soundPanel = app.options.OptionsDialog2.createRoundedFrame(context, this.uiState.gap, this.uiState.cardMargin);
        LinearLayout soundRows = new LinearLayout(context);
        soundRows.setOrientation(LinearLayout.VERTICAL);
        TextView soundSettings = createCaptionView(this.strings.soundSectionTitle());
        soundSettings.setPadding(this.uiState.gapSize.x * 2, this.uiState.gapSize.y * 2, this.uiState.gapSize.x, 0);
        content.addView(soundSettings);
        soundRows.addView(this.preferenceCheck);
        soundRows.addView(createDivider());
        soundRows.addView(this.volumeCheck);
        soundRows.addView(createDivider());
        soundRows.addView(this.volumeSlider);
        soundRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        soundPanel.addView(soundRows);
        soundFrame.addView(soundPanel);
        content.addView(soundFrame);

        // Whenever this frame is resized, the slider is reset to the board's live scale, which
        // drops any slider move not yet committed with done.
        FrameLayout displayFrame = new FrameLayout(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                SettingsDialog.this.boardSlider.setValue(SettingsDialog.this.owner.board.getScale());
            }
        };
        displayFrame.setPadding(this.uiState.gapSize.x, this.uiState.gapSize.y, this.uiState.gapSize.x, this.uiState.gapSize.y);
        ViewGroup displayPanel = app.options.OptionsDialog2.createRoundedFrame(context, this.uiState.gap, this.uiState.cardMargin);
        LinearLayout displayRows = new LinearLayout(context);
        displayRows.setOrientation(LinearLayout.VERTICAL);
        TextView displaySettings = createCaptionView(this.strings.displaySectionTitle());
        displaySettings.setPadding(this.uiState.gapSize.x * 2, this.uiState.gapSize.y * 2, this.uiState.gapSize.x, 0);
        content.addView(displaySettings);
        // While pending, the mode and tone rows and their dividers are left out of the panel. The
        // row objects still exist in their fields.
        if (!this.uiState.pending) {
            displayRows.addView(this.modeRow);
            displayRows.addView(createDivider());
        }
        displayRows.addView(this.levelRow);
        displayRows.addView(createDivider());
        if (!this.uiState.pending) {
            displayRows.addView(this.toneRow);
            displayRows.addView(createDivider());
        }
        displayRows.addView(this.sizeRow);
        displayRows.addView(createDivider());
        displayRows.addView(this.speedRow);
        displayRows.addView(createDivider());
        displayRows.addView(this.boardSlider);
        displayRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        displayPanel.addView(displayRows);
        displayFrame.addView(displayPanel);
        content.addView(displayFrame);

        FrameLayout analyticsFrame = new FrameLayout(context);
        analyticsFrame.setPadding(this.uiState.gapSize.x, this.uiState.gapSize.y, this.uiState.gapSize.x, this.uiState.gapSize.y);
        ViewGroup analyticsPanel = app.options.OptionsDialog2.createRoundedFrame(context, this.uiState.gap, this.uiState.cardMargin);
        LinearLayout analyticsRows = new LinearLayout(context);
        analyticsRows.setOrientation(LinearLayout.VERTICAL);
        TextView analyticsSettings = createCaptionView(this.strings.analyticsSectionTitle());
        analyticsSettings.setPadding(this.uiState.gapSize.x * 2, this.uiState.gapSize.y * 2, this.uiState.gapSize.x, 0);
        content.addView(analyticsSettings);
        analyticsRows.addView(this.formatRow);
        // Format can be changed only when nothing is pending and Analytics allows a mode to be
        // selected.
        this.formatRow.setEnabled(!this.uiState.pending && Analytics.modeSelectable);
        // The analytics link row and its divider appear only when Analytics has a hint available.
        if (Analytics.hintAvailable) {
            analyticsRows.addView(createDivider());
            analyticsRows.addView(this.analyticsRow);
        }
        analyticsRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        analyticsPanel.addView(analyticsRows);
        analyticsFrame.addView(analyticsPanel);
        content.addView(analyticsFrame);

        this.scrollContainer.addView(content);
        this.scrollContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.scrollContainer.setId(60000);

        commandBar.setContent(this.scrollContainer);
        // The main command bar becomes the flipper's first child. Choice pages are added after it
        // and removed again on back.
        this.flipper.addView(commandBar, new LinearLayout.LayoutParams(-1, -1));
        setContentView(this.flipper, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * Slides a page in from the left. Type 2 is RELATIVE_TO_PARENT, so -1.0 starts the page one
     * full parent width to the left, and it eases to rest over 500 ms.
     */
    private Animation createSlideInFromLeft() {
        TranslateAnimation pa = new TranslateAnimation(2, -1.0f, 2, 0.0f, 2, 0.0f, 2, 0.0f);
        pa.setDuration(500L);
        pa.setInterpolator(new DecelerateInterpolator());
        return pa;
    }

    /**
     * Mirror of the left slide-in: the page starts one parent width to the right. It is used for
     * pages pushed by onClick.
     */
    private Animation createSlideInFromRight() {
        TranslateAnimation pa = new TranslateAnimation(2, 1.0f, 2, 0.0f, 2, 0.0f, 2, 0.0f);
        pa.setDuration(500L);
        pa.setInterpolator(new DecelerateInterpolator());
        return pa;
    }

    /**
     * Moves the outgoing page from rest to one width left. It is paired with the slide-in from the
     * right when a page is pushed.
     */
    private Animation createSlideOutToLeft() {
        TranslateAnimation pa = new TranslateAnimation(2, 0.0f, 2, -1.0f, 2, 0.0f, 2, 0.0f);
        pa.setDuration(500L);
        pa.setInterpolator(new DecelerateInterpolator());
        return pa;
    }

    /**
     * Moves the outgoing page one width right. It is paired with the slide-in from the left when
     * back is pressed.
     */
    private Animation createSlideOutToRight() {
        TranslateAnimation pa = new TranslateAnimation(2, 0.0f, 2, 1.0f, 2, 0.0f, 2, 0.0f);
        pa.setDuration(500L);
        pa.setInterpolator(new DecelerateInterpolator());
        return pa;
    }

    /**
     * Sizes and places this dialog's window exactly over the owner view, using the owner's width,
     * height and top-left position.
     */
    private void anchorWindow() {
        int[] loc = new int[2];
        // In multi-window mode the position is taken relative to the window instead of the whole
        // screen.
        if (!this.uiState.isMultiWindow()) {
            this.owner.getLocationOnScreen(loc);
        } else {
            this.owner.getLocationInWindow(loc);
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = this.owner.getWidth();
        lp.height = this.owner.getHeight();
        lp.x = loc[0];
        lp.y = loc[1];
        // Top-left gravity makes x and y absolute offsets from the top-left corner instead of
        // offsets from the centre.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // Flag 32 is FLAG_NOT_TOUCH_MODAL, so touches outside the dialog window pass to the
        // windows behind it.
        lp.flags |= 32;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds a tappable title-and-value row of buttonHeight, with a fit width of gap minus
     * cardMargin. Its button sends clicks to onClick, which tells rows apart by comparing the
     * button instance rather than the id.
     */
    private ValueRow createValueRow(String title, String value, boolean isFirst, boolean isLast, int id) {
        int pad = this.uiState.scaleValue(8);
        final int height = this.uiState.buttonHeight;
        final float fitWidth = this.uiState.gap - this.uiState.cardMargin;
        ValueRow row = new ValueRow(this.context, this.uiState, isFirst, isLast, fitWidth);
        row.setContentPadding(pad, 0, pad, 0);
        row.setName(createTitleView(title));
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1.0f));
        row.setValue(createValueLabel(value));
        View button = row.getButton();
        button.setOnClickListener(this);
        button.setId(id);
        // Left and right focus point at the button itself, so horizontal D-pad presses stay on the
        // row.
        button.setNextFocusLeftId(id);
        button.setNextFocusRightId(id);
        return row;
    }

    /**
     * Board scale slider. It differs from the volume slider only in the pair of CheckRow icons
     * passed to createBitmapSlider.
     */
    private SliderRow createSliderRowFirst(float initial, boolean isFirst, boolean isLast, int id) {
        return createBitmapSlider(initial, CheckRow.getIcon(this.uiState, 3, 4), CheckRow.getIcon(this.uiState, 4, 4), isFirst, isLast, id);
    }

    /**
     * Check row of buttonHeight. The box is given its checked state here, before callers attach
     * any listener, so setting up the dialog fires none of them.
     */
    private CheckRow createCheckRow(String title, boolean value, boolean isFirst, boolean isLast, int id) {
        int pad = this.uiState.scaleValue(8);
        int height = this.uiState.buttonHeight;
        float fitWidth = this.uiState.gap - this.uiState.cardMargin;
        CheckRow row = new CheckRow(this.context, this.uiState, isFirst, isLast, fitWidth);
        row.getCheckBox().setChecked(value);
        row.setContentPadding(pad, 0, pad, 0);
        row.setName(createTitleView(title));
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1.0f));
        View checkBox = row.getCheckBox();
        checkBox.setId(id);
        checkBox.setNextFocusLeftId(id);
        checkBox.setNextFocusRightId(id);
        return row;
    }

    /**
     * Same as createCheckRow, but the name is a title over a subtitle, and the row uses the taller
     * dialogHeight.
     */
    private CheckRow createCheckRowWithSubtitle(String title, String subtitle, boolean value, boolean isFirst, boolean isLast, int id) {
        int pad = this.uiState.scaleValue(8);
        int height = this.uiState.dialogHeight;
        float fitWidth = this.uiState.gap - this.uiState.cardMargin;
        CheckRow checkRow = new CheckRow(this.context, this.uiState, isFirst, isLast, fitWidth);
        checkRow.getCheckBox().setChecked(value);
        checkRow.setContentPadding(pad, 0, pad, 0);
        TextView titleView = createTitleView(title);
        TextView summaryView = createSubtitleView(subtitle);
        LinearLayout inner = new LinearLayout(this.context);
        inner.setOrientation(1);
        inner.addView(titleView);
        inner.addView(summaryView);
        checkRow.setName(inner);
        checkRow.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1.0f));
        View checkBox = checkRow.getCheckBox();
        checkBox.setId(id);
        checkBox.setNextFocusLeftId(id);
        checkBox.setNextFocusRightId(id);
        return checkRow;
    }

    /**
     * Builds the page opened from the speed row, with speed, quality and style radio sections. Ids
     * start at initialRows[p] (40, 80 and 50 from onClick), so id/10 gives 4, 8 or 5 and id%10
     * gives the row. Speed row 0 disables the quality rows and forces the last one. Back commits
     * quality and style here, then defers to onClick for speed.
     */
    private View createChoicePanel(SingleChoiceGroup group, int[] initialRows) {
        String[] groupTitles = new String[3];
        // The page title reuses the speed title.
        String title = this.strings.speedTitle();
        groupTitles[0] = this.strings.speedHeader();
        groupTitles[1] = this.strings.qualityHeader();
        groupTitles[2] = this.strings.styleHeader();

        String[][] choicePanels = new String[][]{this.speedLabels, this.qualityLabels, this.styleLabels};

        GameSettings options = this.owner.getOptions();
        // Starts from the stored tableColor, which is restored to the quality section whenever
        // that section is enabled again.
        this.selectedIndex = options.tableColor;
        int[] selections = new int[3];
        selections[0] = options.cardStyle;
        // When cardStyle is 0, the quality section opens on its last row; with three labels that
        // is row 2. Otherwise it opens on tableColor.
        selections[1] = selections[0] == 0 ? this.qualityLabels.length - 1 : this.selectedIndex;
        selections[2] = options.tableStyle;
        // The caller's group drives the speed section, and it is also the one onClick reads on
        // back. The other two groups exist only inside this page.
        final SingleChoiceGroup[] groups = {group, new SingleChoiceGroup(), new SingleChoiceGroup()};
        View.OnClickListener qualityWatcher = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the back button (id 251) commits here. Every click then goes on to onClick,
                // which handles the speed section through choiceGroup.
                if (view.getId() == 251) {
                    GameSettings optionsRef = SettingsDialog.this.owner.getOptions();
                    int idx = 1;
                    while (idx < groups.length) {
                        // Decodes each checked button: id 52 gives type 5 and row 2.
                        int buttonId = groups[idx].getChecked().getId();
                        int rowIdx = buttonId % 10;
                        int type = buttonId / 10;
                        // Type 5 (style) stores the row. Type 8 (quality) stores selectedIndex
                        // rather than the checked row, so the last row forced on while quality is
                        // disabled is not saved in its place.
                        if (type != 5) {
                            if (type == 8) {
                                if (optionsRef.tableColor != SettingsDialog.this.selectedIndex) {
                                    // The board is laid out again only when tableColor actually
                                    // changes.
                                    SettingsDialog.this.owner.board.relayout(false);
                                }
                                optionsRef.tableColor = SettingsDialog.this.selectedIndex;
                            }
                        } else {
                            optionsRef.tableStyle = rowIdx;
                        }
                        idx++;
                    }
                }
                SettingsDialog.this.onClick(view);
            }
        };
        CommandBar commandBar = new CommandBar(this.context, this.uiState, title);
        // The back button (id 251) is routed through qualityWatcher before it reaches onClick.
        View backButton = commandBar.addButton(this.context, "", 251, 250, qualityWatcher);
        commandBar.addSpacer(this.context);
        LockableScrollView scroll = this.uiState.createContentView(this.context);
        VerticalLayout verticalLayout = new VerticalLayout(this.context);
        verticalLayout.setOrientation(1);
        RadioOption[] secondaryColumns = null;
        // One section per entry in initialRows. choicePanels and groupTitles must have at least as
        // many entries, or the loop indexes past them.
        for (int p = 0; p < initialRows.length; p++) {
            int rowIdBase = initialRows[p];
            String[] panelRows = choicePanels[p];
            FrameLayout frame = new FrameLayout(this.context);
            frame.setPadding(this.uiState.gapSize.x, this.uiState.gapSize.y, this.uiState.gapSize.x, this.uiState.gapSize.y);
            ViewGroup shadow = app.options.OptionsDialog2.createRoundedFrame(this.context, this.uiState.gap, this.uiState.cardMargin);
            LinearLayout inner = new LinearLayout(this.context);
            inner.setOrientation(1);
            TextView header = createCaptionView(groupTitles[p]);
            header.setPadding(this.uiState.gapSize.x * 2, this.uiState.gapSize.y * 2, this.uiState.gapSize.x, 0);
            // On size classes below 3 the quality section is built but not added to the page. Its
            // group still exists and is still read on back.
            if (this.uiState.sizeClass >= 3 || p != 1) {
                verticalLayout.addView(header);
            }
            RadioOption[] columns = new RadioOption[panelRows.length];
            for (int r = 0; r < panelRows.length; r++) {
                if (r != 0) {
                    inner.addView(createDivider());
                }
                RadioOption option = createRadioRow(panelRows[r], r == 0, r == panelRows.length - 1);
                groups[p].register(option.getRadioButton());
                option.setId(r);
                columns[r] = option;
                View radio = option.getRadioButton();
                // Row ids are the section base plus the row, so style row 3 gets 53. Each section
                // must keep fewer than 10 rows for the tens-and-units decoding to hold.
                int nativeId = rowIdBase + r;
                radio.setId(nativeId);
                radio.setNextFocusLeftId(nativeId);
                radio.setNextFocusRightId(nativeId);
                // Quality rows start disabled when the stored cardStyle is 0.
                if (p == 1 && selections[0] == 0) {
                    option.setEnabled(false);
                }
                inner.addView(option);
            }
            // The initial checks happen before the change listeners below are set, so building the
            // page fires neither listener.
            columns[selections[p]].getRadioButton().setChecked(true);
            if (p == 0) {
                columns[0].getRadioButton().setNextFocusUpId(backButton.getId());
            }
            if (p == 1) {
                // Kept so the speed listener can enable or disable the quality rows.
                secondaryColumns = columns;
            }
            inner.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            shadow.addView(inner);
            frame.addView(shadow);
            if (this.uiState.sizeClass >= 3 || p != 1) {
                verticalLayout.addView(frame);
            }
        }
        final RadioOption[] secondaryRows = secondaryColumns;
        // The first choice of the speed group disables the quality group and forces its last row.
        group.setChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a newly checked speed button matters. Speed ids run from 40 to 42, so id/10
                // is 4.
                if (isChecked) {
                    int buttonId = buttonView.getId();
                    int rowIdx = buttonId % 10;
                    if (buttonId / 10 == 4) {
                        // Speed row 0 makes enable false: every quality row is disabled and the
                        // last one is checked. Any other row enables them and checks the
                        // remembered selectedIndex row again.
                        boolean enable = rowIdx != 0;
                        int i = 0;
                        while (i < secondaryRows.length) {
                            secondaryRows[i].setEnabled(enable);
                            i++;
                        }
                        RadioOption target = enable ? secondaryRows[SettingsDialog.this.selectedIndex] : secondaryRows[secondaryRows.length - 1];
                        target.getRadioButton().setChecked(true);
                    }
                }
            }
        });
        // Tracks the user's quality pick. Disabled buttons are ignored, so the forced last row
        // does not overwrite selectedIndex.
        groups[1].setChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isEnabled()) {
                    SettingsDialog.this.selectedIndex = buttonView.getId() % 10;
                }
            }
        });
        scroll.addView(verticalLayout);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        commandBar.setContent(scroll);
        commandBar.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return commandBar;
    }

    /**
     * Subtitle text uses the renderer's textSize in pixels, since unit 0 is COMPLEX_UNIT_PX.
     */
    private TextView createSubtitleView(String text) {
        TextView view = new TextView(this.context);
        view.setTextColor(-1342177281);
        float pt = this.uiState.textSize;
        view.setTextSize(0, pt);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    /**
     * Captions share the value label's color and use iconMargin as their pixel text size.
     */
    private TextView createCaptionView(String text) {
        TextView view = new TextView(this.context);
        view.setTextColor(-1342177281);
        float pt = this.uiState.iconMargin;
        view.setTextSize(0, pt);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    /**
     * Row titles use iconMargin as their pixel size, in a color distinct from captions and value
     * labels.
     */
    private TextView createTitleView(String text) {
        TextView view = new TextView(this.context);
        view.setTextColor(-1);
        float pt = this.uiState.iconMargin;
        view.setTextSize(0, pt);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    /**
     * Radio row of buttonHeight. The caller registers its button with a group and assigns its ids.
     */
    private RadioOption createRadioRow(String title, boolean isFirst, boolean isLast) {
        int pad = this.uiState.scaleValue(8);
        int height = this.uiState.buttonHeight;
        float fitWidth = this.uiState.gap - this.uiState.cardMargin;
        RadioOption row = new RadioOption(this.context, this.uiState, isFirst, isLast, fitWidth);
        row.setContentPadding(pad, 0, pad, 0);
        row.setName(createTitleView(title));
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1.0f));
        return row;
    }

    /**
     * Taller radio row, of dialogHeight, with a subtitle under the title.
     */
    private RadioOption createRadioRowWithSubtitle(String title, String subtitle, boolean isFirst, boolean isLast) {
        int pad = this.uiState.scaleValue(8);
        int height = this.uiState.dialogHeight;
        float fitWidth = this.uiState.gap - this.uiState.cardMargin;
        RadioOption row = new RadioOption(this.context, this.uiState, isFirst, isLast, fitWidth);
        row.setContentPadding(pad, 0, pad, 0);
        TextView titleView = createTitleView(title);
        TextView summaryView = createSubtitleView(subtitle);
        LinearLayout inner = new LinearLayout(this.context);
        inner.setOrientation(1);
        inner.addView(titleView);
        inner.addView(summaryView);
        row.setName(inner);
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1.0f));
        return row;
    }

    /**
     * Passes an all-null subtitle array, so every row is built without a subtitle.
     */
    private View createChoiceScreen(String title, SingleChoiceGroup group, String[] values, int initial, int controlId) {
        String[] subtitles = new String[values.length];
        return createChoiceScreenWithSubtitles(title, group, values, subtitles, initial, controlId);
    }

    /**
     * Builds a single-section radio page with a back button (id 251) handled by onClick. Radio ids
     * are controlId plus the row, so with controlId 30, row 4 gets 34, which decodes to type 3,
     * row 4.
     */
    private View createChoiceScreenWithSubtitles(String title, SingleChoiceGroup group, String[] values, String[] subtitles, int initial, int controlId) {
        CommandBar commandBar = new CommandBar(this.context, this.uiState, title);
        View backButton = commandBar.addButton(this.context, "", 251, 250, this);
        commandBar.addSpacer(this.context);
        LockableScrollView scroll = this.uiState.createContentView(this.context);
        VerticalLayout frame2 = new VerticalLayout(this.context);
        frame2.setOrientation(1);
        FrameLayout frame = new FrameLayout(this.context);
        frame.setPadding(this.uiState.gapSize.x, this.uiState.gapSize.y, this.uiState.gapSize.x, this.uiState.gapSize.y);
        ViewGroup shadow = app.options.OptionsDialog2.createRoundedFrame(this.context, this.uiState.gap, this.uiState.cardMargin);
        LinearLayout inner = new LinearLayout(this.context);
        inner.setOrientation(1);
        RadioOption[] columns = new RadioOption[values.length];
        for (int r = 0; r < values.length; r++) {
            if (r != 0) {
                inner.addView(createDivider());
            }
            RadioOption option;
            // A null subtitle picks the plain row; any non-null one picks the taller two-line row.
            if (subtitles[r] == null) {
                option = createRadioRow(values[r], r == 0, r == values.length - 1);
            } else {
                option = createRadioRowWithSubtitle(values[r], subtitles[r], r == 0, r == values.length - 1);
            }
            group.register(option.getRadioButton());
            option.setId(r);
            columns[r] = option;
            View radio = option.getRadioButton();
            int nativeId = controlId + r;
            radio.setId(nativeId);
            radio.setNextFocusLeftId(nativeId);
            radio.setNextFocusRightId(nativeId);
            inner.addView(option);
        }
        // initial must be a valid row index. It is checked before the caller attaches a change
        // listener, so opening the page reports no change.
        columns[initial].getRadioButton().setChecked(true);
        inner.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        shadow.addView(inner);
        frame.addView(shadow);
        frame2.addView(frame);
        scroll.addView(frame2);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        commandBar.setContent(scroll);
        commandBar.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Pressing up from the first radio moves focus to the back button.
        columns[0].getRadioButton().setNextFocusUpId(backButton.getId());
        return commandBar;
    }

    /**
     * Slider row of buttonHeight between two icons. It also receives the main scroll container.
     * Its button sends clicks to onClick like the value rows do.
     */
    private SliderRow createBitmapSlider(float initial, Bitmap leftIcon, Bitmap rightIcon, boolean isFirst, boolean isLast, int controlId) {
        int pad = this.uiState.scaleValue(8);
        int height = this.uiState.buttonHeight;
        float fitWidth = this.uiState.gap - this.uiState.cardMargin;
        SliderRow row = new SliderRow(this.context, this.uiState, this.scrollContainer, leftIcon, rightIcon, isFirst, isLast, fitWidth);
        row.setContentPadding(pad, 0, pad, 0);
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1.0f));
        View button = row.getButton();
        button.setOnClickListener(this);
        button.setId(controlId);
        button.setNextFocusLeftId(controlId);
        button.setNextFocusRightId(controlId);
        row.setValue(initial);
        return row;
    }

    /**
     * Divider one pixel high and full width, filled with a fixed color.
     */
    private View createDivider() {
        View divider = new View(this.context);
        divider.setBackgroundDrawable(new PaintDrawable(1090519039));
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 1, 1.0f));
        return divider;
    }

    /**
     * Value label in caption color and size, with a right padding scaled from 10 so the text keeps
     * off the row's right edge.
     */
    private TextView createValueLabel(String text) {
        TextView view = new TextView(this.context);
        view.setTextColor(-1342177281);
        float pt = this.uiState.iconMargin;
        view.setTextSize(0, pt);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        int offset = this.uiState.scaleValue(10);
        view.setPadding(0, 0, offset, 0);
        return view;
    }

    /**
     * Volume slider. It differs from the board slider only in the CheckRow icons it passes.
     */
    private SliderRow createSliderRowSecond(float initial, boolean isFirst, boolean isLast, int controlId) {
        return createBitmapSlider(initial, CheckRow.getIcon(this.uiState, 0, 4), CheckRow.getIcon(this.uiState, 1, 4), isFirst, isLast, controlId);
    }

    /**
     * Builds a small popup showing the info message, used when a pick would differ from the
     * running game. Its theme follows the host window: the fullscreen popup theme when
     * FLAG_FULLSCREEN (1024) is set there, otherwise the plain one.
     */
    public Dialog createInfoDialog() {
        int theme = (this.uiState.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dialog = new Dialog(this.context, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // A key release (action 1) of DPAD_CENTER (23) or BACK (4) dismisses the popup.
                // Every key event is consumed, so other keys do nothing.
                if (event.getAction() == 1 && (event.getKeyCode() == 23 || event.getKeyCode() == 4)) {
                    dismiss();
                }
                return true;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Any touch release (ACTION_UP) anywhere dismisses the popup. All touch events are
                // consumed.
                if (event.getAction() == 1) {
                    dismiss();
                }
                return true;
            }
        };
        String text = this.strings.infoMessage();
        TextView label = new TextView(this.context);
        label.setTextColor(-1);
        float pt = this.uiState.iconMargin;
        label.setTextSize(0, pt);
        label.setText(text.subSequence(0, text.length()));
        label.setTypeface(Typeface.DEFAULT);
        label.setPadding(this.uiState.gapSize.x, this.uiState.gapSize.y, this.uiState.gapSize.x, this.uiState.gapSize.y);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundDrawable(new PaintDrawable(0));
        BorderedFrame costumeFrame = new BorderedFrame(this.context, this.uiState);
        costumeFrame.addView(label);
        costumeFrame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        // On every layout size change, the popup's fullscreen flag is synced again from the host
        // window's flags.
        LinearLayout layout = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((SettingsDialog.this.uiState.window.getAttributes().flags & 1024) == 0) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        layout.setGravity(Gravity.CENTER);
        layout.addView(costumeFrame);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Reapplies the renderer's current background and places the window over the owner again,
     * picking up changes in either.
     */
    public void refresh() {
        this.flipper.setBackgroundDrawable(this.uiState.backgroundDrawable);
        anchorWindow();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.owner.getOptions();
            // Control ids carry the screen type in the tens and the chosen row in the units.
            int id = buttonView.getId();
            int choiceIndex = id % 10;
            int type = id / 10;
            // Main (type 1) and side (type 2) picks only warn: the info dialog shows when the game
            // has progress and the pick differs from the running game.
            if (type == 1) {
                if (choiceIndex != this.owner.gameState.mainIndex() && this.owner.gameState.progress() != 0) {
                    createInfoDialog().show();
                }
            } else if (type == 2) {
                if (choiceIndex != this.owner.gameState.sideIndex() && this.owner.gameState.progress() != 0) {
                    createInfoDialog().show();
                }
            } else if (type == 3) {
                // Size (type 3) picks apply the theme at once. Every page in the flipper gets the
                // new row color, the background is replaced, and then the owner's game menu is
                // closed.
                if (this.uiState.theme != choiceIndex) {
                    this.uiState.setTheme(choiceIndex);
                    int tabs = this.flipper.getChildCount();
                    for (int i = 0; i < tabs; i++) {
                        ((CommandBar) this.flipper.getChildAt(i)).setRowColor(this.uiState.shadowColor);
                    }
                    this.flipper.setBackgroundDrawable(this.uiState.backgroundDrawable);
                    this.owner.closeGameMenu();
                }
            } else if (type == 9) {
                // Tone (type 9) sets the status bar mode, then decides whether this window keeps
                // FLAG_FULLSCREEN (1024).
                this.uiState.setStatusBarMode(choiceIndex);
                Window window = getWindow();
                if (this.uiState.statusBarMode != 2 && !this.uiState.isMultiWindow()) {
                    int mode = this.uiState.statusBarMode;
                    // Traced cases: mode 0 goes fullscreen; mode 1 goes fullscreen only if the
                    // window is at least as wide as it is tall; mode 2 or multi-window clears the
                    // flag. Any other mode value also goes fullscreen.
                    if (mode == 0 || mode != 1 || window.getAttributes().width >= window.getAttributes().height) {
                        window.setFlags(1024, 1024);
                        return;
                    }
                }
                window.clearFlags(1024);
            }
        }
    }

    /**
     * Dispatches on the clicked view. Value row buttons push a choice page, the analytics and
     * board slider buttons open other screens, id 201 commits and closes, and id 251 pops the open
     * choice page and applies its pick.
     */
    @Override
    public void onClick(View v) {
        Animation.AnimationListener helper;
        Animation outAnim;

        // Each push branch makes a fresh group, builds the page, appends it to the flipper and
        // sets the slide-from-right animations. The shared tail then attaches the listener and
        // shows the page.
        if (v == this.mainRow.getButton()) {
            this.choiceGroup = new SingleChoiceGroup();
            final View page = createChoiceScreen(this.strings.mainTitle(), this.choiceGroup, this.mainLabels, this.firstSelection, 10);
            // Listening here lets onCheckedChanged warn about a running game as soon as a main
            // choice is tapped.
            this.choiceGroup.setChangeListener(this);
            this.flipper.addView(page);
            this.flipper.setInAnimation(createSlideInFromRight());
            this.flipper.setOutAnimation(createSlideOutToLeft());
            outAnim = this.flipper.getOutAnimation();
            helper = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // When the slide starts, the main scroll bar is hidden and focus moves into
                    // the new page.
                    SettingsDialog.this.scrollContainer.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }
            };
        } else if (v == this.sideRow.getButton()) {
            // Side choices carry a hint line under each label.
            String[] sideHelp = new String[2];
            sideHelp[0] = this.strings.sideFirstHint();
            sideHelp[1] = this.strings.sideSecondHint();
            this.choiceGroup = new SingleChoiceGroup();
            final View page2 = createChoiceScreenWithSubtitles(this.strings.sideTitle(), this.choiceGroup, this.sideLabels, sideHelp, this.secondSelection, 20);
            this.choiceGroup.setChangeListener(this);
            this.flipper.addView(page2);
            this.flipper.setInAnimation(createSlideInFromRight());
            this.flipper.setOutAnimation(createSlideOutToLeft());
            outAnim = this.flipper.getOutAnimation();
            helper = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    SettingsDialog.this.scrollContainer.setVerticalScrollBarEnabled(false);
                    page2.requestFocus();
                }
            };
        } else if (v == this.sizeRow.getButton()) {
            this.choiceGroup = new SingleChoiceGroup();
            // The size page opens on the live theme, not on thirdSelection.
            final View page3 = createChoiceScreen(this.strings.sizeTitle(), this.choiceGroup, this.sizeLabels, this.uiState.theme, 30);
            this.choiceGroup.setChangeListener(this);
            this.flipper.addView(page3);
            this.flipper.setInAnimation(createSlideInFromRight());
            this.flipper.setOutAnimation(createSlideOutToLeft());
            outAnim = this.flipper.getOutAnimation();
            helper = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    SettingsDialog.this.scrollContainer.setVerticalScrollBarEnabled(false);
                    page3.requestFocus();
                }
            };
        } else if (v == this.speedRow.getButton()) {
            this.choiceGroup = new SingleChoiceGroup();
            // Speed panel section bases: speed 40, quality 80 and style 50. No dialog listener is
            // set, because the panel wires its own.
            final View page4 = createChoicePanel(this.choiceGroup, new int[]{40, 80, 50});
            this.flipper.addView(page4);
            this.flipper.setInAnimation(createSlideInFromRight());
            this.flipper.setOutAnimation(createSlideOutToLeft());
            outAnim = this.flipper.getOutAnimation();
            helper = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    SettingsDialog.this.scrollContainer.setVerticalScrollBarEnabled(false);
                    page4.requestFocus();
                }
            };
        } else if (v == this.levelRow.getButton()) {
            this.choiceGroup = new SingleChoiceGroup();
            // Level and mode pages have no change listener, so their pick takes effect only on
            // back.
            final View page5 = createChoiceScreen(this.strings.levelTitle(), this.choiceGroup, this.levelLabels, this.owner.getOptions().layoutMode, 60);
            this.flipper.addView(page5);
            this.flipper.setInAnimation(createSlideInFromRight());
            this.flipper.setOutAnimation(createSlideOutToLeft());
            outAnim = this.flipper.getOutAnimation();
            helper = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    SettingsDialog.this.scrollContainer.setVerticalScrollBarEnabled(false);
                    page5.requestFocus();
                }
            };
        } else if (v == this.modeRow.getButton()) {
            this.choiceGroup = new SingleChoiceGroup();
            final View page6 = createChoiceScreen(this.strings.modeTitle(), this.choiceGroup, this.modeLabels, this.owner.getOptions().orientationMode, 70);
            this.flipper.addView(page6);
            this.flipper.setInAnimation(createSlideInFromRight());
            this.flipper.setOutAnimation(createSlideOutToLeft());
            outAnim = this.flipper.getOutAnimation();
            helper = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    SettingsDialog.this.scrollContainer.setVerticalScrollBarEnabled(false);
                    page6.requestFocus();
                }
            };
        } else if (v == this.toneRow.getButton()) {
            this.choiceGroup = new SingleChoiceGroup();
            final View page8 = createChoiceScreen(this.strings.toneTitle(), this.choiceGroup, this.toneLabels, this.uiState.statusBarMode, 90);
            this.choiceGroup.setChangeListener(this);
            this.flipper.addView(page8);
            this.flipper.setInAnimation(createSlideInFromRight());
            this.flipper.setOutAnimation(createSlideOutToLeft());
            outAnim = this.flipper.getOutAnimation();
            helper = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    SettingsDialog.this.scrollContainer.setVerticalScrollBarEnabled(false);
                    page8.requestFocus();
                }
            };
        } else if (v == this.formatRow.getButton()) {
            this.choiceGroup = new SingleChoiceGroup();
            // Format radio ids start at 200, so they decode to type 20 on back.
            final View page7 = createChoiceScreen(this.strings.formatTitle(), this.choiceGroup, this.formatLabels, Analytics.getMode(), 200);
            this.choiceGroup.setChangeListener(this);
            this.flipper.addView(page7);
            this.flipper.setInAnimation(createSlideInFromRight());
            this.flipper.setOutAnimation(createSlideOutToLeft());
            // This branch shows its page itself and returns early, and it does not move focus into
            // the page.
            this.flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    SettingsDialog.this.scrollContainer.setVerticalScrollBarEnabled(false);
                }
            });
            this.flipper.showNext();
            return;
        } else if (v == this.analyticsRow.getButton()) {
            Analytics.getInstance().open(null);
            return;
        } else if (v == this.boardSlider.getButton()) {
            // The board slider's button opens the help popup.
            createHelpDialog().show();
            return;
        } else if (v.getId() == 201) {
            GameSettings options2 = this.owner.getOptions();
            options2.soundOn = this.preferenceCheck.getCheckBox().isChecked();
            options2.undoEnabled = this.subtitledCheck.getCheckBox().isChecked();
            options2.dealAnimated = this.volumeCheck.getCheckBox().isChecked();
            options2.animationSpeed = this.volumeSlider.getValue();
            options2.gameType = this.firstSelection;
            options2.gameSubtype = this.secondSelection;
            options2.animated = this.gameRuleCheck.getCheckBox().isChecked();
            options2.showHints = this.alwaysOnFlag;
            // The scale is set only when it differs from the board's current scale.
            if (this.owner.board.getScale() != this.boardSlider.getValue()) {
                this.owner.board.setCardScale(this.boardSlider.getValue());
            }
            // The dialog is dismissed before the owner handles the command.
            dismiss();
            this.owner.onCommand(201, v);
            return;
        } else if (v.getId() == 251) {
            GameSettings options3 = this.owner.getOptions();
            this.flipper.setInAnimation(createSlideInFromLeft());
            this.flipper.setOutAnimation(createSlideOutToRight());
            this.flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    SettingsDialog.this.scrollContainer.setVerticalScrollBarEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            // After showPrevious, the popped page is still the last child, so removing the last
            // child discards it while the main page stays at index 0.
            this.flipper.showPrevious();
            this.flipper.removeViewAt(this.flipper.getChildCount() - 1);
            // The checked button of the last pushed group identifies both the page and the pick;
            // id 72, for example, means orientation mode row 2.
            int checkedId = this.choiceGroup.getChecked().getId();
            int choice = checkedId % 10;
            int type2 = checkedId / 10;
            View focusTarget;
            // Types 1 to 3 only update the label and the held selection, and they do so only when
            // the pick differs.
            if (type2 == 1) {
                if (this.firstSelection != choice) {
                    ((TextView) this.mainRow.getValue()).setText(this.mainLabels[choice].subSequence(0, this.mainLabels[choice].length()));
                    this.firstSelection = choice;
                }
                focusTarget = this.mainRow;
            } else if (type2 == 2) {
                if (this.secondSelection != choice) {
                    ((TextView) this.sideRow.getValue()).setText(this.sideLabels[choice].subSequence(0, this.sideLabels[choice].length()));
                    this.secondSelection = choice;
                }
                focusTarget = this.sideRow;
            } else if (type2 == 3) {
                if (this.thirdSelection != choice) {
                    ((TextView) this.sizeRow.getValue()).setText(this.sizeLabels[choice].subSequence(0, this.sizeLabels[choice].length()));
                    this.thirdSelection = choice;
                }
                focusTarget = this.sizeRow;
            } else if (type2 == 4) {
                // Card style (type 4) is written straight to GameSettings, and the board is laid
                // out again.
                if (options3.cardStyle != choice) {
                    ((TextView) this.speedRow.getValue()).setText(this.speedLabels[choice].subSequence(0, this.speedLabels[choice].length()));
                    options3.cardStyle = choice;
                    this.owner.board.relayout(false);
                }
                focusTarget = this.speedRow;
            } else if (type2 == 6) {
                // Level and orientation modes are written straight to GameSettings.
                if (options3.layoutMode != choice) {
                    ((TextView) this.levelRow.getValue()).setText(this.levelLabels[choice].subSequence(0, this.levelLabels[choice].length()));
                    options3.layoutMode = choice;
                }
                focusTarget = this.levelRow;
            } else if (type2 == 7) {
                if (options3.orientationMode != choice) {
                    ((TextView) this.modeRow.getValue()).setText(this.modeLabels[choice].subSequence(0, this.modeLabels[choice].length()));
                    options3.orientationMode = choice;
                }
                focusTarget = this.modeRow;
            } else if (type2 == 9) {
                ((TextView) this.toneRow.getValue()).setText(this.toneLabels[choice].subSequence(0, this.toneLabels[choice].length()));
                // Tone: the label is always refreshed and the mode is applied again, even when
                // unchanged.
                this.uiState.setStatusBarMode(choice);
                focusTarget = this.toneRow;
            } else if (type2 == 20) {
                // The label shows whatever mode Analytics reports after the set. Focus is not
                // moved.
                Analytics.setMode(choice);
                String label = this.formatLabels[Analytics.getMode()];
                ((TextView) this.formatRow.getValue()).setText(label.subSequence(0, label.length()));
                return;
            } else {
                // Unknown types return without moving focus.
                return;
            }
            // Focus returns to the row that opened the page.
            focusTarget.requestFocus();
            return;
        } else {
            return;
        }
        // Shared tail of the push branches: the out-animation listener runs when the new page
        // starts sliding in.
        outAnim.setAnimationListener(helper);
        this.flipper.showNext();
    }

    @Override
    protected void onStart() {
        // Anchors the window over the owner each time the dialog starts.
        anchorWindow();
    }

    /**
     * Same popup as createInfoDialog, but with the help message. It is shown from the board
     * slider's button.
     */
    public Dialog createHelpDialog() {
        int sz = (this.uiState.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dialog = new Dialog(this.context, sz) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == 1 && (event.getKeyCode() == 23 || event.getKeyCode() == 4)) {
                    dismiss();
                }
                return true;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == 1) {
                    dismiss();
                }
                return true;
            }
        };
        String text = this.strings.helpMessage();
        TextView label = new TextView(this.context);
        label.setTextColor(-1);
        float pt = this.uiState.iconMargin;
        label.setTextSize(0, pt);
        label.setText(text.subSequence(0, text.length()));
        label.setTypeface(Typeface.DEFAULT);
        label.setPadding(this.uiState.gapSize.x, this.uiState.gapSize.y, this.uiState.gapSize.x, this.uiState.gapSize.y);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundDrawable(new PaintDrawable(0));
        BorderedFrame costumeFrame = new BorderedFrame(this.context, this.uiState);
        costumeFrame.addView(label);
        costumeFrame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout layout = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((SettingsDialog.this.uiState.window.getAttributes().flags & 1024) == 0) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        layout.setGravity(Gravity.CENTER);
        layout.addView(costumeFrame);
        dialog.setContentView(layout);
        return dialog;
    }
}
