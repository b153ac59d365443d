package app.options2;

import android.graphics.Bitmap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.anim.AnimationSequence;
import app.model.BaseRenderer;
import app.model.Insets;
import app.model.Offset;
import app.model.Size;

/**
 * Base of the Spider board renderer: the view size and orientation (0 landscape, 1 portrait), the
 * card scale, the selected pile, the animation lock and the shared animation sequence. The GL
 * drawing, layout, hit testing and animations are the subclass's.
 */
public abstract class BoardBase {
	protected final SpiderGameView host;
	protected final GameState game;
	protected final BaseRenderer renderer;
	protected final AnimationSequence animationSequence;

	protected int orientation;
	protected int activePile;
	protected boolean locked = true;
	protected int fanStepX;
	protected int pileStepX;
	protected int wasteTotalWidth;

	protected Size cardSize = new Size(0, 0);
	protected Size pileSize = new Size(0, 0);
	protected Size slotOffset = new Size(0, 0);
	protected final Size wasteSize = new Size(0, 0);
	protected final Offset wastePosition = new Offset(0, 0);

	private int width;
	private int height;
	private float scale = 1.0f;

	public BoardBase(SpiderGameView host, GameState game, BaseRenderer renderer) {
		this.host = host;
		this.game = game;
		this.renderer = renderer;
		this.animationSequence = new AnimationSequence(host);
	}

	public abstract void onShow();
	public abstract void onHide();
	public abstract void onSurfaceChanged(GL10 gl, int width, int height);
	public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);
	public abstract void releaseResources();
	public abstract void markBoardDirty();
	public abstract void onTap(int x, int y);
	public abstract void setCardFaceStyle(int style);
	public abstract void requestRebuild();
	public abstract void relayoutAll();
	public abstract void markPileDirty(int pile);
	public abstract void onDoubleTap(int x, int y);
	public abstract void loadTextures();
	public abstract void cancelAnimations();
	public abstract Bitmap renderSnapshot(int width, int height, boolean drawBadge);
	public abstract Card getHoveredCard();
	public abstract int findPileAt(int x, int y, boolean cardsOnly);
	public abstract void onDrag(int x, int y);
	public abstract void onDragEnd();
	public abstract boolean isAnimating();
	public abstract boolean isDragging();
	public abstract void onFlush();
	public abstract void onDraw(GL10 gl);
	public abstract void animateSlide(int pile, boolean reverse, AnimationSequence.Callback callback);
	public abstract void animateDeal(boolean forward, AnimationSequence.Callback callback);
	public abstract void animateFan(AnimationSequence.Callback callback);
	public abstract void animateSequence(TripletList moves, int[] counts, AnimationSequence.Callback callback);
	public abstract void animateMove(int pile, int target, boolean faceUp, AnimationSequence.Callback callback);

	/** Clamps the card scale to 0..1, stores it and returns it. */
	public float applyScale(float scale) {
		this.scale = Math.max(0.0f, Math.min(scale, 1.0f));
		return this.scale;
	}

	public float getScale() {
		return scale;
	}

	public void resetLayout(int orientation, int restartFlag) {
		this.orientation = orientation;
	}

	/** The subclass lays the board out for the current screen size. */
	protected void recomputeLayout() {
	}

	/** The view got a new size: its orientation follows, and the layout starts over. */
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		resetLayout(width > height ? 0 : 1, 0);
	}

	public int viewWidth() {
		return width;
	}

	public int viewHeight() {
		return height;
	}

	/** 0 landscape (stock and suits shown in the menu bar's deck), 1 portrait. */
	public int getLayoutMode() {
		return orientation;
	}

	public static boolean containsPoint(int px, int py, Insets insets) {
		// right and bottom are used as width and height, and the far edges are excluded.
		return px >= insets.left && py >= insets.top && px < insets.left + insets.right && py < insets.top + insets.bottom;
	}

	public static String formatTime(long time, boolean pad) {
		long minutes = (time / 60) % 1000;
		long seconds = time % 60;
		String s = (((minutes < 10) && pad) ? "0" : "") + minutes + ":";
		return ((seconds < 10) ? s + "0" : s) + seconds;
	}

	/** The selection highlight blinks off; it is drawn steadily. */
	public boolean isHighlighted() {
		return false;
	}

	public void markPileChanged(int pile) {
		markPileDirty(pile);
	}

	public void updateView() {
		host.requestRedraw();
	}

	public void refreshView() {
		host.requestRedraw();
	}

	public void prepareAnimation() {
		host.requestRedraw();
	}

	public void resetAnimationState() {
		host.requestRedraw();
	}

	/** Locks (hides the selection cursor) or unlocks it; true when that changed anything. */
	public boolean setAnimationsLocked(boolean locked) {
		final boolean changed = this.locked != locked;
		this.locked = locked;
		return changed;
	}

	/** Textures follow new card settings: marked stale, then reloaded on the GL thread. */
	public void reloadResources() {
		markBoardDirty();
		loadTextures();
	}

	public AnimationSequence getAnimationSequence() {
		return animationSequence;
	}

	public void selectPile(int pile) {
		activePile = pile;
	}

	public int getSelectedPile() {
		return activePile;
	}

	public void stopTimers() {
		cancelAnimations();
	}

	/** The win dialog closed: a win fan still running stops, so the dialog's action is not ignored. */
	public void clearDialogState() {
		if (animationSequence.isRunning())
			animationSequence.stop();
		refreshView();
	}

	public void dispose() {
		if (animationSequence.isRunning())
			animationSequence.stop();
	}
}
