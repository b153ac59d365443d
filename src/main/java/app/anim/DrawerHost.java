package app.anim;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import app.model.BaseRenderer;

/**
 * The screen's root content: a full-size content view with a menu drawer that slides in at the
 * bottom. BACK and a touch outside the drawer close an open drawer; MENU, when the content leaves it
 * unhandled, toggles it, except while the attached animation sequence runs. Content input is never
 * held back.
 */
public class DrawerHost extends FrameLayout {
	private static final long SLIDE_DURATION = 200;

	private View content;
	private View drawer;
	private boolean open;
	private AnimationSequence sequence;

	public DrawerHost(Context context, int themeRes, BaseRenderer renderer) {
		super(new ContextThemeWrapper(context, themeRes));
	}

	/** Replaces the content; a view that still has a parent is taken from it first. */
	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		if (view != null) {
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public View getContent() {
		return content;
	}

	/** Replaces the drawer; the new one starts closed. */
	public void setDrawer(View view) {
		if (drawer != null)
			removeView(drawer);
		drawer = view;
		open = false;
		if (view != null) {
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			view.setVisibility(GONE);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	public View getDrawer() {
		return drawer;
	}

	public void setAnimationSequence(AnimationSequence sequence) {
		this.sequence = sequence;
	}

	public boolean isOpen() {
		return open;
	}

	/** Shows the drawer, sliding it in when animate is set, and focuses its default view. */
	public void open(boolean animate) {
		if (open || drawer == null)
			return;
		setDrawerOpen(true);
		if (animate)
			slide(1, 0);
		View focus = null;
		if (drawer instanceof DeckPanel && ((DeckPanel) drawer).getDefaultView() != NO_ID)
			focus = drawer.findViewById(((DeckPanel) drawer).getDefaultView());
		(focus != null ? focus : drawer).requestFocus();
	}

	/** Slides the drawer out and gives focus back to the content. */
	public void close() {
		if (!open)
			return;
		setDrawerOpen(false);
		// A view that is animating is still drawn after it is hidden, so it slides out.
		slide(0, 1);
		if (content != null)
			content.requestFocus();
	}

	/** Opens or closes the drawer at once, without sliding. */
	public void setDrawerOpen(boolean open) {
		this.open = open && drawer != null;
		if (drawer != null) {
			drawer.clearAnimation();
			drawer.setVisibility(this.open ? VISIBLE : GONE);
		}
	}

	private void slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(SLIDE_DURATION);
		drawer.startAnimation(animation);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int keyCode = event.getKeyCode();
		if (open && keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP)
				close();
			return true;
		}
		if (super.dispatchKeyEvent(event))
			return true;
		if (keyCode != KeyEvent.KEYCODE_MENU || drawer == null)
			return false;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
				&& (sequence == null || !sequence.isRunning())) {
			if (open)
				close();
			else
				open(true);
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A touch that starts outside the open drawer closes it and goes no further.
		if (open && event.getActionMasked() == MotionEvent.ACTION_DOWN
				&& (event.getY() < drawer.getTop() || event.getY() >= drawer.getBottom())) {
			close();
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes the rest of a gesture taken by onInterceptTouchEvent.
		return true;
	}
}
