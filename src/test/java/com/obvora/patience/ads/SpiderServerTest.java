/*
 * Checks the Spider view's requests to a local GameServer: a solution request answered with no
 * solution or with a reply cut short, and an update check that finds nothing. Each test starts a
 * fresh server and launches the launcher with game 4 saved. It then waits on the main looper until
 * the expected text or stored value shows up, and the server is stopped after each test.
 */
package com.obvora.patience.ads;

import static app.game.GolfServerTest.idle;
import static app.game.GolfServerTest.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import app.options2.SpiderGameView;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.GameServer;

/** Spider's server requests through the view the launcher builds, answered by the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpiderServerTest {
    private GameServer server;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        server = GameServer.start();
    }

    private SpiderGameView launch(boolean updateDue) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Writes the Launcher preferences that the launcher reads at start; updateCheckTime 0
        // makes a check due at once, and Long.MAX_VALUE keeps one from running.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Launcher", 0);
        prefs.edit().putInt("startup_app", 4).putLong("updateCheckTime", updateDue ? 0 : Long.MAX_VALUE).commit();
        Launcher activity = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return (SpiderGameView) StartApp.find(activity.getWindow().getDecorView());
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void solutionRequestAnsweredWithNoSolutionSaysSo() throws Exception {
        SpiderGameView view = launch(false);
        view.onCommand(132, null);
        // Command 132 opens a dialog whose view 32 sends the solution request.
        ShadowDialog.getLatestDialog().findViewById(32).performClick();
        String notFound = view.getOptions().labels.solutionNotFoundText();
        // Passes only if idle reports that the shown text became the no-solution label.
        assertTrue(idle(() -> shown().equals(notFound), 10000));
    }

    @Test
    public void solutionReplyCutShortShowsTheError() throws Exception {
        SpiderGameView view = launch(false);
        // A reply of three numbers is cut short, so the error label shows instead.
        server.solution = "3 2 5";
        view.onCommand(132, null);
        ShadowDialog.getLatestDialog().findViewById(32).performClick();
        String error = view.getOptions().labels.solutionErrorText();
        assertTrue(idle(() -> shown().equals(error), 10000));
    }

    @Test
    public void updateCheckWithNoUpdateSchedulesTheNextCheck() throws Exception {
        // Only https reaches the stand-in: a cleartext check would fail and schedule nothing.
        System.clearProperty("http.proxyHost");
        try {
            launch(true);
            // A finished check stores a next check time later than now. updateAvailable defaults
            // to true in this read, so the second assert needs false to have been stored.
            assertTrue(idle(() -> prefs.getLong("updateCheckTime", 0) > System.currentTimeMillis(), 10000));
            assertFalse(prefs.getBoolean("updateAvailable", true));
        } finally {
            // The proxy host is put back for the other tests even when an assert fails.
            System.setProperty("http.proxyHost", "127.0.0.1");
        }
    }
}
