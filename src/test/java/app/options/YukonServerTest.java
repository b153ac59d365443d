package app.options;

import static app.game.GolfServerTest.idle;
import static app.game.GolfServerTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import com.obvora.patience.ads.R;

import ads.AdLayout;
import app.analytics.Analytics;
import app.anim.DrawerHost;
import app.model.Size;
import app.model.StandardRenderer;
import standin.GameServer;

/** Yukon's solution request, answered by the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YukonServerTest {

    @Test
    public void freeSolutionRequestAfterNoFillTakesTheNotFoundBranch() throws Exception {
        GameServer server = GameServer.start();
        Activity activity = Robolectric.setupActivity(YukonGameViewTest.HostActivity.class);
        activity.getPreferences(0).edit().putLong("updateCheckTime", Long.MAX_VALUE).commit();
        StandardRenderer renderer = new StandardRenderer(activity, new Timer(), new Size(480, 800));
        DrawerHost drawer = new DrawerHost(activity, R.style.Theme_Options, renderer);
        drawer.setContent(new FrameLayout(activity));
        AdLayout layout = new AdLayout(activity, renderer);
        layout.setContent(drawer);
        activity.setContentView(layout);
        // The launcher's consent settles at once and the screen shown loads the ads (rewarded: no fill).
        Analytics analytics = new Analytics(layout, renderer, 0);
        GameView view = new GameView(activity, renderer, drawer,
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

        view.onCommand(32, null);
        String notFound = view.getOptions().strings.solutionNotFound();
        idle(() -> shown().equals(notFound), 10000);
        assertEquals(notFound, shown());
        analytics.dispose();
        server.stop();
    }
}
