/*
 * Runs every solitaire game inside one activity. onCreate builds a shared renderer and shows a
 * splash logo in a DrawerHost inside an AdLayout. It then either reloads the saved game choice or,
 * on first run, pulls saved data from the standalone game apps before offering the game picker.
 * setStartupApp stores the choice and swaps any running screen back to the splash; after a 200 ms
 * post it starts the consent request once and calls loadScreen. loadScreen builds the matching
 * game screen with a scaled logo and attaches it to the AdLayout, while lifecycle callbacks
 * forward pause, resume and release to that screen.
 */
package com.obvora.patience.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ads.AdLayout;
import app.analytics.Analytics;
import app.freecell.FreecellView;
import app.gl.GlRenderSurfaceView;
import app.game.GameView;
import j1.d_2;
import launch.AppListContext;
import launch.AppScreen;
import launch.SwitchGameDialog;
import app.model.BaseRenderer;
import app.model.Size;
import app.model.StandardRenderer;
import app.model.WindowAwareRenderer;
import app.pyramid.PyramidGameView;
import app.dialogs.GameController;
import app.options2.SpiderGameView;
import app.anim.CommandListener;
import app.anim.DrawerHost;

import java.io.FileOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

public class Launcher extends Activity implements AppListContext {

	/**
	 * Renderer state shared with every game screen; it supplies screen size, density, size class,
	 * bitmap decoding and the timer that onDestroy cancels.
	 */
	private BaseRenderer screenState;

	private AdLayout glView;
	private LinearLayout splashLayout;
	private DrawerHost contentHost;
	/**
	 * Null until the first loadScreen builds a screen; each lifecycle callback checks it before
	 * forwarding.
	 */
	private AppScreen currentScreen;
	private Bundle savedState;
	/**
	 * Index 0 to 5 into loadScreen's switch, or -1 while no game is chosen; persisted under
	 * startup_app.
	 */
	private int startupApp;
	/**
	 * True only on the restore path from onCreate, so the first loadScreen holds the splash;
	 * loadScreen clears it so later switches don't wait.
	 */
	private boolean delayPending;
	/**
	 * Queue of StoreInfo still to be asked for data; its first element is the request in flight,
	 * matched by request code in onActivityResult.
	 */
	private Vector migrationStores;
	/**
	 * Posted once the migration queue is empty; on first run it is the game-picker dialog.
	 */
	private Runnable fallbackAction;

	private Analytics consentManager;
	/**
	 * 0 or 1, picked at random in onCreate; passed to Analytics and, when 1, used to index
	 * Analytics.consentTypes in showConsentForm.
	 */
	private int consentMode;
	/**
	 * Lets only the first delayed load start the consent request; cleared there so later game
	 * switches skip it.
	 */
	private boolean pendingConsent;

	@Override
	public int getStartupApp() {
		return startupApp;
	}

	@Override
	public void setStartupApp(int game) {
		// Choosing the game already running does nothing. This is why onCreate seeds startupApp
		// with -1: the field's default 0 would match a saved choice of 0 and skip the load.
		if (startupApp == game)
			return;
		startupApp = game;
		// commit writes synchronously, so the next onCreate can read the choice back.
		SharedPreferences.Editor editor = this.getPreferences(MODE_PRIVATE).edit();
		editor.putInt("startup_app", startupApp);
		editor.commit();
		// The old screen is paused and replaced by the splash before it is released, so the host
		// shows the splash rather than a released screen.
		if (currentScreen != null) {
			currentScreen.pause();
			contentHost.setContent(splashLayout);
			currentScreen.release(true);
		}
		// Loading is deferred 200 ms through the host's queue. On the first call, the consent
		// request starts just before the first screen is built.
		contentHost.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (pendingConsent) {
					pendingConsent = false;
					showConsentForm();
				}
				loadScreen();
			}

		}, 200);
	}

	public void loadScreen() {
		// Taken before the logo decode and screen construction, so the two-second minimum includes
		// that work.
		long startTime = System.currentTimeMillis();
		Bitmap logoImage;
		// Each index picks a screen class and the fraction of the shorter screen side the logo may
		// use. Any other value returns before start and leaves currentScreen as it was.
		switch (startupApp) {
		case 0:
			logoImage = loadLogo(startupApp, screenState.screenSize, 0.95f);
			currentScreen = new FreecellView(this, screenState, contentHost, logoImage, savedState);
			break;
		case 1:
			logoImage = loadLogo(startupApp, screenState.screenSize, 0.85f);
			currentScreen = new GameView(this, screenState, contentHost, logoImage, savedState);
			break;
		case 2:
			logoImage = loadLogo(startupApp, screenState.screenSize, 0.95f);
			currentScreen = new PyramidGameView(this, screenState, contentHost, logoImage, savedState);
			break;
		case 3:
			logoImage = loadLogo(startupApp, screenState.screenSize, 0.95f);
			currentScreen = new GameController(this, screenState, contentHost, logoImage, savedState);
			break;
		case 4:
			logoImage = loadLogo(startupApp, screenState.screenSize, 0.85f);
			currentScreen = new SpiderGameView(this, screenState, contentHost, logoImage, savedState);
			break;
		case 5:
			logoImage = loadLogo(startupApp, screenState.screenSize, 0.85f);
			currentScreen = new app.options.GameView(this, screenState, contentHost, logoImage, savedState);
			break;
		default:
			return;
		}
		// on startup the splash stays visible for at least two seconds
		long delay = 2000 - (System.currentTimeMillis() - startTime);

		// E.g. if building the screen took 1500 ms, delay is 500. If it took 2500, the negative
		// result is clamped to 0.
		if (delay <= 0)
			delay = 0;
		// Sleeps only when a saved choice was restored in onCreate; first-run picks and later
		// switches start immediately.
		if (delayPending)
			try {
				Thread.sleep(delay);
			} catch (Exception e) {
			}
		delayPending = false;
		currentScreen.start();
		// The cast requires every screen built above to be a GlRenderSurfaceView as well as an
		// AppScreen.
		glView.setGLView((GlRenderSurfaceView) currentScreen);
	}

	/**
	 * Decodes the game's logo, choosing the 1920 variant when sizeClass is at least 10. Indices
	 * outside 0 to 5 fall to the solitaire logo.
	 */
	private Bitmap loadLogo(int gameIndex, Size screenSize, float fraction) {
		Bitmap logoImage;
		switch (gameIndex) {
		case 0:
			logoImage = screenState.decodeStream(getResources().openRawResource(screenState.sizeClass >= 10 ? R.raw.freecell_logo1920 : R.raw.freecell_logo));
			break;
		case 1:
			logoImage = screenState.decodeStream(getResources().openRawResource(screenState.sizeClass >= 10 ? R.raw.golf_logo1920 : R.raw.golf_logo));
			break;
		case 2:
			logoImage = screenState.decodeStream(getResources().openRawResource(screenState.sizeClass >= 10 ? R.raw.pyramid_logo1920 : R.raw.pyramid_logo));
			break;
		case 3:
		default:
			logoImage = screenState.decodeStream(getResources().openRawResource(screenState.sizeClass >= 10 ? R.raw.solitaire_logo1920 : R.raw.solitaire_logo));
			break;
		case 4:
			logoImage = screenState.decodeStream(getResources().openRawResource(screenState.sizeClass >= 10 ? R.raw.spider_logo1920 : R.raw.spider_logo));
			break;
		case 5:
			logoImage = screenState.decodeStream(getResources().openRawResource(screenState.sizeClass >= 10 ? R.raw.yukon_logo1920 : R.raw.yukon_logo));
			break;
		}
		// The pixel budget is the shorter screen side times fraction, e.g. 1080 by 1920 at 0.95
		// gives 1026.
		int size = (int) (Math.min(screenSize.width, screenSize.height) * fraction);
		// A logo wider than the budget shrinks by a fixed step, not to the exact width. E.g. for a
		// 1920-wide logo and size 1026: 1026 is not below 960 but is below 1440, so ratio 0.5
		// gives 960.
		if (size < logoImage.getWidth()) {
			float ratio;
			// Below half the width, the logo is halved and then scaled by 2/3, a third of the
			// original overall; e.g. size 800 on 1920 gives 960, then 640.
			if (size < logoImage.getWidth() * 0.5f) {
				logoImage = Bitmap.createScaledBitmap(logoImage, (int) (logoImage.getWidth() * 0.5f), (int) (logoImage.getHeight() * 0.5f), true);
				ratio = 0.6666667f;
			} else if (size < logoImage.getWidth() * 0.75f)
				ratio = 0.5f;
			else if (size < logoImage.getWidth() * 0.8f)
				ratio = 0.75f;
			else
				ratio = 0.8f;
			logoImage = Bitmap.createScaledBitmap(logoImage, (int) (logoImage.getWidth() * ratio), (int) (logoImage.getHeight() * ratio), true);
		}
		return logoImage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Window window = this.getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

	    WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Size sz = new Size(manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight());
		// From Android N on, WindowAwareRenderer is used, otherwise StandardRenderer; each gets
		// its own Timer.
		screenState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new WindowAwareRenderer(this, new Timer(), sz) : new StandardRenderer(this, new Timer(), sz);
		// The renderer's pending flag is set only when any of the three TV-related system features
		// is reported.
		if (this.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") || this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION) || this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
			screenState.pending = true;
		}
		// The splash logo is sized in scaled pixels, e.g. 412 by 64 at a scaledDensity of 2.
		Bitmap logoImage = Bitmap.createScaledBitmap(screenState.decodeStream(getResources().openRawResource(R.raw.obvora)),
				Math.round(screenState.scaledDensity * 206.0f), Math.round(screenState.scaledDensity * 32.0f), true);

		// Layering: glView holds contentHost, which shows splashLayout until a game screen
		// replaces it.
		contentHost = new DrawerHost(this, R.style.Theme_Options, screenState);
		splashLayout = new LinearLayout(this);
		splashLayout.setGravity(Gravity.CENTER);
		splashLayout.setBackgroundDrawable(screenState.backgroundDrawable);
		ImageView logo = new ImageView(this);
		logo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		logo.setImageDrawable(screenState.createBitmapDrawable(getResources(), logoImage));
		splashLayout.addView(logo);
		contentHost.setContent(splashLayout);

		glView = new AdLayout(this, screenState);
		glView.setBackgroundColor(Color.BLACK);
		Random rnd = new Random();
		// Drawn on each activity creation, so the consent mode can differ between launches.
		consentMode = rnd.nextBoolean() ? 0 : 1;
		consentManager = new Analytics(glView, screenState, consentMode);
		pendingConsent = true;
		contentHost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		glView.setContent(contentHost);
		setContentView(glView);

		savedState = savedInstanceState;
		startupApp = -1;
		final int startupGame = this.getPreferences(MODE_PRIVATE).getInt("startup_app", -1);
		// No saved choice means first run: migrate data from the standalone apps, then post the
		// picker. Command 1 from the picker finishes the activity.
		if (startupGame == -1) {
			final CommandListener listener = new CommandListener() {

				@Override
				public void onCommand(int command, View sender) {
					if (command == 1)
						Launcher.this.finish();
				}

			};
			Runnable switchGameDialog = new Runnable() {

				@Override
				public void run() {
					new SwitchGameDialog(Launcher.this, screenState, listener, 1).show();
				}

			};
			delayPending = false;
			fallbackAction = switchGameDialog;
			migrateNextStore();
		} else {
			// A saved choice loads directly and keeps the splash up for at least two seconds.
			delayPending = true;
			setStartupApp(startupGame);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result matching the queue head's request code is handled; any other leaves the
		// queue as it is.
		if (migrationStores.size() > 0 && requestCode == ((StoreInfo) migrationStores.firstElement()).requestCode) {
			// A failed result, or any exception while writing, still drops the store and moves on
			// to the next one.
			if (resultCode == RESULT_OK) {
				try {
					String storeName = ((StoreInfo) migrationStores.firstElement()).storeName;
					byte[] data1 = data.getByteArrayExtra("rs_data");
					// The rs_data bytes overwrite this app's private file named after the store,
					// e.g. FreecellStore.
					FileOutputStream fos = openFileOutput(storeName, Context.MODE_PRIVATE);
					try {
						fos.write(data1);
						fos.flush();
					} finally {
						fos.close();
					}
					String app = ((StoreInfo) migrationStores.firstElement()).packageName;
					// Skips the marker plus its dot (seven characters) and cuts at the next dot,
					// e.g. freecell for the first queued action; used only for the log line.
					app = app.substring(app.indexOf("obvora") + 7);
					app = app.substring(0, app.indexOf('.'));
					Log.i("DATA", "Data migrated from " + app + " successfully");
				} catch (Exception e) {
				}
			}
			migrationStores.remove(0);
			migrateNextStore();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentScreen != null)
			currentScreen.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (currentScreen != null)
			currentScreen.pause();
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in order: consent manager, framework, current screen, then the shared
		// timer, before the process is killed.
		if (consentManager != null)
			consentManager.dispose();
		super.onDestroy();
		if (currentScreen != null)
			currentScreen.release(true);
		screenState.timer.cancel();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// asks each standalone game app in turn for its saved data, then runs fallbackAction
	private void migrateNextStore() {
		// The queue is built lazily on the first call, one entry per game, with request codes 100
		// to 105.
		if (migrationStores == null) {
			migrationStores = new Vector();
			migrationStores.add(new StoreInfo("com.obvora.freecell.ads.DATA", "FreecellStore", 100));
			migrationStores.add(new StoreInfo("com.obvora.golf.ads.DATA", "GolfStore", 101));
			migrationStores.add(new StoreInfo("com.obvora.pyramid.ads.DATA", "PyramidStore", 102));
			migrationStores.add(new StoreInfo("com.obvora.solitaire.ads.DATA", "SolitaireStore", 103));
			migrationStores.add(new StoreInfo("com.obvora.spider.ads.DATA", "SpiderStore", 104));
			migrationStores.add(new StoreInfo("com.obvora.yukon.ads.DATA", "YukonStore", 105));
		}
		// When the queue is empty, fallbackAction is posted to the host rather than run inline.
		if (migrationStores.size() > 0)
			try {
				// The stored string is used as an intent action. If no handler exists,
				// ActivityNotFoundException drops that store and the next one is tried at once, so
				// recursion is bounded by the six entries.
				Intent intent = new Intent(((StoreInfo) migrationStores.firstElement()).packageName);
				startActivityForResult(intent, ((StoreInfo) migrationStores.firstElement()).requestCode);
			} catch (ActivityNotFoundException e) {
				migrationStores.remove(0);
				migrateNextStore();
			}
		else
			contentHost.post(fallbackAction);
	}

	private void showConsentForm() {
        // Checks currentScreen because the consent request starts before the first loadScreen has
        // built a screen.
        Runnable loadAdsTask = new Runnable() {
            @Override
            public void run() {
                if (currentScreen != null)
                	currentScreen.loadAds();
            }
        };
        d_2.a_2 builder = new d_2.a_2();
        // Mode 1 adds its entry of Analytics.consentTypes to the parameters; mode 0 builds them
        // without it.
        if (consentMode == 1)
			builder.b(Analytics.consentTypes[consentMode]);
        d_2 params = builder.a();
        final j1.c_2 info = j1.f_2.a(this);
		// Success and failure both go through consentManager.needsConsentForm before ads are
		// loaded.
		info.a(this, params, () -> runAfterConsent(info, loadAdsTask), error -> onConsentError(info, loadAdsTask, error));
	}

    private void runAfterConsent(j1.c_2 info, Runnable loadAdsTask) {
    	// Only when needsConsentForm returns true is consent saved and loadAdsTask posted to the
    	// host's queue.
    	if (consentManager.needsConsentForm(info, loadAdsTask)) {
    		consentManager.saveConsent();
    		contentHost.post(loadAdsTask);
    	}
    }

    /**
     * Same path as the success callback, plus an error log built from the two values the error
     * returns.
     */
    private void onConsentError(j1.c_2 info, Runnable loadAdsTask, j1.e_2 error) {
    	if (consentManager.needsConsentForm(info, loadAdsTask)) {
    		consentManager.saveConsent();
    		contentHost.post(loadAdsTask);
    	}
		Log.e("ConsentInfo", String.format("%s: %s", error.a(), error.b()));
    }

	/**
	 * One migration source: the intent action to launch, the private file that receives its data
	 * and the request code matched in onActivityResult.
	 */
	private class StoreInfo {
		String packageName;
		String storeName;
		int requestCode;

		public StoreInfo(String packageName, String storeName, int requestCode) {
			this.packageName = packageName;
			this.storeName = storeName;
			this.requestCode = requestCode;
		}
	}

}
