/*
 * Checks that SingleChoiceGroup keeps one of three RadioOption buttons checked and calls its
 * listener only when a button becomes checked, not for the button it unchecks and not for a repeat
 * click.
 */
package app.anim;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.RadioButton;
import app.model.BaseRenderer;
import app.model.Size;
import app.model.StandardRenderer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioOptionTest {
	/**
	 * Shared helper, also used by CheckRowTest, that builds a StandardRenderer on an 800 by 480
	 * size with a new Timer.
	 */
	static BaseRenderer renderer(Activity activity) {
		return new StandardRenderer(activity, new Timer(), new Size(800, 480));
	}

	@Test
	public void groupKeepsOneOptionChecked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseRenderer renderer = renderer(activity);
		SingleChoiceGroup group = new SingleChoiceGroup();
		List<String> changes = new ArrayList<String>();
		group.setChangeListener((button, checked) -> changes.add(button.getId() + "=" + checked));
		RadioButton[] buttons = new RadioButton[3];
		for (int i = 0; i < 3; ++i) {
			buttons[i] = new RadioOption(activity, renderer, i == 0, i == 2, 4).getRadioButton();
			// The listener logs id=checked, so each button gets its loop index as id before it is
			// registered.
			buttons[i].setId(i);
			group.register(buttons[i]);
		}
		buttons[0].performClick();
		buttons[2].performClick();
		buttons[2].performClick();
		assertSame(buttons[2], group.getChecked());
		assertFalse(buttons[0].isChecked());
		assertEquals(List.of("0=true", "2=true"), changes);
	}
}
