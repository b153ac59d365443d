package app.anim;

import android.content.Context;
import android.widget.LinearLayout;

/** The panel a DrawerHost shows as its drawer; the view with the default id takes focus on open. */
public class DeckPanel extends LinearLayout {
	private int defaultView = NO_ID;

	public DeckPanel(Context context) {
		super(context);
	}

	public void setDefaultView(int id) {
		defaultView = id;
	}

	public int getDefaultView() {
		return defaultView;
	}
}
