package launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.Size;
import app.model.StandardRenderer;

@RunWith(RobolectricTestRunner.class)
public class SwitchGameDialogTest {

	public static class Host extends Activity implements AppListContext {
		int startupApp = -1;

		@Override
		public int getStartupApp() {
			return startupApp;
		}

		@Override
		public void setStartupApp(int game) {
			startupApp = game;
		}
	}

	@Test
	public void pickSwitchesGameAndCloseSendsCancel() {
		Host activity = Robolectric.setupActivity(Host.class);
		StandardRenderer renderer = new StandardRenderer(activity, new Timer(), new Size(480, 800));
		List<Integer> commands = new ArrayList<>();

		SwitchGameDialog picker = new SwitchGameDialog(activity, renderer, (id, source) -> commands.add(id), 401);
		picker.show();
		for (int game = 0; game < 6; game++)
			assertTrue(picker.findViewById(game) instanceof Button);
		assertNull(picker.findViewById(6));
		picker.findViewById(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, activity.startupApp);
		assertFalse(picker.isShowing());
		assertTrue(commands.isEmpty());

		SwitchGameDialog closed = new SwitchGameDialog(activity, renderer, (id, source) -> commands.add(id), 401);
		closed.show();
		closed.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(401), commands);
		assertEquals(4, activity.startupApp);
	}
}
