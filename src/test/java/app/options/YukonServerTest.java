package app.options;

import static app.game.GolfServerTest.idle;
import static app.game.GolfServerTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import com.obvora.patience.ads.R;

import ads.AdLayout;
import app.analytics.Analytics;
import app.anim.DrawerHost;
import app.model.Size;
import app.model.StandardRenderer;
import standin.GameServer;

/** Yukon's solution request and statistics export/import, answered by the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YukonServerTest {
    private GameServer server;
    private Analytics analytics;
    private GameView view;

    @Before
    public void launch() throws Exception {
        server = GameServer.start();
        Activity activity = Robolectric.setupActivity(YukonGameViewTest.HostActivity.class);
        activity.getPreferences(0).edit().putLong("updateCheckTime", Long.MAX_VALUE).commit();
        StandardRenderer renderer = new StandardRenderer(activity, new Timer(), new Size(480, 800));
        DrawerHost drawer = new DrawerHost(activity, R.style.Theme_Options, renderer);
        drawer.setContent(new FrameLayout(activity));
        AdLayout layout = new AdLayout(activity, renderer);
        layout.setContent(drawer);
        activity.setContentView(layout);
        // The launcher's consent settles at once and the screen shown loads the ads (rewarded: no fill).
        analytics = new Analytics(layout, renderer, 0);
        view = new GameView(activity, renderer, drawer,
                renderer.decodeStream(activity.getResources().openRawResource(R.raw.yukon_logo)), null);
        view.start();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
        analytics.saveConsent();
        view.loadAds();
        idle(() -> false, 500);
        view.onCommand(2, null);
        idle(() -> !view.board.getAnimation().isRunning(), 10000);
    }

    @After
    public void stop() throws Exception {
        analytics.dispose();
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
        View input = codeDialog.getWindow().getDecorView().getFocusables(View.FOCUS_DOWN).get(0);
        ((EditText) input).setText(code);
        codeDialog.findViewById(331).performClick();
        assertTrue(idle(() -> view.model.getStats(false)[1] == 1, 10000));
    }
}
