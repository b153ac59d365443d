/*
 * Drives AnimationSequence through a GlRenderSurfaceView subclass under Robolectric. It checks
 * that a running sequence keeps rendering frames until it ends with onComplete, and that a stopped
 * one ends with onAbort. It also checks that the view refuses a new sequence while the current one
 * runs, and that an exception thrown in a queued render task reaches the caller as the cause of a
 * RuntimeException.
 */
package app.anim;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import app.gl.GlRenderSurfaceView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class AnimationSequenceTest {
	/**
	 * Stubs every GL hook and only counts onDrawFrame calls, so tests can see that rendering
	 * happened without doing any GL work.
	 */
	static class TestView extends GlRenderSurfaceView {
		int frames;

		TestView(Activity activity) {
			super(activity);
		}

		@Override
		public void onGlRelease() {
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			frames++;
		}
	}

	private TestView view;
	/**
	 * Each callback logs its name with isRunning() as seen at call time, so a test checks both
	 * which callback fired and that the sequence had already stopped.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new TestView(activity);
		activity.setContentView(view);
		view.onResume();
		// Robolectric never fires the surface callbacks; the host's part is done here.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 100, 100);
		}
	}

	/**
	 * Builds a one-animation sequence whose alpha animation starts now and lasts the given
	 * milliseconds, attaches logging callbacks, installs it on the view and starts it.
	 */
	private AnimationSequence sequence(long duration) {
		final AnimationSequence sequence = new AnimationSequence(view);
		Animation animation = new AlphaAnimation(0, 1);
		animation.setStartTime(System.currentTimeMillis());
		animation.setDuration(duration);
		sequence.add(animation);
		sequence.setCallback(new AnimationSequence.Callback() {
			@Override
			public void onComplete(AnimationSequence s) {
				// Not running any more, so the view takes the next sequence here.
				events.add("complete " + s.isRunning());
				view.setAnimationSequence(new AnimationSequence(view));
			}

			@Override
			public void onAbort(AnimationSequence s) {
				events.add("abort " + s.isRunning());
			}
		});
		view.setAnimationSequence(sequence);
		sequence.start();
		return sequence;
	}

	@Test
	public void sequenceEndsWithOnCompleteThroughRenderFrame() {
		AnimationSequence sequence = sequence(100);
		// Each frame posts the next while the sequence runs, so idling plays it to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertFalse(sequence.isRunning());
		assertTrue(view.frames > 1);
		assertEquals(List.of("complete false"), events);
		// The onComplete callback installed a fresh sequence, so the view now holds a different
		// object from the finished one.
		assertNotSame(sequence, view.getAnimationSequence());
	}

	@Test
	public void stoppedSequenceAbortsAndIsReplaceableOnlyWhenStopped() {
		// A 60-second duration keeps the sequence running for the rest of this test.
		AnimationSequence sequence = sequence(60000);
		view.renderFrame();
		assertTrue(sequence.isRunning());
		// Replacing the sequence while it runs is expected to throw IllegalStateException, even
		// when the replacement is null.
		assertThrows(IllegalStateException.class, () -> view.setAnimationSequence(null));
		sequence.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// The abort entry is checked only after the main looper has been idled.
		assertEquals(List.of("abort false"), events);
		assertFalse(sequence.hasPending());
		// Once aborted with nothing pending, the view accepts null as its sequence without
		// throwing.
		view.setAnimationSequence(null);
	}

	@Test
	public void renderTaskErrorReachesTheCaller() {
		// The task's own IllegalStateException is expected to come back as the cause of the
		// exception thrown by queueEvent, keeping its message.
		RuntimeException error = assertThrows(RuntimeException.class, () -> view.queueEvent(() -> {
			throw new IllegalStateException("gl");
		}));
		assertEquals("gl", error.getCause().getMessage());
	}
}
