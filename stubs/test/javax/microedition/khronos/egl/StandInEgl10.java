// Stand-in for the device's EGL implementation (test class path only): hands out display, config,
// context and surface objects and answers success to every call, so GlRenderSurfaceView's render
// thread runs under Robolectric (GLES20 calls are no-ops there).
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

class StandInEgl10 implements EGL10 {
	static class Context extends EGLContext {
		@Override
		public GL getGL() {
			return null;
		}
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
		for (int i = 0; configs != null && i < configSize; ++i)
			configs[i] = new EGLConfig() {
			};
		numConfig[0] = 1;
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
		return new Context();
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
		return new EGLSurface() {
		};
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return new EGLDisplay() {
		};
	}

	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}
}
