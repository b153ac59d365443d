/*
 * Builds the options screen that covers the game view and carries setting changes back to the host
 * game controller, its renderer config and the analytics switch. The constructor builds the main
 * page of grouped rows inside a view animator. Tapping a value row builds a sub-page of radio
 * choices, check boxes or three radio groups, adds it to the animator and slides it in. Its close
 * button (id 251 or 291) slides back, removes the page and copies the checked entry into fields,
 * settings and row labels. Some choices take effect at once through listeners, such as theme,
 * status bar, the extra check box settings and the warning popups. Board width, board height, the
 * main check boxes, the volume slider and the sound choice wait for the apply button (id 201),
 * which writes them to GameSettings and closes the dialog.
 */
package app.dialogs;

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
import app.analytics.Analytics;
import app.game.CommandBar;
import y1.LocalizedStrings;

/**
 * Options dialog that covers the game view. Its pages sit in a view animator: the main page first,
 * then at most one sub-page pushed on top. Every child of the switcher is a CommandBar, which the
 * theme handler relies on when it casts them. Radio buttons on sub-pages use ids of the form
 * group*10 + index, so id / 10 picks the setting and id % 10 the chosen entry (id 72 means group
 * 7, entry 2). That only holds while no group has more than 10 entries.
 */
public class OptionsDialog extends Dialog implements OnClickListener, OnCheckedChangeListener {

	/**
	 * Each time the dialog is shown, its window is resized and moved to cover the host view again.
	 */
	@Override
	protected void onStart(
			) {
		updateWindowPosition();
	}
	
	/**
	 * Pending board width index into labelsA. It is changed only by the width page and copied to
	 * GameSettings.boardWidth when the apply button is pressed.
	 */
	private int selectedA;
	/**
	 * Pending board height index into labelsB. The value 2 disables and unchecks the sound row,
	 * both when the dialog is built and after the height page closes.
	 */
	private int selectedB;
	/**
	 * The sound choice the user last made while the sound row was usable. It is kept while height
	 * 2 forces the box off, and written to soundEnabled on apply.
	 */
	private boolean extraEnabled;
	/**
	 * Index into labelsF of the theme shown on rowG. The theme itself is applied live in
	 * onCheckedChanged.
	 */
	private int selectedC;

	/**
	 * Handles every click routed to the dialog. Row buttons are matched by identity and push a
	 * sub-page. Id 201 applies and closes, 291 returns from the check box page, and 251 returns
	 * from a radio page and reads its checked entry.
	 */
	@Override
	public void onClick(
			View v
			) {
		// Forward steps shared by every page-opening branch: make a fresh group, build the page
		// with the current value checked, add it after the main page, set a right-to-left slide,
		// then showNext.
		if (v == rowA.getButton()) {
			LocalizedStrings s = this.strings;
			currentPage = new SingleChoiceGroup();
			final View page = createChoicePage(s.boardWidthTitle(), currentPage, labelsA,
				selectedA, 10);
			// The dialog listens to this group, so onCheckedChanged case 1 can warn as soon as a
			// new width is picked during a game with moves.
			currentPage.setChangeListener(this);
			switcher.addView(page);
			switcher.setInAnimation(createSlideInFromRight());
			switcher.setOutAnimation(createSlideOutToLeft());
			// When the slide starts, the main scroll bar is hidden so it does not show during the
			// transition, and focus moves to the new page so the D-pad acts on its rows.
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {
	
				@Override
				public void onAnimationEnd(
						Animation animation
						) {
				}
	
				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}
	
				@Override
				public void onAnimationStart(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
			// The main page is child 0 and the new page was just appended, so showNext moves onto
			// it.
			switcher.showNext();
		
		} else if (v == rowB.getButton()) {
			LocalizedStrings s = this.strings;
			currentPage = new SingleChoiceGroup();
			final View page = createChoicePage(s.boardHeightTitle(), currentPage, labelsB,
				selectedB, 20);
			currentPage.setChangeListener(this);
			switcher.addView(page);
			switcher.setInAnimation(createSlideInFromRight());
			switcher.setOutAnimation(createSlideOutToLeft());
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {
	
				@Override
				public void onAnimationEnd(
						Animation animation
						) {
				}
	
				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}
	
				@Override
				public void onAnimationStart(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
			switcher.showNext();
		
		} else if (v == rowG.getButton()) {
			LocalizedStrings s = this.strings;
			currentPage = new SingleChoiceGroup();
			// Theme radio ids are 30 to 35, one for each of the six labelsF entries. The current
			// config.theme comes checked.
			final View page = createChoicePage(s.themeTitle(), currentPage, labelsF,
				config.theme, 30);
			// With this listener, onCheckedChanged case 3 applies a theme as soon as its button is
			// checked, before the page is closed.
			currentPage.setChangeListener(this);
			switcher.addView(page);
			switcher.setInAnimation(createSlideInFromRight());
			switcher.setOutAnimation(createSlideOutToLeft());
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(
						Animation animation
						) {
				}

				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}

				@Override
				public void onAnimationStart(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
			switcher.showNext();
		
		} else if (v == rowH.getButton()) {
			currentPage = new SingleChoiceGroup();
			// The three bases give scoring ids 40 and up, timer ids 80 and up, and undo ids 50 and
			// up. For example, the third timer entry gets id 82, and 82 / 10 = 8 selects the timer
			// case in the page's close handler.
			final View page = createRadioPage(currentPage, new int[] { 40, 80, 50 });
			switcher.addView(page);
			switcher.setInAnimation(createSlideInFromRight());
			switcher.setOutAnimation(createSlideOutToLeft());
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(
						Animation animation
						) {
				}

				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}

				@Override
				public void onAnimationStart(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
			switcher.showNext();
		
		} else if (v == rowE.getButton()) {
			LocalizedStrings s = this.strings;
			currentPage = new SingleChoiceGroup();
			// No change listener is set here, so the draw count reaches GameSettings only when the
			// page closes through case 6 below. Its ids are 60 and 61.
			final View page = createChoicePage(s.drawCountTitle(), currentPage, labelsD,
				host.getOptions().drawCount, 60);
			switcher.addView(page);
			switcher.setInAnimation(createSlideInFromRight());
			switcher.setOutAnimation(createSlideOutToLeft());
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(
						Animation animation
						) {
				}

				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}

				@Override
				public void onAnimationStart(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
			switcher.showNext();
		
		} else if (v == rowD.getButton()) {
			LocalizedStrings s = this.strings;
			currentPage = new SingleChoiceGroup();
			// As with draw count, orientation is stored only on close, through case 7. Its ids are
			// 70 to 72.
			final View page = createChoicePage(s.orientationTitle(), currentPage, labelsC,
				host.getOptions().orientationMode, 70);
			switcher.addView(page);
			switcher.setInAnimation(createSlideInFromRight());
			switcher.setOutAnimation(createSlideOutToLeft());
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(
						Animation animation
						) {
				}

				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}

				@Override
				public void onAnimationStart(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
			switcher.showNext();
		
		} else if (v == rowF.getButton()) {
			LocalizedStrings s = this.strings;
			currentPage = new SingleChoiceGroup();
			// The status bar mode is applied live through onCheckedChanged case 9, and stored
			// again when case 9 closes the page.
			final View page = createChoicePage(s.statusBarTitle(), currentPage, labelsE,
				config.statusBarMode, 90);
			currentPage.setChangeListener(this);
			switcher.addView(page);
			switcher.setInAnimation(createSlideInFromRight());
			switcher.setOutAnimation(createSlideOutToLeft());
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(
						Animation animation
						) {
				}

				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}

				@Override
				public void onAnimationStart(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
			switcher.showNext();
		
		} else if (v == rowC.getButton()) {
			// The check box page gets ids 100 to 102 and writes its own settings from listeners.
			// It does not touch currentPage, and its close button is 291, so it returns without
			// the 251 decode.
			final View page = createCheckPage(100);
			switcher.addView(page);
			switcher.setInAnimation(createSlideInFromRight());
			switcher.setOutAnimation(createSlideOutToLeft());
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(
						Animation animation
						) {
				}

				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}

				@Override
				public void onAnimationStart(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(false);
					page.requestFocus();
				}
			});
			switcher.showNext();
		
		} else if (v == rowI.getButton()) {
			LocalizedStrings s = this.strings;
			currentPage = new SingleChoiceGroup();
			// Analytics ids are 200 and 201. 200 / 10 = 20, so closing reaches case 20 below.
			final View page = createChoicePage(s.analyticsTitle(), currentPage, labelsJ,
				Analytics.getMode(), 200);
			currentPage.setChangeListener(this);
			switcher.addView(page);
			switcher.setInAnimation(createSlideInFromRight());
			switcher.setOutAnimation(createSlideOutToLeft());
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(
						Animation animation
						) {
				}

				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}

				@Override
				public void onAnimationStart(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(false);
				}
			});
			switcher.showNext();
		
		} else if (v == rowJ.getButton()) {
			Analytics.getInstance().open(null);
			
		} else if (v == sliderB.getButton()) {
			// The button on the speed slider row only shows an explanatory popup. The speed value
			// is read from the slider on apply.
			createNoticeDialog().show();
			
		} else if (v.getId() == 201) {
			final GameSettings options = this.host.getOptions();
			options.animationsEnabled = checkRowC.getCheckBox()
				.isChecked();
			options.confirmMovesEnabled = checkRowD.getCheckBox()
				.isChecked();
			options.debugEnabled = checkRowE.getCheckBox()
				.isChecked();
			options.oneTapEnabled = checkRowF.getCheckBox()
				.isChecked();
			// Volume is copied even while one-tap is off and the slider is disabled, so the last
			// slider position is kept.
			options.volume = sliderA.getValue();
			options.boardWidth = selectedA;
			options.boardHeight = selectedB;
			options.hintsEnabled = checkRowA.getCheckBox()
				.isChecked();
			// Sound comes from extraEnabled and not from the check box. When height 2 forces the
			// box off, the earlier choice is still saved.
			options.soundEnabled = extraEnabled;
			// setSpeed runs only when the slider differs from the session's current speed.
			if (this.host.session.getSpeed() != sliderB.getValue()) {
				this.host.session.setSpeed(sliderB.getValue());
			}
			// The dialog is dismissed before the host receives command 201, so the host acts with
			// the options screen already closed.
			dismiss();
			host.onCommand(v.getId(), v);
		
		} else if (v.getId() == 291) {
			switcher.setInAnimation(createSlideInFromLeft());
			switcher.setOutAnimation(createSlideOutToRight());
			// Backward slide: the main page enters from the left and the sub-page leaves to the
			// right. The main scroll bar comes back once the slide ends.
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(true);
				}

				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}

				@Override
				public void onAnimationStart(
						Animation animation
						) {
				}
			});
			// showPrevious returns to the main page. Removing the last child then drops the
			// sub-page, so the switcher again holds only the main page and the next push lands at
			// index 1.
			switcher.showPrevious();
			switcher.removeViewAt(switcher.getChildCount() - 1);
			// Focus goes back to the row that opened the page, so D-pad navigation continues where
			// it left off.
			rowC.requestFocus();
		
		} else if (v.getId() == 251) {
			// Options are fetched before the decode because cases 4, 6 and 7 write to them
			// directly.
			final GameSettings options = this.host.getOptions();
			switcher.setInAnimation(createSlideInFromLeft());
			switcher.setOutAnimation(createSlideOutToRight());
			switcher.getOutAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(
						Animation animation
						) {
					scrollView.setVerticalScrollBarEnabled(true);
				}

				@Override
				public void onAnimationRepeat(
						Animation animation
						) {
				}

				@Override
				public void onAnimationStart(
						Animation animation
						) {
				}
			});
			switcher.showPrevious();
			switcher.removeViewAt(switcher.getChildCount() - 1);
			// The checked button's id gives group and entry. For example, id 61 gives 61 % 10 = 1
			// and 61 / 10 = 6, so case 6 stores drawCount 1 and shows labelsD[1]. Every page
			// checks one button when built, so getChecked has a result.
			int index = currentPage.getChecked().getId();
			int value = index % 10;
			switch (index / 10) {
			case 1: {
				View buttons;
				// The label and field change only when the choice differs. Focus returns to rowA
				// in both cases.
				if (selectedA != value) {
					String s = labelsA[value];
					((TextView) rowA.getValue()).setText(s.subSequence(0, s.length()));
					selectedA = value;
				}
				buttons = rowA;
				buttons.requestFocus();
				break;
			}
			case 2: {
				View buttons;
				if (selectedB != value) {
					String s = labelsB[value];
					((TextView) rowB.getValue()).setText(s.subSequence(0, s.length()));
					// Height 2 disables the sound row. setEnabled runs before setChecked, so the
					// sound row's listener sees a disabled row and leaves extraEnabled alone while
					// the box is forced off. When the row is enabled again, the box shows the
					// remembered extraEnabled.
					boolean enabled = value != 2;
					checkRowB.setEnabled(enabled);
					CompoundButton v1 = checkRowB.getCheckBox();
					if (enabled) {
						v1.setChecked(extraEnabled);
					} else {
						v1.setChecked(false);
					}
					// selectedB is updated last. Until then, the sound listener still sees the old
					// height when the box is set above.
					selectedB = value;
				}
				buttons = rowB;
				buttons.requestFocus();
				break;
			}
			case 3: {
				View buttons;
				// The theme itself was applied when its button was checked, so only the row label
				// and selectedC are brought in line here.
				if (selectedC != value) {
					String s = labelsF[value];
					((TextView) rowG.getValue()).setText(s.subSequence(0, s.length()));
					selectedC = value;
				}
				buttons = rowG;
				buttons.requestFocus();
				break;
			}
			case 4: {
				View buttons;
				// Group 4 comes from the scoring group on the combined page. A new scoring mode
				// resets the session score. Timer and undo were already stored by that page's
				// click wrapper before it called here.
				if (options.scoringMode != value) {
					String s = labelsG[value];
					((TextView) rowH.getValue()).setText(s.subSequence(0, s.length()));
					options.scoringMode = value;
					this.host.session.resetScore();
				}
				buttons = rowH;
				buttons.requestFocus();
				break;
			}
			case 6: {
				View buttons;
				if (options.drawCount != value) {
					String s = labelsD[value];
					((TextView) rowE.getValue()).setText(s.subSequence(0, s.length()));
					options.drawCount = value;
				}
				buttons = rowE;
				buttons.requestFocus();
				break;
			}
			case 7: {
				View buttons;
				if (options.orientationMode != value) {
					String s = labelsC[value];
					((TextView) rowD.getValue()).setText(s.subSequence(0, s.length()));
					options.orientationMode = value;
				}
				buttons = rowD;
				buttons.requestFocus();
				break;
			}
			case 9: {
				View buttons;
				// The status bar mode is stored and labelled every time, with no change check.
				String s = labelsE[value];
				((TextView) rowF.getValue()).setText(s.subSequence(0, s.length()));
				this.config.setStatusBarMode(value);
				buttons = rowF;
				buttons.requestFocus();
				break;
			}
			case 20: {
				// The label is taken from getMode after setMode, so the row shows whatever mode
				// Analytics reports afterwards.
				Analytics.setMode(value);
				int index1 = Analytics.getMode();
				String s = labelsJ[index1];
				((TextView) rowI.getValue()).setText(s.subSequence(0, s.length()));
				break;
			}
			// Ids from a group with no case here only navigate back, with no further change.
			default:
				return;
			}
		
		}
	}

	/**
	 * Localized text taken from the game options at construction.
	 */
	private final LocalizedStrings strings;
	private final Context context;
	private final GameController host;
	/**
	 * Renderer config: it supplies sizes, colours, theme, status bar mode and the activity window
	 * used throughout.
	 */
	private final BaseRenderer config;
	/**
	 * Holds the main page as child 0 and at most one pushed sub-page after it.
	 */
	private final SequencedViewAnimator switcher;
	/**
	 * The main page's scroller. Its scroll bar is hidden during forward slides, and it is handed
	 * to every SliderRow made by createSliderView.
	 */
	private final LockableScrollView scrollView;
	private final ValueRow rowA;
	private final ValueRow rowB;
	private final CheckRow checkRowE;
	private final CheckRow checkRowD;
	private final CheckRow checkRowC;
	private final CheckRow checkRowB;
	private final CheckRow checkRowA;
	private final ValueRow rowC;
	private final CheckRow checkRowF;
	private final SliderRow sliderA;
	private final ValueRow rowD;
	private final ValueRow rowE;
	private final ValueRow rowF;
	private final ValueRow rowG;
	private final ValueRow rowH;
	private final SliderRow sliderB;
	private final ValueRow rowJ;
	private final ValueRow rowI;
	/**
	 * Choice group of the radio page now open. The 251 close path reads its checked button.
	 */
	private SingleChoiceGroup currentPage;
	/**
	 * Timer entry chosen on the combined scoring page. It is kept apart from the buttons, so it
	 * survives while they are disabled and forced to the last entry.
	 */
	private int tempIndex;

	/**
	 * Label arrays are indexed by the stored setting value, so each array's order must match the
	 * values its setting uses.
	 */
	private String labelsA[];
	private String labelsB[];
	private String labelsC[];
	private String labelsD[];
	private String labelsE[];
	private String labelsF[];
	private String labelsG[];
	private String labelsH[];
	private String labelsI[];
	private String labelsJ[];

	/**
	 * Builds the whole main page. The label arrays must exist before the rows, because the rows
	 * read their starting text from them.
	 */
	public OptionsDialog(
			Context context2,
			GameController host
			) {
		super(context2, com.obvora.patience.ads.R.style.Theme_Options);
		this.context = context2;
		this.host = host;
		this.config = host.renderer;
	
		this.strings = host.getOptions().strings;
		// The switcher is created from the renderer's activity and takes the current theme
		// background.
		switcher = new SequencedViewAnimator(config.activity);
		switcher.setBackgroundDrawable(config.backgroundDrawable);
		CommandBar dialogPanel = new CommandBar(context2, config,
			strings.optionsTitle());
			// The apply button has id 201. The returned view's id is used below as the focus-up
			// target of the first row.
			View mainPage = dialogPanel.addButton(context2, "", 201, 200, this);
		dialogPanel.addSpacer(context2);
		scrollView = config.createContentView(context2);
	
		VerticalLayout verticalLayout = new VerticalLayout(context2);
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		GameSettings options = host.getOptions();
		// Each row shows labels[setting]. For example, boardWidth 1 shows labelsA[1], and a stored
		// value past the end of its array would throw here.
		labelsA = new String[] {
			strings.boardWidthFirst(),
			strings.boardWidthSecond()
		};
		labelsB = new String[] {
			strings.boardHeightFirst(),
			strings.boardHeightSecond(),
			strings.boardHeightThird()
		};
		labelsC = new String[] {
			strings.orientationFirst(),
			strings.orientationSecond(),
			strings.automatic()
		};
		labelsD = new String[] { strings.drawCountFirst(), strings.drawCountSecond() };
		labelsE = new String[] {
			strings.statusBarHidden(),
			strings.automatic(),
			strings.statusBarShown()
		};
		labelsF = new String[] {
			strings.themeFirst(),
			strings.themeSecond(),
			strings.themeThird(),
			strings.themeFourth(),
			strings.themeFifth(),
			strings.themeSixth(),
		};
		labelsG = new String[] {
			strings.scoringFirst(),
			strings.scoringSecond(),
			strings.scoringThird()
		};
		labelsH = new String[] {
			strings.timerFirst(),
			strings.timerSecond(),
			strings.timerThird()
		};
		labelsI = new String[] {
			strings.undoFirst(),
			strings.undoSecond(),
			strings.undoThird(),
			strings.undoFourth(),
		};
		labelsJ = new String[] { strings.analyticsFirst(), strings.analyticsSecond() };
	
		this.selectedA = options.boardWidth;
		this.selectedB = options.boardHeight;
		// Main rows use ids 60001 to 60018, away from page ids below 300. The two flags are true
		// for the first and last row of a panel, matching how radio rows pass index == 0 and index
		// == last.
		rowA = createValueRow(strings.boardWidthTitle(), labelsA[selectedA], true,
			false, 60001);
		this.rowB = createValueRow(strings.boardHeightTitle(), labelsB[selectedB], false,
			false, 60002);
		this.checkRowA = createCheckRow(strings.hintsTitle(),
			options.hintsEnabled, false, false, 60003);
		// The hints listener is attached only when the game already has moves. On a fresh game,
		// toggling hints shows no warning.
		if (host.game.getMoveCount() != 0) {
			this.checkRowA.getCheckBox().setOnCheckedChangeListener(
					new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked
								) {
							// The warning appears whenever the new check state differs from the
							// game's isDrawThree result.
							if (OptionsDialog.this.host.game.isDrawThree() != isChecked) {
								createWarningDialog().show();
							}
						}
					});
		
		}
		this.extraEnabled = options.soundEnabled;
		// The box starts checked only when sound is on and the stored height is not 2.
		this.checkRowB = createCheckRow(strings.soundTitle(),
			extraEnabled && options.boardHeight != 2, false,
			false, 60004);
		// A change is recorded into extraEnabled only while height is not 2 and the row is
		// enabled. Changes forced by the height page therefore do not overwrite it.
		this.checkRowB.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked
					) {
				if (OptionsDialog.this.selectedB != 2
						&& OptionsDialog.this.checkRowB.isEnabled()) {
					OptionsDialog.this.extraEnabled = isChecked;
				}
			}
		});
		if (options.boardHeight == 2) {
			checkRowB.setEnabled(false);
		}
		this.checkRowC = createCheckRow(strings.animationsTitle(),
			options.animationsEnabled, false, false, 60005);
		this.checkRowD = createCheckRow(strings.confirmMovesTitle(),
			options.confirmMovesEnabled, false, false, 60006);
		// Unchecking move confirmation shows an explanatory popup. Checking it shows nothing.
		this.checkRowD.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked
					) {
				if (!isChecked) {
					createHintDialog().show();
				}
			}
		});
		// This row has a subtitle, so it is built with the taller dialogHeight instead of
		// buttonHeight.
		checkRowE = createCheckRowWithSubtitle(strings.debugTitle(),
			strings.debugSummary(), options.debugEnabled, false, true, 60007);
		this.rowC = createValueRow(strings.moreOptionsTitle(), "", true, false, 60008);
		this.checkRowF = createCheckRow(strings.oneTapTitle(),
			options.oneTapEnabled, false, false, 60009);
		// One-tap gates the slider created just below. The listener only runs on later user
		// changes, by which time sliderA is assigned.
		this.checkRowF.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked
					) {
				OptionsDialog.this.sliderA.setEnabled(isChecked);
			}
		});
		this.sliderA = createSliderWithDefaults(options.volume, false, true,
			60010);
		// The slider starts enabled only when one-tap is on.
		this.sliderA.setEnabled(options.oneTapEnabled);
		this.rowD = createValueRow(strings.orientationTitle(),
			labelsC[options.orientationMode], true, false, 60011);
		// config.pending is passed as the first-row flag. When pending, rowD is left out, so rowE
		// becomes the first row of the display panel.
		this.rowE = createValueRow(strings.drawCountTitle(),
			labelsD[options.drawCount], config.pending, false,
			60012);
		this.rowF = createValueRow(strings.statusBarTitle(),
			labelsE[config.statusBarMode], false, false,
			60013);
		this.selectedC = config.theme;
		this.rowG = createValueRow(strings.themeTitle(),
			labelsF[selectedC], false, false, 60014);
		this.rowH = createValueRow(strings.scoringTitle(),
			labelsG[options.scoringMode], false, false,
			60015);
		this.sliderB = createSliderRow(host.session.getSpeed(), false, true,
			60016);
		// The last-row flag is set when hintAvailable is false, because rowJ is then not added and
		// rowI ends the panel.
		this.rowI = createValueRow(strings.analyticsTitle(),
			labelsJ[Analytics.getMode()], true,
			!Analytics.hintAvailable, 60017);
		this.rowJ = createValueRow(strings.analyticsSettingsTitle(), "", false, true, 60018);
		
		// Each section uses the same layering: a padded FrameLayout, a rounded frame, then a
		// vertical list of rows separated by dividers. The section label is added to the outer
		// layout just before its panel, so it sits above it.
		FrameLayout layout_d = new FrameLayout(context2);
		layout_d.setPadding(
			config.gapSize.x, config.gapSize.y,
			config.gapSize.x, config.gapSize.y);
		ViewGroup panel_d = StatsDialog.createRoundedFrame(context2,
			config.gap, config.cardMargin);
		LinearLayout content_d = new LinearLayout(context2);
		content_d.setOrientation(LinearLayout.VERTICAL);
		TextView label_d = createLabel(strings.gameSectionTitle());
		label_d.setPadding(
			config.gapSize.x * 2, config.gapSize.y * 2,
			config.gapSize.x, 0);
		verticalLayout.addView(label_d);
		// Pressing up from the first row moves focus to the apply button.
		rowA.getButton().setNextFocusUpId(mainPage.getId());
		content_d.addView(rowA);
		content_d.addView(createDivider());
		content_d.addView(this.rowB);
		content_d.addView(createDivider());
		content_d.addView(this.checkRowB);
		content_d.addView(createDivider());
		content_d.addView(this.checkRowA);
		content_d.addView(createDivider());
		content_d.addView(this.checkRowC);
		content_d.addView(createDivider());
		content_d.addView(this.checkRowD);
		content_d.addView(createDivider());
		content_d.addView(checkRowE);
		content_d.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		panel_d.addView(content_d);
		layout_d.addView(panel_d);
		verticalLayout.addView(layout_d);
		
		FrameLayout layout_c = new FrameLayout(context2);
		layout_c.setPadding(
			config.gapSize.x, config.gapSize.y,
			config.gapSize.x, config.gapSize.y);
		ViewGroup panel_c = StatsDialog.createRoundedFrame(context2,
			config.gap, config.cardMargin);
		LinearLayout content_c = new LinearLayout(context2);
		content_c.setOrientation(LinearLayout.VERTICAL);
		TextView label_c = createLabel(strings.controlsSectionTitle());
		label_c.setPadding(
			config.gapSize.x * 2, config.gapSize.y * 2,
			config.gapSize.x, 0);
		verticalLayout.addView(label_c);
		content_c.addView(this.rowC);
		content_c.addView(createDivider());
		content_c.addView(this.checkRowF);
		content_c.addView(createDivider());
		content_c.addView(this.sliderA);
		content_c.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		panel_c.addView(content_c);
		layout_c.addView(panel_c);
		verticalLayout.addView(layout_c);
		
		FrameLayout layout_b = new FrameLayout(context2) {
			@Override
			protected void onSizeChanged(int w, int h, int old_w, int old_h) {
				super.onSizeChanged(w, h, old_w, old_h);
				// keep the slider in step with the session's current value
				OptionsDialog.this.sliderB.setValue(
					OptionsDialog.this.host.session.getSpeed());
			}
		};
		layout_b.setPadding(
			config.gapSize.x, config.gapSize.y,
			config.gapSize.x, config.gapSize.y);
		ViewGroup panel_b = StatsDialog.createRoundedFrame(context2,
			config.gap, config.cardMargin);
		LinearLayout content_b = new LinearLayout(context2);
		content_b.setOrientation(LinearLayout.VERTICAL);
		TextView label_b = createLabel(strings.displaySectionTitle());
		label_b.setPadding(
			config.gapSize.x * 2, config.gapSize.y * 2,
			config.gapSize.x, 0);
		verticalLayout.addView(label_b);
		// When config.pending is set, the orientation and status bar rows are left out of the
		// display section.
		if (!config.pending) {
			content_b.addView(this.rowD);
			content_b.addView(createDivider());
		}
		content_b.addView(this.rowE);
		content_b.addView(createDivider());
		if (!config.pending) {
			content_b.addView(this.rowF);
			content_b.addView(createDivider());
		}
		content_b.addView(this.rowG);
		content_b.addView(createDivider());
		content_b.addView(this.rowH);
		content_b.addView(createDivider());
		content_b.addView(this.sliderB);
		content_b.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		panel_b.addView(content_b);
		layout_b.addView(panel_b);
		verticalLayout.addView(layout_b);
		
		FrameLayout layout_a = new FrameLayout(context2);
		layout_a.setPadding(
			config.gapSize.x, config.gapSize.y,
			config.gapSize.x, config.gapSize.y);
		ViewGroup panel_a = StatsDialog.createRoundedFrame(context2,
			config.gap, config.cardMargin);
		LinearLayout content_a = new LinearLayout(context2);
		content_a.setOrientation(LinearLayout.VERTICAL);
		TextView label_a = createLabel(strings.analyticsSectionTitle());
		label_a.setPadding(
			config.gapSize.x * 2, config.gapSize.y * 2,
			config.gapSize.x, 0);
		verticalLayout.addView(label_a);
		content_a.addView(this.rowI);
		// The analytics mode row can be used only when config is not pending and Analytics allows
		// choosing a mode.
		this.rowI.setEnabled(!config.pending &&
			Analytics.modeSelectable);
		if (Analytics.hintAvailable) {
			content_a.addView(createDivider());
			content_a.addView(this.rowJ);
		}
		content_a.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		panel_a.addView(content_a);
		layout_a.addView(panel_a);
		verticalLayout.addView(layout_a);
		
		this.scrollView.addView(verticalLayout);
		this.scrollView.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		// The scroller gets the fixed id 60000.
		this.scrollView.setId(60000);
		dialogPanel.setContent(scrollView);

		// The main page is added first, so it is child 0. Both the back steps and showNext depend
		// on that.
		this.switcher.addView(dialogPanel, new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		this.setContentView(this.switcher, new ViewGroup.LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
	}

	/**
	 * Builds the value text shown at the right of a ValueRow. It is semi-transparent white, sized
	 * in pixels from config.iconMargin, with scaled right padding.
	 */
	private TextView createCaption(String text) {
		TextView label = new TextView(context);
		label.setTextColor(0xafffffff);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.iconMargin);
		label.setText(text.subSequence(0, text.length()));
		label.setTypeface(Typeface.DEFAULT);
		label.setPadding(0, 0,
			config.scaleValue(10),
			0);
		return label;
	}

	/**
	 * Builds sliderA, whose value is saved as volume, with the icon pair at indices 0 and 1.
	 * createSliderRow differs only in using indices 3 and 4.
	 */
	private SliderRow createSliderWithDefaults(
			float defaultValue,
			boolean showTop,
			boolean showBottom,
			int groupId
			) {
		Bitmap maxIcon = CheckRow.getIcon(config, 0, 4);
		Bitmap minIcon = CheckRow.getIcon(config, 1, 4);
		SliderRow row = createSliderView(defaultValue, maxIcon, minIcon, showTop,
			showBottom, groupId);
		return row;
	}

	/**
	 * Translates by fractions of the parent's width: from -1.0, one full width to the left, to 0,
	 * its resting place. It lasts 500 ms and slows as it ends.
	 */
	private Animation createSlideInFromLeft() {
		final Animation a = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		a.setDuration(500);
		a.setInterpolator(new DecelerateInterpolator());
		return a;
	}

	/**
	 * Entry slide for a pushed page, starting one parent width to the right.
	 */
	private Animation createSlideInFromRight() {
		final Animation a = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		a.setDuration(500);
		a.setInterpolator(new DecelerateInterpolator());
		return a;
	}

	/**
	 * Exit slide for the main page when a page is pushed: it moves one width to the left.
	 */
	private Animation createSlideOutToLeft() {
		final Animation a = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		a.setDuration(500);
		a.setInterpolator(new DecelerateInterpolator());
		return a;
	}

	/**
	 * Exit slide for a sub-page on the way back: it moves one width to the right.
	 */
	private Animation createSlideOutToRight() {
		final Animation a = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		a.setDuration(500);
		a.setInterpolator(new DecelerateInterpolator());
		return a;
	}

	/**
	 * Sizes the dialog window to the host view and places it at the host's top-left. Screen
	 * coordinates are used normally, and window coordinates in multi-window mode. Gravity TOP|LEFT
	 * makes x and y offsets from the top-left corner.
	 */
	private void updateWindowPosition() {
		final int[] location = new int[2];	
		if (!config.isMultiWindow()) {
			host.getLocationOnScreen(location);
		} else {
			host.getLocationInWindow(location);
		}
		final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = host.getWidth();
		lp.height = host.getHeight();
		lp.x = location[0];
		lp.y = location[1];
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		// With NOT_TOUCH_MODAL, touches outside this window go to the windows behind it and are
		// not swallowed by the dialog.
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		this.getWindow().setAttributes(lp);
	}
	
	/**
	 * Builds the page of three extra check boxes, with ids firstElementId to firstElementId + 2.
	 * Each box writes straight to GameSettings when toggled, so nothing waits for apply or close.
	 */
	private View createCheckPage(int firstElementId) {
		LocalizedStrings s = this.strings;
		String title = s.moreOptionsTitle();
		final GameSettings options = host.getOptions();
		final CommandBar dialogPanel = new CommandBar(context, config, title);
		final View closeButton = dialogPanel.addButton(context, "", 291, 290, this);
		dialogPanel.addSpacer(context);
		final LockableScrollView scrollView = config.createContentView(
			context);
		VerticalLayout verticalLayout = new VerticalLayout(context);
		verticalLayout.setOrientation(LinearLayout.VERTICAL);

		FrameLayout layout_a = new FrameLayout(context);
		layout_a.setPadding(
			config.gapSize.x, config.gapSize.y,
			config.gapSize.x, config.gapSize.y);
		ViewGroup panel_a = StatsDialog.createRoundedFrame(context,
			config.gap, config.cardMargin);
		LinearLayout content_a = new LinearLayout(context);
		content_a.setOrientation(LinearLayout.VERTICAL);
	
		CheckRow checkRowA = createCheckRow(
			s.vibrationTitle(),
			options.vibrationEnabled,
			true, false, firstElementId);
		// Up from the first box moves to this page's close button.
		checkRowA.getCheckBox().setNextFocusUpId(closeButton.getId());
		checkRowA.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked
					) {
				options.vibrationEnabled = isChecked;
			}
		});
		content_a.addView(checkRowA);
		content_a.addView(createDivider());
		
		CheckRow checkRowB = createCheckRow(
			s.musicTitle(),
			options.musicEnabled,
			false, false, firstElementId + 1);
		checkRowB.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked
					) {
				options.musicEnabled = isChecked;
			}
		});
		content_a.addView(checkRowB);
		content_a.addView(createDivider());
		
		CheckRow checkRowC = createCheckRow(
			s.autoPlayTitle(),
			options.autoPlayEnabled,
			false, true, firstElementId + 2);
		checkRowC.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked
					) {
				options.autoPlayEnabled = isChecked;
			}
		});
		content_a.addView(checkRowC);
		content_a.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		panel_a.addView(content_a);
		layout_a.addView(panel_a);
		verticalLayout.addView(layout_a);
		scrollView.addView(verticalLayout);
		scrollView.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		dialogPanel.setContent(scrollView);
		dialogPanel.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		return dialogPanel;
	}
	
	/**
	 * Builds a label/value row. Its button reports clicks to this.onClick, which tells rows apart
	 * by identity. Setting focus left and right to the button itself keeps the D-pad from moving
	 * sideways out of the row.
	 */
	private ValueRow createValueRow(
			String n,
			String v,
			boolean stageStart,
			boolean stageEnd,
			int firstElementId
		) {
			int horizMargin = config.scaleValue(8);
			int rowHeight = config.buttonHeight;
			float x = config.gap - config.cardMargin;
			ValueRow row = new ValueRow(context, config,
				stageStart, stageEnd, x);
			row.setContentPadding(horizMargin, 0,
				horizMargin, 0);
			row.setName(createHeading(n));
			row.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				rowHeight, 1));
			row.setValue(createCaption(v));
			View buttons = row.getButton();
			buttons.setOnClickListener(this);
			buttons.setId(firstElementId);
			buttons.setNextFocusLeftId(firstElementId);
			buttons.setNextFocusRightId(firstElementId);
			return row;
}
	
	private SliderRow createSliderRow(
			float defaultValue,
			boolean showTop,
			boolean showBottom,
			int groupId
		) {
			Bitmap maxIcon = CheckRow.getIcon(config, 3, 4);
			Bitmap minIcon = CheckRow.getIcon(config, 4, 4);
			SliderRow row = createSliderView(defaultValue, maxIcon, minIcon,
				showTop, showBottom, groupId);
			return row;
}
	/**
	 * The starting state is set before any caller attaches a listener. Callers add listeners after
	 * this returns, so the first setChecked triggers none of them.
	 */
	private CheckRow createCheckRow(
		String n,
		boolean c,
		boolean stageStart,
		boolean stageEnd,
		int firstElementId
		) {
		int horizMargin = config.scaleValue(8);
		int rowHeight = config.buttonHeight;
		float x = config.gap - config.cardMargin;
		CheckRow row = new CheckRow(context, config,
			stageStart, stageEnd, x);
		row.getCheckBox().setChecked(c);
		row.setContentPadding(horizMargin, 0,
			horizMargin, 0);
		row.setName(createHeading(n));
		row.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT,
			rowHeight, 1));
		View checkBox = row.getCheckBox();
		checkBox.setId(firstElementId);
		checkBox.setNextFocusLeftId(firstElementId);
		checkBox.setNextFocusRightId(firstElementId);
		return row;
	}
	
	/**
	 * Same as createCheckRow, but the name is a heading stacked over a dimmer subtitle. The row
	 * uses the taller dialogHeight.
	 */
	private CheckRow createCheckRowWithSubtitle(
			String n, String caption,
			boolean c,
			boolean stageStart,
			boolean stageEnd,
			int firstElementId
		) {
			int horizMargin = config.scaleValue(8);
			int rowHeight = config.dialogHeight;
			float x = config.gap - config.cardMargin;
			CheckRow row = new CheckRow(context, config,
				stageStart, stageEnd, x);
			row.getCheckBox().setChecked(c);
			row.setContentPadding(horizMargin, 0,
				horizMargin, 0);
			TextView label = createHeading(n);
			TextView label_caption = createSubLabel(caption);
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.addView(label);
			content.addView(label_caption);
			row.setName(content);
			row.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				rowHeight, 1));
			final View checkBox = row.getCheckBox();
			checkBox.setId(firstElementId);
			checkBox.setNextFocusLeftId(firstElementId);
			checkBox.setNextFocusRightId(firstElementId);
			return row;
}
	/**
	 * Builds the combined page of scoring, timer and undo groups. checkGroupA is the caller's
	 * currentPage, so onClick case 4 handles scoring, while timer and undo are stored by the close
	 * wrapper here. Scoring 0 disables the timer group.
	 */
	private View createRadioPage(
			final SingleChoiceGroup checkGroupA, int[] groupBases
			) {
		String title = strings.scoringTitle();
		String title_a = this.strings.scoringHeading();
		String title_b = this.strings.timerHeading();
		String title_c = this.strings.undoHeading();
		final String[] titles = { title_a, title_b, title_c };
		final String[] items_a = labelsG;
		final String[] items_b = labelsH;
		final String[] items_c = labelsI;
		final GameSettings settings = host.getOptions();
		// tempIndex starts from the stored timer mode each time the page opens.
		tempIndex = settings.timerMode;
		// while scoring is off the timer choices stay on their last entry
		final int[] defaultSelection = new int[3];
		defaultSelection[0] = settings.scoringMode;
		defaultSelection[1] = defaultSelection[0] == 0 ? items_b.length - 1 : tempIndex;
		defaultSelection[2] = settings.undoLimit;
		SingleChoiceGroup checkGroupB = new SingleChoiceGroup();
		SingleChoiceGroup checkGroupC = new SingleChoiceGroup();
		final SingleChoiceGroup[] checkGroups = {
			checkGroupA,
			checkGroupB,
			checkGroupC
		};
		// Wraps the close button: before normal navigation, it stores the timer and undo choices
		// that onClick does not decode.
		View.OnClickListener clickAction = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == 251) {
					final GameSettings options = OptionsDialog.this.host.getOptions();
					// The loop starts at 1 to skip the scoring group, which onClick handles
					// through currentPage. Group ids decide the case: timer buttons give 8 and
					// undo buttons give 5.
					for (int index = 1; index < checkGroups.length; ++index) {
						int value = checkGroups[index].getChecked().getId();
						int value_b = value % 10;
						switch (value / 10) {
						case 8:
							// The score is reset only when the timer mode changes. The stored
							// value is tempIndex, not the checked button, so a timer forced to its
							// last entry while scoring is off does not replace the saved timer.
							if (options.timerMode != tempIndex) {
								host.session.resetScore();
							}
							options.timerMode = tempIndex;
							break;
						case 5:
							options.undoLimit = value_b;
							break;
						}
					}
				}
				// After that, the click is handed on, so onClick slides back and handles scoring
				// as case 4.
				OptionsDialog.this.onClick(v);
			}
		};
		CommandBar dialogPanel = new CommandBar(context, config, title);
		View closeButton = dialogPanel.addButton(context, "", 251, 250, clickAction);
		dialogPanel.addSpacer(context);
		final LockableScrollView scrollView = config.createContentView(
			context);
		VerticalLayout verticalLayout = new VerticalLayout(context);
		verticalLayout.setOrientation(LinearLayout.VERTICAL);

		// Keeps the timer group's rows, so the scoring listener can enable them and re-check one
		// later.
		RadioOption radioGroup_d[] = null;
		for (int index_b = 0; index_b < groupBases.length; ++index_b) {
			final int group_base = groupBases[index_b];
			String[] items_d = null;
			// Position picks the label array: 0 scoring, 1 timer, 2 undo. Only three entries in
			// groupBases are handled; a fourth would leave items_d null.
			switch (index_b) {
			case 0:
				items_d = items_a;
				break;
			case 1:
				items_d = items_b;
				break;
			case 2:
				items_d = items_c;
				break;
			}
			FrameLayout layout = new FrameLayout(context);
			layout.setPadding(
				config.gapSize.x, config.gapSize.y,
				config.gapSize.x, config.gapSize.y);
			ViewGroup panel = StatsDialog.createRoundedFrame(context,
				config.gap, config.cardMargin);
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			TextView label = createLabel(titles[index_b]);
			label.setPadding(
				config.gapSize.x * 2, config.gapSize.y * 2,
				config.gapSize.x, 0);
			// The timer label and panel are shown only when sizeClass is 3 or more. The group is
			// still built and registered, so defaults and tempIndex behave the same.
			if (config.sizeClass >= 3 || index_b != 1) {
				verticalLayout.addView(label);
			}
			final RadioOption radioGroup_b[] = new RadioOption[items_d.length];
			for (int index_a = 0; index_a < items_d.length; ++index_a) {
				if (index_a != 0) {
					content.addView(createDivider());
				}
				String itemText = items_d[index_a];
				RadioOption radioButton = createRadioRow(
					itemText, index_a == 0, index_a == items_d.length - 1);
				checkGroups[index_b].register(radioButton.getRadioButton());
				// The row takes its plain index as id, while its radio button takes the encoded
				// group id that the listeners decode.
				radioButton.setId(index_a);
				radioGroup_b[index_a] = radioButton;
				View radioButton_c = radioButton.getRadioButton();
				radioButton_c.setId(group_base + index_a);
				radioButton_c.setNextFocusLeftId(group_base + index_a);
				radioButton_c.setNextFocusRightId(group_base + index_a);
				// While scoring is 0, every timer row starts disabled.
				if (index_b == 1) {
					if (defaultSelection[0] == 0) {
						radioButton.setEnabled(false);
					}
				}
				content.addView(radioButton);
			}
			// One button per group starts checked, so getChecked has a result when the page
			// closes.
			radioGroup_b[defaultSelection[index_b]].getRadioButton()
				.setChecked(true);
			if (index_b == 0) {
				radioGroup_b[0].getRadioButton().setNextFocusUpId(
					closeButton.getId());
			}
			if (index_b == 1) {
				radioGroup_d = radioGroup_b;
			}
			content.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
			panel.addView(content);
			layout.addView(panel);
			if (config.sizeClass >= 3 || index_b != 1) {
				verticalLayout.addView(layout);
			}
		}
		final RadioOption radioGroup_b[] = radioGroup_d;
		// When a scoring entry is checked, value 0 disables the timer rows and checks the last
		// one. Any other value enables them and re-checks tempIndex. For example, switching from 0
		// to 2 restores the timer entry picked before scoring was turned off.
		checkGroupA.setChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked
					) {
				if (isChecked) {
					int value = buttonView.getId();
					int value_b = value % 10;
					switch (value / 10) {
					case 4:
						boolean enabled = value_b != 0;
						for (int i = 0; i < radioGroup_b.length; ++i) {
							radioGroup_b[i].setEnabled(enabled);
						}
						if (enabled) {
							radioGroup_b[tempIndex].getRadioButton().setChecked(true);
						} else {
							radioGroup_b[radioGroup_b.length - 1].getRadioButton().setChecked(true);
						}
						break;
					}
				}
			}
		});
		// tempIndex is updated only from enabled buttons, so the forced last-entry check while
		// scoring is off does not overwrite the user's timer choice.
		checkGroupB.setChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked
					) {
				if (buttonView.isEnabled()) {
					tempIndex = buttonView.getId() % 10;
				}
			}
		});
		scrollView.addView(verticalLayout);
		scrollView.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		dialogPanel.setContent(scrollView);
		dialogPanel.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		return dialogPanel;
	}
	
	/**
	 * Semi-transparent subtitle text at config.textSize, used under headings in rows with
	 * subtitles.
	 */
	private TextView createSubLabel(String text) {
		TextView label = new TextView(context);
		label.setTextColor(0xafffffff);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.textSize);
		label.setText(text.subSequence(0, text.length()));
		label.setTypeface(Typeface.DEFAULT);
		return label;
	}

	/**
	 * Semi-transparent section heading text, placed above each rounded panel.
	 */
	private TextView createLabel(String text) {
		TextView label = new TextView(context);
		label.setTextColor(0xafffffff);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.iconMargin);
		label.setText(text.subSequence(0, text.length()));
		label.setTypeface(Typeface.DEFAULT);
		return label;
	}
	/**
	 * Opaque white row name text, shared by check, value and radio rows.
	 */
	private TextView createHeading(String n) {
TextView label = new TextView(context);
label.setTextColor(0xffffffff);
label.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.iconMargin);
label.setText(n.subSequence(0, n.length()));
label.setTypeface(Typeface.DEFAULT);
return label;
}
	/**
	 * Builds a single-line radio row at buttonHeight. Ids and group registration are set by the
	 * callers.
	 */
	private RadioOption createRadioRow(
		String n,
		boolean stageStart,
		boolean stageEnd
		) {
		int horizMargin = config.scaleValue(8);
		int rowHeight = config.buttonHeight;
		float x = config.gap - config.cardMargin;
		RadioOption row = new RadioOption(context, config,
			stageStart, stageEnd, x);
		row.setContentPadding(horizMargin, 0,
			horizMargin, 0);
		row.setName(createHeading(n));
		row.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, rowHeight, 1));
		return row;
	}
	/**
	 * Two-line radio row at dialogHeight. It is reached only when a subtitle entry is non-null.
	 */
	private RadioOption createRadioRowWithSubtitle(
			String n, String caption,
			boolean stageStart,
			boolean stageEnd
		) {
			int horizMargin = config.scaleValue(8);
			int rowHeight = config.dialogHeight;
			float x = config.gap - config.cardMargin;
			RadioOption row = new RadioOption(context, config,
				stageStart, stageEnd, x);
			row.setContentPadding(horizMargin, 0,
				horizMargin, 0);
			TextView label = createHeading(n);
			TextView label_caption = createSubLabel(caption);
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.addView(label);
			content.addView(label_caption);
			row.setName(content);
			row.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, rowHeight, 1));
			return row;
}
	/**
	 * Passes an all-null subtitle array, so every entry takes the single-line createRadioRow path.
	 */
	private View createChoicePage(
			String title, SingleChoiceGroup checkGroup, String[] items_a,
			int defaultSelection, int firstElementId
			) {
		return createChoicePageWithSubtitles(title,
			checkGroup, items_a, new String[items_a.length],
			defaultSelection, firstElementId);
	}

	/**
	 * Builds a one-group radio page. Radio ids run from firstElementId + 0 upward, and the close
	 * button is 251 handled by this.onClick. The items array must not be empty, and
	 * defaultSelection must be a valid index; otherwise the indexing below throws.
	 */
	private View createChoicePageWithSubtitles(
			String title, SingleChoiceGroup checkGroup, String[] items_a,
			String[] items_b, int defaultSelection, int firstElementId
			) {
		CommandBar dialogPanel = new CommandBar(context, config, title);
		final View closeButton = dialogPanel.addButton(context, "", 251, 250, this);
		dialogPanel.addSpacer(context);
		final LockableScrollView scrollView = config.createContentView(
			context);
		VerticalLayout verticalLayout = new VerticalLayout(context);
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout layout_item_a = new FrameLayout(context);
		layout_item_a.setPadding(
			config.gapSize.x, config.gapSize.y,
			config.gapSize.x, config.gapSize.y);
		ViewGroup panel_group_a = StatsDialog.createRoundedFrame(context,
			config.gap, config.cardMargin);
		LinearLayout optionsLayout = new LinearLayout(context);
		optionsLayout.setOrientation(LinearLayout.VERTICAL);
		final RadioOption radioButtons[] = new RadioOption[items_a.length];
		for (int index = 0; index < items_a.length; ++index) {
			if (index != 0) {
				optionsLayout.addView(createDivider());
			}
			RadioOption radioButton = null;
			String subtitle = items_b[index];
			if (subtitle == null) {
				radioButton = createRadioRow(items_a[index],
					index == 0, index == items_a.length - 1);
			} else {
				radioButton = createRadioRowWithSubtitle(
					items_a[index], subtitle,
					index == 0, index == items_a.length - 1);
			}
			checkGroup.register(radioButton.getRadioButton());
			radioButton.setId(index);
			radioButtons[index] = radioButton;
			View radioButton_b = radioButton.getRadioButton();
			radioButton_b.setId(firstElementId + index);
			radioButton_b.setNextFocusLeftId(firstElementId + index);
			radioButton_b.setNextFocusRightId(firstElementId + index);
			optionsLayout.addView(radioButton);
		}
		radioButtons[defaultSelection].getRadioButton().setChecked(true);
		optionsLayout.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		panel_group_a.addView(optionsLayout);
		layout_item_a.addView(panel_group_a);
		verticalLayout.addView(layout_item_a);
		scrollView.addView(verticalLayout);
		scrollView.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		dialogPanel.setContent(scrollView);
		dialogPanel.setLayoutParams(new LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
		// Up from the first choice moves to the close button.
		radioButtons[0].getRadioButton().setNextFocusUpId(
			closeButton.getId());
		return dialogPanel;
	}
	/**
	 * Builds a slider row tied to the main scroller. Its button reports clicks to this.onClick,
	 * where only sliderB's button is matched. The value is set last, after the layout is in place.
	 */
	private SliderRow createSliderView(
		float defaultValue,
		Bitmap maxIcon,
		Bitmap minIcon,
		boolean stageStart,
		boolean stageEnd,
		int firstElementId
		) {
		int horizMargin = config.scaleValue(8);
		int rowHeight = config.buttonHeight;
		float x = config.gap - config.cardMargin;
		SliderRow row = new SliderRow(context, config,
			scrollView, maxIcon, minIcon,
			stageStart, stageEnd, x);
		row.setContentPadding(horizMargin, 0,
			horizMargin, 0);
		row.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT,
			rowHeight, 1));
		View buttons = row.getButton();
		buttons.setOnClickListener(this);
		buttons.setId(firstElementId);
		buttons.setNextFocusLeftId(firstElementId);
		buttons.setNextFocusRightId(firstElementId);
		row.setValue(defaultValue);
		return row;
	}

	/**
	 * A one-pixel-high line of faint white, stretched to full width, that separates rows.
	 */
	private View createDivider() {
		View divider = new View(context);
		divider.setBackgroundDrawable(
			new PaintDrawable(0x40ffffff));
		divider.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, 1, 1));
		return divider;
	}

	/**
	 * Builds the popup shown when move confirmation is turned off. It takes the fullscreen or
	 * windowed popup theme to match the game window, so the system bar does not change when it
	 * opens.
	 */
	public Dialog createHintDialog() {
		int themeRes = (config.window.getAttributes().flags &
			WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?
				com.obvora.patience.ads.R.style.Theme_Popup :
				com.obvora.patience.ads.R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(context,
			themeRes) {

			// Every key is consumed. Releasing centre or back closes the popup, and other keys do
			// nothing.
			@Override
			public boolean dispatchKeyEvent(
					KeyEvent event
					) {
				if (event.getAction() == KeyEvent.ACTION_UP &&
						(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
					this.dismiss();
				}
				return true;
			}

			@Override
			public boolean dispatchTouchEvent(
					MotionEvent event
					) {
				// Lifting a touch anywhere closes the popup. Every touch is consumed, so nothing
				// reaches the views inside.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					this.dismiss();
				}
				return true;
			}
		};
		final String message = strings.confirmMovesNotice();
		final TextView label = new TextView(context);
		label.setTextColor(0xffffffff);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.iconMargin);
		label.setText(message.subSequence(0, message.length()));
		label.setTypeface(Typeface.DEFAULT);
		label.setPadding(
			config.gapSize.x, config.gapSize.y,
			config.gapSize.x, config.gapSize.y);
		label.setGravity(Gravity.CENTER);
		label.setBackgroundDrawable(new PaintDrawable(0));
		BorderedFrame frame = new BorderedFrame(
			context, config);
		frame.addView(label);
		frame.setLayoutParams(new ViewGroup.LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT));
		// On each layout size change, the fullscreen flag is copied again from the game window, so
		// the popup follows status bar changes made while it is open.
		LinearLayout content = new LinearLayout(context) {
			@Override
			protected void onSizeChanged(int w, int h, int old_w, int old_h) {
				super.onSizeChanged(w, h, old_w, old_h);
				if ((config.window.getAttributes().flags &
						WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
					dialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					dialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		};
		content.setGravity(Gravity.CENTER);
		content.addView(frame);
		dialog.setContentView(content);
		return dialog;
	}
	
	
	/**
	 * Same popup as createHintDialog, with the speed notice text. It opens from sliderB's button.
	 */
	public Dialog createNoticeDialog() {
		int themeRes = (config.window.getAttributes().flags &
			WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?
				com.obvora.patience.ads.R.style.Theme_Popup :
				com.obvora.patience.ads.R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(context,
			themeRes) {

			@Override
			public boolean dispatchKeyEvent(
					KeyEvent event
					) {
				if (event.getAction() == KeyEvent.ACTION_UP &&
						(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
					this.dismiss();
				}
				return true;
			}

			@Override
			public boolean dispatchTouchEvent(
					MotionEvent event
					) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					this.dismiss();
				}
				return true;
			}
		};
		final String message = strings.speedNotice();
		final TextView label = new TextView(context);
		label.setTextColor(0xffffffff);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.iconMargin);
		label.setText(message.subSequence(0, message.length()));
		label.setTypeface(Typeface.DEFAULT);
		label.setPadding(
			config.gapSize.x, config.gapSize.y,
			config.gapSize.x, config.gapSize.y);
		label.setGravity(Gravity.CENTER);
		label.setBackgroundDrawable(new PaintDrawable(0));
		BorderedFrame frame = new BorderedFrame(
			context, config);
		frame.addView(label);
		frame.setLayoutParams(new ViewGroup.LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT));
		LinearLayout content = new LinearLayout(context) {
			@Override
			protected void onSizeChanged(int w, int h, int old_w, int old_h) {
				super.onSizeChanged(w, h, old_w, old_h);
				if ((config.window.getAttributes().flags &
						WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
					dialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					dialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		};
		content.setGravity(Gravity.CENTER);
		content.addView(frame);
		dialog.setContentView(content);
		return dialog;
	}
	
	
	/**
	 * Same popup again, with the game-in-progress text. It opens when a change affects a game that
	 * already has moves.
	 */
	public Dialog createWarningDialog() {
		int themeRes = (config.window.getAttributes().flags &
			WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ?
				com.obvora.patience.ads.R.style.Theme_Popup :
				com.obvora.patience.ads.R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(context,
			themeRes) {

			@Override
			public boolean dispatchKeyEvent(
					KeyEvent event
					) {
				if (event.getAction() == KeyEvent.ACTION_UP &&
						(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
					this.dismiss();
				}
				return true;
			}

			@Override
			public boolean dispatchTouchEvent(
					MotionEvent event
					) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					this.dismiss();
				}
				return true;
			}
		};
		final String message = strings.gameInProgressNotice();
		final TextView label = new TextView(context);
		label.setTextColor(0xffffffff);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.iconMargin);
		label.setText(message.subSequence(0, message.length()));
		label.setTypeface(Typeface.DEFAULT);
		label.setPadding(
			config.gapSize.x, config.gapSize.y,
			config.gapSize.x, config.gapSize.y);
		label.setGravity(Gravity.CENTER);
		label.setBackgroundDrawable(new PaintDrawable(0));
		BorderedFrame frame = new BorderedFrame(
			context, config);
		frame.addView(label);
		frame.setLayoutParams(new ViewGroup.LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT));
		LinearLayout content = new LinearLayout(context) {
			@Override
			protected void onSizeChanged(int w, int h, int old_w, int old_h) {
				super.onSizeChanged(w, h, old_w, old_h);
				if ((config.window.getAttributes().flags &
						WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
					dialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					dialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		};
		content.setGravity(Gravity.CENTER);
		content.addView(frame);
		dialog.setContentView(content);
		return dialog;
	}

	/**
	 * Applies the current theme background to the switcher again and re-fits the window over the
	 * host view.
	 */
	public void reapplyBackground() {
		this.switcher.setBackgroundDrawable(
			config.backgroundDrawable);
		updateWindowPosition();
	}

	/**
	 * Listener for the choice groups that have the dialog set as listener: width, height, theme,
	 * status bar and analytics. It acts only on the button that became checked, and decodes its id
	 * as group and entry.
	 */
	@Override
	public void onCheckedChanged(
			CompoundButton buttonView,
			boolean isChecked
			) {
		if (!isChecked) return;
		int value = buttonView.getId();
		int value_b = value % 10;
		switch (value / 10) {
		// Warns only when the chosen width differs from the running game's variant and moves have
		// been made. The setting itself is not changed here.
		case 1:
			if (value_b != this.host.game.getVariant()
				&& this.host.game.getMoveCount() != 0) {
				this.createWarningDialog().show();
			}
			break;
		case 2:
			if (value_b != this.host.game.getDifficulty()
				&& this.host.game.getMoveCount() != 0) {
				this.createWarningDialog().show();
			}
			break;
		// Theme applies at once: config changes, every page in the switcher is recoloured with the
		// new shadow colour, the background is swapped, and the host redraws.
		case 3:
			if (this.config.theme != value_b) {
				this.config.setTheme(value_b);
				for (int f = 0; f < this.switcher.getChildCount(); ++f) {
					CommandBar panel = (CommandBar) this.switcher.getChildAt(f);
					panel.setRowColor(this.config.shadowColor);
				}
				this.switcher.setBackgroundDrawable(
					this.config.backgroundDrawable);
				this.host.refreshTheme();
			}
			break;
		// Fullscreen is set when the mode is not 2, the app is not in multi-window mode, and
		// either the mode is not 1 or the window is at least as wide as it is tall. For example,
		// mode 1 in a 1280x720 window sets fullscreen, in 720x1280 it clears it, and mode 2 always
		// clears it.
		case 9:
			this.config.setStatusBarMode(value_b);
			Window window = this.getWindow();
			if (this.config.statusBarMode != 2 &&
				!this.config.isMultiWindow() &&
				(
					this.config.statusBarMode != 1 ||
					window.getAttributes().width >= window.getAttributes().height)
				) {
				window.setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				window.clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			break;
		}
	}

}
