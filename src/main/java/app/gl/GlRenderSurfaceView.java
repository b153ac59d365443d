/*
 * Renders OpenGL ES 2.0 into a SurfaceView from a private render thread that owns the EGL display,
 * window surface and context, while subclasses supply the Renderer callbacks plus onGlRelease.
 * Surface-holder callbacks and onPause/onResume each become a task that the calling thread hands
 * to the render thread through a one-slot handoff, then blocks on until it has run. Frames start
 * in dispatchDraw or a posted requestRedraw and pass through renderFrame, which advances the
 * animation sequence. They end in drawFrame on the render thread. Tearing EGL down clears the
 * renderThread field, which stops that thread; the next surface creation or onResume starts a new
 * one.
 */
package app.gl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.anim.AnimationSequence;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public abstract class GlRenderSurfaceView extends SurfaceView implements GLSurfaceView.Renderer {

    private RenderThread renderThread;
    /**
     * True while redrawRunnable is posted and not yet run; lets requestRedraw coalesce many
     * requests into one posted frame.
     */
    private boolean redrawPending;
    private final Runnable redrawRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before rendering so a redraw requested during this frame posts a new
            // runnable instead of being dropped.
            redrawPending = false;
            renderFrame();
        }
    };

    private AnimationSequence animationSequence;
    /**
     * Reentry guard for renderFrame, set only while it runs.
     */
    private boolean rendering;

    /**
     * Owns the EGL state; the EGL and GL calls below run on this thread, either as a task taken
     * from the pendingTask slot in run or inline when runOnRenderThread is called from this thread
     * itself.
     */
    private class RenderThread extends Thread {
        private EGL10 egl;
        private EGLDisplay eglDisplay;
        private EGLSurface eglSurface;
        private EGLConfig eglConfig;
        private EGLContext eglContext;
        private GL10 gl;
        /**
         * Set once onSurfaceCreated has been delivered for the current context; only then does
         * releaseContext call onGlRelease or onSurfaceLost.
         */
        private boolean contextReady;

        /**
         * 0 after surfaceDestroyed, 1 after surfaceCreated, 2 once surfaceChanged has supplied
         * viewWidth and viewHeight; only state 2 lets a newly bound context receive
         * onSurfaceChanged.
         */
        private int surfaceState;
        private int viewWidth;
        private int viewHeight;

        /**
         * Single handoff slot: a submitter fills it, run executes it and sets it back to null, and
         * pendingError carries any Throwable from that run back to the submitter.
         */
        private Runnable pendingTask;
        private Throwable pendingError;

        /**
         * False between handlePause and handleResume; drawFrame only rebuilds a lost context while
         * this is true.
         */
        private boolean resumed;

        /**
         * Draws one more frame. Then, if a window surface still exists, it rebinds the context and
         * resends the last size; without a surface it tears all EGL state down, which also ends
         * this thread.
         */
        private final Runnable pauseTask = new Runnable() {
            @Override
            public void run() {
                drawFrame();
                if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                    if (makeCurrent()) {
                        getOwner().onSurfaceChanged(gl, viewWidth, viewHeight);
                    }
                } else {
                    terminateEgl();
                }
            }
        };

        private final Runnable resumeTask = new Runnable() {
            public void run() {
                // A context that can still be bound is reused and resized; otherwise createContext
                // initializes the display if needed and binds or creates a context.
                if (makeCurrent()) {
                    getOwner().onSurfaceChanged(gl, viewWidth, viewHeight);
                    postInvalidate();
                } else {
                    createContext();
                }
            }
        };

        private final Runnable surfaceCreatedTask = new Runnable() {
            public void run() {
                createSurface(getOwner().getHolder());
            }
        };

        private final Runnable surfaceChangedTask = new Runnable() {
            public void run() {
                // Creates the window surface if there is none yet; otherwise only the size
                // changed, so the bound context is told the new size and a redraw is requested.
                if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                    createSurface(getOwner().getHolder());
                } else {
                    if (makeCurrent()) {
                        getOwner().onSurfaceChanged(gl, viewWidth, viewHeight);
                        postInvalidate();
                    }
                }
            }
        };

        private final Runnable surfaceDestroyedTask = new Runnable() {
            public void run() {
                // Destroys context, surface and display together, which also stops this thread
                // until the next surfaceCreated or onResume starts another.
                terminateEgl();
            }
        };

        private final Runnable drawTask = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        /**
         * Fails without calling EGL when display, surface or context is missing, so callers use it
         * as the check that drawing is possible.
         */
        private boolean makeCurrent() {
            if (eglDisplay == null || eglDisplay == EGL10.EGL_NO_DISPLAY) {
                return false;
            }
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                return false;
            }
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                return false;
            }
            return eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        }

        private EGLConfig chooseConfig(EGL10 egl, EGLDisplay eglDisplay) {
            // Asks for an ES 2.0 renderable config with 8-bit red, green and blue; -1 is EGL's
            // don't-care value, leaving depth, stencil and alpha open.
            int[] attribList = {
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_DEPTH_SIZE, -1,
                EGL10.EGL_STENCIL_SIZE, -1,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, -1,
                EGL10.EGL_NONE
            };
            int[] configCount = new int[1];
            // The first pass gives no array and only counts matches; the second fills an array of
            // that size, and the first entry is taken.
            if (!egl.eglChooseConfig(eglDisplay, attribList, null, 0, configCount)) {
                return null;
            }
            if (configCount[0] < 1) {
                return null;
            }
            EGLConfig[] configList = new EGLConfig[configCount[0]];
            if (!egl.eglChooseConfig(eglDisplay, attribList, configList, configCount[0], configCount)) {
                return null;
            }
            return configList[0];
        }

        /**
         * Binds an existing context or creates an ES 2.0 one. With no window surface yet it stops
         * after creation, and createSurface later binds it and sends onSurfaceCreated, so
         * whichever of the two runs second delivers the callbacks.
         */
        private boolean createContext() {
            if (eglDisplay == null || eglDisplay == EGL10.EGL_NO_DISPLAY) {
                if (!initDisplay()) {
                    return false;
                }
            }

            // Clears any earlier EGL error so the codes logged below belong to these calls.
            egl.eglGetError();
            if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
                // An existing context that cannot be bound is released and rebuilt; releaseContext
                // leaves eglContext null, so the recursive call takes the creation path and does
                // not recurse again.
                if (!eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    Log.e("EGL", "eglMakeCurrent: " + eglErrorName(egl.eglGetError()));
                    releaseContext();
                    if (!createContext()) {
                        return false;
                    }
                }
                return true;
            }

            // EGL_CONTEXT_CLIENT_VERSION 2 requests an ES 2.0 context, matching the ES2 renderable
            // bit chosen in the config.
            int[] attribList = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                Log.e("EGL", "eglCreateContext: " + eglErrorName(egl.eglGetError()));
                terminateEgl();
                return false;
            }
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                return true;
            }
            if (!eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                Log.e("EGL", "eglMakeCurrent: " + eglErrorName(egl.eglGetError()));
                terminateEgl();
                return false;
            }
            gl = (GL10) eglContext.getGL();
            getOwner().onSurfaceCreated(gl, eglConfig);
            contextReady = true;
            // onSurfaceChanged is sent only when surfaceChanged has already reported a size;
            // otherwise the surfaceChanged task delivers it later.
            if (surfaceState == 2) {
                getOwner().onSurfaceChanged(gl, viewWidth, viewHeight);
                postInvalidate();
            }
            return true;
        }

        /**
         * Loads EGL, opens and initializes the default display and picks a config; any failure
         * runs terminateEgl and returns false, so the caller gives up and this thread stops.
         */
        private boolean initDisplay() {
            if (eglDisplay != null && eglDisplay != EGL10.EGL_NO_DISPLAY) {
                Log.i("EGL", "Display already initialized");
                return true;
            }

            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == null || eglDisplay == EGL10.EGL_NO_DISPLAY) {
                Log.e("EGL", "eglGetDisplay: EGL_NO_DISPLAY");
                terminateEgl();
                return false;
            }

            egl.eglGetError();
            int[] version = new int[2];
            if (!egl.eglInitialize(eglDisplay, version)) {
                Log.e("EGL", "eglInitialize: " + eglErrorName(egl.eglGetError()));
                terminateEgl();
                return false;
            }

            eglConfig = chooseConfig(egl, eglDisplay);
            if (eglConfig == null) {
                Log.e("EGL", "eglChooseConfig: " + eglErrorName(egl.eglGetError()));
                terminateEgl();
                return false;
            }
            return true;
        }

        /**
         * Ensures a display, then creates a window surface for the given holder unless one exists.
         * If a context already exists it binds it and sends onSurfaceCreated, mirroring the tail
         * of createContext.
         */
        private boolean createSurface(Object surface) {
            if (eglDisplay == null || eglDisplay == EGL10.EGL_NO_DISPLAY) {
                if (!initDisplay()) {
                    return false;
                }
            }
            if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                return true;
            }

            egl.eglGetError();
            try {
                // An exception from this call is handled like an EGL_NO_SURFACE result: logged,
                // then full teardown.
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surface, null);
                if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                    Log.e("EGL", "eglCreateWindowSurface: " + eglErrorName(egl.eglGetError()));
                    terminateEgl();
                    return false;
                }
            } catch (Exception exception) {
                Log.e("EGL", "eglCreateWindowSurface: " + exception.toString());
                terminateEgl();
                return false;
            }
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                return true;
            }

            if (!eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                Log.e("EGL", "eglMakeCurrent: " + eglErrorName(egl.eglGetError()));
                terminateEgl();
                return false;
            }
            gl = (GL10) eglContext.getGL();
            getOwner().onSurfaceCreated(gl, eglConfig);
            contextReady = true;
            if (surfaceState == 2) {
                getOwner().onSurfaceChanged(gl, viewWidth, viewHeight);
                postInvalidate();
            }
            return true;
        }

        /**
         * Lets the owner free GL objects through onGlRelease while the context can still be made
         * current, or reports onSurfaceLost when it cannot. Then it unbinds and destroys the
         * context, keeping display and surface so createContext can rebuild on them.
         */
        private void releaseContext() {
            if (eglDisplay != null && eglDisplay != EGL10.EGL_NO_DISPLAY) {
                if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT && contextReady) {
                    if (makeCurrent()) {
                        getOwner().onGlRelease();
                    } else {
                        getOwner().onSurfaceLost();
                    }
                }

                // Unbinds first so the context is not current when it is destroyed, which would
                // defer its destruction.
                eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
                    egl.eglDestroyContext(eglDisplay, eglContext);
                }
            }
            eglContext = null;
            contextReady = false;
            gl = null;
        }

        /**
         * Releases the context, destroys the surface and terminates the display, then clears every
         * EGL field.
         */
        private void terminateEgl() {
            releaseContext();
            if (eglDisplay != null && eglDisplay != EGL10.EGL_NO_DISPLAY) {
                if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                    egl.eglDestroySurface(eglDisplay, eglSurface);
                }
                egl.eglTerminate(eglDisplay);
            }
            eglSurface = null;
            eglDisplay = null;
            eglConfig = null;
            egl = null;
            // Clearing the outer field ends run's loop once the current task returns; later
            // surfaceCreated or onResume start a new thread, while other lifecycle calls find none
            // and do nothing.
            renderThread = null;
        }

        private void drawFrame() {
            if (!makeCurrent()) {
                Log.i("EGL", "drawFrame: Cannot set current context");
                return;
            }

            // The error flag is read before drawing so only errors raised by onDrawFrame trigger
            // the recovery below.
            GLES20.glGetError();
            getOwner().onDrawFrame(gl);
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                Log.e("EGL", "drawFrame: " + glErrorName(error));
                // A GL error is treated as a lost context. It is released, and while resumed a
                // fresh one is created, which resends onSurfaceCreated and the size, and the frame
                // is drawn again before the swap.
                releaseContext();
                if (!resumed || !createContext()) {
                    return;
                }
                // Force redraw
                getOwner().onDrawFrame(gl);
            }

            egl.eglGetError();
            // A failed swap gets the same recovery, redrawing and swapping once more without
            // checking the second result.
            if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
                Log.e("EGL", "drawFrame: " + eglErrorName(egl.eglGetError()));
                releaseContext();
                if (!resumed || !createContext()) {
                    return;
                }
                // Force redraw
                getOwner().onDrawFrame(gl);
                egl.eglSwapBuffers(eglDisplay, eglSurface);
            }
        }

        /**
         * Maps an EGL error code to its constant name for the logs; unlisted codes become
         * UNKNOWN_EGL_ERROR.
         */
        private String eglErrorName(int errorCode) {
            switch (errorCode) {
                case EGL10.EGL_SUCCESS:
                    return "EGL_SUCCESS";
                case EGL10.EGL_NOT_INITIALIZED:
                    return "EGL_NOT_INITIALIZED";
                case EGL10.EGL_BAD_ACCESS:
                    return "EGL_BAD_ACCESS";
                case EGL10.EGL_BAD_ALLOC:
                    return "EGL_BAD_ALLOC";
                case EGL10.EGL_BAD_ATTRIBUTE:
                    return "EGL_BAD_ATTRIBUTE";
                case EGL10.EGL_BAD_CONFIG:
                    return "EGL_BAD_CONFIG";
                case EGL10.EGL_BAD_CONTEXT:
                    return "EGL_BAD_CONTEXT";
                case EGL10.EGL_BAD_CURRENT_SURFACE:
                    return "EGL_BAD_CURRENT_SURFACE";
                case EGL10.EGL_BAD_DISPLAY:
                    return "EGL_BAD_DISPLAY";
                case EGL10.EGL_BAD_MATCH:
                    return "EGL_BAD_MATCH";
                case EGL10.EGL_BAD_NATIVE_PIXMAP:
                    return "EGL_BAD_NATIVE_PIXMAP";
                case EGL10.EGL_BAD_NATIVE_WINDOW:
                    return "EGL_BAD_NATIVE_WINDOW";
                case EGL10.EGL_BAD_PARAMETER:
                    return "EGL_BAD_PARAMETER";
                case EGL10.EGL_BAD_SURFACE:
                    return "EGL_BAD_SURFACE";
                default:
                    return "UNKNOWN_EGL_ERROR";
            }
        }

        /**
         * Same mapping for GL error codes, with UNKNOWN_GL_ERROR for unlisted ones.
         */
        private String glErrorName(int errorCode) {
            switch (errorCode) {
                case GLES20.GL_NO_ERROR:
                    return "GL_NO_ERROR";
                case GLES20.GL_INVALID_ENUM:
                    return "GL_INVALID_ENUM";
                case GLES20.GL_INVALID_VALUE:
                    return "GL_INVALID_VALUE";
                case GLES20.GL_INVALID_OPERATION:
                    return "GL_INVALID_OPERATION";
                case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                    return "GL_INVALID_FRAMEBUFFER_OPERATION";
                case GLES20.GL_OUT_OF_MEMORY:
                    return "GL_OUT_OF_MEMORY";
                default:
                    return "UNKNOWN_GL_ERROR";
            }
        }

        /**
         * Turns an exception from eglMakeCurrent into false, so callers handle it like an EGL
         * failure.
         */
        private boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            try {
                return egl.eglMakeCurrent(display, draw, read, context);
            } catch (Exception exception) {
                return false;
            }
        }

        final GlRenderSurfaceView getOwner() {
            return GlRenderSurfaceView.this;
        }

        /**
         * Runs the task on this thread and blocks the caller until it has finished, rethrowing its
         * Throwable wrapped in a RuntimeException. A call made from this thread runs inline, since
         * waiting for itself would never end.
         */
        public void runOnRenderThread(Runnable runnable) {
            if (currentThread() == this) {
                runnable.run();
                return;
            }
            synchronized (this) {
                // Another caller's task may still hold the slot; it is not overwritten.
                while (pendingTask != null) {
                    try {
                        wait();
                    } catch (InterruptedException ignored) {
                        // Stay silent
                    }
                }
                pendingTask = runnable;
                pendingError = null;
                // Wakes run, which waits on the same monitor, and any submitters queued for the
                // slot.
                notifyAll();
                // The slot is compared by identity; once run has cleared it, or another submitter
                // has already refilled it, this task has completed.
                while (pendingTask == runnable) {
                    // Interrupts are swallowed, so the caller keeps waiting until the task
                    // completes.
                    try {
                        wait();
                    } catch (InterruptedException ignored) {
                        // Stay silent
                    }
                }
                if (pendingError != null) {
                    throw new RuntimeException(pendingError);
                }
            }
        }

        public void requestDraw() {
            runOnRenderThread(drawTask);
        }

        /**
         * Holds this thread's monitor except while waiting, so tasks execute with the monitor held
         * and submitters can only enter between tasks.
         */
        public synchronized void run() {
            Log.i("EGL", toString() + ":start");
            // Loops until terminateEgl, running on this thread, replaces the outer renderThread
            // field.
            while (renderThread == this) {
                if (pendingTask == null) {
                    try {
                        wait();
                    } catch (InterruptedException ignored) {
                        // Stay silent
                    }
                } else {
                    try {
                        pendingTask.run();
                    } catch (Throwable throwable) {
                        // The Throwable is kept for the submitter instead of ending this thread.
                        pendingError = throwable;
                    } finally {
                        pendingTask = null;
                    }
                    // Wakes the submitter waiting for completion and any others waiting for the
                    // slot to free.
                    notifyAll();
                }
            }
            Log.i("EGL", toString() + ":stop");
        }

        public void handlePause() {
            Log.i("EGL", "onPause");
            // Cleared before the task runs so the pause frame's drawFrame does not rebuild a lost
            // context.
            resumed = false;
            runOnRenderThread(pauseTask);
        }

        public void handleResume() {
            Log.i("EGL", "onResume");
            resumed = true;
            runOnRenderThread(resumeTask);
        }

        public void handleSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("EGL", "onSurfaceChanged(" + width + ", " + height + ")");
            // Size and state are written on the caller's thread before the synchronized handoff,
            // so the task reads the new values.
            surfaceState = 2;
            viewWidth = width;
            viewHeight = height;
            runOnRenderThread(surfaceChangedTask);
        }

        public void handleSurfaceCreated(SurfaceHolder holder) {
            Log.i("EGL", "onSurfaceCreated");
            surfaceState = 1;
            runOnRenderThread(surfaceCreatedTask);
        }

        public void handleSurfaceDestroyed(SurfaceHolder holder) {
            Log.i("EGL", "onSurfaceDestroyed");
            surfaceState = 0;
            runOnRenderThread(surfaceDestroyedTask);
        }
    }

    public GlRenderSurfaceView(Context context) {
        super(context);
        // Surface callbacks are forwarded to the render thread; only surfaceCreated starts a
        // thread, so a change or destruction with no thread is ignored.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (renderThread != null) {
                    renderThread.handleSurfaceChanged(holder, format, width, height);
                }
            }

            public void surfaceCreated(SurfaceHolder holder) {
                rendering = false;
                redrawPending = false;
                if (renderThread == null) {
                    renderThread = new RenderThread();
                    renderThread.start();
                }
                renderThread.handleSurfaceCreated(holder);
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                if (renderThread != null) {
                    renderThread.handleSurfaceDestroyed(holder);
                }
            }
        });
        // RGBA_8888 gives the window 8 bits per channel, in step with the 8-bit color sizes
        // chooseConfig asks for.
        this.getHolder().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // After the normal child drawing, each draw of this view also renders one GL frame.
        super.dispatchDraw(canvas);
        renderFrame();
    }

    public AnimationSequence getAnimationSequence() {
        return this.animationSequence;
    }

    /**
     * Runs the runnable on the render thread and waits for it, or drops it when there is no
     * thread. The field is read once into a local because terminateEgl on the render thread may
     * clear it.
     */
    public void queueEvent(Runnable runnable) {
        RenderThread thread = renderThread;
        if (thread != null) {
            thread.runOnRenderThread(runnable);
        }
    }

    public void renderFrame() {
        // Skips when no thread exists or a reentrant call arrives while a frame is already being
        // rendered.
        if (renderThread == null || rendering) {
            return;
        }
        rendering = true;
        try {
            AnimationSequence animationSequence = this.animationSequence;
            if (animationSequence != null) {
                // The animation is advanced before requestDraw, so onDrawFrame sees the updated
                // state.
                animationSequence.update();
            }
            // Blocks until the frame has been drawn and swapped on the render thread.
            renderThread.requestDraw();
        } finally {
            rendering = false;
        }
    }

    /**
     * Called on the render thread with the context still current, just before it is destroyed, so
     * GL objects can be deleted.
     */
    public abstract void onGlRelease();

    public void onPause() {
        RenderThread thread = renderThread;
        if (thread != null) {
            thread.handlePause();
        }
    }

    public void onResume() {
        rendering = false;
        redrawPending = false;
        // Creates and starts a render thread if none exists, then has the resume task bind or
        // create the context.
        if (renderThread == null) {
            renderThread = new RenderThread();
            renderThread.start();
        }
        renderThread.handleResume();
    }

    /**
     * Called instead of onGlRelease when a context that was set up is released but can no longer
     * be made current; the default does nothing.
     */
    public void onSurfaceLost() {
    }

    public void requestRedraw() {
        // Posts at most one redrawRunnable until it runs, so a burst of requests yields a single
        // frame.
        if (!redrawPending) {
            post(redrawRunnable);
            redrawPending = true;
        }
    }

    public void setAnimationSequence(AnimationSequence animationSequence) {
        AnimationSequence activeAnimation = this.animationSequence;
        // Replacing a sequence that is still running is refused with IllegalStateException; null
        // is accepted and clears it.
        if (activeAnimation != null && activeAnimation.isRunning()) {
            throw new IllegalStateException();
        }
        this.animationSequence = animationSequence;
    }
}
