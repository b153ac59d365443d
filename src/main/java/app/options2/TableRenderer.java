/*
 * Draws a ten-column card table with OpenGL ES 2.0 and animates card moves, deals, slides and a
 * fan of stacks over it. onDraw keeps a cached board in frameBuffer: the background is copied from
 * backgroundBuffer, piles flagged in pileDirty are repainted into it, and the cache is then copied
 * to the screen before per-frame layers (highlight, moving runs, flipping card, fan, dragged card,
 * fading run) are drawn on top. recomputeLayout derives every size and position from the screen
 * and the stored scale, and the position helpers, above all computePileCardPositions, feed both
 * drawing and hit testing. The Animation subclasses only write shared fields such as
 * pileCardPositions, wasteCardPositions, flipPosition and fadeAlpha, which onDraw reads on the
 * next frame. GL work must run on the GL thread, so texture loading, snapshots and off-screen
 * renders are queued through host.queueEvent.
 */
package app.options2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.obvora.patience.ads.R;

import app.anim.AnimationSequence;
import app.gl.CardRenderer;
import app.gl.FrameBuffer;
import app.gl.GlProgram;
import app.gl.GlTexture;
import app.gl.GradientFillDrawer;
import app.model.BaseRenderer;
import app.model.Insets;
import app.model.Offset;
import app.model.Size;

/** Table renderer. Extends {@link BoardBase}
 * with animation, drag, snapshot rendering, and OpenGL ES render callbacks. */
public class TableRenderer extends BoardBase {
	/**
	 * Layout metrics are static and rewritten by recomputeLayout, so all instances share the
	 * values of whichever instance laid out last; maxCardWidth and minCardWidth bound the card
	 * width picked by the stored scale.
	 */
	public static int minCardWidth;
	/**
	 * largestCardWidth and smallestCardWidth are set only in the mode 5 branch of recomputeLayout,
	 * from both orientations; loadTextures compares the sprite batch's maximum size with them to
	 * choose texture sets.
	 */
	public static int largestCardWidth;
	public static int smallestCardWidth;
	/**
	 * Set to -1 by the constructor so the first recomputeLayout sees a change, then 3, 4 or 5 from
	 * the renderer's size class; any change recreates the GL helpers and reloads textures.
	 */
	public static int layoutMode;
	public static int columnTopY;
	public static int frameInset;
	public static int topInset;
	public static int columnStartX;
	/**
	 * Lowest y a column may reach: computePileCardPositions squeezes runs to keep the last card
	 * above it, and findPileAt uses it as the bottom of the column area.
	 */
	public static int bottomY;
	public static int wasteX;
	/**
	 * Vertical step between cards in a column, 30% of card height (31% in mode 3); minCardStep is
	 * the floor used when squeezing.
	 */
	public static int cardStepY;
	public static int minCardStep;
	/**
	 * Step between the backs drawn for pile n+10 above a column, and the offset from the last back
	 * to the first card below it.
	 */
	public static int faceUpStep;
	/**
	 * Extra x and y shift applied to a run while it is carried or moved.
	 */
	public static int cardOffset;
	/**
	 * Written from marginY at the end of recomputeLayout; onDrag lifts the dragged card by it.
	 */
	public static int boardMargin;
	public static Size cardImageSize;
	public static Size shadowSize;
	/**
	 * Padding per side that computeCardSize reserves around each card when splitting the width
	 * into ten columns.
	 */
	public static int imagePadding;
	public static Size selectedSize;
	/**
	 * Replaced with a base size on each mode change, then overwritten every layout as 10% of the
	 * card width in both directions.
	 */
	public static Size shadowOffset;
	public static int maxCardWidth;
	/**
	 * Shared source for the random destinations picked in CardFanAnimation.onAnimationStart.
	 */
	private static final Random random = new Random();

	/**
	 * Set when a move animation starts so drawCards renders the moving run into pileBuffer once;
	 * cleared in drawCards after that render.
	 */
	private boolean cardRotationFlag;
	/**
	 * Angle for drawFlippingCard, written by CardMoveAnimation.
	 */
	private float rotationAngle;
	/**
	 * Card picked by onTap; dragRenderTask draws it into dragBuffer and drawPileCards draws the
	 * run from it at 0.7.
	 */
	private Card hoveredCard;
	/**
	 * Opacity of the fading run from 0 to 255; onDraw divides it by 255 for the blit.
	 */
	private int fadeAlpha;
	private int cardBackStyle;
	private int cardFaceStyle;
	private GlProgram shaders;
	private GradientFillDrawer gradientRenderer;
	/**
	 * backgroundBuffer holds the screen background plus gradient, frameBuffer the cached board,
	 * dragBuffer the hovered card, and pileBuffer a run rendered off-screen for moves and fades.
	 */
	private FrameBuffer backgroundBuffer;
	private FrameBuffer frameBuffer;
	private FrameBuffer dragBuffer;
	private FrameBuffer pileBuffer;
	private CardRenderer spriteBatch;
	/**
	 * Snapshot buffer, bitmap and pixel store are sized together and remade only when
	 * renderSnapshot is asked for another size.
	 */
	private Bitmap snapshotBitmap;
	private FrameBuffer snapshotBuffer;
	private IntBuffer snapshotPixels;
	private GlTexture backgroundTexture;
	/**
	 * Checked by animateSequence before each next placement; set by cancelAnimations and
	 * resetLayout.
	 */
	private boolean cancelFlag;

	/**
	 * cardSpacing is the gap between columns, which can be negative on narrow screens; spacingLeft
	 * counts spare pixels given one each to the rightmost columns (see recomputeLayout and
	 * getPilePosition).
	 */
	public int cardSpacing;
	public int spacingLeft;

	/**
	 * When set, onDraw repaints the whole cached board from the background instead of only dirty
	 * piles.
	 */
	private boolean needsRedraw;
	/**
	 * When set, onDraw recreates backgroundBuffer before anything else; requestRebuild sets it.
	 */
	private boolean needsRebuild;
	/**
	 * One flag per pile 0..11; onDraw repaints flagged piles into frameBuffer and drawPile clears
	 * each flag.
	 */
	private final boolean[] pileDirty = new boolean[12];
	private final Offset dragPosition = new Offset(0, 0);
	private boolean dragging = false;
	/**
	 * Opacity of the dragged card, 0 to 0.5, from the distance moved in onDrag.
	 */
	private float dragAlpha = 0.5f;
	private final Offset fadePosition = new Offset(0, 0);
	private boolean fadeActive = false;
	/**
	 * dealing is true while a DealAnimation runs; dealComplete makes drawPileCards show one stock
	 * stack fewer once the last backward-dealt card has started flying.
	 */
	private boolean dealing = false;
	private boolean dealComplete = false;
	/**
	 * When set, computePileCardPositions lays out only the pile's own cards and keeps no room for
	 * a run in getPhaseTop or a dealt card.
	 */
	private boolean skipAnimation = false;
	/**
	 * True while a SlideAnimation runs; drawCards then draws the thirteen slide cards and
	 * drawPileCards stops a column short of them.
	 */
	private boolean slideActive = false;
	private boolean slideBackwards = false;
	/**
	 * Eight fan animations linked into a ring by the constructor; animateFan assigns one 13-card
	 * group to each.
	 */
	private final CardFanAnimation[] fanCards;
	/**
	 * Fan animations in draw order; onAnimationStart moves a card to the end so the most recently
	 * started stack is drawn on top.
	 */
	private final LinkedList<CardFanAnimation> animatingCards;

	private GameSettings settings;
	private Bitmap backgroundImage;
	private Paint textPaint;
	/**
	 * Gate for loadTextures: set in the constructor and by markBoardDirty, cleared when a load
	 * completes.
	 */
	private boolean needsRefresh;
	/**
	 * True while a CardMoveAnimation is applying; drawCards then blits the run from pileBuffer at
	 * flipPosition.
	 */
	private boolean cardFlipping;
	private final Offset flipPosition = new Offset(0, 0);
	/**
	 * Per-card state for the ten cards of a deal, indexed by deal slot 0..9: rotation in degrees,
	 * position, card, card id and whether it is drawn.
	 */
	private float[] cardRotations;

	private Offset[] pileCardPositions;
	private Card[] pileCards;
	private int[] pileCardIds;
	private boolean[] pileCardMoving;

	/**
	 * Per-card state for the thirteen cards of a slide: position, card, whether it is shown, and
	 * whether it is in flight.
	 */
	private Offset[] wasteCardPositions;
	private Card[] wasteCards;
	private boolean[] wasteCardFaceUp;
	private boolean[] wasteCardMoving;

	/**
	 * y of the last back or card drawn in each column, written by computePileCardPositions; move
	 * targets, highlights and hit tests build on it.
	 */
	private ColumnState[] columnOffsets;
	/**
	 * animateMove reconfigures and reuses moveAnimations[0] on each call.
	 */
	private CardMoveAnimation[] moveAnimations;

	/**
	 * Only allocates state: GL helpers are created by the first recomputeLayout, because
	 * layoutMode is forced to -1 here and so differs from every mode on the first layout.
	 */
	public TableRenderer(SpiderGameView host, GameState game, BaseRenderer renderer, GameSettings settings, Bitmap bitmap) {
		super(host, game, renderer);
		this.fanCards = new CardFanAnimation[8];
		this.animatingCards = new LinkedList<>();
		this.settings = settings;
		this.backgroundImage = bitmap;
		this.textPaint = new Paint();
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setColor(-128);
		this.textPaint.setTextSize(this.renderer.scaleValue(22));
		this.textPaint.setAntiAlias(true);
		this.textPaint.setShadowLayer(this.renderer.strokeWidth, this.renderer.shadowOffset.x, this.renderer.shadowOffset.y, -16777216);
		TableRenderer.layoutMode = -1;
		this.needsRefresh = true;
		this.cardFlipping = false;
		this.cardRotations = new float[10];
		this.pileCardPositions = new Offset[10];
		for (int i = 0; i < this.pileCardPositions.length; ++i) {
			pileCardPositions[i] = new Offset(0, 0);
		}
		this.pileCards = new Card[10];
		this.pileCardIds = new int[10];
		this.pileCardMoving = new boolean[10];
		this.wasteCardPositions = new Offset[13];
		for (int i = 0; i < this.wasteCardPositions.length; ++i) {
			this.wasteCardPositions[i] = new Offset(0, 0);
		}
		this.wasteCards = new Card[13];
		this.wasteCardFaceUp = new boolean[13];
		this.wasteCardMoving = new boolean[13];
		this.columnOffsets = new ColumnState[10];
		for (int i = 0; i < 10; ++i) {
			columnOffsets[i] = new ColumnState();
		}
		this.moveAnimations = new CardMoveAnimation[2];
		this.moveAnimations[0] = new CardMoveAnimation();
		this.moveAnimations[1] = new CardMoveAnimation();
		// fillBefore is off so a fan card queued with a future start time does not apply its
		// transformation before it starts.
		for (int i = 0; i < this.fanCards.length; ++i) {
			final CardFanAnimation card = new CardFanAnimation();
			this.fanCards[i] = card;
			card.setInterpolator(new LinearInterpolator());
			card.setFillEnabled(true);
			card.setFillBefore(false);
		}
		// Neighbour j-1 of card i is card (i+j) mod 8, so neighbors[0] is the next card and
		// neighbors[1] the one after; onAnimationEnd uses neighbors[1] to chain the fan. Example:
		// card 6 gets 7, 0, 1, 2, 3, 4, 5.
		for (int i = 0; i < this.fanCards.length; ++i) {
			final CardFanAnimation card = this.fanCards[i];
			for (int j = 1; j < this.fanCards.length; ++j) {
				card.setNeighbor(j - 1, this.fanCards[(i + j) % this.fanCards.length]);
			}
		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		// Layout runs first so the sprite batch exists and knows the new card size before its
		// viewport is set.
		this.recomputeLayout();
		GLES20.glViewport(0, 0, width, height);
		this.spriteBatch.setViewport(width, height);
		// Buffers sized for the old surface are freed; pileBuffer, dragBuffer and snapshotBuffer
		// are recreated lazily on next use, frameBuffer at once at the new size.
		if (this.pileBuffer != null) {
			this.pileBuffer.release();
			this.pileBuffer = null;
		}
		if (this.dragBuffer != null) {
			this.dragBuffer.release();
			this.dragBuffer = null;
		}
		if (this.snapshotBuffer != null) {
			this.snapshotBuffer.release();
			this.snapshotBuffer = null;
		}
		if (this.frameBuffer != null) {
			this.frameBuffer.release();
			this.frameBuffer = null;
		}
		this.frameBuffer = new FrameBuffer(width, height);
		this.frameBuffer.create();
		Log.i("FRAME BUFFER", "Created@" + this.frameBuffer.getId() + "(" + width + "," + height + ")");
		// requestRebuild sets needsRebuild so onDraw recreates the background; all twelve piles
		// are flagged so the new cache gets every pile.
		this.requestRebuild();
		for (int i = 0; i < 12; ++i) {
			this.markPileDirty(i);
		}
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		// Reloads the GL objects into a fresh context; each is null-checked because layout may not
		// have created it yet.
		if (this.shaders != null) {
			this.shaders.load();
		}
		if (this.gradientRenderer != null) {
			this.gradientRenderer.init();
		}
		if (this.spriteBatch != null) {
			this.spriteBatch.init();
		}
		if (this.backgroundTexture != null) {
			this.backgroundTexture.upload();
		}
	}

	@Override
	public void releaseResources() {
		// shaders, gradientRenderer and spriteBatch are released without null checks, so a prior
		// layout must have created them.
		this.shaders.release();
		this.gradientRenderer.release();
		if (this.backgroundTexture != null) {
			this.backgroundTexture.deleteTexture();
		}
		if (this.backgroundBuffer != null) {
			this.backgroundBuffer.release();
		}
		this.spriteBatch.release();
		if (this.frameBuffer != null) {
			this.frameBuffer.release();
			this.frameBuffer = null;
		}
		if (this.pileBuffer != null) {
			this.pileBuffer.release();
			this.pileBuffer = null;
		}
		if (this.dragBuffer != null) {
			this.dragBuffer.release();
			this.dragBuffer = null;
		}
		if (this.snapshotBuffer != null) {
			this.snapshotBuffer.release();
			this.snapshotBuffer = null;
		}
	}

	@Override
	public void markBoardDirty() {
		// Sets the flag loadTextures checks, so the next queued load actually rebuilds the texture
		// sets.
		this.needsRefresh = true;
	}

	@Override
	public void onTap(final int x, final int y) {
		// findPileAt returns 100 when no pile is hit, and with the last argument true a point
		// below a column's cards counts as a miss.
		final int pileIndex = this.findPileAt(x, y, true);
		if (pileIndex == 100) {
			return;
		}
		final Pile pile = this.game.getPiles().getPile(pileIndex);
		final int pileSize = pile.size();
		if (pile.kind() == 1 && pileSize > 0) {
			// The tap's y is matched against card tops: n becomes the first card whose top is
			// below the tap, then one less, which is the card under the finger; a tap below every
			// top yields the last card.
			final int[] positions = this.computePileCardPositions(pileIndex);
			boolean b = false;
			int n = 0;
			while (!b && n < positions.length) {
				if (y < positions[n]) {
					b = true;
				} else {
					++n;
				}
			}
			if (n > 0) {
				--n;
			}
			// The pick is clamped to the start of the movable run. Example: 6 cards with
			// getStackSize 2 give runStart 6-3 = 3, so tapping card 1 picks card 3.
			final int runStart = pileSize - (this.game.getStackSize(pileIndex) + 1);
			final int cardIndex = n < runStart ? runStart : n;
			this.hoveredCard = this.game.getDeck().getCard(pile.cardAt(cardIndex));
			this.markPileDirty(pileIndex);
		} else if (pileSize > 0) {
			this.hoveredCard = this.game.getDeck().getCard(pile.topCard());
		}
		if (this.hoveredCard != null) {
			// dragRenderTask draws hoveredCard into dragBuffer on the GL thread so a drag can
			// start with the image ready.
			this.host.queueEvent(this.dragRenderTask);
		}
	}

	@Override
	public void setCardFaceStyle(int cardFaceStyle) {
		this.cardFaceStyle = cardFaceStyle;
	}

	@Override
	public void requestRebuild() {
		this.needsRebuild = true;
		this.relayoutAll();
	}

	@Override
	public void relayoutAll() {
		// Before the view has a width there is nothing to lay out; otherwise the full cache is
		// repainted and all ten columns recomputed so columnOffsets are current before updateView.
		if (this.viewWidth() == 0) {
			return;
		}
		this.needsRedraw = true;
		for (int i = 0; i < 10; i++) {
			this.computePileCardPositions(i + 2);
		}
		this.updateView();
	}

	@Override
	public void markPileDirty(int n) {
		// Piles 0 and 1 are only flagged; columns also recompute their card positions, which
		// refreshes that column's columnOffsets entry.
		if (n < 2) {
			this.pileDirty[n] = true;
		} else {
			this.pileDirty[n] = true;
			this.computePileCardPositions(n);
		}
	}

	// Off-screen buffer sized for the largest card plus a fanned run
	private void createPileBuffer() {
		if (this.pileBuffer != null) {
			this.pileBuffer.release();
		}
		// setSize at the largest card width is used only to read the padding for that size; the
		// sizes are then set back so later draws use the current card size.
		final int cardWidth = TableRenderer.maxCardWidth;
		final int cardHeight = cardImageSize.height * cardWidth / cardImageSize.width;
		final int smallWidth = TableRenderer.minCardWidth;
		final int smallHeight = cardImageSize.height * smallWidth / cardImageSize.width;
		this.spriteBatch.setSize(cardWidth, cardHeight);
		final int padding = this.spriteBatch.getPadding();
		this.spriteBatch.setSize(smallWidth, smallHeight);
		this.spriteBatch.setSize(cardSize.width, cardSize.height);
		final int round = Math.round(cardWidth * 0.1f);
		final int paddingTotal = padding * 2;
		// Height fits twelve steps of 30% card height, one card, padding on both sides and a
		// margin of 10% of the width, capped at the view height. Example: 184 by 284 image with
		// padding p: 85*12 + 284 + 2p + 18 = 1322 + 2p.
		final int bufferHeight = Math.min(this.viewHeight(), Math.round(cardHeight * 0.3f) * 12 + cardHeight + paddingTotal + round);
		this.pileBuffer = new FrameBuffer(cardWidth + paddingTotal + round, bufferHeight, 9728, 9728);
		this.pileBuffer.create();
	}

	@Override
	public void onDoubleTap(final int x, final int y) {
		// A double tap only repaints the tapped column; other piles are ignored.
		final int pileIndex = this.findPileAt(x, y, true);
		if (pileIndex == 100) {
			return;
		}
		final Pile pile = this.game.getPiles().getPile(pileIndex);
		if (pile.kind() == 1) {
			this.markPileDirty(pileIndex);
		}
	}

	/**
	 * Draws a marker over the active pile in phases 1 and 2 when unlocked and nothing is held in
	 * getPhaseTop. Kind 0 piles (skipped in landscape) get a badge at their leftmost stack; other
	 * piles get their top card redrawn or a badge, or a badge on the last back of an empty column.
	 */
	private void drawHighlight() {
		final int mode = this.game.getPhase();
		if ((mode != 1 && mode != 2) || this.locked) {
			return;
		}
		if (this.game.getPhaseTop().size() > 0) {
			return;
		}
		final Offset offset = this.getPilePosition(this.activePile);
		final Pile pile = this.game.getPiles().getPile(this.activePile);
		// With control type 1 the column run is already shown dimmed by drawPileCards, so no
		// marker is drawn over a column.
		if (this.host.getControlType() == 1 && pile.kind() == 1) {
			return;
		}
		final int pileSize = pile.size();
		final int kind = pile.kind();
		int type = 10;
		Card card = null;
		int x = 0;
		int y = 0;
		boolean found = false;
		if (kind == 0) {
			if (this.orientation == 0) {
				return;
			}
			if (pileSize > 0) {
				// x matches the leftmost stack drawn by drawPileCards for whole groups of ten.
				// Example: 30 cards give 30/10-1 = 2, so the marker sits two fan steps left of the
				// pile.
				x = offset.x - (pile.size() / 10 - 1) * fanStepX;
				y = offset.y;
				if (this.isHighlighted()) {
					type = 11;
				}
				found = true;
			}
		} else {
			if (pileSize > 0) {
				card = this.game.getDeck().getCard(pile.topCard());
				if (pile.kind() == 1) {
					x = offset.x;
					// Column cards use columnOffsets, the y of the last drawn card, rather than
					// the pile origin.
					y = this.columnOffsets[this.activePile - 2].y;
				} else {
					x = offset.x;
					y = offset.y;
				}
				// type 1 redraws the top card, types 0 and 11 draw badge style 2, and type stays
				// 10, drawing nothing, when no case matched.
				type = !this.isHighlighted() ? 1 : 0;
				found = true;
			} else if (pile.kind() == 1) {
				// An empty column with cards in pile activePile+10 marks its last back, placed
				// faceUpStep apart exactly as drawPileCards draws them.
				final Pile faceDown = this.game.getPiles().getPile(this.activePile + 10);
				if (faceDown.size() > 0) {
					x = offset.x;
					y = offset.y + TableRenderer.faceUpStep * (faceDown.size() - 1);
					if (this.isHighlighted()) {
						type = 11;
					}
					found = true;
				}
			}
		}
		if (found) {
			if (type == 1) {
				this.spriteBatch.drawCard(x, y, card.textureId, card.frameCount - 1, this.cardBackStyle, 1, 1.0f, 1.0f);
			} else if (type == 0 || type == 11) {
				this.spriteBatch.drawBadge(x, y, 2, 1.0f);
			}
		}
	}

	private void drawPile(int pileIndex) {
		// In landscape piles 0 and 1 are not cached in frameBuffer; onDraw draws them every frame,
		// so here their flags are just cleared.
		if (this.orientation == 0 && (pileIndex == 0 || pileIndex == 1)) {
			this.pileDirty[1] = false;
			this.pileDirty[0] = false;
			return;
		}
		Offset pos = this.getPilePosition(pileIndex);
		int left = pos.x + slotOffset.width;
		int top = pos.y + slotOffset.height;
		int right, bottom;
		// Pile 0's area reaches five fan steps left of its position, pile 1's one pileStepX right
		// per complete group of 13, and a column's down to bottomY.
		if (pileIndex == 0) {
			right = pileSize.width + left;
			bottom = pileSize.height + top;
			left -= fanStepX * 5;
		} else if (pileIndex == 1) {
			final int stacks = this.game.getPiles().getPile(1).size() / 13;
			right = stacks * pileStepX + pileSize.width + left;
			bottom = pileSize.height + top;
		} else {
			right = left + pileSize.width;
			bottom = TableRenderer.bottomY - slotOffset.height;
		}
		// Blending is off so the background copy overwrites the old card pixels instead of mixing
		// with them; drawPileAt then draws the pile over the restored area.
		GLES20.glDisable(3042);
		this.spriteBatch.drawTexture(left, top, this.backgroundBuffer.getTexture(), left, top, right - left, bottom - top, 1f);
		this.drawPileAt(pileIndex);
		this.pileDirty[pileIndex] = false;
	}

	private void drawCards() {
		// Draws runs in motion over the cached board: the ten deal cards while dealing, the
		// thirteen slide cards while sliding, and otherwise the run in getPhaseTop at the end of
		// the active pile in phases 2, 6 and 7.
		final int mode = this.game.getPhase();
		if (mode != 2 && mode != 7 && mode != 6 && !this.dealing) {
			return;
		}
		if (this.dealing) {
			GLES20.glEnable(3042);
			GLES20.glBlendFunc(770, 771);
			for (int i = 0; i < this.pileCardPositions.length; ++i) {
				if (this.pileCardMoving[i]) {
					// A card at exactly 180 degrees is in its straight flight leg and gets a
					// shadow; 360 means at rest, drawn flat without rotation.
					if (this.cardRotations[i] == 180.0f) {
						this.spriteBatch.drawShadow(this.pileCardPositions[i].x + shadowOffset.width, this.pileCardPositions[i].y + shadowOffset.height, 0);
					}
					final Card card = this.pileCards[i];
					final float angle = this.cardRotations[i];
					if (angle != 360.0f) {
						this.spriteBatch.drawRotatedCard(pileCardPositions[i].x, pileCardPositions[i].y, angle, card.textureId, card.frameCount - 1, cardBackStyle, cardFaceStyle, 1.0f, 1.0f);
					} else {
						this.spriteBatch.drawCard(pileCardPositions[i].x, pileCardPositions[i].y, card.textureId, card.frameCount - 1, cardBackStyle, 1, 1.0f, 1.0f);
					}
				}
			}
			return;
		}
		if (this.slideActive) {
			GLES20.glEnable(3042);
			GLES20.glBlendFunc(770, 771);
			int n;
			// Stationary shown cards at the high end of the arrays are drawn first without
			// shadows; the remaining stationary shown cards get shadows when pile 1 has cards;
			// cards in flight come last so they are on top.
			for (n = this.wasteCardPositions.length - 1; n >= 0 && !this.wasteCardMoving[n] && this.wasteCardFaceUp[n]; n--) {
				final Card card = this.wasteCards[n];
				this.spriteBatch.drawCard(wasteCardPositions[n].x, wasteCardPositions[n].y, card.textureId, card.frameCount - 1, this.cardBackStyle, 1, 1.0f, 1.0f);
			}
			for (; n >= 0; n--) {
				if (!this.wasteCardMoving[n]) {
					final Card card = this.wasteCards[n];
					if (this.wasteCardFaceUp[n]) {
						if (this.game.getPiles().getPile(1).size() > 0) {
							this.spriteBatch.drawShadow(wasteCardPositions[n].x + shadowOffset.width / 2, wasteCardPositions[n].y + shadowOffset.height, 0);
						}
						this.spriteBatch.drawCard(wasteCardPositions[n].x, wasteCardPositions[n].y, card.textureId, card.frameCount - 1, this.cardBackStyle, 1, 1.0f, 1.0f);
					}
				}
			}
			// Cards in flight are drawn in array order for a forward slide and in reverse for a
			// backward one, matching the order SlideAnimation launches them, so the
			// latest-launched card is on top.
			if (!this.slideBackwards) {
				for (int i = 0; i < this.wasteCardPositions.length; ++i) {
					if (this.wasteCardMoving[i]) {
						final Card card = this.wasteCards[i];
						this.spriteBatch.drawShadow(wasteCardPositions[i].x + shadowOffset.width, wasteCardPositions[i].y + shadowOffset.height, 0);
						this.spriteBatch.drawCard(wasteCardPositions[i].x, wasteCardPositions[i].y, card.textureId, card.frameCount - 1, this.cardBackStyle, 1, 0.7f, 1.0f);
					}
				}
				return;
			}
			for (int i = this.wasteCardPositions.length - 1; i >= 0; --i) {
				if (this.wasteCardMoving[i]) {
					final Card card = this.wasteCards[i];
					this.spriteBatch.drawShadow(wasteCardPositions[i].x + shadowOffset.width, wasteCardPositions[i].y + shadowOffset.height, 0);
					this.spriteBatch.drawCard(wasteCardPositions[i].x, wasteCardPositions[i].y, card.textureId, card.frameCount - 1, this.cardBackStyle, 1, 0.7f, 1.0f);
				}
			}
			return;
		}
		final Offset offset = this.getPilePosition(this.activePile);
		final Pile pile = this.game.getPiles().getPile(this.activePile);
		final Pile waste = this.game.getPhaseTop();
		if (waste.size() == 0) {
			return;
		}
		final int pileSize = pile.size();
		int step = TableRenderer.cardStepY;
		if (pile.kind() == 1) {
			step = TableRenderer.cardStepY;
			// offset.y is replaced by the column's last-card y; offset is a fresh object from
			// getPilePosition, so changing it affects nothing else. The run goes one cardStepY
			// below that card, or one faceUpStep below the last back of an empty column.
			final int top = offset.y = this.columnOffsets[this.activePile - 2].y;
			if (pileSize > 0) {
				offset.y = top + step;
			} else if (this.game.getPiles().getPile(this.activePile + 10).size() > 0) {
				offset.y = offset.y + TableRenderer.faceUpStep;
			}
		}
		offset.x += TableRenderer.cardOffset;
		offset.y += TableRenderer.cardOffset;
		// While a card flies, the waste run is rendered once into the pile buffer
		boolean offscreen;
		if (this.cardFlipping) {
			if (pile.kind() == 1) {
				step = TableRenderer.cardStepY;
			}
			// On the first frame of a move (cardRotationFlag is set by
			// CardMoveAnimation.onAnimationStart), or when pileBuffer is missing, the run is
			// rendered into pileBuffer at the padding inset; later frames only blit that texture
			// at flipPosition.
			if (this.cardRotationFlag || this.pileBuffer == null) {
				offset.x = -slotOffset.width;
				offset.y = -slotOffset.height;
				offscreen = true;
			} else {
				offset.x = this.flipPosition.x + slotOffset.width;
				offset.y = this.flipPosition.y + slotOffset.height;
				offscreen = false;
			}
		} else {
			offscreen = false;
		}
		try {
			if (offscreen) {
				if (this.pileBuffer == null) {
					this.createPileBuffer();
				}
				GLES20.glBindFramebuffer(36160, this.pileBuffer.getId());
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear(16384);
				final GlTexture texture = this.pileBuffer.getTexture();
				final int width = texture.getWidth();
				final int height = texture.getHeight();
				GLES20.glViewport(0, 0, width, height);
				this.spriteBatch.setViewport(width, height);
				GLES20.glDisable(3042);
			} else {
				GLES20.glEnable(3042);
				GLES20.glBlendFunc(770, 771);
			}
			// While a move runs on-screen nothing is drawn directly; the run comes from the
			// pileBuffer blit further down.
			if (!this.cardFlipping || offscreen) {
				final int size = waste.size();
				int shadowLength;
				// The shadow spans the run's steps. Example: 3 cards at step 64 give 2*64 = 128;
				// the gaps >= 0 term adds 0 here because size > 1.
				if (size > 1) {
					final int gaps = size - 1;
					shadowLength = gaps * step + ((gaps >= 0) ? 0 : gaps);
				} else {
					shadowLength = 0;
				}
				this.spriteBatch.drawShadow(offset.x + shadowOffset.width, offset.y + shadowOffset.height, shadowLength);
				int cardY = offset.y;
				// Cards are read from the top of getPhaseTop downward (index size-1-i) and drawn
				// at increasing y.
				for (int i = 0; i < size; ++i) {
					final Card card = this.game.getDeck().getCard(waste.cardAt(size - 1 - i));
					this.spriteBatch.drawCard(offset.x, cardY, card.textureId, card.frameCount - 1, this.cardBackStyle, 0, 0.7f, 1.0f);
					cardY += step;
				}
			}
		} finally {
			// Restores the default framebuffer and the screen viewport even if drawing throws,
			// clears cardRotationFlag so the run is not rendered again next frame, and moves
			// offset to the on-screen spot used by the blit.
			if (offscreen) {
				GLES20.glBindFramebuffer(36160, 0);
				final int width2 = this.renderer.screenSize.width;
				final int height2 = this.renderer.screenSize.height;
				this.spriteBatch.setViewport(width2, height2);
				GLES20.glViewport(0, 0, width2, height2);
				this.cardRotationFlag = false;
				offset.x = this.flipPosition.x + slotOffset.width;
				offset.y = this.flipPosition.y + slotOffset.height;
			}
		}
		if (this.cardFlipping) {
			final GlTexture texture2 = this.pileBuffer.getTexture();
			final int width3 = texture2.getWidth();
			final int height3 = texture2.getHeight();
			GLES20.glEnable(3042);
			// The off-screen texture is composited with a different blend function from the direct
			// draw path above.
			GLES20.glBlendFunc(1, 771);
			this.spriteBatch.drawTexture(offset.x, offset.y, texture2, 0, 0, width3, height3, 1.0f);
		}
	}

	private void drawFlippingCard() {
		// Only in phase 5 while a move runs: the top card of getPhaseTop is drawn at flipPosition
		// turned by rotationAngle, both written by CardMoveAnimation.
		if (this.cardFlipping && this.game.getPhase() == 5) {
			final Card card = this.game.getDeck().getCard(this.game.getPhaseTop().topCard());
			this.spriteBatch.drawRotatedCard(flipPosition.x, flipPosition.y, this.rotationAngle, card.textureId, card.frameCount - 1, this.cardBackStyle, this.cardFaceStyle, 1.0f, 1.0f);
		}
	}

	private void drawFanAnimations() {
		// Fan cards are drawn only in phase 3 while the sequence runs, in animatingCards order so
		// later-started stacks are on top.
		if (this.game.getPhase() == 3 && this.animationSequence.isRunning()) {
			for (final CardFanAnimation fanAnimation : animatingCards) {
				fanAnimation.drawFan();
			}
		}
	}

	@Override
	public void loadTextures() {
		// Queued to the GL thread because textures are created there. It does nothing unless
		// needsRefresh is set, and clears the flag when done; existing texture sets are dropped
		// and System.gc is requested before new atlases are decoded.
		this.host.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (!TableRenderer.this.needsRefresh) {
					return;
				}
				final GlTexture.BitmapProvider loader = new GlTexture.BitmapProvider() {
					private final Resources resources = TableRenderer.this.renderer.activity.getResources();

					@Override
					public Bitmap load(int id) {
						return TableRenderer.this.renderer.decodeResource(this.resources, id);
					}
				};
				final CardRenderer batch = TableRenderer.this.spriteBatch;
				Object secondaryHalfTexture = null;
				batch.setSnapshotTextures(null, null);
				TableRenderer.this.spriteBatch.setTextures(null, null);
				System.gc();
				final int mode = TableRenderer.layoutMode;
				// Default secondary half-size atlas for mode 5; branches that load no secondary
				// set reset it to 0.
				int secondaryHalfAtlas = R.raw.ato10_large_960;
				final GameSettings settings = TableRenderer.this.settings;
				if (mode == 5) {
					final int[] classicFaces1920 = {0, R.raw.jqk_classic_en_1920, R.raw.jqk_classic_fr_1920};
					final int[] largeFaces1920 = {R.raw.jqk_simple_1920, R.raw.jqk_large_en_1920, R.raw.jqk_large_fr_1920};
					final int[] classicFaces960 = {0, R.raw.jqk_classic_en_960, R.raw.jqk_classic_fr_960};
					final int[] largeFaces960 = {R.raw.jqk_simple_960, R.raw.jqk_large_en_960, R.raw.jqk_large_fr_960};
					final int[] maxTextureSize = new int[1];
					GLES20.glGetIntegerv(3379, maxTextureSize, 0);
					// Only when the value queried from GL into maxTextureSize is at least 2048 are
					// the _1920 resources loaded.
					final boolean fullResolution = maxTextureSize[0] >= 2048;
					int fullAtlas = R.raw.ato10_large_1920;
					int primaryFullFaces;
					int primaryHalfFaces;
					int primaryFullAtlas;
					int primaryHalfAtlas;
					int secondaryFullAtlas;
					int secondaryHalfFaces;
					int secondaryFullFaces;
					// dealMode 2 or difficulty 0 loads large faces only, and dealMode 1 loads
					// classic only. Otherwise both are loaded, one as the snapshot set. The
					// classic arrays hold 0 at index 0 because this branch requires difficulty != 0.
					if (settings.dealMode != 2 && settings.difficulty != 0) {
						primaryFullAtlas = R.raw.ato10_classic_1920;
						if (settings.dealMode != 1) {
							// With both styles at full resolution, the sprite batch's maximum size
							// picks the sets: above smallestCardWidth and below largestCardWidth
							// both styles load, dropping the classic half atlas when maxSize is at
							// least half the image width and the large full atlas otherwise; at or
							// above largestCardWidth only large loads; at or below
							// smallestCardWidth only classic loads.
							if (fullResolution) {
								final int maxSize = TableRenderer.this.spriteBatch.getMaxSize();
								if (maxSize > TableRenderer.smallestCardWidth) {
									if (maxSize < TableRenderer.largestCardWidth) {
										if (maxSize >= cardImageSize.width / 2) {
											primaryFullFaces = classicFaces1920[settings.difficulty];
											secondaryFullFaces = largeFaces1920[settings.difficulty];
											secondaryHalfFaces = largeFaces960[settings.difficulty];
											secondaryFullAtlas = R.raw.ato10_large_1920;
											fullAtlas = R.raw.ato10_classic_1920;
											primaryHalfAtlas = 0;
											primaryHalfFaces = 0;
										} else {
											primaryFullFaces = classicFaces1920[settings.difficulty];
											primaryHalfFaces = classicFaces960[settings.difficulty];
											secondaryHalfFaces = largeFaces960[settings.difficulty];
											secondaryFullFaces = 0;
											secondaryFullAtlas = 0;
											fullAtlas = R.raw.ato10_classic_1920;
											primaryHalfAtlas = R.raw.ato10_classic_960;
										}
									} else {
										primaryFullFaces = largeFaces1920[settings.difficulty];
										primaryHalfFaces = largeFaces960[settings.difficulty];
										secondaryFullFaces = 0;
										secondaryHalfFaces = 0;
										secondaryFullAtlas = 0;
										primaryHalfAtlas = R.raw.ato10_large_960;
										secondaryHalfAtlas = 0;
									}
								} else {
									primaryFullFaces = classicFaces1920[settings.difficulty];
									primaryHalfFaces = classicFaces960[settings.difficulty];
									secondaryFullFaces = 0;
									secondaryHalfFaces = 0;
									secondaryFullAtlas = 0;
									fullAtlas = R.raw.ato10_classic_1920;
									primaryHalfAtlas = R.raw.ato10_classic_960;
									secondaryHalfAtlas = 0;
								}
								primaryFullAtlas = fullAtlas;
							} else {
								primaryHalfFaces = classicFaces960[settings.difficulty];
								secondaryHalfFaces = largeFaces960[settings.difficulty];
								primaryHalfAtlas = R.raw.ato10_classic_960;
								primaryFullAtlas = 0;
								secondaryHalfAtlas = R.raw.ato10_large_960;
								secondaryFullAtlas = 0;
								primaryFullFaces = 0;
								secondaryFullFaces = 0;
							}
						} else {
							// dealMode 1 loads classic only; primaryFullAtlas set above is kept
							// only at full resolution.
							if (fullResolution) {
								primaryFullFaces = classicFaces1920[settings.difficulty];
							} else {
								primaryFullFaces = 0;
								primaryFullAtlas = 0;
							}
							primaryHalfFaces = classicFaces960[settings.difficulty];
							primaryHalfAtlas = R.raw.ato10_classic_960;
							secondaryHalfAtlas = 0;
							secondaryFullAtlas = 0;
							secondaryHalfFaces = 0;
							secondaryFullFaces = 0;
						}
					} else {
						if (fullResolution) {
							primaryFullFaces = largeFaces1920[settings.difficulty];
						} else {
							primaryFullFaces = 0;
							fullAtlas = 0;
						}
						primaryHalfFaces = largeFaces960[settings.difficulty];
						primaryFullAtlas = fullAtlas;
						primaryHalfAtlas = R.raw.ato10_large_960;
						secondaryHalfAtlas = 0;
						secondaryFullAtlas = 0;
						secondaryHalfFaces = 0;
						secondaryFullFaces = 0;
					}
					Object primaryHalfTexture;
					// A half-size texture is built at half the image, shadow and selection sizes.
					if (primaryHalfAtlas != 0) {
						primaryHalfTexture = TableRenderer.this.spriteBatch.createTexture(primaryHalfAtlas, primaryHalfFaces, loader, cardImageSize.width / 2, cardImageSize.height / 2, shadowSize.width / 2, shadowSize.height / 2, selectedSize.width / 2, selectedSize.height / 2);
					} else {
						primaryHalfTexture = null;
					}
					Object primaryTexture;
					Object fallbackTexture;
					// When a full atlas exists it becomes primary with the half-size texture as
					// fallback; otherwise the half-size texture is primary with no fallback, and
					// with neither both are null.
					if (primaryFullAtlas != 0) {
						primaryTexture = TableRenderer.this.spriteBatch.createTexture(primaryFullAtlas, primaryFullFaces, loader, cardImageSize.width, cardImageSize.height, shadowSize.width, shadowSize.height, selectedSize.width, selectedSize.height);
						fallbackTexture = primaryHalfTexture;
					} else {
						fallbackTexture = null;
						primaryTexture = primaryHalfTexture;
					}
					TableRenderer.this.spriteBatch.setTextures(primaryTexture, fallbackTexture);
					// Secondary textures go to setSnapshotTextures the same way: full first with
					// half as fallback when a full secondary exists, otherwise half alone.
					if (secondaryHalfAtlas != 0) {
						Object secondaryTexture = TableRenderer.this.spriteBatch.createTexture(secondaryHalfAtlas, secondaryHalfFaces, loader, cardImageSize.width / 2, cardImageSize.height / 2, shadowSize.width / 2, shadowSize.height / 2, selectedSize.width / 2, selectedSize.height / 2);
						if (secondaryFullAtlas != 0) {
							final Object secondaryFullTexture = TableRenderer.this.spriteBatch.createTexture(secondaryFullAtlas, secondaryFullFaces, loader, cardImageSize.width, cardImageSize.height, shadowSize.width, shadowSize.height, selectedSize.width, selectedSize.height);
							secondaryHalfTexture = secondaryTexture;
							secondaryTexture = secondaryFullTexture;
						}
						TableRenderer.this.spriteBatch.setSnapshotTextures(secondaryTexture, secondaryHalfTexture);
					}
				} else if (mode == 4) {
					// Mode 4 loads only 960 resources at the current image size, adding the
					// secondary set only when both styles are wanted.
					final int[] classicFaces = {0, R.raw.jqk_classic_en_960, R.raw.jqk_classic_fr_960};
					final int[] largeFaces = {R.raw.jqk_simple_960, R.raw.jqk_large_en_960, R.raw.jqk_large_fr_960};
					int primaryFaces;
					int primaryAtlas;
					int secondaryAtlas;
					int secondaryFaces;
					if (settings.dealMode != 2 && settings.difficulty != 0) {
						if (settings.dealMode != 1) {
							primaryFaces = classicFaces[settings.difficulty];
							secondaryFaces = largeFaces[settings.difficulty];
							primaryAtlas = R.raw.ato10_classic_960;
							secondaryAtlas = R.raw.ato10_large_960;
						} else {
							primaryFaces = classicFaces[settings.difficulty];
							primaryAtlas = R.raw.ato10_classic_960;
							secondaryAtlas = 0;
							secondaryFaces = 0;
						}
					} else {
						primaryFaces = largeFaces[settings.difficulty];
						primaryAtlas = R.raw.ato10_large_960;
						secondaryAtlas = 0;
						secondaryFaces = 0;
					}
					TableRenderer.this.spriteBatch.setTextures(TableRenderer.this.spriteBatch.createTexture(primaryAtlas, primaryFaces, loader, cardImageSize.width, cardImageSize.height, shadowSize.width, shadowSize.height, selectedSize.width, selectedSize.height), null);
					if (secondaryFaces != 0) {
						TableRenderer.this.spriteBatch.setSnapshotTextures(TableRenderer.this.spriteBatch.createTexture(secondaryAtlas, secondaryFaces, loader, cardImageSize.width, cardImageSize.height, shadowSize.width, shadowSize.height, selectedSize.width, selectedSize.height), null);
					}
				} else if (mode == 3) {
					// Mode 3 loads a single atlas; difficulty indexes a three-entry face list.
					final int faces = (new int[]{R.raw.jqk_480, R.raw.jqk_en_480, R.raw.jqk_fr_480})[settings.difficulty];
					TableRenderer.this.spriteBatch.setTextures(TableRenderer.this.spriteBatch.createTexture(R.raw.ato10_480, faces, loader, cardImageSize.width, cardImageSize.height, shadowSize.width, shadowSize.height, selectedSize.width, selectedSize.height), null);
				}
				TableRenderer.this.needsRefresh = false;
			}
		});
	}

	private void animateCardPlace(final int n, final int n2, final int n3, final AnimationSequence.Callback callback) {
		// Plays one placement: a 400 ms move of n3 cards from pile n to pile n2 starting 100 ms
		// from now, then a 400 ms fade starting when the move ends; callback runs when the
		// sequence completes, which animateSequence uses to chain the next placement.
		final CardDealAnimation animation = new CardDealAnimation();
		final FadeAnimation animation2 = new FadeAnimation();
		final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(final Animation animation) {
				// The listener's parameter is the ended animation; switching fillAfter off stops
				// it holding its last frame.
				animation.setFillAfter(false);
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationStart(final Animation animation) {
			}
		};
		animation.configure(n, n2, n3);
		animation.setStartTime(System.currentTimeMillis() + 100L);
		animation.setDuration(400L);
		animation.setFillEnabled(true);
		animation.setFillBefore(false);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(animationListener);
		this.animationSequence.add(animation);
		animation2.setStartTime(animation.getStartTime() + animation.getDuration());
		animation2.setDuration(400L);
		animation2.setFillEnabled(true);
		animation2.setFillBefore(false);
		animation2.setInterpolator(new DecelerateInterpolator());
		this.animationSequence.add(animation2);
		this.animationSequence.setCallback(callback);
		this.host.setAnimationSequence(this.animationSequence);
		this.animationSequence.start();
	}

	// Card y positions of a column; runs are squeezed when the column would overflow the bottom edge
	private int[] computePileCardPositions(int pileIndex) {
		// Expects a column index 2..11; pile n+10 holds the cards drawn as backs above the column.
		final int column = pileIndex - 2;
		final int size = this.game.getPiles().getPile(pileIndex).size();
		final int[] positions = new int[size];
		final Offset pilePosition = getPilePosition(pileIndex);
		int y = pilePosition.y;
		final Pile faceDown = this.game.getPiles().getPile(pileIndex + 10);
		// columnOffsets starts at the pile top and becomes the y of the last back, then of the
		// last card. Example: top 100, three backs, faceUpStep 7: backs at 100, 107, 114, so it
		// becomes 114 and cards start at 121.
		this.columnOffsets[column].y = pilePosition.y;
		final int faceDownCount = faceDown.size();
		if (faceDownCount > 0) {
			final int downStep = TableRenderer.faceUpStep;
			y += faceDownCount * downStep;
			this.columnOffsets[column].y = y - downStep;
		}
		final int available = TableRenderer.bottomY - y;
		int shownCount;
		// Room is kept for cards not yet in the pile: the run in getPhaseTop for the active
		// column, or one dealt card per column while dealing.
		if (!this.skipAnimation) {
			if (this.activePile == pileIndex) {
				shownCount = this.game.getPhaseTop().size() + size;
			} else if (this.dealing) {
				shownCount = size + 1;
			} else {
				shownCount = size;
			}
		} else {
			shownCount = size;
		}
		int step = TableRenderer.cardStepY;
		// Pixels by which the column would pass bottomY at full step. Example: 12 shown cards,
		// step 64, card height 213, 600 px available: 11*64 + 213 - 600 = 317.
		int overflow = (shownCount - 1) * step + cardSize.height - available;
		int placed;
		int index;
		if (overflow > 0) {
			int remaining = overflow;
			int start = 0;
			boolean fits = false;
			int gaps = 0;
			int last;
			// First pass estimates the squeeze: each stretch where getRunLength exceeds 1 gives up
			// to cardStepY-minCardStep per step, and anything it cannot absorb is charged to the
			// plain steps counted in gaps. Example: 100 px over a 5-card stretch: 4 steps, reduced
			// step 64-25 = 39, remainder 0, so all 100 px are absorbed.
			while (true) {
				last = size - 1;
				if (start >= last || fits) {
					break;
				}
				int runLength = this.game.getRunLength(pileIndex, start, false, 1);
				if (runLength > 1) {
					final int fullStep = TableRenderer.cardStepY;
					final int steps = runLength - 1;
					int reducedStep = fullStep - remaining / steps;
					int extra = remaining % steps;
					final int minStep = TableRenderer.minCardStep;
					if (reducedStep <= minStep) {
						reducedStep = minStep;
						extra = 0;
					}
					remaining -= steps * (fullStep - reducedStep) + extra;
					if (remaining <= 0) {
						fits = true;
					}
					gaps += 2;
				} else {
					gaps += runLength + 1;
				}
				// Each step of the pass covers getRunLength+1 cards, the same span the placement
				// loop below fills per step.
				runLength++;
				start += runLength;
			}
			// Overflow the stretches could not absorb is spread over the plain steps: base step
			// cardStepY - remaining/gaps, one less when there is a remainder, never below
			// minCardStep. Example: 30 px over 4 gaps (3 after the decrement): 64-10 = 54.
			if (remaining > 0 && gaps > 0) {
				if (gaps > 1) {
					gaps--;
				}
				final int reduced = TableRenderer.cardStepY - remaining / gaps;
				step = remaining % gaps != 0 ? reduced - 1 : reduced;
				final int minStep = TableRenderer.minCardStep;
				if (step < minStep) {
					step = minStep;
				}
			}
			boolean done = false;
			placed = 0;
			index = 0;
			int runLength;
			// Second pass writes positions: a stretch's first card at y, the next one base step
			// below, further cards runStep apart (one pixel less for each of the first extra
			// steps), and the card after the stretch last; plain cards use the base step.
			// Squeezing stops once the overflow is used up.
			for (; placed < last && !done; placed += runLength) {
				runLength = this.game.getRunLength(pileIndex, placed, false, 1);
				if (runLength > 1) {
					final int steps = runLength - 1;
					int runStep = TableRenderer.cardStepY - overflow / steps;
					int extra = overflow % steps;
					final int minStep = TableRenderer.minCardStep;
					if (runStep <= minStep) {
						runStep = minStep;
						extra = 0;
					}
					int next = index + 1;
					positions[index] = y;
					int cardY = y + step;
					for (int k = 0; k < steps; k++) {
						positions[next] = cardY;
						next++;
						cardY += runStep;
						if (extra > 0 && k < extra) {
							cardY--;
						}
					}
					index = next + 1;
					positions[next] = cardY;
					y += step * 2 + steps * runStep - (extra > 0 ? (runLength <= extra ? runLength : extra) : 0);
					// columnOffsets tracks the last card placed so far, one base step above the
					// new y.
					this.columnOffsets[column].y = y - step;
					overflow -= steps * (TableRenderer.cardStepY - runStep) + extra;
					if (overflow <= 0) {
						done = true;
					}
				} else {
					int next = index + 1;
					positions[index] = y;
					if (runLength == 1) {
						index += 2;
						positions[next] = y + step;
						next = index;
					}
					y += (runLength + 1) * step;
					this.columnOffsets[column].y = y - step;
					index = next;
				}
				runLength++;
			}
		} else {
			placed = 0;
			index = 0;
		}
		// Cards not placed by the squeeze, or all of them when nothing overflows, follow at the
		// current step. Example: 5 cards from y 100 at step 64: 100, 164, 228, 292, 356, and
		// columnOffsets becomes 356.
		final int rest = size - placed;
		if (rest > 0) {
			int count = rest;
			int cardY = y;
			while (count > 0) {
				positions[index] = cardY;
				cardY += step;
				count--;
				index++;
			}
			this.columnOffsets[column].y = y + rest * step - step;
		}
		return positions;
	}

	/** Returns the largest and the smallest card width for the given screen size. */
	private int[] computeCardSize(int i, int i2, int i3, int i4) {
		final int[] array = new int[2];
		// Width per column after the side insets, minus enough padding for both sides of each
		// card. Example: width 1920, no inset, padding 4, image width 184: n = 192, ceil(768/192)
		// = 4, so n2 = 192-8 = 184.
		final int n = (i - TableRenderer.topInset * 2) / 10;
		final int padding = TableRenderer.imagePadding;
		final int n2 = n - (int) Math.ceil((float) (n * padding) / (padding * 2 + TableRenderer.cardImageSize.width)) * 2;
		// The smallest width makes a card one sixth of the height tall at image proportions,
		// capped for size class 3 and up at half of n2 when i3 is 0 or three quarters otherwise.
		// Example: height 1080: 180 tall, (int)(180*184/284) = 116, capped to 184/2 = 92.
		final float n3 = i2 / 6.0f;
		if (i4 >= 3) {
			int min = (int) (n3 * ((float) TableRenderer.cardImageSize.width / TableRenderer.cardImageSize.height));
			final int limit = i3 == 0 ? n2 / 2 : n2 * 3 / 4;
			min = Math.min(min, limit);
			array[0] = n2;
			array[1] = min;
		} else {
			// Below size class 3 the cap applies only when i3 is 1, at four fifths of n2.
			int min2 = (int) (n3 * ((float) TableRenderer.cardImageSize.width / TableRenderer.cardImageSize.height));
			if (i3 == 1) {
				min2 = Math.min(min2, n2 * 4 / 5);
			}
			array[0] = n2;
			array[1] = min2;
		}
		return array;
	}

	/**
	 * Animates one stack of cards flying off: over (cardCount-1)*50+800 ms each card starts 50 ms
	 * after the previous and takes an 800 ms 180-degree turn while moving from origin toward
	 * origin+velocity. Each run ends with the turn folded into modelMatrix, and the ring of
	 * neighbours chains the next stacks; setDuration is blocked so only setCardCount sets the
	 * length.
	 */
	private class CardFanAnimation extends Animation implements Animation.AnimationListener {
		public final float stepMs = 50.0f;
		public final float windowMs = 800.0f;
		public final long flipDuration = 400L;
		private float elapsed;
		private float originX;
		private float originY;
		private float velocityX;
		private float velocityY;
		private float axisX;
		private float axisY;
		private int textureId;
		private int backStyle;
		private int faceStyle;
		public float duration;
		private int cardCount;
		private boolean settled;
		/**
		 * Accumulated orientation after completed turns; reset sets it to identity.
		 */
		private final float[] modelMatrix;
		private final float[] resultMatrix;
		private final float[] tempMatrix;
		private final CardFanAnimation[] neighbors;
		Animation.AnimationListener listener;

		public CardFanAnimation() {
			this.modelMatrix = new float[16];
			this.resultMatrix = new float[16];
			this.tempMatrix = new float[16];
			this.neighbors = new CardFanAnimation[TableRenderer.this.fanCards.length - 1];
			super.setAnimationListener(this);
		}

		/**
		 * Squared distance, compared with squared card heights in onAnimationStart so no square
		 * root is needed.
		 */
		private float distanceSq(float x1, float y1, float x2, float y2) {
			final float dx = x2 - x1;
			final float dy = y2 - y1;
			return dx * dx + dy * dy;
		}

		private void drawFanCard(final int i, final float elapsed) {
			// Progress is clamped to 0..1 and mapped to 0..180 degrees; position eases by
			// (1-cos)/2 so it starts and stops slowly, z lift and shrinking peak mid-turn via sin,
			// and alpha dips to 0.5 at 90 degrees. Example: progress 0.5 gives 90 degrees, half
			// the distance, alpha 0.5, scale 0.35.
			final float clamp = Math.min(Math.max(elapsed, 0.0f), 1.0f) * 180.0f;
			final double afx = Math.toRadians(clamp);
			final float t = 0.5f * (1.0f - (float) Math.cos(afx));
			final float x = this.originX + this.velocityX * t;
			final float y = this.originY + this.velocityY * t;
			final float z = 0.03f * cardSize.width + 0.5f * (float) Math.sqrt(this.velocityX * this.velocityX + this.velocityY * this.velocityY) * (float) Math.sin(afx);
			final float alpha = 0.5f * (float) Math.abs(Math.cos(afx)) + 0.5f;
			final float scale = 0.75f - 0.4f * (float) Math.abs(Math.sin(afx));
			// Layer value counts down from 12 while back facing and up from 12-(cardCount-1)
			// otherwise. Example with 13 cards: card 0 gets 12 back facing and 0 otherwise.
			final int layer = this.isBackFacing() ? (12 - i) : (12 - (this.cardCount - 1) + i);
			Matrix.setIdentityM(this.tempMatrix, 0);
			// The turn about axis (axisX, axisY, 0) is applied on the left of the accumulated
			// model matrix.
			Matrix.rotateM(this.tempMatrix, 0, clamp, this.axisX, this.axisY, 0.0f);
			Matrix.multiplyMM(this.resultMatrix, 0, this.tempMatrix, 0, this.modelMatrix, 0);
			TableRenderer.this.spriteBatch.drawFanCard(x, y, z, this.resultMatrix, this.textureId, layer, this.backStyle, 0, this.faceStyle, alpha, scale);
		}

		private boolean isBackFacing() {
			// True while the z-z entry of the model matrix is positive: true for identity, and
			// each completed 180-degree turn about an in-plane axis flips it.
			return this.modelMatrix[10] > 0.0f;
		}

		@Override
		protected void applyTransformation(final float elapsed, final Transformation transformation) {
			// Only stores the interpolated fraction; drawFan does the drawing on the GL thread.
			this.elapsed = elapsed;
		}

		public void drawFan() {
			// Only cards whose 800 ms window overlaps now are drawn: last is the newest started,
			// first the oldest not yet done. Example for 13 cards at 700 ms of 1400: last 14
			// clamped to 12, first -2 clamped to 0; card 0 is at 0.875, card 4 at 0.625, card 8 at
			// 0.375.
			int last = (int) Math.ceil(this.elapsed * this.duration / stepMs);
			int first = (int) Math.floor((this.elapsed * this.duration - windowMs) / stepMs);
			if (first < 0) {
				first = 0;
			}
			if (last > this.cardCount - 1) {
				last = this.cardCount - 1;
			}
			// A stack that has not started keeps a shadow at its origin; onAnimationStart and
			// setSettled turn it off.
			if (!this.settled) {
				TableRenderer.this.spriteBatch.drawShadow((int) (this.originX - cardSize.width * 0.5f + TableRenderer.shadowOffset.width / 2), (int) (this.originY - cardSize.height * 0.5f + TableRenderer.shadowOffset.height), 0);
			}
			// Cards past half-turn are drawn first in ascending order, then those before half-turn
			// in descending order, so the not yet turned cards end up on top.
			for (int n = first; n <= last; n++) {
				final float progress = (this.elapsed - n * stepMs / this.duration) * this.duration / windowMs;
				if (progress >= 0.5f) {
					this.drawFanCard(n, progress);
				}
			}
			for (; last >= first; last--) {
				final float progress = (this.elapsed - last * stepMs / this.duration) * this.duration / windowMs;
				if (progress < 0.5f) {
					this.drawFanCard(last, progress);
				}
			}
		}

		/**
		 * Puts the stack at rest at a centre point with no motion and identity orientation;
		 * drawFan's shadow sits half a card up and left of that centre.
		 */
		public void reset(final float originX, final float originY, final int textureId, final int backStyle, final int faceStyle) {
			this.originX = originX;
			this.originY = originY;
			this.textureId = textureId;
			this.backStyle = backStyle;
			this.faceStyle = faceStyle;
			this.velocityX = 0.0f;
			this.velocityY = 0.0f;
			this.axisX = 1.0f;
			this.axisY = 0.0f;
			this.elapsed = 0.0f;
			Matrix.setIdentityM(this.modelMatrix, 0);
			this.settled = false;
		}

		public void setNeighbor(final int index, final CardFanAnimation neighbor) {
			this.neighbors[index] = neighbor;
		}

		/**
		 * Stores the outside listener only; the constructor made this object the real listener,
		 * and it forwards each event after its own work.
		 */
		@Override
		public void setAnimationListener(final Animation.AnimationListener listener) {
			this.listener = listener;
		}

		public void setCardCount(final int cardCount) {
			this.cardCount = cardCount;
			// Duration grows 50 ms per card over the 800 ms window. Example: 13 cards give
			// 12*50+800 = 1400 ms; 0 cards give 750 ms.
			super.setDuration((long) (this.duration = (cardCount - 1) * stepMs + windowMs));
		}

		@Override
		public void setDuration(final long duration) {
			// Throws so the duration can only come from setCardCount.
			throw new IllegalArgumentException();
		}

		public void setSettled() {
			this.settled = true;
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			// Commits the finished run: the origin moves to the destination, motion stops and a
			// 180-degree turn is folded into modelMatrix. When that leaves the stack back facing,
			// finishTask is queued and the count drops by one.
			this.elapsed = 0.0f;
			this.originX += this.velocityX;
			this.originY += this.velocityY;
			this.velocityX = 0.0f;
			this.velocityY = 0.0f;
			Matrix.setIdentityM(this.tempMatrix, 0);
			Matrix.rotateM(this.tempMatrix, 0, 180.0f, this.axisX, this.axisY, 0.0f);
			Matrix.multiplyMM(this.resultMatrix, 0, this.tempMatrix, 0, this.modelMatrix, 0);
			System.arraycopy(this.resultMatrix, 0, this.modelMatrix, 0, this.modelMatrix.length);
			if (this.isBackFacing()) {
				TableRenderer.this.host.queueEvent(this.finishTask);
				if (this.cardCount > 1) {
					this.setCardCount(this.cardCount - 1);
				} else {
					this.setCardCount(0);
				}
			}
			// The card two places ahead in the ring is queued if it still has cards, starting 400
			// ms before the next card ends, or now if that moment has passed. Example: neighbour 0
			// started at 1000 with 1400 ms, so neighbour 1 starts at max(2000, now).
			if (this.neighbors[1].cardCount > 0) {
				final long max = Math.max(this.neighbors[0].getStartTime() + this.neighbors[0].getDuration() - flipDuration, System.currentTimeMillis());
				this.neighbors[1].setStartTime(max);
				TableRenderer.this.animationSequence.add(this.neighbors[1]);
			}
			if (this.listener != null) {
				this.listener.onAnimationEnd(animation);
			}
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationRepeat(animation);
			}
		}

		// Picks a random target away from the start point and from the neighbours' targets
		@Override
		public void onAnimationStart(final Animation animation) {
			// Marks the stack settled and moves it to the end of animatingCards so it draws on top
			// of stacks started earlier.
			this.settled = true;
			if (TableRenderer.this.animatingCards.remove(this)) {
				TableRenderer.this.animatingCards.addLast(this);
			}
			float n = TableRenderer.this.viewWidth();
			float n2 = TableRenderer.this.viewHeight();
			final float n3 = n / 2.0f;
			final float n4 = n2 / 2.0f;
			final float n5 = cardSize.height * cardSize.height;
			int i = 1;
			while (true) {
				// Every 100 failed tries the sampling box grows by 10%, so the loop can still find
				// a spot on a crowded table.
				if (i % 100 == 0) {
					n *= 1.1f;
					n2 *= 1.1f;
				}
				final float n6 = (TableRenderer.random.nextFloat() - 0.5f) * n + n3;
				final float n7 = (TableRenderer.random.nextFloat() - 0.5f) * n2 + n4;
				// The destination must be at least two card heights from the origin (squared 4h²)
				// and at least about 1.41 card heights (squared 2h²) from each neighbour's
				// destination.
				if (!(this.distanceSq(this.originX, this.originY, n6, n7) < 4.0f * n5)) {
					int j = 0;
					while (j < this.neighbors.length) {
						final CardFanAnimation fanAnimation = this.neighbors[j];
						if (this.distanceSq(n6, n7, fanAnimation.originX + fanAnimation.velocityX, fanAnimation.originY + fanAnimation.velocityY) < n5 * 2.0f) {
							break;
						}
						++j;
					}
					if (j >= this.neighbors.length) {
						this.velocityX = n6 - this.originX;
						this.velocityY = n7 - this.originY;
						// The turn axis is perpendicular to the motion in the table plane, so the
						// card flips over the direction it travels.
						this.axisX = -this.velocityY;
						this.axisY = this.velocityX;
						if (this.listener != null) {
							this.listener.onAnimationStart(animation);
						}
						// The sound series plays only if the start is no more than 20 ms in the
						// future, with cardCount-1 as its count.
						if (System.currentTimeMillis() + 20L > this.getStartTime()) {
							TableRenderer.this.host.getSound().playSeries(9, this.cardCount - 1);
						}
						return;
					}
				}
				++i;
			}
		}

		/**
		 * Runs on the GL thread and draws card cardCount-1 at rest into frameBuffer, so the landed
		 * stack stays in the cached board.
		 */
		private final Runnable finishTask = new Runnable() {
			@Override
			public void run() {
				GLES20.glClear(16384);
				GLES20.glBindFramebuffer(36160, TableRenderer.this.frameBuffer.getId());
				CardFanAnimation.this.drawFanCard(CardFanAnimation.this.cardCount - 1, 0.0f);
			}
		};
	}

	private class ColumnState {
		public int y;

		private ColumnState() {
			this.y = 0;
		}
	}

	@Override
	public float applyScale(final float n) {
		// The new scale is stored under dragScale in landscape or dragOffset in portrait, where
		// recomputeLayout reads it back; the snapshot buffer is freed on the GL thread so the next
		// snapshot is made for the new layout.
		final float applyScale = super.applyScale(n);
		if (this.orientation == 0) {
			this.settings.dragScale = applyScale;
		} else {
			this.settings.dragOffset = applyScale;
		}
		this.host.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (TableRenderer.this.snapshotBuffer != null) {
					TableRenderer.this.snapshotBuffer.release();
					TableRenderer.this.snapshotBuffer = null;
					TableRenderer.this.snapshotPixels = null;
				}
			}
		});
		this.recomputeLayout();
		this.relayoutAll();
		return applyScale;
	}

	@Override
	public void resetLayout(int newOrientation, int restartFlag) {
		// Clears the hovered card and any drag and stops running animations, so no animation keeps
		// writing positions from the old layout.
		super.resetLayout(newOrientation, restartFlag);
		this.hoveredCard = null;
		this.onDragEnd();
		this.cancelAnimations();
		if (this.animationSequence.isRunning()) {
			this.animationSequence.stop();
		}
	}

	@Override
	public void cancelAnimations() {
		// Only sets a flag; animateSequence checks it before each next placement, so the running
		// placement still finishes.
		this.cancelFlag = true;
	}

	/**
	 * Returns a new Offset on each call, so callers may change it. Piles 0 and 1 sit at the right
	 * and left of the waste strip in landscape, or at the bottom at wasteX and columnStartX in
	 * portrait, lifted by marginY once the renderer is ready; piles 2..11 are the columns in a row
	 * at columnTopY.
	 */
	public Offset getPilePosition(int pileIndex) {
		int inset = 0;
		final Offset position = new Offset(0, 0);
		int base;
		int y;
		if (pileIndex == 0) {
			if (this.orientation != 1) {
				position.x = wastePosition.x + wasteSize.width - (cardSize.width - slotOffset.width);
				base = wastePosition.y;
				inset = slotOffset.height;
			} else {
				position.x = TableRenderer.wasteX;
				base = this.viewHeight() - (cardSize.height - slotOffset.height);
				if (this.renderer.ready) {
					inset = this.renderer.marginY;
				}
			}
			y = base - inset;
		} else if (pileIndex != 1) {
			final int column = pileIndex - 2;
			final int x = position.x = TableRenderer.columnStartX + (this.cardSpacing + cardSize.width) * column;
			// Spare pixels from spacingLeft go to the last columns, one more per column. Example:
			// spacingLeft 2 shifts column 8 by 1 and column 9 by 2.
			final int extra = column - (9 - this.spacingLeft);
			if (extra > 0) {
				position.x = x + extra;
			}
			y = TableRenderer.columnTopY;
		} else {
			if (this.orientation != 1) {
				position.x = wastePosition.x - slotOffset.width;
				base = wastePosition.y;
				inset = slotOffset.height;
			} else {
				position.x = TableRenderer.columnStartX;
				base = this.viewHeight() - (cardSize.height - slotOffset.height);
				if (this.renderer.ready) {
					inset = this.renderer.marginY;
				}
			}
			y = base - inset;
		}
		position.y = y;
		return position;
	}

	@Override
	public Bitmap renderSnapshot(final int width, final int height, final boolean drawBadge) {
		// Queues a render of piles 0 and 1 (or a fixed four-card picture in phase 0) into
		// snapshotBuffer, reads the pixels into snapshotBitmap and restores the screen viewport.
		// The method returns the snapshotBitmap field as it is when the task is queued; the pixels
		// are written when the GL thread runs the task, and on the first call or a size change the
		// task replaces the field.
		final Runnable runnable = new Runnable() {
			// OpenGL ES thread
			@Override
			public void run() {
				// Buffer, bitmap and pixel store are remade only for a new size; otherwise the
				// pixel buffer is rewound so glReadPixels writes from its start.
				if (TableRenderer.this.snapshotBuffer == null || TableRenderer.this.snapshotBuffer.getTexture().getWidth() != width || TableRenderer.this.snapshotBuffer.getTexture().getHeight() != height) {
					if (TableRenderer.this.snapshotBuffer != null) {
						TableRenderer.this.snapshotBuffer.release();
					}
					if (TableRenderer.this.snapshotBitmap != null) {
						TableRenderer.this.snapshotBitmap.recycle();
					}
					TableRenderer.this.snapshotBuffer = new FrameBuffer(width, height, 9728, 9728);
					TableRenderer.this.snapshotBuffer.create();
					final int bufferWidth = TableRenderer.this.snapshotBuffer.getTexture().getWidth();
					final int bufferHeight = TableRenderer.this.snapshotBuffer.getTexture().getHeight();
					TableRenderer.this.snapshotBitmap = TableRenderer.this.renderer.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
					TableRenderer.this.snapshotPixels = IntBuffer.allocate(bufferWidth * bufferHeight);
				} else {
					((Buffer) TableRenderer.this.snapshotPixels).rewind();
				}
				GLES20.glBindFramebuffer(36160, TableRenderer.this.snapshotBuffer.getId());
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear(16384);
				final int width2 = TableRenderer.this.snapshotBuffer.getTexture().getWidth();
				final int height2 = TableRenderer.this.snapshotBuffer.getTexture().getHeight();
				GLES20.glViewport(0, 0, width2, height2);
				TableRenderer.this.spriteBatch.setViewport(width2, height2);
				// Phase 0 draws four fixed deck cards from right to left, pileStepX apart, each
				// after the first with a shadow.
				if (TableRenderer.this.host.game.getPhase() == 0) {
					final CardDeck deck = TableRenderer.this.host.game.getDeck();
					final int n = pileStepX * 3 - slotOffset.width;
					final int n2 = -slotOffset.height;
					final Card card = deck.getCard(64);
					TableRenderer.this.spriteBatch.drawCard(n, n2, card.textureId, card.frameCount - 1, TableRenderer.this.cardBackStyle, 1, 1.0f, 1.0f);
					final int n3 = n - pileStepX;
					final Card card2 = deck.getCard(77);
					TableRenderer.this.spriteBatch.drawShadow(TableRenderer.shadowOffset.width / 2 + n3, TableRenderer.shadowOffset.height + n2, 0);
					TableRenderer.this.spriteBatch.drawCard(n3, n2, card2.textureId, card2.frameCount - 1, TableRenderer.this.cardBackStyle, 1, 1.0f, 1.0f);
					final int n5 = n3 - pileStepX;
					final Card card3 = deck.getCard(38);
					TableRenderer.this.spriteBatch.drawShadow(TableRenderer.shadowOffset.width / 2 + n5, TableRenderer.shadowOffset.height + n2, 0);
					TableRenderer.this.spriteBatch.drawCard(n5, n2, card3.textureId, card3.frameCount - 1, TableRenderer.this.cardBackStyle, 1, 1.0f, 1.0f);
					final int n6 = n5 - pileStepX;
					final Card card4 = deck.getCard(51);
					TableRenderer.this.spriteBatch.drawShadow(TableRenderer.shadowOffset.width / 2 + n6, TableRenderer.shadowOffset.height + n2, 0);
					TableRenderer.this.spriteBatch.drawCard(n6, n2, card4.textureId, card4.frameCount - 1, TableRenderer.this.cardBackStyle, 1, 1.0f, 1.0f);
				} else {
					final Offset pilePosition = TableRenderer.this.getPilePosition(1);
					final Offset pilePosition2 = TableRenderer.this.getPilePosition(0);
					// Pile 1 is drawn at the padding inset and pile 0 at its offset from pile 1,
					// so both keep their on-screen spacing inside the bitmap.
					final int n8 = pilePosition2.x - pilePosition.x - slotOffset.width;
					final int n9 = pilePosition2.y - pilePosition.y - slotOffset.height;
					TableRenderer.this.drawPileCards(1, new Offset(-slotOffset.width, -slotOffset.height));
					TableRenderer.this.drawPileCards(0, new Offset(n8, n9));
					if (drawBadge) {
						final int size = TableRenderer.this.game.getPiles().getPile(0).size();
						if (size > 0) {
							// The badge x matches the leftmost stack drawn by drawPileCards:
							// (size/10-1) fan steps left, one more when size is not a multiple of
							// 10. Example: 35 cards give 2 plus 1, the fourth stack.
							final int n14 = size / 10 - 1;
							final int n15 = fanStepX;
							final int n16 = n8 - n14 * n15;
							final int badgeX = size % 10 != 0 ? n16 - n15 : n16;
							TableRenderer.this.spriteBatch.drawBadge(badgeX, n9, 2, 1.0f);
						}
					}
				}
				// The bitmap has the buffer's texture size, so the read fills it exactly from
				// snapshotPixels.
				GLES20.glReadPixels(0, 0, TableRenderer.this.snapshotBitmap.getWidth(), TableRenderer.this.snapshotBitmap.getHeight(), 6408, 5121, TableRenderer.this.snapshotPixels);
				TableRenderer.this.snapshotBitmap.copyPixelsFromBuffer(TableRenderer.this.snapshotPixels);
				GLES20.glBindFramebuffer(36160, 0);
				final int width3 = TableRenderer.this.renderer.screenSize.width;
				final int height3 = TableRenderer.this.renderer.screenSize.height;
				TableRenderer.this.spriteBatch.setViewport(width3, height3);
				GLES20.glViewport(0, 0, width3, height3);
			}
		};
		this.host.queueEvent(runnable);
		return this.snapshotBitmap;
	}

	@Override
	public Card getHoveredCard() {
		return this.hoveredCard;
	}

	@Override
	public int findPileAt(final int n, final int n2, final boolean b) {
		// Maps a point to a pile: 0 for the portrait bottom strip from wasteX minus four fan steps
		// rightward, 2..11 for the column area, 100 for no hit. In portrait a point in the bottom
		// strip never falls through to the columns.
		final Insets insets = new Insets(TableRenderer.columnStartX + 2, TableRenderer.bottomY + 1, this.viewWidth() - (TableRenderer.columnStartX + 2) * 2, cardSize.height);
		int result = 100;
		if (this.orientation == 1 && containsPoint(n, n2, insets)) {
			insets.left = TableRenderer.wasteX - fanStepX * 4;
			if (insets.left <= n) {
				result = 0;
			}
		} else {
			final Insets insets2 = new Insets(TableRenderer.columnStartX, TableRenderer.columnTopY, this.viewWidth() - TableRenderer.columnStartX * 2, TableRenderer.bottomY - TableRenderer.columnTopY);
			if (containsPoint(n, n2, insets2)) {
				final int cardSpacing = this.cardSpacing;
				if (cardSpacing > 0) {
					insets2.left -= cardSpacing / 2;
				}
				final int spacingLeft = this.spacingLeft;
				final int width = cardSize.width;
				int n3;
				// Left of (9-spacingLeft) columns the plain stride is used; past that the stride
				// is one wider to match the extra pixel getPilePosition adds, capped at pile 11.
				// Example: columnStartX 27, spacing 54, card 138: left 0, stride 192, x 500 gives
				// 2+2 = pile 4.
				if (n < (9 - spacingLeft) * (cardSpacing + width)) {
					n3 = (n - insets2.left) / (cardSpacing + width) + 2;
				} else {
					insets2.left += (9 - spacingLeft) * (cardSpacing + width);
					n3 = (n - insets2.left) / (cardSpacing + width + 1) + (11 - spacingLeft);
					if (n3 > 11) {
						n3 = 11;
					}
				}
				if (b) {
					final int y = this.columnOffsets[n3 - 2].y;
					final boolean hasCards = this.game.getPiles().getPile(n3).size() != 0 || this.game.getPiles().getPile(n3 + 10).size() != 0;
					// With b set, a point below the column's last card, or below its top when the
					// column and pile n+10 are empty, is no hit.
					if ((hasCards ? y + cardSize.height : y) < n2) {
						return result;
					}
				}
				result = n3;
			}
		}
		return result;
	}

	@Override
	public void animateSlide(int n, boolean reverse, AnimationSequence.Callback callback) {
		// Runs SlideAnimation between column n and pile 1; its onAnimationStart reads the piles,
		// so the game state must be set before the sequence starts.
		final Animation slideAnimation = new SlideAnimation(n, reverse);
		slideAnimation.setStartTime(System.currentTimeMillis());
		slideAnimation.setFillEnabled(true);
		slideAnimation.setFillBefore(true);
		slideAnimation.setInterpolator(new LinearInterpolator());
		this.animationSequence.add(slideAnimation);
		this.animationSequence.setCallback(callback);
		this.host.setAnimationSequence(this.animationSequence);
		this.animationSequence.start();
	}

	@Override
	public void animateDeal(final boolean forward, final AnimationSequence.Callback callback) {
		// Forward deals finish by clearing the deal flags; backward deals first post a task
		// through host that pushes the ten dealt card ids onto columns 2..11 and marks them dirty,
		// then report completion. onAbort does nothing.
		final AnimationSequence.Callback callback2 = new AnimationSequence.Callback() {
			@Override
			public void onAbort(final AnimationSequence animationSequence) {
			}

			@Override
			public void onComplete(final AnimationSequence animationSequence) {
				if (forward) {
					TableRenderer.this.dealing = false;
					TableRenderer.this.skipAnimation = false;
					TableRenderer.this.resetAnimationState();
					callback.onComplete(animationSequence);
				} else {
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							TableRenderer.this.skipAnimation = true;
							final PileSet piles = TableRenderer.this.game.getPiles();
							for (int i = 0; i < 10; ++i) {
								final int n = i + 2;
								piles.getPile(n).push(TableRenderer.this.pileCardIds[i]);
								TableRenderer.this.pileDirty[n] = true;
								TableRenderer.this.pileCardMoving[i] = false;
							}
							TableRenderer.this.refreshView();
							TableRenderer.this.dealing = false;
							TableRenderer.this.skipAnimation = false;
							TableRenderer.this.resetAnimationState();
							callback.onComplete(animationSequence);
						}
					};
					TableRenderer.this.host.post(runnable);
				}
			}
		};
		final Animation dealAnimation = new DealAnimation(forward);
		dealAnimation.setStartTime(System.currentTimeMillis());
		dealAnimation.setFillEnabled(true);
		dealAnimation.setFillBefore(true);
		dealAnimation.setInterpolator(new LinearInterpolator());
		this.animationSequence.add(dealAnimation);
		this.animationSequence.setCallback(callback2);
		this.host.setAnimationSequence(this.animationSequence);
		this.animationSequence.start();
	}

	/**
	 * Draws pile n with its top-left at offset, which is changed for kind 0. Kind 0 draws one back
	 * per started group of ten, stepping left; kind 1 draws the backs of pile n+10 and then the
	 * cards at computePileCardPositions; kind 2 draws one card per complete 13-card group plus the
	 * top of a partial group.
	 */
	public void drawPileCards(int n, Offset offset) {
		final Pile pile = this.game.getPiles().getPile(n);
		final int size = pile.size();
		final int kind = pile.kind();
		if (kind == 0) {
			// Example: 25 cards give 2+1 = 3 backs; while dealing with dealComplete set one fewer
			// is drawn.
			int stacks = pile.size() / 10;
			if (size % 10 != 0) {
				stacks++;
			}
			if (this.dealing && this.dealComplete) {
				stacks--;
			}
			if (stacks > 0) {
				for (int i = 0; i < stacks; i++) {
					if (i == 0) {
						this.spriteBatch.drawBack(offset.x, offset.y, this.cardFaceStyle, 1, 1f, 1f);
					} else {
						this.spriteBatch.drawShadow(offset.x + TableRenderer.shadowOffset.width / 2, offset.y + TableRenderer.shadowOffset.height, 0);
						this.spriteBatch.drawBack(offset.x, offset.y, this.cardFaceStyle, 1, 1f, 1f);
					}
					offset.x -= fanStepX;
				}
			}
		} else if (kind == 1) {
			final int faceDownCount = this.game.getPiles().getPile(n + 10).size();
			if (faceDownCount > 0) {
				int y = offset.y;
				for (int i = 0; i < faceDownCount; i++) {
					this.spriteBatch.drawBack(offset.x, y, this.cardFaceStyle, 1, 1f, 1f);
					y += TableRenderer.faceUpStep;
				}
			}
			final int[] t = this.computePileCardPositions(n);
			boolean b = false;
			for (int j = 0; j < size; j++) {
				final Card card = this.game.getDeck().getCard(pile.cardAt(j));
				// During a slide the column stops at the card held in wasteCards[12], since the
				// slide layer draws from there.
				if (this.slideActive && card.equals(this.wasteCards[12])) {
					return;
				}
				// In phase 1 with control type 1, cards from the hovered card downward in the
				// unlocked active column are drawn at 0.7 instead of 1.0.
				if (!b && this.activePile == n && !this.locked && this.game.getPhase() == 1 && this.host.getControlType() == 1 && card.equals(this.hoveredCard)) {
					b = true;
				}
				if (b) {
					this.spriteBatch.drawCard(offset.x, t[j], card.textureId, card.frameCount - 1, this.cardBackStyle, 1, 0.7f, 1.0f);
				} else {
					this.spriteBatch.drawCard(offset.x, t[j], card.textureId, card.frameCount - 1, this.cardBackStyle, 1, 1.0f, 1.0f);
				}
			}
		} else if (kind == 2 && size > 0) {
			final Offset offset3 = this.getPilePosition(0);
			final int stockSize = this.game.getPiles().getPile(0).size();
			int stockStacks = stockSize / 10;
			if (stockSize % 10 != 0) {
				stockStacks++;
			}
			if (stockStacks == 0) {
				offset3.x += cardSize.width;
			}
			// Room for groups between pile 1 and the leftmost stock stack; with an empty stock a
			// card width is added back.
			final int space = offset3.x - stockStacks * fanStepX - this.getPilePosition(1).x;
			int step = pileStepX;
			// The step shrinks so the gaps fit that room. Example: 26 cards: 2 full groups,
			// divisible by 13, so 1 gap; with 300 px and card 138 the step is min(pileStepX, 162).
			final int fullStacks = size / 13;
			int gaps;
			if (fullStacks == 0) {
				gaps = 0;
			} else if (size % 13 != 0) {
				gaps = fullStacks;
			} else {
				gaps = fullStacks - 1;
			}
			if (this.slideActive && fullStacks > 0) {
				gaps++;
			}
			if (gaps > 0) {
				final int fitted = (space - cardSize.width) / gaps;
				if (fitted <= step) {
					step = fitted;
				}
			}
			// Each group's last card (index k*13+12) is drawn from the rightmost slot leftward,
			// each later one on top with a shadow; a partial group's top card comes last at the
			// leftmost slot.
			int n6 = offset.x + gaps * step;
			for (int k = 0; k < fullStacks; k++) {
				final Card card = this.game.getDeck().getCard(pile.cardAt(k * 13 + 12));
				if (k != 0) {
					this.spriteBatch.drawShadow(TableRenderer.shadowOffset.width / 2 + n6, offset.y + TableRenderer.shadowOffset.height, 0);
				}
				this.spriteBatch.drawCard(n6, offset.y, card.textureId, card.frameCount - 1, this.cardBackStyle, 1, 1f, 1f);
				n6 -= step;
			}
			if (size % 13 != 0) {
				final Card card2 = this.game.getDeck().getCard(pile.topCard());
				if (fullStacks != 0) {
					this.spriteBatch.drawShadow(TableRenderer.shadowOffset.width / 2 + n6, offset.y + TableRenderer.shadowOffset.height, 0);
				}
				this.spriteBatch.drawCard(n6, offset.y, card2.textureId, card2.frameCount - 1, this.cardBackStyle, 1, 1f, 1f);
			}
		}
	}

	@Override
	public void onDrag(final int dx, final int dy) {
		// Only in phase 1. The first event checks the press point hits a pile and plays a sound.
		// The card is centred under the pointer and lifted by boardMargin, and dragAlpha rises to
		// 0.5 as the pointer moves up to one card width from the press. Example: width 138, moved
		// 69 px: 0.25.
		if (this.game.getPhase() == 1) {
			if (!this.dragging) {
				final Offset pinnedPoint = this.host.getPointerPressedPoint();
				if (this.findPileAt(pinnedPoint.x, pinnedPoint.y, true) == 100) {
					return;
				}
				this.host.getSound().play(3);
			}
			this.dragPosition.x = dx - cardSize.width / 2;
			this.dragPosition.y = dy - cardSize.height / 2 - TableRenderer.boardMargin;
			this.dragging = true;
			final Offset pinnedPoint2 = this.host.getPointerPressedPoint();
			final int max = Math.max(Math.abs(pinnedPoint2.x - dx), Math.abs(pinnedPoint2.y - dy));
			final int width = cardSize.width;
			this.dragAlpha = max <= width ? max * 0.5f / width : 0.5f;
			this.refreshView();
		}
	}

	@Override
	public void onDragEnd() {
		this.dragging = false;
	}

	@Override
	public boolean isAnimating() {
		return this.cardFlipping || this.fadeActive;
	}

	@Override
	public boolean isDragging() {
		return this.dragging;
	}

	@Override
	public void onFlush() {
	}

	@Override
	public void onDraw(final GL10 gl) {
		// Frame order: rebuild the background if asked, update the cached board, copy it to the
		// screen without blending, then draw per-frame layers; that order sets which layer covers
		// which.
		final int mode = this.game.getPhase();
		GLES20.glBindFramebuffer(36160, 0);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(16384);
		final int screenWidth = this.renderer.screenSize.width;
		final int screenHeight = this.renderer.screenSize.height;
		if (this.needsRebuild) {
			this.needsRebuild = false;
			this.createBackground();
		}
		// Without needsRedraw only flagged piles are repainted into the cache; with it the
		// background is copied in full and every pile redrawn.
		if (!this.needsRedraw) {
			GLES20.glBindFramebuffer(36160, this.frameBuffer.getId());
			for (int i = 0; i < this.pileDirty.length; i++) {
				if (this.pileDirty[i]) {
					this.drawPile(i);
				}
			}
		} else {
			this.needsRedraw = false;
			GLES20.glBindFramebuffer(36160, this.frameBuffer.getId());
			GLES20.glDisable(GL10.GL_BLEND);
			this.spriteBatch.drawTexture(0, 0, this.backgroundBuffer.getTexture(), 0, 0, screenWidth, screenHeight, 1f);
			for (int i = 0; i < this.pileDirty.length; i++) {
				this.drawPile(i);
			}
		}
		GLES20.glBindFramebuffer(36160, 0);
		GLES20.glDisable(GL10.GL_BLEND);
		this.spriteBatch.drawTexture(0, 0, this.frameBuffer.getTexture(), 0, 0, screenWidth, screenHeight, 1f);
		// In landscape drawPile skips piles 0 and 1, so they are drawn here: pile 0 in phase 6 or
		// while dealing unless skipAnimation is set, otherwise pile 1 in phases 7 and 3.
		if (this.orientation == 0) {
			if (mode != 6 && !this.dealing || this.skipAnimation) {
				if (mode == 7 || mode == 3) {
					this.drawPileAt(1);
				}
			} else {
				this.drawPileAt(0);
			}
		}
		this.drawHighlight();
		this.drawCards();
		this.drawFlippingCard();
		this.drawFanAnimations();
		if (this.dragging) {
			if (this.dragBuffer != null) {
				final GlTexture texture = this.dragBuffer.getTexture();
				final int width = texture.getWidth();
				final int height = this.dragBuffer.getTexture().getHeight();
				GLES20.glEnable(GL10.GL_BLEND);
				GLES20.glBlendFunc(770, 771);
				this.spriteBatch.drawTexture(this.dragPosition.x, this.dragPosition.y, this.dragBuffer.getTexture(), 0, 0, width, height, this.dragAlpha);
			}
		}
		// The faded run is the pileBuffer rendered by CardDealAnimation.drawTask, drawn at
		// fadePosition with fadeAlpha scaled to 0..1.
		if (this.fadeActive && this.pileBuffer != null) {
			final GlTexture texture2 = this.pileBuffer.getTexture();
			final int width = texture2.getWidth();
			final int height = texture2.getHeight();
			final float alpha = this.fadeAlpha / 255.0f;
			GLES20.glEnable(GL10.GL_BLEND);
			GLES20.glBlendFunc(770, 771);
			this.spriteBatch.drawTexture(this.fadePosition.x, this.fadePosition.y, texture2, 0, 0, width, height, alpha);
		}
		// backgroundImage is uploaded on first use in phase 0 and freed once a frame is drawn in
		// another phase.
		if (mode == 0) {
			if (this.backgroundTexture == null) {
				(this.backgroundTexture = new GlTexture(this.backgroundImage, 9728, 9728)).upload();
			}
			final int width = backgroundTexture.getWidth();
			final int height = backgroundTexture.getHeight();
			GLES20.glEnable(GL10.GL_BLEND);
			GLES20.glBlendFunc(1, 771);
			this.spriteBatch.drawTexture((screenWidth - width) / 2, (screenHeight - height) / 2, this.backgroundTexture, 0, 0, width, height, 1f);
		} else if (this.backgroundTexture != null) {
			this.backgroundTexture.recycle();
			this.backgroundTexture = null;
		}
	}

	/**
	 * GL-thread task: draws hoveredCard into dragBuffer, created once at the largest card size
	 * plus padding on each side, then restores the screen viewport; onDraw draws the buffer at
	 * dragPosition while dragging.
	 */
	private final Runnable dragRenderTask = new Runnable() {
		// Render to FBO
		@Override
		public void run() {
			final Card card = TableRenderer.this.hoveredCard;
			if (card == null) return;
			if (TableRenderer.this.dragBuffer == null) {
				final int width = TableRenderer.maxCardWidth;
				final int height = TableRenderer.cardImageSize.height * width / TableRenderer.cardImageSize.width;
				TableRenderer.this.spriteBatch.setSize(width, height);
				final int padding = TableRenderer.this.spriteBatch.getPadding();
				TableRenderer.this.spriteBatch.setSize(cardSize.width, cardSize.height);
				final int paddingTotal = padding * 2;
				TableRenderer.this.dragBuffer = new FrameBuffer(width + paddingTotal, height + paddingTotal, 9728, 9728);
				TableRenderer.this.dragBuffer.create();
			}
			GLES20.glBindFramebuffer(36160, TableRenderer.this.dragBuffer.getId());
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			GLES20.glClear(16384);
			final int width = TableRenderer.this.dragBuffer.getTexture().getWidth();
			final int height = TableRenderer.this.dragBuffer.getTexture().getHeight();
			GLES20.glViewport(0, 0, width, height);
			TableRenderer.this.spriteBatch.setViewport(width, height);
			// The card is drawn at minus the slot offset so its padding stays inside the buffer.
			TableRenderer.this.spriteBatch.drawCard(-slotOffset.width, -slotOffset.height, card.textureId, card.frameCount - 1, TableRenderer.this.cardBackStyle, 0, 0.7f, 1.0f);
			GLES20.glBindFramebuffer(36160, 0);
			final int width2 = TableRenderer.this.renderer.screenSize.width;
			final int height2 = TableRenderer.this.renderer.screenSize.height;
			TableRenderer.this.spriteBatch.setViewport(width2, height2);
			GLES20.glViewport(0, 0, width2, height2);
		}
	};

	// --- Pile drawing ---

	public void drawPileAt(final int n) {
		// getPilePosition returns a new Offset, so drawPileCards may move it freely.
		this.drawPileCards(n, this.getPilePosition(n));
	}

	// --- Card slide animation ---

	private class SlideAnimation extends Animation implements Animation.AnimationListener {
		Animation.AnimationListener listener;
		private int pile;
		private boolean reverse;
		private final int stepDelay = 50;
		private final int window = 200;
		private final int totalMs = 800;
		private final Offset[] fromPositions = new Offset[13];
		private final Offset[] toPositions = new Offset[13];

		public SlideAnimation(final int pile, final boolean reverse) {
			this.pile = pile;
			this.reverse = reverse;
			super.setAnimationListener(this);
			setDuration(totalMs);
			for (int i = 0; i < this.fromPositions.length; ++i) {
				this.fromPositions[i] = new Offset(0, 0);
				this.toPositions[i] = new Offset(0, 0);
			}
		}

		@Override
		protected void applyTransformation(final float n, final Transformation transformation) {
			for (int i = 0; i < TableRenderer.this.wasteCardPositions.length; ++i) {
				final int delay = i * stepDelay;
				final float n2 = (float) delay / totalMs;
				final float n3 = (float) (delay + window) / totalMs;
				// Example: at fraction 0.3 (240 ms) card 2 (100 to 300 ms) is (240-100)/200 = 0.7
				// of the way.
				if (n > n2) {
					if (n >= n3) {
						if (this.reverse) {
							final int n4 = TableRenderer.this.wasteCardPositions.length - 1 - i;
							TableRenderer.this.wasteCardPositions[n4].x = this.toPositions[n4].x;
							TableRenderer.this.wasteCardPositions[n4].y = this.toPositions[n4].y;
							TableRenderer.this.wasteCardMoving[n4] = false;
						} else {
							// Forward cards all land on toPositions[0], and each landed card hides
							// the one before it by clearing its shown flag.
							TableRenderer.this.wasteCardPositions[i].x = this.toPositions[0].x;
							TableRenderer.this.wasteCardPositions[i].y = this.toPositions[0].y;
							TableRenderer.this.wasteCardMoving[i] = false;
							final int n5 = i - 1;
							if (n5 >= 0) {
								TableRenderer.this.wasteCardFaceUp[n5] = false;
							}
						}
					} else if (this.reverse) {
						// Reverse launches from the end of the arrays (12-i), all from
						// fromPositions[0], and shows the next card so it is revealed underneath.
						final int n6 = TableRenderer.this.wasteCardPositions.length - 1 - i;
						final float n7 = (n - n2) / (n3 - n2);
						final int fromX = this.fromPositions[0].x;
						TableRenderer.this.wasteCardPositions[n6].x = (int) (fromX + (this.toPositions[n6].x - fromX) * n7);
						final int fromY = this.fromPositions[0].y;
						TableRenderer.this.wasteCardPositions[n6].y = (int) (fromY + (this.toPositions[n6].y - fromY) * n7);
						TableRenderer.this.wasteCardMoving[n6] = true;
						final int n8 = n6 - 1;
						if (n8 >= 0) {
							TableRenderer.this.wasteCardFaceUp[n8] = true;
						}
					} else {
						final float n9 = (n - n2) / (n3 - n2);
						final int fromX = this.fromPositions[i].x;
						TableRenderer.this.wasteCardPositions[i].x = (int) (fromX + (this.toPositions[0].x - fromX) * n9);
						final int fromY = this.fromPositions[i].y;
						TableRenderer.this.wasteCardPositions[i].y = (int) (fromY + (this.toPositions[0].y - fromY) * n9);
						TableRenderer.this.wasteCardMoving[i] = true;
					}
				}
			}
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			// slideActive is cleared before the listener runs so drawPileCards draws whole columns
			// again.
			TableRenderer.this.slideActive = false;
			if (this.listener != null) {
				this.listener.onAnimationEnd(animation);
			}
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationRepeat(animation);
			}
		}

		@Override
		public void onAnimationStart(final Animation animation) {
			// Sets up positions from the current piles. Reverse: all thirteen start at pile 1 with
			// only index 12 shown and land on the column slots from its last card upward; forward,
			// only in phase 7, starts them shown on the column's last thirteen slots and lands
			// them on pile 1.
			if (this.listener != null) {
				this.listener.onAnimationStart(animation);
			}
			if (this.reverse) {
				TableRenderer.this.pileDirty[this.pile] = true;
				TableRenderer.this.pileDirty[1] = true;
				final int[] computePileCardPositions2 = TableRenderer.this.computePileCardPositions(this.pile);
				final Pile pile2 = TableRenderer.this.game.getPiles().getPile(this.pile);
				final Offset pilePosition3 = TableRenderer.this.getPilePosition(this.pile);
				final Offset pilePosition4 = TableRenderer.this.getPilePosition(1);
				this.fromPositions[0].x = pilePosition4.x;
				this.fromPositions[0].y = pilePosition4.y;
				int n2 = computePileCardPositions2.length - 1;
				for (int j = 0; j < 13; ++j) {
					this.toPositions[j].x = pilePosition3.x;
					this.toPositions[j].y = computePileCardPositions2[n2];
					TableRenderer.this.wasteCardPositions[j].x = pilePosition4.x;
					TableRenderer.this.wasteCardPositions[j].y = pilePosition4.y;
					TableRenderer.this.wasteCards[j] = TableRenderer.this.game.getDeck().getCard(pile2.cardAt(n2));
					TableRenderer.this.wasteCardFaceUp[j] = false;
					TableRenderer.this.wasteCardMoving[j] = false;
					--n2;
				}
				TableRenderer.this.wasteCardFaceUp[TableRenderer.this.wasteCardFaceUp.length - 1] = true;
			} else {
				if (TableRenderer.this.game.getPhase() != 7) {
					return;
				}
				final int[] computePileCardPositions = TableRenderer.this.computePileCardPositions(this.pile);
				final Pile pile = TableRenderer.this.game.getPiles().getPile(this.pile);
				final Offset pilePosition = TableRenderer.this.getPilePosition(this.pile);
				int n = computePileCardPositions.length - 1;
				for (int i = 0; i < 13; ++i) {
					this.fromPositions[i].x = pilePosition.x;
					this.fromPositions[i].y = computePileCardPositions[n];
					TableRenderer.this.wasteCardPositions[i].x = this.fromPositions[i].x;
					TableRenderer.this.wasteCardPositions[i].y = this.fromPositions[i].y;
					TableRenderer.this.wasteCards[i] = TableRenderer.this.game.getDeck().getCard(pile.cardAt(n));
					TableRenderer.this.wasteCardFaceUp[i] = true;
					TableRenderer.this.wasteCardMoving[i] = false;
					--n;
				}
				final Offset pilePosition2 = TableRenderer.this.getPilePosition(1);
				this.toPositions[0].x = pilePosition2.x;
				this.toPositions[0].y = pilePosition2.y;
				TableRenderer.this.pileDirty[this.pile] = true;
				TableRenderer.this.pileDirty[1] = true;
			}
			TableRenderer.this.host.getSound().play(8);
			TableRenderer.this.slideBackwards = this.reverse;
			TableRenderer.this.slideActive = true;
		}

		@Override
		public void setAnimationListener(final Animation.AnimationListener listener) {
			this.listener = listener;
		}
	}

	// --- Deal animation (cards between the stock and the columns) ---

	private class DealAnimation extends Animation implements Animation.AnimationListener {
		Animation.AnimationListener listener;
		private boolean forward;
		private final int stepDelay = 100;
		private final int spanMs = 600;
		private final int fanStep = 200;
		private final int totalMs;
		private Offset[] startPositions;
		private Offset[] endPositions;

		public DealAnimation(final boolean forward) {
			this.startPositions = new Offset[10];
			this.endPositions = new Offset[10];
			this.forward = forward;
			super.setAnimationListener(this);
			this.totalMs = 1500;
			setDuration(1500);
			for (int i = 0; i < this.endPositions.length; ++i) {
				this.startPositions[i] = new Offset(0, 0);
				this.endPositions[i] = new Offset(0, 0);
			}
		}

		@Override
		protected void applyTransformation(final float n, final Transformation transformation) {
			for (int i = 0; i < TableRenderer.this.pileCardPositions.length; ++i) {
				if (this.forward) {
					final int delay = i * stepDelay;
					final float n2 = (float) delay / totalMs;
					final float n3 = (float) (delay + 400) / totalMs;
					final float n4 = (float) (delay + spanMs) / totalMs;
					if (n > n2) {
						if (n >= n4) {
							TableRenderer.this.pileCardPositions[i].x = this.endPositions[0].x;
							TableRenderer.this.pileCardPositions[i].y = this.endPositions[0].y;
							if (TableRenderer.this.pileCardMoving[i] && i == 0) {
								TableRenderer.this.game.getPiles().getPile(0).push(TableRenderer.this.pileCardIds[i]);
								TableRenderer.this.pileDirty[0] = true;
							}
							TableRenderer.this.pileCardMoving[i] = false;
						} else {
							if (n > n3) {
								final float n5 = (n - n3) / (n4 - n3);
								TableRenderer.this.cardRotations[i] = 180.0f;
								final int startX = this.startPositions[i].x;
								TableRenderer.this.pileCardPositions[i].x = (int) (startX + (this.endPositions[0].x - startX) * n5);
								final int startY = this.startPositions[i].y;
								TableRenderer.this.pileCardPositions[i].y = (int) (startY + (this.endPositions[0].y - startY) * n5);
							} else {
								// Example: card 0 at 200 ms (fraction 0.133 of 0.267) gives 360 -
								// 0.5*180 = 270 degrees.
								TableRenderer.this.cardRotations[i] = -((n - n2) / (n3 - n2)) * 180.0f + 360.0f;
							}
							TableRenderer.this.pileCardMoving[i] = true;
						}
					}
				} else {
					final int delay = i * stepDelay;
					final float n6 = (float) delay / totalMs;
					final float n7 = (float) (delay + fanStep) / totalMs;
					final float n8 = (float) (delay + spanMs) / totalMs;
					if (n > n6) {
						if (n >= n8) {
							TableRenderer.this.cardRotations[i] = 360.0f;
						} else {
							if (n > n7) {
								TableRenderer.this.cardRotations[i] = (n - n7) / (n8 - n7) * 180.0f + 180.0f;
								TableRenderer.this.pileCardPositions[i].x = this.endPositions[i].x;
								TableRenderer.this.pileCardPositions[i].y = this.endPositions[i].y;
							} else {
								final float n9 = (n - n6) / (n7 - n6);
								final int startX = this.startPositions[0].x;
								TableRenderer.this.pileCardPositions[i].x = (int) (startX + (this.endPositions[i].x - startX) * n9);
								final int startY = this.startPositions[0].y;
								TableRenderer.this.pileCardPositions[i].y = (int) (startY + (this.endPositions[i].y - startY) * n9);
								// When the last card starts flying, dealComplete is set and pile 0
								// flagged, so drawPileCards shows one stock stack fewer.
								if (i == TableRenderer.this.pileCardPositions.length - 1 && !TableRenderer.this.dealComplete) {
									TableRenderer.this.dealComplete = true;
									TableRenderer.this.markPileDirty(0);
								}
							}
							TableRenderer.this.pileCardMoving[i] = true;
						}
					}
				}
			}
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationEnd(animation);
			}
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationRepeat(animation);
			}
		}

		@Override
		public void onAnimationStart(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationStart(animation);
			}
			TableRenderer.this.prepareAnimation();
			TableRenderer.this.dealing = true;
			TableRenderer.this.skipAnimation = false;
			if (this.forward) {
				TableRenderer.this.markPileChanged(0);
				final int size = TableRenderer.this.game.getPiles().getPile(0).size();
				for (int i = 0; i < 10; ++i) {
					final int n = 9 - i;
					final int n2 = 11 - i;
					TableRenderer.this.pileDirty[n2] = true;
					TableRenderer.this.computePileCardPositions(n2);
					final Pile pile = TableRenderer.this.game.getPiles().getPile(n2);
					final Offset pilePosition = TableRenderer.this.getPilePosition(n2);
					final int n3 = pilePosition.x;
					int y = TableRenderer.this.columnOffsets[9 - i].y;
					if (pile.size() > 0) {
						y += TableRenderer.cardStepY;
					} else if (TableRenderer.this.game.getPiles().getPile(21 - i).size() > 0) {
						y += TableRenderer.faceUpStep;
					}
					final Offset offset = this.startPositions[i];
					offset.x = n3;
					offset.y = y;
					TableRenderer.this.cardRotations[i] = 360.0f;
					TableRenderer.this.pileCardPositions[i].x = n3;
					TableRenderer.this.pileCardPositions[i].y = y;
					final int card = TableRenderer.this.game.getPiles().getPile(0).cardAt(size - 1 - n);
					TableRenderer.this.pileCards[i] = TableRenderer.this.game.getDeck().getCard(card);
					TableRenderer.this.pileCardIds[i] = card;
					TableRenderer.this.pileCardMoving[i] = true;
				}
				final Pile pile2 = TableRenderer.this.game.getPiles().getPile(0);
				final Offset pilePosition2 = TableRenderer.this.getPilePosition(0);
				this.endPositions[0].x = pilePosition2.x - (pile2.size() / 10 - 1) * fanStepX;
				this.endPositions[0].y = pilePosition2.y;
			} else {
				if (TableRenderer.this.game.getPhase() != 6) {
					return;
				}
				final Pile pile3 = TableRenderer.this.game.getPiles().getPile(0);
				final Offset pilePosition3 = TableRenderer.this.getPilePosition(0);
				this.startPositions[0].x = pilePosition3.x - pile3.size() / 10 * fanStepX;
				this.startPositions[0].y = pilePosition3.y;
				for (int j = 0; j < 10; ++j) {
					final int n5 = j + 2;
					TableRenderer.this.pileDirty[n5] = true;
					TableRenderer.this.markPileChanged(n5);
					TableRenderer.this.computePileCardPositions(n5);
					final Pile pile4 = TableRenderer.this.game.getPiles().getPile(n5);
					final Offset pilePosition4 = TableRenderer.this.getPilePosition(n5);
					final int n6 = pilePosition4.x;
					int y2 = TableRenderer.this.columnOffsets[j].y;
					if (pile4.size() > 0) {
						y2 += TableRenderer.cardStepY;
					} else if (TableRenderer.this.game.getPiles().getPile(j + 12).size() > 0) {
						y2 += TableRenderer.faceUpStep;
					}
					final Offset offset2 = this.endPositions[j];
					offset2.x = n6;
					offset2.y = y2;
					TableRenderer.this.cardRotations[j] = 180.0f;
					TableRenderer.this.pileCardPositions[j].x = this.startPositions[0].x;
					TableRenderer.this.pileCardPositions[j].y = this.startPositions[0].y;
					TableRenderer.this.pileCardMoving[j] = false;
				}
				final int cardAt = TableRenderer.this.game.getPhaseTop().cardAt(0);
				TableRenderer.this.pileCards[0] = TableRenderer.this.game.getDeck().getCard(cardAt);
				TableRenderer.this.pileCardIds[0] = cardAt;
				final int size2 = TableRenderer.this.game.getPiles().getPile(0).size();
				for (int k = 1; k < 10; ++k) {
					final int cardAt2 = TableRenderer.this.game.getPiles().getPile(0).cardAt(size2 - k);
					TableRenderer.this.pileCards[k] = TableRenderer.this.game.getDeck().getCard(cardAt2);
					TableRenderer.this.pileCardIds[k] = cardAt2;
				}
				TableRenderer.this.dealComplete = false;
			}
			TableRenderer.this.host.getSound().play(0);
		}

		@Override
		public void setAnimationListener(final Animation.AnimationListener listener) {
			this.listener = listener;
		}
	}

	// --- Card place/fade animations ---

	private class CardDealAnimation extends Animation implements Animation.AnimationListener {
		Animation.AnimationListener listener;
		private int fromPile;
		private int toPile;
		private int count;
		private int state;
		private final Offset startPos;
		private final Offset endPos;
		private final Runnable drawTask;

		public CardDealAnimation() {
			this.startPos = new Offset(0, 0);
			this.endPos = new Offset(0, 0);
			this.drawTask = new Runnable() {
				// OpenGL ES thread: renders the moved run into the pile buffer
				@Override
				public void run() {
					if (TableRenderer.this.pileBuffer == null) {
						TableRenderer.this.createPileBuffer();
					}
					GLES20.glBindFramebuffer(36160, TableRenderer.this.pileBuffer.getId());
					GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
					GLES20.glClear(16384);
					final int width = TableRenderer.this.pileBuffer.getTexture().getWidth();
					final int height = TableRenderer.this.pileBuffer.getTexture().getHeight();
					GLES20.glViewport(0, 0, width, height);
					TableRenderer.this.spriteBatch.setViewport(width, height);
					final Pile pile = TableRenderer.this.game.getPiles().getPile(CardDealAnimation.this.fromPile);
					final Pile pile2 = TableRenderer.this.game.getPiles().getPile(CardDealAnimation.this.toPile);
					final Offset pilePosition = TableRenderer.this.getPilePosition(CardDealAnimation.this.fromPile);
					final int size = pile.size();
					final int[] computePileCardPositions = TableRenderer.this.computePileCardPositions(CardDealAnimation.this.fromPile);
					final int n = -slotOffset.width;
					final int n2 = -slotOffset.height;
					if (CardDealAnimation.this.count == 1) {
						TableRenderer.this.spriteBatch.drawShadow(TableRenderer.shadowOffset.width + n, TableRenderer.shadowOffset.height + n2, 0);
					} else if (CardDealAnimation.this.count > 1) {
						// The shadow spans from the first moved card's y to the last's. Example:
						// count 3 with last positions 300, 364, 428: 428-300 = 128.
						final int n3 = computePileCardPositions[computePileCardPositions.length - 1] - computePileCardPositions[computePileCardPositions.length - 1 - (CardDealAnimation.this.count - 1)];
						TableRenderer.this.spriteBatch.drawShadow(TableRenderer.shadowOffset.width + n, TableRenderer.shadowOffset.height + n2, n3);
					}
					int l = size - CardDealAnimation.this.count;
					CardDealAnimation.this.startPos.x = pilePosition.x;
					CardDealAnimation.this.startPos.y = computePileCardPositions[l];
					for (; l < size; ++l) {
						final Card card3 = TableRenderer.this.game.getDeck().getCard(pile.cardAt(l));
						// Card y is made relative to the first moved card, so the run starts at
						// the buffer's padding inset.
						TableRenderer.this.spriteBatch.drawCard(n, computePileCardPositions[l] + n2 - CardDealAnimation.this.startPos.y, card3.textureId, card3.frameCount - 1, TableRenderer.this.cardBackStyle, 0, 1.0f, 1.0f);
					}
					GLES20.glBindFramebuffer(36160, 0);
					final int width2 = TableRenderer.this.renderer.screenSize.width;
					final int height2 = TableRenderer.this.renderer.screenSize.height;
					TableRenderer.this.spriteBatch.setViewport(width2, height2);
					GLES20.glViewport(0, 0, width2, height2);
					final ColumnState target = TableRenderer.this.columnOffsets[CardDealAnimation.this.toPile - 2];
					CardDealAnimation.this.endPos.x = TableRenderer.this.getPilePosition(CardDealAnimation.this.toPile).x;
					// The target is one cardStepY below the target column's last card, or at it
					// when the target pile is empty.
					CardDealAnimation.this.endPos.y = target.y + ((pile2.size() > 0) ? TableRenderer.cardStepY : 0);
					TableRenderer.this.fadePosition.x = CardDealAnimation.this.startPos.x;
					TableRenderer.this.fadePosition.y = CardDealAnimation.this.startPos.y;
					TableRenderer.this.fadeAlpha = 255;
					TableRenderer.this.fadeActive = true;
				}
			};
		}

		public void configure(final int fromPile, final int toPile, final int count) {
			this.fromPile = fromPile;
			this.toPile = toPile;
			this.count = count;
			// Makes this object the real listener again; outside listeners go through the
			// overridden setAnimationListener.
			super.setAnimationListener(this);
		}

		@Override
		protected void applyTransformation(final float n, final Transformation transformation) {
			final int startX = this.startPos.x;
			// slotOffset is added back because the run was drawn inset by the padding inside
			// pileBuffer.
			TableRenderer.this.fadePosition.x = (int) (startX + (this.endPos.x - startX) * n) + slotOffset.width;
			final int startY = this.startPos.y;
			TableRenderer.this.fadePosition.y = (int) (startY + (this.endPos.y - startY) * n) + slotOffset.height;
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			TableRenderer.this.fadeActive = false;
			if (this.listener != null) {
				this.listener.onAnimationEnd(animation);
			}
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationRepeat(animation);
			}
		}

		@Override
		public void onAnimationStart(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationStart(animation);
			}
			this.state = TableRenderer.this.game.getPhase();
			if (this.state != 1) {
				return;
			}
			TableRenderer.this.host.queueEvent(this.drawTask);
		}

		@Override
		public void setAnimationListener(final Animation.AnimationListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Moves the run held in getPhaseTop from one pile to another for animateMove, writing
	 * flipPosition, rotationAngle and cardFlipping for drawCards and drawFlippingCard. In phase 5
	 * start and end are the same column slot, so the card only turns; otherwise start and end
	 * follow each pile kind's drawing rules.
	 */
	private class CardMoveAnimation extends Animation implements Animation.AnimationListener {
		Animation.AnimationListener listener;
		private int pileIndex;
		private int targetPile;
		private boolean faceUp;
		private final Offset startPos;
		private final Offset endPos;
		private int mode;

		public CardMoveAnimation() {
			this.startPos = new Offset(0, 0);
			this.endPos = new Offset(0, 0);
		}

		public void configure(final int pileIndex, final int targetPile, final boolean faceUp) {
			this.pileIndex = pileIndex;
			this.targetPile = targetPile;
			this.faceUp = faceUp;
			super.setAnimationListener(this);
			if (TableRenderer.this.game.getPhase() == 5) {
				TableRenderer.this.rotationAngle = (faceUp ? 0.0f : 180.0f);
			}
		}

		@Override
		protected void applyTransformation(final float n, final Transformation transformation) {
			// Phase 5 with faceUp turns 0 to -180 degrees; every other case turns 180 to 360.
			if (this.faceUp && this.mode == 5) {
				TableRenderer.this.rotationAngle = -(n * 180.0f);
			} else {
				TableRenderer.this.rotationAngle = 180.0f + n * 180.0f;
			}
			TableRenderer.this.flipPosition.x = (int) (this.startPos.x + (this.endPos.x - this.startPos.x) * n);
			TableRenderer.this.flipPosition.y = (int) (this.startPos.y + (this.endPos.y - this.startPos.y) * n);
			if (this.mode == 5) {
				// Phase 5 eases x by (1-cos)/2 with y fixed and snaps to the end once n reaches 1.
				TableRenderer.this.flipPosition.x = this.startPos.x + (int) ((this.endPos.x - this.startPos.x) / 2.0f * (1.0 - Math.cos(n * 3.141592653589793)));
				TableRenderer.this.flipPosition.y = this.startPos.y;
				if (n >= 1.0f) {
					TableRenderer.this.flipPosition.x = this.endPos.x;
				}
			}
			TableRenderer.this.cardFlipping = true;
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			// The flip layer stops and the target pile is marked changed before the listener runs.
			TableRenderer.this.cardFlipping = false;
			TableRenderer.this.markPileChanged(this.targetPile);
			if (this.listener != null) {
				this.listener.onAnimationEnd(animation);
			}
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationRepeat(animation);
			}
		}

		@Override
		public void onAnimationStart(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationStart(animation);
			}
			this.mode = TableRenderer.this.game.getPhase();
			// Only phases 2, 5, 6 and 7 with a non-empty getPhaseTop set positions; otherwise
			// startPos and endPos keep their previous values.
			if (this.mode != 2 && this.mode != 5 && this.mode != 6 && this.mode != 7) {
				return;
			}
			if (TableRenderer.this.game.getPhaseTop().size() == 0) {
				return;
			}
			if (this.mode == 5) {
				final Offset pilePosition = TableRenderer.this.getPilePosition(this.pileIndex);
				final ColumnState columnState = TableRenderer.this.columnOffsets[this.pileIndex - 2];
				this.startPos.x = pilePosition.x;
				this.startPos.y = columnState.y;
				if (TableRenderer.this.game.getPiles().getPile(this.pileIndex + 10).size() > 0) {
					this.startPos.y += TableRenderer.faceUpStep;
				}
				this.endPos.x = pilePosition.x;
				this.endPos.y = columnState.y;
				if (TableRenderer.this.game.getPiles().getPile(this.pileIndex + 10).size() > 0) {
					this.endPos.y += TableRenderer.faceUpStep;
				}
				TableRenderer.this.host.getSound().play(7);
			} else {
				TableRenderer.this.host.getSound().play(4);
				final Pile pile = TableRenderer.this.game.getPiles().getPile(this.pileIndex);
				final Pile pile2 = TableRenderer.this.game.getPiles().getPile(this.targetPile);
				final Offset pilePosition2 = TableRenderer.this.getPilePosition(this.pileIndex);
				if (pile.kind() == 1) {
					final ColumnState columnState2 = TableRenderer.this.columnOffsets[this.pileIndex - 2];
					this.startPos.x = pilePosition2.x + TableRenderer.cardOffset;
					this.startPos.y = columnState2.y + TableRenderer.cardOffset;
					if (pile.size() > 0) {
						this.startPos.y += TableRenderer.cardStepY;
					} else if (TableRenderer.this.game.getPiles().getPile(this.pileIndex + 10).size() > 0) {
						this.startPos.y += TableRenderer.faceUpStep;
					}
				} else {
					if (pile.kind() == 0) {
						this.startPos.x = pilePosition2.x - pile.size() / 10 * fanStepX;
						this.startPos.y = pilePosition2.y;
					} else if (pile.kind() != 2) {
						this.startPos.x = pilePosition2.x + TableRenderer.cardOffset;
						this.startPos.y = pilePosition2.y + TableRenderer.cardOffset;
					} else {
						this.startPos.x = pilePosition2.x;
						this.startPos.y = pilePosition2.y;
					}
				}
				final Offset pilePosition3 = TableRenderer.this.getPilePosition(this.targetPile);
				if (pile2.kind() == 1) {
					final ColumnState columnState3 = TableRenderer.this.columnOffsets[this.targetPile - 2];
					this.endPos.x = pilePosition3.x;
					this.endPos.y = columnState3.y;
					if (TableRenderer.this.host.getControlType() == 0) {
						this.endPos.x += TableRenderer.cardOffset;
						this.endPos.y += TableRenderer.cardOffset;
					}
					if (pile2.size() > 0) {
						this.endPos.y += TableRenderer.cardStepY;
					} else if (TableRenderer.this.game.getPiles().getPile(this.targetPile + 10).size() > 0) {
						this.endPos.y += TableRenderer.faceUpStep;
					}
				} else if (pile2.kind() == 2) {
					this.endPos.x = pilePosition3.x;
					this.endPos.y = pilePosition3.y;
				} else if (pile2.kind() != 0) {
					this.endPos.x = pilePosition3.x + TableRenderer.cardOffset;
					this.endPos.y = pilePosition3.y + TableRenderer.cardOffset;
				} else {
					this.endPos.x = pilePosition3.x - pile2.size() / 10 * fanStepX;
					this.endPos.y = pilePosition3.y;
				}
			}
			TableRenderer.this.flipPosition.x = this.startPos.x;
			TableRenderer.this.flipPosition.y = this.startPos.y;
			// Makes drawCards render the run into pileBuffer once on the next frame.
			TableRenderer.this.cardRotationFlag = true;
		}

		@Override
		public void setAnimationListener(final Animation.AnimationListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Lowers fadeAlpha from 255 to 0 in step with the interpolated fraction and turns fadeActive
	 * off at the end, hiding the pileBuffer layer.
	 */
	private class FadeAnimation extends Animation implements Animation.AnimationListener {
		Animation.AnimationListener listener;

		public FadeAnimation() {
			super.setAnimationListener(this);
		}

		@Override
		protected void applyTransformation(final float n, final Transformation transformation) {
			TableRenderer.this.fadeAlpha = (int) ((1.0f - n) * 255.0f);
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			TableRenderer.this.fadeActive = false;
			if (this.listener != null) {
				this.listener.onAnimationEnd(animation);
			}
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationRepeat(animation);
			}
		}

		@Override
		public void onAnimationStart(final Animation animation) {
			if (this.listener != null) {
				this.listener.onAnimationStart(animation);
			}
			TableRenderer.this.fadeAlpha = 255;
			TableRenderer.this.fadeActive = true;
		}

		@Override
		public void setAnimationListener(final Animation.AnimationListener listener) {
			this.listener = listener;
		}
	}

	@Override
	protected void recomputeLayout() {
		super.recomputeLayout();
		final int screenWidth = this.renderer.screenSize.width;
		final int screenHeight = this.renderer.screenSize.height;
		int inset = 0;
		this.orientation = screenWidth > screenHeight ? 0 : 1;
		final int previousMode = TableRenderer.layoutMode;
		final int sizeClass = this.renderer.sizeClass;
		int marginY;
		if (sizeClass >= 5) {
			TableRenderer.layoutMode = 5;
			if (previousMode != 5) {
				// Base sizes are reset only when the mode changes; shadowOffset, slotOffset and
				// pileSize are then changed in place by every layout.
				cardSize = new Size(184, 284);
				TableRenderer.cardImageSize = new Size(184, 284);
				TableRenderer.imagePadding = 4;
				pileSize = new Size(200, 300);
				TableRenderer.shadowSize = new Size(200, 300);
				slotOffset = new Size(0, 0);
				TableRenderer.selectedSize = new Size(228, 328);
				TableRenderer.shadowOffset = new Size(20, 20);
			}
			TableRenderer.frameInset = 8;
			TableRenderer.topInset = 0;
			if (this.renderer.ready) {
				TableRenderer.frameInset = this.renderer.marginY + 8;
				TableRenderer.topInset = this.renderer.marginX;
			}
			final int[] computeCardSize = this.computeCardSize(this.renderer.screenSize.width, this.renderer.screenSize.height, this.orientation, this.renderer.sizeClass);
			TableRenderer.maxCardWidth = computeCardSize[0];
			TableRenderer.minCardWidth = computeCardSize[1];
			final int[] computeCardSize2 = this.computeCardSize(this.renderer.screenSize.height, this.renderer.screenSize.width, (this.orientation == 1) ? 0 : 1, this.renderer.sizeClass);
			// Mode 5 also sizes cards for the swapped screen, keeping the extremes loadTextures
			// compares against.
			TableRenderer.largestCardWidth = Math.max(TableRenderer.maxCardWidth, computeCardSize2[0]);
			TableRenderer.smallestCardWidth = Math.min(TableRenderer.minCardWidth, computeCardSize2[1]);
			float scale;
			if (this.orientation == 0) {
				final float stored = this.settings.dragScale;
				// A negative stored value falls back to 1.0.
				scale = !(stored < 0.0f) ? super.applyScale(stored) : super.applyScale(1.0f);
			} else {
				final float stored = this.settings.dragOffset;
				scale = !(stored < 0.0f) ? super.applyScale(stored) : super.applyScale(1.0f);
			}
			// Example: min 92, max 184, scale 0.5: width 92+46 = 138, height 284*138/184 = 213,
			// cardStepY round(63.9) = 64, minCardStep round(6.39) = 6.
			cardSize.width = TableRenderer.minCardWidth + Math.round((TableRenderer.maxCardWidth - TableRenderer.minCardWidth) * scale);
			cardSize.height = TableRenderer.cardImageSize.height * cardSize.width / TableRenderer.cardImageSize.width;
			TableRenderer.shadowOffset.width = Math.round(cardSize.width * 0.1f);
			TableRenderer.shadowOffset.height = TableRenderer.shadowOffset.width;
			TableRenderer.cardStepY = Math.round(cardSize.height * 0.3f);
			TableRenderer.minCardStep = Math.round(cardSize.height * 0.03f);
			fanStepX = Math.max(8, Math.round(cardSize.width * 0.087f)) * ((this.orientation == 1) ? 2 : 1);
			pileStepX = Math.round(cardSize.width * 0.42f);
			TableRenderer.faceUpStep = Math.max(8, Math.round(cardSize.height * 0.0333f));
			TableRenderer.columnTopY = Math.max(TableRenderer.frameInset, Math.round(cardSize.height * 0.036f));
			TableRenderer.cardOffset = Math.max(4, Math.round(cardSize.height * 0.0333f));
			final int cardHeight = cardSize.height;
			final int dpi = this.renderer.dpi;
			// marginY is nonzero only when the card is at most 0.8 dpi tall. Example: height 213,
			// dpi 320: 256-213 = 43, 43/2 = 21, under 213/3 = 71, so 21.
			final float ratio = (float) cardHeight / dpi;
			if (!(ratio > 0.8f)) {
				marginY = Math.min(cardHeight / 3, (int) Math.round((0.8 - ratio) * dpi) / 2);
			} else {
				marginY = 0;
			}
		} else if (sizeClass >= 3) {
			TableRenderer.layoutMode = 4;
			if (previousMode != 4) {
				cardSize = new Size(92, 142);
				TableRenderer.cardImageSize = new Size(92, 142);
				TableRenderer.imagePadding = 2;
				pileSize = new Size(100, 150);
				TableRenderer.shadowSize = new Size(100, 150);
				slotOffset = new Size(0, 0);
				TableRenderer.selectedSize = new Size(114, 164);
				TableRenderer.shadowOffset = new Size(10, 10);
			}
			TableRenderer.frameInset = 4;
			TableRenderer.topInset = 0;
			if (this.renderer.ready) {
				TableRenderer.frameInset = this.renderer.marginY + 4;
				TableRenderer.topInset = this.renderer.marginX;
			}
			final int[] computeCardSize3 = this.computeCardSize(this.renderer.screenSize.width, this.renderer.screenSize.height, this.orientation, this.renderer.sizeClass);
			TableRenderer.maxCardWidth = computeCardSize3[0];
			TableRenderer.minCardWidth = computeCardSize3[1];
			float scale;
			if (this.orientation == 0) {
				final float stored = this.settings.dragScale;
				scale = !(stored < 0.0f) ? super.applyScale(stored) : super.applyScale(1.0f);
			} else {
				final float stored = this.settings.dragOffset;
				scale = !(stored < 0.0f) ? super.applyScale(stored) : super.applyScale(1.0f);
			}
			cardSize.width = TableRenderer.minCardWidth + Math.round((TableRenderer.maxCardWidth - TableRenderer.minCardWidth) * scale);
			cardSize.height = TableRenderer.cardImageSize.height * cardSize.width / TableRenderer.cardImageSize.width;
			TableRenderer.shadowOffset.width = Math.round(cardSize.width * 0.1f);
			TableRenderer.shadowOffset.height = TableRenderer.shadowOffset.width;
			TableRenderer.cardStepY = Math.round(cardSize.height * 0.3f);
			TableRenderer.minCardStep = Math.round(cardSize.height * 0.03f);
			fanStepX = Math.max(4, Math.round(cardSize.width * 0.087f)) * ((this.orientation == 1) ? 2 : 1);
			pileStepX = Math.round(cardSize.width * 0.42f);
			TableRenderer.faceUpStep = Math.max(4, Math.round(cardSize.height * 0.0333f));
			TableRenderer.columnTopY = Math.max(TableRenderer.frameInset, Math.round(cardSize.height * 0.036f));
			TableRenderer.cardOffset = Math.max(2, Math.round(cardSize.height * 0.0333f));
			final int cardHeight = cardSize.height;
			final int dpi = this.renderer.dpi;
			final float ratio = (float) cardHeight / dpi;
			if (!(ratio > 0.8f)) {
				marginY = Math.min(cardHeight / 3, (int) Math.round((0.8 - ratio) * dpi) / 2);
			} else {
				marginY = 0;
			}
		} else {
			TableRenderer.layoutMode = 3;
			if (previousMode != 3) {
				cardSize = new Size(46, 71);
				TableRenderer.cardImageSize = new Size(46, 71);
				TableRenderer.imagePadding = 1;
				pileSize = new Size(50, 75);
				TableRenderer.shadowSize = new Size(50, 75);
				slotOffset = new Size(0, 0);
				TableRenderer.selectedSize = new Size(56, 82);
				TableRenderer.shadowOffset = new Size(5, 5);
			}
			TableRenderer.frameInset = 2;
			TableRenderer.topInset = 0;
			if (this.renderer.ready) {
				TableRenderer.frameInset = this.renderer.marginY + 2;
				TableRenderer.topInset = this.renderer.marginX;
			}
			final int[] computeCardSize4 = this.computeCardSize(this.renderer.screenSize.width, this.renderer.screenSize.height, this.orientation, this.renderer.sizeClass);
			TableRenderer.maxCardWidth = computeCardSize4[0];
			TableRenderer.minCardWidth = computeCardSize4[1];
			float scale;
			if (this.orientation == 0) {
				final float stored = this.settings.dragScale;
				scale = !(stored < 0.0f) ? super.applyScale(stored) : super.applyScale(1.0f);
			} else {
				final float stored = this.settings.dragOffset;
				scale = !(stored < 0.0f) ? super.applyScale(stored) : super.applyScale(1.0f);
			}
			cardSize.width = TableRenderer.minCardWidth + Math.round((TableRenderer.maxCardWidth - TableRenderer.minCardWidth) * scale);
			cardSize.height = TableRenderer.cardImageSize.height * cardSize.width / TableRenderer.cardImageSize.width;
			TableRenderer.shadowOffset.width = Math.round(cardSize.width * 0.1f);
			TableRenderer.shadowOffset.height = TableRenderer.shadowOffset.width;
			TableRenderer.cardStepY = Math.round(cardSize.height * 0.31f);
			TableRenderer.minCardStep = Math.round(cardSize.height * 0.031f);
			fanStepX = Math.max(3, Math.round(cardSize.width * 0.1f)) * ((this.orientation == 1) ? 2 : 1);
			pileStepX = Math.round(cardSize.width * 0.42f);
			TableRenderer.faceUpStep = Math.max(3, Math.round(cardSize.height * 0.0333f));
			TableRenderer.columnTopY = Math.max(TableRenderer.frameInset, Math.round(cardSize.height * 0.036f));
			TableRenderer.cardOffset = Math.max(2, Math.round(cardSize.height * 0.0333f));
			final int cardHeight = cardSize.height;
			final int dpi = this.renderer.dpi;
			final float ratio = (float) cardHeight / dpi;
			if (!(ratio > 0.8f)) {
				marginY = Math.min(cardHeight / 3, (int) Math.round((0.8 - ratio) * dpi) / 2);
			} else {
				marginY = 0;
			}
		}
		TableRenderer.boardMargin = marginY;
		// A mode change releases and recreates shaders, gradient and sprite batch and queues
		// loadTextures; an exception there is caught and ignored, and layout continues.
		if (previousMode != TableRenderer.layoutMode) {
			if (this.shaders != null) {
				this.shaders.release();
			}
			if (this.gradientRenderer != null) {
				this.gradientRenderer.release();
			}
			if (this.spriteBatch != null) {
				this.spriteBatch.release();
			}
			final int mode = TableRenderer.layoutMode;
			try {
				if (mode == 5) {
					this.shaders = new GlProgram(this.renderer.activity);
					this.gradientRenderer = new GradientFillDrawer(this.renderer.activity);
					this.spriteBatch = new CardRenderer(this.renderer.activity, this.renderer.dpi);
					this.loadTextures();
					this.shaders.load();
					this.gradientRenderer.init();
					this.spriteBatch.init();
				} else if (mode == 4) {
					this.shaders = new GlProgram(this.renderer.activity);
					this.gradientRenderer = new GradientFillDrawer(this.renderer.activity);
					this.spriteBatch = new CardRenderer(this.renderer.activity, this.renderer.dpi);
					this.loadTextures();
					this.shaders.load();
					this.gradientRenderer.init();
					this.spriteBatch.init();
				} else if (mode == 3) {
					this.shaders = new GlProgram(this.renderer.activity);
					this.gradientRenderer = new GradientFillDrawer(this.renderer.activity);
					this.spriteBatch = new CardRenderer(this.renderer.activity, this.renderer.dpi);
					this.loadTextures();
					this.shaders.load();
					this.gradientRenderer.init();
					this.spriteBatch.init();
				}
			} catch (final Exception ex) {
			}
			// settings.volume is passed as the card face style.
			this.setCardFaceStyle(this.settings.volume);
		}
		this.spriteBatch.setSize(cardSize.width, cardSize.height);
		// slotOffset is the negative of the sprite padding, so pileSize is the card plus padding
		// on each side and -slotOffset is the inset used in off-screen buffers.
		slotOffset.width = -this.spriteBatch.getPadding();
		slotOffset.height = -this.spriteBatch.getPadding();
		pileSize.width = cardSize.width - slotOffset.width * 2;
		pileSize.height = cardSize.height - slotOffset.height * 2;
		final int viewWidth = this.viewWidth();
		// Spare width after ten cards. Over 10 px it becomes ten gaps, with half a gap plus the
		// remainder split as left margin. Example: 1920-1380 = 540 gives spacing 54 and
		// columnStartX 27.
		final int n4 = viewWidth - cardSize.width * 10 - TableRenderer.topInset * 2;
		if (n4 > 10) {
			this.cardSpacing = n4 / 10;
			this.spacingLeft = 0;
			TableRenderer.columnStartX = TableRenderer.topInset + (this.cardSpacing + n4 % 10) / 2;
		} else {
			// Otherwise nine gaps share it; a negative remainder lowers the gap by one and hands
			// the leftover pixels to the last columns through spacingLeft. Example: -7 gives
			// spacing -1, spacingLeft 2, columnStartX 0; 5 gives spacing 0 and columnStartX 3.
			final int spacing = this.cardSpacing = n4 / 9;
			int rest = n4 % 9;
			if (rest < 0) {
				this.cardSpacing = spacing - 1;
				rest += 9;
				this.spacingLeft = rest;
				TableRenderer.columnStartX = 0;
			} else {
				this.spacingLeft = 0;
				TableRenderer.columnStartX = rest / 2;
				if (rest % 2 != 0) {
					TableRenderer.columnStartX++;
				}
			}
		}
		int bottom;
		// Portrait keeps a card-high strip at the bottom for piles 0 and 1; both orientations
		// subtract marginY once the renderer is ready.
		if (this.orientation == 1) {
			bottom = this.viewHeight() - pileSize.height + slotOffset.height;
			if (this.renderer.ready) {
				inset = this.renderer.marginY;
			}
		} else {
			bottom = this.viewHeight();
			if (this.renderer.ready) {
				inset = this.renderer.marginY;
			}
		}
		TableRenderer.bottomY = bottom - inset;
		final int n5 = cardSize.width;
		TableRenderer.wasteX = viewWidth - n5 - TableRenderer.columnStartX;
		// The waste strip is two cards plus eight fan steps wide, anchored to the bottom right of
		// the view.
		wasteTotalWidth = n5 * 2 + fanStepX * 4 + fanStepX * 4;
		wasteSize.width = wasteTotalWidth;
		wasteSize.height = pileSize.height;
		wastePosition.x = this.viewWidth() - wasteSize.width;
		wastePosition.y = this.viewHeight() - pileSize.height;
	}

	private void createBackground() {
		// Renders the renderer's background stretched to the screen into backgroundBuffer, then
		// blends a gradient over it whose second colour has alpha 0.5; the temporary texture is
		// deleted afterwards. drawPile and onDraw copy from this buffer.
		if (this.backgroundBuffer != null) {
			this.backgroundBuffer.release();
		}
		final int width = this.renderer.screenSize.width;
		final int height = this.renderer.screenSize.height;
		this.backgroundBuffer = new FrameBuffer(width, height, 9728, 9728);
		this.backgroundBuffer.create();
		final GlTexture texture = new GlTexture(this.renderer.background, 9728, 9728);
		texture.upload();
		GLES20.glBindFramebuffer(36160, this.backgroundBuffer.getId());
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(16384);
		GLES20.glDisable(GL10.GL_BLEND);
		this.spriteBatch.drawFullTexture(texture, 0, 0, width, height, 1f);
		GLES20.glEnable(GL10.GL_BLEND);
		GLES20.glBlendFunc(770, 771);
		this.gradientRenderer.draw(width, height, width * 0.5f, height * 0.9f, height * 1.1f, new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f });
		GLES20.glBindFramebuffer(36160, 0);
		texture.deleteTexture();
		Log.i("BACKGROUND", "Created@" + this.backgroundBuffer.getTexture().getTextureId() + "(" + width + "," + height + ")");
	}

	@Override
	public void animateFan(final AnimationSequence.Callback callback) {
		// Starts the fan of pile 1's eight 13-card groups, reading card i*13+12 for i 0..7, so
		// pile 1 must hold at least 104 cards. Each fan card starts where drawPileCards draws its
		// group, with the same shrunk step; fanCards[7-i] takes group i, so fanCards[0] is the
		// leftmost.
		this.animatingCards.clear();
		final Offset pilePosition = this.getPilePosition(1);
		final Pile pile = this.game.getPiles().getPile(1);
		final int size = pile.size();
		final int n = this.getPilePosition(0).x + cardSize.width - this.getPilePosition(1).x;
		int x = pileStepX;
		final int fullStacks = size / 13;
		int n3;
		if (fullStacks == 0) {
			n3 = 0;
		} else if (size % 13 != 0) {
			n3 = fullStacks;
		} else {
			n3 = fullStacks - 1;
		}
		if (this.slideActive && fullStacks > 0) {
			n3++;
		}
		if (n3 > 0) {
			final int n4 = (n - cardSize.width) / n3;
			if (n4 <= x) {
				x = n4;
			}
		}
		int n5 = pilePosition.x + n3 * x;
		for (int i = 0; i < this.fanCards.length; ++i) {
			final CardFanAnimation cardFanAnimation = this.fanCards[this.fanCards.length - 1 - i];
			final int textureId = this.game.getDeck().getCard(pile.cardAt(i * 13 + 12)).textureId;
			cardFanAnimation.reset(cardSize.width * 0.5f + n5, pilePosition.y + cardSize.height * 0.5f, textureId, this.cardBackStyle, this.cardFaceStyle);
			cardFanAnimation.setCardCount(13);
			if (i == 0) {
				// Group 0, the rightmost, draws no waiting shadow.
				cardFanAnimation.setSettled();
			}
			n5 -= x;
			this.animatingCards.add(cardFanAnimation);
		}
		// fanCards[0] starts 100 ms from now and fanCards[1] 400 ms before it ends; later cards
		// are queued by CardFanAnimation.onAnimationEnd.
		final long n6 = System.currentTimeMillis() + 100L;
		this.fanCards[0].setStartTime(n6);
		this.fanCards[1].setStartTime(n6 + this.fanCards[0].getDuration() - 400L);
		this.animationSequence.add(this.fanCards[0]);
		this.animationSequence.add(this.fanCards[1]);
		this.animationSequence.setCallback(callback);
		this.host.setAnimationSequence(this.animationSequence);
		this.animationSequence.start();
	}

	// Batch animate card placement sequentially
	@Override
	public void animateSequence(final TripletList list, final int[] array, final AnimationSequence.Callback callback) {
		// Chains placements through one callback: each onComplete places the next triplet with its
		// count from array, locking animations at item 0; after the last item, or once cancelFlag
		// is set, it restores the saved lock state, updates the view and calls the caller's
		// callback. An empty list completes at once.
		final AnimationSequence.Callback callback2 = new AnimationSequence.Callback() {
			boolean savedLocked = TableRenderer.this.locked;
			// Starts at -1 so the first onComplete places item 0.
			private int index = -1;
			private Triplet triplet = new Triplet(0, 0, 0);

			@Override
			public void onAbort(final AnimationSequence animationSequence) {
			}

			@Override
			public void onComplete(final AnimationSequence animationSequence) {
				if (++this.index >= list.getCount() || TableRenderer.this.cancelFlag) {
					TableRenderer.this.setAnimationsLocked(this.savedLocked);
					TableRenderer.this.updateView();
					callback.onComplete(animationSequence);
				} else {
					list.copyItemTo(this.index, this.triplet);
					if (this.index == 0) {
						this.savedLocked = !TableRenderer.this.setAnimationsLocked(true);
					}
					TableRenderer.this.animateCardPlace(this.triplet.first, this.triplet.second, array[this.index], this);
				}
			}
		};
		// cancelFlag is cleared, then the first step runs directly with index moving from -1 to 0.
		this.cancelFlag = false;
		callback2.onComplete(this.animationSequence);
	}

	@Override
	public void animateMove(final int pileIndex, final int targetPile, final boolean faceUp, final AnimationSequence.Callback callback) {
		// Durations by phase: 5 gives 400 ms, 6 gives 150 ms, 7 gives 120 ms, any other 200 ms.
		final int mode = this.game.getPhase();
		final int duration = mode != 5 ? mode != 6 ? mode != 7 ? 200 : 120 : 150 : 400;
		final CardMoveAnimation cardMoveAnimation = this.moveAnimations[0];
		cardMoveAnimation.configure(pileIndex, targetPile, faceUp);
		cardMoveAnimation.setStartTime(System.currentTimeMillis());
		cardMoveAnimation.setDuration(duration);
		cardMoveAnimation.setFillEnabled(true);
		cardMoveAnimation.setFillBefore(false);

		if (mode == 5) {
			cardMoveAnimation.setInterpolator(new LinearInterpolator());
		} else {
			cardMoveAnimation.setInterpolator(new LinearInterpolator());
		}

		this.animationSequence.add(cardMoveAnimation);
		this.animationSequence.setCallback(callback);
		this.host.setAnimationSequence(this.animationSequence);
		this.animationSequence.start();
	}

}
