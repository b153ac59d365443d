/*
 * A scroll view that stops intercepting the rest of a gesture once lockTouch is called. The next
 * ACTION_DOWN clears the lock.
 */
package app.anim;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {
	private boolean touchLocked;

	public LockableScrollView(Context context) {
		super(context);
	}

	public void lockTouch() {
		touchLocked = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			touchLocked = false;
		else if (touchLocked)
			return false;
		return super.onInterceptTouchEvent(event);
	}
}
