package app.options2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvora.patience.ads.R;

import app.anim.BorderedFrame;
import app.game.CommandBar;
import app.model.BaseRenderer;
import app.text.LabelSet;

/**
 * The statistics of the five variants: games won and lost, streaks and best results. The bar's
 * back button (301) closes it, share (317) sends the current variant's figures and reset (304)
 * clears every variant after a confirmation.
 */
public class StatisticsDialog extends Dialog implements View.OnClickListener
{
	private final SpiderGameView host;
	private final BaseRenderer renderer;
	private final LabelSet labels;
	private final CommandBar bar;
	private final LinearLayout column;

	public StatisticsDialog(Context context, SpiderGameView host)
	{
		super(context, R.style.Theme_Options);
		this.host = host;
		this.renderer = host.host;
		this.labels = host.getOptions().labels;

		bar = new CommandBar(context, renderer, labels.statisticsTitle());
		bar.setBackgroundDrawable(renderer.backgroundDrawable);
		bar.addButton(context, "", 301, 300, this);
		if (!renderer.pending)
			bar.addMenuButton(context, "", 317, 300, this);
		bar.addMenuButton(context, "", 304, 300, this);

		ScrollView scroll = renderer.createContentView(context);
		column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(column);
		fillRows();
		bar.setContent(scroll);
		setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private String[] variantNames()
	{
		return new String[] { labels.variantLabel1(), labels.variantLabel2(), labels.variantLabel3(),
				labels.variantLabel4(), labels.variantLabel5() };
	}

	/** The figures of one variant, in the order of rowNames(). */
	private String[] values(int variant)
	{
		long[] s = host.game.getStats(variant);
		long played = s[0] + s[1];
		return new String[] {
				String.valueOf(s[0]),
				String.valueOf(s[1]),
				played == 0 ? "-" : String.valueOf(s[0] * 100 / played),
				String.valueOf(s[2]),
				String.valueOf(s[3]),
				String.valueOf(s[4]),
				s[0] == 0 ? "-" : String.valueOf(s[5]),
				s[6] == 0 ? "--:--" : BoardBase.formatTime(s[6], false),
				s[7] == 0 ? "-" : String.valueOf(s[7]) };
	}

	private String[] rowNames()
	{
		return new String[] { labels.gamesWonLabel(), labels.gamesLostLabel(), labels.winRateLabel(),
				labels.winStreakLabel(), labels.lossStreakLabel(), labels.currentStreakLabel(),
				labels.bestPointsLabel(), labels.bestTimeLabel(), labels.fewestMovesLabel() };
	}

	private TextView createText(String text, int color)
	{
		TextView view = new TextView(getContext());
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, renderer.textSize);
		view.setTypeface(Typeface.DEFAULT);
		view.setText(text);
		return view;
	}

	private void fillRows()
	{
		column.removeAllViews();
		String[] names = rowNames();
		String[] variants = variantNames();
		for (int v = 0; v < variants.length; v++)
		{
			TextView title = createText(variants[v], 0xffffffff);
			title.setPadding(renderer.gapSize.x * 2, renderer.gapSize.y * 2, renderer.gapSize.x, 0);
			column.addView(title);
			LinearLayout rows = new LinearLayout(getContext());
			rows.setOrientation(LinearLayout.VERTICAL);
			rows.setPadding(renderer.gapSize.x * 2, renderer.gapSize.y, renderer.gapSize.x * 2, renderer.gapSize.y);
			String[] values = values(v);
			for (int i = 0; i < names.length; i++)
			{
				LinearLayout row = new LinearLayout(getContext());
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.addView(createText(names[i], 0xffffffff), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				TextView value = createText(values[i], 0xafffffff);
				value.setId(60100 + v * 10 + i);
				row.addView(value);
				rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, renderer.buttonHeight));
			}
			column.addView(rows);
		}
	}

	public void refreshLayout()
	{
		bar.setBackgroundDrawable(renderer.backgroundDrawable);
	}

	private void share()
	{
		int variant = host.game.getVariant();
		String[] names = rowNames();
		String[] values = values(variant);
		StringBuilder figures = new StringBuilder();
		for (int i = 0; i < names.length; i++)
			figures.append(i == 0 ? "" : ", ").append(names[i]).append(' ').append(values[i]);
		String text = SpiderGameView.replacePlaceholder(labels.shareStatisticsText(), "\u0001", variantNames()[variant]);
		text = SpiderGameView.replacePlaceholder(text, "\u0002", figures.toString());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try
		{
			getContext().startActivity(Intent.createChooser(intent, labels.chooserTitle()));
		}
		catch (Exception e)
		{
			// sharing is optional
		}
	}

	/** Asks before every variant's statistics are cleared. */
	public Dialog createResetDialog()
	{
		int theme = (renderer.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(getContext(), theme);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = createText(labels.resetStatsText(), 0xffffffff);
		text.setGravity(Gravity.CENTER);
		text.setPadding(renderer.gapSize.x, renderer.gapSize.y, renderer.gapSize.x, renderer.gapSize.y);
		layout.addView(text);
		LinearLayout buttons = new LinearLayout(getContext());
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (view.getId() == 2)
				{
					host.game.resetStats();
					fillRows();
				}
				dialog.dismiss();
			}
		};
		buttons.addView(host.createCardButton(getContext(), labels.backLabel(), renderer.iconSheet, renderer.iconSize, 1, 0, listener, Gravity.CENTER), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
		buttons.addView(host.createCardButton(getContext(), labels.resetLabel(), renderer.iconSheet, renderer.iconSize, 2, 0, listener, Gravity.CENTER), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
		layout.addView(buttons);
		ViewGroup frame = new BorderedFrame(getContext(), renderer);
		frame.addView(layout);
		LinearLayout outer = new LinearLayout(getContext());
		outer.setGravity(Gravity.CENTER);
		outer.addView(frame);
		dialog.setContentView(outer);
		return dialog;
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == 301)
		{
			dismiss();
			host.onCommand(301, view);
		}
		else if (view.getId() == 317)
			share();
		else if (view.getId() == 304)
			createResetDialog().show();
	}
}
