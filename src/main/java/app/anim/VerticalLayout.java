package app.anim;

import android.content.Context;
import android.widget.LinearLayout;

/** A LinearLayout that stacks its rows. */
public class VerticalLayout extends LinearLayout {
    public VerticalLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
