package app.dialogs;

import static app.game.GolfServerTest.editText;
import static app.game.GolfServerTest.idle;
import static app.game.GolfServerTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.obvora.patience.ads.Launcher;
import com.obvora.patience.ads.LauncherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/** Klondike's statistics export and import, answered by the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KlondikeServerTest {

    @Test
    public void exportThenImportRestoresStatistics() throws Exception {
        GameServer server = GameServer.start();
        GameController view = (GameController) LauncherTest.game(LauncherTest.launch(Launcher.class, 3).get());
        view.onCommand(402, null);
        view.onCommand(400, null);
        ShadowDialog.getLatestDialog().findViewById(599).performClick();
        assertEquals(1, view.game.getCurrentStats(false)[1]);

        view.onCommand(107, null);
        Dialog stats = ShadowDialog.getLatestDialog();
        stats.findViewById(333).performClick();
        ShadowDialog.getLatestDialog().findViewById(330).performClick();
        String prefix = view.getOptions().strings.exportDoneMessage().replace("\u0001", "");
        assertTrue(idle(() -> shown().startsWith(prefix), 10000));
        String code = shown().substring(prefix.length());

        stats.findViewById(333).performClick();
        ShadowDialog.getLatestDialog().findViewById(310).performClick();
        ShadowDialog.getLatestDialog().findViewById(310).performClick();
        assertEquals(0, view.game.getCurrentStats(false)[1]);

        stats.findViewById(333).performClick();
        ShadowDialog.getLatestDialog().findViewById(331).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        editText(entry.getWindow().getDecorView()).setText(code);
        entry.findViewById(331).performClick();
        assertTrue(idle(() -> view.game.getCurrentStats(false)[1] == 1, 10000));
        server.stop();
    }
}
