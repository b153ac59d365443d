/*
 * Wraps a Button with a label and an icon inside a ButtonFrame, and greys all three together when
 * the button is disabled.
 */
package app.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.anim.ButtonFrame;
import app.model.BaseRenderer;

public class GreyableButton extends ButtonFrame
{
	public final Button button;
	public final TextView label;
	public final ImageView icon;
	@Override
	public void setEnabled(boolean enabled)
	{
		button.setEnabled(enabled);
		// Disabled text becomes translucent black (ARGB alpha 0x60) instead of white.
		label.setTextColor(enabled ? Color.WHITE : 0x60000000);
		// A null filter restores the icon's normal colours when re-enabled.
		ColorMatrixColorFilter filter = enabled ? null : BaseRenderer.fadeFilter;
		icon.setColorFilter(filter);
		super.setEnabled(enabled);
	}
	public GreyableButton(Context context)
	{
		this(context, new Button(context));
	}
	public GreyableButton(Context context, Button button)
	{
		super(context);
		this.button = button;
		label = new TextView(context);
		icon = new ImageView(context);
	}
}
