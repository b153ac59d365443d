/*
 * Runs the app's launchers under Robolectric and checks what each start path does. It covers a
 * saved game restored after the splash, the game picker at first launch, the data requests sent to
 * older standalone games, switching and saving games, and the options rows hidden on TV. launch()
 * seeds the startup game before the activity is built and idles the main looper so that the chosen
 * game view is in place, and game() finds that view in the window.
 */
package com.obvora.patience.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import app.gl.GlRenderSurfaceView;
import java.io.File;
import java.util.concurrent.TimeUnit;
import launch.SwitchGameDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start jobs, through the real launchers on a device without the old standalone games. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    public static <T extends Activity> ActivityController<T> launch(Class<T> type, int savedGame) {
        // With checkActivities on, starting an activity that nothing resolves throws, so requests
        // to absent old games fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A negative number leaves no saved game, as at first launch. Otherwise the number is
        // stored under the activity's simple name, which the later getPreferences asserts read,
        // along with an update check time too far off ever to fall due.
        if (savedGame >= 0)
            RuntimeEnvironment.getApplication().getSharedPreferences(type.getSimpleName(), 0).edit()
                    .putInt("startup_app", savedGame).putLong("updateCheckTime", Long.MAX_VALUE).commit();
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        // One second on the main looper lets the posted start-up work put the game in place.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    public static GlRenderSurfaceView game(Activity activity) {
        return StartApp.find(activity.getWindow().getDecorView());
    }

    @Test
    public void restoresTheSavedGameAfterTheSplash() {
        long start = System.currentTimeMillis();
        Activity activity = launch(Launcher.class, 2).get();
        // Setup alone takes at least two seconds of wall time before the game is shown.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertTrue(game(activity) instanceof app.pyramid.PyramidGameView);
        assertEquals(2, ((Launcher) activity).getStartupApp());
    }

    @Test
    public void firstLaunchMovesPastMissingOldGamesToThePickerAndAPickStartsTheGame() {
        Launcher activity = launch(Launcher.class, -1).get();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof SwitchGameDialog && picker.isShowing());
        assertNull(game(activity));
        // Picking view id 0 starts that game and saves 0 as the startup game.
        picker.findViewById(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(game(activity) instanceof app.freecell.FreecellView);
        assertEquals(0, activity.getPreferences(0).getInt("startup_app", -1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstLaunchStoresTheDataAnOldGameHandsOver() {
        // Built without checkActivities, so the request to the old game is recorded instead of
        // failing.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher activity = controller.get();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.obvora.freecell.ads.DATA", asked.getAction());
        // A result carrying two bytes under rs_data gives a 2-byte FreecellStore, after which the
        // launcher asks the next old game.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("rs_data", new byte[] {7, 1}));
        assertEquals(2, new File(activity.getFilesDir(), "FreecellStore").length());
        assertEquals("com.obvora.golf.ads.DATA", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void closingThePickerAtFirstLaunchFinishes() {
        Launcher activity = launch(Launcher.class, -1).get();
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the picker with no game chosen finishes the activity.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchGameFromTheGameMenuThroughThePicker() {
        Launcher activity = launch(Launcher.class, 1).get();
        app.game.GameView golf = (app.game.GameView) game(activity);
        // Command 499 on the running game opens the picker; choice 5 replaces the game view and
        // becomes the saved startup game.
        golf.onCommand(499, null);
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof SwitchGameDialog);
        picker.findViewById(5).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(game(activity) instanceof app.options.GameView);
        assertEquals(5, activity.getPreferences(0).getInt("startup_app", -1));
    }

    @Test
    public void pauseSavesTheCurrentGame() {
        ActivityController<Launcher> controller = launch(Launcher.class, 3);
        File store = new File(controller.get().getFilesDir(), "SolitaireStore");
        // The store file appears only when the activity pauses.
        assertFalse(store.exists());
        controller.pause();
        assertTrue(store.length() > 0);
    }

    @Test
    public void tvLaunchHidesTheOptionsRowsATvHasNoUseFor() {
        for (Class<? extends Activity> type : java.util.List.of(Launcher.class, LauncherTV.class)) {
            Activity activity = launch(type, 1).get();
            ((app.game.GameView) game(activity)).onCommand(106, null);
            ShadowLooper.idleMainLooper();
            View orientationRow = ShadowDialog.getLatestDialog().findViewById(60010);
            // The row with id 60010 is present in the options dialog for Launcher and absent for
            // LauncherTV.
            assertEquals(type == LauncherTV.class, orientationRow == null);
        }
    }
}
