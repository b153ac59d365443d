/*
 * Tests DrawerHost with a focusable content view and a DeckPanel drawer holding one button set as
 * its default view. Opening shows the drawer and focuses that button, and back closes it, hides
 * the drawer and returns focus to the content. Menu toggles the drawer unless the host's animation
 * sequence reports running. A tap while the drawer is open closes it without reaching the
 * content's touch listener.
 */
package app.anim;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerHostTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final DrawerHost host = new DrawerHost(activity, 0, null);
	private final View content = new View(activity);
	private final DeckPanel drawer = new DeckPanel(activity);
	private final Button button = new Button(activity);
	/**
	 * Counts touch events that reach the content; the listener returns true for each one, so every
	 * counted event is consumed there.
	 */
	private int contentTouches;

	@Before
	public void setUp() {
		content.setFocusable(true);
		content.setOnTouchListener((v, e) -> ++contentTouches > 0);
		host.setContent(content);
		button.setId(7);
		drawer.addView(button, 200, 40);
		// The id 7 given to the button is what links it to setDefaultView.
		drawer.setDefaultView(7);
		host.setDrawer(drawer);
		activity.setContentView(host);
		// Focus starts on the content, so the back test can check that closing the drawer returns
		// focus there.
		content.requestFocusFromTouch();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void key(int keyCode) {
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * A tap is a down and an up at x 5 and the given y, both sent through the host's dispatch.
	 */
	private void tap(float y) {
		long now = SystemClock.uptimeMillis();
		host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void openFocusesDefaultViewAndBackCloses() {
		host.open(true);
		assertTrue(host.isOpen());
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertTrue(button.isFocused());
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(host.isOpen());
		assertEquals(View.GONE, drawer.getVisibility());
		assertTrue(content.isFocused());
	}

	@Test
	public void menuTogglesUnlessASequenceRuns() {
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(host.isOpen());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(host.isOpen());
		// An anonymous subclass that always reports running, built with a null view, is enough to
		// make the host ignore menu.
		AnimationSequence sequence = new AnimationSequence(null) {
			@Override
			public boolean isRunning() {
				return true;
			}
		};
		host.setAnimationSequence(sequence);
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(host.isOpen());
	}

	@Test
	public void touchOutsideClosesWithoutReachingTheContent() {
		tap(5);
		// While the drawer is closed both events of the tap reach the content, hence 2.
		assertEquals(2, contentTouches);
		host.open(false);
		shadowOf(Looper.getMainLooper()).idle();
		tap(5);
		assertFalse(host.isOpen());
		// The count stays at 2, so neither event of the second tap reached the content.
		assertEquals(2, contentTouches);
	}
}
