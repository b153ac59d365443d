/*
 * Shows the game's settings as a dialog laid over the host view. A pager holds the main panel of
 * check, value and slider rows, grouped into framed sections. Tapping a value row builds a
 * radio-list sub-page, stores its choice group in currentPage, adds the page to the pager and
 * slides it in. The sub-page's back action (id 251) slides back, removes the page and decodes the
 * checked radio's id to update the options and the row's label. Theme and status-bar choices also
 * take effect at once through onCheckedChanged. The main page's check boxes and sliders reach the
 * Settings object only when the close action (id 201) runs.
 */
package app.freecell;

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
import app.model.Offset;
import app.game.CommandBar;
import app.lang.LocalizedStrings;

/**
 * Implements both listener interfaces on the dialog itself. onClick serves value rows, slider
 * buttons and both header actions, while onCheckedChanged is registered only on the theme and
 * status-bar sub-page groups (and two groups whose ids it ignores).
 */
public class OptionsDialog extends Dialog implements View.OnClickListener,
										CompoundButton.OnCheckedChangeListener{
	private final Context context;
	/**
	 * Renderer taken from the host view; it supplies sizes, gaps, theme, background and the window
	 * used to choose popup themes.
	 */
	private final BaseRenderer settings;
	private final LocalizedStrings strings;
	private final FreecellView host;
	/**
	 * Check rows whose state is copied into Settings only in the close branch of onClick, so
	 * toggling them alone changes nothing stored.
	 */
	private final CheckRow firstCheckRow, secondCheckRow, thirdCheckRow, fifthCheckRow;
	private final CheckRow fourteenthCheckRow;
	/**
	 * Value rows show the label of the current choice; clicking one opens a sub-page, and the back
	 * branch of onClick rewrites the label from the checked radio.
	 */
	private final ValueRow firstChoiceRow, secondChoiceRow;
	private final ValueRow speedChoiceRow, sizeChoiceRow, layoutChoiceRow;
	private final ValueRow alignChoiceRow;
	private final ValueRow sortChoiceRow, flagRow;
	/**
	 * sliderRow edits options.scale and is enabled only while fourteenthCheckRow is checked;
	 * sliderValueRow shows and edits the board zoom.
	 */
	private final SliderRow sliderRow, sliderValueRow;
	/**
	 * Choice group of the sub-page now in the pager; replaced on every open and read by the back
	 * branch to find the picked entry.
	 */
	private SingleChoiceGroup currentPage;
	/**
	 * Pager whose child 0 is the main panel; an opened sub-page is added after it and removed
	 * again on back.
	 */
	private final SequencedViewAnimator pager;
	/**
	 * selectedLayout mirrors the theme shown in layoutChoiceRow's label. selectedIndex holds the
	 * scoring choice of the tabbed page apart from its checked radio, because that list is forced
	 * to its last entry while disabled.
	 */
	private int selectedLayout, selectedIndex;
	/**
	 * Main page scroll container, also handed to every SliderRow; its scrollbar is hidden while a
	 * sub-page slides in and restored after the slide back.
	 */
	private final LockableScrollView scroller;
	/**
	 * Label arrays indexed directly by stored option values, so a stored value outside an array's
	 * range throws during construction. Radio ids encode the index as the units digit, so no list
	 * may grow past ten entries.
	 */
	private String[] fontSizeNames, speedNames, sizeNames, layoutNames, alignNames;
	private String[] spacingNames, modeNames, backgroundNames, sortNames;

	/**
	 * Builds every row and the four framed sections, then installs the pager as the content view.
	 * scroller must be assigned before any slider row is created, because createBitmapSliderRow
	 * reads that field.
	 */
	public OptionsDialog(Context context, final FreecellView host) {
		super(context, R.style.Theme_Options);
		this.context = context;
		this.host = host;
		settings = host.host;

		// Localized strings come from the host's Settings object, which is fetched again below as
		// options.
		strings = host.getOptions().locale;
		// The pager starts with the renderer's background and gets it again in refresh and after a
		// theme change.
		pager = new SequencedViewAnimator(settings.activity);
		pager.setBackgroundDrawable(settings.backgroundDrawable);

		// option names
		backgroundNames = new String[3];
		fontSizeNames = new String[3];
		speedNames = new String[3];
		sizeNames = new String[3];
		layoutNames = new String[6];
		alignNames = new String[3];
		spacingNames = new String[3];
		modeNames = new String[4];
		sortNames = new String[2];

		// create the main layout page
		CommandBar panel0 = new CommandBar(context, settings, strings.optionsTitle());
		// Header button whose click reaches onClick; the close branch there is chosen by id 201.
		View button = panel0.addButton(context, "", 201, 200, this);

		panel0.addSpacer(context);
		scroller = settings.createContentView(context);
		VerticalLayout layout = new VerticalLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		Settings options = host.getOptions();

		backgroundNames[0] = strings.firstBackgroundName();
		backgroundNames[1] = strings.secondBackgroundName();
		backgroundNames[2] = strings.thirdBackgroundName();

		fontSizeNames[0] = strings.firstFontSizeName();
		fontSizeNames[1] = strings.secondFontSizeName();
		fontSizeNames[2] = strings.thirdFontSizeName();

		speedNames[0] = strings.firstSpeedName();
		speedNames[1] = strings.secondSpeedName();
		speedNames[2] = strings.sharedChoiceName();

		sizeNames[0] = strings.firstSizeName();
		sizeNames[1] = strings.sharedChoiceName();
		sizeNames[2] = strings.thirdSizeName();

		layoutNames[0] = strings.firstLayoutName();
		layoutNames[1] = strings.secondLayoutName();
		layoutNames[2] = strings.thirdLayoutName();
		layoutNames[3] = strings.fourthLayoutName();
		layoutNames[4] = strings.fifthLayoutName();
		layoutNames[5] = strings.sixthLayoutName();

		alignNames[0] = strings.firstAlignName();
		alignNames[1] = strings.secondAlignName();
		alignNames[2] = strings.thirdAlignName();

		spacingNames[0] = strings.firstSpacingName();
		spacingNames[1] = strings.secondSpacingName();
		spacingNames[2] = strings.thirdSpacingName();

		modeNames[0] = strings.firstModeName();
		modeNames[1] = strings.secondModeName();
		modeNames[2] = strings.thirdModeName();
		modeNames[3] = strings.fourthModeName();

		sortNames[0] = strings.firstSortName();
		sortNames[1] = strings.secondSortName();

		// generate entries
		firstCheckRow = createCheckRow(strings.animateLabel(), options.animate, true, false, 60001);
		// The confirmation popup is wired only once the game has moves. It shows whenever the box
		// is switched to a state different from isTrackMoves, in either direction.
		if (host.game.getMoveCount() != 0)
			firstCheckRow.getCheckBox().setOnCheckedChangeListener
				(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton button, boolean isChecked){
						if (host.game.isTrackMoves() != isChecked)
							createTextDialog().show();
					}
				});

		// Ids 60001 to 60015 go to each row's focusable control. The two booleans before each id
		// are true exactly when the row is first or last in its frame, so keep them in step when
		// rows move.
		firstChoiceRow = createValueRow(strings.cardStyleTitle(true), fontSizeNames
											[options.cardStyle], false, false, 60002);

		secondCheckRow = createCheckRow(strings.confirmExitLabel(),
											options.confirmExit, false, false, 60003);

		thirdCheckRow = createCheckRowWithSubtitle(strings.keepScreenOnLabel(), strings.keepScreenOnHint(),
									options.keepScreenOn, false, true, 60004);

		secondChoiceRow = createValueRow(strings.drawCountTitle(), backgroundNames[options.drawCount],
										true, false, 60005);

		fourteenthCheckRow = createCheckRow(strings.autoScaleLabel(),
				options.autoScale, false, false, 60006);
		// The listener reads the sliderRow field when it fires, which is only after a user toggle,
		// so assigning sliderRow further down is fine.
		fourteenthCheckRow.getCheckBox().setOnCheckedChangeListener
				(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean isChecked) {
						sliderRow.setEnabled(isChecked);
					}
				});

		// The last-row flag is settings.pending because fifthCheckRow is left out when pending,
		// making this slider the final row of its frame.
		sliderRow = createLeftSliderRow(options.scale,
				false, settings.pending, 60007);
		// The initial enabled state matches the stored autoScale value, after which the listener
		// above keeps it in step.
		sliderRow.setEnabled(options.autoScale);

		fifthCheckRow = createCheckRowWithSubtitle(strings.keepScoreLabel(),
				strings.keepScoreHint(), options.keepScore , false, true, 60008);

		speedChoiceRow = createValueRow(strings.orientationTitle(), speedNames[options.orientation], true,
										false, 60009);
		// The status bar label is indexed by the renderer's statusBarMode rather than by a
		// Settings field.
		sizeChoiceRow = createValueRow(strings.statusBarTitle(), sizeNames[
		                                                      settings.statusBarMode], false, false, 60010);
		// Seeded from the live theme so the back branch can tell whether the label needs
		// rewriting.
		selectedLayout = settings.theme;

		// The first-row flag is settings.pending because the orientation and status-bar rows above
		// it are omitted when pending.
		layoutChoiceRow = createValueRow(strings.themeTitle(), layoutNames
				[selectedLayout], settings.pending, false, 60011);

		alignChoiceRow = createValueRow(strings.dealSpeedTitle(), alignNames[
		                          	options.dealSpeed], false, false, 60012);

		// Reads the board's current zoom; the frame of section three refreshes it when its size
		// changes.
		sliderValueRow = createSliderRow(host.board.getZoom(), false, true, 60013);
		// The last-row flag !Analytics.hintAvailable matches flagRow being appended below only
		// when hints are available.
		sortChoiceRow = createValueRow(strings.sortTitle(), sortNames[Analytics.getMode()],
				true, !Analytics.hintAvailable, 60014);
		// Has an empty value label; clicking it opens the analytics screen instead of a sub-page.
		flagRow = createValueRow(strings.flagLabel(), "", false, true, 60015);

		// render page 0
		FrameLayout page = new FrameLayout(context);
		// Each section is a padded FrameLayout holding a rounded frame, which holds a vertical
		// list of rows and dividers. The section title is added to the outer layout before its
		// frame, so it sits above it.
		Offset
		gapSize = settings.gapSize;
		int
		x = gapSize.x,
		y = gapSize.y;
		page.setPadding(x, y, x, y);

		ViewGroup view = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
		LinearLayout subLayout = new LinearLayout(context);
		subLayout.setOrientation(LinearLayout.VERTICAL);
		TextView title = makeDimLabel(strings.firstSectionTitle());
		gapSize = settings.gapSize;
		x = gapSize.x;
		y = gapSize.y;
		// The title gets twice the gap on its left and top and none below, so it hugs the frame
		// beneath it.
		title.setPadding(2 * x, 2 * y, x, 0);
		layout.addView(title);
		// Pressing up on the d-pad from the first row moves focus to the header button.
		firstCheckRow.getCheckBox().setNextFocusUpId(button.getId());
		subLayout.addView(firstCheckRow);
		subLayout.addView(createDivider());
		subLayout.addView(firstChoiceRow);
		subLayout.addView(createDivider());
		subLayout.addView(secondCheckRow);
		subLayout.addView(createDivider());
		subLayout.addView(thirdCheckRow);

		subLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		view.addView(subLayout);
		page.addView(view);
		layout.addView(page);

		// render page 1
		page = new FrameLayout(context);
		gapSize = settings.gapSize;
		x = gapSize.x;
		y = gapSize.y;
		page.setPadding(x, y, x, y);
		view = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
		subLayout = new LinearLayout(context);
		subLayout.setOrientation(LinearLayout.VERTICAL);
		title = makeDimLabel(strings.secondSectionTitle());
		gapSize = settings.gapSize;
		x = gapSize.x;
		y = gapSize.y;
		title.setPadding(2 * x, 2 * y, x, 0);
		layout.addView(title);
		subLayout.addView(secondChoiceRow);
		subLayout.addView(createDivider());
		subLayout.addView(fourteenthCheckRow);
		subLayout.addView(createDivider());
		subLayout.addView(sliderRow);
		// Without this row when pending, sliderRow closes the frame, which is why its last-row
		// flag is settings.pending.
		if (!settings.pending){
			subLayout.addView(createDivider());
			subLayout.addView(fifthCheckRow);
		}
		subLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		view.addView(subLayout);
		page.addView(view);
		layout.addView(page);

		// render page 2
		page = new FrameLayout(context){
			protected void onSizeChanged(int x, int y, int oldx, int oldy){
				super.onSizeChanged(x, y, oldx, oldy);
				sliderValueRow.setValue(host.board.getZoom());
			}
		};
		gapSize = settings.gapSize;
		x = gapSize.x;
		y = gapSize.y;
		page.setPadding(x, y, x, y);
		view = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
		subLayout = new LinearLayout(context);
		subLayout.setOrientation(LinearLayout.VERTICAL);
		title = makeDimLabel(strings.thirdSectionTitle());
		gapSize = settings.gapSize;
		x = gapSize.x;
		y = gapSize.y;
		title.setPadding(2 * x, 2 * y, x, 0);
		layout.addView(title);
		// Orientation and status bar rows are hidden when pending; layoutChoiceRow then opens the
		// frame.
		if (!settings.pending){
			subLayout.addView(speedChoiceRow);
			subLayout.addView(createDivider());
			subLayout.addView(sizeChoiceRow);
			subLayout.addView(createDivider());
		}
		subLayout.addView(layoutChoiceRow);
		subLayout.addView(createDivider());
		subLayout.addView(alignChoiceRow);
		subLayout.addView(createDivider());
		subLayout.addView(sliderValueRow);

		subLayout.setLayoutParams(new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.FILL_PARENT,
											ViewGroup.LayoutParams.FILL_PARENT));
		view.addView(subLayout);
		page.addView(view);
		layout.addView(page);

		// render page 3
		page = new FrameLayout(context);
		gapSize = settings.gapSize;
		x = gapSize.x;
		y = gapSize.y;
		page.setPadding(x, y, x, y);
		view = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
		subLayout = new LinearLayout(context);
		subLayout.setOrientation(LinearLayout.VERTICAL);
		title = makeDimLabel(strings.fourthSectionTitle());
		gapSize = settings.gapSize;
		x = gapSize.x;
		y = gapSize.y;
		title.setPadding(2 * x, 2 * y, x, 0);
		layout.addView(title);
		subLayout.addView(sortChoiceRow);
		// The sort row is disabled while pending or when Analytics reports the mode as not
		// selectable.
		sortChoiceRow.setEnabled(!settings.pending && Analytics.modeSelectable);
		// flagRow and its divider appear only when hints are available, matching the last-row flag
		// given to sortChoiceRow.
		if (Analytics.hintAvailable){
			subLayout.addView(createDivider());
			subLayout.addView(flagRow);
		}

		subLayout.setLayoutParams(new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.FILL_PARENT,
											ViewGroup.LayoutParams.FILL_PARENT));
		view.addView(subLayout);
		page.addView(view);
		layout.addView(page);

		scroller.addView(layout);
		scroller.setLayoutParams(new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT));

		// Fixed id for the main scroll view.
		scroller.setId(60000);
		panel0.setContent(scroller);

		// The main panel becomes pager child 0; sub-pages are always added after it.
		pager.addView(panel0,
					new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

		// Fills the dialog; positionWindow later sizes the dialog window to the host view.
		setContentView(pager, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Slides a view in horizontally from one parent width to the left, over 500 ms with
	 * deceleration; paired with slideOutToRight when returning to the main page.
	 */
	private Animation slideInFromLeft(){
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.
				RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT
				, 0f);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	/**
	 * Slides in from one parent width to the right; paired with slideOutToLeft when a sub-page
	 * opens.
	 */
	private Animation slideInFromRight(){
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.
				RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT
				, 0f);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	/**
	 * Moves the leaving view one parent width to the left while a sub-page slides in.
	 */
	private Animation slideOutToLeft(){
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.
				RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT
				, 0f);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	/**
	 * Moves the leaving sub-page one parent width to the right while the main panel slides back.
	 */
	private Animation slideOutToRight(){
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.
					RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT
					, 0f);
			anim.setDuration(500);
			anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	/**
	 * Lays the dialog window exactly over the host view. It uses screen coordinates normally and
	 * window coordinates in multi-window mode. Called from onStart and refresh.
	 */
	private void positionWindow(){
		int[] loc = new int[2];
		// get location of game window
		if (!settings.isMultiWindow())
			host.getLocationOnScreen(loc);
		else
			host.getLocationInWindow(loc);
		// Width, height and origin are copied from the host view; with LEFT|TOP gravity, x and y
		// act as offsets from the top-left corner.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = host.getWidth();
		lp.height = host.getHeight();
		lp.x = loc[0];
		lp.y = loc[1];
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		getWindow().setAttributes(lp);
	}

	/**
	 * Builds the draw-count sub-page: two check rows whose listeners write straight into Settings,
	 * then a radio list over backgroundNames. Radio ids are baseId plus the index, so with 100
	 * they decode to part 10 in the back branch of onClick.
	 */
	private View buildPreferencePage( final SingleChoiceGroup group, final int baseId){
		final Context context = this.context;
		final BaseRenderer settings = this.settings;
		final LocalizedStrings strings = this.strings;
		// A null detail makes the first entry a plain row; the others get a subtitle row.
		final String[] details = {
				null,
				strings.secondBackgroundHint(),
				strings.thirdBackgroundHint()
		};
		final String[] items = this.backgroundNames;

		String title = strings.drawCountTitle();
		final Settings options = host.getOptions();

		CommandBar panel = new CommandBar(context, settings, title);
		// Back action for the sub-page; onClick handles it by id 251.
		View button = panel.addButton(context, "", 251, 250, this);

		panel.addSpacer(context);

		LockableScrollView scroller = settings.createContentView(context);
		VerticalLayout layout = new VerticalLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		FrameLayout page = new FrameLayout(context);
		Offset
		gapSize = settings.gapSize;
		int
		x = gapSize.x,
		y = gapSize.y;
		page.setPadding(x, y, x, y);
		ViewGroup gridView = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
		LinearLayout listView = new LinearLayout(context);
		listView.setOrientation(LinearLayout.VERTICAL);

		// render the entries
		title = strings.showTimerLabel();
		// These check rows use baseId - 2 and baseId - 1 (98 and 99 for base 100). They are never
		// registered in the group, so the back branch never decodes them.
		final CheckRow r = createCheckRow(title, options.showTimer, true, false, baseId - 2);
		r.getCheckBox().setNextFocusUpId(button.getId());
		// Unlike the main page rows, these two write options immediately on every toggle.
		r.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton button, boolean isChecked){
				options.showTimer = isChecked;
			}
		});

		listView.addView(r);

		listView.addView(createDivider());
		title = strings.showHintsLabel();
		final CheckRow s = createCheckRow(title, options.showHints, false, true, baseId - 1);
		s.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton button, boolean isChecked){
				options.showHints = isChecked;
			}
		});
		listView.addView(s);

		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		gridView.addView(listView);
		page.addView(gridView);

		layout.addView(page);

		// This header is added after the check-row frame, so it titles only the radio section
		// below it.
		title = strings.backgroundSectionTitle();
		TextView header = makeDimLabel(title);
		gapSize = settings.gapSize;
		x = gapSize.x;
		y = gapSize.y;
		header.setPadding(2 * x, 2 * y , x, 0);
		layout.addView(header);
		page = new FrameLayout(context);
		gapSize = settings.gapSize;
		x = gapSize.x;
		y = gapSize.y;
		page.setPadding(x, y, x, y);
		gridView = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
		listView = new LinearLayout(context);
		listView.setOrientation(LinearLayout.VERTICAL);

		// radio entries
		RadioOption[] views = new RadioOption[items.length];
		RadioOption last = null;
		// Dividers go before every entry but the first, so n entries get n - 1 dividers.
		for (int i = 0; i < views.length; i++){
			if (i != 0) {
				listView.addView(createDivider());
			}

			last = (details[i] == null ? createRadioRow(items[i], i == 0,
					i == views.length - 1):
						createRadioRowWithSubtitle(items[i], details[i],
						i == 0, i== views.length - 1));

			// Registering in the shared group keeps one button checked and lets the back branch
			// read getChecked.
			group.register(last.getRadioButton());
			last.setId(i);
			views[i] = last;
			View payload = last.getRadioButton();
			// Example: with base 100, entry 2 gets id 102, which onClick splits into part 10 and
			// choice 2.
			int id = i + baseId;
			payload.setId(id);
			payload.setNextFocusLeftId(id);
			payload.setNextFocusRightId(id);

			listView.addView(last);
		}

		// options.drawCount must be 0 to 2 here, or this index throws.
		views[options.drawCount].getRadioButton().setChecked(true);
		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		gridView.addView(listView);
		page.addView(gridView);

		layout.addView(page);
		scroller.addView(layout);
		scroller.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		panel.setContent(scroller);
		panel.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		return panel;
	}

	/**
	 * Builds a name-and-value row of buttonHeight with horizontal padding of eight scaled units.
	 * Its button reports to onClick and is identified there by object identity as well as by id.
	 */
	private ValueRow createValueRow(String text, String value,
									boolean multiLine, boolean enabled, int id){
		final BaseRenderer settings = this.settings;
		int x = settings.scaleValue(8);
		int height = settings.buttonHeight;
		// The gap minus the card margin is handed to every row type as the same float.
		float limit = settings.gap - settings.cardMargin;
		ValueRow row = new ValueRow(context, settings, multiLine, enabled, limit);
		row.setContentPadding(x, 0, x, 0);
		row.setName(makeTitleView(text));
		row.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height, 1f));
		row.setValue(makeValueLabel(value));
		View button = row.getButton();
		button.setOnClickListener(this);
		button.setId(id);
		// Left and right focus point back at the same button, so horizontal d-pad presses stay on
		// it.
		button.setNextFocusLeftId(id);
		button.setNextFocusRightId(id);
		return row;
	}

	/**
	 * Slider row using icons 3 and 4 from the set of four; createLeftSliderRow uses 0 and 1.
	 */
	private SliderRow createSliderRow(float value, boolean centered,
										boolean enabled, int id){
		final BaseRenderer settings = this.settings;
		Bitmap
			left = CheckRow.getIcon(settings, 3, 4),
			right = CheckRow.getIcon(settings, 4, 4);

		return createBitmapSliderRow(value, left, right, centered, enabled, id);
	}

	/**
	 * The check box gets the id and self-pointing left and right focus but no listener; callers
	 * add listeners or read the state on close.
	 */
	private CheckRow createCheckRow(String text, boolean checked,
									boolean multiline, boolean enabled, int id){
		final BaseRenderer settings = this.settings;
		int x = settings.scaleValue(8);
		int height = settings.buttonHeight;
		float limit = settings.gap - settings.cardMargin;
		CheckRow row = new CheckRow(context, settings, multiline, enabled, limit);
		row.getCheckBox().setChecked(checked);
		row.setContentPadding(x, 0, x, 0);
		TextView name = makeTitleView(text);
		row.setName(name);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height, 1f));
		CompoundButton button = row.getCheckBox();
		button.setId(id);
		button.setNextFocusLeftId(id);
		button.setNextFocusRightId(id);
		return row;
	}

	/**
	 * Same as createCheckRow but sized by dialogHeight instead of buttonHeight, with the title
	 * stacked above a smaller hint in a vertical layout.
	 */
	private CheckRow createCheckRowWithSubtitle(String text, String subtitle,
								boolean checked, boolean multiline, boolean enabled, int id){
		final BaseRenderer settings = this.settings;
		int x = settings.scaleValue(8);
		int height = settings.dialogHeight;
		float limit = settings.gap - settings.cardMargin;
		CheckRow row = new CheckRow(context, settings,
				multiline, enabled, limit);
		row.getCheckBox().setChecked(checked);
		row.setContentPadding(x, 0, x, 0);
		View name = makeTitleView(text),
			description = makeSmallHint(subtitle);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(name);
		layout.addView(description);
		row.setName(layout);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height, 1f));
		CompoundButton button = row.getCheckBox();
		button.setId(id);
		button.setNextFocusLeftId(id);
		button.setNextFocusRightId(id);
		return row;
	}

	/**
	 * Builds the deal-speed page from three radio sections whose ids start at ids[0], ids[1] and
	 * ids[2] (40, 80 and 50 from onClick). Only the first section uses the caller's group, which
	 * becomes currentPage. The middle section is enabled only while the first section's choice is
	 * not 0.
	 */
	private View buildTabbedPage(final SingleChoiceGroup group, final int[] ids){
		String title = strings.dealSpeedTitle();
		String[] titles = {
				strings.alignSectionTitle(),
				strings.spacingSectionTitle(),
				strings.modeSectionTitle()
		};

		String[][] lists = {
				alignNames,
				spacingNames,
				modeNames
		};

		Settings options = host.getOptions();
		// Seeds the pending scoring choice from Settings; the back listener compares it with
		// options.scoring.
		selectedIndex = options.scoring;
		int[] selections = new int[3];
		selections[0] = options.dealSpeed;
		// Example: with dealSpeed 0 and three spacing names, entry 2 is checked to match the
		// disabled state, while selectedIndex still holds the stored scoring.
		selections[1] = (options.dealSpeed == 0 ?
				this.spacingNames.length - 1 : selectedIndex);
		selections[2] = options.undoLimit;

		// Group 0 is the caller's group and is decoded by OptionsDialog.onClick; groups 1 and 2
		// are decoded only in the listener below.
		final SingleChoiceGroup[] groups = new SingleChoiceGroup[]{group, new SingleChoiceGroup(),
				new SingleChoiceGroup()};

		// On the back action this stores the middle and last sections first and then hands the
		// click to onClick, which handles group 0, the deal speed.
		View.OnClickListener listener = new View.OnClickListener(){
				public void onClick(View button){
					if (button.getId() == 251){
						Settings options = host.getOptions();
						for (int i = 1; i < groups.length; i ++){
							SingleChoiceGroup group = groups[i];
							// Example: id 52 splits into section 5 and choice 2, so undoLimit
							// becomes 2.
							int n = group.getChecked().getId();
							int list = n % 10,
								id = n / 10;
							switch (id){
							// Scoring is saved from selectedIndex rather than from the checked
							// radio, and the board resets only when it changes.
							case 8:
								if (options.scoring != selectedIndex){
									host.board.reset();
								}
								options.scoring = selectedIndex;
								break;
							case 5:
								options.undoLimit = list;
							}
						}
					}
					// Every click, not just the back action, is forwarded to the dialog's onClick.
					OptionsDialog.this.onClick(button);
				}
		};

		final BaseRenderer settings = this.settings;

		CommandBar panel = new CommandBar(context, settings, title);
		View button = panel.addButton(context, "", 251, 250, listener);

		panel.addSpacer(context);

		LockableScrollView scroller = settings.createContentView(context);
		VerticalLayout layout = new VerticalLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Keeps the middle section's rows for the deal-speed listener to enable, disable and
		// check.
		RadioOption[] radioPage = null;
		// small screens leave out the middle section
		boolean exclude = (settings.sizeClass < 3);

		// render the sections
		for (int index = 0; index < ids.length; index++){
			int id = ids[index];
			String[] list = lists[index];
			FrameLayout page = new FrameLayout(context);
			Offset
			gapSize = settings.gapSize;
			int
			x = gapSize.x,
			y = gapSize.y;
			page.setPadding(x, y, x, y);
			ViewGroup gridView = StatsDialog.createRoundedFrame(context,
					settings.gap, settings.cardMargin);
			LinearLayout listView = new LinearLayout(context);
			listView.setOrientation(LinearLayout.VERTICAL);
			title = titles[index];
			View header = makeDimLabel(title);
			gapSize = settings.gapSize;
			x = gapSize.x;
			y = gapSize.y;
			header.setPadding(2 * x, 2 * y, x, 0);

			// On small size classes the middle header and frame are left out of the layout, but
			// their radios are still built and registered, so groups[1] always has a checked
			// entry.
			if (!exclude || index != 1){
				layout.addView(header);
			}

			RadioOption[] views = new RadioOption[list.length];
			RadioOption last = null;
			for (int i = 0; i < views.length; i++){
				if (i != 0) {
					listView.addView(createDivider());
				}

				last = createRadioRow(list[i], i == 0,
										i == views.length - 1);
				groups[index].register(last.getRadioButton());
				last.setId(i);
				views[i] = last;
				View payload = last.getRadioButton();
				// Example: with section base 80, entry 1 gets id 81.
				int value = i + id;
				payload.setId(value);
				payload.setNextFocusLeftId(value);
				payload.setNextFocusRightId(value);
				// The middle section starts disabled when the stored deal speed is the first
				// option.
				if (index == 1 && selections[0] == 0){
					last.setEnabled(false);
				}

				listView.addView(last);
			}

			// selections[index] must be a valid position in that section's list.
			views[selections[index]].getRadioButton().setChecked(true);
			// Pressing up on the d-pad from the first radio moves focus to the header button.
			if (index == 0){
				(views[0]).getRadioButton().setNextFocusUpId(button.getId());
			}

			if (index == 1){
				radioPage = views;
			}

			listView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			gridView.addView(listView);
			page.addView(gridView);

			if (!exclude || index != 1){
				layout.addView(page);
			}
		}

		// A final copy so the anonymous listener below can reach the middle section's rows.
		final RadioOption[] pageAlias = radioPage;

		group.setChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton button, boolean checked){
				if (checked){
					int id = button.getId();
					int list = id % 10,
						index = id / 10;

					switch (index){

					case 4:
						boolean flag = (list != 0); // enabled unless the first option is chosen
						// Enables or disables every middle-section row together. When enabled, the
						// remembered selectedIndex is checked again; when disabled, the last entry
						// is checked.
						for (int i = 0; i < pageAlias.length; i++){
							pageAlias[i].setEnabled(flag);
						}

						(flag ? pageAlias[selectedIndex] : pageAlias[
						                      	                pageAlias.length - 1]).
								                      	                getRadioButton().setChecked(true);
								                      	                break;
					}
				}
			}
		});

		// Only changes coming from an enabled button update selectedIndex, so the forced check of
		// the last entry while disabled does not overwrite it.
		groups[1].setChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton button, boolean checked){
				if (button.isEnabled())
					selectedIndex = button.getId() % 10;
			}
		});

		scroller.addView(layout);
		scroller.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		panel.setContent(scroller);
		panel.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		return panel;
	}

	/**
	 * Hint text in translucent white at the renderer's textSize; content must be non-null, since
	 * its length is read.
	 */
	private TextView makeSmallHint(String content){
		TextView view = new TextView(context);
		view.setTextColor(0xAFFFFFFF);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize);
		view.setText(content.subSequence(0, content.length()));
		view.setTypeface(Typeface.DEFAULT);
		return view;
	}

	/**
	 * Section title in translucent white at the iconMargin size, used as a pixel text size.
	 */
	private TextView makeDimLabel(String content){
		TextView view = new TextView(context);
		view.setTextColor(0xAFFFFFFF);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.iconMargin);
		view.setText(content.subSequence(0, content.length()));
		view.setTypeface(Typeface.DEFAULT);
		return view;
	}

	/**
	 * Row name in opaque white at the same pixel size as the section titles.
	 */
	private TextView makeTitleView(String content) {
		TextView view = new TextView(context);
		view.setTextColor(0xFFFFFFFF);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.iconMargin);
		view.setText(content.subSequence(0, content.length()));
		view.setTypeface(Typeface.DEFAULT);
		return view;
	}

	/**
	 * Plain radio row of buttonHeight; the two booleans are passed as first-row and last-row flags
	 * by every caller.
	 */
	private RadioOption createRadioRow(String text, boolean emphasized,
			boolean focusable) {
		final BaseRenderer settings = this.settings;
		int x = settings.scaleValue(8);
		int height = settings.buttonHeight;
		float limit = settings.gap - settings.cardMargin;
		RadioOption row = new RadioOption(context, settings, emphasized,
				focusable, limit);
		row.setContentPadding(x, 0, x, 0);
		row.setName(makeTitleView(text));
		row.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height, 1f));
		return row;
	}

	/**
	 * Radio row sized by dialogHeight, with the title stacked over a smaller hint.
	 */
	private RadioOption createRadioRowWithSubtitle(String text, String subtitle,
			boolean emphasized, boolean focusable){
		BaseRenderer settings = this.settings;
		int x = settings.scaleValue(8);
		int height = settings.dialogHeight;
		float limit = settings.gap - settings.cardMargin;
		RadioOption row = new RadioOption(context, settings,
				emphasized, focusable, limit);
		row.setContentPadding(x, 0, x, 0);
		View name = makeTitleView(text),
			description = makeSmallHint(subtitle);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(name);
		layout.addView(description);
		row.setName(layout);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height, 1f));
		return row;
	}

	/**
	 * Passes an array of nulls as details, so every entry gets a plain row.
	 */
	private View createRadioPage(String title, final SingleChoiceGroup
				group,String[] list, int index, int baseId){
		return createRadioPageWithSubtitles(title, group, list, new String[list.length],
										index, baseId);
	}

	/**
	 * Builds a sub-page with a back action and one framed radio list. Each radio's id is baseId
	 * plus its index, and entry index starts checked. index must lie inside items, and details
	 * must be at least as long.
	 */
	private View createRadioPageWithSubtitles(String title, final SingleChoiceGroup
				group,final String[] items, String[] details, int index, int baseId){
		final BaseRenderer settings = this.settings;
		CommandBar panel = new CommandBar(context, settings, title);
		View button = panel.addButton(context, "", 251, 250, this);

		panel.addSpacer(context);

		LockableScrollView scroller = settings.createContentView(context);
		VerticalLayout layout = new VerticalLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout page = new FrameLayout(context);

		Offset
		gapSize = settings.gapSize;
		int x = gapSize.x,
			y = gapSize.y;
		page.setPadding(x, y, x, y);
		ViewGroup gridView = StatsDialog.createRoundedFrame(context, settings.gap, settings.cardMargin);
		LinearLayout listView = new LinearLayout(context);
		listView.setOrientation(LinearLayout.VERTICAL);

		RadioOption[] views = new RadioOption[items.length];
		RadioOption last = null;
		for (int i = 0; i < views.length; i++){
			if (i != 0) {
				listView.addView(createDivider());
			}

			// A null detail gives a plain row, any other value a subtitle row.
			last = (details[i] == null ? createRadioRow(items[i], i == 0, i == views.length - 1):
						createRadioRowWithSubtitle(items[i], details[i],
								i == 0, i== views.length - 1));

			group.register(last.getRadioButton());
			last.setId(i);
			views[i] = last;
			View payload = last.getRadioButton();
			int id = i + baseId;
			payload.setId(id);
			payload.setNextFocusLeftId(id);
			payload.setNextFocusRightId(id);
			listView.addView(last);
		}

		views[index].getRadioButton().setChecked(true);
		listView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gridView.addView(listView);
		page.addView(gridView);
		layout.addView(page);

		scroller.addView(layout);
		scroller.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		panel.setContent(scroller);
		panel.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Pressing up on the d-pad from the first radio moves focus to the back action.
		views[0].getRadioButton().setNextFocusUpId(button.getId());
		return panel;
	}

	/**
	 * Shared builder for both sliders. The main page's scroller field is passed to each SliderRow,
	 * so this must run after that field is set.
	 */
	private SliderRow createBitmapSliderRow(float value, Bitmap left, Bitmap right,
			boolean centered, boolean enabled, int id) {
		final BaseRenderer settings = this.settings;
		int x = settings.scaleValue(8);
		int height = settings.buttonHeight;
		float limit = settings.gap - settings.cardMargin;
		SliderRow row = new SliderRow(context, settings, scroller,
				left, right, centered, enabled, limit);
		row.setContentPadding(x, 0, x, 0);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height, 1f));
		View button = row.getButton();
		// Slider clicks go to onClick; only sliderValueRow's button has a branch there, which
		// shows the zoom notice.
		button.setOnClickListener(this);
		button.setId(id);
		button.setNextFocusLeftId(id);
		button.setNextFocusRightId(id);
		// The value is set last, after padding, layout and id are in place.
		row.setValue(value);
		return row;
	}

	/**
	 * A divider one pixel tall and full width, in translucent white.
	 */
	private View createDivider(){
		View view = new View(context);
		view.setBackgroundDrawable(new PaintDrawable(0x40FFFFFF));
		view.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 1, 1f));
		return view;
	}

	/**
	 * Value label matching the dim title style, with ten scaled units of right padding to keep it
	 * clear of the row edge.
	 */
	private TextView makeValueLabel(String content){
		TextView view = new TextView(context);
		view.setTextColor(0xAFFFFFFF);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.iconMargin);
		view.setText(content.subSequence(0, content.length()));
		view.setTypeface(Typeface.DEFAULT);
		view.setPadding(0, 0, settings.scaleValue(10), 0);
		return view;
	}

	/**
	 * Slider row using icons 0 and 1, used for the scale slider.
	 */
	private SliderRow createLeftSliderRow(float value, boolean centered,
										boolean enabled, int id){
		final BaseRenderer settings = this.settings;
		Bitmap left = CheckRow.getIcon(settings, 0, 4),
			right = CheckRow.getIcon(settings, 1, 4);

		return createBitmapSliderRow(value, left,
				right, centered, enabled, id);
	}

	/**
	 * Builds, but does not show, a popup with the animate notice. Any key release of center or
	 * back, or any touch release, dismisses it, and every key and touch event is consumed.
	 */
	public Dialog createTextDialog(){
		final BaseRenderer settings = this.settings;
		final Context context = this.context;
		// Picks the fullscreen popup theme when the game window has FLAG_FULLSCREEN set.
		int theme = (settings.window.getAttributes().flags &
							WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?
				R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(context, theme){
			public boolean dispatchKeyEvent(KeyEvent event){
				if (event.getAction() == KeyEvent.ACTION_UP &&
						(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
								event.getKeyCode() == KeyEvent.KEYCODE_BACK)){
					dismiss();
				}
				return true;
			}

			public boolean dispatchTouchEvent (MotionEvent event){
				if (event.getAction() == MotionEvent.ACTION_UP)
					dismiss();
				return true;
			}
		};

		final String message = strings.animateNotice();
		TextView view = new TextView(context);
		view.setTextColor(0xFFFFFFFF);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.iconMargin);
		view.setText(message.subSequence(0, message.length()));
		view.setTypeface(Typeface.DEFAULT);
		Offset offset = settings.gapSize;
		int
			x = offset.x,
			y = offset.y;

		view.setPadding(x, y, x, y);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundDrawable(new PaintDrawable(0));
		BorderedFrame frame = new BorderedFrame(context, settings);
		frame.addView(view);
		frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));

		// Whenever the popup's layout changes size, the popup's fullscreen flag is set or cleared
		// to match the game window again.
		LinearLayout layout = new LinearLayout(context){
			protected void onSizeChanged (int w, int h, int oldw, int oldh){
				super.onSizeChanged(w, h, oldw, oldh);
				if ((settings.window.getAttributes().flags &
							WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		layout.setGravity(Gravity.CENTER);
		layout.addView(frame);
		dialog.setContentView(layout);
		return dialog;
	}
	
	/**
	 * Reapplies the background and repositions the window, so the dialog follows changes to the
	 * host view's theme or size.
	 */
	public void refresh(){
		pager.setBackgroundDrawable(settings.backgroundDrawable);
		positionWindow();
	}
	
	/**
	 * Handles only newly checked buttons, splitting the id into a tens part (3 for theme, 9 for
	 * status bar) and a units choice. Other groups that register this listener, such as draw count
	 * with 10 or sort with 20, hit no case.
	 */
	public void onCheckedChanged(CompoundButton button, boolean checked){
		int id, index;
		if (checked){
			id = button.getId();
			index = id % 10;
			id /= 10;
			switch (id){
			case 3:
				// Applies the theme live, without waiting for the back action.
				if (settings.theme != index){
					settings.setTheme(index);
					// Every pager child, meaning the main panel plus the open sub-page, takes the
					// new shadow colour.
					int count = pager.getChildCount();
					for (int i = 0; i < count; i++){
						// Every pager child is a CommandBar, the main panel plus the open
						// sub-page, and each takes the new shadow colour.
						CommandBar panel = (CommandBar)pager.getChildAt(i);
						panel.setRowColor(settings.shadowColor);
					}

					pager.setBackgroundDrawable(settings.backgroundDrawable);
					host.onThemeChanged();
				}
				break;

			case 9:
				// The mode is stored before the window flags are recomputed from it below.
				settings.setStatusBarMode(index);

				// set or clear the fullscreen flag
				Window window = this.getWindow();
				// Mode 2 or multi-window always clears the fullscreen flag.
				if (settings.statusBarMode != 2 && !settings.isMultiWindow()){
					int mode = settings.statusBarMode;
					// The test reduces to mode != 1 or width >= height. Example: mode 1 in a
					// window 800 wide and 1200 high falls through and clears the flag, while mode
					// 0 always sets it.
					if (mode == 0 || mode != 1 ||
							window.getAttributes().width >= window.getAttributes().height){
						window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
						// Returning early skips the clearFlags call below.
						return;
					}
				}
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			}
		}
	}
	
	/**
	 * Branches on the clicked view. Opening branches push a new sub-page and fall through to
	 * showNext at the end. The flag, zoom, close, back and unmatched cases return before it.
	 */
	public void onClick(View button){
		if (button == layoutChoiceRow.getButton()){
			final LocalizedStrings strings = this.strings;
			currentPage = new SingleChoiceGroup();
			// Base 30 makes the theme radios decode to part 3 in both onCheckedChanged and the
			// back branch.
			final View page = createRadioPage(strings.themeTitle(), currentPage,
					layoutNames, settings.theme, 30);

			// Registering this dialog makes theme picks apply immediately through
			// onCheckedChanged.
			currentPage.setChangeListener(this);
			// The new page becomes the pager's last child, which the back branch removes.
			pager.addView(page);
			pager.setInAnimation(slideInFromRight());
			pager.setOutAnimation(slideOutToLeft());
			pager.getOutAnimation().setAnimationListener(new Animation.AnimationListener(){

				public void onAnimationEnd(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				// While the page slides in, the main scroller's scrollbar is hidden and focus
				// moves to the new page.
				public void onAnimationStart(Animation anim) {
					scroller.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});

		} else if (button == alignChoiceRow.getButton()){
			currentPage = new SingleChoiceGroup();
			// Section bases 40, 80 and 50 decode to deal speed, scoring and undo limit in the back
			// handling.
			final View page = buildTabbedPage(currentPage, new int[]{40, 80, 50});
			pager.addView(page);
			pager.setInAnimation(slideInFromRight());
			pager.setOutAnimation(slideOutToLeft());
			pager.getOutAnimation().setAnimationListener(new Animation.AnimationListener(){

				public void onAnimationEnd(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationStart(Animation anim) {
					scroller.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
		} else if (button == speedChoiceRow.getButton()){
			final LocalizedStrings strings = this.strings;
			currentPage = new SingleChoiceGroup();
			// No change listener here, so the orientation is stored only on the back action.
			final View page = createRadioPage(strings.orientationTitle(),
							currentPage, speedNames, host.getOptions().orientation, 70);
			
			pager.addView(page);
			pager.setInAnimation(slideInFromRight());
			pager.setOutAnimation(slideOutToLeft());
			pager.getOutAnimation().setAnimationListener(new Animation.AnimationListener(){

				public void onAnimationEnd(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationStart(Animation anim) {
					scroller.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
		} else if (button == sizeChoiceRow.getButton()){
			final LocalizedStrings strings = this.strings;
			currentPage = new SingleChoiceGroup();
			// Base 90 plus this dialog as listener means the status bar mode applies on each pick
			// and again on back.
			final View page = createRadioPage(strings.statusBarTitle(),
						currentPage, sizeNames, settings.statusBarMode, 90);
			currentPage.setChangeListener(this);
			pager.addView(page);
			pager.setInAnimation(slideInFromRight());
			pager.setOutAnimation(slideOutToLeft());
			pager.getOutAnimation().setAnimationListener(new Animation.AnimationListener(){

				public void onAnimationEnd(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationStart(Animation anim) {
					scroller.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
		} else if (button == secondChoiceRow.getButton()){
			currentPage = new SingleChoiceGroup();
			// Base 100 gives part 10; the check rows on this page write their options immediately.
			final View page = this.buildPreferencePage(currentPage, 100);
			currentPage.setChangeListener(this);
			pager.addView(page);
			pager.setInAnimation(slideInFromRight());
			pager.setOutAnimation(slideOutToLeft());
			pager.getOutAnimation().setAnimationListener(new Animation.AnimationListener(){

				public void onAnimationEnd(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationStart(Animation anim) {
					scroller.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});

		} else if (button == firstChoiceRow.getButton()){
			LocalizedStrings strings = this.strings;
			String[] descriptions = new String[]{
					strings.firstFontSizeHint(),
					strings.secondFontSizeHint(),
					strings.thirdFontSizeHint()
			};

			currentPage = new SingleChoiceGroup();
			// Each of the three font size entries gets its own hint line as a subtitle.
			final View page = createRadioPageWithSubtitles(strings.cardStyleTitle(false),
					currentPage, fontSizeNames, descriptions, host.getOptions().
							cardStyle, 110);

			pager.addView(page);
			pager.setInAnimation(slideInFromRight());
			pager.setOutAnimation(slideOutToLeft());
			pager.getOutAnimation().setAnimationListener(new Animation.AnimationListener(){

				public void onAnimationEnd(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationStart(Animation anim) {
					scroller.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});

		} else if (button == sortChoiceRow.getButton()){
			final LocalizedStrings strings = this.strings;
			currentPage = new SingleChoiceGroup();
			// Base 200 gives part 20; the back branch hands the choice to Analytics.
			final View page = createRadioPage(strings.sortTitle(),
						currentPage, sortNames, Analytics.getMode(), 200);

			currentPage.setChangeListener(this);
			pager.addView(page);
			pager.setInAnimation(slideInFromRight());
			pager.setOutAnimation(slideOutToLeft());
			pager.getOutAnimation().setAnimationListener(new Animation.AnimationListener(){

				public void onAnimationEnd(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationStart(Animation anim) {
					scroller.setVerticalScrollBarEnabled(false);
				}
			});
		} else if (button == flagRow.getButton()){
			// Opens the analytics screen with no pager change.
			Analytics.getInstance().open(null);
			return;
		} else if (button == sliderValueRow.getButton()){
			// Shows the zoom notice instead of opening a sub-page.
			final Dialog dialog = createInfoDialog();
			dialog.show();
			return;
		} else if (button.getId() == 201){
			// Close action: copies every main-page check box and slider into Settings, dismisses
			// the dialog, then passes command 201 to the host.
			Settings options = host.getOptions();
			options.confirmExit = secondCheckRow.getCheckBox(
					).isChecked();
			options.keepScreenOn = thirdCheckRow.getCheckBox().
					isChecked();
			options.autoScale = fourteenthCheckRow.
					getCheckBox().isChecked();
			options.scale = sliderRow.getValue();
			options.keepScore = this.fifthCheckRow.getCheckBox(
					).isChecked();
			options.animate = firstCheckRow.getCheckBox(
					).isChecked();
			// Zoom is applied only when it differs from the board's current value.
			if (host.board.getZoom() != sliderValueRow.getValue())
				host.board.setZoom(sliderValueRow.getValue());

			this.dismiss();
			host.handleCommand(201, button);
			return;
		} else if (button.getId() == 251){
			// Back action: slides the main panel in from the left, drops the sub-page and applies
			// the checked choice.
			Settings options = host.getOptions();
			pager.setInAnimation(slideInFromLeft());
			pager.setOutAnimation(slideOutToRight());
			pager.getOutAnimation().setAnimationListener(new Animation.AnimationListener(){

				// The main scrollbar comes back only once the sub-page has fully slid out.
				public void onAnimationEnd(Animation anim) {
					scroller.setVerticalScrollBarEnabled(true);
				}
				public void onAnimationRepeat(Animation anim) {
				}
				public void onAnimationStart(Animation anim) {
				}
			});

			pager.showPrevious();
			// Removes the last child, the sub-page, so the pager again holds only the main panel.
			pager.removeViewAt(pager.getChildCount() - 1);
			// Example: a checked id of 72 gives part 7 (orientation) and choice 2.
			int n = currentPage.getChecked().getId();
			int list = n % 10,
				part = n / 10;
			switch (part){
			// The theme was already applied by onCheckedChanged, so only the label and
			// selectedLayout are updated here.
			case 3:
				if (selectedLayout != list){
					((TextView)layoutChoiceRow.getValue()).setText(
							layoutNames[list].subSequence(0, layoutNames[list].length()));
					selectedLayout = list;
				}

				button = layoutChoiceRow;
				break;

			case 4:
				// A changed deal speed also resets the board.
				if (options.dealSpeed != list){
					((TextView)alignChoiceRow.getValue()).setText(
							alignNames[list].subSequence(0, alignNames[list].length()));
					options.dealSpeed = list;
					host.board.reset();
				}

				button = alignChoiceRow;
				break;

			case 7:
				if (options.orientation != list) {
					((TextView)speedChoiceRow.getValue()).
				setText(speedNames[list].subSequence(0, speedNames[list].length()));
					options.orientation = list;
				}

				button = speedChoiceRow;
				break;

			// Applied without a change check, repeating what onCheckedChanged already did for this
			// pick.
			case 9:
				((TextView)sizeChoiceRow.getValue()).setText(
						sizeNames[list].subSequence(0, sizeNames[list].length()));
				settings.setStatusBarMode(list);
				button = sizeChoiceRow;
				break;

			case 10:
				if (options.drawCount != list){
					((TextView)secondChoiceRow.getValue()).setText(
							backgroundNames[list].subSequence(0,
									backgroundNames[list].length()));
					options.drawCount = list;
				}

				button = secondChoiceRow;
				break;

			case 11:
				if (options.cardStyle != list){
					((TextView)firstChoiceRow.getValue()).setText(
							fontSizeNames[list].subSequence(0,
									fontSizeNames[list].length()));
					options.cardStyle = list;
				}

				button = firstChoiceRow;
				break;

			// The label is read back from Analytics.getMode, so it shows the mode Analytics
			// actually holds. This branch returns without moving focus.
			case 20:
				Analytics.setMode(list);
				((TextView)this.sortChoiceRow.getValue()).
				setText(sortNames[Analytics.getMode()].subSequence(0, sortNames[
			    Analytics.getMode()].length()));
				return;

			// Unknown parts, including 8 and 5, which the tabbed page's own listener has already
			// handled, return without moving focus.
			default:
				return;
			}

			// Focus goes back to the row whose sub-page just closed.
			button.requestFocus();
			return;
		} else {
			return;
		}

		// Reached only from the branches that opened a sub-page, sliding it in with the animations
		// set above.
		pager.showNext();
	}
	
	/**
	 * Positions the window over the host view each time the dialog starts.
	 */
	protected void onStart() {
		positionWindow();
	}

	/**
	 * Same popup as createTextDialog, but with the zoom notice. It is returned unshown and
	 * dismissed by a center or back key release or by any touch release.
	 */
	public Dialog createInfoDialog(){
		final BaseRenderer settings = this.settings;
		final Context context = this.context;
		int theme = (settings.window.getAttributes().flags &
							WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?
				R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(context, theme){
			public boolean dispatchKeyEvent(KeyEvent event){
				if (event.getAction() == KeyEvent.ACTION_UP &&
						(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
								event.getKeyCode() == KeyEvent.KEYCODE_BACK)){
					dismiss();
				}
				return true;
			}

			public boolean dispatchTouchEvent (MotionEvent event){
				if (event.getAction() == MotionEvent.ACTION_UP)
					dismiss();
				return true;
			}
		};

		final String message = strings.zoomNotice();
		TextView view = new TextView(context);
		view.setTextColor(0xFFFFFFFF);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.iconMargin);
		view.setText(message.subSequence(0, message.length()));
		view.setTypeface(Typeface.DEFAULT);
		Offset offset = settings.gapSize;
		int
			x = offset.x,
			y = offset.y;

		view.setPadding(x, y, x, y);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundDrawable(new PaintDrawable(0));
		BorderedFrame frame = new BorderedFrame(context, settings);
		frame.addView(view);
		frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout layout = new LinearLayout(context){
			protected void onSizeChanged (int w, int h, int oldw, int oldh){
				super.onSizeChanged(w, h, oldw, oldh);
				if ((settings.window.getAttributes().flags &
							WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		layout.setGravity(Gravity.CENTER);
		layout.addView(frame);
		dialog.setContentView(layout);
		return dialog;
	}

}
