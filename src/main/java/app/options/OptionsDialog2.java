package app.options;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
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
import app.game.CommandBar;
import app.strings.Strings;

public class OptionsDialog2 extends Dialog implements View.OnClickListener {
    private final Context context;
    private final GameView owner;
    private final BaseRenderer theme;
    private final SequencedViewAnimator flipper;
    private final ScrollView scroll;
    private Dialog currentDialog;
    private final Strings labels;
    private final int cellPadding;
    private final int innerPadding;
    // the running network request; a request that is no longer this one drops its result
    private volatile Thread pendingThread;
    private CheckRow sessionRow, sessionTimeRow, sessionScoreRow;
    private CheckRow gameRow, gameTimeRow;
    private CheckRow winRow, winTimeRow;
    private CheckRow moveRow, moveTimeRow;
    private CheckRow streakRow, bestRow, bestTimeRow, averageRow;

    public OptionsDialog2(Context context, GameView owner) {
        super(context, R.style.Theme_Options);
        this.context = context;
        this.owner = owner;
        this.theme = owner.host;
        this.cellPadding = this.theme.scaleValue(4);
        this.innerPadding = this.theme.scaleValue(4);
        this.labels = owner.getOptions().strings;
        this.flipper = new SequencedViewAnimator(context);
        this.flipper.setBackgroundDrawable(this.theme.backgroundDrawable);
        this.currentDialog = null;
        YukonGame model = owner.model;
        boolean isVegas = model.isVegasMode();
        CommandBar page = new CommandBar(
                context,
                this.theme,
                this.labels.getLeftButtonLabel(),
                this.labels.getRightButtonLabel()
        );
        page.addButton(context, "", 301, 300, this);
        if (!this.theme.pending) {
            page.addMenuButton(context, "", 317, 300, this);
        }
        page.addMenuButton(context, "", 333, 300, this);
        LockableScrollView scrollView = this.theme.createContentView(context);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        this.scroll = scrollView;
        VerticalLayout column = new VerticalLayout(context);
        column.setOrientation(1);
        TextView header = createTitleView(model.getState() == 0 ? this.labels.getScoreTitle() : this.labels.getStreakLabel());
        header.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
        column.addView(header);
        FrameLayout section = new FrameLayout(context);
        section.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        FrameLayout section2 = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(1);
        String avgText = model.getUndoCount() == 0
                ? "--:--"
                : BaseTableView.formatTime(model.getUndoCount(), false);
        rows.addView(createRow(
                this.labels.getSessionTitle(),
                String.valueOf(model.getDeck().getGameNumber()),
                R.id.stat_session_score));
        if (isVegas) {
            ViewGroup row = createRow(
                    this.labels.getTimeLabel(),
                    String.valueOf(model.getScore()),
                    R.id.stat_session_score_value);
            ViewGroup row2 = createRow(
                    this.labels.getTimeRecordLabel(),
                    avgText,
                    R.id.stat_session_average);
            rows.addView(createDivider());
            rows.addView(row);
            rows.addView(createDivider());
            rows.addView(row2);
        }
        rows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        section2.addView(rows);
        section.addView(section2);
        column.addView(section);
        if (isVegas) {
            TextView title2 = createTitleView(this.labels.getVegasTitle());
            title2.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
            column.addView(title2);
            FrameLayout section3 = new FrameLayout(context);
            section3.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
            FrameLayout vegasFrame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);
            LinearLayout vegasRows = new LinearLayout(context);
            vegasRows.setOrientation(1);
            vegasRows.addView(createRow(
                    this.labels.getTimeLabel(),
                    "",
                    R.id.stat_vegas_score));
            vegasRows.addView(createDivider());
            vegasRows.addView(createRow(
                    this.labels.getTimeRecordLabel(),
                    "",
                    R.id.stat_vegas_bank));
            vegasRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            vegasFrame.addView(vegasRows);
            section3.addView(vegasFrame);
            column.addView(section3);
        }
        if (isVegas) {
            TextView title3 = createTitleView(this.labels.getGameTitle());
            title3.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
            column.addView(title3);
            FrameLayout section4 = new FrameLayout(context);
            section4.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
            FrameLayout gameFrame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);
            LinearLayout gameRows = new LinearLayout(context);
            gameRows.setOrientation(1);
            ViewGroup row3 = createRow(
                    this.labels.getTimeLabel(),
                    "",
                    R.id.stat_game_time);
            ViewGroup row4 = createRow(
                    this.labels.getTimeRecordLabel(),
                    "",
                    R.id.stat_game_records);
            gameRows.addView(row3);
            gameRows.addView(createDivider());
            gameRows.addView(row4);
            gameRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            gameFrame.addView(gameRows);
            section4.addView(gameFrame);
            column.addView(section4);
        }
        TextView title4 = createTitleView(this.labels.getOverallTitle());
        title4.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
        column.addView(title4);
        FrameLayout section5 = new FrameLayout(context);
        section5.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        FrameLayout overallFrame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);
        LinearLayout overallRows = new LinearLayout(context);
        overallRows.setOrientation(1);
        ViewGroup row4 = createRow(
                this.labels.getWinLabel(),
                "",
                R.id.stat_wins);
        ViewGroup row5 = createRow(
                this.labels.getLossLabel(),
                "",
                R.id.stat_losses);
        ViewGroup row6 = createRow(
                this.labels.getPercentLabel(),
                "",
                R.id.stat_total);
        overallRows.addView(row4);
        overallRows.addView(createDivider());
        overallRows.addView(row5);
        overallRows.addView(createDivider());
        overallRows.addView(row6);
        overallRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        overallFrame.addView(overallRows);
        section5.addView(overallFrame);
        column.addView(section5);
        TextView title5 = createTitleView(this.labels.getBestTitle());
        title5.setPadding(this.theme.gapSize.x * 2, this.theme.gapSize.y * 2, this.theme.gapSize.x, 0);
        column.addView(title5);
        FrameLayout section6 = new FrameLayout(context);
        section6.setPadding(this.theme.gapSize.x, this.theme.gapSize.y, this.theme.gapSize.x, this.theme.gapSize.y);
        FrameLayout bestFrame = createRoundedFrame(context, this.theme.gap, this.theme.cardMargin);
        LinearLayout bestRows = new LinearLayout(context);
        bestRows.setOrientation(1);
        ViewGroup row7 = createRow(
                this.labels.getWinLabel(),
                "",
                R.id.stat_best_wins);
        ViewGroup row8 = createRow(
                this.labels.getLossLabel(),
                "",
                R.id.stat_best_losses);
        ViewGroup row9 = createRow(
                this.labels.getStreakLabel(),
                "",
                R.id.stat_best_streak);
        bestRows.addView(row7);
        bestRows.addView(createDivider());
        bestRows.addView(row8);
        bestRows.addView(createDivider());
        bestRows.addView(row9);
        bestRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        bestFrame.addView(bestRows);
        section6.addView(bestFrame);
        column.addView(section6);
        scroll.addView(column);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        scroll.setId(R.id.stats);
        page.setContent(scroll);
        flipper.addView(page, new LinearLayout.LayoutParams(-1, -1));
        setContentView(flipper, new ViewGroup.LayoutParams(-1, -1));
        refreshStats();
    }

    private ViewGroup createRow(String label, String value, int id) {
        int pad = theme.scaleValue(8);
        int height = theme.buttonHeight;
        FrameLayout row = new FrameLayout(context);
        row.setPadding(pad, 0, pad, 0);
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1.0f));
        LinearLayout content = new LinearLayout(context);
        content.setGravity(16);
        TextView name = createLabelView(label);
        name.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 0.0f));
        content.addView(name);
        View spacer = new View(context);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1.0f));
        content.addView(spacer);
        TextView val = createValueView(value);
        val.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 0.0f));
        val.setId(id);
        content.addView(val);
        content.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        row.addView(content);
        return row;
    }

    private TextView createValueView(String value) {
        TextView tv = new TextView(context);
        tv.setTextColor(0xAFFFFFFF);
        tv.setTextSize(0, theme.textSize);
        tv.setText(value.subSequence(0, value.length()));
        tv.setTypeface(Typeface.DEFAULT);
        return tv;
    }

    private void dismissDialog(Dialog dialog) {
        currentDialog = null;
        dialog.dismiss();
    }

    private void uploadStats(byte[] data) {
        final byte[] payload;
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            try {
                output.writeInt(18);
                output.writeInt(1);
                output.writeInt(data.length);
                output.write(data);
            } catch (Exception ex) {
            }
            payload = buffer.toByteArray();
        }

        pendingThread = new Thread() {
            public void run() {
                OutputStream output = null;
                InputStream input = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL("https://m.solitaire-stats.example/stats/export/").openConnection();
                    if (pendingThread == this) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                        connection.setRequestProperty("Content-Length", String.valueOf(payload.length));
                        connection.setRequestProperty("User-Agent", theme.buildUserAgent());
                        output = connection.getOutputStream();
                        output.write(payload);
                        output.flush();
                        int code = connection.getResponseCode();
                        if (pendingThread == this) {
                            if (code == 200) {
                                input = connection.getInputStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                                final String line = reader.readLine();
                                reader.close();
                                flipper.post(new Runnable() {
                                    public void run() {
                                        Dialog dialog = createInfoDialog(GameView.replaceFirst(
                                                labels.getSuccessTemplate(),
                                                "\u0001",
                                                line));
                                        showDialog(dialog);
                                    }
                                });
                            } else {
                                flipper.post(new Runnable() {
                                    public void run() {
                                        Dialog dialog2 = createInfoDialog(labels.getServerErrorText());
                                        showDialog(dialog2);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ex) {
                    if (pendingThread == this) {
                        flipper.post(new Runnable() {
                            public void run() {
                                Dialog dialog3 = createInfoDialog(labels.getNetworkErrorText());
                                showDialog(dialog3);
                            }
                        });
                    }
                } finally {
                    try {
                        if (input != null) input.close();
                    } catch (Exception ex) {
                    }
                    try {
                        if (output != null) output.close();
                    } catch (Exception ex) {
                    }
                    try {
                        if (connection != null) connection.disconnect();
                    } catch (Exception ex) {
                    }
                }
            }
        };
        pendingThread.start();
    }

    private String buildSummary(int type) {
        boolean html = type == 2;
        boolean multiLine = type == 3 || type == 4;
        String lineBreak = html ? "<br/>" : (multiLine ? "\n" : " ");
        String result = labels.getSummaryHeading(type == 1) + lineBreak;
        boolean vegas = type == 1;
        boolean empty = true;
        String line = "";
        if (sessionRow.getCheckBox().isChecked()) {
            line += labels.getSessionTitleFor(vegas);
            line += "\u0001";
            empty = false;
        }
        if (sessionTimeRow != null && sessionTimeRow.getCheckBox().isChecked()) {
            if (!empty) line += vegas ? "," : ", ";
            line += labels.getPrimaryLabelFor(vegas);
            line += "\u0003";
            empty = false;
        }
        if (sessionScoreRow != null && sessionScoreRow.getCheckBox().isChecked()) {
            if (!empty) line += vegas ? "," : ", ";
            line += labels.getSecondaryLabelFor(vegas);
            line += "\u0004";
            empty = false;
        }
        if (!empty) {
            result += owner.model.getState() == 0
                    ? labels.getRecordLabelA(vegas) + lineBreak
                    : labels.getRecordLabelB(vegas) + lineBreak;
        }
        String section2 = "";
        boolean empty2 = true;
        if (gameRow != null && gameRow.getCheckBox().isChecked()) {
            section2 += labels.getPrimaryLabelFor(vegas);
            section2 += "\u0001";
            empty2 = false;
        }
        if (gameTimeRow != null && gameTimeRow.getCheckBox().isChecked()) {
            if (!empty2) section2 += vegas ? "," : ", ";
            section2 += labels.getSecondaryLabelFor(vegas);
            section2 += "\u0002";
            empty2 = false;
        }
        if (!empty2) {
            result += labels.getThirdLabelFor(vegas) + lineBreak;
        }
        String section3 = "";
        boolean empty3 = true;
        if (winRow != null && winRow.getCheckBox().isChecked()) {
            section3 += labels.getPrimaryLabelFor(vegas);
            section3 += "\u0001";
            empty3 = false;
        }
        if (winTimeRow != null && winTimeRow.getCheckBox().isChecked()) {
            if (!empty3) section3 += vegas ? "," : ", ";
            section3 += labels.getSecondaryLabelFor(vegas);
            section3 += "\u0002";
            empty3 = false;
        }
        if (!empty3) {
            result += labels.getFourthLabelFor(vegas) + lineBreak;
        }
        String section4 = "";
        boolean empty4 = true;
        if (moveRow.getCheckBox().isChecked() || moveTimeRow.getCheckBox().isChecked()) {
            empty4 = false;
            if (vegas || moveRow.getCheckBox().isChecked()) {
                section4 += labels.getMoveLabelFor(vegas);
                section4 += "\u0001";
                section4 += vegas ? "-" : "";
            }
            if (vegas || moveTimeRow.getCheckBox().isChecked()) {
                if (moveRow.getCheckBox().isChecked()) {
                    section4 += !vegas ? ", " : "";
                }
                section4 += labels.getMoveSuffixFor(vegas);
                section4 += "\u0002";
            }
        }
        if (streakRow.getCheckBox().isChecked()) {
            if (!empty4) section4 += vegas ? "," : ", ";
            section4 += labels.getStreakCountFor(vegas);
            section4 += "\u0003";
            empty4 = false;
        }
        if (!empty4) {
            result += labels.getStreakSummary(vegas) + lineBreak;
        }
        String section5 = "";
        boolean empty5 = true;
        if (bestRow.getCheckBox().isChecked() || bestTimeRow.getCheckBox().isChecked()) {
            empty5 = false;
            if (vegas || bestRow.getCheckBox().isChecked()) {
                section5 += labels.getMoveLabelFor(vegas);
                section5 += "\u0001";
                section5 += vegas ? "-" : "";
            }
            if (vegas || bestTimeRow.getCheckBox().isChecked()) {
                if (bestRow.getCheckBox().isChecked()) {
                    section5 += vegas ? "" : ", ";
                }
                section5 += labels.getMoveSuffixFor(vegas);
                section5 += "\u0002";
            }
        }
        if (averageRow.getCheckBox().isChecked()) {
            if (!empty5) section5 += vegas ? "," : ", ";
            section5 += labels.getAverageFor(vegas);
            section5 += "\u0003";
            empty5 = false;
        }
        if (!empty5) {
            result += labels.getBestSummary(vegas) + lineBreak;
        }
        String timeLabelValue;
        switch (owner.model.getGameType()) {
            case 0:
                timeLabelValue = GameView.replaceFirst("\u0001", "\u0001", labels.getFirstVariantLabel());
                break;
            case 1:
                timeLabelValue = GameView.replaceFirst("\u0001", "\u0001", labels.getSecondVariantLabel());
                break;
            case 2:
                timeLabelValue = GameView.replaceFirst("\u0001", "\u0001", labels.getThirdVariantLabel());
                break;
            default:
                timeLabelValue = "\u0001";
        }
        String sessionValue = line;
        sessionValue = GameView.replaceFirst(sessionValue, "\u0001",
                ((TextView) findViewById(R.id.stat_session_score)).getText().toString());
        if (sessionTimeRow != null) {
            sessionValue = GameView.replaceFirst(sessionValue, "\u0003",
                    ((TextView) findViewById(R.id.stat_session_score_value)).getText().toString());
        }
        if (sessionScoreRow != null) {
            sessionValue = GameView.replaceFirst(sessionValue, "\u0004",
                    ((TextView) findViewById(R.id.stat_session_average)).getText().toString());
        }
        if (gameRow != null) {
            section2 = GameView.replaceFirst(section2, "\u0001",
                    ((TextView) findViewById(R.id.stat_vegas_score)).getText().toString());
        }
        if (gameTimeRow != null) {
            section2 = GameView.replaceFirst(section2, "\u0002",
                    ((TextView) findViewById(R.id.stat_vegas_bank)).getText().toString());
        }
        if (winRow != null) {
            section3 = GameView.replaceFirst(section3, "\u0001",
                    ((TextView) findViewById(R.id.stat_game_time)).getText().toString());
        }
        if (winTimeRow != null) {
            section3 = GameView.replaceFirst(section3, "\u0002",
                    ((TextView) findViewById(R.id.stat_game_records)).getText().toString());
        }
        String overallA = GameView.replaceFirst(section4, "\u0001",
                ((TextView) findViewById(R.id.stat_wins)).getText().toString());
        overallA = GameView.replaceFirst(overallA, "\u0002",
                ((TextView) findViewById(R.id.stat_losses)).getText().toString());
        overallA = GameView.replaceFirst(overallA, "\u0003",
                ((TextView) findViewById(R.id.stat_total)).getText().toString());
        String overallB = GameView.replaceFirst(section5, "\u0001",
                ((TextView) findViewById(R.id.stat_best_wins)).getText().toString());
        overallB = GameView.replaceFirst(overallB, "\u0002",
                ((TextView) findViewById(R.id.stat_best_losses)).getText().toString());
        String overallC;
        if (vegas) {
            int score = (int) owner.model.getStats(false)[4];
            if (score == 0) {
                overallC = "0";
            } else {
                overallC = String.valueOf(Math.abs(score));
                overallC += score > 0 ? labels.getPositiveSuffix() : labels.getNegativeSuffix();
            }
        } else {
            overallC = ((TextView) findViewById(R.id.stat_best_streak)).getText().toString();
        }
        overallB = GameView.replaceFirst(overallB, "\u0003", overallC);
        String output = result;
        output = GameView.replaceFirst(output, "\u0006", timeLabelValue);
        output = GameView.replaceFirst(output, "\u0001", sessionValue);
        output = GameView.replaceFirst(output, "\u0002", section2);
        output = GameView.replaceFirst(output, "\u0003", section3);
        output = GameView.replaceFirst(output, "\u0004", overallA);
        output = GameView.replaceFirst(output, "\u0005", overallB);
        output = GameView.replaceFirst(labels.getSummaryTitle(type), "\u0001", output);
        if (html) {
            output = "<p>" + output + "</p>";
        }
        return output.trim();
    }

    private void importStats(String query) {
        final byte[] payload;
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            try {
                output.writeInt(18);
                output.writeInt(1);
                output.writeUTF(query);
            } catch (Exception ex) {
            }
            payload = buffer.toByteArray();
        }

        pendingThread = new Thread() {
            public void run() {
                OutputStream output = null;
                DataInputStream input = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL("https://m.solitaire-stats.example/stats/import/").openConnection();
                    if (pendingThread == this) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                        connection.setRequestProperty("Content-Length", String.valueOf(payload.length));
                        connection.setRequestProperty("User-Agent", theme.buildUserAgent());
                        output = connection.getOutputStream();
                        output.write(payload);
                        output.flush();
                        int code = connection.getResponseCode();
                        if (pendingThread == this) {
                            if (code == 200) {
                                try {
                                    input = new DataInputStream(connection.getInputStream());
                                    // The reply is read whole here and loaded on the UI thread, which reads the statistics.
                                    final DataInputStream received = new DataInputStream(new ByteArrayInputStream(BaseRenderer.readAll(input)));
                                    flipper.post(new Runnable() {
                                        public void run() {
                                            try {
                                                owner.model.restoreStats(received);
                                            } catch (IOException ex) {
                                                showDialog(createInfoDialog(labels.getServerErrorText()));
                                                return;
                                            }
                                            refreshStats();
                                            dismissDialog(currentDialog);
                                        }
                                    });
                                } catch (IOException ex) {
                                    flipper.post(new Runnable() {
                                        public void run() {
                                            Dialog dialog = createInfoDialog(labels.getServerErrorText());
                                            showDialog(dialog);
                                        }
                                    });
                                }
                            } else if (code == 404) {
                                flipper.post(new Runnable() {
                                    public void run() {
                                        Dialog dialog = createInfoDialog(labels.getNotFoundText());
                                        showDialog(dialog);
                                    }
                                });
                            } else {
                                flipper.post(new Runnable() {
                                    public void run() {
                                        Dialog dialog = createInfoDialog(labels.getServerErrorText());
                                        showDialog(dialog);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ex) {
                    if (pendingThread == this) {
                        flipper.post(new Runnable() {
                            public void run() {
                                Dialog dialog = createInfoDialog(labels.getNetworkErrorText());
                                showDialog(dialog);
                            }
                        });
                    }
                } finally {
                    try {
                        if (input != null) input.close();
                    } catch (Exception ex) {
                    }
                    try {
                        if (output != null) output.close();
                    } catch (Exception ex) {
                    }
                    try {
                        if (connection != null) connection.disconnect();
                    } catch (Exception ex) {
                    }
                }
            }
        };
        pendingThread.start();
    }

    private Animation slideInFromLeft() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(500L);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private Animation slideInFromRight() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(500L);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private Animation slideOutToLeft() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(500L);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private Animation slideOutToRight() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(500L);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private void showDialog(Dialog dialog) {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        currentDialog = dialog;
        dialog.show();
    }

    private void refreshStats() {
        YukonGame model = owner.model;
        long[] stats = model.getStats(false);
        boolean isVegas = model.isVegasMode();
        String timeValue = "--:--";
        String score = "";
        String record = "--:--";
        if (isVegas) {
            timeValue = stats[6] == 0 ? "--:--" : BaseTableView.formatTime((int) stats[6], false);
            score = BaseTableView.formatMoney((int) stats[5]);
        }
        String time2 = "0";
        if (isVegas) {
            record = stats[8] == 0 ? "--:--" : BaseTableView.formatTime((int) (stats[7] / stats[8]), false);
            time2 = stats[10] == 0 ? "0" : String.valueOf(stats[9] / stats[10]);
        }
        String t3 = String.valueOf(stats[0]);
        String t4 = String.valueOf(stats[1]);
        // win percentage, rounded half up
        String t5 = stats[0] + stats[1] == 0
                ? "0%"
                : String.valueOf(stats[0] * 100 / (stats[0] + stats[1])
                        + (((stats[0] * 100) % (stats[0] + stats[1])) * 2 >= (stats[0] + stats[1]) ? 1 : 0))
                        + "%";
        String t6 = String.valueOf(stats[2]);
        String t7 = String.valueOf(stats[3]);
        String bestLabel = "0";
        if (stats[4] != 0) {
            bestLabel = String.valueOf(Math.abs(stats[4]))
                    + " "
                    + (stats[4] > 0 ? labels.getWinLabel() : labels.getLossLabel());
        }
        if (isVegas) {
            ((TextView) findViewById(R.id.stat_vegas_score))
                    .setText(score.subSequence(0, score.length()));
            ((TextView) findViewById(R.id.stat_vegas_bank)).setText(timeValue.subSequence(0, timeValue.length()));
            ((TextView) findViewById(R.id.stat_game_time)).setText(time2.subSequence(0, time2.length()));
            ((TextView) findViewById(R.id.stat_game_records))
                    .setText(record.subSequence(0, record.length()));
        }
        ((TextView) findViewById(R.id.stat_wins)).setText(t3.subSequence(0, t3.length()));
        ((TextView) findViewById(R.id.stat_losses)).setText(t4.subSequence(0, t4.length()));
        ((TextView) findViewById(R.id.stat_total)).setText(t5.subSequence(0, t5.length()));
        ((TextView) findViewById(R.id.stat_best_wins)).setText(t6.subSequence(0, t6.length()));
        ((TextView) findViewById(R.id.stat_best_losses)).setText(t7.subSequence(0, t7.length()));
        ((TextView) findViewById(R.id.stat_best_streak))
                .setText(bestLabel.subSequence(0, bestLabel.length()));
    }

    private void updateWindowPosition() {
        int[] location = new int[2];
        if (!theme.isMultiWindow()) {
            owner.getLocationOnScreen(location);
        } else {
            owner.getLocationInWindow(location);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = owner.getWidth();
        params.height = owner.getHeight();
        params.x = location[0];
        params.y = location[1];
        params.gravity = 51;
        params.flags |= 32;
        getWindow().setAttributes(params);
    }

    private CheckRow createOptionRow(
            String label,
            String value,
            boolean checked,
            boolean bold,
            boolean hasNext,
            int id) {
        int pad = theme.scaleValue(8);
        int height = theme.buttonHeight;
        CheckRow row = new CheckRow(context, theme, bold, hasNext, theme.gap - theme.cardMargin);
        row.getCheckBox().setChecked(checked);
        row.setContentPadding(pad, 0, pad, 0);
        row.setName(createLabelView(label));
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1.0f));
        row.setValue(createValueView(value));
        View checkBox = row.getCheckBox();
        checkBox.setId(id);
        checkBox.setNextFocusLeftId(id);
        checkBox.setNextFocusRightId(id);
        return row;
    }

    private TextView createTitleView(String text) {
        TextView tv = new TextView(context);
        tv.setTextColor(0xAFFFFFFF);
        tv.setTextSize(0, theme.textSize);
        tv.setText(text.subSequence(0, text.length()));
        tv.setTypeface(Typeface.DEFAULT);
        return tv;
    }

    private ViewGroup createIconButton(
            Context context,
            String label,
            Bitmap bitmap,
            Size iconSize,
            int id,
            int group,
            View.OnClickListener listener,
            int gravity) {
        ButtonBackground bg = new ButtonBackground(theme, 0, 0x5F000000, 0x7F000000);
        ButtonFrame frame = new ButtonFrame(context);
        frame.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        Button button = new Button(context);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setBackgroundDrawable(bg);
        button.setId(id);
        button.setOnClickListener(listener);
        button.setSingleLine(false);
        LinearLayout content = new LinearLayout(context);
        content.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        content.setOrientation(0);
        content.setGravity(gravity);
        // the icon is cut from a sheet of six columns, indexed by the id's offset from the group
        int index = id - group;
        int col = index % 6;
        int row = index / 6;
        ImageView image = new ImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        image.setImageBitmap(Bitmap.createBitmap(
                bitmap,
                col * iconSize.width,
                row * iconSize.height,
                iconSize.width,
                iconSize.height));
        content.addView(image);
        if (label != null) {
            TextView text = new TextView(context);
            text.setTextColor(-1);
            text.setTextSize(0, theme.textSize);
            text.setText(label.subSequence(0, label.length()));
            text.setSingleLine();
            text.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            text.setPadding(innerPadding, 0, innerPadding, 0);
            content.addView(text);
        }
        button.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frame.addView(button);
        content.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frame.addView(content);
        return frame;
    }

    private TextView createLabelView(String label) {
        TextView tv = new TextView(context);
        tv.setTextColor(-1);
        tv.setTextSize(0, theme.textSize);
        tv.setText(label.subSequence(0, label.length()));
        tv.setTypeface(Typeface.DEFAULT);
        return tv;
    }

    public static FrameLayout createRoundedFrame(Context context, float radius, int padding) {
        float[] outer = new float[8];
        float[] inner = new float[8];
        for (int i = 0; i < 8; i++) {
            outer[i] = radius;
            inner[i] = radius - padding;
        }
        RoundRectShape shape = new RoundRectShape(
                outer,
                new RectF(padding, padding, padding, padding),
                inner);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(0x40FFFFFF);
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundDrawable(drawable);
        frame.setPadding(padding, padding, padding, padding);
        return frame;
    }

    private View createStatsPanel(Context context) {
        YukonGame model = owner.model;
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == 381) {
                    flipper.setInAnimation(slideInFromLeft());
                    flipper.setOutAnimation(slideOutToRight());
                    flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            scroll.setVerticalScrollBarEnabled(true);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    flipper.showPrevious();
                    flipper.removeViewAt(flipper.getChildCount() - 1);
                } else if (view.getId() == 397) {
                    Dialog dialog = createExportMenu();
                    dialog.show();
                }
            }
        };
        CommandBar page = new CommandBar(
                context,
                theme,
                labels.getStatisticsTitle());
        page.addButton(context, "", 381, 380, listener);
        View resetButton = page.addMenuButton(context, "", 397, 380, listener);
        LockableScrollView scrollView = theme.createContentView(context);
        VerticalLayout column = new VerticalLayout(context);
        column.setOrientation(1);
        boolean isVegas = model.isVegasMode();
        TextView header = createTitleView(model.getState() == 0 ? labels.getScoreTitle() : labels.getStreakLabel());
        header.setPadding(theme.gapSize.x * 2, theme.gapSize.y * 2, theme.gapSize.x, 0);
        column.addView(header);
        FrameLayout section = new FrameLayout(context);
        section.setPadding(theme.gapSize.x, theme.gapSize.y, theme.gapSize.x, theme.gapSize.y);
        FrameLayout section2 = createRoundedFrame(OptionsDialog2.this.context, theme.gap, theme.cardMargin);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(1);
        boolean canAct = model.getState() == 0 && model.getScore() != 0;
        int nextId = 61502;
        rows.addView(sessionRow = createOptionRow(
                labels.getSessionTitle(),
                ((TextView) findViewById(R.id.stat_session_score)).getText().toString(),
                true,
                true,
                !isVegas,
                61501));
        if (isVegas) {
            sessionTimeRow = createOptionRow(
                    labels.getTimeLabel(),
                    ((TextView) findViewById(R.id.stat_session_score_value)).getText().toString(),
                    canAct, false, false,
                    61502);
            sessionTimeRow.setEnabled(canAct);
            theme.setSoftwareLayer(sessionTimeRow);
            rows.addView(createDivider());
            rows.addView(sessionTimeRow);
            canAct &= model.getUndoCount() != 0;
            sessionScoreRow = createOptionRow(
                    labels.getTimeRecordLabel(),
                    ((TextView) findViewById(R.id.stat_session_average)).getText().toString(),
                    canAct, false, true,
                    61503);
            sessionScoreRow.setEnabled(canAct);
            theme.setSoftwareLayer(sessionScoreRow);
            rows.addView(createDivider());
            rows.addView(sessionScoreRow);
            nextId = 61504;
        }
        rows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        section2.addView(rows);
        section.addView(section2);
        column.addView(section);
        if (isVegas) {
            TextView title2 = createTitleView(labels.getVegasTitle());
            title2.setPadding(theme.gapSize.x * 2, theme.gapSize.y * 2, theme.gapSize.x, 0);
            column.addView(title2);
            FrameLayout section3 = new FrameLayout(context);
            section3.setPadding(theme.gapSize.x, theme.gapSize.y, theme.gapSize.x, theme.gapSize.y);
            FrameLayout vegasFrame = createRoundedFrame(OptionsDialog2.this.context, theme.gap, theme.cardMargin);
            LinearLayout vegasRows = new LinearLayout(context);
            vegasRows.setOrientation(1);
            gameRow = createOptionRow(
                    labels.getTimeLabel(),
                    ((TextView) findViewById(R.id.stat_vegas_score)).getText().toString(),
                    true, true, false,
                    nextId);
            vegasRows.addView(gameRow);
            vegasRows.addView(createDivider());
            gameTimeRow = createOptionRow(
                    labels.getTimeRecordLabel(),
                    ((TextView) findViewById(R.id.stat_vegas_bank)).getText().toString(),
                    true, false, true,
                    nextId + 1);
            nextId += 2;
            vegasRows.addView(gameTimeRow);
            vegasRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            vegasFrame.addView(vegasRows);
            section3.addView(vegasFrame);
            column.addView(section3);
        }
        if (isVegas) {
            TextView title3 = createTitleView(labels.getGameTitle());
            title3.setPadding(theme.gapSize.x * 2, theme.gapSize.y * 2, theme.gapSize.x, 0);
            column.addView(title3);
            FrameLayout section4 = new FrameLayout(context);
            section4.setPadding(theme.gapSize.x, theme.gapSize.y, theme.gapSize.x, theme.gapSize.y);
            FrameLayout gameFrame = createRoundedFrame(OptionsDialog2.this.context, theme.gap, theme.cardMargin);
            LinearLayout gameRows = new LinearLayout(context);
            gameRows.setOrientation(1);
            winRow = createOptionRow(
                    labels.getTimeLabel(),
                    ((TextView) findViewById(R.id.stat_game_time)).getText().toString(),
                    true, true, false,
                    nextId);
            winTimeRow = createOptionRow(
                    labels.getTimeRecordLabel(),
                    ((TextView) findViewById(R.id.stat_game_records)).getText().toString(),
                    true, false, true,
                    nextId + 1);
            nextId += 2;
            gameRows.addView(winRow);
            gameRows.addView(createDivider());
            gameRows.addView(winTimeRow);
            gameRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            gameFrame.addView(gameRows);
            section4.addView(gameFrame);
            column.addView(section4);
        }
        TextView title4 = createTitleView(labels.getOverallTitle());
        title4.setPadding(theme.gapSize.x * 2, theme.gapSize.y * 2, theme.gapSize.x, 0);
        column.addView(title4);
        FrameLayout section5 = new FrameLayout(context);
        section5.setPadding(theme.gapSize.x, theme.gapSize.y, theme.gapSize.x, theme.gapSize.y);
        FrameLayout overallFrame = createRoundedFrame(OptionsDialog2.this.context, theme.gap, theme.cardMargin);
        LinearLayout overallRows = new LinearLayout(context);
        overallRows.setOrientation(1);
        moveRow = createOptionRow(
                labels.getWinLabel(),
                ((TextView) findViewById(R.id.stat_wins)).getText().toString(),
                true, true, false,
                nextId);
        moveTimeRow = createOptionRow(
                labels.getLossLabel(),
                ((TextView) findViewById(R.id.stat_losses)).getText().toString(),
                false, false, false,
                nextId + 1);
        streakRow = createOptionRow(
                labels.getPercentLabel(),
                ((TextView) findViewById(R.id.stat_total)).getText().toString(),
                true, false, true,
                nextId + 2);
        overallRows.addView(moveRow);
        overallRows.addView(createDivider());
        overallRows.addView(moveTimeRow);
        overallRows.addView(createDivider());
        overallRows.addView(streakRow);
        overallRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        overallFrame.addView(overallRows);
        section5.addView(overallFrame);
        column.addView(section5);
        TextView title5 = createTitleView(labels.getBestTitle());
        title5.setPadding(theme.gapSize.x * 2, theme.gapSize.y * 2, theme.gapSize.x, 0);
        column.addView(title5);
        FrameLayout section6 = new FrameLayout(context);
        section6.setPadding(theme.gapSize.x, theme.gapSize.y, theme.gapSize.x, theme.gapSize.y);
        FrameLayout bestFrame = createRoundedFrame(OptionsDialog2.this.context, theme.gap, theme.cardMargin);
        LinearLayout bestRows = new LinearLayout(context);
        bestRows.setOrientation(1);
        bestRow = createOptionRow(
                labels.getWinLabel(),
                ((TextView) findViewById(R.id.stat_best_wins)).getText().toString(),
                true, true, false,
                nextId + 3);
        bestTimeRow = createOptionRow(
                labels.getLossLabel(),
                ((TextView) findViewById(R.id.stat_best_losses)).getText().toString(),
                false, false, false,
                nextId + 4);
        averageRow = createOptionRow(
                labels.getStreakLabel(),
                ((TextView) findViewById(R.id.stat_best_streak)).getText().toString(),
                false, false, true,
                nextId + 5);
        bestRows.addView(bestRow);
        bestRows.addView(createDivider());
        bestRows.addView(bestTimeRow);
        bestRows.addView(createDivider());
        bestRows.addView(averageRow);
        bestRows.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        bestFrame.addView(bestRows);
        section6.addView(bestFrame);
        column.addView(section6);
        scrollView.addView(column);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        scrollView.setId(R.id.statistics_scroll);
        sessionRow.getCheckBox().setNextFocusUpId(resetButton.getId());
        page.setContent(scrollView);
        return page;
    }

    private View createDivider() {
        View div = new View(context);
        div.setBackgroundDrawable(new PaintDrawable(0x40FFFFFF));
        div.setLayoutParams(new LinearLayout.LayoutParams(-1, 1, 1.0f));
        return div;
    }

    public Dialog createShareDialog() {
        boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
        final Dialog dialog = new Dialog(context, fullscreen ? R.style.Theme_Popup_Fullscreen : R.style.Theme_Popup) {
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == 4) {
                    if (event.getAction() == 1) this.dismiss();
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }
        };
        LinearLayout outer = new LinearLayout(context);
        outer.setOrientation(1);
        String title = labels.getImportTitle();
        TextView titleText = new TextView(context);
        titleText.setTextColor(-1);
        titleText.setTextSize(0, theme.textSize);
        titleText.setText(title.subSequence(0, title.length()));
        titleText.setTypeface(Typeface.DEFAULT);
        titleText.setPadding(theme.gapSize.x, theme.gapSize.y, theme.gapSize.x, theme.gapSize.y);
        titleText.setGravity(17);
        titleText.setBackgroundDrawable(new PaintDrawable(0));
        outer.addView(titleText);
        final EditText input = new EditText(context);
        input.setTextColor(-1);
        input.setTextSize(0, theme.textSize);
        input.setTypeface(Typeface.DEFAULT);
        input.setInputType(4098);
        input.setImeOptions(0x10000000);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        input.setPadding(theme.gapSize.x, theme.gapSize.y, theme.gapSize.x, theme.gapSize.y);
        input.setGravity(17);
        input.setBackgroundDrawable(new PaintDrawable(0));
        outer.addView(input);
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(0);
        Bitmap bitmap = theme.iconSheet;
        Size size = theme.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == 301) {
                    dialog.dismiss();
                } else if (view.getId() == 331) {
                    dialog.dismiss();
                    Dialog resultDialog = createResultDialog(labels.getImportingText());
                    showDialog(resultDialog);
                    String input2 = input.getText().toString();
                    importStats(input2);
                }
            }
        };
        View cancel = createIconButton(
                context,
                labels.getCancelLabel(),
                bitmap,
                size,
                301,
                300,
                listener,
                17);
        buttonRow.addView(cancel, new LinearLayout.LayoutParams(-1, -2, 0.5f));
        View importButton = createIconButton(
                context,
                labels.getImportLabel(),
                bitmap,
                size,
                331,
                300,
                listener,
                17);
        buttonRow.addView(importButton, new LinearLayout.LayoutParams(-1, -2, 0.5f));
        outer.addView(buttonRow, new ViewGroup.LayoutParams(-1, -2));
        BorderedFrame border = new BorderedFrame(context, theme);
        border.addView(outer);
        border.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout outer2 = new LinearLayout(context) {
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
                if (!fullscreen) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        outer2.setGravity(17);
        outer2.addView(border);
        dialog.setContentView(outer2);
        dialog.getWindow().setSoftInputMode(5);
        return dialog;
    }

    public Dialog createResultDialog(String message) {
        boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
        return new MessageDialog(context, fullscreen ? R.style.Theme_Popup_Fullscreen : R.style.Theme_Popup, message);
    }

    public Dialog createMainMenu() {
        boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
        final Dialog dialog = new Dialog(context, fullscreen ? R.style.Theme_Popup_Fullscreen : R.style.Theme_Popup) {
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == 4) {
                    if (event.getAction() == 1) this.dismiss();
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            public boolean dispatchTouchEvent(MotionEvent motionEvent) {
                if (!super.dispatchTouchEvent(motionEvent) && motionEvent.getAction() == 1) {
                    this.dismiss();
                }
                return true;
            }
        };
        LinearLayout outer = new LinearLayout(context);
        outer.setOrientation(1);
        Bitmap bitmap = theme.iconSheet;
        Size size = theme.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == 310) {
                    Dialog resetDialog = createResetDialog();
                    resetDialog.show();
                } else if (view.getId() == 331) {
                    Dialog shareDialog = createShareDialog();
                    shareDialog.show();
                } else if (view.getId() == 330) {
                    Dialog resultDialog = createResultDialog(labels.getExportingText());
                    showDialog(resultDialog);
                    try {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        DataOutputStream output = new DataOutputStream(buffer);
                        owner.model.saveStats(output);
                        byte[] data = buffer.toByteArray();
                        output.close();
                        buffer.close();
                        uploadStats(data);
                    } catch (Exception ex) {
                    }
                }
                dialog.dismiss();
            }
        };
        View reset = createIconButton(
                context,
                labels.getResetLabel(),
                bitmap,
                size,
                310,
                300,
                listener,
                16);
        outer.addView(reset, new LinearLayout.LayoutParams(-1, -2, 0.2f));
        View importButton = createIconButton(
                context,
                labels.getImportLabel(),
                bitmap,
                size,
                331,
                300,
                listener,
                16);
        outer.addView(importButton, new LinearLayout.LayoutParams(-1, -2, 0.2f));
        View exportButton = createIconButton(
                context,
                labels.getExportLabel(),
                bitmap,
                size,
                330,
                300,
                listener,
                16);
        outer.addView(exportButton, new LinearLayout.LayoutParams(-1, -2, 0.2f));
        BorderedFrame border = new BorderedFrame(context, theme) {
            public boolean dispatchTouchEvent(MotionEvent motionEvent) {
                super.dispatchTouchEvent(motionEvent);
                return true;
            }
        };
        border.addView(outer);
        border.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout outer2 = new LinearLayout(context) {
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
                if (!fullscreen) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        outer2.setGravity(17);
        outer2.addView(border);
        dialog.setContentView(outer2);
        return dialog;
    }

    public Dialog createResetDialog() {
        boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
        final Dialog dialog = new Dialog(context, fullscreen ? R.style.Theme_Popup_Fullscreen : R.style.Theme_Popup) {
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == 4) {
                    if (event.getAction() == 1) this.dismiss();
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            public boolean dispatchTouchEvent(MotionEvent motionEvent) {
                if (!super.dispatchTouchEvent(motionEvent) && motionEvent.getAction() == 1) {
                    this.dismiss();
                }
                return true;
            }
        };
        LinearLayout outer = new LinearLayout(context);
        outer.setOrientation(1);
        String resetMessage = labels.getResetMessage();
        TextView message = new TextView(context);
        message.setTextColor(-1);
        message.setTextSize(0, theme.textSize);
        message.setText(resetMessage.subSequence(0, resetMessage.length()));
        message.setTypeface(Typeface.DEFAULT);
        message.setPadding(theme.gapSize.x, theme.gapSize.y, theme.gapSize.x, theme.gapSize.y);
        message.setGravity(17);
        message.setBackgroundDrawable(new PaintDrawable(0));
        outer.addView(message);
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(0);
        Bitmap bitmap = theme.iconSheet;
        Size size = theme.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() != 301) {
                    if (view.getId() != 310) {
                        return;
                    }
                    YukonGame model = owner.model;
                    model.resetCurrentStats();
                    refreshStats();
                }
                dialog.dismiss();
            }
        };
        View cancel = createIconButton(
                context,
                labels.getCloseLabel(),
                bitmap,
                size,
                301,
                300,
                listener,
                17);
        buttonRow.addView(cancel, new LinearLayout.LayoutParams(-1, -2, 0.5f));
        View confirm = createIconButton(
                context,
                labels.getConfirmResetLabel(),
                bitmap,
                size,
                310,
                300,
                listener,
                17);
        buttonRow.addView(confirm, new LinearLayout.LayoutParams(-1, -2, 0.5f));
        outer.addView(buttonRow, new ViewGroup.LayoutParams(-1, -2));
        BorderedFrame border = new BorderedFrame(context, theme) {
            public boolean dispatchTouchEvent(MotionEvent motionEvent) {
                super.dispatchTouchEvent(motionEvent);
                return true;
            }
        };
        border.addView(outer);
        border.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout outer2 = new LinearLayout(context) {
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
                if (!fullscreen) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        outer2.setGravity(17);
        outer2.addView(border);
        dialog.setContentView(outer2);
        return dialog;
    }

    public Dialog createExportMenu() {
        boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
        final Dialog dialog = new Dialog(context, fullscreen ? R.style.Theme_Popup_Fullscreen : R.style.Theme_Popup) {
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == 4) {
                    if (event.getAction() == 1) this.dismiss();
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            public boolean dispatchTouchEvent(MotionEvent motionEvent) {
                if (!super.dispatchTouchEvent(motionEvent) && motionEvent.getAction() == 1) {
                    this.dismiss();
                }
                return true;
            }
        };
        LinearLayout outer = new LinearLayout(context);
        outer.setOrientation(1);
        Bitmap bitmap = theme.iconSheet;
        Size size = theme.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                String header = labels.getMessageHeader();
                if (view.getId() == 320) {
                    owner.shareResult(0, header, buildSummary(0));
                } else if (view.getId() == 321) {
                    owner.shareResult(1, null, buildSummary(1));
                } else if (view.getId() == 322) {
                    owner.shareResult(2, header, buildSummary(2));
                } else if (view.getId() == 333) {
                    String shareText = header + ":\n\n" + buildSummary(4);
                    owner.shareResult(4, header, shareText);
                }
                dialog.dismiss();
            }
        };
        View copy = createIconButton(
                context,
                labels.getCopyLabel(),
                bitmap,
                size,
                320,
                300,
                listener,
                16);
        outer.addView(copy, new LinearLayout.LayoutParams(-1, -2, 0.2f));
        View send = createIconButton(
                context,
                labels.getSendLabel(),
                bitmap,
                size,
                321,
                300,
                listener,
                16);
        outer.addView(send, new LinearLayout.LayoutParams(-1, -2, 0.2f));
        View share = createIconButton(
                context,
                labels.getShareLabel(),
                bitmap,
                size,
                333,
                300,
                listener,
                16);
        outer.addView(share, new LinearLayout.LayoutParams(-1, -2, 0.2f));
        BorderedFrame border = new BorderedFrame(context, theme) {
            public boolean dispatchTouchEvent(MotionEvent motionEvent) {
                super.dispatchTouchEvent(motionEvent);
                return true;
            }
        };
        border.addView(outer);
        border.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout outer2 = new LinearLayout(context) {
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
                if (!fullscreen) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        outer2.setGravity(17);
        outer2.addView(border);
        dialog.setContentView(outer2);
        return dialog;
    }

    public Dialog createInfoDialog(String message) {
        boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
        final Dialog dialog = new Dialog(context, fullscreen ? R.style.Theme_Popup_Fullscreen : R.style.Theme_Popup) {
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == 1 && (event.getKeyCode() == 23 || event.getKeyCode() == 4)) {
                    dismissDialog(this);
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            public boolean dispatchTouchEvent(MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case 1:
                        dismissDialog(this);
                        break;
                }
                return true;
            }
        };
        TextView infoText = new TextView(context);
        infoText.setTextColor(-1);
        infoText.setTextSize(0, theme.textSize);
        infoText.setText(message.subSequence(0, message.length()));
        infoText.setTypeface(Typeface.DEFAULT);
        infoText.setPadding(theme.gapSize.x, theme.gapSize.y, theme.gapSize.x, theme.gapSize.y);
        infoText.setGravity(17);
        infoText.setBackgroundDrawable(new PaintDrawable(0));
        BorderedFrame border = new BorderedFrame(context, theme);
        border.addView(infoText);
        border.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout outer = new LinearLayout(context) {
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                boolean fullscreen = (theme.window.getAttributes().flags & 1024) != 0;
                if (!fullscreen) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        outer.setGravity(17);
        outer.addView(border);
        dialog.setContentView(outer);
        return dialog;
    }

    public void refreshLayout() {
        flipper.setBackgroundDrawable(theme.backgroundDrawable);
        updateWindowPosition();
    }

    public void onClick(View view) {
        if (view.getId() == 301) {
            dismiss();
            owner.onCommand(301, view);
        } else if (view.getId() == 333) {
            Dialog menu = createMainMenu();
            menu.show();
        } else if (view.getId() == 317) {
            final View panel = createStatsPanel(context);
            flipper.addView(panel);
            flipper.setInAnimation(slideInFromRight());
            flipper.setOutAnimation(slideOutToLeft());
            flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    scroll.setVerticalScrollBarEnabled(false);
                    panel.requestFocus();
                }
            });
            flipper.showNext();
        }
    }

    protected void onStart() {
        updateWindowPosition();
    }

    private class MessageDialog extends Dialog implements View.OnClickListener {
        private Button okButton;

        public MessageDialog(Context context, int theme, String message) {
            super(context, theme);
            LinearLayout outer = new LinearLayout(OptionsDialog2.this.context);
            outer.setOrientation(0);
            outer.setGravity(17);
            TextView infoText = new TextView(OptionsDialog2.this.context);
            infoText.setTextColor(-1);
            infoText.setTextSize(0, OptionsDialog2.this.theme.textSize);
            infoText.setText(message.subSequence(0, message.length()));
            infoText.setTypeface(Typeface.DEFAULT);
            infoText.setPadding(
                    OptionsDialog2.this.theme.gapSize.x,
                    OptionsDialog2.this.theme.gapSize.y,
                    OptionsDialog2.this.theme.gapSize.x,
                    OptionsDialog2.this.theme.gapSize.y);
            infoText.setGravity(17);
            infoText.setBackgroundDrawable(new PaintDrawable(0));
            outer.addView(infoText);
            Bitmap bitmap = OptionsDialog2.this.theme.iconSheet;
            Size size = OptionsDialog2.this.theme.iconSize;
            ViewGroup buttonRow = OptionsDialog2.this.createIconButton(
                    OptionsDialog2.this.context,
                    null,
                    bitmap,
                    size,
                    334,
                    300,
                    this,
                    17);
            okButton = (Button) buttonRow.getChildAt(0);
            outer.addView(buttonRow, new ViewGroup.LayoutParams(-2, -2));
            BorderedFrame border = new BorderedFrame(OptionsDialog2.this.context, OptionsDialog2.this.theme);
            border.addView(outer);
            border.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            LinearLayout outer2 = new LinearLayout(OptionsDialog2.this.context) {
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    boolean fullscreen = (OptionsDialog2.this.theme.window.getAttributes().flags & 1024) != 0;
                    if (!fullscreen) {
                        MessageDialog.this.getWindow().clearFlags(1024);
                    } else {
                        MessageDialog.this.getWindow().setFlags(1024, 1024);
                    }
                }
            };
            outer2.setGravity(17);
            outer2.addView(border);
            setContentView(outer2);
            // closing the progress dialog abandons the running request
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    pendingThread = null;
                }
            });
        }

        public boolean dispatchKeyEvent(KeyEvent event) {
            int action = event.getAction();
            if (event.getKeyCode() == 4 && okButton != null) {
                if (action == 0) {
                    okButton.setPressed(true);
                } else if (action == 1) {
                    okButton.setPressed(false);
                    okButton.performClick();
                }
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        public void onClick(View view) {
            dismiss();
        }
    }
}
