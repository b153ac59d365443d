package com.obvora.patience.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.gl.GlRenderSurfaceView;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.GameServer;

/** The start command (see README): runs the launcher under Robolectric, prints the screen, writes a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Started before the activity is built: it sets the http and https proxy properties and
        // the default TLS socket factory, and connections opened later pick those up.
        GameServer.start();
        Class<? extends Activity> type = Boolean.getBoolean("tv") ? LauncherTV.class : Launcher.class;
        // With this on, Robolectric fails a startActivity whose intent resolves to no activity
        // instead of silently recording it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String game = System.getProperty("game", "");
        // Example: -Dgame=3 stores startup_app=3 in the preferences named "Launcher" (or
        // "LauncherTV"); commit writes synchronously, so the value is there before the activity is
        // created.
        if (!game.isEmpty())
            RuntimeEnvironment.getApplication().getSharedPreferences(type.getSimpleName(), 0).edit()
                    .putInt("startup_app", Integer.parseInt(game)).commit();
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs the main-looper tasks that come due within the next 3 simulated seconds; tasks
        // posted further ahead are not run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        GlRenderSurfaceView gl = find(root);
        // The fake holder keeps its callbacks without calling them, so they get created and then
        // changed, in device order, with the laid-out view size.
        if (gl != null)
            for (SurfaceHolder.Callback callback : shadowOf(gl).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(gl.getHolder());
                callback.surfaceChanged(gl.getHolder(), PixelFormat.RGBA_8888, gl.getWidth(), gl.getHeight());
            }
        if (gl != null) // the draw pass a device makes after the surface change renders the first frame
            gl.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Only the newest dialog is checked; one that was dismissed again leaves the activity's
        // window as the root.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            root = dialog.getWindow().getDecorView();
        print(root, "");
        // createBitmap throws on a zero width or height, so an unlaid-out root still gives a 1x1
        // image.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The folder of the path must exist already, or the FileOutputStream constructor throws.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first search in child order; returns the first GlRenderSurfaceView found, or null when
     * the tree has none.
     */
    static GlRenderSurfaceView find(View view) {
        if (view instanceof GlRenderSurfaceView)
            return (GlRenderSurfaceView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GlRenderSurfaceView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Prints one line per visible view, indented two spaces per level: class name, the quoted text
     * for a TextView, then width x height, for example android.widget.TextView "Deal" 120x48. An
     * INVISIBLE or GONE view is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String text = (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "") + " " + view.getWidth() + "x" + view.getHeight();
        System.out.println(indent + view.getClass().getName() + text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
