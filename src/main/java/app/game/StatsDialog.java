package app.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvora.patience.ads.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.anim.ButtonFrame;
import app.anim.CheckRow;
import app.anim.LockableScrollView;
import app.anim.SequencedViewAnimator;
import app.anim.VerticalLayout;
import app.model.BaseRenderer;
import app.model.Size;
import app.text.Strings;

// Represent a dialog for viewing and editing statistics.
public class StatsDialog extends Dialog implements View.OnClickListener {
    // Data.
    private final Context context;
    private final Strings strings;
    private final GameView host;
    private final BaseRenderer theme;
    private final int spacing;
    private final int innerSpacing;
    private Dialog currentDialog;
    private CheckRow totalRow;
    private CheckRow bestRow;
    private CheckRow worstRow;
    private CheckRow firstSubRow;
    private CheckRow secondSubRow;
    private CheckRow thirdSubRow;
    private CheckRow fourthSubRow;
    private CheckRow winRow;
    private CheckRow lossRow;
    private CheckRow drawRow;
    private CheckRow streakRow;
    private CheckRow bestStreakRow;
    private CheckRow resetRow;
    private final ScrollView scrollView;
    private final SequencedViewAnimator contentFlipper;
    private volatile Thread pendingThread;

    // Result dialog.
    private class ResultDialog extends Dialog implements View.OnClickListener {
        private Button okButton;

        public ResultDialog(Context context, int id, String message) {
            super(context, id);

            // Content view.
            LinearLayout layout2 = new LinearLayout(StatsDialog.this.context);
            layout2.setOrientation(LinearLayout.HORIZONTAL);
            layout2.setGravity(Gravity.CENTER);

            TextView view = new TextView(StatsDialog.this.context);
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatsDialog.this.theme.iconMargin);
            view.setText(message.subSequence(0, message.length()));
            view.setTypeface(Typeface.DEFAULT);
            view.setPadding(StatsDialog.this.theme.gapSize.x, StatsDialog.this.theme.gapSize.y, StatsDialog.this.theme.gapSize.x, StatsDialog.this.theme.gapSize.y);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundDrawable(new PaintDrawable(0));
            layout2.addView(view);

            // Create the button.
            Bitmap bitmap = StatsDialog.this.theme.iconSheet;
            Size size = StatsDialog.this.theme.iconSize;
            ViewGroup group = StatsDialog.this.createButton(StatsDialog.this.context, null, bitmap, size, 334, 300, this, Gravity.CENTER);
            this.okButton = (Button) group.getChildAt(0);
            layout2.addView(group, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Create dialog.
            BorderedFrame frame = new BorderedFrame(StatsDialog.this.context, StatsDialog.this.theme);
            frame.addView(layout2);
            frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Root container.
            LinearLayout layout = new LinearLayout(StatsDialog.this.context) {
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    if ((StatsDialog.this.theme.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                        ResultDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    else
                        ResultDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            };
            layout.setGravity(Gravity.CENTER);
            layout.addView(frame);

            // Finish dialog.
            setContentView(layout);
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    StatsDialog.this.pendingThread = null;
                }
            });
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent keyEvent) {
            int action = keyEvent.getAction();
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && this.okButton != null) {
                if (action == KeyEvent.ACTION_DOWN)
                    this.okButton.setPressed(true);
                else if (action == KeyEvent.ACTION_UP) {
                    this.okButton.setPressed(false);
                    this.okButton.performClick();
                }
                return true;
            } else
                return super.dispatchKeyEvent(keyEvent);
        }

        @Override
        public void onClick(View view) {
            this.dismiss();
        }

    }

    // Initialize.
    public StatsDialog(Context context, GameView view) {
        super(context, R.style.Theme_Options);

        // Initialize.
        this.context = context;
        this.host = view;
        this.theme = view.host;
        this.spacing = this.theme.scaleValue(4);
        this.innerSpacing = this.theme.scaleValue(4);

        // Get strings.
        this.strings = view.getOptions().strings;

        // Main dialog.
        this.contentFlipper = new SequencedViewAnimator(context);
        this.contentFlipper.setBackgroundDrawable(this.theme.backgroundDrawable);
        this.currentDialog = null;

        // Local data
        SolitaireGame model = view.model;
        boolean hasTimer = model.isTimed();
        boolean hasScorer = model.isScoring();

        // Panel.
        CommandBar panel = new CommandBar(context, this.theme, this.strings.panelTitle(), this.strings.panelSubtitle());
        panel.addButton(context, "", 301, 300, this);
        if (!this.theme.pending)
            panel.addMenuButton(context, "", 317, 300, this);
        panel.addMenuButton(context, "", 333, 300, this);

        // Scroll view.
        LockableScrollView menu = this.theme.createContentView(context);
        menu.setFocusable(true);
        menu.setFocusableInTouchMode(true);
        this.scrollView = menu;

        VerticalLayout stats = new VerticalLayout(context);
        stats.setOrientation(LinearLayout.VERTICAL);

        // Games played.
        TextView heading;
        String text;
        if (model.getGameType() == 0)
            text = this.strings.playedTitle();
        else
            text = this.strings.currentLabel();

        heading = this.createTitle(text);
        heading.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
        stats.addView(heading);

        FrameLayout layout1 = new FrameLayout(context);
        layout1.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        ViewGroup frame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);

        LinearLayout layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);

        String timer;
        if (model.getMoves() == 0)
            timer = "--:--";
        else
            timer = GameScene.formatTime(model.getMoves(), false);
        String label = this.strings.playedLabel();
        text = String.valueOf(model.getDeck().getGameNumber());
        ViewGroup played = this.createRow(label, text, 358);
        ViewGroup timer1 = this.createRow(this.strings.timeLabel(), timer, 370);

        layout2.addView(played);
        if (hasScorer) {
            ViewGroup score = this.createRow(this.strings.scoreLabel(), String.valueOf(model.getScore()), 360);
            layout2.addView(this.createDivider());
            layout2.addView(score);
        }
        if (hasTimer) {
            layout2.addView(this.createDivider());
            layout2.addView(timer1);
        }

        layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(layout2);
        layout1.addView(frame);
        stats.addView(layout1);

        if (hasTimer || hasScorer) {
            heading = this.createTitle(this.strings.bestTitle());
            heading.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
            stats.addView(heading);

            layout1 = new FrameLayout(context);
            layout1.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
            frame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);

            layout2 = new LinearLayout(context);
            layout2.setOrientation(LinearLayout.VERTICAL);

            if (hasScorer) {
                ViewGroup best = this.createRow(this.strings.scoreLabel(), "", 351);
                layout2.addView(best);
            }
            if (hasTimer) {
                if (hasScorer)
                    layout2.addView(this.createDivider());
                ViewGroup time = this.createRow(this.strings.timeLabel(), "", 350);
                layout2.addView(time);
            }

            layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(layout2);
            layout1.addView(frame);
            stats.addView(layout1);
        }

        if (hasTimer || hasScorer) {
            heading = this.createTitle(this.strings.averageTitle());
            heading.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
            stats.addView(heading);

            layout1 = new FrameLayout(this.context);
            layout1.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
            frame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);

            layout2 = new LinearLayout(context);
            layout2.setOrientation(LinearLayout.VERTICAL);

            if (hasScorer) {
                ViewGroup worst = this.createRow(this.strings.scoreLabel(), "", 373);
                layout2.addView(worst);
            }
            if (hasTimer) {
                if (hasScorer)
                    layout2.addView(this.createDivider());
                ViewGroup time = this.createRow(this.strings.timeLabel(), "", 374);
                layout2.addView(time);
            }

            layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(layout2);
            layout1.addView(frame);
            stats.addView(layout1);
        }

        heading = this.createTitle(this.strings.resultsTitle());
        heading.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
        stats.addView(heading);

        layout1 = new FrameLayout(context);
        layout1.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        frame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);

        layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);

        ViewGroup wins = this.createRow(this.strings.winsLabel(), "", 352);
        ViewGroup losses = this.createRow(this.strings.lossesLabel(), "", 353);
        ViewGroup percent = this.createRow(this.strings.percentLabel(), "", 354);

        layout2.addView(wins);
        layout2.addView(this.createDivider());
        layout2.addView(losses);
        layout2.addView(this.createDivider());
        layout2.addView(percent);

        layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(layout2);
        layout1.addView(frame);
        stats.addView(layout1);

        heading = this.createTitle(this.strings.streaksTitle());
        heading.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
        stats.addView(heading);

        layout1 = new FrameLayout(context);
        layout1.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        frame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);

        layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);

        ViewGroup wins2 = this.createRow(this.strings.winsLabel(), "", 355);
        ViewGroup losses2 = this.createRow(this.strings.lossesLabel(), "", 356);
        ViewGroup perc = this.createRow(this.strings.currentLabel(), "", 357);

        layout2.addView(wins2);
        layout2.addView(this.createDivider());
        layout2.addView(losses2);
        layout2.addView(this.createDivider());
        layout2.addView(perc);

        layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(layout2);
        layout1.addView(frame);
        stats.addView(layout1);

        menu.addView(stats);
        menu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menu.setId(61000);
        panel.setContent(menu);

        // Add the panel to the animator.
        this.contentFlipper.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Set content and fill in values.
        this.setContentView(this.contentFlipper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.refreshValues();
    }

    // Create a new row.
    private ViewGroup createRow(String name, String values, int id) {
        // Main layout.
        int padding = this.theme.scaleValue(8);
        int height = this.theme.buttonHeight;

        FrameLayout layout = new FrameLayout(this.context);
        layout.setPadding(padding, 0, padding, 0);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 1.0f));

        // Row layout.
        LinearLayout layout2 = new LinearLayout(this.context);
        layout2.setGravity(Gravity.CENTER_VERTICAL);

        // Name.
        View view = this.createLabel(name);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
        layout2.addView(view);

        // Separator.
        view = new View(this.context);
        layout2.addView(view, new LinearLayout.LayoutParams(0, 0, 1.0f));

        // Values.
        view = this.createValueText(values);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
        view.setId(id);
        layout2.addView(view);

        // Attach to layout.
        layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(layout2);

        // Return the result.
        return layout;
    }

    // Create a text view.
    private TextView createValueText(String text) {
        TextView view = new TextView(this.context);
        view.setTextColor(0xAFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    // Refresh the dialog.
    public void refresh() {
        this.contentFlipper.setBackgroundDrawable(this.theme.backgroundDrawable);
        this.updateWindowPosition();
    }

    // Load the label.
    private TextView createLabel(String text) {
        TextView view = new TextView(this.context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    // Load the title.
    private TextView createTitle(String text) {
        TextView view = new TextView(this.context);
        view.setTextColor(0xAFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }

    // Create a button
    private ViewGroup createButton(Context context, String label, android.graphics.Bitmap bitmap, Size size, int id, int defs, View.OnClickListener listener, int alignment) {
        // Create shape drawable
        ButtonBackground background = new ButtonBackground(this.theme, 0, 0x5F000000, 0x7F000000);
        ButtonFrame frame = new ButtonFrame(context);

        // Set frame properties
        int gap = this.spacing;
        frame.setPadding(gap, gap, gap, gap);

        // Create button
        Button button = new Button(context);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setBackgroundDrawable(background);
        button.setId(id);
        button.setOnClickListener(listener);
        button.setSingleLine(false);

        LinearLayout content = new LinearLayout(context);
        gap = this.innerSpacing;
        content.setPadding(gap, gap, gap, gap);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(alignment);

        // Calculate positions of the icon in the sheet
        int col = (id - defs) % 6;
        int offset = col;
        int row = (id - defs) / 6;
        int index = row;

        // Add icon
        ImageView image = new ImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int width = size.width;
        int height = size.height;
        image.setImageBitmap(android.graphics.Bitmap.createBitmap(bitmap, offset * width, index * height, width, height));
        content.addView(image);

        // Add text.
        if (label != null) {
            TextView text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.iconMargin);
            text.setText(label.subSequence(0, label.length()));
            text.setSingleLine();
            text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            gap = this.innerSpacing;
            text.setPadding(gap, 0, gap, 0);
            content.addView(text);
        }

        // Complete button
        button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(button);
        content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(content);
        return frame;
    }

    // Create a frame with rounded corners.
    public static FrameLayout createRoundedFrame(Context context, float rounding, int padding) {
        // Calculate corners
        float[] cornerRadii = new float[8];
        float[] insetRadii = new float[8];
        for (int i = 0; i < 8; i++) {
            cornerRadii[i] = rounding;
            insetRadii[i] = rounding - padding;
        }

        // Create shape
        float p = padding;
        RoundRectShape shape = new RoundRectShape(cornerRadii, new RectF(p, p, p, p), insetRadii);

        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(0x40FFFFFF);

        // Create frame
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundDrawable(drawable);
        frame.setPadding(padding, padding, padding, padding);

        return frame;
    }

    // Create the options panel for choosing which statistics to share.
    private View createOptionsPanel(Context context) {
        // Local data.
        SolitaireGame game = this.host.model;
        Strings text = this.strings;

        // First check box id.
        int id = 61501;

        // Listener.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 381) {
                    contentFlipper.setInAnimation(StatsDialog.this.slideInFromLeft());
                    contentFlipper.setOutAnimation(StatsDialog.this.slideOutToRight());

                    contentFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Empty.
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // Empty.
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            StatsDialog.this.scrollView.setVerticalScrollBarEnabled(true);
                        }
                    });

                    contentFlipper.showPrevious();
                    contentFlipper.removeViewAt(contentFlipper.getChildCount() - 1);
                } else if (view.getId() == 397) {
                    StatsDialog.this.createShareDialog().show();
                }
            }
        };

        // Panel.
        CommandBar panel = new CommandBar(context, this.theme, text.createBackground());
        panel.addButton(context, "", 381, 380, listener);
        View doneButton = panel.addMenuButton(context, "", 397, 380, listener);

        // Main scroll view.
        LockableScrollView page = this.theme.createContentView(context);

        // Actual layout.
        VerticalLayout root = new VerticalLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout layout1;
        LinearLayout layout2;
        ViewGroup frame;
        TextView title;
        String text2;

        // Games played.
        boolean hasScorer = game.isScoring();

        if (game.getGameType() == 0)
            text2 = text.playedTitle();
        else
            text2 = text.currentLabel();

        title = this.createTitle(text2);
        title.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
        root.addView(title);

        layout1 = new FrameLayout(context);
        layout1.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        frame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);

        layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);

        boolean isSelected = game.getGameType() == 0;
        String info = text.playedLabel();
        text2 = ((TextView) this.findViewById(358)).getText().toString();
        this.totalRow = this.createOptionRow(info, text2, true, true, !hasScorer && !game.isTimed(), id);
        layout2.addView(this.totalRow);
        if (hasScorer) {
            id++;

            info = text.scoreLabel();
            text2 = ((TextView) this.findViewById(360)).getText().toString();
            this.bestRow = this.createOptionRow(info, text2, isSelected, false, !game.isTimed(), id);
            this.bestRow.setEnabled(isSelected);
            this.theme.setSoftwareLayer(this.bestRow);

            layout2.addView(this.createDivider());
            layout2.addView(this.bestRow);
        }
        if (game.isTimed()) {
            id++;

            isSelected = isSelected & (game.getMoves() != 0);
            info = text.timeLabel();
            text2 = ((TextView) this.findViewById(370)).getText().toString();
            this.worstRow = this.createOptionRow(info, text2, isSelected, false, true, id);
            this.worstRow.setEnabled(isSelected);
            this.theme.setSoftwareLayer(this.worstRow);

            layout2.addView(this.createDivider());
            layout2.addView(this.worstRow);
        }

        layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(layout2);
        layout1.addView(frame);
        root.addView(layout1);

        if (game.isTimed() || hasScorer) {
            title = this.createTitle(text.bestTitle());
            title.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
            root.addView(title);

            layout1 = new FrameLayout(context);
            layout1.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
            frame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);

            layout2 = new LinearLayout(context);
            layout2.setOrientation(LinearLayout.VERTICAL);

            if (hasScorer) {
                id++;

                info = text.scoreLabel();
                text2 = ((TextView) this.findViewById(351)).getText().toString();
                this.firstSubRow = this.createOptionRow(info, text2, true, true, !game.isTimed(), id);
                layout2.addView(this.firstSubRow);
            }
            if (game.isTimed()) {
                id++;

                if (hasScorer)
                    layout2.addView(this.createDivider());
                info = text.timeLabel();
                text2 = ((TextView) this.findViewById(350)).getText().toString();
                this.secondSubRow = this.createOptionRow(info, text2, true, !hasScorer, true, id);
                layout2.addView(this.secondSubRow);
            }

            layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(layout2);
            layout1.addView(frame);
            root.addView(layout1);
        }

        if (game.isTimed() || hasScorer) {
            title = this.createTitle(text.averageTitle());
            title.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
            root.addView(title);

            layout1 = new FrameLayout(context);
            layout1.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
            frame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);

            layout2 = new LinearLayout(context);
            layout2.setOrientation(LinearLayout.VERTICAL);

            if (hasScorer) {
                id++;

                info = text.scoreLabel();
                text2 = ((TextView) this.findViewById(373)).getText().toString();
                this.thirdSubRow = this.createOptionRow(info, text2, true, true, !game.isTimed(), id);
                layout2.addView(this.thirdSubRow);
            }
            if (game.isTimed()) {
                id++;

                if (hasScorer)
                    layout2.addView(this.createDivider());
                info = text.timeLabel();
                text2 = ((TextView) this.findViewById(374)).getText().toString();
                this.fourthSubRow = this.createOptionRow(info, text2, true, !hasScorer, true, id);
                layout2.addView(this.fourthSubRow);
            }

            layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(layout2);
            layout1.addView(frame);
            root.addView(layout1);
        }

        title = this.createTitle(text.resultsTitle());
        title.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
        root.addView(title);

        layout1 = new FrameLayout(context);
        layout1.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        frame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);

        layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);

        id++;

        info = text.winsLabel();
        text2 = ((TextView) this.findViewById(352)).getText().toString();
        this.winRow = this.createOptionRow(info, text2, true, true, false, id);

        id++;

        info = text.lossesLabel();
        text2 = ((TextView) this.findViewById(353)).getText().toString();
        this.lossRow = this.createOptionRow(info, text2, false, false, false, id);

        id++;

        info = text.percentLabel();
        text2 = ((TextView) this.findViewById(354)).getText().toString();
        this.drawRow = this.createOptionRow(info, text2, true, false, true, id);

        layout2.addView(this.winRow);
        layout2.addView(this.createDivider());
        layout2.addView(this.lossRow);
        layout2.addView(this.createDivider());
        layout2.addView(this.drawRow);

        layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(layout2);
        layout1.addView(frame);
        root.addView(layout1);

        title = this.createTitle(text.streaksTitle());
        title.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
        root.addView(title);

        layout1 = new FrameLayout(context);
        layout1.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        frame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);

        layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);

        id++;

        info = text.winsLabel();
        text2 = ((TextView) this.findViewById(355)).getText().toString();
        this.streakRow = this.createOptionRow(info, text2, true, true, false, id);

        id++;

        info = text.lossesLabel();
        text2 = ((TextView) this.findViewById(356)).getText().toString();
        this.bestStreakRow = this.createOptionRow(info, text2, false, false, false, id);

        id++;

        info = text.currentLabel();
        text2 = ((TextView) this.findViewById(357)).getText().toString();
        this.resetRow = this.createOptionRow(info, text2, false, false, true, id);

        layout2.addView(this.streakRow);
        layout2.addView(this.createDivider());
        layout2.addView(this.bestStreakRow);
        layout2.addView(this.createDivider());
        layout2.addView(this.resetRow);

        layout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(layout2);
        layout1.addView(frame);
        root.addView(layout1);

        // Complete page.
        page.addView(root);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setId(61500);
        this.totalRow.getCheckBox().setNextFocusUpId(doneButton.getId());
        panel.setContent(page);

        return panel;
    }

    // Separator.
    private View createDivider() {
        View view = new View(this.context);
        view.setBackgroundDrawable(new PaintDrawable(0x40FFFFFF));
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, 1.0f));
        return view;
    }

    // Create an option row.
    private CheckRow createOptionRow(String name, String values, boolean status, boolean right, boolean both, int id) {
        // Details.
        int gap = this.theme.scaleValue(8);
        int height = this.theme.buttonHeight;
        float weight = 1.0f * this.theme.gap - this.theme.cardMargin;

        // Row.
        CheckRow row = new CheckRow(this.context, this.theme, right, both, weight);
        row.getCheckBox().setChecked(status);
        row.setContentPadding(gap, 0, gap, 0);
        row.setName(this.createLabel(name));
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 1.0f));
        row.setValue(this.createValueText(values));

        // Finish.
        View box = row.getCheckBox();
        box.setId(id);
        box.setNextFocusLeftId(id);
        box.setNextFocusRightId(id);
        return row;
    }

    // Creates the dialog for importing statistics.
    public Dialog createImportDialog() {
        int themeResId;
        int flags = this.theme.window.getAttributes().flags;

        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
            themeResId = R.style.Theme_Popup;
        else
            themeResId = R.style.Theme_Popup_Fullscreen;
        Dialog dialogA = new Dialog(this.context, themeResId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        this.dismiss();
                    return true;
                } else
                    return super.dispatchKeyEvent(event);
            }
        };

        // Linear layout.
        LinearLayout layout1 = new LinearLayout(context);
        layout1.setOrientation(LinearLayout.VERTICAL);

        // Text view.
        String text = this.strings.importTitle();

        TextView view = new TextView(this.context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        view.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundDrawable(new PaintDrawable(0));

        layout1.addView(view);

        final EditText dialogTextView = new EditText(context);
        dialogTextView.setTextColor(Color.WHITE);
        dialogTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.iconMargin);
        dialogTextView.setTypeface(Typeface.DEFAULT);
        dialogTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        dialogTextView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        dialogTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        dialogTextView.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        dialogTextView.setGravity(Gravity.CENTER);
        dialogTextView.setBackgroundDrawable(new PaintDrawable(0));

        layout1.addView(dialogTextView);

        // Create container.
        LinearLayout buttonRow = new LinearLayout(this.context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        // Buttons.
        Bitmap bitmap = this.theme.iconSheet;
        Size size = this.theme.iconSize;
        final Dialog dialog = dialogA;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 301)
                    dialog.dismiss();
                else if (view.getId() == 331) {
                    dialog.dismiss();

                    Dialog dialog2;

                    dialog2 = StatsDialog.this.createMessageDialog(StatsDialog.this.strings.importSuccess());
                    StatsDialog.this.showDialog(dialog2);

                    String key = dialogTextView.getText().toString();
                    StatsDialog.this.importStats(key);
                }
            }
        };

        LinearLayout.LayoutParams buttons = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);

        buttonRow.addView(this.createButton(this.context, this.strings.cancelLabel(), bitmap, size, 301, 300, listener, Gravity.CENTER), buttons);
        buttonRow.addView(this.createButton(this.context, this.strings.importLabel(), bitmap, size, 331, 300, listener, Gravity.CENTER), buttons);
        layout1.addView(buttonRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Create dialog.
        BorderedFrame frame = new BorderedFrame(this.context, this.theme);
        frame.addView(layout1);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Root container.
        LinearLayout layout = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((StatsDialog.this.theme.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        };
        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);

        dialog.setContentView(layout);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

    // Creates the dialog for showing a message.
    public Dialog createMessageDialog(String message) {
        int themeResId;
        int flags = this.theme.window.getAttributes().flags;

        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
            themeResId = R.style.Theme_Popup;
        else
            themeResId = R.style.Theme_Popup_Fullscreen;

        return new ResultDialog(this.context, themeResId, message);
    }

    // Creates the menu dialog with reset, import and export.
    public Dialog createMainMenuDialog() {
        // Create dialog.
        int flags = this.theme.window.getAttributes().flags;
        int themeResId;

        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
            themeResId = R.style.Theme_Popup;
        else
            themeResId = R.style.Theme_Popup_Fullscreen;

        // Create dialog
        final Dialog dialog = new Dialog(this.context, themeResId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        this.dismiss();
                    return true;
                } else
                    return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
                    this.dismiss();
                return true;
            }
        };

        // Linear layout.
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Buttons.
        Bitmap bitmap = this.theme.iconSheet;
        Size size = this.theme.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog2;

                if (view.getId() == 310) {
                    dialog2 = StatsDialog.this.resetDialog();
                    dialog2.show();
                } else if (view.getId() == 331) {
                    dialog2 = StatsDialog.this.createImportDialog();
                    dialog2.show();
                } else if (view.getId() == 330) {
                    dialog2 = StatsDialog.this.createMessageDialog(StatsDialog.this.strings.sendingMessage());
                    StatsDialog.this.showDialog(dialog2);
                    try {
                        // Create the byte array.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DataOutputStream stream2 = new DataOutputStream(stream);
                        StatsDialog.this.host.model.saveStats(stream2);

                        byte[] bytes = stream.toByteArray();
                        stream2.close();
                        stream.close();

                        StatsDialog.this.sendStats(bytes);
                    } catch (Exception ignored) {
                        // ignore.
                    }
                }
                dialog.dismiss();
            }
        };
        LinearLayout.LayoutParams buttons = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);

        layout.addView(this.createButton(this.context, this.strings.resetStatsLabel(), bitmap, size, 310, 300, listener, Gravity.CENTER_VERTICAL), buttons);
        layout.addView(this.createButton(this.context, this.strings.importLabel(), bitmap, size, 331, 300, listener, Gravity.CENTER_VERTICAL), buttons);
        layout.addView(this.createButton(this.context, this.strings.exportLabel(), bitmap, size, 330, 300, listener, Gravity.CENTER_VERTICAL), buttons);

        // Create dialog.
        BorderedFrame frame = new BorderedFrame(this.context, this.theme) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };

        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Root container.
        LinearLayout outer = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((StatsDialog.this.theme.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        };

        outer.setGravity(Gravity.CENTER);
        outer.addView(frame);

        dialog.setContentView(outer);

        return dialog;
    }

    // Creates the dialog for resetting information.
    public Dialog resetDialog() {
        int themeResId;
        int flags = this.theme.window.getAttributes().flags;

        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
            themeResId = R.style.Theme_Popup;
        else
            themeResId = R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(this.context, themeResId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        this.dismiss();
                    return true;
                } else
                    return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
                    this.dismiss();
                return true;
            }
        };

        // Linear Layout.
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Text view.
        String text = this.strings.resetTitle();

        TextView view = new TextView(this.context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        view.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundDrawable(new PaintDrawable(0));

        layout.addView(view);

        // Create container.
        LinearLayout buttonRow = new LinearLayout(this.context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        // Buttons.
        Bitmap bitmap = this.theme.iconSheet;
        Size size = this.theme.iconSize;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 310) {
                    StatsDialog.this.host.model.clearStats();
                    StatsDialog.this.refreshValues();
                }
                if (view.getId() == 301 || view.getId() == 310)
                    dialog.dismiss();
            }
        };
        LinearLayout.LayoutParams buttons = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);

        buttonRow.addView(this.createButton(this.context, this.strings.cancelLabel(), bitmap, size, 301, 300, listener, Gravity.CENTER), buttons);
        buttonRow.addView(this.createButton(this.context, this.strings.resetLabel(), bitmap, size, 310, 300, listener, Gravity.CENTER), buttons);
        layout.addView(buttonRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Create dialog.
        BorderedFrame frame = new BorderedFrame(this.context, this.theme) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Root container.
        LinearLayout layout2 = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((StatsDialog.this.theme.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        };
        layout2.setGravity(Gravity.CENTER);
        layout2.addView(frame);

        dialog.setContentView(layout2);

        return dialog;
    }

    // Create the share dialog.
    public Dialog createShareDialog() {
        int themeResId;
        int flags = this.theme.window.getAttributes().flags;

        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
            themeResId = R.style.Theme_Popup;
        else
            themeResId = R.style.Theme_Popup_Fullscreen;

        // Create dialog.
        final Dialog dialog = new Dialog(this.context, themeResId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        this.dismiss();
                    return true;
                } else
                    return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
                    this.dismiss();
                return true;
            }
        };

        // Linear layout.
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Buttons.
        Bitmap bitmap = this.theme.iconSheet;
        Size size = this.theme.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = StatsDialog.this.strings.shareHeader();
                String text;

                if (view.getId() == 320) {
                    text = StatsDialog.this.buildShareText(0);
                    StatsDialog.this.host.shareResult(0, title, text);
                } else if (view.getId() == 321) {
                    text = StatsDialog.this.buildShareText(1);
                    StatsDialog.this.host.shareResult(1, null, text);
                } else if (view.getId() == 322) {
                    text = StatsDialog.this.buildShareText(2);
                    StatsDialog.this.host.shareResult(2, title, text);
                } else if (view.getId() == 333) {
                    text = StatsDialog.this.buildShareText(4);
                    text = title + StatsDialog.SHARE_SUFFIX + text;
                    StatsDialog.this.host.shareResult(4, title, text);
                }
                dialog.dismiss();
            }
        };
        LinearLayout.LayoutParams buttons = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);

        layout.addView(this.createButton(this.context, this.strings.shareLabel(), bitmap, size, 320, 300, listener, Gravity.CENTER_VERTICAL), buttons);
        layout.addView(this.createButton(this.context, this.strings.emailLabel(), bitmap, size, 321, 300, listener, Gravity.CENTER_VERTICAL), buttons);
        layout.addView(this.createButton(this.context, this.strings.postLabel(), bitmap, size, 333, 300, listener, Gravity.CENTER_VERTICAL), buttons);

        // Create dialog.
        BorderedFrame frame = new BorderedFrame(this.context, this.theme) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Root container.
        LinearLayout outer = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((StatsDialog.this.theme.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        };
        outer.setGravity(Gravity.CENTER);
        outer.addView(frame);

        dialog.setContentView(outer);

        return dialog;
    }

    // Create an alert dialog.
    public Dialog createAlertDialog(String text) {
        // Determine theme.
        int themeResId;
        int flags = this.theme.window.getAttributes().flags;

        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
            themeResId = R.style.Theme_Popup;
        else
            themeResId = R.style.Theme_Popup_Fullscreen;

        // Create dialog.
        final Dialog dialog = new Dialog(this.context, themeResId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    StatsDialog.this.dismissDialog(this);
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    StatsDialog.this.dismissDialog(this);
                return true;
            }
        };

        // Text view.
        TextView view = new TextView(this.context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.iconMargin);
        view.setText(text.subSequence(0, text.length()));
        view.setTypeface(Typeface.DEFAULT);
        view.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundDrawable(new PaintDrawable(0));

        // Create dialog.
        BorderedFrame frame = new BorderedFrame(this.context, this.theme);
        frame.addView(view);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Root container.
        LinearLayout layout = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((StatsDialog.this.theme.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        };
        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);

        dialog.setContentView(layout);

        return dialog;
    }

    // On click event.
    @Override
    public void onClick(View view) {
        if (view.getId() == 301) {
            this.dismiss();
            this.host.onCommand(301, view);
        } else if (view.getId() == 333) {
            Dialog dialog;
            dialog = this.createMainMenuDialog();
            dialog.show();
        } else if (view.getId() == 317) {
            final View optionsPanel = this.createOptionsPanel(this.context);
            this.contentFlipper.addView(optionsPanel);
            this.contentFlipper.setInAnimation(this.slideInFromRight());
            this.contentFlipper.setOutAnimation(this.slideOutToLeft());

            this.contentFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    StatsDialog.this.scrollView.setVerticalScrollBarEnabled(false);
                    optionsPanel.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Empty.
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Empty.
                }
            });
            this.contentFlipper.showNext();
        }
    }

    @Override
    protected void onStart() {
        this.updateWindowPosition();
    }

    // Separator between the share title and the shared text.
    private final static String SHARE_SUFFIX = ":\n\n";

    // Build text for share dialog.
    private String buildShareText(int mode) {
        boolean extended = mode == 1;
        boolean bbCode = mode == 2;
        boolean multiLine = mode == 3 || mode == 4;

        String lineBreak;
        if (bbCode)
            lineBreak = "<br/>";
        else if (multiLine)
            lineBreak = "\n";
        else
            lineBreak = " ";

        String[] options = new String[]{this.strings.offLabel(), this.strings.onLabel()};

        String tipTip = options[this.host.model.getGameType()];

        // Get text.
        String games = this.strings.gameLabel(extended) + lineBreak;
        String subGames = "";
        boolean first = true;

        if (this.totalRow.getCheckBox().isChecked()) {
            subGames = subGames + this.strings.firstValue(extended);
            subGames += "\u0001";
            first = false;
        }
        if (this.bestRow != null && this.bestRow.getCheckBox().isChecked()) {
            if (!first) {
                if (extended)
                    subGames += ",";
                else
                    subGames += ", ";
            }
            subGames = subGames + this.strings.secondValue(extended);
            subGames += "\u0003";
            first = false;
        }
        if (this.worstRow != null && this.worstRow.getCheckBox().isChecked()) {
            if (!first) {
                if (extended)
                    subGames += ",";
                else
                    subGames += ", ";
            }
            subGames = subGames + this.strings.thirdValue(extended);
            subGames += "\u0004";
            first = false;
        }
        if (!first) {
            if (this.host.model.getGameType() == 0)
                games = games + this.strings.labelStart(extended) + lineBreak;
            else
                games = games + this.strings.labelAlt(extended) + lineBreak;
        }

        String timer = "";
        first = true;

        if (this.firstSubRow != null && this.firstSubRow.getCheckBox().isChecked()) {
            timer = timer + this.strings.secondValue(extended);
            timer += "\u0001";
            first = false;
        }
        if (this.secondSubRow != null && this.secondSubRow.getCheckBox().isChecked()) {
            if (!first) {
                if (extended)
                    timer += ",";
                else
                    timer += ", ";
            }
            timer = timer + this.strings.thirdValue(extended);
            timer += "\u0002";
            first = false;
        }
        if (!first)
            games = games + this.strings.labelMid(extended) + lineBreak;

        String scores = "";
        first = true;

        if (this.thirdSubRow != null && this.thirdSubRow.getCheckBox().isChecked()) {
            scores = scores + this.strings.secondValue(extended);
            scores += "\u0001";
            first = false;
        }
        if (this.fourthSubRow != null && this.fourthSubRow.getCheckBox().isChecked()) {
            if (!first) {
                if (extended)
                    scores += ",";
                else
                    scores += ", ";
            }
            scores = scores + this.strings.thirdValue(extended);
            scores += "\u0002";
            first = false;
        }
        if (!first)
            games = games + this.strings.labelEnd(extended) + lineBreak;

        String wins = "";
        first = true;

        if (this.winRow.getCheckBox().isChecked() || this.lossRow.getCheckBox().isChecked()) {
            if (extended || this.winRow.getCheckBox().isChecked()) {
                wins = wins + this.strings.winsValue(extended);
                wins += "\u0001";
                wins += extended ? "-" : "";
            }
            if (extended || this.lossRow.getCheckBox().isChecked()) {
                if (this.winRow.getCheckBox().isChecked())
                    wins += extended ? "" : ", ";
                wins = wins + this.strings.lossValue(extended);
                wins += "\u0002";
            }
            first = false;
        }
        if (this.drawRow.getCheckBox().isChecked()) {
            if (!first) {
                if (extended)
                    wins += ",";
                else
                    wins += ", ";
            }
            wins = wins + this.strings.drawValue(extended);
            wins += "\u0003";
            first = false;
        }
        if (!first)
            games = games + this.strings.streakLabel(extended) + lineBreak;

        String bestStreak = "";
        first = true;

        if (this.streakRow.getCheckBox().isChecked() || this.bestStreakRow.getCheckBox().isChecked()) {
            if (extended || this.streakRow.getCheckBox().isChecked()) {
                bestStreak = bestStreak + this.strings.winsValue(extended);
                bestStreak += "\u0001";
                bestStreak += extended ? "-" : "";
            }
            if (extended || this.bestStreakRow.getCheckBox().isChecked()) {
                if (this.streakRow.getCheckBox().isChecked())
                    bestStreak += extended ? "" : ", ";
                bestStreak = bestStreak + this.strings.lossValue(extended);
                bestStreak += "\u0002";
            }
            first = false;
        }
        if (this.resetRow.getCheckBox().isChecked()) {
            if (!first) {
                if (extended)
                    bestStreak += ",";
                else
                    bestStreak += ", ";
            }
            bestStreak = bestStreak + this.strings.bestStreakValue(extended);
            bestStreak += "\u0003";
            first = false;
        }
        if (!first)
            games = games + this.strings.resetLabel(extended) + lineBreak;

        // Replace tokens.
        String header = GameView.replaceFirst(tipTip, "\u0001", "Todo");

        subGames = GameView.replaceFirst(subGames, "\u0001", ((TextView) this.findViewById(358)).getText().toString());

        if (this.bestRow != null)
            subGames = GameView.replaceFirst(subGames, "\u0003", ((TextView) this.findViewById(360)).getText().toString());

        if (this.worstRow != null)
            subGames = GameView.replaceFirst(subGames, "\u0004", ((TextView) this.findViewById(370)).getText().toString());
        if (this.firstSubRow != null)
            timer = GameView.replaceFirst(timer, "\u0001", ((TextView) this.findViewById(351)).getText().toString());
        if (this.secondSubRow != null)
            timer = GameView.replaceFirst(timer, "\u0002", ((TextView) this.findViewById(350)).getText().toString());

        if (this.thirdSubRow != null)
            scores = GameView.replaceFirst(scores, "\u0001", ((TextView) this.findViewById(373)).getText().toString());
        if (this.fourthSubRow != null)
            scores = GameView.replaceFirst(scores, "\u0002", ((TextView) this.findViewById(374)).getText().toString());
        wins = GameView.replaceFirst(wins, "\u0001", ((TextView) this.findViewById(352)).getText().toString());
        wins = GameView.replaceFirst(wins, "\u0002", ((TextView) this.findViewById(353)).getText().toString());
        wins = GameView.replaceFirst(wins, "\u0003", ((TextView) this.findViewById(354)).getText().toString());

        bestStreak = GameView.replaceFirst(bestStreak, "\u0001", ((TextView) this.findViewById(355)).getText().toString());
        bestStreak = GameView.replaceFirst(bestStreak, "\u0002", ((TextView) this.findViewById(356)).getText().toString());

        String streaks;
        if (!extended)
            streaks = ((TextView) this.findViewById(357)).getText().toString();
        else {
            // Streaks.
            long[] stats = this.host.model.getStats(false);
            int streak = (int) stats[4];
            if (streak == 0)
                streaks = "0";
            else {
                streaks = String.valueOf(Math.abs(streak));
                if (streak > 0)
                    streaks += this.strings.winStreakSuffix();
                else
                    streaks += this.strings.lossStreakSuffix();
            }
        }
        bestStreak = GameView.replaceFirst(bestStreak, "\u0003", streaks);

        // Summarize.
        String result = GameView.replaceFirst(games, "\u0006", header);
        result = GameView.replaceFirst(result, "\u0001", subGames);
        result = GameView.replaceFirst(result, "\u0002", timer);
        result = GameView.replaceFirst(result, "\u0003", scores);
        result = GameView.replaceFirst(result, "\u0004", wins);
        result = GameView.replaceFirst(result, "\u0005", bestStreak);
        result = GameView.replaceFirst(this.strings.shareLabel(mode), "\u0001", result);

        // Add markup information.
        if (bbCode)
            result = "<p>" + result + "</p>";
        result = result.trim();

        return result;
    }

    // Import stats.
    private void importStats(String key) {
        // Create the byte array.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream stream2 = new DataOutputStream(stream);
        try {
            // Write key:
            stream2.writeInt(19);
            stream2.writeInt(1);
            stream2.writeUTF(key);
        } catch (Exception ignored) {
            // ignore.
        }
        final byte[] bytes = stream.toByteArray();

        // Send content.
        Thread pendingThread = new java.lang.Thread() {
            @Override
            public void run() {
                DataInputStream stream3 = null;
                OutputStream stream2 = null;
                HttpURLConnection connection = null;

                try {
                    URL url = new URL("https://m.cardgame.example/stats/import/");
                    connection = (HttpURLConnection) url.openConnection();

                    if (StatsDialog.this.pendingThread != this)
                        return;

                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                    connection.setRequestProperty("User-Agent", StatsDialog.this.theme.buildUserAgent());

                    stream2 = connection.getOutputStream();
                    stream2.write(bytes);

                    stream2.flush();

                    int responseCode = connection.getResponseCode();
                    if (StatsDialog.this.pendingThread != this)
                        return;

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        try {
                            stream3 = new DataInputStream(connection.getInputStream());
                            // The reply is read whole here and loaded on the UI thread, which reads the statistics.
                            final DataInputStream received = new DataInputStream(new ByteArrayInputStream(BaseRenderer.readAll(stream3)));

                            StatsDialog.this.contentFlipper.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        StatsDialog.this.host.model.loadStats(received);
                                    } catch (IOException e) {
                                        StatsDialog.this.showDialog(StatsDialog.this.createAlertDialog(StatsDialog.this.strings.uploadFailed()));
                                        return;
                                    }
                                    StatsDialog.this.refreshValues();

                                    // Finished showing the dialog.
                                    StatsDialog.this.dismissDialog(StatsDialog.this.currentDialog);
                                }
                            });
                        } catch (IOException ignored) {
                            StatsDialog.this.contentFlipper.post(new Runnable() {
                                @Override
                                public void run() {
                                    Dialog dialog2 = StatsDialog.this.createAlertDialog(StatsDialog.this.strings.uploadFailed());
                                    StatsDialog.this.showDialog(dialog2);
                                }
                            });
                        }
                    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        StatsDialog.this.contentFlipper.post(new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog2 = StatsDialog.this.createAlertDialog(StatsDialog.this.strings.importNotFound());
                                StatsDialog.this.showDialog(dialog2);
                            }
                        });
                    } else {
                        StatsDialog.this.contentFlipper.post(new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog2 = StatsDialog.this.createAlertDialog(StatsDialog.this.strings.uploadFailed());
                                StatsDialog.this.showDialog(dialog2);
                            }
                        });
                    }
                } catch (Exception ignored) {
                    if (StatsDialog.this.pendingThread == this) {
                        StatsDialog.this.contentFlipper.post(new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog = StatsDialog.this.createAlertDialog(StatsDialog.this.strings.networkError());
                                StatsDialog.this.showDialog(dialog);
                            }
                        });
                    }
                } finally {
                    if (stream3 != null)
                        try {
                            stream3.close();
                        } catch (Exception ignored) {
                            // ignore.
                        }
                    if (stream2 != null)
                        try {
                            stream2.close();
                        } catch (Exception ignored) {
                            // ignore.
                        }
                    if (connection != null)
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                            // ignore.
                        }
                }
            }
        };
        this.pendingThread = pendingThread;
        pendingThread.start();
    }

    // Export stats.
    private void sendStats(final byte[] data) {
        // Create the byte array.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream stream2 = new DataOutputStream(stream);
        try {
            // Write data:
            stream2.writeInt(19);
            stream2.writeInt(1);
            stream2.writeInt(data.length);
            stream2.write(data);
        } catch (Exception ignored) {
            // ignore.
        }
        final byte[] bytes = stream.toByteArray();

        // Send content.
        Thread pendingThread = new java.lang.Thread() {
            @Override
            public void run() {
                InputStream stream2 = null;
                OutputStream stream = null;
                HttpURLConnection connection = null;

                try {
                    URL url = new URL("https://m.cardgame.example/stats/export/");
                    connection = (HttpURLConnection) url.openConnection();

                    if (StatsDialog.this.pendingThread != this)
                        return;

                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                    connection.setRequestProperty("User-Agent", StatsDialog.this.theme.buildUserAgent());

                    stream = connection.getOutputStream();
                    stream.write(bytes);

                    stream.flush();

                    int responseCode = connection.getResponseCode();
                    if (StatsDialog.this.pendingThread != this)
                        return;

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        stream2 = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream2));
                        final String key = reader.readLine();
                        reader.close();

                        StatsDialog.this.contentFlipper.post(new Runnable() {
                            @Override
                            public void run() {
                                String str = GameView.replaceFirst(StatsDialog.this.strings.uploadSuccess(), "\u0001", key);
                                Dialog dialog2 = StatsDialog.this.createAlertDialog(str);
                                StatsDialog.this.showDialog(dialog2);
                            }
                        });
                    } else
                        StatsDialog.this.contentFlipper.post(new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog = StatsDialog.this.createAlertDialog(StatsDialog.this.strings.uploadFailed());
                                StatsDialog.this.showDialog(dialog);
                            }
                        });
                } catch (Exception ignored) {
                    if (StatsDialog.this.pendingThread == this)
                        StatsDialog.this.contentFlipper.post(new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog = StatsDialog.this.createAlertDialog(StatsDialog.this.strings.networkError());
                                StatsDialog.this.showDialog(dialog);
                            }
                        });
                } finally {
                    if (stream2 != null)
                        try {
                            stream2.close();
                        } catch (Exception ignored) {
                            // ignore.
                        }
                    if (stream != null)
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                            // ignore.
                        }
                    if (connection != null)
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                            // ignore.
                        }
                }
            }
        };
        this.pendingThread = pendingThread;
        pendingThread.start();
    }

    // Dismiss a dialog.
    private void dismissDialog(Dialog dialog) {
        this.currentDialog = null;
        dialog.dismiss();
    }

    // Animate.
    private Animation slideInFromLeft() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    private Animation slideInFromRight() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    private Animation slideOutToLeft() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    private Animation slideOutToRight() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    // Show a dialog.
    private void showDialog(Dialog dialog) {
        if (this.currentDialog != null)
            this.currentDialog.dismiss();
        this.currentDialog = dialog;
        this.currentDialog.show();
    }

    // Refresh values.
    private void refreshValues() {
        // Local data
        SolitaireGame model = host.model;
        long[] statistics = model.getStats(false);

        boolean hasTimer = model.isTimed();
        boolean hasScorer = model.isScoring();

        String averageTime = "--:--";
        String averageScore = "";
        String bestTime;
        String bestScore;
        String process;

        if (hasTimer) {
            if (statistics[6] == 0)
                bestTime = "--:--";
            else
                bestTime = GameScene.formatTime((int) statistics[6], false);
        } else
            bestTime = "";
        if (hasScorer) {
            if (statistics[10] == 0)
                bestScore = "--";
            else
                bestScore = GameScene.intToString((int) statistics[5]);
        } else
            bestScore = "";
        if (hasTimer) {
            if (statistics[8] != 0)
                averageTime = GameScene.formatTime((int) (statistics[7] / statistics[8]), false);
        } else
            averageTime = "";

        if (hasScorer) {
            if (statistics[10] == 0)
                averageScore = "--";
            else
                averageScore = String.valueOf(statistics[9] / statistics[10]);
        }

        String wins = String.valueOf(statistics[0]);
        String losses = String.valueOf(statistics[1]);

        // Win percentage, rounded to the nearest whole number.
        long total = statistics[0] + statistics[1];
        if (total == 0)
            process = "0%";
        else
            process = String.valueOf(statistics[0] * 100 / total + ((statistics[0] * 100 % total * 2 >= total) ? 1 : 0)) + "%";

        String draws = String.valueOf(statistics[2]);
        String streak = String.valueOf(statistics[3]);

        String bestStreak;
        if (statistics[4] == 0)
            bestStreak = "0";
        else
            bestStreak = String.valueOf(Math.abs(statistics[4])) + " " + ((statistics[4] > 0) ? this.strings.winsLabel() : this.strings.lossesLabel());

        if (hasScorer)
            ((TextView) this.findViewById(351)).setText(bestScore.subSequence(0, bestScore.length()));
        if (hasTimer)
            ((TextView) this.findViewById(350)).setText(bestTime.subSequence(0, bestTime.length()));
        if (hasScorer)
            ((TextView) this.findViewById(373)).setText(averageScore.subSequence(0, averageScore.length()));
        if (hasTimer)
            ((TextView) this.findViewById(374)).setText(averageTime.subSequence(0, averageTime.length()));

        ((TextView) this.findViewById(352)).setText(wins.subSequence(0, wins.length()));
        ((TextView) this.findViewById(353)).setText(losses.subSequence(0, losses.length()));
        ((TextView) this.findViewById(354)).setText(process.subSequence(0, process.length()));

        ((TextView) this.findViewById(355)).setText(draws.subSequence(0, draws.length()));
        ((TextView) this.findViewById(356)).setText(streak.subSequence(0, streak.length()));
        ((TextView) this.findViewById(357)).setText(bestStreak.subSequence(0, bestStreak.length()));
    }

    // Update the window's position.
    private void updateWindowPosition() {
        // Calculate values.
        int[] location = new int[2];
        if (!this.theme.isMultiWindow())
            this.host.getLocationOnScreen(location);
        else
            this.host.getLocationInWindow(location);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = this.host.getWidth();
        params.height = this.host.getHeight();
        params.x = location[0];
        params.y = location[1];
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.getWindow().setAttributes(params);
    }

}
