/*
 * Checks CheckRow's layout and state: the name and value views sit inside the row's second child
 * ahead of a trailing icon. Clicking the check box toggles both its checked state and
 * state_checked on the icon's drawable, and disabling the row disables the box and sets the name
 * colour to 0x60000000.
 */
package app.anim;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckRowTest {
	@Test
	public void clickTogglesTheBoxAndItsIcon() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CheckRow row = new CheckRow(activity, RadioOptionTest.renderer(activity), true, true, 4);
		TextView name = new TextView(activity), value = new TextView(activity);
		row.setName(name);
		row.setValue(value);
		ViewGroup content = (ViewGroup) row.getChildAt(1);
		// The icon is taken as the last child of the content group; the value view is expected
		// directly before it and the name first.
		ImageView icon = (ImageView) content.getChildAt(content.getChildCount() - 1);
		assertSame(name, content.getChildAt(0));
		assertSame(value, content.getChildAt(content.getChildCount() - 2));
		CompoundButton box = row.getCheckBox();
		box.performClick();
		assertTrue(box.isChecked());
		assertTrue(hasChecked(icon.getDrawable().getState()));
		box.performClick();
		assertFalse(box.isChecked());
		assertFalse(hasChecked(icon.getDrawable().getState()));
		row.setEnabled(false);
		assertFalse(box.isEnabled());
		assertEquals(0x60000000, name.getCurrentTextColor());
	}

	/**
	 * Scans a drawable state array for state_checked; an empty array gives false.
	 */
	private static boolean hasChecked(int[] states) {
		for (int state : states)
			if (state == android.R.attr.state_checked)
				return true;
		return false;
	}
}
