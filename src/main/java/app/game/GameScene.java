/*
 * Base class for a game screen that renders through GL callbacks and reacts to touch, command and
 * animation events declared as abstract hooks. It holds the host view, the controller, the
 * renderer config, a cached view size, a clamped scale and an AnimationSequence built on the host.
 * It also provides shared helpers for formatting numbers and times and for rectangle hit tests.
 */
package app.game;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.anim.AnimationSequence;
import app.model.BaseRenderer;
import app.model.Insets;
import app.model.Size;

public abstract class GameScene {
    protected final GameView host;
    protected final SolitaireGame controller;
    protected int renderMode;
    public final BaseRenderer config;
    private final Size size;
    /**
     * Written only by setPendingState, and only while the controller is in state 1, 2 or 4.
     */
    protected int pendingState;
    protected boolean running;
    private float scale;
    protected int flags;
    protected final AnimationSequence eventQueue;

    public GameScene(GameView host, SolitaireGame controller, BaseRenderer config) {
        this.scale = 1.0F;
        this.host = host;
        this.controller = controller;
        this.config = config;
        this.size = new Size(0, 0);
        this.eventQueue = new AnimationSequence(host);
        this.running = false;
    }

    public static String intToString(int number) {
        return Integer.toString(number);
    }

    /**
     * Example: 125 seconds gives 2 minutes and 5 seconds, which is "02:05" when hours is true and
     * "2:05" when it is false. Minutes wrap at 1000, so 60000 seconds shows as "00:00" with hours
     * true.
     */
    public static String formatTime(int seconds, boolean hours) {
        String mins = "";
        int numMins = seconds / 60;
        int numSecs = seconds % 60;
        numMins %= 1000;
        if (numMins < 10 && hours) {
            mins = mins + "0";
        }

        mins = mins + numMins;
        mins = mins + ":";
        if (numSecs < 10) {
            mins = mins + "0";
        }

        mins = mins + numSecs;
        return mins;
    }

    /**
     * Here right and bottom act as width and height. With left 10 and right 20, x hits from 10
     * through 29, and the far edges are excluded.
     */
    public static boolean hitTest(int x, int y, Insets bounds) {
        return bounds.left <= x &&
        bounds.top <= y &&
        x < bounds.left + bounds.right &&
        y < bounds.top + bounds.bottom;
    }

    public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

    public abstract void onEnter();

    public abstract void onExit();

    public abstract void releaseDrag(int x, int y);

    public abstract void onCommand(int command);

    public abstract void onReset();

    public abstract void onUpdate();

    public abstract void onSelect(int index);

    public abstract void resetCards(boolean relayout);

    public abstract void onRestart();

    public abstract void redraw();

    public abstract void applySettings();

    public abstract void onEvent(AnimationSequence.Callback callback);

    public abstract void onMove(MoveList moves, int[] dest, AnimationSequence.Callback callback);

    public abstract void onTouch(int x, int y, boolean b, AnimationSequence.Callback callback);

    public abstract void onDown(int x, int y);

    public abstract void onUp(int x, int y);

    public abstract void onTick();

    public abstract int findCardAt(int x, int y, boolean b);

    public abstract boolean isGameOver();

    public abstract boolean canUndo();

    public abstract void onResume();

    public abstract void updateLayout();

    public abstract void onDrawFrame(GL10 gl);

    public abstract void onFinish();

    public abstract void onCancel();

    public abstract void onSurfaceChanged(GL10 gl, int width, int height);

    /**
     * Asks the host for a redraw.
     */
    public void startLoop() {
        this.host.requestRedraw();
    }

    /**
     * Has the host render a frame.
     */
    public void stopLoop() {
        this.host.renderFrame();
    }

    /**
     * Returns true only when the flag actually flips, so callers can act on transitions alone.
     */
    public boolean updateRunning(boolean run) {
        boolean runChanged = this.running != run;
        this.running = run;
        return runChanged;
    }

    public void setPendingState(int state) {
        int currentState = this.controller.getState();
        if (currentState == 1 || currentState == 2 || currentState == 4) {
            this.pendingState = state;
        }

    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    /**
     * Clamps to the range 0 to 1, so 1.5 is stored as 1.0 and -2 as 0.0, and returns the stored
     * value.
     */
    public float setScale(float scale) {
        this.scale = Math.max(0.0F, Math.min(scale, 1.0F));
        return this.scale;
    }

    /**
     * Copies the host's current width and height into the cached size.
     */
    protected void syncSize() {
        this.size.width = this.getViewWidth();
        this.size.height = this.getViewHeight();
    }

    public void updateSize(int w, int h) {
        if (this.size.width == w) {
            int height = this.size.height;
        }

    }

    /**
     * Runs queued events until none are pending, so events enqueued during runNext are also
     * drained before returning.
     */
    public final void drainQueue() {
        while(this.eventQueue.hasPending()) {
            this.eventQueue.runNext();
        }

    }

    public final AnimationSequence getEventQueue() {
        return this.eventQueue;
    }

    public int getPendingState() {
        return this.pendingState;
    }

    public int getViewHeight() {
        return this.host.getHeight();
    }

    public int getRenderMode() {
        return this.renderMode;
    }

    public int getViewWidth() {
        return this.host.getWidth();
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Requires both view focus and window focus.
     */
    public boolean isViewActive() {
        return this.host.isFocused() && this.host.hasWindowFocus();
    }
}
