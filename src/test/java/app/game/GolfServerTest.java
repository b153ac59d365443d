package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.text.Strings;
import standin.GameServer;

/** Golf's statistics export/import and update check, answered by the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GolfServerTest {
    private GameServer server;
    private Activity activity;
    private GameView view;

    private Strings launch(boolean updateDue) throws Exception {
        server = GameServer.start();
        activity = Robolectric.setupActivity(GolfViewTest.Host.class);
        if (!updateDue)
            activity.getPreferences(0).edit().putLong("updateCheckTime", Long.MAX_VALUE).commit();
        view = GolfViewTest.start(activity);
        idle(() -> false, 1500);
        return view.getOptions().strings;
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** Idles the main looper while the network threads work, until done or timeoutMillis passed. */
    public static boolean idle(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** The text of the dialog on top, or "" when none shows. */
    public static String shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView()) : "";
    }

    private static String text(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    public static EditText editText(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            EditText found = child instanceof EditText ? (EditText) child : editText(child);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Opens the statistics' menu and presses one of its buttons. */
    private void statsMenu(int button) {
        view.onCommand(107, null);
        ShadowDialog.getLatestDialog().findViewById(333).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private void importKey(String key) {
        statsMenu(331);
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(key);
        dialog.findViewById(331).performClick();
    }

    @Test
    public void exportThenImportRestoresStatistics() throws Exception {
        Strings strings = launch(false);
        view.onCommand(2, null);
        idle(() -> !view.board.getEventQueue().isRunning(), 10000);
        view.onCommand(400, null);
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        assertEquals(1, view.model.getStats(false)[1]);

        statsMenu(330);
        String success = strings.uploadSuccess();
        String prefix = success.substring(0, success.indexOf('\u0001'));
        assertTrue(idle(() -> shown().startsWith(prefix), 10000));
        String key = shown().substring(prefix.length()).trim();

        statsMenu(310);
        ShadowDialog.getLatestDialog().findViewById(310).performClick();
        assertEquals(0, view.model.getStats(false)[1]);

        importKey(key);
        assertTrue(idle(() -> view.model.getStats(false)[1] == 1, 10000));
        assertTrue(idle(() -> shown().isEmpty(), 10000));
    }

    @Test
    public void unknownImportCodeShowsNotFound() throws Exception {
        Strings strings = launch(false);
        importKey("999");
        idle(() -> shown().equals(strings.importNotFound()), 10000);
        assertEquals(strings.importNotFound(), shown());
    }

    @Test
    public void failedConnectionShowsNetworkError() throws Exception {
        Strings strings = launch(false);
        server.stop();
        statsMenu(330);
        idle(() -> shown().equals(strings.networkError()), 10000);
        assertEquals(strings.networkError(), shown());
    }

    @Test
    public void failedUpdateCheckOffersNoUpdateFoundForAnotherAppVersion() throws Exception {
        server = GameServer.start();
        server.stop();
        activity = Robolectric.setupActivity(GolfViewTest.Host.class);
        activity.getPreferences(0).edit().putBoolean("updateAvailable", true).putBoolean("updateMandatory", true)
                .putString("updateVersion", "2").putString("updateURL", "market://details").putInt("updateAppVersion", -1).commit();
        view = GolfViewTest.start(activity);
        idle(() -> false, 3000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateCheckWithNoUpdateShowsNothing() throws Exception {
        launch(true);
        SharedPreferences prefs = activity.getPreferences(0);
        assertTrue(idle(() -> prefs.getLong("updateCheckTime", 0) > System.currentTimeMillis(), 10000));
        assertFalse(prefs.getBoolean("updateAvailable", true));
        idle(() -> false, 500);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
