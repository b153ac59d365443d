package app.options;

import static app.game.GolfServerTest.editText;
import static app.game.GolfServerTest.idle;
import static app.game.GolfServerTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.obvora.patience.ads.Launcher;
import com.obvora.patience.ads.LauncherTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/** Yukon's solution request and statistics export/import, answered by the servers' stand-in. */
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
