/*
 * Shows the game's options as a dialog laid over the host view. A main page of four cards of rows
 * sits inside a view animator, and radio or checkbox sub-pages slide in on top of it. Clicking a
 * value row builds a sub-page, adds it to the animator and slides to it. The sub-page's OK button
 * slides back, removes the sub-page and applies its checked choice, decoded from the view id as id
 * / 10 for the page and id % 10 for the option. Theme, status bar and the extra checkboxes act at
 * once, while the main page's other values wait for the main OK button (id 201) to write them to
 * GameSettings.
 */
package app.ui;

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
import app.analytics.Analytics;
import app.game.CommandBar;
import app.options.OptionsDialog2;
import app.options2.GameSettings;
import app.options2.SpiderGameView;
import app.text.LabelSet;

/**
 * The dialog is the click listener for row buttons and OK buttons, and the checked-change listener
 * for the variant, theme, status bar and mode sub-pages.
 */
@SuppressWarnings("ConstantConditions")
public class OptionsDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Page stack: child 0 is the main CommandBar built in the constructor, and each sub-page is
	 * added after it and removed again when its back or OK button returns.
	 */
	private final SequencedViewAnimator flipper;
	/**
	 * Scroll view of the main page. Its vertical scroll bar is turned off when a sub-page starts
	 * sliding in and back on after the return slide ends, and both slider rows receive it.
	 */
	private final LockableScrollView scrollContainer;

	/**
	 * Taken from host.host; supplies sizes, colors, the theme, the status bar mode, the activity
	 * and the main window.
	 */
	private final BaseRenderer settings;
	private final LabelSet strings;
	private final Context context;
	private final SpiderGameView host;

	/**
	 * Checkbox rows of the main page. Apart from notifyRow, whose state lives in reminderEnabled,
	 * their checked state is read back only when the main OK button commits.
	 */
	private final CheckRow checkRow,
			notifyRow,
			lockRow,
			shuffleRow,
			syncRow;

	/**
	 * Rows that show a current choice. Their buttons open sub-pages in onClick, except infoRow,
	 * which opens Analytics.
	 */
	private final ValueRow choiceRow,
			sortRow,
			orientationRow,
			sizeRow,
			levelRow,
			themeRow,
			infoRow,
			titleRow;

	/**
	 * The two slider rows. brightnessRow's value is applied to the board scale on commit, and
	 * sliderRow's is copied into scrollSpeed.
	 */
	private final SliderRow sliderRow,
			brightnessRow;

	/**
	 * Built once in the constructor. Each is indexed by a stored option value or a decoded option
	 * index, so that value must stay below the list's length.
	 */
	private String[] rateLabels,
			qualityLabels,
			levelLabels,
			sizeLabels,
			choiceLabels,
			modeLabels,
			orientationLabels,
			themeLabels;

	/**
	 * choiceIndex is the pending variant, written to animationMode only on commit. radioIndex
	 * holds the level choice of the difficulty page. themeIndex tracks which theme label the row
	 * shows.
	 */
	private int
			choiceIndex,
			radioIndex,
			themeIndex;

	/**
	 * Choice group of the radio sub-page most recently opened; the 251 branch of onClick reads its
	 * checked button. Opening the extra-options page leaves it unchanged.
	 */
	private SingleChoiceGroup currentPanel;

	/**
	 * Pending state of the notify checkbox, copied into showHints on commit.
	 */
	private boolean reminderEnabled;

	@Override
	protected void onStart ()
	{
		// Runs on each start, so the window follows wherever the host view is laid out at that
		// time.
		positionWindow();
	}

	/**
	 * Lays the dialog exactly over the host view, at the same size and top-left corner.
	 * Coordinates are window-relative when settings.isMultiWindow(), otherwise screen-relative.
	 * TOP|LEFT makes x and y offsets from the top-left. NOT_TOUCH_MODAL passes touches outside the
	 * dialog to the windows behind.
	 */
	private void positionWindow ()
	{
		// Filled with x at index 0 and y at index 1.
		final int[] pos = new int[2];

		if ( !settings.isMultiWindow() )
			host.getLocationOnScreen( pos );
		else host.getLocationInWindow( pos );

		final WindowManager.LayoutParams attr = getWindow().getAttributes();

		attr.width = host.getWidth();
		attr.height = host.getHeight();
		attr.x = pos[ 0 ];
		attr.y = pos[ 1 ];
		attr.gravity = Gravity.TOP | Gravity.LEFT;
		attr.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		getWindow().setAttributes( attr );
	}

	/**
	 * Builds the extra-options sub-page: a CommandBar with a back button and one card of three
	 * checkboxes whose ids run from btnIndex to btnIndex + 2. Unlike the main page, each checkbox
	 * here writes its GameSettings field the moment it toggles, so returning needs no apply step.
	 */
	private View buildCheckPanel ( int btnIndex )
	{
		final LabelSet strings = this.strings;
		final String title = strings.moreOptionsTitle();

		final GameSettings options = host.getOptions();
		final CommandBar panel = new CommandBar( context, settings, title );

		// onClick treats a click from id 291 as leaving this page, so this button only slides back
		// and drops the page.
		final View okBtn = panel.addButton( context, "", 291, 290, this );

		panel.addSpacer( context );

		// Nesting is scroll view, vertical layout, padded frame, rounded card, then the row
		// column, the same shape as each card on the main page.
		final LockableScrollView scrollView = settings.createContentView( context );
		final VerticalLayout container = new VerticalLayout( context );

		container.setOrientation( LinearLayout.VERTICAL );

		final FrameLayout wrapper = new FrameLayout( context );
		final Offset padding = settings.gapSize;

		wrapper.setPadding( padding.x, padding.y, padding.x, padding.y );

		final ViewGroup panelInner = OptionsDialog2.createRoundedFrame( context, settings.gap, settings.cardMargin );
		final LinearLayout panelBody = new LinearLayout( context );

		panelBody.setOrientation( LinearLayout.VERTICAL );

		// Each checkbox is set to its stored value inside createCheckRow before its listener is
		// attached here, so building the page writes nothing back.
		final CheckRow extraRow = createCheckRow( strings.extraTitle(),
				options.fastAnimation, true, false, btnIndex );

		// Pressing up on the first row moves focus to the back button.
		extraRow.getCheckBox().setNextFocusUpId( okBtn.getId() );
		extraRow.getCheckBox().setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
			{
				options.fastAnimation = isChecked;
			}
		} );

		panelBody.addView( extraRow );
		panelBody.addView( createDivider() );

		// Middle row of the card, so both position flags are false.
		final CheckRow autoSortRow = createCheckRow( strings.autoSortTitle(), options.soundOn,
				false, false, btnIndex + 1 );

		autoSortRow.getCheckBox().setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
			{
				options.soundOn = isChecked;
			}
		} );

		panelBody.addView( autoSortRow );
		panelBody.addView( createDivider() );

		// Last row of the card, so only the last-row flag is true.
		final CheckRow hintRow = createCheckRow( strings.hintTitle(), options.pendingReset,
				false, true, btnIndex + 2 );

		hintRow.getCheckBox().setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
			{
				options.pendingReset = isChecked;
			}
		} );

		panelBody.addView( hintRow );
		panelBody.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );

		panelInner.addView( panelBody );
		wrapper.addView( panelInner );
		container.addView( wrapper );
		scrollView.addView( container );
		scrollView.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );

		panel.setContent( scrollView );
		panel.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );

		return panel;
	}

	/**
	 * Builds a title-and-value row whose button clicks go to onClick. As callers pass them,
	 * hasBorder is true for a card's first row and isInfo for its last.
	 */
	private ValueRow createChoiceRow ( String label, String value, boolean hasBorder,
			boolean isInfo, int btnIndex )
	{
		// Padding is eight scaled units left and right only; the height is settings.buttonHeight
		// with weight 1.
		final int padding = settings.scaleValue( 8 );
		final int buttonH = settings.buttonHeight;
		final float color = settings.gap - settings.cardMargin;
		final ValueRow frame = new ValueRow( context, settings, hasBorder, isInfo, color );

		frame.setContentPadding( padding, 0, padding, 0 );
		frame.setName( createTitleView( label ) );
		frame.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				buttonH, 1 ) );

		frame.setValue( createValueView( value ) );

		// onClick matches this button by identity to choose what to open.
		final View button = frame.getButton();

		button.setOnClickListener( this );
		button.setId( btnIndex );
		// Left and right focus point back at the same button, so horizontal D-pad presses stay on
		// the row.
		button.setNextFocusLeftId( btnIndex );
		button.setNextFocusRightId( btnIndex );

		return frame;
	}

	/**
	 * Slider row built like createVolumeSlider's, but with icon cells 3 and 4 from
	 * CheckRow.getIcon; the flags go on to createSliderRow in the order it takes them.
	 */
	private SliderRow createBrightnessRow ( float value, boolean isInfo, boolean hasBorder,
			int btnIndex )
	{
		final Bitmap icon1 = CheckRow.getIcon( settings, 3, 4 );
		final Bitmap icon2 = CheckRow.getIcon( settings, 4, 4 );

		return createSliderRow( value, icon1, icon2, isInfo, hasBorder, btnIndex );
	}

	/**
	 * Builds a one-line checkbox row. The checkbox gets its id and self-pointing side focus but no
	 * listener; callers attach one after the initial state is set, so setting it fires nothing of
	 * theirs.
	 */
	private CheckRow createCheckRow ( String text, boolean value, boolean hasBorder,
			boolean isInfo, int btnIndex )
	{
		final int padding = settings.scaleValue( 8 );

		final int buttonH = settings.buttonHeight;
		final float color = settings.gap - settings.cardMargin;
		final CheckRow frame = new CheckRow( context, settings, hasBorder, isInfo, color );

		frame.getCheckBox().setChecked( value );
		frame.setContentPadding( padding, 0, padding, 0 );
		frame.setName( createTitleView( text ) );
		frame.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				buttonH, 1 ) );

		final View checkbox = frame.getCheckBox();

		checkbox.setId( btnIndex );
		checkbox.setNextFocusLeftId( btnIndex );
		checkbox.setNextFocusRightId( btnIndex );

		return frame;
	}

	/**
	 * Same as createCheckRow but with two lines, a title over a dimmer hint, so the row takes
	 * settings.dialogHeight instead of buttonHeight.
	 */
	private CheckRow createCheckRowWithHint ( String text, String hint, boolean checked, boolean hasBorder,
			boolean isInfo, int btnIndex )
	{
		final int padding = settings.scaleValue( 8 );
		final int buttonH = settings.dialogHeight;
		final float color = settings.gap - settings.cardMargin;
		final CheckRow frame = new CheckRow( context, settings, hasBorder, isInfo, color );

		frame.getCheckBox().setChecked( checked );
		frame.setContentPadding( padding, 0, padding, 0 );

		final TextView title = createTitleView( text );
		final TextView subtitle = createHintView( hint );
		final LinearLayout container = new LinearLayout( context );

		container.setOrientation( LinearLayout.VERTICAL );
		container.addView( title );
		container.addView( subtitle );

		frame.setName( container );
		frame.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				buttonH, 1 ) );

		final View checkbox = frame.getCheckBox();

		checkbox.setId( btnIndex );
		checkbox.setNextFocusLeftId( btnIndex );
		checkbox.setNextFocusRightId( btnIndex );

		return frame;
	}

	/**
	 * Builds the difficulty sub-page with three radio sections: difficulty from sizeLabels, level
	 * from levelLabels and hint level from rateLabels. Button ids start at startBtnIndex[i];
	 * onClick passes 40, 80 and 50, so id / 10 gives pages 4, 8 and 5. The first group is the
	 * caller's currentPanel and is applied by onClick. The other two are applied by this page's OK
	 * listener before it hands over to onClick.
	 */
	private View buildRadioPanel ( SingleChoiceGroup group, int[] startBtnIndex )
	{
		final String[] titles = new String[ 3 ];

		final LabelSet strings = this.strings;
		final String panelTitle = strings.difficultyTitle();

		titles[ 0 ] = strings.difficultySectionTitle();
		titles[ 1 ] = strings.levelSectionTitle();
		titles[ 2 ] = strings.hintLevelSectionTitle();

		// Paired with startBtnIndex and titles by position, so startBtnIndex may hold at most
		// three entries.
		final String[][] labels = new String[][ ] { sizeLabels, levelLabels, rateLabels };

		final GameSettings options = host.getOptions();

		// Starts from the stored deal mode; the level group's listener changes it while the page
		// is open.
		radioIndex = options.dealMode;

		final int[] levels = new int[ 3 ];

		levels[ 0 ] = options.difficulty;
		// With difficulty 0 the level section starts on its last option, for example index 2 with
		// three level labels; otherwise it starts on the stored deal mode.
		levels[ 1 ] = levels[ 0 ] == 0 ? levelLabels.length - 1 : radioIndex;
		levels[ 2 ] = options.volume;

		// groups[0] is the caller's currentPanel, so its checked button decides the difficulty on
		// return.
		final SingleChoiceGroup[] groups = new SingleChoiceGroup[ ] { group, new SingleChoiceGroup(),
				new SingleChoiceGroup() };

		final View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				// Only the OK button, id 251, applies the level and hint sections; any other view
				// is passed straight on.
				if ( v.getId() == 251 )
				{
					final GameSettings options = host.getOptions();

					int panelId;

					// Starts at 1 because groups[0] is applied afterwards by case 4 of onClick.
					for ( int i = 1; i < groups.length; i++ )
					{
						panelId = groups[ i ].getChecked().getId();

						// Example: a checked id 52 gives page 5 and option 2, so volume becomes 2;
						// id 81 gives page 8.
						final int optIndex = panelId % 10;
						final int panelIndex = panelId / 10;

						switch ( panelIndex )
						{
							case 5:
								options.volume = optIndex;
								break;

							case 8:
								// Page 8 stores radioIndex, the value the level group's listener
								// keeps, rather than the checked option's index. Resources reload
								// only when the stored deal mode changes.
								if ( options.dealMode != radioIndex )
								{
									host.board.reloadResources();
								}

								options.dealMode = radioIndex;
								break;
						}
					}
				}

				// Runs after the stores above, so when onClick slides back, drops the page and
				// applies difficulty from groups[0], volume and deal mode are already saved.
				OptionsDialog.this.onClick( v );
			}
		};

		final CommandBar panel = new CommandBar( context, settings, panelTitle );

		// The OK button reports to this page's own listener rather than to the dialog directly.
		final View okBtn = panel.addButton( context, "", 251, 250, listener );

		panel.addSpacer( context );

		final LockableScrollView scrollView = settings.createContentView( context );
		final VerticalLayout container = new VerticalLayout( context );

		container.setOrientation( LinearLayout.VERTICAL );

		RadioOption[] radioRows = null;

		for ( int i = 0; i < startBtnIndex.length; i++ )
		{
			final int startId = startBtnIndex[ i ];
			final String[] optionLabels = labels[ i ];

			final FrameLayout wrapper = new FrameLayout( context );
			final Offset padding = settings.gapSize;

			wrapper.setPadding( padding.x, padding.y, padding.x, padding.y );

			final ViewGroup panelInner = OptionsDialog2.createRoundedFrame( context, settings.gap, settings.cardMargin );
			final LinearLayout panelBody = new LinearLayout( context );

			panelBody.setOrientation( LinearLayout.VERTICAL );
			final TextView header = createDimLabel( titles[ i ] );

			header.setPadding( padding.x * 2, padding.y * 2, padding.x, 0 );

			// the middle section is only shown on large screens
			if ( settings.sizeClass >= 3 || i != 1 )
				container.addView( header );

			// On small screens the level section is built and checked but not added, so the OK
			// listener still finds a checked level button.
			final RadioOption[] options2 = new RadioOption[ optionLabels.length ];

			for ( int j = 0; j < options2.length; j++ )
			{
				// Dividers go between rows and never before the first row.
				if ( j != 0 )
					panelBody.addView( createDivider() );

				final RadioOption radioOption = createRadioRow( optionLabels[ j ],
						j == 0, j == optionLabels.length - 1 );

				groups[ i ].register( radioOption.getRadioButton() );
				// The RadioOption takes the option index, while its radio button takes the encoded
				// page-and-option id.
				radioOption.setId( j );
				options2[ j ] = radioOption;

				final View button = radioOption.getRadioButton();

				// Example: with start 80 the third level row gets id 82, read back as page 8,
				// option 2.
				button.setId( startId + j );
				button.setNextFocusLeftId( startId + j );
				button.setNextFocusRightId( startId + j );

				// While difficulty is 0 the level rows start disabled; the difficulty listener
				// below turns them back on.
				if ( i == 1 && levels[ 0 ] == 0 )
					radioOption.setEnabled( false );

				panelBody.addView( radioOption );
			}

			// These initial checks happen before the change listeners below are attached, so
			// opening the page changes no state.
			options2[ levels[ i ] ].getRadioButton().setChecked( true );

			if ( i == 0 )
			{
				options2[ 0 ].getRadioButton().setNextFocusUpId( okBtn.getId() );
			}

			// Kept for the difficulty listener, which enables or disables these rows.
			if ( i == 1 )
				radioRows = options2;

			panelBody.setLayoutParams( new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT ) );

			panelInner.addView( panelBody );
			wrapper.addView( panelInner );

			if ( settings.sizeClass >= 3 || i != 1 )
				container.addView( wrapper );
		}

		final RadioOption[] finalRadioRows = radioRows;

		// When the newly checked difficulty has option index 0, the level rows are disabled and
		// the last one is checked. Any other difficulty re-enables them and checks the row at
		// radioIndex.
		groups[ 0 ].setChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
			{
				if ( isChecked )
				{
					// Example: id 40 decodes to page 4, option 0, which disables the level rows.
					final int value = buttonView.getId();
					final int optIndex = value % 10;
					final int panelIndex = value / 10;

					if ( panelIndex == 4 )
					{
						final boolean enable = optIndex != 0;

						for ( int j = 0; j < finalRadioRows.length; j++ )
						{
							finalRadioRows[ j ].setEnabled( enable );
						}

						( enable ? finalRadioRows[ radioIndex ] : finalRadioRows[ finalRadioRows.length - 1 ] )
								.getRadioButton().setChecked( true );
					}
				}
			}
		} );

		// Records the level index only when the reporting button is enabled; other checks leave
		// radioIndex unchanged.
		groups[ 1 ].setChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
			{
				if ( buttonView.isEnabled() )
				{
					radioIndex = buttonView.getId() % 10;
				}

			}
		} );

		scrollView.addView( container );
		scrollView.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );

		panel.setContent( scrollView );
		panel.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );

		return panel;
	}

	/**
	 * Dim secondary text at settings.textSize, used as the second line of two-line rows.
	 */
	private TextView createHintView ( String text )
	{
		final TextView textView = new TextView( context );

		textView.setTextColor( 0xafffffff );
		textView.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				settings.textSize );
		textView.setText( text.subSequence( 0, text.length() ) );
		textView.setTypeface( Typeface.DEFAULT );

		return textView;
	}

	/**
	 * Section header in the same dim color as hints, but at the iconMargin size used by row
	 * titles.
	 */
	private TextView createDimLabel ( String text )
	{
		final TextView textView = new TextView( context );

		textView.setTextColor( 0xafffffff );
		textView.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				settings.iconMargin );
		textView.setText( text.subSequence( 0, text.length() ) );
		textView.setTypeface( Typeface.DEFAULT );

		return textView;
	}

	/**
	 * Row title in opaque white at settings.iconMargin pixels.
	 */
	private TextView createTitleView ( String text )
	{
		final TextView textView = new TextView( context );

		textView.setTextColor( 0xffffffff );
		textView.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				settings.iconMargin );
		textView.setText( text.subSequence( 0, text.length() ) );
		textView.setTypeface( Typeface.DEFAULT );

		return textView;
	}

	/**
	 * One-line radio row. Unlike check and value rows it sets no id or listener; the page builders
	 * give its radio button an id and register it in a group.
	 */
	private RadioOption createRadioRow ( String text, boolean hasBorder, boolean isInfo )
	{
		final int padding = settings.scaleValue( 8 );
		final int buttonH = settings.buttonHeight;
		final float color = settings.gap - settings.cardMargin;
		final RadioOption frame = new RadioOption( context, settings, hasBorder, isInfo, color );

		frame.setContentPadding( padding, 0, padding, 0 );
		frame.setName( createTitleView( text ) );
		frame.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				buttonH, 1 ) );

		return frame;
	}

	/**
	 * Two-line radio row with a hint, using dialogHeight as createCheckRowWithHint does.
	 */
	private RadioOption createRadioRowWithHint ( String text, String hint, boolean hasBorder, boolean isInfo )
	{
		final int padding = settings.scaleValue( 8 );
		final int buttonH = settings.dialogHeight;
		final float color = settings.gap - settings.cardMargin;
		final RadioOption frame = new RadioOption( context, settings, hasBorder, isInfo, color );

		frame.setContentPadding( padding, 0, padding, 0 );

		final TextView title = createTitleView( text );
		final TextView subtitle = createHintView( hint );
		final LinearLayout container = new LinearLayout( context );

		container.setOrientation( LinearLayout.VERTICAL );
		container.addView( title );
		container.addView( subtitle );

		frame.setName( container );
		frame.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				buttonH, 1 ) );

		return frame;
	}

	/**
	 * A radio sub-page without hints: the fresh array holds only nulls, so every row is built
	 * one-line.
	 */
	private View buildOptionPanel ( String title, SingleChoiceGroup group, String[] labels,
			int checkedIndex, int startBtnIndex )
	{
		return buildHintOptionPanel( title, group, labels, new String[ labels.length ], checkedIndex, startBtnIndex );
	}

	/**
	 * Builds a one-card radio sub-page. Option i gets id startBtnIndex + i and joins group, and
	 * the row at checkedIndex starts checked, so checkedIndex must be a valid label index. The OK
	 * button, id 251, goes to onClick, which applies the group's checked option.
	 */
	private View buildHintOptionPanel ( String title, SingleChoiceGroup group, String[] labels,
			String[] hints, int checkedIndex, int startBtnIndex )
	{
		final CommandBar panel = new CommandBar( context, settings, title );

		final View okBtn = panel.addButton( context, "", 251, 250, this );

		panel.addSpacer( context );

		final LockableScrollView scrollView = settings.createContentView( context );
		final VerticalLayout container = new VerticalLayout( context );

		container.setOrientation( LinearLayout.VERTICAL );

		final FrameLayout wrapper = new FrameLayout( context );
		final Offset padding = settings.gapSize;

		wrapper.setPadding( padding.x, padding.y, padding.x, padding.y );

		final ViewGroup panelInner = OptionsDialog2.createRoundedFrame( context, settings.gap, settings.cardMargin );
		final LinearLayout panelBody = new LinearLayout( context );

		panelBody.setOrientation( LinearLayout.VERTICAL );

		final RadioOption[] options = new RadioOption[ labels.length ];

		for ( int i = 0; i < options.length; i++ )
		{
			final int start = i;

			if ( i != 0 )
				panelBody.addView( createDivider() );

			// A null hint picks the one-line row; otherwise the two-line row.
			final RadioOption radioOption = hints[ start ] == null
					? createRadioRow( labels[ start ], i == 0, i == labels.length - 1 )
					: createRadioRowWithHint( labels[ start ], hints[ start ],
							i == 0, i == labels.length - 1 );

			group.register( radioOption.getRadioButton() );
			radioOption.setId( start );
			options[ start ] = radioOption;

			final View button = radioOption.getRadioButton();

			button.setId( startBtnIndex + start );
			button.setNextFocusLeftId( startBtnIndex + start );
			button.setNextFocusRightId( startBtnIndex + start );

			panelBody.addView( radioOption );
		}

		// The checked-change listeners that onClick attaches are added only after this returns, so
		// this initial check does not reach them.
		options[ checkedIndex ].getRadioButton().setChecked( true );

		panelBody.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );

		panelInner.addView( panelBody );
		wrapper.addView( panelInner );
		container.addView( wrapper );
		scrollView.addView( container );
		scrollView.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );

		panel.setContent( scrollView );
		panel.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );

		// Pressing up on the first option reaches the OK button.
		options[ 0 ].getRadioButton().setNextFocusUpId( okBtn.getId() );

		return panel;
	}

	/**
	 * Builds a slider row whose button clicks go to onClick, where only brightnessRow's button has
	 * a branch. scrollContainer must already be set, and the constructor creates both sliders
	 * after assigning it.
	 */
	private SliderRow createSliderRow ( float value, Bitmap icons1, Bitmap icons2,
			boolean isInfo, boolean hasBorder, int btnIndex )
	{
		final int padding = settings.scaleValue( 8 );
		final int buttonH = settings.buttonHeight;
		final float color = settings.gap - settings.cardMargin;
		final SliderRow frame = new SliderRow( context, settings, scrollContainer,
				icons1, icons2, isInfo, hasBorder, color );

		frame.setContentPadding( padding, 0, padding, 0 );
		frame.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				buttonH, 1 ) );

		final View button = frame.getButton();

		button.setOnClickListener( this );
		button.setId( btnIndex );
		button.setNextFocusLeftId( btnIndex );
		button.setNextFocusRightId( btnIndex );

		frame.setValue( value );

		return frame;
	}

	/**
	 * One-pixel line of translucent white that separates rows inside a card.
	 */
	private View createDivider ()
	{
		final View view = new View( context );

		view.setBackgroundDrawable( new PaintDrawable( 0x40ffffff ) );
		view.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				1, 1 ) );

		return view;
	}

	/**
	 * Dim value text on the right of a choice row, with ten scaled units of right padding. onClick
	 * casts the row's value view back to TextView to change the text.
	 */
	private TextView createValueView ( String text )
	{
		final TextView textView = new TextView( context );

		textView.setTextColor( 0xafffffff );
		textView.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				settings.iconMargin );
		textView.setText( text.subSequence( 0, text.length() ) );
		textView.setTypeface( Typeface.DEFAULT );
		textView.setPadding( 0, 0, settings.scaleValue( 10 ), 0 );

		return textView;
	}

	/**
	 * Slider row built like createBrightnessRow's, using icon cells 0 and 1.
	 */
	private SliderRow createVolumeSlider ( float value, boolean isInfo, boolean hasBorder,
			int btnIndex )
	{
		final Bitmap icon1 = CheckRow.getIcon( settings, 0, 4 );
		final Bitmap icon2 = CheckRow.getIcon( settings, 1, 4 );

		return createSliderRow( value, icon1, icon2, isInfo, hasBorder, btnIndex );
	}

	/**
	 * Builds the whole main page up front: the label lists, each row, four cards, then the
	 * animator as content view. The main rows use ids 60001 to 60015 and the scroll view 60000,
	 * none of which overlap the sub-page ids, all of them under 300.
	 */
	public OptionsDialog ( Context context, SpiderGameView host )
	{
		super( context, R.style.Theme_Options );

		this.context = context;
		this.host = host;
		this.settings = host.host;
		this.strings = host.getOptions().labels;

		// The animator is built with the activity from settings, not with this dialog's context.
		this.flipper = new SequencedViewAnimator( settings.activity );

		flipper.setBackgroundDrawable( settings.backgroundDrawable );

		final CommandBar panel = new CommandBar( context, settings, strings.optionsTitle() );

		// Main OK button; onClick commits the pending values when a view with id 201 is clicked.
		final View okBtn = panel.addButton( context, "", 201, 200, this );

		panel.addSpacer( context );

		// Must be assigned before the slider rows are created, because createSliderRow passes it
		// to each SliderRow.
		scrollContainer = settings.createContentView( context );

		final VerticalLayout container = new VerticalLayout( context );

		container.setOrientation( LinearLayout.VERTICAL );

		final GameSettings options = host.getOptions();

		// Five variant labels, indexed by animationMode and by the variant sub-page's option
		// index.
		choiceLabels = new String[]{ strings.variantLabel1(),
				strings.variantLabel2(),
				strings.variantLabel3(),
				strings.variantLabel4(),
				strings.variantLabel5() };

		// qualityLabels and orientationLabels share one label, at index 2 and index 1.
		qualityLabels = new String[]{ strings.sortFirstLabel(),
				strings.sortSecondLabel(),
				strings.sharedChoiceLabel() };

		orientationLabels = new String[]{ strings.statusBarFirstLabel(),
				strings.sharedChoiceLabel(),
				strings.statusBarLastLabel() };

		themeLabels = new String[]{ strings.themeLabel1(),
				strings.themeLabel2(),
				strings.themeLabel3(),
				strings.themeLabel4(),
				strings.themeLabel5(),
				strings.themeLabel6() };

		sizeLabels = new String[]{ strings.difficultyLabel1(),
				strings.difficultyLabel2(),
				strings.difficultyLabel3() };

		levelLabels = new String[]{ strings.levelLabel1(),
				strings.levelLabel2(),
				strings.levelLabel3() };

		rateLabels = new String[]{ strings.hintLevelLabel1(),
				strings.hintLevelLabel2(),
				strings.hintLevelLabel3(),
				strings.hintLevelLabel4() };

		modeLabels = new String[]{ strings.modeLabel1(),
				strings.modeLabel2() };

		// Working copy of the variant. The variant sub-page changes it on OK, and only the main OK
		// button writes it back to options.
		choiceIndex = options.animationMode;

		choiceRow = createChoiceRow( strings.variantTitle(), choiceLabels[ choiceIndex ], true, false, 60000 + 1 );

		checkRow = createCheckRow( strings.checkTitle(), options.autoMove,
				false, false, 60000 + 2 );

		// When moves have been made, toggling away from the game's current checking state shows a
		// notice; toggling back to it shows nothing.
		if ( host.game.getMoveCount() != 0 )
			checkRow.getCheckBox().setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
				{
					if ( OptionsDialog.this.host.game.isCheckingEnabled() != isChecked )
						OptionsDialog.this.createNoticeDialog().show();
				}
			} );

		// Held in a field so the checkbox listener can update it and the commit can read it.
		reminderEnabled = options.showHints;

		notifyRow = createCheckRow( strings.notifyTitle(), reminderEnabled,
				false, false, 60000 + 3 );

		notifyRow.getCheckBox().setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
			{
				reminderEnabled = isChecked;
			}
		} );

		// Two-line row, shown with a hint under its title.
		lockRow = createCheckRowWithHint( strings.lockTitle(), strings.lockHint(), options.autoFinish,
				false, false, 60000 + 4 );

		// Same notice rule as checkRow, compared with the game's timed state.
		if ( host.game.getMoveCount() != 0 )
			lockRow.getCheckBox().setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
				{
					if ( OptionsDialog.this.host.game.isTimed() != isChecked )
						OptionsDialog.this.createNoticeDialog().show();
				}
			} );

		// Last row of the first card, so only the last-row flag is true.
		shuffleRow = createCheckRowWithHint( strings.shuffleTitle(), strings.shuffleHint(), options.confirmExit,
				false, true, 60000 + 5 );

		// Opens the extra-options page; its value text is empty.
		titleRow = createChoiceRow( strings.moreOptionsTitle(), "", true, false, 60000 + 6 );

		syncRow = createCheckRow( strings.syncTitle(), options.useTouch,
				false, false, 60000 + 7 );

		// The slider is enabled only while this checkbox is on, matching the initial state set two
		// lines below.
		syncRow.getCheckBox().setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
			{
				OptionsDialog.this.sliderRow.setEnabled( isChecked );
			}
		} );

		sliderRow = createVolumeSlider( options.scrollSpeed, false, true,
				60000 + 8 );
		sliderRow.setEnabled( options.useTouch );

		// Each choice row shows the label its stored index selects, for example orientation 2
		// shows the shared label.
		sortRow = createChoiceRow( strings.sortTitle(), qualityLabels[ options.orientation ], true, false, 60000 + 9 );

		orientationRow = createChoiceRow( strings.statusBarTitle(), orientationLabels[ settings.statusBarMode ],
				false, false, 60000 + 10 );

		themeIndex = settings.theme;

		// Theme is the first row of its card when sortRow and orientationRow are left out, so
		// settings.pending also serves as its first-row flag.
		themeRow = createChoiceRow( strings.themeTitle(), themeLabels[ themeIndex ], settings.pending,
				false, 60000 + 11 );

		sizeRow = createChoiceRow( strings.difficultyTitle(), sizeLabels[ options.difficulty ], false,
				false, 60000 + 12 );

		// Starts at the board's current scale; the third card's frame refreshes it on each resize.
		brightnessRow = createBrightnessRow( host.board.getScale(), false, true, 60000 + 13 );

		// Last row of its card when infoRow is left out, so the last-row flag is the inverse of
		// hintAvailable.
		levelRow = createChoiceRow( strings.modeTitle(), modeLabels[ Analytics.getMode() ],
				true, !Analytics.hintAvailable, 60000 + 14 );

		// Opens Analytics on click; added only when Analytics.hintAvailable is true.
		infoRow = createChoiceRow( strings.infoTitle(), "", false, true, 60000 + 15 );

		{
			// Each card is a padded frame holding a rounded frame holding a vertical row list,
			// with a dim header added to the container just before it.
			final FrameLayout wrapper = new FrameLayout( context );
			final Offset padding = settings.gapSize;

			wrapper.setPadding( padding.x, padding.y, padding.x, padding.y );

			final ViewGroup panelInner = OptionsDialog2.createRoundedFrame( context, settings.gap, settings.cardMargin );
			final LinearLayout panelBody = new LinearLayout( context );

			panelBody.setOrientation( LinearLayout.VERTICAL );

			final TextView header = createDimLabel( strings.firstSectionTitle() );

			header.setPadding( padding.x * 2, padding.y * 2, padding.x, 0 );
			{
				container.addView( header );
			}

			// Pressing up on the first row reaches the OK button.
			choiceRow.getButton().setNextFocusUpId( okBtn.getId() );
			panelBody.addView( choiceRow );
			panelBody.addView( createDivider() );
			panelBody.addView( checkRow );
			panelBody.addView( createDivider() );
			panelBody.addView( lockRow );
			panelBody.addView( createDivider() );
			panelBody.addView( notifyRow );
			panelBody.addView( createDivider() );
			panelBody.addView( shuffleRow );
			panelBody.setLayoutParams( new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT ) );


			panelInner.addView( panelBody );
			wrapper.addView( panelInner );
			container.addView( wrapper );
		}

		{
			final FrameLayout wrapper = new FrameLayout( context );
			final Offset padding = settings.gapSize;

			wrapper.setPadding( padding.x, padding.y, padding.x, padding.y );

			final ViewGroup panelInner = OptionsDialog2.createRoundedFrame( context, settings.gap, settings.cardMargin );
			final LinearLayout panelBody = new LinearLayout( context );

			panelBody.setOrientation( LinearLayout.VERTICAL );

			final TextView header = createDimLabel( strings.secondSectionTitle() );

			header.setPadding( padding.x * 2, padding.y * 2, padding.x, 0 );
			{
				container.addView( header );
			}

			// Second card: the extra-options row, the sync checkbox and the slider it controls.
			panelBody.addView( titleRow );
			panelBody.addView( createDivider() );
			panelBody.addView( syncRow );
			panelBody.addView( createDivider() );
			panelBody.addView( sliderRow );
			panelBody.setLayoutParams( new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT ) );

			panelInner.addView( panelBody );
			wrapper.addView( panelInner );
			container.addView( wrapper );
		}

		{
			// This card's frame sets the brightness slider from board.getScale() whenever its size
			// changes.
			final FrameLayout wrapper = new FrameLayout( context )
			{
				@Override
				protected void onSizeChanged ( int w, int h, int oldw, int oldh )
				{
					super.onSizeChanged( w, h, oldw, oldh );

					OptionsDialog.this.brightnessRow.setValue( OptionsDialog.this.host.board.getScale() );
				}
			};

			final Offset padding = settings.gapSize;

			wrapper.setPadding( padding.x, padding.y, padding.x, padding.y );

			final ViewGroup panelInner = OptionsDialog2.createRoundedFrame( context, settings.gap, settings.cardMargin );
			final LinearLayout panelBody = new LinearLayout( context );

			panelBody.setOrientation( LinearLayout.VERTICAL );

			final TextView header = createDimLabel( strings.thirdSectionTitle() );

			header.setPadding( padding.x * 2, padding.y * 2, padding.x, 0 );
			{
				container.addView( header );
			}

			// Sort and status bar rows are shown only when settings.pending is false.
			if ( !settings.pending )
			{
				panelBody.addView( sortRow );
				panelBody.addView( createDivider() );
				panelBody.addView( orientationRow );
				panelBody.addView( createDivider() );
			}
			panelBody.addView( themeRow );
			panelBody.addView( createDivider() );
			panelBody.addView( sizeRow );
			panelBody.addView( createDivider() );
			panelBody.addView( brightnessRow );
			panelBody.setLayoutParams( new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT ) );

			panelInner.addView( panelBody );
			wrapper.addView( panelInner );
			container.addView( wrapper );
		}

		{
			final FrameLayout wrapper = new FrameLayout( context );
			final Offset padding = settings.gapSize;

			wrapper.setPadding( padding.x, padding.y, padding.x, padding.y );

			final ViewGroup panelInner = OptionsDialog2.createRoundedFrame( context, settings.gap, settings.cardMargin );
			final LinearLayout panelBody = new LinearLayout( context );

			panelBody.setOrientation( LinearLayout.VERTICAL );

			final TextView header = createDimLabel( strings.fourthSectionTitle() );

			header.setPadding( padding.x * 2, padding.y * 2, padding.x, 0 );
			{
				container.addView( header );
			}

			panelBody.addView( levelRow );
			// Mode can be changed only when nothing is pending and Analytics allows mode
			// selection.
			levelRow.setEnabled( !settings.pending && Analytics.modeSelectable );

			if ( Analytics.hintAvailable )
			{
				panelBody.addView( createDivider() );
				panelBody.addView( infoRow );
			}
			panelBody.setLayoutParams( new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT ) );

			panelInner.addView( panelBody );
			wrapper.addView( panelInner );
			container.addView( wrapper );
		}

		scrollContainer.addView( container );
		scrollContainer.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );

		// Fixed id on the main scroll view.
		scrollContainer.setId( 60000 );

		panel.setContent( scrollContainer );
		// The main page becomes the animator's first child and stays there.
		flipper.addView( panel, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );

		setContentView( flipper, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ) );
	}

	/**
	 * Slides from one parent width to the left into place over 500 ms, easing out; used as the
	 * in-animation on return.
	 */
	private Animation slideInFromLeft ()
	{
		final TranslateAnimation slideIn = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, -1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0 );

		slideIn.setDuration( 500 );
		slideIn.setInterpolator( new DecelerateInterpolator() );

		return slideIn;
	}

	/**
	 * Slides from one parent width to the right into place; used as the in-animation when a
	 * sub-page opens.
	 */
	private Animation slideInFromRight ()
	{
		final TranslateAnimation slideIn = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0 );

		slideIn.setDuration( 500 );
		slideIn.setInterpolator( new DecelerateInterpolator() );

		return slideIn;
	}

	/**
	 * Slides the covered page one width to the left as a sub-page opens.
	 */
	private Animation slideOutToLeft ()
	{
		final TranslateAnimation slideOut = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, -1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0 );

		slideOut.setDuration( 500 );
		slideOut.setInterpolator( new DecelerateInterpolator() );

		return slideOut;
	}

	/**
	 * Slides the sub-page one width to the right on return.
	 */
	private Animation slideOutToRight ()
	{
		final TranslateAnimation slideOut = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0 );

		slideOut.setDuration( 500 );
		slideOut.setInterpolator( new DecelerateInterpolator() );

		return slideOut;
	}

	/**
	 * Live reaction for sub-page groups that register the dialog: variant, theme, status bar and
	 * mode, the last of which has no case here. Only newly checked buttons count. Here panelId
	 * holds id % 10, the option, and buttonId holds id / 10, the page.
	 */
	@Override
	public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
	{
		if ( isChecked )
		{
			final int value = buttonView.getId();

			// ids encode the panel (id / 10) and the option inside it (id % 10)
			final int panelId = value % 10;
			final int buttonId = value / 10;

			switch ( buttonId )
			{
				case 1:
					// Variant: a notice appears only when the chosen variant differs from the
					// running game's and that game has moves. Nothing is stored here.
					if ( panelId != host.game.getVariant() )
					{
						if ( host.game.getMoveCount() != 0 )
							createNoticeDialog().show();
					}
					break;

				case 3:
					if ( settings.theme != panelId )
					{
						// Runs first so that shadowColor and backgroundDrawable are read after the
						// theme change. Choosing the current theme skips the whole step.
						settings.setTheme( panelId );

						// The cast holds because every view this class adds to the flipper is a
						// CommandBar.
						for ( int i = 0, cnt = flipper.getChildCount(); i < cnt; i++ )
						{
							( (CommandBar) flipper.getChildAt( i ) ).setRowColor( settings.shadowColor );
						}

						// The animator takes the new background, then the host is told of the
						// change.
						flipper.setBackgroundDrawable( settings.backgroundDrawable );

						host.onThemeChanged();
					}
					break;

				case 9:
					// Status bar mode applies at once and sets the dialog's own fullscreen flag.
					// Mode 0 is fullscreen, mode 1 only when the dialog is at least as wide as it
					// is tall, and mode 2 never, nor is any mode in multi-window. Example: mode 1
					// on a 1080 by 1920 dialog clears the flag.
					settings.setStatusBarMode( panelId );

					final Window window = getWindow();

					if ( settings.statusBarMode != 2 && !settings.isMultiWindow()
							&& ( settings.statusBarMode == 0 || settings.statusBarMode != 1
							|| window.getAttributes().width >= window.getAttributes().height ) )
						window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN );
					else window.clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

					break;
			}
		}
	}

	/**
	 * Handles row buttons, the main OK (201), the extra page's back (291) and the sub-page OK
	 * (251). Branches that open a page add it and set the slide animations, then fall through to
	 * showNext at the end; every other branch returns first.
	 */
	@Override
	public void onClick ( final View v )
	{
		if ( v == choiceRow.getButton() )
		{
			final LabelSet strings = this.strings;
			final String title = strings.variantTitle();

			// A new group each time, so the 251 branch reads the page now on screen.
			currentPanel = new SingleChoiceGroup();

			View panel = buildOptionPanel(
					title, currentPanel, choiceLabels, choiceIndex, 10 );

			// Attached after building, so the page's initial check of choiceIndex shows no notice.
			currentPanel.setChangeListener( OptionsDialog.this );
			flipper.addView( panel );

			flipper.setInAnimation( slideInFromRight() );
			flipper.setOutAnimation( slideOutToLeft() );

			final View finalPanel = panel;

			// When the slide starts, the main scroll bar is hidden and the new page takes focus.
			flipper.getOutAnimation().setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart ( Animation animation )
				{
					scrollContainer.setVerticalScrollBarEnabled( false );
					finalPanel.requestFocus();
				}

				@Override
				public void onAnimationEnd ( Animation animation )
				{
				}

				@Override
				public void onAnimationRepeat ( Animation animation )
				{
				}
			} );
		}
		else if ( v == themeRow.getButton() )
		{
			final LabelSet strings = this.strings;
			final String title = strings.themeTitle();

			currentPanel = new SingleChoiceGroup();

			View panel = buildOptionPanel(
					title, currentPanel, themeLabels, settings.theme, 30 );

			currentPanel.setChangeListener( OptionsDialog.this );
			flipper.addView( panel );

			flipper.setInAnimation( slideInFromRight() );
			flipper.setOutAnimation( slideOutToLeft() );

			final View finalPanel = panel;

			flipper.getOutAnimation().setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart ( Animation animation )
				{
					scrollContainer.setVerticalScrollBarEnabled( false );
					finalPanel.requestFocus();
				}

				@Override
				public void onAnimationEnd ( Animation animation )
				{
				}

				@Override
				public void onAnimationRepeat ( Animation animation )
				{
				}
			} );
		}
		else if ( v == sizeRow.getButton() )
		{
			currentPanel = new SingleChoiceGroup();

			// Ids start at 40, 80 and 50, putting difficulty on page 4, level on 8 and hint level
			// on 5. The group gets no dialog listener, because buildRadioPanel attaches its own.
			View panel = buildRadioPanel( currentPanel, new int[ ]{ 40, 80, 50 } );

			flipper.addView( panel );

			flipper.setInAnimation( slideInFromRight() );
			flipper.setOutAnimation( slideOutToLeft() );

			final View finalPanel = panel;

			flipper.getOutAnimation().setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart ( Animation animation )
				{
					scrollContainer.setVerticalScrollBarEnabled( false );
					finalPanel.requestFocus();
				}

				@Override
				public void onAnimationEnd ( Animation animation )
				{
				}

				@Override
				public void onAnimationRepeat ( Animation animation )
				{
				}
			} );
		}
		else if ( v == sortRow.getButton() )
		{
			final LabelSet strings = this.strings;
			final String title = strings.sortTitle();

			currentPanel = new SingleChoiceGroup();

			// The sort page has no live listener; its choice is applied only on OK, as page 7.
			View panel = buildOptionPanel(
					title, currentPanel, qualityLabels, host.getOptions().orientation, 70 );

			flipper.addView( panel );

			flipper.setInAnimation( slideInFromRight() );
			flipper.setOutAnimation( slideOutToLeft() );

			final View finalPanel = panel;

			flipper.getOutAnimation().setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart ( Animation animation )
				{
					scrollContainer.setVerticalScrollBarEnabled( false );
					finalPanel.requestFocus();
				}

				@Override
				public void onAnimationEnd ( Animation animation )
				{
				}

				@Override
				public void onAnimationRepeat ( Animation animation )
				{
				}
			} );
		}
		else if ( v == orientationRow.getButton() )
		{
			final LabelSet strings = this.strings;
			final String title = strings.statusBarTitle();

			currentPanel = new SingleChoiceGroup();

			View panel = buildOptionPanel(
					title, currentPanel, orientationLabels, settings.statusBarMode, 90 );

			currentPanel.setChangeListener( OptionsDialog.this );
			flipper.addView( panel );

			flipper.setInAnimation( slideInFromRight() );
			flipper.setOutAnimation( slideOutToLeft() );

			final View finalPanel = panel;

			flipper.getOutAnimation().setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart ( Animation animation )
				{
					scrollContainer.setVerticalScrollBarEnabled( false );
					finalPanel.requestFocus();
				}

				@Override
				public void onAnimationEnd ( Animation animation )
				{
				}

				@Override
				public void onAnimationRepeat ( Animation animation )
				{
				}
			} );
		}
		else if ( v == titleRow.getButton() )
		{
			// Extra page ids run from 100 to 102. currentPanel stays as it was, because back
			// button 291 applies nothing.
			View panel = buildCheckPanel( 100 );

			flipper.addView( panel );

			flipper.setInAnimation( slideInFromRight() );
			flipper.setOutAnimation( slideOutToLeft() );

			final View finalPanel = panel;

			flipper.getOutAnimation().setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart ( Animation animation )
				{
					scrollContainer.setVerticalScrollBarEnabled( false );
					finalPanel.requestFocus();
				}

				@Override
				public void onAnimationEnd ( Animation animation )
				{
				}

				@Override
				public void onAnimationRepeat ( Animation animation )
				{
				}
			} );
		}
		else if ( v == levelRow.getButton() )
		{
			final LabelSet strings = this.strings;
			final String title = strings.modeTitle();

			currentPanel = new SingleChoiceGroup();

			// The mode page starts at 200, so ids 200 and 201 decode to page 20.
			View panel = buildOptionPanel(
					title, currentPanel, modeLabels, Analytics.getMode(), 200 );

			currentPanel.setChangeListener( OptionsDialog.this );
			flipper.addView( panel );

			flipper.setInAnimation( slideInFromRight() );
			flipper.setOutAnimation( slideOutToLeft() );

			// Unlike the other pages, the new page is not given focus here.
			flipper.getOutAnimation().setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart ( Animation animation )
				{
					scrollContainer.setVerticalScrollBarEnabled( false );
				}

				@Override
				public void onAnimationEnd ( Animation animation )
				{
				}

				@Override
				public void onAnimationRepeat ( Animation animation )
				{
				}
			} );
		}
		else if ( v == infoRow.getButton() )
		{
			// Opens Analytics with a null argument and stays on the main page.
			Analytics.getInstance().open( null );
			return;
		}
		else if ( v == brightnessRow.getButton() )
		{
			// The brightness row's button shows the info popup instead of a page.
			createInfoDialog().show();
			return;
		}
		else if ( v.getId() == 201 )
		{
			// Commit: copies the held checkbox, slider, notify and variant values into
			// GameSettings. Values that sub-pages already applied are not touched here.
			final GameSettings options = host.getOptions();

			options.confirmExit = shuffleRow.getCheckBox().isChecked();
			options.useTouch = syncRow.getCheckBox().isChecked();
			options.scrollSpeed = sliderRow.getValue();
			options.animationMode = choiceIndex;

			options.autoMove = checkRow.getCheckBox().isChecked();
			options.autoFinish = lockRow.getCheckBox().isChecked();
			options.showHints = reminderEnabled;

			// The scale applies only when the slider differs from the board's current value.
			if ( host.board.getScale() != brightnessRow.getValue() )
				host.board.applyScale( brightnessRow.getValue() );

			// Dismissed before the host runs command 201.
			dismiss();

			host.onCommand( 201, v );
			return;
		}

		else if ( v.getId() == 291 )
		{
			// Return from the extra page: slide back and drop the page, since its checkboxes
			// already stored their values.
			flipper.setInAnimation( slideInFromLeft() );
			flipper.setOutAnimation( slideOutToRight() );

			flipper.getOutAnimation().setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart ( Animation animation )
				{
				}

				@Override
				public void onAnimationEnd ( Animation animation )
				{
					// The scroll bar returns only after the slide-out ends.
					scrollContainer.setVerticalScrollBarEnabled( true );
				}

				@Override
				public void onAnimationRepeat ( Animation animation )
				{
				}
			} );
			flipper.showPrevious();
			// The removed child is the last one added, the page just left.
			flipper.removeViewAt( flipper.getChildCount() - 1 );

			titleRow.requestFocus();
			return;
		}
		else if ( v.getId() == 251 )
		{
			// Return from a radio page, then apply its checked option. The page is dropped before
			// reading, but currentPanel still holds its buttons.
			final GameSettings options = host.getOptions();

			flipper.setInAnimation( slideInFromLeft() );
			flipper.setOutAnimation( slideOutToRight() );

			flipper.getOutAnimation().setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart ( Animation animation )
				{
				}

				@Override
				public void onAnimationEnd ( Animation animation )
				{
					scrollContainer.setVerticalScrollBarEnabled( true );
				}

				@Override
				public void onAnimationRepeat ( Animation animation )
				{
				}
			} );
			flipper.showPrevious();
			flipper.removeViewAt( flipper.getChildCount() - 1 );

			final View value = currentPanel.getChecked();
			final int id = value.getId();

			// ids encode the panel (id / 10) and the option inside it (id % 10)
			final int panelId = id % 10;
			// Example: theme option 4 has id 34, giving panelId 4 and buttonId 3.
			final int buttonId = id / 10;

			String title;

			switch ( buttonId )
			{
				case 1:
				{
					// Variant: only the held index and row label change; options.animationMode is
					// written by the main OK button.
					if ( choiceIndex != panelId )
					{
						choiceIndex = panelId;

						title = choiceLabels[ choiceIndex ];

						( (TextView) choiceRow.getValue() ).setText( title.subSequence(
								0, title.length() ) );
					}

					choiceRow.requestFocus();
				}
				break;


				case 3:
				{
					// The theme itself was already applied in onCheckedChanged; this only updates
					// the held index and label.
					if ( themeIndex != panelId )
					{
						themeIndex = panelId;

						title = themeLabels[ themeIndex ];

						( (TextView) themeRow.getValue() ).setText( title.subSequence(
								0, title.length() ) );
					}

					themeRow.requestFocus();
				}
				break;

				case 4:
				{
					// Difficulty writes straight to options and reloads board resources. By now
					// the difficulty page's own OK listener has stored volume and deal mode.
					if ( options.difficulty != panelId )
					{
						title = sizeLabels[ panelId ];

						( (TextView) sizeRow.getValue() ).setText( title.subSequence(
								0, title.length() ) );

						options.difficulty = panelId;
						host.board.reloadResources();
					}

					sizeRow.requestFocus();
				}
				break;

				case 7:
				{
					// Sort writes options.orientation directly and updates the row label.
					if ( options.orientation != panelId )
					{
						title = qualityLabels[ panelId ];

						( (TextView) sortRow.getValue() ).setText( title.subSequence(
								0, title.length() ) );
						options.orientation = panelId;
					}

					sortRow.requestFocus();
				}
				break;

				case 9:
				{
					// The status bar mode is set again and the label updated even when unchanged;
					// onCheckedChanged already handled the window flag.
					title = orientationLabels[ panelId ];

					( (TextView) orientationRow.getValue() ).setText( title.subSequence(
							0, title.length() ) );

					settings.setStatusBarMode( panelId );
					orientationRow.requestFocus();
				}
				break;

				case 20:
				{
					// The label index is read back from Analytics after setting, so the row shows
					// the mode Analytics reports.
					Analytics.setMode( panelId );

					final int modeIndex = Analytics.getMode();

					title = modeLabels[ modeIndex ];

					( (TextView) levelRow.getValue() ).setText( title.subSequence(
							0, title.length() ) );
				}
				break;
			}
			return;
		}
		else
			return;

		// Reached only by branches that built a page, and shows the page just added.
		flipper.showNext();
	}

	/**
	 * Builds, without showing, a popup with the game-change notice. Its theme follows the main
	 * window's fullscreen flag at creation. A key-up of DPAD_CENTER or BACK, or any touch-up,
	 * dismisses it, and every key and touch event is consumed, so nothing behind it reacts.
	 */
	public Dialog createNoticeDialog ()
	{
		final Dialog popup = new Dialog( context,
				( settings.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0
				? R.style.Theme_Popup_Fullscreen : R.style.Theme_Popup )
		{
			@Override
			public boolean dispatchKeyEvent ( KeyEvent event )
			{
				if ( event.getAction() == KeyEvent.ACTION_UP )
				{
					if ( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK )
					{
						dismiss();
					}
				}

				return true;
			}

			@Override
			public boolean dispatchTouchEvent ( MotionEvent ev )
			{
				if ( ev.getAction() == MotionEvent.ACTION_UP )
				{
					dismiss();
				}

				return true;
			}
		};

		// Text is centered in a bordered frame that wraps its content, padded by settings.gapSize.
		final String contentText = strings.gameChangeNotice();

		final TextView textView = new TextView( context );

		textView.setTextColor( 0xffffffff );
		textView.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				settings.iconMargin );
		textView.setText( contentText.subSequence( 0, contentText.length() ) );
		textView.setTypeface( Typeface.DEFAULT );

		final Offset padding = settings.gapSize;

		textView.setPadding( padding.x, padding.y, padding.x, padding.y );
		textView.setGravity( Gravity.CENTER );
		textView.setBackgroundDrawable( new PaintDrawable( 0x0 ) );
		final BorderedFrame frame = new BorderedFrame( context, settings );
		frame.addView( textView );
		frame.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT ) );

		// On each size change the popup's fullscreen flag is copied from the main window, so the
		// two agree even if the flag changed after the popup was built.
		final LinearLayout container = new LinearLayout( context )
		{
			@Override
			protected void onSizeChanged ( int w, int h, int oldw, int oldh )
			{
				super.onSizeChanged( w, h, oldw, oldh );

				if ( ( settings.window.getAttributes().flags &
						WindowManager.LayoutParams.FLAG_FULLSCREEN ) == 0 )
					popup.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
				else popup.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN );
			}
		};
		container.setGravity( Gravity.CENTER );
		container.addView( frame );

		popup.setContentView( container );

		return popup;
	}
	/**
	 * Same popup behavior as createNoticeDialog, showing the slider info text; opened from the
	 * brightness row.
	 */
	public Dialog createInfoDialog ()
	{
		final Dialog popup = new Dialog( context,
				( settings.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0
					? R.style.Theme_Popup_Fullscreen : R.style.Theme_Popup )
		{
			@Override
			public boolean dispatchKeyEvent ( KeyEvent event )
			{
				if ( event.getAction() == KeyEvent.ACTION_UP )
				{
					if ( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK )
					{
						dismiss();
					}
				}

				return true;
			}

			@Override
			public boolean dispatchTouchEvent ( MotionEvent ev )
			{
				if ( ev.getAction() == MotionEvent.ACTION_UP )
				{
					dismiss();
				}

				return true;
			}
		};

		final String contentText = strings.sliderInfoMessage();

		final TextView textView = new TextView( context );

		textView.setTextColor( 0xffffffff );
		textView.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				settings.iconMargin );
		textView.setText( contentText.subSequence( 0, contentText.length() ) );
		textView.setTypeface( Typeface.DEFAULT );

		final Offset padding = settings.gapSize;

		textView.setPadding( padding.x, padding.y, padding.x, padding.y );
		textView.setGravity( Gravity.CENTER );
		textView.setBackgroundDrawable( new PaintDrawable( 0x0 ) );
		final BorderedFrame frame = new BorderedFrame( context, settings );
		frame.addView( textView );
		frame.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT ) );

		final LinearLayout container = new LinearLayout( context )
		{
			@Override
			protected void onSizeChanged ( int w, int h, int oldw, int oldh )
			{
				super.onSizeChanged( w, h, oldw, oldh );

				if ( ( settings.window.getAttributes().flags &
						WindowManager.LayoutParams.FLAG_FULLSCREEN ) == 0 )
					popup.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
				else popup.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN );
			}
		};
		container.setGravity( Gravity.CENTER );
		container.addView( frame );

		popup.setContentView( container );

		return popup;
	}

	/**
	 * Re-reads the background drawable from settings and lays the dialog over the host view again,
	 * picking up a new theme or a moved or resized host.
	 */
	public void refreshLayout ()
	{
		flipper.setBackgroundDrawable( settings.backgroundDrawable );
		positionWindow();
	}
}
