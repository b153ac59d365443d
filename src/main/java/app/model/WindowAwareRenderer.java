/*
 * Implements BaseRenderer's hooks exactly as StandardRenderer does, except that the multi-window
 * check asks the activity. When the activity is in multi-window mode, the base class keeps the
 * status bar visible whatever the saved mode. Bitmaps are marked DENSITY_NONE so they draw at
 * pixel size, and dpi is set from the device after base construction.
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

public class WindowAwareRenderer extends BaseRenderer
{
	public WindowAwareRenderer(Activity activity, Timer timer, Size screenSize) {
		super(activity, timer, screenSize);
		dpi = activity.getResources().getDisplayMetrics().densityDpi;
	}
	
	@Override
	public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		// Marked DENSITY_NONE so the canvas draws the bitmap at its pixel size.
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		return bitmap;
	}
	
	@Override
	public Bitmap decodeResource(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the resource at its stored pixel size instead of density-scaling it on decode.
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
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		// Software layer with a filtering paint, so scaled bitmaps are smoothed.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
	}
	
	@Override
	public boolean isMultiWindow() {
		// Activity.isInMultiWindowMode exists only from API level 24, so this renderer needs at
		// least that level.
		return this.activity.isInMultiWindowMode();
	}
}
