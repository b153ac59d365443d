/*
 * Fills in BaseRenderer's factory hooks with plain framework bitmaps and views, and reports that
 * multi-window mode is never active. Every bitmap it creates or decodes is marked DENSITY_NONE, so
 * drawing uses its pixel size without density scaling. dpi is replaced with the device's
 * densityDpi only after the base constructor returns, so during base sizing dpi still holds the
 * default.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Timer;

import app.anim.LockableScrollView;

public class StandardRenderer extends BaseRenderer {

    public StandardRenderer(Activity activity, Timer timer, Size screenSize) {
        super(activity, timer, screenSize);
        dpi = activity.getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // DENSITY_NONE stops the canvas from rescaling this bitmap by screen density when it is
        // drawn.
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        return bitmap;
    }

    @Override
    public Bitmap decodeResource(Resources res, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled keeps the resource at its stored pixel size instead of scaling it
        // to the device density bucket.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(res, id, options);
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        return bitmap;
    }

    @Override
    public Bitmap decodeStream(InputStream is) {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        return bitmap;
    }

    @Override
    public BitmapDrawable createBitmapDrawable(Resources res, Bitmap bitmap) {
        return new BitmapDrawable(res, bitmap);
    }

    @Override
    public LockableScrollView createContentView(Context context) {
        LockableScrollView scrollView = new LockableScrollView(context);
        // Disables the overscroll glow and bounce at the scroll edges.
        scrollView.setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
        return scrollView;
    }

    @Override
    public WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        webView.setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
        return webView;
    }

    @Override
    public void setSoftwareLayer(View view) {
        // A filtering paint smooths bitmaps that are scaled while the view draws into its software
        // layer.
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }

    @Override
    public boolean isMultiWindow() {
        // Always false, so setStatusBarMode decides from the mode and orientation alone.
        return false;
    }
}
