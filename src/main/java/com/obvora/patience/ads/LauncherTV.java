/*
 * Runs every solitaire game inside one activity, with the renderer's pending flag set on every
 * launch. onCreate builds a shared renderer and shows a splash logo in a DrawerHost wrapped by an
 * AdLayout. It then either reloads the stored game choice or, on first run, pulls saved data from
 * each standalone game app before posting the game picker. setStartupApp stores the choice, swaps
 * any running screen for the splash and, after 200 ms, starts the consent request once and calls
 * loadScreen. loadScreen builds the matching game screen and hands it to the AdLayout, while
 * lifecycle callbacks forward to that screen.
 */
package com.obvora.patience.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class LauncherTV extends Activity implements AppListContext {
	
	/**
	 * Renderer state handed to every game screen; it also provides screen size, density, size
	 * class, decoding and the timer cancelled in onDestroy.
	 */
	private BaseRenderer screenState;
	
	private AdLayout glView;
	private LinearLayout splashLayout;
	private DrawerHost contentHost;
	/**
	 * Stays null until loadScreen builds a screen; onResume, onPause and onDestroy check it first.
	 */
	private AppScreen currentScreen;
	private Bundle savedState;
	/**
	 * -1 while no game is chosen, otherwise an index 0 to 5 into loadScreen's switch; persisted
	 * under startup_app.
	 */
	private int startupApp;
	/**
	 * Set only when onCreate restores a stored choice; loadScreen clears it after the first load
	 * so switches start at once.
	 */
	private boolean delayPending;
	/**
	 * Pending migration sources; the first element is the request in flight, compared by request
	 * code in onActivityResult.
	 */
	private Vector migrationStores;
	/**
	 * Posted when no migration sources remain; on first run it opens the game picker.
	 */
	private Runnable fallbackAction;

	private Analytics consentManager;
	/**
	 * Random 0 or 1 from onCreate; given to Analytics and, when 1, used to index
	 * Analytics.consentTypes.
	 */
	private int consentMode;
	/**
	 * Lets only the first delayed load start the consent request.
	 */
	private boolean pendingConsent;

	@Override
	public int getStartupApp() {
		return startupApp;
	}

	@Override
	public void setStartupApp(int game) {
		// Re-selecting the current game is a no-op. This is why onCreate seeds startupApp with -1
		// rather than leaving the field's default 0, which would match a stored choice of 0.
		if (startupApp == game)
			return;
		startupApp = game;
		// commit writes synchronously, so the next onCreate can read the choice back.
		SharedPreferences.Editor editor = this.getPreferences(MODE_PRIVATE).edit();
		editor.putInt("startup_app", startupApp);
		editor.commit();
		// Pause, show the splash, then release, so the host shows the splash rather than a
		// released screen.
		if (currentScreen != null) {
			currentScreen.pause();
			contentHost.setContent(splashLayout);
			currentScreen.release(true);
		}
		// The 200 ms post runs on the host's queue; the first time through, the consent request is
		// started ahead of the first screen.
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
		// Measured before the logo and screen are built, so their cost counts toward the
		// two-second splash.
		long startTime = System.currentTimeMillis();
		Bitmap logoImage;
		// Each case pairs a screen class with the logo's share of the shorter screen side. An
		// unknown index returns without starting anything.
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

		// E.g. 600 ms of setup leaves a 1400 ms sleep, and 2300 ms of setup clamps to 0.
		if (delay <= 0)
			delay = 0;
		// Only the restore path from onCreate sleeps; picks from the first-run dialog and later
		// switches do not.
		if (delayPending)
			try {
				Thread.sleep(delay);
			} catch (Exception e) {
			}
		delayPending = false;
		currentScreen.start();
		// The cast requires every screen built above to also be a GlRenderSurfaceView.
		glView.setGLView((GlRenderSurfaceView) currentScreen);
	}

	/**
	 * Picks the game's logo resource, using the 1920 variant when sizeClass is 10 or more. The
	 * default case shares the solitaire logo.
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
		// Budget in pixels, e.g. a 1920 by 1080 screen at 0.85 gives 918.
		int size = (int) (Math.min(screenSize.width, screenSize.height) * fraction);
		// A logo wider than the budget is scaled by one of four fixed steps. E.g. a 1920-wide logo
		// with budget 918 is below 960, so it is halved to 960 and then taken to 2/3, giving 640.
		if (size < logoImage.getWidth()) {
			float ratio;
			// This branch shrinks to a third overall. With a budget between half and three
			// quarters of the width, ratio 0.5 applies; e.g. budget 1026 on 1920 gives 960.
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
		// Android N and later get WindowAwareRenderer, older releases StandardRenderer, each with
		// a fresh Timer.
		screenState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new WindowAwareRenderer(this, new Timer(), sz) : new StandardRenderer(this, new Timer(), sz);
		// Set unconditionally, with no device-feature check.
		screenState.pending = true;
		// Splash logo sized in scaled pixels, e.g. 309 by 48 at a scaledDensity of 1.5.
		Bitmap logoImage = Bitmap.createScaledBitmap(screenState.decodeStream(getResources().openRawResource(R.raw.obvora)),
				Math.round(screenState.scaledDensity * 206.0f), Math.round(screenState.scaledDensity * 32.0f), true);

		// glView is the content view and holds contentHost, which holds splashLayout until a game
		// screen takes its place.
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
		// Re-drawn on each activity creation, so consent mode varies across launches.
		consentMode = rnd.nextBoolean() ? 0 : 1;
		consentManager = new Analytics(glView, screenState, consentMode);
		pendingConsent = true;
		contentHost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		glView.setContent(contentHost);
		setContentView(glView);

		savedState = savedInstanceState;
		startupApp = -1;
		final int startupGame = this.getPreferences(MODE_PRIVATE).getInt("startup_app", -1);
		// First run: ask the standalone apps for data, then post the picker, where command 1
		// finishes the activity.
		if (startupGame == -1) {
			final CommandListener listener = new CommandListener() {

				@Override
				public void onCommand(int command, View sender) {
					if (command == 1)
						LauncherTV.this.finish();
				}

			};
			Runnable switchGameDialog = new Runnable() {

				@Override
				public void run() {
					new SwitchGameDialog(LauncherTV.this, screenState, listener, 1).show();
				}

			};
			delayPending = false;
			fallbackAction = switchGameDialog;
			migrateNextStore();
		} else {
			// A stored choice loads directly and keeps the splash up for at least two seconds.
			delayPending = true;
			setStartupApp(startupGame);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results whose request code doesn't match the queue head are ignored and the queue is
		// left untouched.
		if (migrationStores.size() > 0 && requestCode == ((StoreInfo) migrationStores.firstElement()).requestCode) {
			// A non-OK result, or any exception during the write, still advances to the next
			// store.
			if (resultCode == RESULT_OK) {
				try {
					String storeName = ((StoreInfo) migrationStores.firstElement()).storeName;
					byte[] data1 = data.getByteArrayExtra("rs_data");
					// The rs_data bytes overwrite the private file named after the store, e.g.
					// YukonStore for the last one.
					FileOutputStream fos = openFileOutput(storeName, Context.MODE_PRIVATE);
					try {
						fos.write(data1);
						fos.flush();
					} finally {
						fos.close();
					}
					String app = ((StoreInfo) migrationStores.firstElement()).packageName;
					// Drops the marker and its dot (seven characters) and keeps the text up to the
					// next dot, e.g. yukon for the last action; only logged.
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
		// Dispose the consent manager, finish the framework teardown, release the screen and
		// cancel the shared timer, then kill the process.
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
		// Built lazily on the first call: six sources with request codes 100 to 105.
		if (migrationStores == null) {
			migrationStores = new Vector();
			migrationStores.add(new StoreInfo("com.obvora.freecell.ads.DATA", "FreecellStore", 100));
			migrationStores.add(new StoreInfo("com.obvora.golf.ads.DATA", "GolfStore", 101));
			migrationStores.add(new StoreInfo("com.obvora.pyramid.ads.DATA", "PyramidStore", 102));
			migrationStores.add(new StoreInfo("com.obvora.solitaire.ads.DATA", "SolitaireStore", 103));
			migrationStores.add(new StoreInfo("com.obvora.spider.ads.DATA", "SpiderStore", 104));
			migrationStores.add(new StoreInfo("com.obvora.yukon.ads.DATA", "YukonStore", 105));
		}
		// An empty queue posts fallbackAction to the host instead of running it inline.
		if (migrationStores.size() > 0)
			try {
				// The stored string serves as an intent action. With no handler,
				// ActivityNotFoundException drops the entry and recurses straight away, at most
				// once per entry.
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
        // Guards on currentScreen since consent can finish before loadScreen has built one.
        Runnable loadAdsTask = new Runnable() {
            @Override
            public void run() {
                if (currentScreen != null)
                	currentScreen.loadAds();
            }
        };
        d_2.a_2 builder = new d_2.a_2();
        // Only mode 1 adds its entry of Analytics.consentTypes to the parameters.
        if (consentMode == 1)
			builder.b(Analytics.consentTypes[consentMode]);
        d_2 params = builder.a();
        final j1.c_2 info = j1.f_2.a(this);
		// Both the success and error callbacks defer to consentManager.needsConsentForm.
		info.a(this, params, () -> runAfterConsent(info, loadAdsTask), error -> onConsentError(info, loadAdsTask, error));
	}

    private void runAfterConsent(j1.c_2 info, Runnable loadAdsTask) {
    	// A true result saves consent and posts loadAdsTask to the host's queue.
    	if (consentManager.needsConsentForm(info, loadAdsTask)) {
    		consentManager.saveConsent();
    		contentHost.post(loadAdsTask);
    	}
    }

    /**
     * Mirrors runAfterConsent, then logs the two values the error returns.
     */
    private void onConsentError(j1.c_2 info, Runnable loadAdsTask, j1.e_2 error) {
    	if (consentManager.needsConsentForm(info, loadAdsTask)) {
    		consentManager.saveConsent();
    		contentHost.post(loadAdsTask);
    	}
		Log.e("ConsentInfo", String.format("%s: %s", error.a(), error.b()));
    }

	/**
	 * Pairs an intent action with the private file that receives its data and the request code
	 * echoed back in onActivityResult.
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
