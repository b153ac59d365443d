/*
 * Checks, under Robolectric, that an Analytics instance built for a large screen starts its banner
 * at size index 0 and is at index 1 once consent is saved, ads are loaded and 150 seconds of
 * main-looper time have passed.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.AdLayout;
import app.model.Size;
import app.model.StandardRenderer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private StandardRenderer renderer;
	private AdLayout layout;

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		renderer = new StandardRenderer(activity, new Timer(), new Size(480, 800));
		layout = new AdLayout(activity, renderer);
	}

	@Test
	public void failedBannerLoadsStepDownTheSize() {
		// a 10-inch tablet: LEADERBOARD is the default size
		renderer.dpi = 160;
		// The renderer's screen size fields are overwritten before Analytics is built, so the
		// constructor sees 1600 by 2560 at 160 dpi rather than the 480 by 800 the renderer was
		// made with.
		renderer.screenSize.width = 1600;
		renderer.screenSize.height = 2560;
		Analytics analytics = new Analytics(layout, renderer, 0);
		assertEquals(0, analytics.banner.getSizeIndex());
		analytics.saveConsent();
		Analytics.loadAds();
		// idleFor moves Robolectric's virtual clock forward and runs every main-looper task due in
		// that span, so delayed work posted by loadAds runs before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
		assertEquals(1, analytics.banner.getSizeIndex());
	}
}
