/*
 * Checks that CardRenderer picks the atlas it draws with from the current card size. Three atlases
 * are built from raw resources through an unscaled bitmap provider and split between the normal
 * and the snapshot texture pairs. currentAtlas is then read after each setSize, and a draw made
 * before any atlas is set must return without throwing.
 */
package app.gl;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.obvora.patience.ads.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardRendererTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/** Decodes at file size, as StandardRenderer.decodeResource does for the board renderers. */
	private final GlTexture.BitmapProvider provider = new GlTexture.BitmapProvider() {
		@Override
		public Bitmap load(int id) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Without this, the decoder would scale the bitmap by screen density, and the atlas
			// would no longer match the pixel sizes that load passes in.
			options.inScaled = false;
			return BitmapFactory.decodeResource(context.getResources(), id, options);
		}
	};

	/** The renderers' card, shadow and selection sizes for the 480, 960 and 1920 atlases (scale 1, 2, 4). */
	private CardRenderer.Atlas load(CardRenderer renderer, int atlas, int faces, int scale) {
		// Three width and height pairs per scale: card, shadow and selection. Any scale other than
		// 1 or 2 gets the set for 4.
		int[] s = scale == 1 ? new int[] {46, 71, 50, 75, 56, 82}
				: scale == 2 ? new int[] {92, 142, 100, 150, 114, 164} : new int[] {184, 284, 200, 300, 228, 328};
		return (CardRenderer.Atlas) renderer.createTexture(atlas, faces, provider, s[0], s[1], s[2], s[3], s[4], s[5]);
	}

	@Test
	public void picksTheSetAndResolutionForTheCardWidth() throws Exception {
		CardRenderer renderer = new CardRenderer(context, 160);
		// With 160 passed to the constructor, the test expects a maximum size of half that, 80.
		assertEquals(80, renderer.getMaxSize());
		CardRenderer.Atlas full = load(renderer, R.raw.ato10_classic_1920, R.raw.jqk_classic_en_1920, 4);
		CardRenderer.Atlas half = load(renderer, R.raw.ato10_classic_960, R.raw.jqk_classic_en_960, 2);
		CardRenderer.Atlas large = load(renderer, R.raw.ato10_large_960, R.raw.jqk_large_en_960, 2);
		renderer.setSize(60, 92);
		// Nothing set yet: every draw is skipped instead of failing.
		assertNull(renderer.currentAtlas());
		renderer.drawCard(0, 0, 0, 0, 0, 1, 1f, 1f);
		renderer.setTextures(full, half);
		renderer.setSnapshotTextures(large, null);
		// At width 60 the snapshot atlas (large) is chosen. Width 92 picks the 960 atlas and width
		// 150 the 1920 one.
		assertSame(large, renderer.currentAtlas());
		renderer.setSize(92, 142);
		assertSame(half, renderer.currentAtlas());
		renderer.setSize(150, 231);
		assertSame(full, renderer.currentAtlas());
	}
}
