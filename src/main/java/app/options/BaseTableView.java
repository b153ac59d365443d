/*
 * Holds the state that input handling and the concrete board share, and offers static text
 * formatters. Each setter that changes the board's geometry (score side, zoom, size) ends in
 * resetTable, so the subclass lays the table out again from the new values. Callers tell the view
 * what happened through the abstract methods (drag, drop, pile changes, animations), and the
 * subclass draws from the same fields on the GL thread.
 */
package app.options;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.anim.AnimationSequence;
import app.model.BaseRenderer;

/**
 * The board's base: the game view and model it draws, the animation sequence the view advances,
 * the keyboard cursor, the zoom and the table size. The drawing, hit-testing and animations are
 * the concrete board's.
 */
public abstract class BaseTableView {
    protected final GameView view;
    protected final YukonGame model;
    public final BaseRenderer config;
    protected final AnimationSequence sequence;
    protected int cursorPile;
    protected boolean cursorHidden;
    protected int cursorSide;
    protected boolean suspended;
    private float zoom;
    private int tableWidth;
    private int tableHeight;

    public BaseTableView(GameView view, YukonGame model, BaseRenderer config) {
        this.view = view;
        this.model = model;
        this.config = config;
        // The sequence is created here and given to the view, so the view advances the same
        // animations the subclass queues on it.
        this.sequence = new AnimationSequence(view);
        // 1 means full size: GameTableView scales its cards by 0.7 + 0.3 * zoom, so 0 gives 70% of
        // the fitted width.
        this.zoom = 1.0F;
        this.cursorHidden = true;
        // Pile 4 is the first column in GameTableView's numbering, where 0..3 are foundations and
        // 4..10 the face-up columns.
        this.cursorPile = 4;
        view.setAnimationSequence(sequence);
    }

    public static String formatScore(int score) {
        return Integer.toString(score);
    }

    public static String formatMoney(int amount) {
        return Integer.toString(amount);
    }

    public static String formatCount(int seconds, boolean hours) {
        return formatTime(seconds, hours);
    }

    /** 125 s gives "2:05", or "02:05" when hours is set; minutes wrap at 1000. */
    public static String formatTime(int seconds, boolean hours) {
        // For example, 65 s with hours set gives minutes 1 and rest 5, so "01:05"; 60000 s gives
        // 1000 minutes, which wraps to "0:00".
        int minutes = (seconds / 60) % 1000;
        int rest = seconds % 60;
        return (minutes < 10 && hours ? "0" : "") + minutes + ":" + (rest < 10 ? "0" : "") + rest;
    }

    public final AnimationSequence getAnimation() {
        return sequence;
    }

    /** True only when the value changes. */
    public boolean setCursorHidden(boolean hidden) {
        // This does not repaint; the caller acts on the returned flag.
        boolean changed = cursorHidden != hidden;
        cursorHidden = hidden;
        return changed;
    }

    public int getCursorPile() {
        return cursorPile;
    }

    /** Ignored unless a game is dealt, held or loaded (states 1, 2, 4 and 5). */
    public void setCursorPile(int pile) {
        int state = model.getState();
        // Piles 0..10 are the foundations and columns; the hidden rows (11 and up) never take the
        // cursor.
        if ((state == 1 || state == 2 || state == 4 || state == 5) && pile >= 0 && pile < 11) {
            cursorPile = pile;
        }
    }

    /** The foundations' side: 0 left, 1 right. */
    public int getCursorSide() {
        return cursorSide;
    }

    public void setScoreMode(int side) {
        // The side changes the layout, so the table is laid out again.
        cursorSide = side;
        resetTable();
    }

    public float getZoom() {
        return zoom;
    }

    /** Clamped to 0..1. */
    public void setZoom(float zoom) {
        this.zoom = Math.max(0.0F, Math.min(zoom, 1.0F));
        // GameTableView's layout calls the base version with the zoom stored for the orientation
        // and returns at once, so the next layout runs inside this resetTable call.
        resetTable();
    }

    public int getTableWidth() {
        return tableWidth;
    }

    public int getTableHeight() {
        return tableHeight;
    }

    public void setSize(int width, int height) {
        tableWidth = width;
        tableHeight = height;
        resetTable();
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void pause() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
        // Frames may be stale after a pause, so one redraw is asked for straight away.
        repaint();
    }

    public void repaint() {
        view.requestRedraw();
    }

    public abstract Card getCursorCard();

    /**
     * GameTableView returns 100 when no pile lies under the point; strict leaves out the slack
     * around the piles.
     */
    public abstract int getPileAt(int x, int y, boolean strict);

    public abstract void startDrag(int x, int y);

    public abstract void dragTo(int x, int y);

    public abstract void cancelDrag();

    public abstract void dropAt(int x, int y);

    public abstract boolean isDragging();

    public abstract void invalidatePile(int pile);

    public abstract void refresh();

    public abstract void updateStatus();

    public abstract void resetTable();

    public abstract void clearSelection();

    public abstract void updateTheme();

    /**
     * GameTableView takes this value as the card back it draws.
     */
    public abstract void setHintCount(int back);

    public abstract void animateMove(int fromPile, int toPile, boolean undo, AnimationSequence.Callback callback);

    public abstract void animateDeal(AnimationSequence.Callback callback);

    public abstract void animateHints(MoveList moves, int[] counts, AnimationSequence.Callback callback);

    public abstract void animateWin(AnimationSequence.Callback callback);

    public abstract void skipAnimation();

    public abstract void stopAnimation();

    public abstract void onDialogClosed();

    public abstract void release();

    public abstract void update();

    public abstract void draw(GL10 gl);

    public abstract void surfaceCreated(GL10 gl, EGLConfig config);

    public abstract void surfaceChanged(GL10 gl, int width, int height);
}
