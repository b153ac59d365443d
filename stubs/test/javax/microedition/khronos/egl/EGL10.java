// Stand-in for the device's javax.microedition.khronos.egl.EGL10 (test class path only): Robolectric
// has no native EGL. It holds the constants and methods GlRenderSurfaceView uses; EGLContext.getEGL()
// returns StandInEgl10, which answers success.
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
	Object EGL_DEFAULT_DISPLAY = new Object();
	EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() {
	};
	EGLContext EGL_NO_CONTEXT = new StandInEgl10.Context();
	EGLSurface EGL_NO_SURFACE = new EGLSurface() {
	};

	int EGL_SUCCESS = 0x3000;
	int EGL_NOT_INITIALIZED = 0x3001;
	int EGL_BAD_ACCESS = 0x3002;
	int EGL_BAD_ALLOC = 0x3003;
	int EGL_BAD_ATTRIBUTE = 0x3004;
	int EGL_BAD_CONFIG = 0x3005;
	int EGL_BAD_CONTEXT = 0x3006;
	int EGL_BAD_CURRENT_SURFACE = 0x3007;
	int EGL_BAD_DISPLAY = 0x3008;
	int EGL_BAD_MATCH = 0x3009;
	int EGL_BAD_NATIVE_PIXMAP = 0x300A;
	int EGL_BAD_NATIVE_WINDOW = 0x300B;
	int EGL_BAD_PARAMETER = 0x300C;
	int EGL_BAD_SURFACE = 0x300D;
	int EGL_ALPHA_SIZE = 0x3021;
	int EGL_BLUE_SIZE = 0x3022;
	int EGL_GREEN_SIZE = 0x3023;
	int EGL_RED_SIZE = 0x3024;
	int EGL_DEPTH_SIZE = 0x3025;
	int EGL_STENCIL_SIZE = 0x3026;
	int EGL_NONE = 0x3038;
	int EGL_RENDERABLE_TYPE = 0x3040;

	/**
	 * Only the members GlRenderSurfaceView uses are declared here; the platform's EGL10 also has
	 * eglGetConfigAttrib, eglQuerySurface, eglGetCurrentContext and more, which code built against
	 * this stub cannot call.
	 */
	boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig);

	EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList);

	EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList);

	boolean eglDestroyContext(EGLDisplay display, EGLContext context);

	boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);

	EGLDisplay eglGetDisplay(Object nativeDisplay);

	int eglGetError();

	boolean eglInitialize(EGLDisplay display, int[] majorMinor);

	boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);

	boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);

	boolean eglTerminate(EGLDisplay display);
}
