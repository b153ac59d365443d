/*
 * Works out display metrics from the screen size and loads the matching icon, button, panel and
 * popup bitmaps. It also applies the saved theme and status bar mode. The constructor does all
 * sizing once, measuring in landscape, and sets density, scaledDensity, sizeClass and the derived
 * paddings. setTheme and setStatusBarMode change shared fields and save the choice in the
 * activity's private preferences. setSize updates the margins and rebuilds the background when the
 * size changes. Subclasses supply bitmap decoding, view creation and the multi-window check, and
 * the constructor already calls decodeStream, createBitmapDrawable and isMultiWindow before any
 * subclass constructor body runs.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import app.anim.LockableScrollView;

import com.obvora.patience.ads.R;

public abstract class BaseRenderer
{
	public final Activity					activity;
	/**
	 * Bound to the constructing thread's Looper, so the renderer must be built on a thread that
	 * has one; uiThread records that same thread.
	 */
	public final Handler					handler;
	public final Thread						uiThread;
	public final Timer						timer;
	public final Window						window;
	
	/**
	 * A private copy of the caller's size, so the landscape swap in the constructor and later
	 * setSize calls never touch the caller's object.
	 */
	public final Size						screenSize;
	/**
	 * Both start as the display density and are then rescaled to one of four width buckets;
	 * scaledDensity adds an extra factor of 1.25, 1.5 or 2 in the larger buckets and drives most
	 * measurements.
	 */
	public float							density, scaledDensity;
	public int								dpi;
	public Bitmap							background;
    public Drawable                         backgroundDrawable;
	public int								theme;
	public int								statusBarMode;
	public boolean							pending, ready;
	
	public final int						unsetValue					= -128;
	public final int						whiteColor					= 0xFFFFFFFF;
	public final int						redColor					= 0xFFFF0000;
	
	/**
	 * The three colour tables are indexed by theme in the same order as the backgrounds chosen in
	 * applyThemeBackground, so a theme must be 0 to 5 to index them.
	 */
	public static final int[]				borderColors				= {0xFF008000, 0xFF808000, 0xFF008080, 0xFF000080, 0xFF800080, 0xFF800000};
	public static final int[]				highlightColors				= {0xBF006000, 0xBF606000, 0xBF006060, 0xBF101080, 0xBF800080, 0xBF800000};
	public static final int[]				shadowColors				= {0xDF006000, 0xDF505000, 0xDF005050, 0xDF202070, 0xDF700070, 0xDF700000};
	/**
	 * Sets red, green and blue to zero and alpha to 0.38 times the source alpha, so anything drawn
	 * with it becomes black at 38% of its own opacity.
	 */
	public static final ColorMatrixColorFilter fadeFilter				= new ColorMatrixColorFilter(new float[] {0, 0, 0, 0, 0,
																										  0, 0, 0, 0, 0,
																										  0, 0, 0, 0, 0,
																										  0, 0, 0, 0.38f, 0});
    public int								    borderColor;
	public int                                 highlightColor;
	public int								    shadowColor;
	
	/**
	 * Set from the pixel sides in the constructor, from 0 for the smallest screens to 10 for a
	 * short side over 900 px.
	 */
	public final int						sizeClass;
	public int								widthDp, marginX, marginY;
	public final int						paddingSmall, paddingLarge, lineHeight, iconMargin;
	public final int						textSize;
	public final int						strokeWidth;
	public final Offset						shadowOffset;
	public final int						buttonHeight, dialogHeight;
	public final int						gap;
	public final Offset						gapSize;
	public Bitmap							iconSheet;
	public Size								iconSize;
	public final Bitmap						buttonImage, panelImage, popupImage;
	/**
	 * Matches the button sheet loaded with it: 3, 4, 6 or 7 frames for the button3, button4,
	 * button6 and button8 images.
	 */
	public final int						buttonFrames;
	public final int						cardSpacing, cardMargin;
	
    public BaseRenderer(Activity activity, Timer timer, Size screenSize)
	{
		this.activity = activity;
		handler = new Handler();
		uiThread = Thread.currentThread();
		this.timer = timer;
		// Copied so that swapping the sides to landscape below leaves the caller's Size untouched.
		this.screenSize = new Size(screenSize.width, screenSize.height);
		window = activity.getWindow();
		
		density = scaledDensity = activity.getResources().getDisplayMetrics().density;
		dpi = DisplayMetrics.DENSITY_DEFAULT;
		background = null;
        backgroundDrawable = null;
        theme = -1;
		pending = false;
		ready = false;
		
		int large, small;
		
		// Measure in landscape: width holds the larger side, height the smaller one
		if (this.screenSize.height > this.screenSize.width) {
			small = this.screenSize.width;			
			large = this.screenSize.height;
			
			this.screenSize.height = small;
			this.screenSize.width = large;
		} else {
			small = this.screenSize.height;			
			large = this.screenSize.width;
		}
		
		// The short side in dp; for example, 1080 px at density 3 gives 360.
		widthDp = (int) (small / density);
		
		// The size class comes from raw pixels, not dp. For example, a 720 x 1280 screen has a
		// short side of 720, which is at most 800, and a long side over 1024, so the class is 8.
		if (small >= 320) {
			if (small < 480)
				sizeClass = 2;
			else if (small < 540)
				sizeClass = 3;
			else if (small < 600)
				sizeClass = 5;
			else if (small < 720)
				if (large > 800)
					sizeClass = 6;
				else
					sizeClass = 4;
			else if (small <= 800)
				if (large <= 1024)
					sizeClass = 7;
				else
					sizeClass = 8;
			else if (small <= 900)
				sizeClass = 9;
			else
				sizeClass = 10;
		} else if (large > 320)
			sizeClass = 1;
		else
			sizeClass = 0;
		
		int iconSize;
		
		// Restore the actual orientation
		this.screenSize.width = screenSize.width;
		this.screenSize.height = screenSize.height;
        marginX = (int)(screenSize.width * 0.025);
		marginY = (int)(screenSize.height * 0.025);
		
		// Scales density so the short side maps to a 320, 480, 600 or 800 dp layout, then
		// overwrites widthDp with that bucket. For example, at 360 dp and density 3, density
		// becomes 3 × 360 / 320 = 3.375 and iconSize becomes (int)(36 × 3.375) = 121.
		if (widthDp <= 360) {
			density = scaledDensity = density * (widthDp / 320.0f);
			iconSize = (int)(36 * density);
			widthDp = 320;
		} else if (widthDp <= 520) {
			density = density * (widthDp / 480.0f);
			scaledDensity = 1.25f * density;
			iconSize = (int)(36 * scaledDensity);
			widthDp = 480;
		} else if (widthDp <= 660) {
		    float f = widthDp / 600.0f;
			// At density 1 the icon size stays at the bucket's base of 54 or 72 and ignores the
			// width factor f.
			if (density != 1)
				iconSize = (int)(54 * density * f);
			else
				iconSize = 54;
            density = density * f;
			scaledDensity = 1.5f * density;
			widthDp = 600;
		} else {
		    float f = widthDp / 800.0f;
            if (density != 1)
                iconSize = (int)(72 * density * f);
            else
                iconSize = 72;
            density = density * f;
			scaledDensity = 2.0f * density;
			widthDp = 800;
		}
		
		// Every measurement scales with scaledDensity. lineHeight divides density back out, so it
		// depends only on the bucket's ratio: 15 in the smallest bucket and 30 in the largest.
		paddingSmall = Math.round(scaledDensity * 12);
		paddingLarge = Math.round(scaledDensity * 25);
		lineHeight = Math.round(scaledDensity * 15 / density);
		iconMargin = Math.round(scaledDensity * 20);
		textSize = Math.round(scaledDensity * 13);
		strokeWidth = Math.round(scaledDensity * 2);
        shadowOffset = new Offset(0, Math.round(scaledDensity * 1));
		buttonHeight = Math.round(scaledDensity * 40);
		dialogHeight = Math.round(scaledDensity * 50);
		gap = Math.round(scaledDensity * 10);
		gapSize = new Offset(gap, gap);
		
		// Picks the asset set whose nominal icon size covers iconSize. Sizes up to 54 use 24, 36
		// or 54 px sheets as they are. Larger sizes keep the computed iconSize and rescale the 72
		// or 144 px sheet, so 121 uses the 144 sheet scaled to 121 px cells.
		if (iconSize <= 27) {
			buttonFrames = 3;
			iconSheet = decodeStream(activity.getResources().openRawResource(R.raw.icons24x24));
			this.iconSize = new Size(24, 24);
			buttonImage = decodeStream(activity.getResources().openRawResource(R.raw.button3));
			panelImage = decodeStream(activity.getResources().openRawResource(R.raw.panel3));
			popupImage = decodeStream(activity.getResources().openRawResource(R.raw.popup320));
			cardSpacing = 7;
			cardMargin = 2;
		} else if (iconSize <= 36) {
            buttonFrames = 4;
            iconSheet = decodeStream(activity.getResources().openRawResource(R.raw.icons36x36));
            this.iconSize = new Size(36, 36);
            buttonImage = decodeStream(activity.getResources().openRawResource(R.raw.button4));
            panelImage = decodeStream(activity.getResources().openRawResource(R.raw.panel4));
            popupImage = decodeStream(activity.getResources().openRawResource(R.raw.popup480));
            cardSpacing = 10;
            cardMargin = 2;
        } else if (iconSize <= 54) {
			buttonFrames = 6;
			iconSheet = decodeStream(activity.getResources().openRawResource(R.raw.icons54x54));
			this.iconSize = new Size(54, 54);
			buttonImage = decodeStream(activity.getResources().openRawResource(R.raw.button6));
			panelImage = decodeStream(activity.getResources().openRawResource(R.raw.panel6));
			popupImage = decodeStream(activity.getResources().openRawResource(R.raw.popup720));
			cardSpacing = 15;
			cardMargin = 3;
		} else if (iconSize <= 72) {
			buttonFrames = 7;
			iconSheet = decodeStream(activity.getResources().openRawResource(R.raw.icons72x72));
			this.iconSize = new Size(iconSize, iconSize);
			if (iconSize != 72)
				iconSheet = Bitmap.createScaledBitmap(iconSheet, iconSheet.getWidth() / 72 * iconSize, iconSheet.getHeight() / 72 * iconSize, true);
			buttonImage = decodeStream(activity.getResources().openRawResource(R.raw.button8));
			panelImage = decodeStream(activity.getResources().openRawResource(R.raw.panel8));
			popupImage = decodeStream(activity.getResources().openRawResource(R.raw.popup960));
			cardSpacing = 20;
			cardMargin = 3;
		} else {
			buttonFrames = 7;
			iconSheet = decodeStream(activity.getResources().openRawResource(R.raw.icons144x144));
			this.iconSize = new Size(iconSize, iconSize);
			if (iconSize != 144)
				iconSheet = Bitmap.createScaledBitmap(iconSheet, iconSheet.getWidth() / 144 * iconSize, iconSheet.getHeight() / 144 * iconSize, true);
            buttonImage = decodeStream(activity.getResources().openRawResource(R.raw.button8));
			panelImage = decodeStream(activity.getResources().openRawResource(R.raw.panel8));
			popupImage = decodeStream(activity.getResources().openRawResource(R.raw.popup960));
			cardSpacing = 20;
			cardMargin = 4;
		}
		
		// Runs after the size has been restored, because the background gradient's radius uses the
		// current height. Status bar mode comes second and calls the subclass's isMultiWindow.
		loadTheme();
		loadStatusBarMode();
	}
    
    /**
     * Builds backgroundDrawable as the theme's image tiled across the view, with a dark radial
     * gradient layered on top.
     */
    private void applyThemeBackground() {
        int resid;
        switch (this.theme) {
            // Any theme outside 1 to 5 falls through to the first background.
            default:
            case 0:
                resid = R.raw.emerald;
                break;
            case 1:
                resid = R.raw.amber;
                break;
            case 2:
                resid = R.raw.aqua;
                break;
            case 3:
                resid = R.raw.midnight;
                break;
            case 4:
                resid = R.raw.orchid;
                break;
            case 5:
                resid = R.raw.rubin;
                break;
        }
        
        // Load the theme's background image
        background = decodeStream(this.activity.getResources().openRawResource(resid));

        // Create global background image
        BitmapDrawable bitmap = this.createBitmapDrawable(this.activity.getResources(), background);
        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
        bitmap.setTileModeXY(tileMode, tileMode);

        // Create gradient overlay
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT, 0x7F000000});
        gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradient.setGradientCenter(0.5f, 0.9f);
        gradient.setGradientRadius(this.screenSize.height * 1.1f);

        // Layer order matters: the tiled bitmap is drawn first and the gradient over it.
        backgroundDrawable = new LayerDrawable(new Drawable[] { bitmap, gradient });
    }

	/**
	 * Converts a base measurement with scaledDensity; for example, 10 at scaledDensity 2.5 gives
	 * 25.
	 */
	public int scaleValue(int value) {
		return Math.round(scaledDensity * value);
	}

	public abstract Bitmap createBitmap(int width, int height, Bitmap.Config config);
	public abstract Bitmap decodeResource(Resources res, int id);
	public abstract Bitmap decodeStream(InputStream is);
	public abstract BitmapDrawable createBitmapDrawable(Resources res, Bitmap bitmap);
	public abstract LockableScrollView createContentView(Context context);
	public abstract WebView createWebView(Context context);
	public abstract void setSoftwareLayer(View view);
	public abstract boolean isMultiWindow();
	
	/**
	 * Builds the agent string from the VM version, OS release, device model and build, package
	 * name and version, manufacturer and brand; any failure, such as the package lookup, returns
	 * null instead.
	 */
	public String buildUserAgent() {
		try {
			String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			return "Dalvik/" + System.getProperty("java.vm.version") + " (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ") " + activity.getPackageName() + "/" + version + " " + Build.MANUFACTURER + "/" + Build.BRAND;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/** Reads a server's reply to its end, so it can be used after the connection closes. */
	public static byte[] readAll(InputStream in) throws IOException {
		// Copies 4096-byte chunks until read returns -1; the stream is left open for the caller to
		// close.
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) != -1; )
			reply.write(chunk, 0, n);
		return reply.toByteArray();
	}
	
	protected void loadTheme() {
		SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
		// Falls back to theme 0 when no theme has been saved yet.
		setTheme(preferences.getInt("theme", 0));
	}
	
	protected void loadStatusBarMode() {
        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        // Falls back to mode 1 when nothing has been saved.
        statusBarMode = preferences.getInt("statusbar", 1);
		setStatusBarMode(statusBarMode);
	}
	
	// Mode 2 always shows the status bar, mode 1 shows it in portrait only, other modes hide it
	public void setStatusBarMode(int mode) {
		statusBarMode = mode;
		// Multi-window mode always keeps the status bar, whatever the mode. Mode 1 tests the
		// stored screenSize, so setSize must run first for an orientation change to be seen.
		if (mode == 2 || isMultiWindow())
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else if (mode == 1 && screenSize.width < screenSize.height)
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("statusbar", mode);
		// commit writes synchronously, so the saved mode survives even if the process ends right
		// after this call.
		editor.commit();
	}
	
	public void setTheme(int theme) {
		this.theme = theme;
		SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("theme", theme);
		editor.commit();
		
		// theme indexes the colour tables directly, so a value outside 0 to 5 throws here, after
		// it has already been saved.
		borderColor = borderColors[theme];
		highlightColor = highlightColors[theme];
		shadowColor = shadowColors[theme];
		
		// Decodes the background image again on every call, even when the theme is unchanged.
		applyThemeBackground();
	}
	
	public void setSize(int width, int height) {
		// Only the margins and background follow a new size; density, sizeClass and the bitmaps
		// keep the values computed in the constructor.
		boolean reload = screenSize.width != width || screenSize.height != height;

		screenSize.width = width;
		screenSize.height = height;
		marginX = (int) (screenSize.width * 0.025);
		marginY = (int) (screenSize.height * 0.025);
		
		// loadTheme reads the theme back from preferences and rebuilds the gradient for the new
		// height.
		if (background == null || reload)
			loadTheme();
	}
}
