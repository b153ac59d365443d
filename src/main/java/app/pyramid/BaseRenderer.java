package app.pyramid;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.anim.AnimationSequence;
import app.gl.GLAnimationSequence;
import app.model.Insets;
import app.model.Offset;
import app.model.ScreenConfig;
import app.model.Size;

public abstract class BaseRenderer
{
	public final ScreenConfig config;
	public abstract void refreshContent();
	public abstract void refreshLayout();
	public abstract boolean isAnimating();
	public abstract boolean isReady();
	public abstract void onPause();
	public abstract void onResume();
	/* returns whether the active state changed */
	public boolean updateActive(boolean active)
	{
		final boolean changed = this.active != active;
		this.active = active;
		return changed;
	}
	protected void updateViewport()
	{
		viewport.width = getWidth();
		viewport.height = getHeight();
	}
	public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);
	public abstract void onSurfaceChanged(GL10 gl, int width, int height);
	public abstract void run();
	public abstract void dispose();
	public abstract void queueCallback(AnimationSequence.Callback callback);
	public abstract void reset();
	public abstract void onDraw();
	public abstract void drawFrame(GL10 gl);
	public abstract void placeItems(Move move, int[] ids, AnimationSequence.Callback callback);
	public abstract void moveItem(int moveIndex, int direction, boolean finish, AnimationSequence.Callback item);
	public abstract Offset getItemAt(int index, boolean inverse);
	public abstract void onTouchDown(int x, int y);
	public abstract void onTouchMove(int x, int y);
	public abstract void onTouchUp(int x, int y);
	public abstract void onModeChanged(int mode);
	public abstract void onIndexChanged(int index);
	public abstract void onActiveChanged(boolean active);
	public abstract void onFocusChanged(boolean focused);
	public abstract void clearQueue();
	public boolean isViewFocused()
	{
		// Requires both the view's focus and its window's focus.
		return view.isFocused() && view.hasWindowFocus();
	}
	public void requestRedraw()
	{
		view.requestRedraw();
	}
	public void requestUpdate()
	{
		view.requestUpdate();
	}
	public abstract int findIndex(int x, int y, boolean reverse);
	private float scale = 1.0f;
	protected int scrollOffset;
	/**
	 * Formats seconds as m:ss, with minutes wrapping at 1000. pad zero-fills minutes below 10. For
	 * example, 75 gives "1:15", or "01:15" with pad, and 65 gives "1:05".
	 */
	public static String formatTime(int time, boolean pad)
	{
		int minutes = (time / 60) % 1000;
		int seconds = time % 60;
		String s = (((minutes < 10) && pad) ? "0" : "") + minutes + ":";
		return ((seconds < 10) ? s + "0" : s) + seconds;
	}
	public static boolean contains(int px, int py, Insets insets)
	{
		// right and bottom are used as width and height, and the far edges are excluded. With left
		// 10 and right 20, x from 10 to 29 is inside.
		return px >= insets.left && py >= insets.top && px < insets.left + insets.right && py < insets.top + insets.bottom;
	}
	/**
	 * Clamps to the range 0 to 1 and returns the stored value.
	 */
	public float setScale(float s) { return scale = Math.max(0, Math.min(s, 1)); }
	public void onSizeChanged(int width, int height) {
		if (viewport.width != width || viewport.height != height)
		{
			
		}
	}

	/* model/view interface */
	protected int viewMode;
	protected final GameState model;
	protected final PyramidGameView view;
	private final Size viewport;
	protected int currentIndex;
	protected final AnimationSequence sequencer;
	protected boolean active;
	public BaseRenderer(final PyramidGameView view, final GameState model, ScreenConfig config)
	{
		this.view = view;
		this.model = model;
		this.config = config;
		viewport = new Size(0, 0);
		sequencer = new GLAnimationSequence(view);
		active = false;
	}
	
	/**
	 * Keeps running steps until none are pending, so steps queued while draining also run.
	 */
	public final void drainSequencer()
	{
		while (sequencer.hasPending())
		{
			sequencer.runNext();
		}
	}
	public final AnimationSequence getSequencer() { return sequencer; }
	public void setViewMode(int mode) {
		final int state = model.getState();
		// The mode is changed only in model states 1, 2 and 6; in any other state the call is
		// ignored.
		if (state == 1 || state == 2 || state == 6)
			viewMode = mode;
	}
	public void setCurrentIndex(int index) {
		// The viewport is refreshed only when the index actually changes.
		final boolean changed = currentIndex != index;
		currentIndex = index;
		if (changed)
			updateViewport();
	}
	public int getViewMode() { return viewMode; }
	public int getHeight() { return view.getHeight(); }
	public int getCurrentIndex() { return currentIndex; }
	public int getWidth() { return view.getWidth(); }
	public float getScale() { return scale; }
}
