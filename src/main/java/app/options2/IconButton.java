/*
 * Pairs a Button with a label and an icon, and shows the enabled state on all three. Disabled
 * greys the label to a translucent colour and fades the icon; enabled restores white text and
 * clears the filter. The views are only created here, not added.
 */
package app.options2;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import app.anim.ButtonFrame;
import app.model.BaseRenderer;

public class IconButton extends ButtonFrame {
    public final Button button;
    public final TextView label;
    public final ImageView icon;

    public IconButton(Context context) {
        this(context, new Button(context));
    }

    /**
     * Forwards the state to the inner button first, then to the frame itself.
     */
    @Override
    public void setEnabled(final boolean state_enabled) {
        button.setEnabled(state_enabled);
        if(state_enabled) {
            label.setTextColor(Color.WHITE);
            icon.setColorFilter(null);
        } else {
            label.setTextColor(0x60000000);
            icon.setColorFilter(BaseRenderer.fadeFilter);
        }

        super.setEnabled(state_enabled);
    }

    public IconButton(Context context, Button button) {
        super(context);
        this.button = button;
        this.label = new TextView(context);
        this.icon = new ImageView(context);
    }
}
