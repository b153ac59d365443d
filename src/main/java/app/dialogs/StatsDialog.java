package app.dialogs;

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
import app.anim.RadioOption;
import app.anim.SequencedViewAnimator;
import app.anim.SingleChoiceGroup;
import app.anim.VerticalLayout;
import app.game.CommandBar;
import app.model.BaseRenderer;
import app.model.Size;
import y1.LocalizedStrings;

public class StatsDialog extends Dialog
implements View.OnClickListener
{
    private final Context context;
    private final SequencedViewAnimator contentLayout;
    private CheckRow winsCheck,
                     winsOtherCheck,
                     winsTiedCheck,
                     lossesCheck,
                     lossesTiedCheck,
                     drawsCheck,
                     drawsTiedCheck,
                     bestCheck,
                     worstCheck,
                     averageCheck,
                     streakCheck,
                     resetCheck,
                     totalCheck;
    private volatile Thread pendingThread;

    private final BaseRenderer theme;
    private final ScrollView scrollView;
    private Dialog currentDialog;
    private final GameController options;
    private final int paddingPx;
    private final int innerPadding;
    private final LocalizedStrings strings;

    private class MessageDialog
    extends Dialog implements View.OnClickListener
    {
        private Button okButton;

        public MessageDialog (Context context, int theme, String message)
        {
            super(context, theme);

            LinearLayout content = new LinearLayout(StatsDialog.this.context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER);

            TextView text = new TextView(StatsDialog.this.context);
            text.setTextColor(0xFFFFFFFF);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                             StatsDialog.this.theme.textSize);
            text.setText(message.subSequence(0, message.length()));
            text.setTypeface(Typeface.DEFAULT);
            text.setPadding(StatsDialog.this.theme.gapSize.x,
                            StatsDialog.this.theme.gapSize.y,
                            StatsDialog.this.theme.gapSize.x,
                            StatsDialog.this.theme.gapSize.y);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundDrawable(new PaintDrawable(0));
            content.addView(text);

            Bitmap iconSheet = StatsDialog.this.theme.iconSheet;
            Size iconSize = StatsDialog.this.theme.iconSize;

            ViewGroup button =
                StatsDialog.this.createMenuButton(StatsDialog.this.context,
                                                  null,
                                                  iconSheet,
                                                  iconSize,
                                                  334,
                                                  300,
                                                  this,
                                                  Gravity.CENTER);
            okButton = (Button) button.getChildAt(0);
            content.addView(button,
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            BorderedFrame border =
                new BorderedFrame(StatsDialog.this.context,
                                  StatsDialog.this.theme);
            border.addView(content);
            border.setLayoutParams(
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout overlay = new LinearLayout(StatsDialog.this.context) {
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh){
                    super.onSizeChanged(w, h, oldw, oldh);

                    if ((StatsDialog.this.theme.window.
                            getAttributes().flags &
                         WindowManager.LayoutParams.
                             FLAG_FULLSCREEN) == 0) { MessageDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.
                                      FLAG_FULLSCREEN); }
                    else { MessageDialog.this.getWindow().setFlags(WindowManager.LayoutParams.
                                        FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.
                                        FLAG_FULLSCREEN); }
                }
            };
            overlay.setGravity(Gravity.CENTER);
            overlay.addView(border);

            this.setContentView(overlay);

            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    StatsDialog.this.pendingThread = null;
                }
            });
        }

        @Override
        public boolean dispatchKeyEvent (KeyEvent event)
        {
            int action = event.getAction();

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                this.okButton != null) {
                if (action == KeyEvent.ACTION_DOWN)
                    this.okButton.setPressed(true);
                else if (action == KeyEvent.ACTION_UP) {
                    this.okButton.setPressed(false);
                    this.okButton.performClick();
                }

                return true;
            }

            return super.dispatchKeyEvent(event);
        }

        @Override
        public void onClick(View v)
        {
            this.dismiss();
        }
    }

    private View createDivider ()
    {
        View v = new View(StatsDialog.this.context);
        v.setBackgroundDrawable(new PaintDrawable(0x40FFFFFF));

        v.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            1,
            1.f));

        return v;
    }

    private ViewGroup createStatRow (String label, String value, int id)
    {
        int horizontalPadding = StatsDialog.this.theme.scaleValue(8);
        int height = StatsDialog.this.theme.buttonHeight;

        FrameLayout frame = new FrameLayout(StatsDialog.this.context);
        frame.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        frame.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            height,
            1.f));

        LinearLayout row = new LinearLayout(StatsDialog.this.context);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView name = this.createLightText(label);
        name.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0.f));
        row.addView(name);

        View spacer = new View(StatsDialog.this.context);
        row.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1.f));

        TextView valueView = this.createValueText(value);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0.f));
        valueView.setId(id);
        row.addView(valueView);

        row.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));

        frame.addView(row);

        return frame;
    }

    private TextView createValueText (String text)
    {
        TextView valueText = new TextView(StatsDialog.this.context);
        valueText.setTextColor(0xAFFFFFFF);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                              StatsDialog.this.theme.textSize);
        valueText.setText(text.subSequence(0, text.length()));
        valueText.setTypeface(Typeface.DEFAULT);
        return valueText;
    }

    private void dismissDialog(Dialog dialog)
    {
        this.currentDialog = null;
        dialog.dismiss();
    }

    private void sendStatsData(byte[] rawData)
    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(byteStream);

        try {
            stream.writeInt(6);
            stream.writeInt(1);
            stream.writeInt(rawData.length);
            stream.write(rawData);
        } catch (Exception e) { }

        final byte[] data = byteStream.toByteArray();

        this.pendingThread = new Thread()
        {
            @Override
            public void run()
            {
                HttpURLConnection connection = null;
                OutputStream outputStream = null;
                InputStream inputStream = null;

                try {
                    URL url = new URL("https://app.example/stats/export/");
                    connection = (HttpURLConnection) url.openConnection();

                    if (StatsDialog.this.pendingThread != this)
                        return;

                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                                                  "application/octet-stream");
                    connection.setRequestProperty("Content-Length",
                                                  String.valueOf(data.length));
                    connection.setRequestProperty(
                        "User-Agent",
                        StatsDialog.this.theme.buildUserAgent());
                    outputStream = connection.getOutputStream();
                    outputStream.write(data);
                    outputStream.flush();

                    int responseCode = connection.getResponseCode();

                    if (StatsDialog.this.pendingThread != this)
                        return;

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(
                                                new InputStreamReader(
                                                inputStream));
                        final String line = reader.readLine();
                        reader.close();

                        StatsDialog.this.contentLayout.post(
                                         new Runnable() {
                            @Override
                            public void run()
                            {
                                String message = GameController.
                                                     replacePlaceholder(
                                                         StatsDialog.this.
                                                             strings.
                                                             exportDoneMessage(),
                                                         "\u0001",
                                                         line);

                                StatsDialog.this.showDialog(
                                    StatsDialog.this.createResultDialog(message));
                            }
                        });
                    } else
                        StatsDialog.this.contentLayout.post(
                                         new Runnable() {
                            @Override
                            public void run()
                            {
                                StatsDialog.this.showDialog(
                                    StatsDialog.this.createResultDialog(
                                        StatsDialog.this.strings.serverErrorMessage()));
                            }
                        });
                } catch (Exception e) {
                    if (StatsDialog.this.pendingThread == this)
                        StatsDialog.this.contentLayout.post(
                                         new Runnable() {
                            @Override
                            public void run()
                            {
                                StatsDialog.this.showDialog(
                                    StatsDialog.this.createResultDialog(
                                        StatsDialog.this.strings.connectionErrorMessage()));
                            }
                        });
                } finally {
                    if (inputStream != null)
                        try {
                            inputStream.close();
                        } catch (Exception e) { }
                    if (outputStream != null)
                        try {
                            outputStream.close();
                        } catch (Exception e) { }
                    if (connection != null)
                        try {
                            connection.disconnect();
                        } catch (Exception e) { }
                }
            }
        };

        this.pendingThread.start();
    }

    private String buildShareText (int type)
    {
        // Control characters mark where the values of the chosen rows are put in.
        String dataSeparator = "\u0001",
               importSeparator = "\u0002",
               gameSeparator = "\u0003",
               mixedSeparator = "\u0004",
               separator = " ";
        boolean text = type == 1,
                html = type == 2,
                multi = type == 3 ||
                        type == 4;

        if (html)
            separator = "<br/>";
        else if (multi)
            separator = "\n";

        String variantText = this.options.game.getVariant() == 0 ?
                                 this.strings.defaultVariantText(text) :
                                 this.strings.alternateVariantText(text);
        String dash = text ? "-" : "";

        String recordMessage = this.strings.shareIntroText(text) + separator,
               winText = "",
               lossesText = "",
               drawsText = "",
               statsText = "",
               streakText = "";
        boolean winFirst = true, lossFirst = true,
                drawFirst = true, statsFirst = true,
                streakFirst = true;

        if (this.winsCheck.getCheckBox().isChecked()) {
            winText += this.strings.gameShareText(text) + dataSeparator;
            winFirst = false;
        }
        if (this.winsTiedCheck != null && this.winsTiedCheck.getCheckBox().isChecked()) {
            if (!winFirst)
                winText += text ? "," : ", ";
            winText += this.strings.scoreShareText(text) + gameSeparator;
            winFirst = false;
        }
        if (this.winsOtherCheck != null && this.winsOtherCheck.getCheckBox().isChecked()) {
            if (!winFirst)
                winText += text ? "," : ", ";
            winText += this.strings.timeShareText(text) + mixedSeparator;
            winFirst = false;
        }
        if (!winFirst) {
            recordMessage += this.options.game.getState() == 0 ?
                                 this.strings.gameLine(text) :
                                 this.strings.currentLine(text);
            recordMessage += separator;
        }
        if (this.lossesCheck != null && this.lossesCheck.getCheckBox().isChecked()) {
            lossesText += this.strings.scoreShareText(text) + dataSeparator;
            lossFirst = false;
        }
        if (this.lossesTiedCheck != null && this.lossesTiedCheck.getCheckBox().isChecked()) {
            if (!lossFirst)
                lossesText += text ? "," : ", ";
            lossesText += this.strings.timeShareText(text) + importSeparator;
            lossFirst = false;
        }
        if (!lossFirst) {
            recordMessage += this.strings.bestLine(text) +
                             separator;
        }
        if (this.drawsCheck != null && this.drawsCheck.getCheckBox().isChecked()) {
            drawsText += this.strings.scoreShareText(text) + dataSeparator;
            drawFirst = false;
        }
        if (this.drawsTiedCheck != null && this.drawsTiedCheck.getCheckBox().isChecked()) {
            if (!drawFirst)
                drawsText += text ? "," : ", ";
            drawsText += this.strings.timeShareText(text) + importSeparator;
            drawFirst = false;
        }
        if (!drawFirst) {
            recordMessage += this.strings.averageLine(text) +
                            separator;
        }
        if (this.bestCheck.getCheckBox().isChecked()||
            this.worstCheck.getCheckBox().isChecked()) {
            if (text || this.bestCheck.getCheckBox().isChecked())
                statsText += this.strings.wonShareText(text) + dataSeparator + dash;
            if (text || this.worstCheck.getCheckBox().isChecked()) {
                if (this.bestCheck.getCheckBox().isChecked())
                    statsText += text ? "" : ", ";
                statsText += this.strings.lostShareText(text) + importSeparator;
            }
            statsFirst = false;
        }
        if (this.averageCheck.getCheckBox().isChecked()) {
            if (!statsFirst)
                statsText += text ? "," : ", ";
            statsText += this.strings.percentageShareText(text) + gameSeparator;
            statsFirst = false;
        }
        if (!statsFirst) {
            recordMessage += this.strings.gamesLine(text) +
                             separator;
        }
        if (this.streakCheck.getCheckBox().isChecked()||
            this.resetCheck.getCheckBox().isChecked()) {
            if (text || this.streakCheck.getCheckBox().isChecked())
                streakText += this.strings.wonShareText(text) + dataSeparator + dash;
            if (text || this.resetCheck.getCheckBox().isChecked()) {
                if (this.streakCheck.getCheckBox().isChecked())
                    streakText += text ? "" : ", ";
                streakText += this.strings.lostShareText(text) + importSeparator;
            }
            streakFirst = false;
        }
        if (this.totalCheck.getCheckBox().isChecked()) {
            if (!streakFirst)
                streakText += text ? "," : ", ";
            streakText += this.strings.currentStreakShareText(text) + gameSeparator;
            streakFirst = false;
        }
        if (!streakFirst) {
            recordMessage += this.strings.streaksLine(text) +
                             separator;
        }

        TextView dataText;

        dataText = (TextView) this.findViewById(358);
        winText = GameController.replacePlaceholder(winText,
                                                    dataSeparator,
                                                    dataText.getText().toString());

        if (this.winsTiedCheck != null) {
            dataText = (TextView) this.findViewById(this.options.game.getDifficulty() == 2 ?
                                                        349 : 360);
            winText = GameController.replacePlaceholder(winText,
                                                        gameSeparator,
                                                        dataText.getText().toString());
        }
        if (this.winsOtherCheck != null) {
            dataText = (TextView) this.findViewById(370);
            winText = GameController.replacePlaceholder(winText,
                                                        mixedSeparator,
                                                        dataText.getText().toString());
        }

        if (this.lossesCheck != null) {
            dataText = (TextView) this.findViewById(351);
            lossesText = GameController.replacePlaceholder(lossesText,
                                                           dataSeparator,
                                                           dataText.getText().toString());
        }
        if (this.lossesTiedCheck != null) {
            dataText = (TextView) this.findViewById(350);
            lossesText = GameController.replacePlaceholder(lossesText,
                                                           importSeparator,
                                                           dataText.getText().toString());
        }

        if (this.drawsCheck != null) {
            dataText = (TextView) this.findViewById(373);
            drawsText = GameController.replacePlaceholder(drawsText,
                                                          dataSeparator,
                                                          dataText.getText().toString());
        }
        if (this.drawsTiedCheck != null) {
            dataText = (TextView) this.findViewById(374);
            drawsText = GameController.replacePlaceholder(drawsText,
                                                          importSeparator,
                                                          dataText.getText().toString());
        }

        dataText = (TextView) this.findViewById(352);
        statsText = GameController.replacePlaceholder(statsText,
                                                      dataSeparator,
                                                      dataText.getText().toString());

        dataText = (TextView) this.findViewById(353);
        statsText = GameController.replacePlaceholder(statsText,
                                                      importSeparator,
                                                      dataText.getText().toString());

        dataText = (TextView) this.findViewById(354);
        statsText = GameController.replacePlaceholder(statsText,
                                                      gameSeparator,
                                                      dataText.getText().toString());

        dataText = (TextView) this.findViewById(355);
        streakText = GameController.replacePlaceholder(streakText,
                                                       dataSeparator,
                                                       dataText.getText().toString());

        dataText = (TextView) this.findViewById(356);
        streakText = GameController.replacePlaceholder(streakText,
                                                       importSeparator,
                                                       dataText.getText().toString());

        String currentStreak;

        if (text) {
            int streak = (int) this.options.game.getCurrentStats(false)[4];
            currentStreak = streak == 0 ? "0" :
                            String.valueOf(Math.abs(streak)) +
                            (streak > 0 ? this.strings.shortWonLabel() :
                                          this.strings.shortLostLabel());
        } else {
            dataText = (TextView) this.findViewById(357);
            currentStreak = dataText.getText().toString();
        }

        streakText = GameController.replacePlaceholder(streakText,
                                                       gameSeparator,
                                                       currentStreak);

        recordMessage =
            GameController.replacePlaceholder(
                GameController.replacePlaceholder(
                    GameController.replacePlaceholder(
                        GameController.replacePlaceholder(
                            GameController.replacePlaceholder(
                                GameController.replacePlaceholder(
                                    recordMessage,
                                    "\u0006",
                                    variantText),
                                dataSeparator,
                                winText),
                            importSeparator,
                            lossesText),
                        gameSeparator,
                        drawsText),
                    mixedSeparator,
                    statsText),
                "\u0005",
                streakText);

        String message = GameController.replacePlaceholder(
                             this.strings.shareTemplate(type),
                             dataSeparator,
                             recordMessage);

        if (html)
            message = "<p>" + message + "</p>";

        return message.trim();
    }

    private void sendStatsText(String statsText)
    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(byteStream);

        try {
            stream.writeInt(6);
            stream.writeInt(1);
            stream.writeUTF(statsText);
        } catch (Exception e) { }

        final byte[] data = byteStream.toByteArray();

        this.pendingThread = new Thread()
        {
            @Override
            public void run()
            {
                HttpURLConnection connection = null;
                OutputStream outputStream = null;
                DataInputStream inputStream = null;

                try {
                    connection = (HttpURLConnection)
                        new URL("https://app.example/stats/import/").openConnection();

                    if (StatsDialog.this.pendingThread != this)
                        return;

                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                                      "application/octet-stream");
                        connection.setRequestProperty("Content-Length",
                                                      String.valueOf(data.length));
                        connection.setRequestProperty(
                            "User-Agent",
                            StatsDialog.this.theme.buildUserAgent());
                        outputStream = connection.getOutputStream();

                        outputStream.write(data);
                        outputStream.flush();

                        int responseCode = connection.getResponseCode();

                        if (StatsDialog.this.pendingThread != this)
                            return;

                        Runnable message;

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            try {
                                inputStream = new DataInputStream(
                                    connection.getInputStream());

                                // The reply is read whole here and loaded on the UI thread,
                                // which reads the statistics.
                                final DataInputStream received = new DataInputStream(
                                    new ByteArrayInputStream(BaseRenderer.readAll(inputStream)));

                                StatsDialog.this.contentLayout.post(
                                    new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            try {
                                                StatsDialog.this.
                                                    options.game.
                                                        readStats(received);
                                            } catch (IOException e) {
                                                StatsDialog.this.showDialog(
                                                    StatsDialog.this.createResultDialog(
                                                        StatsDialog.this.strings.serverErrorMessage()));
                                                return;
                                            }
                                            StatsDialog.this.refreshStats();
                                            StatsDialog.this.dismissDialog(
                                                StatsDialog.this.currentDialog);
                                        }
                                    });
                            } catch (IOException e) {
                                StatsDialog.this.contentLayout.post(
                                                 new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        StatsDialog.this.showDialog(
                                            StatsDialog.this.createResultDialog(
                                                StatsDialog.this.strings.serverErrorMessage()));
                                    }
                                });
                            }
                        } else {
                            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
                                message = new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        StatsDialog.this.showDialog(
                                            StatsDialog.this.createResultDialog(
                                                StatsDialog.this.strings.notFoundMessage()));
                                    }
                                };
                            else
                                message = new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        StatsDialog.this.showDialog(
                                            StatsDialog.this.createResultDialog(
                                                StatsDialog.this.strings.serverErrorMessage()));
                                    }
                                };

                            StatsDialog.this.contentLayout.post(message);
                        }
                    } catch (Exception e) {
                        if (StatsDialog.this.pendingThread == this) {
                            StatsDialog.this.contentLayout.post(
                                                    new Runnable() {
                                @Override
                                public void run()
                                {
                                    StatsDialog.this.showDialog(
                                        StatsDialog.this.createResultDialog(
                                            StatsDialog.this.strings.connectionErrorMessage()));
                                }
                            });
                        }
                    } finally {
                        if (inputStream != null)
                            try {
                                inputStream.close();
                            } catch (Exception e) { }
                        if (outputStream != null)
                            try {
                                outputStream.close();
                            } catch (Exception e) { }
                        if (connection != null)
                            try {
                                connection.disconnect();
                            } catch (Exception e) { }
                    }
                }
            };

        this.pendingThread.start();
    }

    private Animation slideInFromLeft()
    {
        Animation inFromLeft =
            new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                -1.f,
                Animation.RELATIVE_TO_PARENT,
                0.f,
                Animation.RELATIVE_TO_PARENT,
                0.f,
                Animation.RELATIVE_TO_PARENT,
                0.f);

        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new DecelerateInterpolator());

        return inFromLeft;
    }

    private Animation slideInFromRight()
    {
        Animation inFromRight =
            new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                1.f,
                Animation.RELATIVE_TO_PARENT,
                0.f,
                Animation.RELATIVE_TO_PARENT,
                0.f,
                Animation.RELATIVE_TO_PARENT,
                0.f);

        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new DecelerateInterpolator());

        return inFromRight;
    }

    private Animation slideOutToLeft()
    {
        Animation outtoLeft =
            new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0.f,
                Animation.RELATIVE_TO_PARENT,
                -1.f,
                Animation.RELATIVE_TO_PARENT,
                0.f,
                Animation.RELATIVE_TO_PARENT,
                0.f);

        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new DecelerateInterpolator());

        return outtoLeft;
    }

    private Animation slideOutToRight()
    {
        Animation outtoRight =
            new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0.f,
                Animation.RELATIVE_TO_PARENT,
                1.f,
                Animation.RELATIVE_TO_PARENT,
                0.f,
                Animation.RELATIVE_TO_PARENT,
                0.f);

        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new DecelerateInterpolator());

        return outtoRight;
    }

    private void showDialog(Dialog dialog)
    {
        if (this.currentDialog != null)
            this.currentDialog.dismiss();

        this.currentDialog = dialog;
        dialog.show();
    }

    private void refreshStats()
    {
        SolitaireGame game = this.options.game;
        long[] allStats = game.getCurrentStats(false);
        boolean hasDraw = game.isDrawThree(),
                showWonLost = game.getDifficulty() != 0,
                showWonLostDuration = game.getDifficulty() == 2;
        String wonScore = showWonLostDuration ?
                              BaseTableView.formatNumber(game.getScore(), 2) :
                              "",
               wonLostDuration = hasDraw ?
                                     (allStats[6] == 0 ?
                                         "--:--" :
                                         BaseTableView.
                                             formatTime(
                                                 (int) allStats[6],
                                                 false)) :
                                     "",
               lostScore = showWonLost ?
                               (showWonLostDuration && game.getState() != 0 ?
                                   BaseTableView.
                                       formatNumber(
                                           Math.max(game.getScore(),
                                                    (int) allStats[5]),
                                           2) :
                                   BaseTableView.
                                       formatNumber(
                                           (int) allStats[5],
                                           game.getDifficulty())) :
                               "",
               lostDuration = hasDraw ?
                                  (allStats[8] != 0 ?
                                      BaseTableView.
                                          formatTime(
                                              (int) (allStats[7] /
                                                     allStats[8]),
                                              false) :
                                      "--:--") :
                                  "",
               wonAverage = showWonLost ?
                                (allStats[10] == 0 ?
                                    "0" :
                                    String.valueOf(allStats[9] /
                                                   allStats[10])) :
                                "",
               gamesWon = String.valueOf(allStats[0]),
               gamesLost = String.valueOf(allStats[1]),
               percentageText;

        if (allStats[0] +
            allStats[1] == 0)
            percentageText = "0%";
        else {
            long percentage = allStats[0] *
                              100 /
                              (allStats[0] +
                               allStats[1]);
            // Round to the nearest whole percent.
            if (allStats[0] * 100 %
                    (allStats[0] +
                    allStats[1]) * 2 >=
                (allStats[0] +
                    allStats[1]))
                percentage++;

            percentageText = String.valueOf(percentage) + "%";
        }

        String drawWon = String.valueOf(allStats[2]),
               drawLost = String.valueOf(allStats[3]),
               streakText = "0";

        if (allStats[4] != 0)
            streakText = String.valueOf(Math.abs(allStats[4])) + " " +
                         (allStats[4] > 0 ?
                             this.strings.wonLabel() :
                             this.strings.lostLabel());

        TextView statsText;

        if (showWonLostDuration) {
            statsText = (TextView) findViewById(349);
            statsText.setText(wonScore.subSequence(0, wonScore.length()));
        }

        if (showWonLost) {
            statsText = (TextView) findViewById(351);
            statsText.setText(lostScore.subSequence(0, lostScore.length()));
        }

        if (hasDraw) {
            statsText = (TextView) findViewById(350);
            statsText.setText(wonLostDuration.subSequence(0, wonLostDuration.length()));
        }

        if (showWonLost && !showWonLostDuration) {
            statsText = (TextView) findViewById(373);
            statsText.setText(wonAverage.subSequence(0, wonAverage.length()));
        }

        if (hasDraw) {
            statsText = (TextView) findViewById(374);
            statsText.setText(lostDuration.subSequence(0, lostDuration.length()));
        }

        statsText = (TextView) findViewById(352);
        statsText.setText(gamesWon.subSequence(0, gamesWon.length()));

        statsText = (TextView) findViewById(353);
        statsText.setText(gamesLost.subSequence(0, gamesLost.length()));

        statsText = (TextView) findViewById(354);
        statsText.setText(percentageText.subSequence(0, percentageText.length()));

        statsText = (TextView) findViewById(355);
        statsText.setText(drawWon.subSequence(0, drawWon.length()));

        statsText = (TextView) findViewById(356);
        statsText.setText(drawLost.subSequence(0, drawLost.length()));

        statsText = (TextView) findViewById(357);
        statsText.setText(streakText.subSequence(0, streakText.length()));
    }

    private void updateWindowLayout()
    {
        int[] location = new int[2];

        if (!this.theme.isMultiWindow())
            this.options.getLocationOnScreen(location);
        else
            this.options.getLocationInWindow(location);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = this.options.getWidth();
        params.height = this.options.getHeight();
        params.x = location[0];
        params.y = location[1];
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        getWindow().setAttributes(params);
    }

    private CheckRow createOptionRow (String name,
                                      String value,
                                      boolean enabled,
                                      boolean showTop,
                                      boolean showBottom,
                                      int id)
    {
        int horizontalPadding = StatsDialog.this.theme.scaleValue(8);
        int height = StatsDialog.this.theme.buttonHeight;
        float radius = StatsDialog.this.theme.gap -
                       StatsDialog.this.theme.cardMargin;

        CheckRow cardSetting =
            new CheckRow(StatsDialog.this.context,
                         StatsDialog.this.theme,
                         showTop,
                         showBottom,
                         radius);
        cardSetting.getCheckBox().setChecked(enabled);
        cardSetting.setContentPadding(horizontalPadding, 0, horizontalPadding, 0);
        cardSetting.setName(this.createLightText(name));
        cardSetting.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            height,
            1.f));
        cardSetting.setValue(this.createValueText(value));
        View checkBox = cardSetting.getCheckBox();
        checkBox.setId(id);
        checkBox.setNextFocusLeftId(id);
        checkBox.setNextFocusRightId(id);

        return cardSetting;
    }

    private TextView createHeaderText (String text)
    {
        TextView header = new TextView(StatsDialog.this.context);
        header.setTextColor(0xAFFFFFFF);
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                           StatsDialog.this.theme.textSize);
        header.setText(text.subSequence(0, text.length()));
        header.setTypeface(Typeface.DEFAULT);
        return header;
    }

    private ViewGroup createMenuButton
        (Context c, String label, Bitmap bitmap, Size size, int id, int baseID,
         View.OnClickListener listener, int gravity)
    {
        ButtonBackground buttonBack = new ButtonBackground(StatsDialog.this.theme,
                                                           0,
                                                           0x5F000000,
                                                           0x7F000000);

        ButtonFrame frame = new ButtonFrame(c);
        frame.setPadding(this.paddingPx,
                         this.paddingPx,
                         this.paddingPx,
                         this.paddingPx);

        Button button = new Button(c);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setBackgroundDrawable(buttonBack);
        button.setId(id);
        button.setOnClickListener(listener);
        button.setSingleLine(false);

        LinearLayout buttonContent = new LinearLayout(c);
        buttonContent.setPadding(this.innerPadding,
                                 this.innerPadding,
                                 this.innerPadding,
                                 this.innerPadding);
        buttonContent.setOrientation(LinearLayout.HORIZONTAL);
        buttonContent.setGravity(gravity);

        // The icon sheet holds six icons per row, indexed by id - baseID.
        int k = id - baseID;
        int j = k % 6;
        int i = k / 6;

        ImageView imageButton = new ImageView(c);
        imageButton.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        bitmap = Bitmap.createBitmap(bitmap,
                                     j * size.width,
                                     i * size.height,
                                     size.width,
                                     size.height);

        imageButton.setImageBitmap(bitmap);
        buttonContent.addView(imageButton);

        if (label != null) {
            TextView nameButton = new TextView(c);
            nameButton.setTextColor(0xFFFFFFFF);
            nameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                   this.theme.textSize);
            nameButton.setText(label.subSequence(0, label.length()));
            nameButton.setSingleLine();
            nameButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            nameButton.setPadding(this.innerPadding, 0, this.innerPadding, 0);
            buttonContent.addView(nameButton);
        }

        button.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        frame.addView(button);

        buttonContent.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        frame.addView(buttonContent);

        return frame;
    }

    private TextView createLightText (String text)
    {
        TextView lightText = new TextView(StatsDialog.this.context);
        lightText.setTextColor(0xFFFFFFFF);
        lightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                              StatsDialog.this.theme.textSize);
        lightText.setText(text.subSequence(0, text.length()));
        lightText.setTypeface(Typeface.DEFAULT);
        return lightText;
    }

    private RadioOption createToggleRow (String name,
                                         boolean selected,
                                         boolean showDivider)
    {
        int horizontalPadding = StatsDialog.this.theme.scaleValue(8);
        int height = StatsDialog.this.theme.buttonHeight;
        float radius = StatsDialog.this.theme.gap -
                       StatsDialog.this.theme.cardMargin;

        RadioOption radioSetting =
            new RadioOption(StatsDialog.this.context,
                            StatsDialog.this.theme,
                            selected,
                            showDivider,
                            radius,
                            false);
        radioSetting.setContentPadding(horizontalPadding, 0, horizontalPadding, 0);

        TextView name_view = new TextView(this.context);
        name_view.setTextColor(0xFFFFFFFF);
        name_view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                              StatsDialog.this.theme.textSize);
        name_view.setText(name.subSequence(0, name.length()));
        name_view.setTypeface(Typeface.DEFAULT);
        radioSetting.setName(name_view);
        radioSetting.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            height,
            1.f));

        return radioSetting;
    }

    public static FrameLayout createRoundedFrame
            (Context context, float radius, int padding)
    {
        float[] borderRadii = new float[8],
                radii = new float[8];

        for (int i = 0; i < 8; i++) {
            borderRadii[i] = radius;
            radii[i] = radius - padding;
        }

        RoundRectShape shape =
            new RoundRectShape(borderRadii,
                new RectF(padding, padding, padding, padding),
                radii);

        ShapeDrawable entryBack = new ShapeDrawable(shape);
        entryBack.getPaint().setColor(0x40FFFFFF);

        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundDrawable(entryBack);
        frame.setPadding(padding, padding, padding, padding);
        return frame;
    }

    private View createOptionsPanel(Context c)
    {
        SolitaireGame game = StatsDialog.this.options.game;

        LocalizedStrings strings = this.strings;

        View.OnClickListener optionListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (view.getId() == 381) {
                    StatsDialog.this.contentLayout.setInAnimation(
                        StatsDialog.this.slideInFromLeft());

                    StatsDialog.this.contentLayout.setOutAnimation(
                        StatsDialog.this.slideOutToRight());

                    StatsDialog.this.contentLayout.
                        getOutAnimation().
                            setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            StatsDialog.this.scrollView.
                                setVerticalScrollBarEnabled(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }

                        @Override
                        public void onAnimationStart(Animation animation) { }
                    });

                    StatsDialog.this.contentLayout.showPrevious();

                    StatsDialog.this.contentLayout.removeViewAt(
                        StatsDialog.this.contentLayout.getChildCount() - 1);
                } else if (view.getId() == 397)
                    StatsDialog.this.createActionsDialog().show();
            }
        };

        CommandBar contentView =
            new CommandBar(c, this.theme, strings.shareSelectTitle());

        contentView.addButton(c, "", 381, 380, optionListener);
        View optionsButton = contentView.addMenuButton(c, "", 397, 380, optionListener);

        final LockableScrollView scrollView = this.theme.createContentView(c);

        VerticalLayout scrollContent = new VerticalLayout(c);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        boolean showWonLost = game.getDifficulty() != 0,
                showWonLostDuration = game.getDifficulty() == 2;

        TextView header = this.createHeaderText(game.getState() == 0 ?
                                                        this.strings.gameHeader() :
                                                        this.strings.currentLabel());
        header.setPadding(StatsDialog.this.theme.gapSize.x * 2,
                          StatsDialog.this.theme.gapSize.y * 2,
                          StatsDialog.this.theme.gapSize.x,
                          0);
        scrollContent.addView(header);

        FrameLayout frame = new FrameLayout(c);
        frame.setPadding(this.theme.gapSize.x,
                         this.theme.gapSize.y,
                         this.theme.gapSize.x,
                         this.theme.gapSize.y);

        ViewGroup container = createRoundedFrame(
                                  this.context,
                                  this.theme.gap,
                                  this.theme.cardMargin);

        LinearLayout linear = new LinearLayout(c);
        linear.setOrientation(LinearLayout.VERTICAL);

        boolean playing = game.getState() == 0;
        String name = strings.gameLabel(),
               value = ((TextView) this.findViewById(358)).getText().toString();

        this.winsCheck = this.createOptionRow(name,
                                              value,
                                              true,
                                              true,
                                              !showWonLost &&
                                              !game.isDrawThree(),
                                              61501);
        linear.addView(this.winsCheck);
        int lastID = 61502;

        if (showWonLost) {
            this.winsTiedCheck =
                this.createOptionRow(
                    this.strings.scoreLabel(),
                    ((TextView)
                     this.findViewById(
                         showWonLostDuration ? 349 : 360)).getText().toString(),
                    playing,
                    false,
                    !game.isDrawThree(),
                    lastID);
            this.winsTiedCheck.setEnabled(playing);
            this.theme.setSoftwareLayer(this.winsTiedCheck);
            ++lastID;

            linear.addView(this.createDivider());
            linear.addView(this.winsTiedCheck);
        }

        if (game.isDrawThree()) {
            boolean enabled = playing & game.getMoveCount() != 0;
            this.winsOtherCheck =
                this.createOptionRow(
                    strings.timeLabel(),
                    ((TextView) this.findViewById(370)).getText().toString(),
                    enabled,
                    false,
                    true,
                    lastID);
            this.winsOtherCheck.setEnabled(enabled);
            this.theme.setSoftwareLayer(this.winsOtherCheck);
            ++lastID;
            linear.addView(this.createDivider());
            linear.addView(this.winsOtherCheck);
        }

        linear.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        container.addView(linear);
        frame.addView(container);
        scrollContent.addView(frame);

        if (game.isDrawThree() || showWonLost) {
            header = this.createHeaderText(this.strings.bestHeader());
            header.setPadding(StatsDialog.this.theme.gapSize.x * 2,
                              StatsDialog.this.theme.gapSize.y * 2,
                              StatsDialog.this.theme.gapSize.x,
                              0);
            scrollContent.addView(header);

            frame = new FrameLayout(c);
            frame.setPadding(this.theme.gapSize.x,
                             this.theme.gapSize.y,
                             this.theme.gapSize.x,
                             this.theme.gapSize.y);

            container = createRoundedFrame(
                            this.context,
                            this.theme.gap,
                            this.theme.cardMargin);

            linear = new LinearLayout(c);
            linear.setOrientation(LinearLayout.VERTICAL);

            if (showWonLost) {
                name = this.strings.scoreLabel();
                value = ((TextView) this.findViewById(351)).getText().toString();

                this.lossesCheck =
                    this.createOptionRow(
                        name, value, true, true, !game.isDrawThree(), lastID);
                ++lastID;
                linear.addView(this.lossesCheck);
            }

            if (game.isDrawThree()) {
                if (showWonLost) {
                    linear.addView(this.createDivider());
                }

                name = this.strings.timeLabel();
                value = ((TextView) this.findViewById(350)).getText().toString();

                this.lossesTiedCheck =
                    this.createOptionRow(name,
                        value, true, !showWonLost, true, lastID);
                ++lastID;
                linear.addView(this.lossesTiedCheck);
            }

            linear.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
            container.addView(linear);
            frame.addView(container);
            scrollContent.addView(frame);
        }

        if (game.isDrawThree() ||
            (showWonLost && !showWonLostDuration)) {
            header = this.createHeaderText(this.strings.averageHeader());
            header.setPadding(StatsDialog.this.theme.gapSize.x * 2,
                              StatsDialog.this.theme.gapSize.y * 2,
                              StatsDialog.this.theme.gapSize.x,
                              0);
            scrollContent.addView(header);

            frame = new FrameLayout(c);
            frame.setPadding(this.theme.gapSize.x,
                             this.theme.gapSize.y,
                             this.theme.gapSize.x,
                             this.theme.gapSize.y);

            container = createRoundedFrame(
                            this.context,
                            this.theme.gap,
                            this.theme.cardMargin);

            linear = new LinearLayout(c);
            linear.setOrientation(LinearLayout.VERTICAL);

            if (showWonLost && !showWonLostDuration) {
                name = this.strings.scoreLabel();
                value = ((TextView) this.findViewById(373)).getText().toString();

                this.drawsCheck =
                    this.createOptionRow(
                        name,
                        value,
                        true,
                        true,
                        !game.isDrawThree(),
                        lastID);
                ++lastID;
                linear.addView(this.drawsCheck);
            }

            if (game.isDrawThree()) {
                if (showWonLost && !showWonLostDuration) {
                    linear.addView(this.createDivider());
                }

                name = this.strings.timeLabel();
                value = ((TextView) this.findViewById(374)).getText().toString();

                this.drawsTiedCheck =
                    this.createOptionRow(
                        name,
                        value,
                        true,
                        !showWonLost || showWonLostDuration,
                        true, lastID);
                ++lastID;
                linear.addView(this.drawsTiedCheck);
            }

            linear.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
            container.addView(linear);
            frame.addView(container);
            scrollContent.addView(frame);
        }

        header = this.createHeaderText(this.strings.gamesHeader());
        header.setPadding(StatsDialog.this.theme.gapSize.x * 2,
                          StatsDialog.this.theme.gapSize.y * 2,
                          StatsDialog.this.theme.gapSize.x,
                          0);
        scrollContent.addView(header);

        frame = new FrameLayout(c);
        frame.setPadding(this.theme.gapSize.x,
                         this.theme.gapSize.y,
                         this.theme.gapSize.x,
                         this.theme.gapSize.y);

        container = createRoundedFrame(
                        this.context,
                        this.theme.gap,
                        this.theme.cardMargin);

        linear = new LinearLayout(c);
        linear.setOrientation(LinearLayout.VERTICAL);
        name = this.strings.wonLabel();
        value = ((TextView) this.findViewById(352)).getText().toString();

        this.bestCheck = this.createOptionRow(name,
                                              value,
                                              true,
                                              true,
                                              false,
                                              lastID);
        ++lastID;

        name = this.strings.lostLabel();
        value = ((TextView) this.findViewById(353)).getText().toString();

        this.worstCheck = this.createOptionRow(name,
                                               value,
                                               false,
                                               false,
                                               false,
                                               lastID);
        ++lastID;

        name = this.strings.percentageLabel();
        value = ((TextView) this.findViewById(354)).getText().toString();

        this.averageCheck = this.createOptionRow(name,
                                                 value,
                                                 true,
                                                 false,
                                                 true,
                                                 lastID);
        ++lastID;

        linear.addView(this.bestCheck);
        linear.addView(this.createDivider());
        linear.addView(this.worstCheck);
        linear.addView(this.createDivider());
        linear.addView(this.averageCheck);
        linear.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        container.addView(linear);
        frame.addView(container);
        scrollContent.addView(frame);

        header = this.createHeaderText(this.strings.streaksHeader());
        header.setPadding(StatsDialog.this.theme.gapSize.x * 2,
                          StatsDialog.this.theme.gapSize.y * 2,
                          StatsDialog.this.theme.gapSize.x,
                          0);
        scrollContent.addView(header);

        frame = new FrameLayout(c);
        frame.setPadding(this.theme.gapSize.x,
                         this.theme.gapSize.y,
                         this.theme.gapSize.x,
                         this.theme.gapSize.y);

        container = createRoundedFrame(
                        this.context,
                        this.theme.gap,
                        this.theme.cardMargin);

        linear = new LinearLayout(c);
        linear.setOrientation(LinearLayout.VERTICAL);
        name = this.strings.wonLabel();
        value = ((TextView) this.findViewById(355)).getText().toString();

        this.streakCheck = this.createOptionRow(name,
                                                value,
                                                true,
                                                true,
                                                false,
                                                lastID);
        ++lastID;

        name = this.strings.lostLabel();
        value = ((TextView) this.findViewById(356)).getText().toString();

        this.resetCheck = this.createOptionRow(name,
                                               value,
                                               false,
                                               false,
                                               false,
                                               lastID);
        ++lastID;

        name = this.strings.currentLabel();
        value = ((TextView) this.findViewById(357)).getText().toString();

        this.totalCheck = this.createOptionRow(name,
                                               value,
                                               false,
                                               false,
                                               true,
                                               lastID);

        linear.addView(this.streakCheck);
        linear.addView(this.createDivider());
        linear.addView(this.resetCheck);
        linear.addView(this.createDivider());
        linear.addView(this.totalCheck);
        linear.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        container.addView(linear);
        frame.addView(container);
        scrollContent.addView(frame);

        scrollView.addView(scrollContent);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        scrollView.setId(61500);

        this.winsCheck.getCheckBox().setNextFocusUpId(optionsButton.getId());

        contentView.setContent(scrollView);

        return contentView;
    }

    public Dialog createImportDialog()
    {
        int theme = (this.theme.window.
                        getAttributes().flags &
                     WindowManager.LayoutParams.
                         FLAG_FULLSCREEN) == 0 ?
                             R.style.Theme_Popup :
                             R.style.Theme_Popup_Fullscreen;

        Dialog dialog = new Dialog(this.context, theme) {
            @Override
            public boolean dispatchKeyEvent (KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        this.dismiss();

                    return true;
                }

                return super.dispatchKeyEvent(event);
            }
        };

        LinearLayout content = new LinearLayout(this.context);
        content.setOrientation(LinearLayout.VERTICAL);

        String label = this.strings.importPrompt();

        TextView nameEntry = new TextView(this.context);
        nameEntry.setTextColor(0xFFFFFFFF);
        nameEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                              this.theme.textSize);
        nameEntry.setText(label.subSequence(0, label.length()));
        nameEntry.setTypeface(Typeface.DEFAULT);
        nameEntry.setPadding(this.theme.gapSize.x,
                             this.theme.gapSize.y,
                             this.theme.gapSize.x,
                             this.theme.gapSize.y);
        nameEntry.setGravity(Gravity.CENTER);
        nameEntry.setBackgroundDrawable(new PaintDrawable(0));
        content.addView(nameEntry);

        final EditText textBox = new EditText(this.context);
        textBox.setTextColor(0xFFFFFFFF);
        textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            this.theme.textSize);
        textBox.setTypeface(Typeface.DEFAULT);
        textBox.setInputType(InputType.TYPE_CLASS_NUMBER |
                             InputType.TYPE_NUMBER_FLAG_SIGNED);
        textBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        textBox.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(10)});

        textBox.setPadding(this.theme.gapSize.x,
                           this.theme.gapSize.y,
                           this.theme.gapSize.x,
                           this.theme.gapSize.y);
        textBox.setGravity(Gravity.CENTER);
        textBox.setBackgroundDrawable(new PaintDrawable(0));
        content.addView(textBox);

        LinearLayout linear = new LinearLayout(this.context);
        linear.setOrientation(LinearLayout.HORIZONTAL);

        Bitmap bitmap = this.theme.iconSheet;
        Size size = this.theme.iconSize;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            private final Dialog ownDialog = dialog;

            @Override
            public void onClick(View view)
            {
                if (view.getId() == 301)
                    this.ownDialog.dismiss();
                else if (view.getId() == 331) {
                    this.ownDialog.dismiss();

                    StatsDialog.this.showDialog(
                        StatsDialog.this.createMessageDialog(
                            StatsDialog.this.strings.importingMessage()));

                    String appID = textBox.getText().toString();
                    StatsDialog.this.sendStatsText(appID);
                }
            }
        };

        linear.addView(
            this.createMenuButton(this.context,
                                  this.strings.closeLabel(),
                                  bitmap,
                                  size,
                                  301,
                                  300,
                                  onClickListener,
                                  Gravity.CENTER),
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5f));

        linear.addView(
            this.createMenuButton(this.context,
                                  this.strings.importLabel(),
                                  bitmap,
                                  size,
                                  331,
                                  300,
                                  onClickListener,
                                  Gravity.CENTER),
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5f));

        content.addView(linear,
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        BorderedFrame entryBorder =
            new BorderedFrame(this.context, this.theme);
        entryBorder.addView(content);
        entryBorder.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout entryOverlay = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh){
                super.onSizeChanged(w, h, oldw, oldh);

                if ((StatsDialog.this.theme.window.
                        getAttributes().flags &
                     WindowManager.LayoutParams.
                         FLAG_FULLSCREEN) == 0) { dialog.getWindow().clearFlags(WindowManager.LayoutParams.
                                  FLAG_FULLSCREEN); }
                else { dialog.getWindow().setFlags(WindowManager.LayoutParams.
                                   FLAG_FULLSCREEN,
                               WindowManager.LayoutParams.
                                   FLAG_FULLSCREEN); }
            }
        };
        entryOverlay.setGravity(Gravity.CENTER);
        entryOverlay.addView(entryBorder);

        dialog.setContentView(entryOverlay);
        dialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

    public Dialog createMessageDialog (String message)
    {
        int theme = (this.theme.window.
                        getAttributes().flags &
                     WindowManager.LayoutParams.
                         FLAG_FULLSCREEN) == 0 ?
                             R.style.Theme_Popup :
                             R.style.Theme_Popup_Fullscreen;

        return new MessageDialog(this.context, theme, message);
    }

    public Dialog createMainMenuDialog()
    {
        int theme = (this.theme.window.
                        getAttributes().flags &
                     WindowManager.LayoutParams.
                         FLAG_FULLSCREEN) == 0 ?
                             R.style.Theme_Popup :
                             R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(this.context, theme) {
            @Override
            public boolean dispatchKeyEvent (KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        this.dismiss();

                    return true;
                }

                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent (MotionEvent event)
            {
                if (!super.dispatchTouchEvent(event) &&
                    event.getAction() == MotionEvent.ACTION_UP)
                    this.dismiss();
                return true;
            }
        };

        LinearLayout content = new LinearLayout(this.context);
        content.setOrientation(LinearLayout.VERTICAL);

        Bitmap bitmap = this.theme.iconSheet;
        Size size = this.theme.iconSize;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Dialog subDialog;

                if (view.getId() == 310) {
                    subDialog = StatsDialog.this.createModeDialog();
                    subDialog.show();
                } else if (view.getId() == 331) {
                    subDialog = StatsDialog.this.createImportDialog();
                    subDialog.show();
                } else if (view.getId() == 330) {
                    StatsDialog.this.showDialog(
                        StatsDialog.this.createMessageDialog(
                            StatsDialog.this.strings.exportingMessage()));

                    try {
                        ByteArrayOutputStream allStatsData = new ByteArrayOutputStream();

                        DataOutputStream stream = new DataOutputStream(allStatsData);
                        StatsDialog.this.options.game.saveStatistics(stream);
                        byte[] data = allStatsData.toByteArray();
                        stream.close();
                        allStatsData.close();
                        StatsDialog.this.sendStatsData(data);
                    } catch (Exception e) { }
                }

                dialog.dismiss();
            }
        };

        content.addView(
            this.createMenuButton(this.context,
                                  this.strings.resetLabel(),
                                  bitmap,
                                  size,
                                  310,
                                  300,
                                  onClickListener,
                                  Gravity.CENTER_VERTICAL),
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.2f));

        content.addView(
            this.createMenuButton(this.context,
                                  this.strings.importLabel(),
                                  bitmap,
                                  size,
                                  331,
                                  300,
                                  onClickListener,
                                  Gravity.CENTER_VERTICAL),
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.2f));

        content.addView(
            this.createMenuButton(this.context,
                                  this.strings.exportLabel(),
                                  bitmap,
                                  size,
                                  330,
                                  300,
                                  onClickListener,
                                  Gravity.CENTER_VERTICAL),
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.2f));

        BorderedFrame entryBorder =
            new BorderedFrame(this.context, this.theme) {
            @Override
            public boolean dispatchTouchEvent (MotionEvent event)
            {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        entryBorder.addView(content);
        entryBorder.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout entryOverlay = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh){
                super.onSizeChanged(w, h, oldw, oldh);

                if ((StatsDialog.this.theme.window.
                        getAttributes().flags &
                     WindowManager.LayoutParams.
                         FLAG_FULLSCREEN) == 0) { dialog.getWindow().clearFlags(WindowManager.LayoutParams.
                                  FLAG_FULLSCREEN); }
                else { dialog.getWindow().setFlags(WindowManager.LayoutParams.
                                   FLAG_FULLSCREEN,
                               WindowManager.LayoutParams.
                                   FLAG_FULLSCREEN); }
            }
        };
        entryOverlay.setGravity(Gravity.CENTER);
        entryOverlay.addView(entryBorder);

        dialog.setContentView(entryOverlay);

        return dialog;
    }

    public Dialog createModeDialog()
    {
        int theme = (this.theme.window.
                        getAttributes().flags &
                     WindowManager.LayoutParams.
                         FLAG_FULLSCREEN) == 0 ?
                             R.style.Theme_Popup :
                             R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(this.context, theme) {
            @Override
            public boolean dispatchKeyEvent (KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        dismiss();

                    return true;
                }

                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent (MotionEvent event)
            {
                if (!super.dispatchTouchEvent(event) &&
                    event.getAction() == MotionEvent.ACTION_UP)
                    dismiss();
                return true;
            }
        };

        LinearLayout content = new LinearLayout(this.context);
        content.setOrientation(LinearLayout.VERTICAL);

        String label = this.strings.resetPrompt();

        TextView nameEntry = new TextView(this.context);
        nameEntry.setTextColor(0xFFFFFFFF);
        nameEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                              this.theme.textSize);
        nameEntry.setText(label.subSequence(0, label.length()));
        nameEntry.setTypeface(Typeface.DEFAULT);
        nameEntry.setPadding(this.theme.gapSize.x,
                             this.theme.gapSize.y,
                             this.theme.gapSize.x,
                             this.theme.gapSize.y);
        nameEntry.setGravity(Gravity.CENTER);
        nameEntry.setBackgroundDrawable(new PaintDrawable(0));
        content.addView(nameEntry);

        final SingleChoiceGroup group;

        if (this.options.game.getDifficulty() == 2) {
            group = new SingleChoiceGroup();

            String[] labels = new String[2];
            labels[0] = this.strings.scoreResetLabel();
            labels[1] = this.strings.statsResetLabel();

            int[] ids = new int[] {340, 341};
            LinearLayout linear = new LinearLayout(this.context);
            linear.setOrientation(LinearLayout.VERTICAL);

            RadioOption[] toggles = new RadioOption[2];
            RadioOption toggle;

            for (int index = 0; index < toggles.length; index++) {
                toggle = this.createToggleRow(labels[index], true, true);
                group.register(toggle.getRadioButton());
                toggle.setId(index);
                toggles[index] = toggle;

                View buttonV = toggle.getRadioButton();
                buttonV.setId(ids[index]);
                buttonV.setNextFocusLeftId(ids[index]);
                buttonV.setNextFocusRightId(ids[index]);

                linear.addView(toggle,
                    new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            toggles[1].getRadioButton().setChecked(true);

            FrameLayout toggleBar = new FrameLayout(this.context);

            linear.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

            toggleBar.addView(linear);
            toggleBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

            content.addView(toggleBar);
        } else
            group = null;

        LinearLayout linear = new LinearLayout(this.context);
        linear.setOrientation(LinearLayout.HORIZONTAL);

        Bitmap bitmap = this.theme.iconSheet;
        Size size = this.theme.iconSize;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            private final Dialog ownDialog = dialog;

            @Override
            public void onClick(View view)
            {
                boolean reset = false;

                if (view.getId() == 301)
                    this.ownDialog.dismiss();
                else if (view.getId() == 310) {
                    SolitaireGame game = StatsDialog.this.options.game;

                    if (game.getDifficulty() == 2) {
                        game.recalcScore();
                        reset = group.getChecked().getId() == 341;
                    } else
                        reset = true;

                    if (reset)
                        game.clearCurrentStats();

                    StatsDialog.this.refreshStats();
                    this.ownDialog.dismiss();
                }
            }
        };

        linear.addView(
            this.createMenuButton(this.context,
                                  this.strings.cancelLabel(),
                                  bitmap,
                                  size,
                                  301,
                                  300,
                                  onClickListener,
                                  Gravity.CENTER),
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5f));

        linear.addView(
            this.createMenuButton(this.context,
                                  this.strings.confirmResetLabel(),
                                  bitmap,
                                  size,
                                  310,
                                  300,
                                  onClickListener,
                                  Gravity.CENTER),
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5f));

        content.addView(linear,
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        BorderedFrame entryBorder =
            new BorderedFrame(this.context, this.theme) {
            @Override
            public boolean dispatchTouchEvent (MotionEvent event)
            {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        entryBorder.addView(content);
        entryBorder.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout entryOverlay = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh){
                super.onSizeChanged(w, h, oldw, oldh);

                if ((StatsDialog.this.theme.window.
                        getAttributes().flags &
                     WindowManager.LayoutParams.
                         FLAG_FULLSCREEN) == 0) { dialog.getWindow().clearFlags(WindowManager.LayoutParams.
                                  FLAG_FULLSCREEN); }
                else { dialog.getWindow().setFlags(WindowManager.LayoutParams.
                                   FLAG_FULLSCREEN,
                               WindowManager.LayoutParams.
                                   FLAG_FULLSCREEN); }
            }
        };
        entryOverlay.setGravity(Gravity.CENTER);
        entryOverlay.addView(entryBorder);

        dialog.setContentView(entryOverlay);

        return dialog;
    }

    public Dialog createActionsDialog()
    {
        int theme = (this.theme.window.
                        getAttributes().flags &
                     WindowManager.LayoutParams.
                         FLAG_FULLSCREEN) == 0 ?
                             R.style.Theme_Popup :
                             R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(this.context, theme) {
            @Override
            public boolean dispatchKeyEvent (KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        this.dismiss();

                    return true;
                }

                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent (MotionEvent event)
            {
                if (!super.dispatchTouchEvent(event) &&
                    event.getAction() == MotionEvent.ACTION_UP)
                    this.dismiss();
                return true;
            }
        };

        LinearLayout content = new LinearLayout(this.context);
        content.setOrientation(LinearLayout.VERTICAL);

        Bitmap iconSheet = this.theme.iconSheet;
        Size iconSize = this.theme.iconSize;

        View.OnClickListener onClickListener =
            new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = StatsDialog.this.strings.shareTitle(),
                       text;

                if (v.getId() == 320) {
                    text = StatsDialog.this.buildShareText(0);
                    StatsDialog.this.options.publishShare(
                                                  0,
                                                  title,
                                                  text);
                } else if (v.getId() == 321) {
                    text = StatsDialog.this.buildShareText(1);
                    StatsDialog.this.options.publishShare(
                                                  1,
                                                  null,
                                                  text);
                } else if (v.getId() == 322) {
                    text = StatsDialog.this.buildShareText(2);
                    StatsDialog.this.options.publishShare(
                                                  2,
                                                  title,
                                                  text);
                } else if (v.getId() == 333) {
                    text = StatsDialog.this.buildShareText(4);
                    text = title + ":\n\n" + text;

                    StatsDialog.this.options.publishShare(
                        4, title, text);
                }

                dialog.dismiss();
            }
        };

        content.addView(
            this.createMenuButton(this.context,
                                  this.strings.shareLabel(),
                                  iconSheet,
                                  iconSize,
                                  320,
                                  300,
                                  onClickListener,
                                  Gravity.CENTER_VERTICAL),
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.2f));

        content.addView(
            this.createMenuButton(this.context,
                                  this.strings.shortShareLabel(),
                                  iconSheet,
                                  iconSize,
                                  321,
                                  300,
                                  onClickListener,
                                  Gravity.CENTER_VERTICAL),
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.2f));

        content.addView(
            this.createMenuButton(this.context,
                                  this.strings.fullShareLabel(),
                                  iconSheet,
                                  iconSize,
                                  333,
                                  300,
                                  onClickListener,
                                  Gravity.CENTER_VERTICAL),
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.2f));

        BorderedFrame entryBorder =
            new BorderedFrame(this.context, this.theme) {
            @Override
            public boolean dispatchTouchEvent (MotionEvent event)
            {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        entryBorder.addView(content);
        entryBorder.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout entryOverlay = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh){
                super.onSizeChanged(w, h, oldw, oldh);

                if ((StatsDialog.this.theme.window.
                        getAttributes().flags &
                     WindowManager.LayoutParams.
                         FLAG_FULLSCREEN) == 0) { dialog.getWindow().clearFlags(WindowManager.LayoutParams.
                                  FLAG_FULLSCREEN); }
                else { dialog.getWindow().setFlags(WindowManager.LayoutParams.
                                   FLAG_FULLSCREEN,
                               WindowManager.LayoutParams.
                                   FLAG_FULLSCREEN); }
            }
        };
        entryOverlay.setGravity(Gravity.CENTER);
        entryOverlay.addView(entryBorder);

        dialog.setContentView(entryOverlay);

        return dialog;
    }

    public Dialog createResultDialog (final String message)
    {
        final int theme = (this.theme.window.
                               getAttributes().flags &
                           WindowManager.LayoutParams.
                               FLAG_FULLSCREEN) == 0 ?
                                   R.style.Theme_Popup :
                                   R.style.Theme_Popup_Fullscreen;

        final Dialog resultDialog = new Dialog(this.context, theme) {
            @Override
            public boolean dispatchKeyEvent (KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_UP &&
                    (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
                     event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    StatsDialog.this.dismissDialog(this);

                    return true;
                }

                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent (MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    StatsDialog.this.dismissDialog(this);

                return true;
            }
        };

        TextView resultText = new TextView(this.context);
        resultText.setTextColor(0xFFFFFFFF);
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               this.theme.textSize);
        resultText.setText(message.subSequence(0, message.length()));
        resultText.setTypeface(Typeface.DEFAULT);
        resultText.setPadding(this.theme.gapSize.x,
                              this.theme.gapSize.y,
                              this.theme.gapSize.x,
                              this.theme.gapSize.y);
        resultText.setGravity(Gravity.CENTER);
        resultText.setBackgroundDrawable(new PaintDrawable(0));

        BorderedFrame resultBorder =
            new BorderedFrame(this.context, this.theme);
        resultBorder.addView(resultText);
        resultBorder.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout resultOverlay = new LinearLayout(this.context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh){
                super.onSizeChanged(w, h, oldw, oldh);

                if ((StatsDialog.this.theme.window.
                        getAttributes().flags &
                     WindowManager.LayoutParams.
                         FLAG_FULLSCREEN) == 0) { resultDialog.getWindow().clearFlags(WindowManager.LayoutParams.
                                     FLAG_FULLSCREEN); }
                else { resultDialog.getWindow().setFlags(WindowManager.LayoutParams.
                                      FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.
                                      FLAG_FULLSCREEN); }
            }
        };
        resultOverlay.setGravity(Gravity.CENTER);
        resultOverlay.addView(resultBorder);

        resultDialog.setContentView(resultOverlay);

        return resultDialog;
    }

    public void resetLayout ()
    {
        this.contentLayout.setBackgroundDrawable(StatsDialog.this.theme.backgroundDrawable);
        this.updateWindowLayout();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == 301) {
            this.dismiss();
            this.options.onCommand(301, v);
        } else if (v.getId() == 333)
            this.createMainMenuDialog().show();
        else if (v.getId() == 317) {
            final View panel = this.createOptionsPanel(StatsDialog.this.context);
            this.contentLayout.addView(panel);

            this.contentLayout.setInAnimation(this.slideInFromRight());

            this.contentLayout.setOutAnimation(this.slideOutToLeft());
            this.contentLayout.
                getOutAnimation().
                    setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationStart(Animation animation)
                {
                    StatsDialog.this.scrollView.
                        setVerticalScrollBarEnabled(false);
                    panel.requestFocus();
                }
            });

            this.contentLayout.showNext();
        }
    }

    @Override
    protected void onStart()
    {
        this.updateWindowLayout();
    }

    public StatsDialog(Context context, GameController opts)
    {
        super(context, R.style.Theme_Options);
        this.context = context;
        this.options = opts;
        this.theme = opts.renderer;
        this.paddingPx = this.theme.scaleValue(4);
        this.innerPadding = this.theme.scaleValue(4);
        this.strings = opts.getOptions().strings;
        this.contentLayout = new SequencedViewAnimator(context);

        this.contentLayout.setBackgroundDrawable(this.theme.backgroundDrawable);

        this.currentDialog = null;
        SolitaireGame game = opts.game;

        boolean hasDraw = game.isDrawThree(),
                showWonLost = game.getDifficulty() != 0,
                showWonLostDuration = game.getDifficulty() == 2;
        CommandBar contentView = new CommandBar(context,
                                              this.theme,
                                              this.strings.statsTitle(),
                                              this.strings.statsSubtitle());
        contentView.addButton(context, "", 301, 300, this);

        if (!this.theme.pending)
            contentView.addMenuButton(context, "", 317, 300, this);

        contentView.addMenuButton(context, "", 333, 300, this);

        final LockableScrollView scrollView = this.theme.createContentView(context);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        this.scrollView = scrollView;

        VerticalLayout scrollContent = new VerticalLayout(context);
        scrollContent.setOrientation(LinearLayout.VERTICAL);

        TextView header = this.createHeaderText(game.getState() == 0 ?
                                                        this.strings.gameHeader() :
                                                        this.strings.currentLabel());
        header.setPadding(this.theme.gapSize.x * 2,
                          this.theme.gapSize.y * 2,
                          this.theme.gapSize.x,
                          0);
        scrollContent.addView(header);

        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(this.theme.gapSize.x,
                         this.theme.gapSize.y,
                         this.theme.gapSize.x,
                         this.theme.gapSize.y);

        ViewGroup container = createRoundedFrame(
                                  context,
                                  this.theme.gap,
                                  this.theme.cardMargin);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        String time = game.getMoveCount() == 0 ? "--:--" :
                      BaseTableView.formatTime(game.getMoveCount(), false),
               name, value;

        name = this.strings.gameLabel();
        value = String.valueOf(game.getDeck().getGameNumber());
        ViewGroup statRow = this.createStatRow(name, value, 358);

        ViewGroup draw3TimeStatRow = this.createStatRow(this.strings.timeLabel(), time, 370);

        linearLayout.addView(statRow);

        if (game.getDifficulty() != 0) {
            if (game.getDifficulty() == 2) {
                statRow = this.createStatRow(this.strings.scoreLabel(), "", 349);
                linearLayout.addView(this.createDivider());
                linearLayout.addView(statRow);
            } else {
                value = String.valueOf(game.getScore());
                statRow = this.createStatRow(this.strings.scoreLabel(), value, 360);

                linearLayout.addView(this.createDivider());
                linearLayout.addView(statRow);
            }
        }

        if (game.isDrawThree()) {
            linearLayout.addView(this.createDivider());
            linearLayout.addView(draw3TimeStatRow);
        }

        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        container.addView(linearLayout);
        frame.addView(container);
        scrollContent.addView(frame);

        if (hasDraw || showWonLost) {
            header = this.createHeaderText(this.strings.bestHeader());
            header.setPadding(this.theme.gapSize.x * 2,
                              this.theme.gapSize.y * 2,
                              this.theme.gapSize.x,
                              0);
            scrollContent.addView(header);

            frame = new FrameLayout(context);
            frame.setPadding(this.theme.gapSize.x,
                             this.theme.gapSize.y,
                             this.theme.gapSize.x,
                             this.theme.gapSize.y);

            container = createRoundedFrame(
                            context,
                            this.theme.gap,
                            this.theme.cardMargin);

            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            if (showWonLost) {
                statRow = this.createStatRow(this.strings.scoreLabel(), "", 351);
                linearLayout.addView(statRow);
            }
            if (hasDraw) {
                if (showWonLost)
                    linearLayout.addView(this.createDivider());

                statRow = this.createStatRow(this.strings.timeLabel(), "", 350);
                linearLayout.addView(statRow);
            }

            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
            container.addView(linearLayout);
            frame.addView(container);
            scrollContent.addView(frame);
        }

        if (hasDraw ||
            (showWonLost && !showWonLostDuration)) {
            header = this.createHeaderText(this.strings.averageHeader());
            header.setPadding(this.theme.gapSize.x * 2,
                              this.theme.gapSize.y * 2,
                              this.theme.gapSize.x,
                              0);
            scrollContent.addView(header);

            frame = new FrameLayout(context);
            frame.setPadding(this.theme.gapSize.x,
                             this.theme.gapSize.y,
                             this.theme.gapSize.x,
                             this.theme.gapSize.y);

            container = createRoundedFrame(
                            context,
                            this.theme.gap,
                            this.theme.cardMargin);

            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            if (showWonLost && !showWonLostDuration) {
                statRow = this.createStatRow(this.strings.scoreLabel(), "", 373);
                linearLayout.addView(statRow);
            }

            if (hasDraw) {
                if (showWonLost && !showWonLostDuration)
                    linearLayout.addView(this.createDivider());

                statRow = this.createStatRow(this.strings.timeLabel(), "", 374);
                linearLayout.addView(statRow);
            }

            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
            container.addView(linearLayout);
            frame.addView(container);
            scrollContent.addView(frame);
        }

        header = this.createHeaderText(this.strings.gamesHeader());
        header.setPadding(this.theme.gapSize.x * 2,
                          this.theme.gapSize.y * 2,
                          this.theme.gapSize.x,
                          0);
        scrollContent.addView(header);

        frame = new FrameLayout(context);
        frame.setPadding(this.theme.gapSize.x,
                         this.theme.gapSize.y,
                         this.theme.gapSize.x,
                         this.theme.gapSize.y);

        container = createRoundedFrame(
                        context,
                        this.theme.gap,
                        this.theme.cardMargin);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup gamesWonStatRow = this.createStatRow(this.strings.wonLabel(), "", 352);
        ViewGroup gamesLostStatRow = this.createStatRow(this.strings.lostLabel(), "", 353);
        ViewGroup percentageStatRow = this.createStatRow(this.strings.percentageLabel(), "", 354);

        linearLayout.addView(gamesWonStatRow);
        linearLayout.addView(this.createDivider());
        linearLayout.addView(gamesLostStatRow);
        linearLayout.addView(this.createDivider());
        linearLayout.addView(percentageStatRow);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        container.addView(linearLayout);
        frame.addView(container);
        scrollContent.addView(frame);

        header = this.createHeaderText(this.strings.streaksHeader());
        header.setPadding(this.theme.gapSize.x * 2,
                          this.theme.gapSize.y * 2,
                          this.theme.gapSize.x,
                          0);
        scrollContent.addView(header);

        frame = new FrameLayout(context);
        frame.setPadding(this.theme.gapSize.x,
                         this.theme.gapSize.y,
                         this.theme.gapSize.x,
                         this.theme.gapSize.y);

        container = createRoundedFrame(
                        context,
                        this.theme.gap,
                        this.theme.cardMargin);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup winStatRow = this.createStatRow(this.strings.wonLabel(), "", 355);
        ViewGroup loseStatRow = this.createStatRow(this.strings.lostLabel(), "", 356);
        ViewGroup streakStatRow = this.createStatRow(this.strings.currentLabel(), "", 357);

        linearLayout.addView(winStatRow);
        linearLayout.addView(this.createDivider());
        linearLayout.addView(loseStatRow);
        linearLayout.addView(this.createDivider());
        linearLayout.addView(streakStatRow);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        container.addView(linearLayout);
        frame.addView(container);
        scrollContent.addView(frame);

        scrollView.addView(scrollContent);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        scrollView.setId(61000);
        contentView.setContent(scrollView);
        this.contentLayout.addView(contentView,
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        this.setContentView(this.contentLayout,
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                       ViewGroup.LayoutParams.FILL_PARENT));

        this.refreshStats();
    }
}
