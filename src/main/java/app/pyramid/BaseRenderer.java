/*
 * Holds the view-side state that the pyramid game's renderers share, and declares the rendering,
 * animation and input hooks that each concrete renderer supplies. The constructor ties one
 * instance to a game view, a game state and a display object, and creates the animation sequencer.
 * Changing the current index copies the view's pixel size into the viewport. Redraw requests and
 * focus checks go straight to the game view.
 */
package app.pyramid;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.anim.AnimationSequence;
import app.model.Insets;
import app.model.Offset;
import app.model.Size;

public abstract class BaseRenderer
{
	public final app.model.BaseRenderer display;
	public abstract void markTexturesDirty();
	public abstract void invalidateBackground();
	public abstract boolean isAnimating();
	public abstract boolean isDragging();
	public abstract void onViewPaused();
	public abstract void onViewResumed();
	/* returns whether the frozen state changed */
	public boolean setFrozen(boolean frozen)
	{
		final boolean changed = this.frozen != frozen;
		this.frozen = frozen;
		return changed;
	}
	protected void updateLayout()
	{
		viewport.width = viewWidth();
		viewport.height = viewHeight();
	}
	public abstract void surfaceCreated(GL10 gl, EGLConfig config);
	public abstract void surfaceChanged(GL10 gl, int width, int height);
	public abstract void reloadTextures();
	public abstract void surfaceDestroyed();
	public abstract void animateDeal(AnimationSequence.Callback callback);
	public abstract void endDrag();
	public abstract void onViewShown();
	public abstract void drawFrame(GL10 gl);
	public abstract void animateMoves(CardStack moves, int[] ids, AnimationSequence.Callback callback);
	public abstract void animateTransfer(int moveIndex, int direction, boolean finish, AnimationSequence.Callback item);
	public abstract Offset pilePosition(int index, boolean inverse);
	public abstract void onPress(int x, int y);
	public abstract void onDrag(int x, int y);
	public abstract void onTap(int x, int y);
	public abstract void setCardBack(int mode);
	public abstract void invalidatePile(int index);
	public abstract void invalidateBoard(boolean frozen);
	public abstract void relayout(boolean focused);
	public abstract void cancelAnimations();
	public boolean isHighlighting()
	{
		return view.isFocused() && view.hasWindowFocus();
	}
	public void requestRender()
	{
		view.requestRedraw();
	}
	public void requestRenderNow()
	{
		view.renderFrame();
	}
	public abstract int pileAt(int x, int y, boolean reverse);
	private float scale = 1.0f;
	protected int orientation;
	/**
	 * Minutes wrap at 1000 and seconds always have two digits, while pad adds a leading zero to
	 * single-digit minutes: 125 gives 02:05 with pad and 2:05 without.
	 */
	public static String formatTime(int time, boolean pad)
	{
		int minutes = (time / 60) % 1000;
		int seconds = time % 60;
		String s = (((minutes < 10) && pad) ? "0" : "") + minutes + ":";
		return ((seconds < 10) ? s + "0" : s) + seconds;
	}
	/**
	 * Treats right and bottom as extents added to left and top, with the start edge inclusive and
	 * the end edge exclusive.
	 */
	public static boolean contains(int px, int py, Insets insets)
	{
		return px >= insets.left && py >= insets.top && px < insets.left + insets.right && py < insets.top + insets.bottom;
	}
	/**
	 * Clamps to the range 0 to 1 and returns the stored value, so 1.5 stores 1.0 and -0.2 stores
	 * 0.
	 */
	public float setCardScale(float s) { return scale = Math.max(0, Math.min(s, 1)); }
	public void onRelease(int width, int height) {
		if (viewport.width != width || viewport.height != height)
		{
			
		}
	}

	/* model/view interface */
	protected int selectedPile;
	protected final GameState game;
	protected final PyramidGameView view;
	private final Size viewport;
	protected int side;
	protected final AnimationSequence sequence;
	protected boolean frozen;
	public BaseRenderer(final PyramidGameView view, final GameState game, app.model.BaseRenderer display)
	{
		this.view = view;
		this.game = game;
		this.display = display;
		// Starts at 0 by 0 and is filled in only by updateLayout.
		viewport = new Size(0, 0);
		sequence = new AnimationSequence(view);
		frozen = false;
	}
	
	/**
	 * Runs queued animation steps in this thread, one after another, until the sequencer reports
	 * that none are pending.
	 */
	public final void drainSequencer()
	{
		while (sequence.hasPending())
		{
			sequence.runNext();
		}
	}
	public final AnimationSequence getSequencer() { return sequence; }
	/**
	 * The value is kept only while the game reports mode 1, 2 or 6; in any other mode the call is
	 * ignored and the previous target stays.
	 */
	public void setTargetPile(int mode) {
		final int state = game.getMode();
		if (state == 1 || state == 2 || state == 6)
			selectedPile = mode;
	}
	/**
	 * The viewport is refreshed only when the index actually changes, so repeated calls with the
	 * same value do no layout work.
	 */
	public void setCurrentIndex(int index) {
		final boolean changed = side != index;
		side = index;
		if (changed)
			updateLayout();
	}
	public int getViewMode() { return selectedPile; }
	public int viewHeight() { return view.getHeight(); }
	public int getCurrentIndex() { return side; }
	public int viewWidth() { return view.getWidth(); }
	public float getScale() { return scale; }
}
