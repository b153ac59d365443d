/*
 * Builds a full-window options screen laid over the game view. The main page holds check, choice
 * and slider rows grouped into captioned cards inside a SequencedViewAnimator, which slides
 * radio-choice sub-pages in and out. Tapping a choice row builds a sub-page whose radio ids encode
 * a category (id / 10) and an index (id % 10), pushes it, and keeps its SingleChoiceGroup in
 * radioGroup. The sub-page's navigation button pops it, and onClick decodes the checked id to
 * update the row label and the options or host settings. Theme and status-bar choices take effect
 * as soon as a radio is checked, while check boxes, sliders and the pending primary index are
 * written into GameOptions only when the main back button is pressed.
 */
package app.game;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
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
import app.model.BaseRenderer;
import app.text.Strings;

public class OptionsDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * View ids of the main-page rows and sliders; they lie far above the sub-page radio ids, so
     * decoding id / 10 on a radio never collides with them.
     */
    private static final int CONTENT_VIEW_ID     = 60000;
    private static final int PRIMARY_ROW_ID      = 60001;
    private static final int AUTOSAVE_ROW_ID     = 60002;
    private static final int DIM_ROW_ID          = 60003;
    private static final int LOCK_ROW_ID         = 60004;
    private static final int VIBRATE_ROW_ID      = 60005;
    private static final int DESCRIPTION_ROW_ID  = 60006;
    private static final int SOUND_ROW_ID        = 60007;
    private static final int KEEP_AWAKE_ROW_ID   = 60008;
    private static final int VOLUME_SLIDER_ID    = 60009;
    private static final int SECONDARY_ROW_ID    = 60010;
    private static final int TERTIARY_ROW_ID     = 60011;
    private static final int EXTRA_ROW_ID        = 60012;
    private static final int MODE_ROW_ID         = 60013;
    private static final int LEVEL_ROW_ID        = 60014;
    private static final int BRIGHTNESS_SLIDER_ID = 60015;
    private static final int SORT_ROW_ID         = 60016;
    private static final int HINT_ROW_ID         = 60017;

    /**
     * Sub-page id bases: a radio's id is base + option index, so id / 10 yields the category (1,
     * 3, 4, 6, 7, 9 or 20) and id % 10 the index, which holds while a page has at most ten
     * options.
     */
    private static final int FLIPPER_OFFSET      =    10;

    private static final int MODE_MENU_ID        =    30;
    private static final int LEVEL_MENU_ID       =    40;
    private static final int TERTIARY_MENU_ID    =    60;
    private static final int SECONDARY_MENU_ID   =    70;
    private static final int EXTRA_MENU_ID       =    90;
    private static final int SORT_MENU_ID        =   200;

    /**
     * Button ids for the bars: BACK_BUTTON_ID closes the whole dialog and saves,
     * NAVIGATION_BUTTON_ID pops the current sub-page back to the main page.
     */
    private static final int BACK_BUTTON_ID      =   201;
    private static final int NAVIGATION_BUTTON_ID =  251;

    /**
     * The game view the dialog covers; its options, model and board are read and updated directly.
     */
    private final GameView owner;
    private final Context context;
    /**
     * Host renderer taken from owner.host, supplying metrics, colors, theme and status-bar mode.
     */
    private final BaseRenderer settings;

    /**
     * Holds the main CommandBar as child 0 and, while a sub-page is open, that page as the last
     * child.
     */
    private final SequencedViewAnimator flipper;
    /**
     * Group of the currently open sub-page; the navigation branch of onClick reads its checked
     * button to find the category and index.
     */
    private SingleChoiceGroup radioGroup;
    /**
     * Scroll container of the main page; its scroll bar is hidden while a sub-page slides in and
     * restored when it slides out.
     */
    private final LockableScrollView scrollView;
    private final ValueRow primaryRow, secondaryRow, tertiaryRow, extraRow, modeRow, levelRow, sortRow, hintRow;
    private final CheckRow autoSaveRow, dimRow, lockRow, vibrateRow, descriptionRow, soundRow, keepAwakeRow;
    private final SliderRow volumeSlider, brightnessSlider;
    /**
     * sizeIndex tracks the mode index shown on modeRow, choiceIndex the last size choice made
     * while the size radios were enabled, primaryIndex the primary choice that is stored as
     * dealMode on save.
     */
    private int sizeIndex, choiceIndex, primaryIndex;
    private final Strings strings;
    private String[] primaryChoices, secondaryChoices, tertiaryChoices, extraChoices, modeChoices, levelChoices, sizeChoices;
    private String[] colorChoices, sortChoices;
    /**
     * The user's own dim choice, kept apart from the forced checked state that the lock row
     * imposes on dimRow; saved as hintsEnabled.
     */
    private boolean lastDimState;

    public OptionsDialog(Context context, GameView owner) {
        // Builds the complete main page up front; sub-pages are built only on demand in onClick.
        super(context, R.style.Theme_Options);
        this.context = context;
        this.owner = owner;
        this.settings = owner.host;
        strings = owner.getOptions().strings;
        flipper = new SequencedViewAnimator(settings.activity);
        flipper.setBackgroundDrawable(settings.backgroundDrawable);

        CommandBar bar = new CommandBar(context, settings, strings.optionsTitle());
        // The back button is kept so the first row can point its up focus at it.
        View backBtn = bar.addButton(context, "", BACK_BUTTON_ID, BACK_BUTTON_ID - 1, this);
        bar.addSpacer(context);
        scrollView = settings.createContentView(context);
        VerticalLayout layout = new VerticalLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        GameOptions options = owner.getOptions();
        primaryChoices = new String[] { strings.primaryFirstChoice(), strings.primarySecondChoice() };
        ViewGroup section;
        LinearLayout column;
        TextView title;
        FrameLayout outer;

        secondaryChoices = new String[] { strings.secondaryFirstChoice(), strings.secondarySecondChoice(), strings.sharedChoice() };
        tertiaryChoices = new String[] { strings.tertiaryFirstChoice(), strings.tertiarySecondChoice() };
        extraChoices = new String[] { strings.extraFirstChoice(), strings.sharedChoice(), strings.extraThirdChoice() };

        modeChoices = new String[] {
                strings.modeFirstChoice(), strings.modeSecondChoice(), strings.modeThirdChoice(),
                strings.modeFourthChoice(), strings.modeFifthChoice(), strings.modeSixthChoice()
        };

        levelChoices = new String[] { strings.levelFirstChoice(), strings.levelSecondChoice(), strings.levelThirdChoice() };
        sizeChoices = new String[] { strings.sizeFirstChoice(), strings.sizeSecondChoice(), strings.sizeThirdChoice() };

        colorChoices = new String[] {
                strings.colorFirstChoice(), strings.colorSecondChoice(), strings.colorThirdChoice(), strings.colorFourthChoice()
        };

        sortChoices = new String[] { strings.sortFirstChoice(), strings.sortSecondChoice() };

        // dealMode indexes primaryChoices, so it must be 0 or 1.
        primaryIndex = options.dealMode;
        // Each row is created with its check state before any listener is attached, so the initial
        // values never trigger a notice dialog.
        primaryRow = createChoiceRow(strings.primaryLabel(), primaryChoices[primaryIndex], true, false, PRIMARY_ROW_ID);
        autoSaveRow = createCheckRow(strings.autoSaveLabel(), options.autoMove, false, false, AUTOSAVE_ROW_ID);
        // The notice listener is only attached when the game already has moves; with zero moves
        // the toggle changes nothing else.
        if (owner.model.getMoveCount() != 0) {
            autoSaveRow.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean value) {
                    // Shows the notice when the new value differs from the model's current state,
                    // e.g. model reports hints on and the box is unchecked.
                    if (owner.model.isHintsEnabled() != value) {
                        createNoticeDialog().show();
                    }
                }
            });
        }

        lastDimState = options.hintsEnabled;
        // dimRow starts checked when either hints or the lock option is on, because a set lock
        // forces dim on.
        boolean checked = (options.hintsEnabled || options.soundEnabled);
        dimRow = createCheckRow(strings.dimLabel(), checked, false, false, DIM_ROW_ID);
        dimRow.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean value) {
                // Only records genuine user toggles: when the lock row is checked, or dimRow is
                // disabled, the change is the forced state and must not overwrite lastDimState.
                if (dimRow.isEnabled() && !lockRow.getCheckBox().isChecked()) {
                    lastDimState = value;
                    // A notice is shown only when the new value differs from the model and moves
                    // have already been made.
                    if (owner.model.isRedealAllowed() != value && owner.model.getMoveCount() != 0) {
                        createNoticeDialog().show();
                    }
                }
            }
        });

        // Matches the lock rule at startup: with the lock option set, dimRow stays checked and
        // cannot be changed.
        if (options.soundEnabled) {
            dimRow.setEnabled(false);
        }

        lockRow = createCheckRow(strings.lockLabel(), options.soundEnabled, false, false, LOCK_ROW_ID);
        // Toggling the lock forces dimRow checked and disabled; clearing it restores the user's
        // saved dim choice and re-enables the row.
        lockRow.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean value) {
                if (owner.model.isWrapAround() != value && owner.model.getMoveCount() != 0) {
                    createNoticeDialog().show();
                }
                CompoundButton cb = dimRow.getCheckBox();
                if (!value) {
                    // At this point dimRow is still disabled, so its own listener does not record
                    // this restore as a new choice.
                    cb.setChecked(lastDimState);
                } else {
                    // The lock box is already checked here, so dimRow's listener ignores this
                    // forced check and lastDimState keeps the user's value.
                    cb.setChecked(true);
                }
                // Enabled is changed after the check state so the dim listener's guard still sees
                // the old, locked state while the box is being set.
                dimRow.setEnabled(!value);
            }
        });

        vibrateRow = createCheckRow(strings.vibrateLabel(), options.animations, false, false, VIBRATE_ROW_ID);
        if (owner.model.getMoveCount() != 0) {
            vibrateRow.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean value) {
                    // Same pattern as the auto-save row: notice only when the value departs from
                    // the model's scoring state.
                    if (owner.model.isScoring() != value) {
                        createNoticeDialog().show();
                    }
                }
            });
        }

        // Uses the taller dialogHeight row so the label and its description text fit on two lines.
        descriptionRow = createCheckRowWithDescription(
                strings.descriptionLabel(), strings.descriptionText(),
                options.hasExtraOption, false, true,
                DESCRIPTION_ROW_ID
        );

        // Each card repeats the same pattern: padded FrameLayout, rounded frame from StatsDialog,
        // caption added to the page before the card.
        outer = new FrameLayout(context);
        outer.setPadding(settings.gapSize.x, settings.gapSize.y, settings.gapSize.x, settings.gapSize.y);

        section = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
        title = createCaption(strings.generalSectionTitle());
        title.setPadding(settings.gapSize.x * 2, settings.gapSize.y * 2, settings.gapSize.x, 0);
        layout.addView(title);
        // Moving up from the first row lands on the bar's back button.
        primaryRow.setNextFocusUpId(backBtn.getId());
        section.addView(createGroup(new ViewGroup.LayoutParams(-1, -1),
                primaryRow,
                createDivider(),
                autoSaveRow,
                createDivider(),
                dimRow,
                createDivider(),
                lockRow,
                createDivider(),
                vibrateRow,
                createDivider(),
                descriptionRow
        ));

        outer.addView(section);
        layout.addView(outer);

        soundRow = createCheckRow(strings.soundLabel(), options.confirmExit, true, false, SOUND_ROW_ID);
        keepAwakeRow = createCheckRow(strings.keepAwakeLabel(), options.fullScreen, false, false, KEEP_AWAKE_ROW_ID);
        // Volume is only adjustable while this box is checked; the slider is enabled or disabled
        // live as it toggles.
        keepAwakeRow.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean value) {
                volumeSlider.setEnabled(value);
            }
        });

        volumeSlider = createVolumeSlider(options.volume, false, true, VOLUME_SLIDER_ID);
        // Initial slider state follows the saved fullScreen value, matching the listener above.
        volumeSlider.setEnabled(options.fullScreen);

        outer = new FrameLayout(context);
        outer.setPadding(settings.gapSize.x, settings.gapSize.y, settings.gapSize.x, settings.gapSize.y);

        section = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
        title = createCaption(strings.soundSectionTitle());
        title.setPadding(settings.gapSize.x * 2, settings.gapSize.y * 2, settings.gapSize.x, 0);
        layout.addView(title);
        section.addView(createGroup(new ViewGroup.LayoutParams(-1, -1),
                soundRow,
                createDivider(),
                keepAwakeRow,
                createDivider(),
                volumeSlider
        ));

        outer.addView(section);
        layout.addView(outer);

        // Each saved index selects its label from the matching array, so the ranges are:
        // orientation 0..2, cardSize 0..1, statusBarMode 0..2, theme 0..5, difficulty 0..2.
        secondaryRow = createChoiceRow(strings.secondaryLabel(), secondaryChoices[options.orientation], true, false, SECONDARY_ROW_ID);
        tertiaryRow = createChoiceRow(strings.tertiaryLabel(), tertiaryChoices[options.cardSize], settings.pending, false, TERTIARY_ROW_ID);
        extraRow = createChoiceRow(strings.extraLabel(), extraChoices[settings.statusBarMode], false, false, EXTRA_ROW_ID);
        sizeIndex = settings.theme;
        modeRow = createChoiceRow(strings.modeLabel(), modeChoices[sizeIndex], false, false, MODE_ROW_ID);
        levelRow = createChoiceRow(strings.levelLabel(), levelChoices[options.difficulty], false, false, LEVEL_ROW_ID);
        // The slider starts from the board's current scale rather than a stored option.
        brightnessSlider = createBrightnessSlider(owner.board.getScale(), false, true, BRIGHTNESS_SLIDER_ID);

        // Re-reads the board scale whenever this card is resized, so the slider keeps showing the
        // board's live value after layout changes.
        outer = new FrameLayout(context) {
            @Override
            protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                brightnessSlider.setValue(owner.board.getScale());
            }
        };

        outer.setPadding(settings.gapSize.x, settings.gapSize.y, settings.gapSize.x, settings.gapSize.y);

        section = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
        title = createCaption(strings.displaySectionTitle());
        title.setPadding(settings.gapSize.x * 2, settings.gapSize.y * 2, settings.gapSize.x, 0);
        layout.addView(title);
        column = createGroup(new ViewGroup.LayoutParams(-1, -1));
        // While settings.pending is set, the secondary and extra rows are left out of the card;
        // they are still built and their fields stay non-null for onClick.
        if (!settings.pending) {
            column.addView(secondaryRow);
            column.addView(createDivider());
        }
        column.addView(tertiaryRow);

        column.addView(createDivider());
        if (!settings.pending) {
            column.addView(extraRow);
            column.addView(createDivider());
        }
        column.addView(modeRow);

        column.addView(createDivider());
        column.addView(levelRow);
        column.addView(createDivider());
        column.addView(brightnessSlider);

        section.addView(column);
        outer.addView(section);
        layout.addView(outer);

        // Analytics.getMode() indexes sortChoices, so it must be 0 or 1.
        sortRow = createChoiceRow(strings.sortLabel(), sortChoices[Analytics.getMode()], true, !Analytics.hintAvailable, SORT_ROW_ID);
        hintRow = createChoiceRow(strings.hintLabel(), "", false, true, HINT_ROW_ID);

        outer = new FrameLayout(context);
        outer.setPadding(settings.gapSize.x, settings.gapSize.y, settings.gapSize.x, settings.gapSize.y);

        section = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
        title = createCaption(strings.sortSectionTitle());
        title.setPadding(settings.gapSize.x * 2, settings.gapSize.y * 2, settings.gapSize.x, 0);
        layout.addView(title);
        column = createGroup(new ViewGroup.LayoutParams(-1, -1),
                sortRow
        );

        // Overrides the initial enabled state: the sort row is only usable when nothing is pending
        // and the analytics mode can be selected.
        sortRow.setEnabled(!settings.pending && Analytics.modeSelectable);
        // The hint row is only shown when a hint is available; otherwise it is built but never
        // attached.
        if (Analytics.hintAvailable) {
            column.addView(createDivider());
            column.addView(hintRow);
        }

        section.addView(column);
        outer.addView(section);
        layout.addView(outer);

        scrollView.addView(layout);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        scrollView.setId(CONTENT_VIEW_ID);

        // The bar wraps the scroll view and becomes the flipper's first child; later sub-pages are
        // appended after it.
        bar.setContent(scrollView);
        flipper.addView(bar, new LinearLayout.LayoutParams(-1, -1));
        setContentView(flipper, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * Stacks the given views vertically in order; extra children can still be added to the
     * returned group afterwards.
     */
    private LinearLayout createGroup(ViewGroup.LayoutParams layoutParams, View... children) {
        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        for (View child : children) {
            group.addView(child);
        }
        group.setLayoutParams(layoutParams);
        return group;
    }

    /**
     * Builds a tappable label/value row whose button routes clicks to onClick and carries the row
     * id. Left and right focus point back to the button itself, so horizontal D-pad presses stay
     * on the row.
     */
    private ValueRow createChoiceRow(String primaryText, String valueText, boolean highlighted, boolean enabled, int id) {
        int padding = settings.scaleValue(8);
        int height = settings.buttonHeight;
        // Row width is the card width minus its margin, shared by every row type below.
        float width = settings.gap - settings.cardMargin;
        ValueRow row = new ValueRow(context, settings, highlighted, enabled, width);
        row.setContentPadding(padding, 0, padding, 0);
        row.setName(createTitle(primaryText));
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1));
        row.setValue(createValueLabel(valueText));
        View button = row.getButton();
        button.setOnClickListener(this);
        button.setId(id);
        button.setNextFocusLeftId(id);
        button.setNextFocusRightId(id);
        return row;
    }

    /**
     * Like createChoiceRow, but the id and focus links go on the check box and no click listener
     * is set; callers attach check listeners where needed.
     */
    private CheckRow createCheckRow(String labelText, boolean checked, boolean highlighted, boolean enabled, int id) {
        int padding = settings.scaleValue(8);
        int height = settings.buttonHeight;
        float width = settings.gap - settings.cardMargin;
        CheckRow row = new CheckRow(context, settings, highlighted, enabled, width);
        row.getCheckBox().setChecked(checked);
        row.setContentPadding(padding, 0, padding, 0);
        row.setName(createTitle(labelText));
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1));
        View button = row.getCheckBox();
        button.setId(id);
        button.setNextFocusLeftId(id);
        button.setNextFocusRightId(id);
        return row;
    }

    /**
     * Check row with a two-line label (title over description) at the taller dialogHeight.
     */
    private CheckRow createCheckRowWithDescription(String labelText, String descriptionText, boolean checked, boolean highlighted, boolean enabled, int id) {
        int padding = settings.scaleValue(8);
        int height = settings.dialogHeight;
        float width = settings.gap - settings.cardMargin;
        CheckRow row = new CheckRow(context, settings, highlighted, enabled, width);
        row.getCheckBox().setChecked(checked);
        row.setContentPadding(padding, 0, padding, 0);
        TextView title = createTitle(labelText);
        TextView description = createSubtitle(descriptionText);
        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        text.addView(title);
        text.addView(description);
        row.setName(text);
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1));
        View button = row.getCheckBox();
        button.setId(id);
        button.setNextFocusLeftId(id);
        button.setNextFocusRightId(id);
        return row;
    }

    /**
     * Slider row whose button sends clicks to onClick; the value is set last, after layout params
     * and ids are in place.
     */
    private SliderRow createSliderRow(float value, Bitmap leftIcon, Bitmap rightIcon, boolean highlighted, boolean enabled, int id) {
        int padding = settings.scaleValue(8);
        int height = settings.buttonHeight;
        float width = settings.gap - settings.cardMargin;
        SliderRow row = new SliderRow(context, settings, scrollView, leftIcon, rightIcon, highlighted, enabled, width);
        row.setContentPadding(padding, 0, padding, 0);
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1));
        View button = row.getButton();
        button.setOnClickListener(this);
        button.setId(id);
        button.setNextFocusLeftId(id);
        button.setNextFocusRightId(id);
        row.setValue(value);
        return row;
    }

    /**
     * Volume slider using icons 0 and 1 of the four-icon set from CheckRow.getIcon.
     */
    private SliderRow createVolumeSlider(float value, boolean highlighted, boolean enabled, int id) {
        return createSliderRow(
                value,
                CheckRow.getIcon(settings, 0, 4),
                CheckRow.getIcon(settings, 1, 4),
                highlighted,
                enabled,
                id
        );
    }

    /**
     * Brightness slider using icons 3 and 4 of the same icon set.
     */
    private SliderRow createBrightnessSlider(float value, boolean highlighted, boolean enabled, int id) {
        return createSliderRow(
                value,
                CheckRow.getIcon(settings, 3, 4),
                CheckRow.getIcon(settings, 4, 4),
                highlighted,
                enabled,
                id
        );
    }

    /**
     * Secondary text: translucent white at the smaller textSize.
     */
    private TextView createSubtitle(String text) {
        TextView view = new TextView(context);
        view.setTextColor(0xAFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    /**
     * Card caption: translucent white at the iconMargin size.
     */
    private TextView createCaption(String text) {
        TextView view = new TextView(context);
        view.setTextColor(0xAFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    /**
     * Row title: opaque white at the iconMargin size.
     */
    private TextView createTitle(String text) {
        TextView view = new TextView(context);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    /**
     * Value text at the right of a choice row, translucent white with right padding so it stays
     * clear of the row edge.
     */
    private TextView createValueLabel(String text) {
        TextView view = new TextView(context);
        view.setTextColor(0xAFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        int padding = settings.scaleValue(10);
        view.setPadding(0, 0, padding, 0);
        return view;
    }

    /**
     * One-pixel translucent white line spanning the row width, placed between rows.
     */
    private View createDivider() {
        View view = new View(context);
        view.setBackgroundDrawable(new PaintDrawable(0x40FFFFFF));
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, 1, 1));
        return view;
    }

    /**
     * Slides a page in from one parent width to the right; used when opening a sub-page.
     */
    private Animation slideInFromRight() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0
        );
        // All four slide animations last 500 ms and decelerate, so incoming and outgoing pages
        // move in step.
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    /**
     * Slides the main page back in from the left when a sub-page is closed.
     */
    private Animation slideInFromLeft() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0
        );
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    /**
     * Moves the main page out to the left as a sub-page opens.
     */
    private Animation slideOutToLeft() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0
        );
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    /**
     * Moves the closing sub-page out to the right.
     */
    private Animation slideOutToRight() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0
        );
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    /**
     * Sizes and positions this dialog's window to cover the owner view exactly. Screen coordinates
     * are used normally and window coordinates in multi-window mode.
     */
    private void alignWindowToHost() {
        int[] location = new int[2];
        if (!settings.isMultiWindow()) {
            owner.getLocationOnScreen(location);
        } else {
            owner.getLocationInWindow(location);
        }

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = owner.getWidth();
        attrs.height = owner.getHeight();
        attrs.x = location[0];
        attrs.y = location[1];
        attrs.gravity = Gravity.TOP | Gravity.LEFT;
        // Not touch-modal: touches outside the dialog window pass to the windows behind it.
        attrs.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        getWindow().setAttributes(attrs);
    }

    /**
     * Radio row for a sub-page; the two flags are passed through from the caller's
     * first/last-option tests.
     */
    private RadioOption createRadioOption(String text, boolean separatorLine, boolean alignBottom) {
        int padding = settings.scaleValue(8);
        int height = settings.buttonHeight;
        float width = settings.gap - settings.cardMargin;
        RadioOption option = new RadioOption(context, settings, separatorLine, alignBottom, width);
        option.setContentPadding(padding, 0, padding, 0);
        option.setName(createTitle(text));
        option.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1));
        return option;
    }

    /**
     * Radio row with a title and description at the taller dialogHeight.
     */
    private RadioOption createRadioOptionWithDescription(String labelText, String descriptionText, boolean separatorLine, boolean alignBottom) {
        int padding = settings.scaleValue(8);
        int height = settings.dialogHeight;
        float width = settings.gap - settings.cardMargin;
        RadioOption option = new RadioOption(context, settings, separatorLine, alignBottom, width);
        option.setContentPadding(padding, 0, padding, 0);
        TextView title = createTitle(labelText);
        TextView description = createSubtitle(descriptionText);
        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        text.addView(title);
        text.addView(description);
        option.setName(text);
        option.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1));
        return option;
    }

    /**
     * Builds a plain radio page: the descriptions array is all null, so every option uses the
     * single-line layout.
     */
    private View createPage(String title, SingleChoiceGroup group, String[] labels, int checkedIndex, int idBase) {
        return createPageWithRadios(title, group, labels, new String[labels.length], checkedIndex, idBase);
    }

    /**
     * Builds a sub-page with one radio per label inside a single card, registers each radio in
     * group, and checks the one at checkedIndex. checkedIndex must be within labels, else the
     * array lookup throws. The page's back button uses NAVIGATION_BUTTON_ID and this dialog as
     * listener.
     */
    private View createPageWithRadios(String title, final SingleChoiceGroup group, String[] labels, String[] descriptions, int checkedIndex, int idBase) {
        View.OnClickListener clickListener = this;
        CommandBar bar = new CommandBar(context, settings, title);
        View backBtn = bar.addButton(context, "", NAVIGATION_BUTTON_ID, NAVIGATION_BUTTON_ID - 1, clickListener);
        bar.addSpacer(context);
        LockableScrollView scrollView = settings.createContentView(context);
        VerticalLayout layout = new VerticalLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout card = new FrameLayout(context);
        card.setPadding(settings.gapSize.x, settings.gapSize.y, settings.gapSize.x, settings.gapSize.y);
        ViewGroup group2 = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
        LinearLayout section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        int count = labels.length;
        RadioOption[] rowRadios = new RadioOption[count];
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                section.addView(createDivider());
            }
            RadioOption option;
            String description = descriptions[i];
            int id;
            // A null description picks the single-line option layout; otherwise the
            // title/description layout is used.
            if (description == null) {
                option = createRadioOption(labels[i], (i == 0), (i == count - 1));
            } else {
                option = createRadioOptionWithDescription(labels[i], description, (i == 0), (i == count - 1));
            }
            group.register(option.getRadioButton());
            // The row's own id is its index, while its radio button gets idBase + i, which is what
            // the navigation handler decodes.
            option.setId(i);
            rowRadios[i] = option;
            View button = option.getRadioButton();
            id = idBase + i;
            button.setId(id);
            button.setNextFocusLeftId(id);
            button.setNextFocusRightId(id);
            section.addView(option);
        }
        // Checked before any change listener is attached by the caller, so the initial selection
        // fires nothing.
        rowRadios[checkedIndex].getRadioButton().setChecked(true);
        section.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        group2.addView(section);
        card.addView(group2);
        layout.addView(card);
        scrollView.addView(layout);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        bar.setContent(scrollView);
        bar.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Up from the first option moves focus to the page's back button.
        rowRadios[0].getRadioButton().setNextFocusUpId(backBtn.getId());
        return bar;
    }

    /**
     * Builds the level page with three radio groups. titleIds gives their id bases, e.g. {40, 80,
     * 50}, so level radios decode to category 4, size to 8 and color to 5. The size group is only
     * usable when the level index is not 0.
     */
    private View createRadioPage(SingleChoiceGroup primaryGroup, int[] titleIds) {
        Strings strings = this.strings;
        String[] sectionTitles = new String[] {
                strings.levelSectionTitle(), strings.sizeSectionTitle(), strings.colorSectionTitle()
        };
        String pageTitle = strings.levelLabel();

        String[][] choicesByGroup = new String[][] {
                levelChoices, sizeChoices, colorChoices
        };

        final GameOptions options = owner.getOptions();
        // choiceIndex starts from the saved size choice and only changes when the user picks an
        // enabled size option.
        choiceIndex = options.wins;
        int[] ids = new int[3];
        ids[0] = options.difficulty;
        // With level 0 the size radios are disabled and the last size option is shown checked;
        // e.g. three sizes give index 2.
        ids[1] = (options.difficulty == 0) ? sizeChoices.length - 1 : choiceIndex;
        ids[2] = options.losses;
        // Group 0 is the caller's group, which also becomes radioGroup, so the dialog's navigation
        // handler decodes the level choice.
        final SingleChoiceGroup[] radios = new SingleChoiceGroup[] { primaryGroup, new SingleChoiceGroup(), new SingleChoiceGroup() };
        RadioOption[] titleRadios;

        // On navigation back, stores the size and color choices first and then hands the click to
        // the dialog's onClick, which pops the page and applies the level.
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View button) {
                if (button.getId() == NAVIGATION_BUTTON_ID) {
                    GameOptions updatedOptions = owner.getOptions();
                    for (int groupIndex = 1; groupIndex < radios.length; groupIndex++) {
                        int checkedId = radios[groupIndex].getChecked().getId();
                        // Decodes as elsewhere: e.g. id 52 gives category 5 (color) and value 2.
                        int value = checkedId % 10;
                        int categoryId = checkedId / 10;
                        if (categoryId == 5) {
                            updatedOptions.losses = value;
                        } else if (categoryId == 8) {
                            // The size option stores choiceIndex, not the checked radio, so a
                            // forced last-option check made while sizes were disabled is never
                            // saved; the board layout is rebuilt only when the value really
                            // changes.
                            if (updatedOptions.wins != choiceIndex) {
                                owner.board.updateLayout();
                            }
                            updatedOptions.wins = choiceIndex;
                        }
                    }
                }
                OptionsDialog.this.onClick(button);
            }
        };

        final CommandBar bar = new CommandBar(context, settings, pageTitle);
        View backBtn = bar.addButton(context, "", NAVIGATION_BUTTON_ID, NAVIGATION_BUTTON_ID - 1, clickListener);
        bar.addSpacer(context);
        LockableScrollView scrollView = settings.createContentView(context);
        VerticalLayout layout = new VerticalLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        titleRadios = null;
        for (int groupIndex = 0; groupIndex < titleIds.length; groupIndex++) {
            int idBase = titleIds[groupIndex];
            String[] labels = choicesByGroup[groupIndex];
            FrameLayout host = new FrameLayout(context);
            host.setPadding(settings.gapSize.x, settings.gapSize.y, settings.gapSize.x, settings.gapSize.y);
            ViewGroup group = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            TextView title = createCaption(sectionTitles[groupIndex]);
            title.setPadding(settings.gapSize.x * 2, settings.gapSize.y * 2, settings.gapSize.x, 0);
            // On screens smaller than large, the size card (group 1) is left off the page; its
            // radios still exist so the checked lookups and listeners keep working.
            if (settings.sizeClass >= Configuration.SCREENLAYOUT_SIZE_LARGE || groupIndex != 1) {
                layout.addView(title);
            }

            int count = labels.length;
            RadioOption[] rowRadios = new RadioOption[count];
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    column.addView(createDivider());
                }
                RadioOption option = createRadioOption(labels[i], (i == 0), (i == count - 1));
                final SingleChoiceGroup radioGroup = radios[groupIndex];
                radioGroup.register(option.getRadioButton());
                option.setId(i);
                rowRadios[i] = option;
                View button = option.getRadioButton();
                int id = idBase + i;
                button.setId(id);
                button.setNextFocusLeftId(id);
                button.setNextFocusRightId(id);
                // Size options start disabled when the saved level index is 0.
                if (groupIndex == 1 && ids[0] == 0) {
                    option.setEnabled(false);
                }
                column.addView(option);
            }

            // Checks the saved choice per group using ids, e.g. ids[2] = options.losses for the
            // color group.
            rowRadios[ids[groupIndex]].getRadioButton().setChecked(true);
            if (groupIndex == 0) {
                rowRadios[0].getRadioButton().setNextFocusUpId(backBtn.getId());
            }
            if (groupIndex == 1) {
                titleRadios = rowRadios;
            }
            column.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            group.addView(column);
            host.addView(group);
            if (settings.sizeClass >= Configuration.SCREENLAYOUT_SIZE_LARGE || groupIndex != 1) {
                layout.addView(host);
            }
        }

        // Size radios captured for the level listener, which enables and re-checks them.
        final RadioOption[] radios2 = titleRadios;
        // When a level radio becomes checked, the size options are enabled for any level index but
        // 0; they are toggled before one is checked so the size listener knows whether the check
        // came from the user.
        primaryGroup.setChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean value) {
                if (value) {
                    int id = button.getId();
                    int id2 = id % 10;
                    if (id / 10 == 4) {
                        boolean enabled = (id2 != 0);

                        for (int i = 0; i < radios2.length; i++) {
                            radios2[i].setEnabled(enabled);
                        }

                        if (enabled) {
                            // Re-enabled: restores the remembered size choice, e.g. choiceIndex 1
                            // is checked again after leaving level 0.
                            radios2[choiceIndex].getRadioButton().setChecked(true);
                        } else {
                            // Disabled: forces the last size option checked; the size listener
                            // ignores it because the radios are already disabled.
                            radios2[radios2.length - 1].getRadioButton().setChecked(true);
                        }
                    }
                }
            }
        });

        radios[1].setChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean value) {
                // Only enabled checks are user choices; forced checks on disabled radios leave
                // choiceIndex untouched.
                if (button.isEnabled()) {
                    choiceIndex = button.getId() % 10;
                }
            }
        });

        scrollView.addView(layout);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        bar.setContent(scrollView);
        bar.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return bar;
    }

    /**
     * Returns, unshown, a tap-to-dismiss popup with the tip text; the popup theme follows whether
     * the host window is fullscreen.
     */
    public Dialog createTipDialog() {
        final Dialog dialog;
        int theme = (settings.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0?
                R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        dialog = new Dialog(context, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
                            event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                    }
                }
                return true;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        };

        String text = strings.tipText();
        TextView view = new TextView(context);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        view.setPadding(settings.gapSize.x, settings.gapSize.y, settings.gapSize.x, settings.gapSize.y);
        view.setGravity(Gravity.CENTER);
        // Transparent background so only the bordered frame is drawn around the text.
        view.setBackgroundDrawable(new PaintDrawable(0));

        BorderedFrame frame = new BorderedFrame(context, settings);
        frame.addView(view);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));

        // On each resize, the popup's fullscreen flag is copied from the host window's current
        // flags so it matches the screen underneath.
        LinearLayout layout = new LinearLayout(context) {
            @Override
            protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                if ((settings.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                    );
                }
            }
        };

        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
        dialog.setContentView(layout);

        return dialog;
    }

    /**
     * Same popup as createTipDialog but with the notice text; shown when a rule changes after
     * moves have been made.
     */
    public Dialog createNoticeDialog() {
        final Dialog dialog;
        int theme = (settings.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0?
                R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        dialog = new Dialog(context, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
                            event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                    }
                }
                return true;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        };

        String text = strings.noticeText();
        TextView view = new TextView(context);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        view.setPadding(settings.gapSize.x, settings.gapSize.y, settings.gapSize.x, settings.gapSize.y);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundDrawable(new PaintDrawable(0));

        BorderedFrame frame = new BorderedFrame(context, settings);
        frame.addView(view);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));

        LinearLayout layout = new LinearLayout(context) {
            @Override
            protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                if ((settings.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                    );
                }
            }
        };

        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
        dialog.setContentView(layout);

        return dialog;
    }

    /**
     * Reapplies the host background and re-aligns the window, for use after the host's look or
     * geometry changes.
     */
    public void refresh() {
        flipper.setBackgroundDrawable(settings.backgroundDrawable);
        alignWindowToHost();
    }

    /**
     * Change listener for the primary, mode, extra and sort sub-pages, applying their effects the
     * moment a radio is checked. Only the newly checked radio (value true) is handled, and the
     * decoded category selects the action.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean value) {
        if (value) {
            owner.getOptions();
            int id = button.getId();
            int id2 = id % 10;
            int categoryId = id / 10;

            if (categoryId != 1) {
                if (categoryId != 3) {
                    // Category 9 (extra page) changes the status-bar mode and updates this
                    // dialog's fullscreen flag at once.
                    if (categoryId == 9) {
                        settings.setStatusBarMode(id2);
                        Window window = getWindow();
                        // Fullscreen is set for mode 0, and for mode 1 only when the window is at
                        // least as wide as it is tall; mode 2 or multi-window clears it. E.g. mode
                        // 1 on a 600x1000 window clears the flag.
                        if (settings.statusBarMode != 2 && !settings.isMultiWindow()) {
                            int mode = settings.statusBarMode;
                            if (mode == 0 || mode != 1 ||
                                    window.getAttributes().width >= window.getAttributes().height) {
                                window.setFlags(
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                );
                                return;
                            }
                        }
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                } else if (settings.theme != id2) {
                    settings.setTheme(id2);

                    // Every flipper child is a CommandBar (main page or sub-page), so each is
                    // recolored to the new shadow color.
                    for (int i = 0; i < flipper.getChildCount(); i++) {
                        CommandBar bar = (CommandBar) flipper.getChildAt(i);
                        bar.setRowColor(settings.shadowColor);
                    }
                    flipper.setBackgroundDrawable(settings.backgroundDrawable);
                    owner.refreshGameMenu();
                }

            } else if (id2 != owner.model.getGameType() &&
                    owner.model.getMoveCount() != 0) {
                createNoticeDialog().show();
            }
        }
    }

    /**
     * Routes every click. A choice row opens its sub-page and falls through to showNext at the
     * end; the hint row, brightness slider, back and navigation buttons act and return early. Any
     * other view returns without action.
     */
    @Override
    public void onClick(View view) {
        if (view == primaryRow.getButton()) {
            Strings strings = this.strings;
            SingleChoiceGroup primaryRadios = new SingleChoiceGroup();
            radioGroup = primaryRadios;
            final View page = createPage(strings.primaryLabel(), primaryRadios, primaryChoices, primaryIndex, FLIPPER_OFFSET);
            // The primary, mode, extra and sort pages get this dialog as their change listener;
            // tertiary and secondary choices only take effect on navigation back.
            radioGroup.setChangeListener(this);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());

            // When the main page starts sliding out, its scroll bar is hidden and focus moves to
            // the new page.
            flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    scrollView.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }
                public void onAnimationEnd(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
            });

        } else if (view == modeRow.getButton()) {
            Strings strings = this.strings;
            SingleChoiceGroup modeRadios = new SingleChoiceGroup();
            radioGroup = modeRadios;
            final View page = createPage(strings.modeLabel(), modeRadios, modeChoices, settings.theme, MODE_MENU_ID);
            radioGroup.setChangeListener(this);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());

            flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    scrollView.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }
                public void onAnimationEnd(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
            });

        } else if (view == levelRow.getButton()) {
            SingleChoiceGroup levelRadios = new SingleChoiceGroup();
            radioGroup = levelRadios;
            // Level, size and color share one page; the last two id bases are the size (8) and
            // color (5) categories decoded in createRadioPage.
            final View page = createRadioPage(levelRadios, new int[] { LEVEL_MENU_ID, 80, 50 });
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());

            flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    scrollView.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }
                public void onAnimationEnd(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
            });

        } else if (view == tertiaryRow.getButton()) {
            Strings strings = this.strings;
            SingleChoiceGroup tertiaryRadios = new SingleChoiceGroup();
            radioGroup = tertiaryRadios;
            final View page = createPage(strings.tertiaryLabel(), tertiaryRadios, tertiaryChoices, owner.getOptions().cardSize, TERTIARY_MENU_ID);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());

            flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    scrollView.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }
                public void onAnimationEnd(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
            });

        } else if (view == secondaryRow.getButton()) {
            Strings strings = this.strings;
            SingleChoiceGroup secondaryRadios = new SingleChoiceGroup();
            radioGroup = secondaryRadios;
            final View page = createPage(strings.secondaryLabel(), secondaryRadios, secondaryChoices, owner.getOptions().orientation, SECONDARY_MENU_ID);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());

            flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    scrollView.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }
                public void onAnimationEnd(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
            });
        } else if (view == extraRow.getButton()) {
            Strings strings = this.strings;
            SingleChoiceGroup extraRadios = new SingleChoiceGroup();
            radioGroup = extraRadios;
            final View page = createPage(strings.extraLabel(), extraRadios, extraChoices, settings.statusBarMode, EXTRA_MENU_ID);
            radioGroup.setChangeListener(this);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());

            flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    scrollView.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }
                public void onAnimationEnd(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
            });

        } else if (view == sortRow.getButton()) {
            Strings strings = this.strings;
            SingleChoiceGroup sortRadios = new SingleChoiceGroup();
            radioGroup = sortRadios;
            final View page = createPage(strings.sortLabel(), sortRadios, sortChoices, Analytics.getMode(), SORT_MENU_ID);
            radioGroup.setChangeListener(this);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());

            // The sort page gets no focus request as it opens, unlike the other pages.
            flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    scrollView.setVerticalScrollBarEnabled(false);
                }
                public void onAnimationEnd(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
            });

        } else if (view == hintRow.getButton()) {
            // Opens the analytics hint screen directly; no sub-page is pushed.
            Analytics.getInstance().open(null);
            return;

        } else if (view == brightnessSlider.getButton()) {
            createTipDialog().show();
            return;

        } else if (view.getId() == BACK_BUTTON_ID) {
            GameOptions options = owner.getOptions();
            options.confirmExit = soundRow.getCheckBox().isChecked();
            options.hasExtraOption = descriptionRow.getCheckBox().isChecked();
            options.fullScreen = keepAwakeRow.getCheckBox().isChecked();
            options.volume = volumeSlider.getValue();
            options.dealMode = primaryIndex;
            options.autoMove = autoSaveRow.getCheckBox().isChecked();
            // Saves the user's own dim choice, not the dimRow box, which may only be checked
            // because the lock is on.
            options.hintsEnabled = lastDimState;
            options.soundEnabled = lockRow.getCheckBox().isChecked();
            options.animations = vibrateRow.getCheckBox().isChecked();

            // The board scale is only set when the slider moved away from it.
            if (owner.board.getScale() != brightnessSlider.getValue()) {
                owner.board.setScale(brightnessSlider.getValue());
            }

            dismiss();
            owner.onCommand(BACK_BUTTON_ID, view);
            return;

        } else if (view.getId() == NAVIGATION_BUTTON_ID) {
            GameOptions options = owner.getOptions();
            flipper.setInAnimation(slideInFromLeft());
            flipper.setOutAnimation(slideOutToRight());
            flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                    scrollView.setVerticalScrollBarEnabled(true);
                }
                public void onAnimationRepeat(Animation animation) {}
            });

            // The sub-page is always the last child, so it is removed after switching back to the
            // main page.
            flipper.showPrevious();
            flipper.removeViewAt(flipper.getChildCount() - 1);
            // radioGroup is still the group of the page just removed, so its checked button gives
            // the chosen id.
            view = radioGroup.getChecked();

            int pageId = view.getId() % 10;
            switch (view.getId() / 10) {
                case 20: {
                    // The mode is read back after setting it, so the label shows the value
                    // Analytics actually keeps.
                    Analytics.setMode(pageId);
                    pageId = Analytics.getMode();
                    String title = sortChoices[pageId];
                    TextView sortView = (TextView) sortRow.getValue();
                    sortView.setText(title.subSequence(0, title.length()));
                    // Returns without moving focus back to the sort row.
                    return;
                }

                case 1:
                    if (primaryIndex != pageId) {
                        String title = primaryChoices[pageId];
                        TextView value = (TextView) primaryRow.getValue();
                        value.setText(title.subSequence(0, title.length()));
                        // Only the pending index changes here; dealMode is written when the back
                        // button saves.
                        primaryIndex = pageId;
                    }
                    view = primaryRow;
                    break;

                case 7:
                    if (options.orientation != pageId) {
                        String title = secondaryChoices[pageId];
                        TextView value = (TextView) secondaryRow.getValue();
                        value.setText(title.subSequence(0, title.length()));
                        // Orientation and card size go straight into GameOptions on navigation
                        // back.
                        options.orientation = pageId;
                    }
                    view = secondaryRow;
                    break;

                case 6:
                    if (options.cardSize != pageId) {
                        String title = tertiaryChoices[pageId];
                        TextView value = (TextView) tertiaryRow.getValue();
                        value.setText(title.subSequence(0, title.length()));
                        options.cardSize = pageId;
                    }
                    view = tertiaryRow;
                    break;

                case 3:
                    // The theme was already applied by onCheckedChanged; this only updates the
                    // label and sizeIndex.
                    if (sizeIndex != pageId) {
                        String title = modeChoices[pageId];
                        TextView modeValue = (TextView) modeRow.getValue();
                        modeValue.setText(title.subSequence(0, title.length()));
                        sizeIndex = pageId;
                    }
                    view = modeRow;
                    break;

                case 4:
                    if (options.difficulty != pageId) {
                        String title = levelChoices[pageId];
                        TextView levelValue = (TextView) levelRow.getValue();
                        levelValue.setText(title.subSequence(0, title.length()));
                        options.difficulty = pageId;
                        // A different difficulty rebuilds the board layout right away.
                        owner.board.updateLayout();
                    }
                    view = levelRow;
                    break;

                case 9: {
                    String title = extraChoices[pageId];
                    TextView extraValue = (TextView) extraRow.getValue();
                    extraValue.setText(title.subSequence(0, title.length()));
                    // Applied again here, even if unchanged, so settings match the page's last
                    // checked option.
                    settings.setStatusBarMode(pageId);
                    view = extraRow;
                    break;
                }

                default:
                    return;
            }

            // Returns focus to the row that opened the page, so D-pad users continue where they
            // left off.
            view.requestFocus();
            return;
        } else {
            return;
        }

        // Starts the slide to the sub-page just appended by one of the branches above.
        flipper.showNext();
    }

    @Override
    protected void onStart() {
        // Covers the owner view each time the dialog starts, since its size and position may have
        // changed.
        alignWindowToHost();
    }
}
