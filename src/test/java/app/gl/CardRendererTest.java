package app.gl;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.Matrix;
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
			options.inScaled = false;
			return BitmapFactory.decodeResource(context.getResources(), id, options);
		}
	};

	/** The renderers' card, shadow and selection sizes for the 480, 960 and 1920 atlases (scale 1, 2, 4). */
	private CardRenderer.Atlas load(CardRenderer renderer, int atlas, int faces, int scale) {
		int[] s = scale == 1 ? new int[] {46, 71, 50, 75, 56, 82}
				: scale == 2 ? new int[] {92, 142, 100, 150, 114, 164} : new int[] {184, 284, 200, 300, 228, 328};
		return (CardRenderer.Atlas) renderer.createTexture(atlas, faces, provider, s[0], s[1], s[2], s[3], s[4], s[5]);
	}

	@Test
	public void everyAtlasDecodesLargeEnoughForItsLayout() throws Exception {
		CardRenderer renderer = new CardRenderer(context, 160);
		int[][] sets = {
				{1, R.raw.ato10_480, R.raw.jqk_480, R.raw.jqk_en_480, R.raw.jqk_fr_480},
				{2, R.raw.ato10_classic_960, R.raw.jqk_classic_en_960, R.raw.jqk_classic_fr_960, R.raw.jqk_simple_960},
				{2, R.raw.ato10_large_960, R.raw.jqk_large_en_960, R.raw.jqk_large_fr_960},
				{4, R.raw.ato10_classic_1920, R.raw.jqk_classic_en_1920, R.raw.jqk_classic_fr_1920, R.raw.jqk_simple_1920},
				{4, R.raw.ato10_large_1920, R.raw.jqk_large_en_1920, R.raw.jqk_large_fr_1920}};
		for (int[] set : sets) {
			int scale = set[0];
			for (int i = 2; i < set.length; i++) {
				CardRenderer.Atlas atlas = load(renderer, set[1], set[i], scale);
				// Ten card columns; four suit rows, the backs/badges row and the selection-high row.
				assertTrue(atlas.cards.getWidth() >= 460 * scale);
				assertTrue(atlas.cards.getHeight() >= 5 * 71 * scale + atlas.selectedHeight);
				assertTrue(atlas.faces.getWidth() >= 3 * 46 * scale);
				assertTrue(atlas.faces.getHeight() >= 4 * 71 * scale);
			}
		}
	}

	@Test
	public void cellsComeFromTheLayoutScaledToTheAtlas() throws Exception {
		CardRenderer renderer = new CardRenderer(context, 160);
		CardRenderer.Atlas atlas = load(renderer, R.raw.ato10_classic_960, R.raw.jqk_classic_en_960, 2);
		Rect cell = new Rect();
		atlas.cardCell(2, 4, cell);
		assertEquals(new Rect(368, 284, 460, 426), cell);
		assertSame(atlas.faces, atlas.texture(11));
		atlas.cardCell(3, 11, cell);
		assertEquals(new Rect(92, 426, 184, 568), cell);
		atlas.backCell(2, cell);
		assertEquals(new Rect(184, 568, 276, 710), cell);
		atlas.badgeCell(5, cell);
		assertEquals(new Rect(644, 568, 736, 710), cell);
		atlas.badgeCell(1, cell);
		assertEquals(new Rect(100, 710, 200, 860), cell);
		atlas.badgeCell(2, cell);
		assertEquals(new Rect(200, 710, 314, 874), cell);
		atlas.shadowCell(cell);
		assertEquals(new Rect(0, 710, 100, 860), cell);
		// The shadow border matches the renderers' card/shadow sizes at every tier.
		renderer.setSize(184, 284);
		assertEquals(8, renderer.getPadding());
		renderer.setSize(46, 71);
		assertEquals(2, renderer.getPadding());
	}

	@Test
	public void picksTheSetAndResolutionForTheCardWidth() throws Exception {
		CardRenderer renderer = new CardRenderer(context, 160);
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
		assertSame(large, renderer.currentAtlas());
		renderer.setSize(92, 142);
		assertSame(half, renderer.currentAtlas());
		renderer.setSize(150, 231);
		assertSame(full, renderer.currentAtlas());
		// With GL answering 0 everywhere (no viewport, no texture names) drawing still runs through.
		float[] matrix = new float[16];
		Matrix.setRotateM(matrix, 0, 120f, 1f, 0f, 0f);
		renderer.init();
		renderer.drawFanCard(10f, 10f, 5f, matrix, 1, 12, 0, 0, 2, 0.5f, 0.75f);
		renderer.drawRotatedCard(0, 0, 135f, 1, 12, 0, 3, 1f, 1f);
		renderer.drawShadow(0, 0, 40);
		renderer.drawBadge(0, 0, 2, 1f);
		renderer.drawFullTexture(new GlTexture(4, 4, 9728, 9728), 0, 0, 4, 4, 1f);
	}
}
