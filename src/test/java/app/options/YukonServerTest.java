package app.options;

import static app.game.GolfServerTest.editText;
import static app.game.GolfServerTest.idle;
import static app.game.GolfServerTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;

import com.obvora.patience.ads.Launcher;
import com.obvora.patience.ads.LauncherTest;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/** Yukon's solution request, update check and statistics export/import, answered by the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YukonServerTest {
    private GameServer server;
    private GameView view;

    @Before
    public void launch() throws Exception {
        server = GameServer.start();
        // The launcher's consent settles at once and the screen shown loads the ads (rewarded: no fill).
        view = (GameView) LauncherTest.game(LauncherTest.launch(Launcher.class, 5).get());
        view.onCommand(2, null);
        idle(() -> !view.board.getAnimation().isRunning(), 10000);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void freeSolutionRequestAfterNoFillTakesTheNotFoundBranch() throws Exception {
        view.onCommand(32, null);
        String notFound = view.getOptions().strings.solutionNotFound();
        idle(() -> shown().equals(notFound), 10000);
        assertEquals(notFound, shown());
    }

    @Test
    public void solutionReplyCutShortShowsTheConnectionError() throws Exception {
        server.solution = "3 2 5";
        view.onCommand(32, null);
        String failed = view.getOptions().strings.connectionFailed();
        assertTrue(idle(() -> shown().equals(failed), 10000));
    }

    @Test
    public void updateCheckOverHttpsSchedulesTheNextCheck() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Launcher", 0);
        prefs.edit().putLong("updateCheckTime", 0).commit();
        Method check = GameView.class.getDeclaredMethod("checkForUpdate");
        check.setAccessible(true);
        // Only https reaches the stand-in: a cleartext check would fail and schedule nothing.
        System.clearProperty("http.proxyHost");
        try {
            check.invoke(view);
            assertTrue(idle(() -> prefs.getLong("updateCheckTime", 0) > System.currentTimeMillis(), 10000));
        } finally {
            System.setProperty("http.proxyHost", "127.0.0.1");
        }
    }

    @Test
    public void exportThenImportOfTheCodeBringsTheStatisticsBack() throws Exception {
        view.onCommand(400, null);
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        assertEquals(1, view.model.getStats(false)[1]);
        view.onCommand(107, null);
        Dialog stats = ShadowDialog.getLatestDialog();
        stats.findViewById(333).performClick();
        ShadowDialog.getLatestDialog().findViewById(330).performClick();
        String saved = view.getOptions().strings.getSuccessTemplate();
        assertTrue(idle(() -> shown().startsWith(saved.substring(0, saved.indexOf('\u0001'))), 10000));
        String code = shown().replaceAll("\\D", "");

        stats.findViewById(333).performClick();
        ShadowDialog.getLatestDialog().findViewById(310).performClick();
        ShadowDialog.getLatestDialog().findViewById(310).performClick();
        assertEquals(0, view.model.getStats(false)[1]);
        stats.findViewById(333).performClick();
        ShadowDialog.getLatestDialog().findViewById(331).performClick();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        editText(codeDialog.getWindow().getDecorView()).setText(code);
        codeDialog.findViewById(331).performClick();
        assertTrue(idle(() -> view.model.getStats(false)[1] == 1, 10000));
    }
}
