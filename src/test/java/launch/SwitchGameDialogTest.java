/*
 * Checks that closing a SwitchGameDialog without a choice sends the command id it was built with
 * to its callback and leaves the host's startup game untouched.
 */
package launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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

	/**
	 * The smallest host the dialog accepts: the startup game lives in a field that starts at -1.
	 */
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
	public void closeSendsCancelAndKeepsTheGame() {
		Host activity = Robolectric.setupActivity(Host.class);
		StandardRenderer renderer = new StandardRenderer(activity, new Timer(), new Size(480, 800));
		List<Integer> commands = new ArrayList<>();
		SwitchGameDialog closed = new SwitchGameDialog(activity, renderer, (id, source) -> commands.add(id), 401);
		closed.show();
		closed.dismiss();
		// Dialog delivers its dismiss notification as a main-looper message, so the commands list
		// stays empty until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(401), commands);
		assertEquals(-1, activity.startupApp);
	}
}
