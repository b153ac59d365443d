package app.freecell;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game.CommandBar;
import app.lang.LocalizedStrings;
import app.model.BaseRenderer;

import com.obvora.patience.ads.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The statistics screen over the engine's getStats(): wins, losses, streaks, points, moves and
 * scores. Its reset button (302) asks the view to clear them; export (330) and import (331) keep
 * them on the statistics server under a code, as the other games do; closing reports 301.
 */
public class StatsDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final FreecellView view;
    private final BaseRenderer host;
    private final LinearLayout rows;
    private Dialog message;

    public StatsDialog(Context context, FreecellView view) {
        super(context, R.style.Theme_Options);
        this.view = view;
        this.host = view.host;
        LocalizedStrings strings = view.getOptions().locale;

        CommandBar panel = new CommandBar(context, host, strings.statisticsTitle());
        panel.addButton(context, "", 301, 300, this);
        // the bar shows icons only: base 298 takes the reset cell (4) for 302
        panel.addMenuButton(context, strings.statReset(), 302, 298, this);
        panel.addMenuButton(context, strings.importLabel(), 331, 300, this);
        panel.addMenuButton(context, strings.exportLabel(), 330, 300, this);

        FrameLayout frame = createRoundedFrame(context, host.gap, host.cardMargin);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        frame.addView(rows);
        LinearLayout page = new LinearLayout(context);
        page.setPadding(host.gap, host.gap, host.gap, host.gap);
        page.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.setContent(page);
        panel.setBackgroundDrawable(host.backgroundDrawable);
        refresh();
        setContentView(panel);
        setOnDismissListener(this);
    }

    /** A frame with a translucent rounded border of the given corner radius and width. */
    public static FrameLayout createRoundedFrame(Context context, float radius, int padding) {
        float[] outer = new float[8];
        float[] inner = new float[8];
        for (int i = 0; i < 8; i++) {
            outer[i] = radius;
            inner[i] = radius - padding;
        }
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outer, new RectF(padding, padding, padding, padding), inner));
        drawable.getPaint().setColor(0x40FFFFFF);
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundDrawable(drawable);
        frame.setPadding(padding, padding, padding, padding);
        return frame;
    }

    /** The rows' text, one label and value each, from the engine's statistics. */
    public String[][] lines() {
        LocalizedStrings s = view.getOptions().locale;
        long[] stats = view.game.getStats();
        long games = stats[0] + stats[1];
        return new String[][] {
            { s.statWins(), String.valueOf(stats[0]) },
            { s.statLosses(), String.valueOf(stats[1]) },
            { s.statWinRate(), games == 0 ? "-" : (stats[0] * 100 / games) + "%" },
            { s.statLongestWins(), String.valueOf(stats[2]) },
            { s.statLongestLosses(), String.valueOf(stats[3]) },
            { s.statCurrentStreak(), String.valueOf(stats[4]) },
            { s.statPoints(), String.valueOf(stats[5]) },
            { s.statFewestMoves(), stats[6] == 0 ? "-" : String.valueOf(stats[6]) },
            { s.statAverageMoves(), stats[9] == 0 ? "-" : String.valueOf(stats[8] / stats[9]) },
            { s.statLowestScore(), stats[7] == 0 ? "-" : String.valueOf(stats[7]) },
            { s.statAverageScore(), stats[11] == 0 ? "-" : String.valueOf(stats[10] / stats[11]) },
        };
    }

    public void refresh() {
        rows.removeAllViews();
        Context context = getContext();
        String[][] lines = lines();
        for (int i = 0; i < lines.length; ++i) {
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundDrawable(new PaintDrawable(0x40FFFFFF));
                rows.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, host.scaleValue(1)));
            }
            LinearLayout row = new LinearLayout(context);
            row.setPadding(host.paddingSmall, host.paddingSmall, host.paddingSmall, host.paddingSmall);
            row.addView(label(context, lines[i][0], Gravity.LEFT), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(label(context, lines[i][1], Gravity.RIGHT), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rows.addView(row);
        }
    }

    private TextView label(Context context, String text, int gravity) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(0xFFFFFFFF);
        label.setGravity(gravity);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        return label;
    }

    @Override
    public void onClick(View button) {
        if (button.getId() == 302) {
            view.handleCommand(302, button);
        } else if (button.getId() == 330) {
            send(null);
        } else if (button.getId() == 331) {
            askCode();
        } else {
            dismiss();
        }
    }

    /** A message over the statistics in place of the one shown before. */
    private void showMessage(String text) {
        if (message != null) {
            message.dismiss();
        }
        message = view.showMessage(text, false, true, new int[] { -3 }, new String[] { view.getOptions().locale.buttonOk() });
    }

    /** The code dialog: the code an export gave, then Cancel (301) or Import (331). */
    private void askCode() {
        Context context = getContext();
        LocalizedStrings strings = view.getOptions().locale;
        final Dialog dialog = new Dialog(context, view.fullscreen() ? R.style.Theme_Popup_Fullscreen : R.style.Theme_Popup);
        final EditText code = new EditText(context);
        code.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        code.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        code.setGravity(Gravity.CENTER);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
                if (button.getId() == 331) {
                    send(code.getText().toString());
                }
            }
        };
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = host.scaleValue(8);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(label(context, strings.importPrompt(), Gravity.CENTER));
        layout.addView(code);
        dialog.setContentView(view.framedWithButtons(context, layout, new int[] { 301, 331 },
                new String[] { strings.buttonCancel(), strings.importLabel() }, listener));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Exports the statistics (code null) or imports those kept under code, as the other games do:
     * a POST of FreeCell's number at the server (ours to choose: Klondike has 6, Yukon 18, Golf 19),
     * 1, then the length and bytes of saveStats or the code. An export answers the code, an import
     * the statistics, which are shown and saved; 404 means no statistics under that code.
     */
    private void send(final String code) {
        final LocalizedStrings strings = view.getOptions().locale;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            DataOutputStream output = new DataOutputStream(buffer);
            output.writeInt(17);
            output.writeInt(1);
            if (code == null) {
                ByteArrayOutputStream stats = new ByteArrayOutputStream();
                view.game.saveStats(new DataOutputStream(stats));
                output.writeInt(stats.size());
                stats.writeTo(output);
            } else {
                output.writeUTF(code);
            }
        } catch (IOException e) {
            // streams in memory do not fail
        }
        final byte[] payload = buffer.toByteArray();
        showMessage(code == null ? strings.exportingMessage() : strings.importingMessage());
        new Thread() {
            @Override
            public void run() {
                String text = null;
                byte[] data = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL("https://m.solitaire-stats.example/stats/" + (code == null ? "export/" : "import/")).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setRequestProperty("Content-Length", String.valueOf(payload.length));
                    connection.setRequestProperty("User-Agent", host.buildUserAgent());
                    OutputStream output = connection.getOutputStream();
                    output.write(payload);
                    output.close();
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        text = status == HttpURLConnection.HTTP_NOT_FOUND && code != null ? strings.notFoundMessage() : strings.serverErrorMessage();
                    } else if (code == null) {
                        String key = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                        text = strings.exportDoneMessage().replace("\u0001", key);
                    } else {
                        try {
                            data = BaseRenderer.readAll(connection.getInputStream());
                        } catch (IOException e) {
                            text = strings.serverErrorMessage();
                        }
                    }
                } catch (Exception e) {
                    text = strings.connectionErrorMessage();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String result = text;
                final byte[] received = data;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        String shown = result != null || received == null || applyStats(received) ? result : strings.serverErrorMessage();
                        if (shown != null) {
                            showMessage(shown);
                            return;
                        }
                        message.dismiss();
                        refresh();
                        view.saveStore();
                    }
                });
            }
        }.start();
    }

    /** Loads received statistics; loadStats leaves the previous ones if they cannot be read whole. */
    private boolean applyStats(byte[] data) {
        try {
            view.game.loadStats(new DataInputStream(new ByteArrayInputStream(data)));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        view.handleCommand(301, null);
    }
}
