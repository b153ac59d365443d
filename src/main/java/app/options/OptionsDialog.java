/*
 * Builds and runs a full-window options dialog for the game view as a stack of pages inside a
 * SequencedViewAnimator: the main page of grouped rows sits at index 0, and most value rows push a
 * sub-page (a radio list, the three-group options page or a page of three toggles) that slides in
 * from the right and is popped by its own done button. Most sub-page choices reach GameOptions,
 * the renderer or Analytics when that page's done button is pressed, and a few apply as soon as
 * they are checked. The main page's toggles, sliders, pending mode choice and secondFlag are
 * copied to GameOptions only by the main done action with id 201, which then dismisses the dialog
 * and forwards command 201 to the host. Radio ids encode group * 10 + index, and both
 * onCheckedChanged and the done handler decode them the same way. alignWindow places the window
 * over the host view every time the dialog starts.
 */
package app.options;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import app.game.CommandBar;
import app.strings.Strings;

/**
 * Serves as the click listener for every value row, slider button and most done buttons, and as
 * the checked-change listener for the mode, zoom, quality and color radio groups, so both
 * callbacks dispatch on view identity or on id.
 */
public class OptionsDialog extends Dialog implements OnClickListener,
        OnCheckedChangeListener {
    /**
     * Labels for the mode page, whose radios get ids 10 to 12; also the text shown on modeItem
     * after a choice.
     */
    private String[] modeLabels;

    /**
     * Three labels for the middle group of the options page (ids 80 to 82), whose chosen index
     * becomes options.undoLimit.
     */
    private String[] countLabels;

    /**
     * Labels for the page opened from speedItem, ids 70 to 72; options.orientation indexes it
     * directly, so it must be 0 to 2.
     */
    private String[] speedLabels;

    /**
     * Two labels for the page opened from rangeItem, ids 60 and 61, indexed by options.scoreMode.
     */
    private String[] leftLabels;

    /**
     * Six labels for the page that picks the renderer theme, ids 30 to 35; theme.theme must be 0
     * to 5 to index it.
     */
    private String[] zoomLabels;

    /**
     * Four labels for the last group of the options page, ids 50 to 53, whose chosen index becomes
     * options.hintCount.
     */
    private String[] tagLabels;
    /**
     * Two labels for the Analytics mode page, whose radio ids start at 200, indexed by
     * Analytics.getMode().
     */
    private String[] colorLabels;
    /**
     * Renderer taken from host.host; supplies every size, color, the activity, the host window and
     * the current theme index used here.
     */
    private final BaseRenderer theme;
    /**
     * Radio group of the sub-page being shown; the 251 done branch of onClick reads its checked
     * button to decide what to apply, so each branch that opens a radio page sets it first.
     */
    private SingleChoiceGroup currentPanel;

    private final Context context;

    /**
     * Game view the dialog edits; provides GameOptions, the model, the board, and the bounds
     * alignWindow copies.
     */
    private final GameView host;
    /**
     * Three labels for the first group of the options page (ids 40 to 42) and the text of
     * countItem, indexed by options.timerMode.
     */
    private String[] rangeLabels;

    /**
     * Three labels for the status bar mode page, ids 90 to 92, indexed by theme.statusBarMode.
     */
    private String[] qualityLabels;

    /**
     * Index of the label zoomItem shows; starts from theme.theme and follows the zoom page's
     * choice when that page is closed.
     */
    private int zoomIndex;

    /**
     * Scroll view of the main page; its vertical scrollbar is turned off while a sub-page slides
     * in and back on after a pop, and it is handed to both main sliders.
     */
    private final LockableScrollView scroller;
    /**
     * Main page rows whose buttons onClick compares by identity to decide which sub-page to open
     * or which action to run.
     */
    private final ValueRow zoomItem;

    private final ValueRow modeItem;

    private final ValueRow resetItem;

    private final ValueRow actionItem;

    /**
     * Copied to options.drawThree on save; while a game is in progress it warns when set against
     * host.model.isVegasMode().
     */
    private final CheckRow firstToggle;

    /**
     * Its checkbox is not read on save; secondFlag holds the value copied to options.autoMove.
     */
    private final CheckRow secondToggle;

    private final CheckRow thirdToggle;

    private final CheckRow fourthToggle;

    private final CheckRow fifthToggle;

    private final ValueRow rangeItem;

    private final ValueRow countItem;

    private final ValueRow qualityItem;
    private final ValueRow themeItem;
    private final ValueRow speedItem;
    /**
     * Value saved to options.cardScale; enabled only while fifthToggle is checked.
     */
    private final SliderRow scaleSlider;

    /**
     * Shows and sets the board zoom; its button opens the info popup instead of a sub-page.
     */
    private final SliderRow brightnessSlider;
    /**
     * Stack of pages: the main CommandBar at index 0, sub-pages pushed above it and removed from
     * the top. Every child is a CommandBar, which onCheckedChanged relies on when it casts them.
     */
    private final SequencedViewAnimator flipper;
    /**
     * Pending mode choice; starts from options.deal, changes when the mode page is closed, and
     * reaches options.deal only on save.
     */
    private int modeIndex;
    /**
     * Pending value for options.autoMove, updated only while secondToggle is enabled.
     */
    private boolean secondFlag;
    /**
     * Count index remembered across locking of the count rows, seeded from options.undoLimit;
     * restored when those rows are enabled again and saved to options.undoLimit on that page's
     * done.
     */
    private int selectedRadio;
    /**
     * Localized text taken from the host's GameOptions; inside buildChoicePage and
     * buildChoicePageWithDetails a parameter named strings hides this field.
     */
    private final Strings strings;

    /**
     * Builds the whole main page once: label arrays, then every row, then four titled sections,
     * then the flipper as the dialog's content. theme, strings and scroller are assigned before
     * any row is made because the row factories read them, and the initial values index label
     * arrays directly, so an out-of-range option throws here.
     */
    public OptionsDialog(Context context, final GameView host) {
        super(context, R.style.Theme_Options);
        this.context = context;
        this.host = host;
        this.theme = host.host;
        this.strings = host.getOptions().strings;
        // The flipper holds every page and becomes the dialog's content view; onClick pushes
        // sub-pages onto it.
        flipper = new SequencedViewAnimator(theme.activity);
        flipper.setBackgroundDrawable(theme.backgroundDrawable);
        // Header of the main page; onClick treats a view with id 201 as its done action, which
        // saves and closes.
        CommandBar dialogPage =
                new CommandBar(context, theme, strings.optionsTitle());
        final View doneButton =
                dialogPage.addButton(context, "", 201, 200, this);
        dialogPage.addSpacer(context);
        // Must be assigned before createSlider and createRangeSlider run, since createBitmapSlider
        // passes this field to each SliderRow.
        scroller = theme.createContentView(context);
        VerticalLayout container = new VerticalLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        GameOptions options = host.getOptions();

        // Each label array lines up with the radio ids of its page: index i gets startId + i, with
        // fewer than ten entries so id % 10 recovers the index.
        modeLabels =
                new String[]{strings.modeFirst(),
                             strings.modeSecond(), strings.modeThird()
                };
        speedLabels = new String[]{strings.speedFirst(), strings.speedSecond(),
                strings.speedThird()};
        leftLabels = new String[]{strings.leftFirst(),
                strings.leftSecond()
        };
        qualityLabels = new String[]{strings.qualityFirst(), strings.speedThird(),
                strings.qualityThird()
        };
        zoomLabels = new String[]{strings.zoomFirst(),
                strings.zoomSecond(), strings.zoomThird(), strings.zoomFourth(),
                strings.zoomFifth(), strings.zoomSixth()
        };
        rangeLabels = new String[]{strings.rangeFirst(),
                strings.rangeSecond(), strings.rangeThird()
        };
        countLabels = new String[]{strings.countFirst(),
                strings.countSecond(), strings.countThird()
        };
        tagLabels = new String[]{strings.tagFirst(),
                strings.tagSecond(), strings.tagThird(), strings.tagFourth()
        };

        colorLabels =
                new String[]{strings.colorFirst(), strings.colorSecond()};

        // options.deal must be 0–2, because it indexes modeLabels directly.
        modeIndex = options.deal;
        // The two boolean arguments follow one pattern in every section: the first is true only
        // for the first row of its frame and the second only for the last, as the layout below
        // shows. Row buttons and checkboxes take ids 60001 to 60016.
        modeItem = createValueItem(strings.modeTitle(), modeLabels[modeIndex], true, false, 60001);
        firstToggle =  createToggleItem(strings.firstToggleTitle(), options.drawThree, false, false, 60002);
        // The warning listener is attached only while the model state is non-zero, and after
        // createToggleItem has set the initial check, so building the row never shows the notice.
        if (host.model.getState() != 0) {
            firstToggle.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton view, boolean option) {
					// Warns only when the new value differs from the model's isVegasMode; the box
					// keeps the new value, which is saved on done.
					if (host.model.isVegasMode() != option) {
		        		createNoticeDialog().show();
		        	}
				}});
        }
        secondFlag = options.autoMove;
        secondToggle = createToggleItem(strings.secondToggleTitle(), secondFlag, false, false, 60003);
        // From here on secondFlag, not the checkbox, is the source for options.autoMove.
        secondToggle.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton view, boolean option) {
				// A change made while the row is disabled is ignored, leaving secondFlag at its
				// last value set while enabled.
				if (secondToggle.isEnabled()) secondFlag = option;
			}});
        thirdToggle = createToggleItem(strings.thirdToggleTitle(), options.saveOnExit, false, false, 60004);
        fourthToggle =  createToggleWithSubtitle(strings.fourthToggleTitle(), strings.fourthToggleHint(), options.fullscreen, false, true, 60005);
        actionItem =  createValueItem(strings.actionTitle(), "", true, false, 60006);
        fifthToggle =  createToggleItem(strings.fifthToggleTitle(), options.useLargeCards, false, false, 60007);
        // Enables the scale slider live as the box is toggled, matching the initial state set
        // right after the slider is created.
        fifthToggle.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton view, boolean option) {
				// scaleSlider is assigned after this listener is built; it is read only when the
				// user toggles the box, after the constructor has finished.
				OptionsDialog.this.scaleSlider.setEnabled(option);
			}});
        scaleSlider = createSlider(options.cardScale, false, true, 60008);
        scaleSlider.setEnabled(options.useLargeCards);
        // The next rows index label arrays directly: orientation must be 0 to 2, scoreMode 0 or 1,
        // statusBarMode 0 to 2, theme 0 to 5 and timerMode 0 to 2, or construction throws
        // ArrayIndexOutOfBoundsException. rangeItem passes theme.pending as its first flag because
        // it becomes the section's first row when speedItem is hidden.
        speedItem =  createValueItem(strings.speedTitle(), speedLabels[options.orientation], true, false, 60009);
        rangeItem =  createValueItem(strings.leftTitle(), leftLabels[options.scoreMode], theme.pending, false, 60010);
        qualityItem = createValueItem(strings.qualityTitle(), qualityLabels[theme.statusBarMode], false, false, 60011);
        zoomIndex = theme.theme;
        zoomItem =  createValueItem(strings.zoomTitle(), zoomLabels[zoomIndex], false, false, 60012);
        countItem = createValueItem(strings.rangeTitle(), rangeLabels[options.timerMode], false, false, 60013);
        // Starts at the board's current zoom; its section re-reads that zoom on every resize.
        brightnessSlider =  createRangeSlider(host.board.getZoom(), false, true, 60014);
        // The last-row flag is the inverse of hintAvailable because resetItem follows this row
        // only when hints are available.
        themeItem =  createValueItem(strings.colorTitle(), colorLabels[Analytics.getMode()], true, !Analytics.hintAvailable, 60015);
        resetItem =  createValueItem(strings.resetTitle(), "", false, true, 60016);

        // Each of the four sections is built the same way: a padded FrameLayout holding a rounded
        // frame holding a vertical column of rows split by dividers. The section title goes into
        // the outer container just before its frame, not inside the frame.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setPadding(theme.gapSize.x, theme.gapSize.y,
                theme.gapSize.x, theme.gapSize.y);
        ViewGroup frame = OptionsDialog2.createRoundedFrame(context, theme.gap, theme.cardMargin);
        LinearLayout contentContainer = new LinearLayout(
                context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        TextView titleView =
                createLabelView(strings.firstSectionTitle());
		// Titles get twice the gap on the left and top and no bottom padding, so they sit right
		// above their frame.
		titleView.setPadding(2 * theme.gapSize.x,  2 * theme.gapSize.y, theme.gapSize.x,
				0);
		container.addView(titleView);
        // Pressing up on the first row moves focus to the done button in the header.
        modeItem.getButton().setNextFocusUpId(doneButton.getId());
        contentContainer.addView(modeItem);
        contentContainer.addView(createDivider());
        contentContainer.addView(firstToggle);
        contentContainer.addView(createDivider());
        contentContainer.addView(secondToggle);
        contentContainer.addView(createDivider());
        contentContainer.addView(thirdToggle);
        contentContainer.addView(createDivider());

        contentContainer.addView(fourthToggle);
        contentContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        frame.addView(contentContainer);
        frameLayout.addView(frame);

        container.addView(frameLayout);

        FrameLayout frameLayout2 = new FrameLayout(context);
        frameLayout2.setPadding(theme.gapSize.x, theme.gapSize.y,
                theme.gapSize.x, theme.gapSize.y);
        ViewGroup frame2 = OptionsDialog2.createRoundedFrame(context, theme.gap, theme.cardMargin);
        LinearLayout contentContainer2 = new LinearLayout(
                context);
        contentContainer2.setOrientation(LinearLayout.VERTICAL);
        TextView titleView2 =
                createLabelView(strings.secondSectionTitle());
        titleView2.setPadding(2 * theme.gapSize.x,  2 * theme.gapSize.y, theme.gapSize.x,
                0);
        container.addView(titleView2);
        contentContainer2.addView(actionItem);
        contentContainer2.addView(createDivider());
        contentContainer2.addView(fifthToggle);
        contentContainer2.addView(createDivider());
        contentContainer2.addView(scaleSlider);
        
        contentContainer2.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame2.addView(contentContainer2);
        frameLayout2.addView(frame2);

        container.addView(frameLayout2);

        // This section re-applies the board zoom to brightnessSlider whenever it is resized, so
        // the slider keeps showing the current zoom after layout changes.
        FrameLayout frameLayout3 = new FrameLayout(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                brightnessSlider.setValue(OptionsDialog.this.host.board.getZoom());
            }
        };
        frameLayout3.setPadding(theme.gapSize.x, theme.gapSize.y,
                theme.gapSize.x, theme.gapSize.y);
        ViewGroup frame3 = OptionsDialog2.createRoundedFrame(context, theme.gap, theme.cardMargin);
       LinearLayout contentContainer3 = new LinearLayout(
                context);
        contentContainer3.setOrientation(LinearLayout.VERTICAL);
        TextView titleView3 =
                createLabelView(strings.thirdSectionTitle());
        titleView3.setPadding(2 * theme.gapSize.x,  2 * theme.gapSize.y,
                theme.gapSize.x, 0);
        container.addView(titleView3);
        // With theme.pending set, speedItem, qualityItem and their dividers are left out, which
        // makes rangeItem the first row.
        if (!theme.pending) {
            contentContainer3.addView(speedItem);
            contentContainer3.addView(createDivider());
        }
        contentContainer3.addView(rangeItem);
        contentContainer3.addView(createDivider());
        if (!theme.pending) {
            contentContainer3.addView(qualityItem);
            contentContainer3.addView(createDivider());
         }
        contentContainer3.addView(zoomItem);
        contentContainer3.addView(createDivider());
        contentContainer3.addView(countItem);
        contentContainer3.addView(createDivider());
        contentContainer3.addView(brightnessSlider);
        contentContainer3.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame3.addView(contentContainer3);
        frameLayout3.addView(frame3);

        container.addView(frameLayout3);

        FrameLayout frameLayout4 = new FrameLayout(context);
        frameLayout4.setPadding(theme.gapSize.x, theme.gapSize.y,
                theme.gapSize.x, theme.gapSize.y);
        ViewGroup frame4 = OptionsDialog2.createRoundedFrame(context, theme.gap, theme.cardMargin);
        LinearLayout contentContainer4 = new LinearLayout(
                context);
        contentContainer4.setOrientation(LinearLayout.VERTICAL);
        TextView titleView4 =
                createLabelView(strings.fourthSectionTitle());
        titleView4.setPadding(2 * theme.gapSize.x,  2 * theme.gapSize.y,
                theme.gapSize.x, 0);
         container.addView(titleView4);
        contentContainer4.addView(themeItem);

        // The theme row can be used only outside limitedMode and when Analytics allows a choice.
        // Analytics.getMode() must be 0 or 1, because it indexes the two color labels.
        themeItem.setEnabled(!theme.pending && Analytics.modeSelectable);
        
        // resetItem and its divider are added only when Analytics reports a hint available;
        // otherwise themeItem is the section's only row.
        if (Analytics.hintAvailable) {
        	contentContainer4.addView(createDivider());
            contentContainer4.addView(resetItem);
        }
       
        contentContainer4.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame4.addView(contentContainer4);
        frameLayout4.addView(frame4);

        container.addView(frameLayout4);

        // The container goes into the main scroller, the scroller into the header page, and that
        // page becomes the flipper's first child.
        scroller.addView(container);
        scroller.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scroller.setId(60000);
        dialogPage.setContent(scroller);
        flipper.addView(dialogPage, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The dialog's content is the flipper, so pushing or popping pages changes what the whole
        // dialog shows.
        setContentView(flipper, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Slider for the card scale, with one pair of renderer icons at its ends; the remaining
     * arguments pass through to createBitmapSlider unchanged.
     */
    private SliderRow createSlider(float value, boolean enabled, boolean validated, int id) {
        return createBitmapSlider(value,
                CheckRow.getIcon(theme, 0, 4),
                CheckRow.getIcon(theme, 1, 4),
                enabled, validated, id);
    }

    /**
     * Enters from one parent width to the left and stops in place over 500 ms, slowing toward the
     * end; used for the main page as a sub-page is popped.
     */
    private Animation slideInFromLeft() {
        Animation inAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inAnimation.setDuration(500);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        return inAnimation;
    }

    /**
     * Enters from one parent width to the right; paired with slideOutToLeft when a sub-page is
     * pushed.
     */
    private Animation slideInFromRight() {
        Animation inAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inAnimation.setDuration(500);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        return inAnimation;
    }

    /**
     * Leaves toward the left by one parent width; used for the main page as a sub-page is pushed.
     */
    private Animation slideOutToLeft() {
        Animation outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outAnimation.setDuration(500);
        outAnimation.setInterpolator(new DecelerateInterpolator());
        return outAnimation;
    }

    /**
     * Leaves toward the right by one parent width; used for the sub-page being popped.
     */
    private Animation slideOutToRight() {
        Animation outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outAnimation.setDuration(500);
        outAnimation.setInterpolator(new DecelerateInterpolator());
        return outAnimation;
    }

    /**
     * Sizes and places the dialog window exactly over the host view. In multi-window the host's
     * position inside its own window is used, otherwise its position on screen; gravity LEFT|TOP
     * makes x and y offsets from the top-left corner. FLAG_NOT_TOUCH_MODAL lets touches outside
     * the dialog's bounds reach the windows behind it. The width and height written here are what
     * onCheckedChanged compares to tell portrait from landscape.
     */
    private void alignWindow() {
        int[] coordinates = new int[2];
        if (!theme.isMultiWindow()) {
            host.getLocationOnScreen(coordinates);
        } else {
            host.getLocationInWindow(coordinates);
        }
        WindowManager.LayoutParams params =
                getWindow().getAttributes();
        params.width = host.getWidth();
        params.height = host.getHeight();
        params.x = coordinates[0];
        params.y = coordinates[1];
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        getWindow().setAttributes(params);
    }

    /**
     * Builds the page of three checkboxes opened from actionItem. Each box writes its GameOptions
     * field (soundOn, showHints, animate) the moment it changes, so closing the page needs no
     * apply step. The boxes get ids id to id + 2 (100 to 102 from onClick), which no case of
     * onCheckedChanged matches.
     */
    private View buildTogglePage(final int id) {
        String[] titles =
                new String[]{strings.actionFirstTitle(), strings.actionSecondTitle(), strings
                        .actionThirdTitle()};
        final String title = strings.actionTitle();
        final GameOptions options = host.getOptions();

        CommandBar page = new CommandBar(context, theme, title);
        // Its done button goes to onClick, where id 291 pops this page and returns focus to
        // actionItem.
        View doneButton = page.addButton(context, "", 291, 290, this);
        page.addSpacer(context);
        LockableScrollView scroller = theme.createContentView(context);
        VerticalLayout layout = new VerticalLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setPadding(theme.gapSize.x, theme.gapSize.y,
                theme.gapSize.x, theme.gapSize.y);
        ViewGroup frame = OptionsDialog2.createRoundedFrame(context, theme.gap, theme.cardMargin);
        LinearLayout contentContainer = new LinearLayout(
                context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        // As on the main page, the first row passes true in its first flag and the last row true
        // in its second.
        CheckRow firstToggle =  createToggleItem(titles[0], options.soundOn, true, false,  id);
        firstToggle.getCheckBox().setNextFocusUpId(doneButton.getId());
        firstToggle.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean option) {
				options.soundOn = option;
			}});
        contentContainer.addView(firstToggle);
        contentContainer.addView(createDivider());
        CheckRow secondToggle =  createToggleItem(titles[1], options.showHints, false, false,  id + 1);
        secondToggle.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean option) {
				options.showHints = option;
			}});
        contentContainer.addView(secondToggle);
		contentContainer.addView(createDivider());
        CheckRow thirdToggle =  createToggleItem(titles[2], options.animate, false, true,  id + 2);
        thirdToggle.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean option) {
				options.animate = option;
			}});
        contentContainer.addView(thirdToggle);


        contentContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        frame.addView(contentContainer);
        
        frameLayout.addView(frame);

        layout.addView(frameLayout);

        scroller.addView(layout);
        scroller.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        page.setContent(scroller);
        page.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return page;
    }

    /**
     * Builds a row with a title at the start and a value text at the end, backed by a button whose
     * clicks go to onClick. The button takes id i, and its left and right focus targets are
     * itself, so horizontal D-pad presses stay on the row while vertical focus follows the column.
     * Height is theme.buttonHeight with weight 1.
     */
    private ValueRow createValueItem(String name, String value, boolean enabled, boolean multiline,
            int i) {
        int margin = theme.scaleValue(8);
        int height = theme.buttonHeight;
        // The icon width given to every row is the gap minus the card margin, the same two values
        // the rounded frames are built from.
        float imageWidth = (theme.gap - theme.cardMargin);
        
        ValueRow item = new ValueRow(context, theme, enabled, multiline, imageWidth);
    	item.setContentPadding(margin, 0, margin, 0);
    	item.setName(createTitleView(name));
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 1.0f));
        item.setValue(createValueView(value));
        View selectButton = item.getButton();
        selectButton.setOnClickListener(this);
        selectButton.setId(i);
        selectButton.setNextFocusLeftId(i);
        selectButton.setNextFocusRightId(i);
        return item;
    }

    /**
     * Slider for the board zoom, using a different pair of renderer icons from the card scale
     * slider; the other arguments pass through unchanged.
     */
    private SliderRow createRangeSlider(
            float sliderValue, boolean enabled, boolean useValueEnabledState, int i
    ) {
        return createBitmapSlider(
                sliderValue,
                CheckRow.getIcon(theme, 3, 4),
                CheckRow.getIcon(theme, 4, 4),
                enabled, useValueEnabledState, i);
    }

    /**
     * Builds a one-line checkbox row. The check is set before any caller attaches a listener, so
     * the initial value fires none; the checkbox, not the row, takes id i and keeps left and right
     * focus on itself.
     */
    private CheckRow createToggleItem(String optionName, boolean isChecked, boolean enabled, boolean splitLabel, int i) {
        int margin = theme.scaleValue(8);
        int height = theme.buttonHeight;
        float imageWidth = (theme.gap - theme.cardMargin);
        CheckRow item = new CheckRow(context, theme, enabled, splitLabel, imageWidth);
        item.getCheckBox().setChecked(isChecked);
        item.setContentPadding(margin, 0, margin, 0);
        item.setName(createTitleView(optionName));
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 1.0f));
        CompoundButton checkbox = item.getCheckBox();
        checkbox.setId(i);
        checkbox.setNextFocusLeftId(i);
        checkbox.setNextFocusRightId(i);
        return item;
    }

    /**
     * Like createToggleItem, but the name is a title stacked over a smaller hint line, so the row
     * uses theme.dialogHeight instead of theme.buttonHeight.
     */
    private CheckRow createToggleWithSubtitle(
            String primary, String secondary, boolean isChecked, boolean enabled, boolean splitLabel, int i
    ) {
        int margin = theme.scaleValue(8);
        int height = theme.dialogHeight;
        float imageWidth = (theme.gap - theme.cardMargin);
        CheckRow item = new CheckRow(context, theme, enabled, splitLabel, imageWidth);
        item.getCheckBox().setChecked(isChecked);
        item.setContentPadding(margin, 0, margin, 0);
        TextView title = createTitleView(primary);
        TextView subtitle = createHintView(secondary);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(subtitle);
        item.setName(layout);
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 1.0f));
        CompoundButton checkbox = item.getCheckBox();
        checkbox.setId(i);
        checkbox.setNextFocusLeftId(i);
        checkbox.setNextFocusRightId(i);
        return item;
    }

    /**
     * Builds the three-group page opened from countItem: rangeLabels, countLabels and tagLabels
     * get radio ids from titleIds (40, 80, 50), so each button id decodes as group * 10 + index.
     * The passed group becomes groups[0] and is the dialog's currentPanel; the other two groups
     * are local. Its done button goes through a local listener that first applies the second and
     * third groups, then hands the click to onClick, whose case 4 applies the first.
     */
    private View buildOptionsPage(SingleChoiceGroup modeGroup, int[] titleIds) {
        String[] pageTitles = new String[3];
        String title = strings.rangeTitle();
        pageTitles[0] = strings.rangeHeader();
        pageTitles[1] = strings.countHeader();
        pageTitles[2] = strings.tagHeader();

        String[][] groupedOptions =
                new String[][]{rangeLabels, countLabels, tagLabels
                };

        final GameOptions options = host.getOptions();
        // selectedRadio carries the count choice across locking: it is the index restored when the
        // count rows are enabled again and the value saved to undoLimit.
        selectedRadio = options.undoLimit;
        // with the first range choice the count choices are locked to the last one
        int[] selectedIndexes = new int[]{options.timerMode,
                options.timerMode == 0 ? countLabels.length - 1 : selectedRadio, options.hintCount};
        // Group indexes line up with titleIds, groupedOptions and selectedIndexes; only groups[0]
        // is shared with onClick, through currentPanel.
        final SingleChoiceGroup[] groups =
                new SingleChoiceGroup[]{modeGroup, new SingleChoiceGroup(), new SingleChoiceGroup()};

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the done button (id 251) applies anything; the loop starts at 1 because
                // groups[0] is applied by onClick's case 4.
                if (view.getId() == 251) {
                    GameOptions options = host.getOptions();
                    for (int index = 1; index < groups.length; index++) {
                        // Example: the tag choice at index 2 has id 52, so id / 10 gives case 5
                        // and hintCount becomes 2; a count button with id 81 gives case 8.
                        int id = groups[index].getChecked().getId();
                        int optionIndex = id % 10;
                        switch (id / 10) {
                            case 5:
                                options.hintCount = optionIndex;
                                break;
                            case 8:
                                // The board is refreshed only when the undo limit really changes.
                                // undoLimit comes from selectedRadio rather than from the checked
                                // count button, and selectedRadio changes only while the checked
                                // button is enabled.
                                if (options.undoLimit != selectedRadio) {
                                	host.board.refresh();
                                }
                                options.undoLimit = selectedRadio;
                                break;
                        }
                   }
                }
                // Every click, done or not, then reaches the dialog's onClick, which pops the page
                // and applies groups[0].
                OptionsDialog.this.onClick(view);
            }
        };

        CommandBar page = new CommandBar(context, theme, title);
        View doneButton = page.addButton(context, "", 251, 250, listener);
        page.addSpacer(context);
        LockableScrollView scroller = theme.createContentView(context);
        VerticalLayout layout = new VerticalLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        RadioOption[] countRadios = null;

        // One rounded frame per group; titleIds must not be longer than the three groups built
        // above.
        for (int groupIndex = 0; groupIndex < titleIds.length; groupIndex++) {
            int id = titleIds[groupIndex];

            String[] options2 = groupedOptions[groupIndex];
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setPadding(theme.gapSize.x, theme.gapSize.y,
                    theme.gapSize.x, theme.gapSize.y);
             ViewGroup frame = OptionsDialog2.createRoundedFrame(context, theme.gap, theme.cardMargin);
            LinearLayout contentContainer = new LinearLayout(
                    context);
            contentContainer.setOrientation(LinearLayout.VERTICAL);
            TextView titleView =
                    createLabelView(pageTitles[groupIndex]);
            titleView.setPadding(2 * theme.gapSize.x,  2 * theme.gapSize.y, theme.gapSize.x,
                    0);
			// When the renderer's sizeClass is below 3 the count group is not shown, but its
			// radios are still built and registered, so groups[1] still has a checked button when
			// done is pressed.
			if (theme.sizeClass >= 3 || groupIndex != 1)
				layout.addView(titleView);

            int columns = options2.length;
            RadioOption[] radioCategories = new RadioOption[columns];

            for (int i = 0; i < columns; i++) {
                if (i != 0) contentContainer.addView(createDivider());
			    RadioOption optionItem =  createRadioItem(options2[i], i == 0, i == columns - 1);
                groups[groupIndex].register(optionItem.getRadioButton());
                optionItem.setId(i);
                radioCategories[i] = optionItem;
                CompoundButton radioOption = optionItem.getRadioButton();
                radioOption.setId(id + i);
                radioOption.setNextFocusLeftId(id + i);
                radioOption.setNextFocusRightId(id + i);
                // While the first range choice (timerMode 0) is in effect, every count row starts
                // disabled.
                if (groupIndex == 1 && selectedIndexes[0] == 0) {
                    optionItem.setEnabled(false);
                }
                contentContainer.addView(optionItem);
            }
            // The initial choice is checked before the change listeners below are attached, so
            // opening the page fires neither of them.
            radioCategories[selectedIndexes[groupIndex]].getRadioButton().setChecked(true);

            if (groupIndex == 0) {
                radioCategories[0].getRadioButton()
                        .setNextFocusUpId(doneButton.getId());
            }
            if (groupIndex == 1) countRadios = radioCategories;

            contentContainer.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            frame.addView(contentContainer);
            frameLayout.addView(frame);

			if (theme.sizeClass >= 3 || groupIndex != 1)
				layout.addView(frameLayout);
        }
        final RadioOption[] fincountRadio = countRadios;
        // Picking a range choice updates the count group: index 0 disables every count row and
        // checks the last one, and any other index enables them and checks the row at
        // selectedRadio. Example: choosing range 0 checks count index 2 and disables all three
        // count rows.
        groups[0].setChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean option) {
                        if (option) {
                            int group = view.getId();
                            int imageId = group % 10;
                            group = group / 10;
                            // Group 4 is the range group (ids 40 to 42); changes in any other
                            // group do nothing here.
                            if (group == 4) {
                                boolean enabled = (imageId == 0 ? false : true);
                                for (int i = 0; i < fincountRadio.length; i++) {
                                    fincountRadio[i].setEnabled(enabled);
                                }
                                RadioOption target = enabled ? fincountRadio[OptionsDialog.this.selectedRadio] :
                                        fincountRadio[fincountRadio.length-1];

                                target.getRadioButton().setChecked(true);

                            }
                        }
                    }
                }
        );
        groups[1].setChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean option) {
                        // Remembers the count index only when the checked button is enabled.
                        if (view.isEnabled()) selectedRadio = view.getId() % 10;
                    }
                }
        );
        scroller.addView(layout);
        scroller.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        page.setContent(scroller);

        page.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return page;
    }

    /**
     * Secondary text in semi-transparent white at the smaller theme.paddingSmall size; subSequence
     * passes the whole string, so a null text throws.
     */
    private TextView createHintView(String text) {
        TextView view = new TextView(context);
        view.setTextColor(0xafffffff);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.paddingSmall);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    /**
     * Section title text in semi-transparent white at theme.textSize.
     */
    private TextView createLabelView(String text) {
        TextView view = new TextView(context);
        view.setTextColor(0xafffffff);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.textSize);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    /**
     * Row name in opaque white at theme.textSize.
     */
    private TextView createTitleView(String text) {
        TextView view = new TextView(context);
        view.setTextColor(0xffffffff);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.textSize);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    /**
     * Builds a one-line radio row; isFirst and isLast tell RadioOption where the row sits in its
     * frame. The caller registers the radio button with a group and gives it an id.
     */
    private RadioOption createRadioItem(String optionLabel, boolean isFirst, boolean isLast) {
        int margin = theme.scaleValue(8);
        int height = theme.buttonHeight;
        float imageWidth = (theme.gap - theme.cardMargin);
        RadioOption item = new RadioOption(context, theme, isFirst, isLast, imageWidth);
        item.setContentPadding(margin, 0, margin, 0);
        item.setName(createTitleView(optionLabel));
        item.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height, 1.0f));
        return item;
    }

    /**
     * Radio row with a title and a hint line stacked vertically, so it uses theme.dialogHeight
     * instead of theme.buttonHeight.
     */
    private RadioOption createRadioWithSubtitle(
            String groupLabel, String optionLabel, boolean isFirst, boolean isLast
    ) {
        int margin = theme.scaleValue(8);
        int height = theme.dialogHeight;
        float imageWidth = (theme.gap - theme.cardMargin);
        RadioOption item = new RadioOption(context, theme, isFirst, isLast, imageWidth);
        item.setContentPadding(margin, 0, margin, 0);
        TextView title = createTitleView(groupLabel);
        TextView subtitle = createHintView(optionLabel);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(subtitle);
        item.setName(layout);
        item.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height, 1.0f));
        return item;
    }


    /**
     * Builds a single-group radio page with no hint lines: the details array holds only nulls, so
     * every row takes the one-line form.
     */
    private View buildChoicePage(String str, SingleChoiceGroup buttonGroup, String[] strings,
                                 int index,
                                 int startId) {
        return buildChoicePageWithDetails(str, buttonGroup, strings, new String[strings.length], index,
                startId);
    }

    /**
     * Builds a radio page for one group: row i shows strings[i], with details[i] as a hint line
     * when non-null, and its radio button gets id startId + i so onClick can recover the group
     * from id / 10. selectedIndex must be a valid row and details at least as long as strings. The
     * done button is built with 251, the id onClick's pop-and-apply branch matches.
     */
    private View buildChoicePageWithDetails(
            String str,
            SingleChoiceGroup buttonGroup,
            String[] strings,
            String[] details,
            int selectedIndex,
            int startId
    ) {
        CommandBar page = new CommandBar(context, theme, str);
        View doneButton = page.addButton(context, "", 251, 250, this);
        page.addSpacer(context);
        LockableScrollView scroller = theme.createContentView(context);
        VerticalLayout layout = new VerticalLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setPadding(theme.gapSize.x, theme.gapSize.y,
                theme.gapSize.x, theme.gapSize.y);
        ViewGroup frame = OptionsDialog2.createRoundedFrame(context, theme.gap, theme.cardMargin);
        LinearLayout contentContainer = new LinearLayout(
                context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        int columns = strings.length;
        RadioOption[] radioOptions = new RadioOption[columns];


        for (int i = 0; i < columns; i++) {
            if (i != 0) contentContainer.addView(createDivider());
            RadioOption optionItem;
            String detail = details[i];
            if (detail == null) {
                optionItem =  createRadioItem(strings[i], i == 0, i == columns - 1);
            } else {
                optionItem = createRadioWithSubtitle(strings[i], detail, i == 0, i == columns - 1);
            }
            buttonGroup.register(optionItem.getRadioButton());
            optionItem.setId(i);
            radioOptions[i] = optionItem;
            CompoundButton radioOption = optionItem.getRadioButton();
            radioOption.setId(startId + i);
            radioOption.setNextFocusLeftId(startId + i);
            radioOption.setNextFocusRightId(startId + i);
            contentContainer.addView(optionItem);
        }

        // Checked before the caller attaches the group's change listener, so opening the page does
        // not report a change.
        radioOptions[selectedIndex].getRadioButton().setChecked(true);

        contentContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        frame.addView(contentContainer);
        frameLayout.addView(frame);

        layout.addView(frameLayout);

        scroller.addView(layout);
        scroller.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        page.setContent(scroller);
        page.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Pressing up from the first row moves focus to the done button.
        radioOptions[0].getRadioButton().setNextFocusUpId(doneButton.getId());

        return page;
    }

    /**
     * Builds a slider row with a bitmap at each end, tied to the main page's scroller field, so it
     * must run after that field is assigned. Its button reports clicks to onClick with id i and
     * keeps left and right focus on itself.
     */
    private SliderRow createBitmapSlider(float sliderValue, Bitmap startBitmap, Bitmap endBitmap, boolean enabled, boolean useValueEnabledState,
            int i) {
        int margin = theme.scaleValue(8);
        int height = theme.buttonHeight;
        float imageWidth = (theme.gap - theme.cardMargin);
        SliderRow item = new SliderRow(context, theme, scroller, startBitmap, endBitmap, enabled, useValueEnabledState, imageWidth);
        item.setContentPadding(margin, 0, margin, 0);
        item.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height, 1.0f));
        View selectButton = item.getButton();
        selectButton.setOnClickListener(this);
        selectButton.setId(i);
        selectButton.setNextFocusLeftId(i);
        selectButton.setNextFocusRightId(i);
        item.setValue(sliderValue);
        return item;
    }

    /**
     * A one-pixel line of faint white placed between rows.
     */
    private View createDivider() {
        View view = new View(context);
        view.setBackgroundDrawable(new PaintDrawable(0x40ffffff));
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1, 1.0f));
        return view;
    }


    /**
     * Value text in semi-transparent white with scaled right padding, shown at the end of a value
     * row and replaced by onClick when a choice changes.
     */
    private TextView createValueView(String str) {
        TextView view = new TextView(context);
        view.setTextColor(0xafffffff);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.textSize);
        view.setText(str.subSequence(0, str.length()));
        view.setTypeface(Typeface.DEFAULT);
        view.setPadding(0, 0, theme.scaleValue(10),
                0);
        return view;
    }

    /**
     * Builds, without showing, a popup with the info text centered in a bordered frame; its theme
     * follows whether the host window is fullscreen. It consumes every key and touch event: a
     * key-up of D-pad center or back, or any touch release anywhere, dismisses it, and nothing
     * reaches the views beneath. Each resize copies the host window's fullscreen flag onto the
     * popup window.
     */
    public Dialog createInfoDialog() {
        final Dialog dialog =
                new Dialog(context, (theme.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?  R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen) {
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        // Key-downs and all other keys are swallowed with no effect.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                                    || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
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
        String info = strings.infoText();

        TextView infoLabel = new TextView(context);
        infoLabel.setTextColor(0xffffffff);
        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.textSize);
        infoLabel.setText(info.subSequence(0, info.length()));
        infoLabel.setTypeface(Typeface.DEFAULT);
        infoLabel.setPadding(theme.gapSize.x, theme.gapSize.y,
                theme.gapSize.x, theme.gapSize.y);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setBackgroundDrawable(new PaintDrawable(0x00000000));
        BorderedFrame modal = new BorderedFrame(context, theme);
        modal.addView(infoLabel);

        modal.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout layout = new LinearLayout(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // Mirrors the host window's FLAG_FULLSCREEN on each size change, so the popup
                // keeps matching if the host toggles fullscreen after the theme was chosen.
                if ((theme.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    dialog.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else {
                    dialog
                            .getWindow()
                            .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        layout.setGravity(Gravity.CENTER);
        layout.addView(modal);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Same popup as createInfoDialog but with the notice text; shown when a mode choice or
     * firstToggle conflicts with a game in progress.
     */
    public Dialog createNoticeDialog() {
        final Dialog dialog =
                new Dialog(context, (theme.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen) {
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                                    || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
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

        TextView noticeLabel = new TextView(context);
        noticeLabel.setTextColor(0xffffffff);
        noticeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.textSize);
        noticeLabel.setText(text.subSequence(0, text.length()));
        noticeLabel.setTypeface(Typeface.DEFAULT);
        noticeLabel.setPadding(theme.gapSize.x, theme.gapSize.y,
                theme.gapSize.x, theme.gapSize.y);
        noticeLabel.setGravity(Gravity.CENTER);
        noticeLabel.setBackgroundDrawable(new PaintDrawable(0x00000000));
        BorderedFrame modal = new BorderedFrame(context, theme);
        modal.addView(noticeLabel);

        modal.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout layout = new LinearLayout(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((theme.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    dialog.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else {
                    dialog
                            .getWindow()
                            .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        layout.setGravity(Gravity.CENTER);
        layout.addView(modal);
        dialog.setContentView(layout);
        return dialog;
    }


    /**
     * Re-applies the renderer's current background and realigns the window over the host, for
     * callers after the host changes size or theme.
     */
    public void refreshLayout() {
        flipper.setBackgroundDrawable(theme.backgroundDrawable);
        alignWindow();
    }

    /**
     * Receives check changes from the mode, zoom, quality and color groups while their page is
     * open, before done is pressed, and ignores uncheck events. Mode (group 1) only warns, zoom
     * (group 3) applies the renderer theme at once, quality (group 9) applies the status bar mode
     * and the window's fullscreen flag at once, and the color group (id / 10 gives 20) has no case
     * here.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean newState) {
        if (newState) {
            // button ids are group * 10 + index
            int id = view.getId();
            int index = id % 10;
            switch (id / 10) {
                case 1:
                    // Warns only when the chosen mode differs from the running game's type and the
                    // model state is non-zero; the choice stays pending in the page.
                    if (index != host.model.getGameType()) {
                        if (host.model.getState() != 0) {
                            Dialog dialog = createNoticeDialog();
                            dialog.show();
                        }
                    }
                    break;
                case 3:
                    // Applies the new theme right away and repaints every page in the flipper,
                    // then clears the host's menu.
                    if (theme.theme != index) {
                        theme.setTheme(index);
                        int count = flipper.getChildCount();
                        for (int childIndex = 0; childIndex < count; childIndex++) {
                            CommandBar child =
                                    (CommandBar) flipper.getChildAt(childIndex);
                            child.setRowColor(theme.shadowColor);
                        }
                        flipper.setBackgroundDrawable(theme.backgroundDrawable);
                        host.hideMenuAndClear();
                    }
                    break;
                case 9:

                    // Window decision, using the renderer's statusBarMode after the call: mode 2
                    // or multi-window clears fullscreen; mode 1 clears it only when the window,
                    // sized to the host by alignWindow, is taller than wide; every other case sets
                    // it. Example: mode 1 at 1080 by 1920 clears, at 1920 by 1080 sets; mode 0
                    // sets unless in multi-window.
                    theme.setStatusBarMode(index);
                    Window window = getWindow();
                    if (theme.statusBarMode == 2 || theme.isMultiWindow()) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else if (theme.statusBarMode == 1 && (window.getAttributes().width < window.getAttributes().height)) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        window.setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches by view: a row button pushes its sub-page, id 201 saves and closes, 291 pops the
     * toggle page, 251 pops a radio page and applies its choice, and reset and the zoom slider act
     * without changing pages. Push branches fill outAnimation and listener and fall through to the
     * shared tail; every other branch returns early.
     */
    @Override
    public void onClick(View view) {
        Animation outAnimation = null;
        Animation.AnimationListener listener = null;
        // Each push branch makes a fresh group, records it in currentPanel, adds the page on top,
        // and sets right-to-left animations.
        if (view == modeItem.getButton()) {
            SingleChoiceGroup buttonGroup1 = new SingleChoiceGroup();
            String str = strings.modeTitle();
            currentPanel = buttonGroup1;
            final View page = buildChoicePage(str, buttonGroup1,
                    modeLabels, modeIndex, 10);
            // The listener is set after buildChoicePage has checked the current mode, so opening
            // the page shows no notice.
            buttonGroup1.setChangeListener(this);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());
            outAnimation = flipper.getOutAnimation();
            // When the slide starts, the main scrollbar is hidden and focus moves to the new page;
            // the pop branches turn the scrollbar back on.
            listener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scroller.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            };
        } else if (view == zoomItem.getButton()) {
            SingleChoiceGroup buttonGroup1 = new SingleChoiceGroup();
            String str = strings.zoomTitle();
            currentPanel = buttonGroup1;
            final View page = buildChoicePage(str, buttonGroup1, zoomLabels,
                    theme.theme, 30);
            buttonGroup1.setChangeListener(this);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());
            outAnimation = flipper.getOutAnimation();
            listener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scroller.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            };
        } else if (view == countItem.getButton()) {
            // The options page sets its own group listeners, so none from this class is added
            // here.
            SingleChoiceGroup buttonGroup1 = new SingleChoiceGroup();
            currentPanel = buttonGroup1;
            final View page = buildOptionsPage(buttonGroup1, new int[] {
                    40, 80, 50 });
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());
            outAnimation = flipper.getOutAnimation();
            listener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scroller.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            };
        } else if (view == rangeItem.getButton()) {
            // The range and speed pages get no change listener; their choice applies only when
            // done is pressed.
            SingleChoiceGroup buttonGroup1 = new SingleChoiceGroup();
            String str = strings.leftTitle();
            currentPanel = buttonGroup1;
            final View page = buildChoicePage(str, buttonGroup1,
                    leftLabels, host.getOptions().scoreMode, 60);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());
            outAnimation = flipper.getOutAnimation();
            listener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scroller.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            };
        } else if (view == speedItem.getButton()) {
            SingleChoiceGroup buttonGroup1 = new SingleChoiceGroup();
            String str = strings.speedTitle();
            currentPanel = buttonGroup1;
            final View page = buildChoicePage(str, buttonGroup1,
                    speedLabels, host.getOptions().orientation, 70);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());
            outAnimation = flipper.getOutAnimation();
            listener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scroller.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            };
        } else if (view == qualityItem.getButton()) {
            SingleChoiceGroup buttonGroup1 = new SingleChoiceGroup();
            String str = strings.qualityTitle();
            currentPanel = buttonGroup1;
            final View page = buildChoicePage(str, buttonGroup1,
                    qualityLabels, theme.statusBarMode, 90);
            buttonGroup1.setChangeListener(this);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());
            outAnimation = flipper.getOutAnimation();
            listener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scroller.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            };
        } else if (view == actionItem.getButton()) {
            // The toggle page has no radio group, so currentPanel is left as it was; it closes
            // through id 291, which does not read currentPanel.
            final View page = buildTogglePage(100);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());
            outAnimation = flipper.getOutAnimation();
            listener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scroller.setVerticalScrollBarEnabled(false);
                    page.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            };
        } else if (view == themeItem.getButton()) {
            // The color page attaches its listener and starts the slide itself instead of using
            // the shared tail, and does not move focus to the new page.
            SingleChoiceGroup buttonGroup1 = new SingleChoiceGroup();
            String str = strings.colorTitle();
            currentPanel = buttonGroup1;
            final View page = buildChoicePage(str, buttonGroup1,
            		colorLabels, Analytics.getMode(), 200);
            buttonGroup1.setChangeListener(this);
            flipper.addView(page);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());
            flipper.getOutAnimation().setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scroller.setVerticalScrollBarEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            flipper.showNext();
            return;
        } else if (view == resetItem.getButton()) {
        	// Opens Analytics with a null argument and leaves the dialog open on the main page.
        	Analytics.getInstance().open(null);
        	return;
        } else if (view == brightnessSlider.getButton()) {
        	createInfoDialog().show();
        	return;
        } else if (view.getId() == 201) {
            // Only here are the main page's checkboxes, sliders, modeIndex and secondFlag written
            // to GameOptions; the dialog is dismissed before the host receives command 201.
            GameOptions options = host.getOptions();
            options.saveOnExit = thirdToggle.getCheckBox().isChecked();
            options.fullscreen = fourthToggle.getCheckBox().isChecked();
            options.useLargeCards = fifthToggle.getCheckBox().isChecked();
            options.cardScale = scaleSlider.getValue();
            options.deal = modeIndex;
            options.drawThree = firstToggle.getCheckBox().isChecked();
            options.autoMove = secondFlag;
            if (host.board.getZoom() != brightnessSlider.getValue()) host.board.setZoom(brightnessSlider.getValue());
            dismiss();
            host.onCommand(201, view);
            return;
        } else if (view.getId() == 291) {
            // Pop: the main page slides in from the left while the sub-page slides out to the
            // right, and the scrollbar returns when that slide ends. showPrevious runs before the
            // top page is removed.
            flipper.setInAnimation(slideInFromLeft());
            flipper.setOutAnimation(slideOutToRight());
            flipper.getOutAnimation().setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    scroller
                            .setVerticalScrollBarEnabled(true);
                }
            });
            flipper.showPrevious();
            // Removes the toggle page, the last child, leaving the main page alone in the flipper.
            flipper.removeViewAt(flipper.getChildCount() - 1);
            actionItem.requestFocus();
            return;
        } else if (view.getId() == 251) {
            GameOptions properties = host.getOptions();
            flipper.setInAnimation(slideInFromLeft());
            flipper.setOutAnimation(slideOutToRight());
            flipper.getOutAnimation().setAnimationListener(
                    new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            scroller
                                    .setVerticalScrollBarEnabled(true);
                        }
                    });
            flipper.showPrevious();
            // Same pop as for 291; the closed page's choice is applied below.
            flipper.removeViewAt(flipper.getChildCount() - 1);
            View focusTarget = null;
            // Decodes the checked button of the closed page: zoom index 4 has id 34, giving case 3
            // and index 4; color ids start at 200, so they give case 20.
            int selectedId = currentPanel.getChecked().getId();
            int itemIndex = selectedId % 10;
            String label;
            switch (selectedId / 10) {
                case 1:
                    // Mode only updates the label and modeIndex; options.deal changes when the
                    // main page is saved.
                    if (modeIndex != itemIndex) {
                        label = modeLabels[itemIndex];
                        ((TextView) modeItem.getValue()).setText(label.subSequence(0, label.length()));
                        modeIndex = itemIndex;
                    }
                    focusTarget = modeItem;
                    break;
                case 6:
                    // scoreMode, orientation and timerMode are written straight to GameOptions
                    // here, before the main done action; the label changes only when the value
                    // did.
                    if (properties.scoreMode != itemIndex) {
                        label = leftLabels[itemIndex];
                        ((TextView) rangeItem.getValue()).setText(label.subSequence(0, label.length()));
                        properties.scoreMode = itemIndex;
                    }
                    focusTarget = rangeItem;
                    break;
                case 7:
                    if (properties.orientation != itemIndex) {
                        label = speedLabels[itemIndex];
                        ((TextView) speedItem.getValue()).setText(label.subSequence(0, label.length()));
                        properties.orientation = itemIndex;
                    }
                    focusTarget = speedItem;
                    break;
                // Quality re-applies the status bar mode even when unchanged; when a different
                // mode was checked, onCheckedChanged already applied it along with the window
                // flags.
                case 9:
                    label = qualityLabels[itemIndex];
                    ((TextView) qualityItem.getValue()).setText(label.subSequence(0, label.length()));
                    theme.setStatusBarMode(itemIndex);
                    focusTarget = qualityItem;
                    break;
                case 3:
                    // The theme was already applied by onCheckedChanged; here only the label and
                    // zoomIndex follow.
                    if (zoomIndex != itemIndex) {
                        label = zoomLabels[itemIndex];
                        ((TextView) zoomItem.getValue()).setText(label.subSequence(0, label.length()));
                        zoomIndex = itemIndex;
                    }
                    focusTarget = zoomItem;
                    break;
                case 4:
                    if (properties.timerMode != itemIndex) {
                        label = rangeLabels[itemIndex];
                        ((TextView) countItem.getValue()).setText(label.subSequence(0, label.length()));
                        properties.timerMode = itemIndex;
                        // A new timer mode refreshes the board at once.
                        host.board.refresh();
                    }
                    focusTarget = countItem;
                    break;
                // Color writes to Analytics and reads the mode back for the label, then returns
                // without moving focus.
                case 20:
                    Analytics.setMode(itemIndex);
                    label = colorLabels[Analytics.getMode()];
                    ((TextView) themeItem.getValue()).setText(label.subSequence(0, label.length()));
                    return;
                // Any other group returns here, so focusTarget is non-null when focus is requested
                // below.
                default:
                    return;
            }
            focusTarget.requestFocus();
            return;
        } else {
            return;
        }
        // Shared tail of the push branches: attach the listener to the out animation and show the
        // page just added.
        outAnimation.setAnimationListener(listener);
        flipper.showNext();
    }


    /**
     * Aligns the window over the host each time the dialog starts, since the host may have moved
     * or resized since the last showing.
     */
    @Override
    protected void onStart() {
        alignWindow();
    }
}
