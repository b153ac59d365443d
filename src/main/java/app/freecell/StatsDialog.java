package app.freecell;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game.CommandBar;
import app.lang.LocalizedStrings;
import app.model.BaseRenderer;

import com.obvora.patience.ads.R;

/**
 * The statistics screen over the engine's getStats(): wins, losses, streaks, points, moves and
 * scores. Its reset button (302) asks the view to clear them; closing reports 301.
 */
public class StatsDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final FreecellView view;
    private final BaseRenderer host;
    private final LinearLayout rows;

    public StatsDialog(Context context, FreecellView view) {
        super(context, R.style.Theme_Options);
        this.view = view;
        this.host = view.host;
        LocalizedStrings strings = view.getOptions().locale;

        CommandBar panel = new CommandBar(context, host, strings.statisticsTitle());
        panel.addButton(context, "", 301, 300, this);
        panel.addMenuButton(context, strings.statReset(), 302, 300, this);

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
        } else {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        view.handleCommand(301, null);
    }
}
