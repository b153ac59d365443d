package app.anim;

import android.content.Context;
import android.widget.FrameLayout;

/** The cell a full-size button and its icon and label layout share. */
public class ButtonFrame extends FrameLayout {
    public ButtonFrame(Context context) {
        super(context);
    }
}
