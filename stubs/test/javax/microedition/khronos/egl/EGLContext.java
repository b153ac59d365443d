// Stand-in for the device's javax.microedition.khronos.egl.EGLContext (test class path only): the
// real getEGL() needs native EGL, which Robolectric lacks; this one returns StandInEgl10.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new StandInEgl10();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
