/*
 * Exercises DigitPicker, a row of DigitView children, through key events, touch drags and direct
 * setters. Every listener call is recorded as the picker's whole value at that moment. The tests
 * cover typing into the focused position, stepping back with delete, D-pad changes, dragging a
 * digit with wrap-around, truncating values that are too wide, and rejected input.
 */
package app.anim;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DigitPickerTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> changes = new ArrayList<Integer>();

	/**
	 * Idling the main looper after making the picker the activity content lets layout and posted
	 * work finish before a test acts.
	 */
	private DigitPicker picker(int digits) {
		final DigitPicker picker = new DigitPicker(activity, digits);
		picker.setChangeListener(new DigitView.ChangeListener() {
			@Override
			public void onDigitChanged(DigitView digit, int oldValue) {
				changes.add(picker.getValue());
			}
		});
		activity.setContentView(picker);
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	/**
	 * A full key press is sent as a down event followed by an up event.
	 */
	private static void key(DigitPicker picker, int keyCode) {
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Touches at x 5 and the given y, with both event time and down time set to now.
	 */
	private static void touch(DigitView digit, int action, float y) {
		long now = SystemClock.uptimeMillis();
		digit.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
	}

	@Test
	public void typedDigitsFillFromTheLeftAndDeleteStepsBack() {
		DigitPicker picker = picker(3);
		picker.setValue(5);
		// setValue does not call the change listener, so the value 005 is set silently.
		assertTrue(changes.isEmpty());
		picker.getChildAt(0).requestFocusFromTouch();
		key(picker, KeyEvent.KEYCODE_1);
		key(picker, KeyEvent.KEYCODE_2);
		// Starting from 005 with focus on the first digit, typing 1 gives 105 and moves focus
		// right, then typing 2 gives 125 and moves focus to the third digit.
		assertEquals(125, picker.getValue());
		assertSame(picker.getChildAt(2), picker.getFocusedChild());
		key(picker, KeyEvent.KEYCODE_DEL);
		key(picker, KeyEvent.KEYCODE_DPAD_UP);
		// Delete moves focus back to the middle digit without a change, then D-pad up turns that
		// digit from 2 to 1, giving 115.
		assertEquals(115, picker.getValue());
		assertEquals(List.of(105, 125, 115), changes);
	}

	@Test
	public void dragRollsTheDigitAndUpWrapsZeroToNine() {
		DigitPicker picker = picker(2);
		DigitView digit = (DigitView) picker.getChildAt(1);
		float line = digit.getLineHeigh();
		touch(digit, MotionEvent.ACTION_DOWN, 100);
		// Moving up by two line heights steps the last digit from 0 to 1 to 2, with one listener
		// call per step.
		touch(digit, MotionEvent.ACTION_MOVE, 100 - 2 * line);
		touch(digit, MotionEvent.ACTION_UP, 100 - 2 * line);
		assertEquals(2, picker.getValue());
		touch(digit, MotionEvent.ACTION_DOWN, 100);
		// Moving down by three line heights steps 2, 1, 0 and then wraps to 9, each step reported;
		// the value is checked before any release.
		touch(digit, MotionEvent.ACTION_MOVE, 100 + 3 * line);
		assertEquals(9, picker.getValue());
		assertEquals(List.of(1, 2, 1, 0, 9), changes);
	}

	@Test
	public void setDigitsDropsHighDigitsAndBadInputThrows() {
		DigitPicker picker = picker(3);
		picker.setDigits(1234);
		// With three digits, 1234 keeps only its low three digits, 234.
		assertEquals(234, picker.getValue());
		assertThrows(IllegalArgumentException.class, () -> picker.setValue(-1));
		// Both a negative value and a digit count of 10 are expected to be rejected with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new DigitPicker(activity, 10));
	}
}
