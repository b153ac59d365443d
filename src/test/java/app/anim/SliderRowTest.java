/*
 * Tests SliderRow's value in the range 0 to 1, set by dragging its slider view and by D-pad keys
 * on the row's button. A drag must begin near the thumb, the button shows pressed while dragging,
 * and releasing past the end clamps the value to 1. D-pad steps land on multiples of 0.05 and stop
 * at 1, and values above 1 are rejected.
 */
package app.anim;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliderRowTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	/**
	 * The same 10 by 10 bitmap is passed for both icon arguments.
	 */
	private final SliderRow row = new SliderRow(activity, null, new LockableScrollView(activity), icon, icon, true, true, 4);

	/**
	 * Calls onTouchEvent directly rather than dispatching, and returns whether the view accepted
	 * the event; y is fixed at 10.
	 */
	private static boolean touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		return view.onTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	@Test
	public void dragFromTheThumbSetsTheValueAndPressesTheRow() {
		// Measuring and laying out at 420 by 40 gives the slider a real width, which the drag
		// positions below are derived from.
		row.measure(View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		row.layout(0, 0, 420, 40);
		View slider = ((ViewGroup) row.getChildAt(1)).getChildAt(1);
		// Far from the thumb (at 0) a touch is refused.
		assertFalse(touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f));
		// At x 0, where the thumb sits for value 0, the down event is accepted.
		assertTrue(touch(slider, MotionEvent.ACTION_DOWN, 0));
		touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f);
		// Half the slider width maps to a value of about 0.5.
		assertEquals(0.5f, row.getValue(), 0.01f);
		assertTrue(row.getButton().isPressed());
		// Releasing at twice the width clamps the value to exactly 1 and clears the pressed state.
		touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 2f);
		assertEquals(1f, row.getValue(), 0f);
		assertFalse(row.getButton().isPressed());
	}

	@Test
	public void dpadStepsByFivePercentWithinZeroToOne() {
		row.setValue(0.93f);
		row.getButton().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// From 0.93, left gives 0.9, the next lower multiple of 0.05, not 0.88.
		assertEquals(0.9f, row.getValue(), 0.001f);
		for (int i = 0; i < 3; ++i)
			row.getButton().onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Three right steps go 0.95, then 1.0, then stay at 1.
		assertEquals(1f, row.getValue(), 0f);
		assertThrows(IllegalArgumentException.class, () -> row.setValue(1.5f));
	}
}
