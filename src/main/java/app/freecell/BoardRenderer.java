package app.freecell;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import app.anim.AnimationSequence;
import app.gl.CardRenderer;
import app.gl.GlTexture;
import app.model.BaseRenderer;

import com.obvora.patience.ads.R;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The FreeCell board: four free cells and four foundations in the top row, eight fanned columns
 * below. Layout and hit testing are plain arithmetic; drawing goes through CardRenderer on the GL
 * thread. Moves are shown as cards flying from their old to their new place, played by the
 * view's AnimationSequence.
 */
public class BoardRenderer {
    private final FreecellView view;
    private final BaseRenderer host;
    private final AnimationSequence sequence;
    private final Bitmap logo;
    private GlTexture logoTexture;
    private CardRenderer cards;
    private boolean texturesLoaded;
    private int loadedTier = -1;

    private int width, height;
    private int cardWidth, cardHeight;
    private final int[] pileX = new int[16];
    private final int[] pileY = new int[16];
    private int columnBottom;
    private int fan;

    /** Pile under the key cursor, -1 when none is shown. */
    public int selectedPile = -1;
    /** Offset of the held run while it is dragged. */
    public float dragX, dragY;
    public boolean dragging;

    private final ArrayList<Flight> flights = new ArrayList<Flight>();
    private final boolean[] hidden = new boolean[52];
    private final float[][] captured = new float[52][];

    /** Cards flying from (fromX, fromY) to (toX, toY); a hint flies there and back. */
    private class Flight extends Animation {
        final int card;
        final float fromX, fromY, toX, toY;
        final boolean returns;
        boolean faceDown;
        float progress;

        Flight(int card, float fromX, float fromY, float toX, float toY, boolean returns) {
            this.card = card;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
            this.returns = returns;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            progress = returns ? 1 - Math.abs(2 * interpolatedTime - 1) : interpolatedTime;
        }
    }

    public BoardRenderer(FreecellView view, Bitmap logo) {
        this.view = view;
        this.host = view.host;
        this.logo = logo;
        this.sequence = new AnimationSequence(view);
    }

    public AnimationSequence getAnimationSequence() {
        return sequence;
    }

    public boolean isAnimating() {
        return sequence.isRunning();
    }

    // ---- zoom ----------------------------------------------------------------------------------

    /** Zoom 0..1 of the current orientation; an unset value (-1) reads as 1. */
    public float getZoom() {
        Settings options = view.getOptions();
        float zoom = width >= height ? options.offsetX : options.offsetY;
        return zoom < 0 ? 1.0f : zoom;
    }

    public void setZoom(float zoom) {
        zoom = Math.max(0, Math.min(1, zoom));
        Settings options = view.getOptions();
        if (width >= height) {
            options.offsetX = zoom;
        } else {
            options.offsetY = zoom;
        }
        layout();
        view.requestRedraw();
    }

    /** Reloads the card textures (face letters or style changed). */
    public void reset() {
        texturesLoaded = false;
        loadedTier = -1;
        view.requestRedraw();
    }

    /** The theme changed: the background colour is read again on the next frame. */
    public void rebuildBackground() {
        view.requestRedraw();
    }

    // ---- layout --------------------------------------------------------------------------------

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        layout();
    }

    private void layout() {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Eight columns and nine gaps of a tenth of a card fill the width at zoom 1; a card is
        // 1.54 times as tall as wide.
        float full = Math.min(width / 8.9f, height / (1.54f * 4.2f));
        float zoom = 0.6f + 0.4f * getZoom();
        cardWidth = Math.max(8, (int) (full * zoom));
        cardHeight = (int) (cardWidth * 1.54f);
        int gap = (width - 8 * cardWidth) / 9;
        int top = Math.max(gap, host.marginY);
        for (int i = 0; i < 8; ++i) {
            int x = gap + i * (cardWidth + gap);
            pileX[i] = x;
            pileY[i] = top;
            pileX[8 + i] = x;
            pileY[8 + i] = top + cardHeight + gap * 2;
        }
        columnBottom = height - gap;
        fan = cardHeight / 4;
    }

    public int getCardWidth() {
        return cardWidth;
    }

    /** Vertical step between cards of a column holding count cards. */
    private int fanFor(int count) {
        if (count <= 1) {
            return fan;
        }
        int room = columnBottom - pileY[8] - cardHeight;
        return Math.max(1, Math.min(fan, room / (count - 1)));
    }

    /** Cards drawn on a pile: the column plus the held run on the focus column. */
    private int shownCount(int pile) {
        SolitaireEngine game = view.game;
        int count = game.getPiles().column(pile).size();
        if (game.getPhase() == 2 && game.getFocusColumn() == pile) {
            count += game.getStock().size();
        }
        return count;
    }

    /** Top-left corner of the card at index on pile. */
    public float[] position(int pile, int index) {
        if (pile < 8) {
            return new float[] { pileX[pile], pileY[pile] };
        }
        return new float[] { pileX[pile], pileY[pile] + index * fanFor(Math.max(shownCount(pile), index + 1)) };
    }

    /** Where every card is drawn now: the piles, then the held run above its column. */
    private float[][] currentPositions() {
        SolitaireEngine game = view.game;
        float[][] positions = new float[52][];
        for (int pile = 0; pile < 16; ++pile) {
            CardColumn column = game.getPiles().column(pile);
            for (int i = 0; i < column.size(); ++i) {
                positions[column.cardAt(i)] = position(pile, i);
            }
        }
        if (game.getPhase() == 2) {
            CardColumn stock = game.getStock();
            int base = game.getPiles().column(game.getFocusColumn()).size();
            for (int i = 0; i < stock.size(); ++i) {
                float[] p = position(game.getFocusColumn(), base + stock.size() - 1 - i);
                p[0] += dragX;
                p[1] += dragY - (dragging ? 0 : cardHeight / 10);
                positions[stock.cardAt(i)] = p;
            }
        }
        return positions;
    }

    /** Pile at (x, y), -1 for none. Columns take their whole strip below the top row. */
    public int hitTest(float x, float y) {
        for (int i = 0; i < 8; ++i) {
            if (x < pileX[i] - 1 || x > pileX[i] + cardWidth + 1) {
                continue;
            }
            if (y >= pileY[i] && y <= pileY[i] + cardHeight) {
                return i;
            }
            if (y > pileY[i] + cardHeight && y >= pileY[8] - fan / 2) {
                return 8 + i;
            }
        }
        // the gaps between columns belong to the nearest column
        if (y >= pileY[8]) {
            int best = -1;
            float bestDistance = cardWidth;
            for (int i = 8; i < 16; ++i) {
                float d = Math.abs(x - (pileX[i] + cardWidth / 2f));
                if (d < bestDistance) {
                    bestDistance = d;
                    best = i;
                }
            }
            return best;
        }
        return -1;
    }

    /** Index of the column card under y, counted from the bottom card; -1 below or above them. */
    public int cardIndexAt(int pile, float y) {
        int count = view.game.getPiles().column(pile).size();
        if (pile < 8) {
            return count > 0 ? 0 : -1;
        }
        for (int i = count - 1; i >= 0; --i) {
            float top = position(pile, i)[1];
            if (y >= top && y <= top + cardHeight) {
                return i;
            }
        }
        return -1;
    }

    /** Centre of a pile's next free place, where a dragged run lands. */
    public float[] landing(int pile) {
        float[] p = position(pile, pile < 8 ? 0 : view.game.getPiles().column(pile).size());
        return p;
    }

    // ---- animations ----------------------------------------------------------------------------

    /** Records where every card is drawn before the model changes. */
    public void capture() {
        float[][] now = currentPositions();
        for (int i = 0; i < 52; ++i) {
            captured[i] = now[i];
        }
    }

    /**
     * Flies each card whose place changed since capture() to its new place; done runs when they
     * have landed, at once when nothing moved or the view shows no frames.
     */
    public void animateChanges(long duration, final Runnable done) {
        float[][] now = currentPositions();
        for (int card = 0; card < 52; ++card) {
            float[] from = captured[card];
            float[] to = now[card];
            if (from != null && to != null && (from[0] != to[0] || from[1] != to[1])) {
                add(new Flight(card, from[0], from[1], to[0], to[1], false), duration, 0);
            }
        }
        play(done);
    }

    /** Deals: every column card flies in from below the board, one after another. */
    public void animateDeal(final Runnable done) {
        SolitaireEngine game = view.game;
        int order = 0;
        for (int row = 0; row < 7; ++row) {
            for (int pile = 8; pile < 16; ++pile) {
                CardColumn column = game.getPiles().column(pile);
                if (row < column.size()) {
                    float[] to = position(pile, row);
                    Flight flight = new Flight(column.cardAt(row), width / 2f - cardWidth / 2f, height, to[0], to[1], false);
                    flight.faceDown = true;
                    add(flight, 160, 8L * order++);
                }
            }
        }
        play(done);
    }

    /** Shows a hint: the run based on card flies from pile from towards pile to and back. */
    public void animateHint(int from, int card, int to, final Runnable done) {
        CardColumn column = view.game.getPiles().column(from);
        int base = column.size() - 1;
        while (base > 0 && column.cardAt(base) != card) {
            --base;
        }
        float[] target = landing(to);
        float[] start = position(from, base);
        for (int i = base; i < column.size(); ++i) {
            float[] p = position(from, i);
            add(new Flight(column.cardAt(i), p[0], p[1], target[0] + p[0] - start[0], target[1] + p[1] - start[1], true), 700, 0);
        }
        play(done);
    }

    private void add(Flight flight, long duration, long offset) {
        flight.setDuration(duration);
        flight.setStartOffset(offset);
        flight.setInterpolator(new DecelerateInterpolator());
        flights.add(flight);
        hidden[flight.card] = true;
        sequence.add(flight);
    }

    private void play(final Runnable done) {
        if (flights.isEmpty() || !view.canAnimate()) {
            endFlights();
            done.run();
            return;
        }
        sequence.setCallback(new AnimationSequence.Callback() {
            @Override
            public void onComplete(AnimationSequence s) {
                endFlights();
                done.run();
            }

            @Override
            public void onAbort(AnimationSequence s) {
                endFlights();
                done.run();
            }
        });
        sequence.start();
    }

    private void endFlights() {
        while (sequence.hasPending()) {
            sequence.runNext();
        }
        flights.clear();
        java.util.Arrays.fill(hidden, false);
        view.requestRedraw();
    }

    /** Ends a running animation at once; its callback still runs. */
    public void finishAnimation() {
        if (sequence.isRunning()) {
            sequence.stop();
        }
    }

    // ---- GL ------------------------------------------------------------------------------------

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (cards == null) {
            try {
                cards = new CardRenderer(host.activity, host.dpi);
            } catch (IOException e) {
                return;
            }
        }
        cards.init();
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
        if (cards != null) {
            cards.setViewport(w, h);
        }
        if (w != width || h != height) {
            resize(w, h);
        }
    }

    /** Atlas tier for the card width: 0 = 480, 1 = 960, 2 = 1920. */
    private int tierFor(int cardWidth) {
        return cardWidth <= 50 ? 0 : cardWidth <= 100 ? 1 : 2;
    }

    private void loadTextures() {
        Settings options = view.getOptions();
        int tier = tierFor(cardWidth);
        // dealSpeed picks the court letters (0 symbols, 1 English, 2 French), scoring the face
        // style (0 classic, 1 large, 2 simple); the 480 tier has one style.
        int letters = Math.max(0, Math.min(2, options.dealSpeed));
        int style = Math.max(0, Math.min(2, options.scoring));
        int atlas, faces;
        int[] sizes;
        if (tier == 0) {
            atlas = R.raw.ato10_480;
            faces = new int[] { R.raw.jqk_480, R.raw.jqk_en_480, R.raw.jqk_fr_480 }[letters];
            sizes = new int[] { 46, 71, 50, 75, 56, 82 };
        } else {
            boolean big = tier == 2;
            atlas = style == 1 ? (big ? R.raw.ato10_large_1920 : R.raw.ato10_large_960) : (big ? R.raw.ato10_classic_1920 : R.raw.ato10_classic_960);
            if (style == 2 || letters == 0) {
                faces = big ? R.raw.jqk_simple_1920 : R.raw.jqk_simple_960;
            } else if (style == 1) {
                faces = letters == 2 ? (big ? R.raw.jqk_large_fr_1920 : R.raw.jqk_large_fr_960) : (big ? R.raw.jqk_large_en_1920 : R.raw.jqk_large_en_960);
            } else {
                faces = letters == 2 ? (big ? R.raw.jqk_classic_fr_1920 : R.raw.jqk_classic_fr_960) : (big ? R.raw.jqk_classic_en_1920 : R.raw.jqk_classic_en_960);
            }
            sizes = big ? new int[] { 184, 284, 200, 300, 228, 328 } : new int[] { 92, 142, 100, 150, 114, 164 };
        }
        GlTexture.BitmapProvider provider = new GlTexture.BitmapProvider() {
            @Override
            public android.graphics.Bitmap load(int id) {
                return host.decodeResource(host.activity.getResources(), id);
            }
        };
        cards.setTextures(null, null);
        cards.setTextures(cards.createTexture(atlas, faces, provider, sizes[0], sizes[1], sizes[2], sizes[3], sizes[4], sizes[5]), null);
        loadedTier = tier;
        texturesLoaded = true;
    }

    public void onDraw(GL10 gl) {
        int color = host.borderColor;
        GLES20.glClearColor(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (cards == null || width <= 0) {
            return;
        }
        if (!texturesLoaded || loadedTier != tierFor(cardWidth)) {
            loadTextures();
        }
        cards.setSize(cardWidth, cardHeight);
        SolitaireEngine game = view.game;
        Settings options = view.getOptions();
        Deck deck = game.getDeck();
        int back = Math.max(0, Math.min(3, options.undoLimit));

        // empty places: free cells and foundations show the spare marker, columns the slot marker
        for (int pile = 0; pile < 16; ++pile) {
            cards.drawBadge(pileX[pile], pileY[pile], pile < 8 ? 4 : 0, 0.5f);
        }
        // targets of the held run
        if (game.getPhase() == 2 && options.showHints) {
            MoveList candidates = game.getCandidateMoves();
            Move move = new Move(0, 0, 0);
            for (int i = 0; i < candidates.size(); ++i) {
                candidates.get(i, move);
                float[] p = landing(move.to);
                cards.drawBadge((int) p[0], (int) p[1], 2, 0.8f);
            }
        }
        if (selectedPile >= 0) {
            float[] p = landing(selectedPile);
            cards.drawBadge((int) p[0], (int) p[1], 7, 1f);
        }
        float[][] positions = currentPositions();
        for (int pile = 0; pile < 16; ++pile) {
            CardColumn column = game.getPiles().column(pile);
            for (int i = 0; i < column.size(); ++i) {
                int card = column.cardAt(i);
                if (!hidden[card]) {
                    drawCard(deck, card, positions[card], 1, 1f, 1f);
                }
            }
        }
        if (game.getPhase() == 2) {
            CardColumn stock = game.getStock();
            for (int i = stock.size() - 1; i >= 0; --i) {
                int card = stock.cardAt(i);
                if (!hidden[card]) {
                    drawCard(deck, card, positions[card], 0, 0.85f, 1f);
                }
            }
        }
        for (Flight flight : flights) {
            float t = flight.progress;
            float[] p = { flight.fromX + (flight.toX - flight.fromX) * t, flight.fromY + (flight.toY - flight.fromY) * t };
            if (flight.faceDown && t < 1) {
                cards.drawBack((int) p[0], (int) p[1], back, 0, 1f, 1f);
            } else {
                drawCard(deck, flight.card, p, 0, 1f, 1f);
            }
        }
        // the idle table shows the logo in the middle, uploaded on first use and freed in a game
        if (game.getPhase() == 0 && logo != null) {
            if (logoTexture == null) {
                logoTexture = new GlTexture(logo, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                logoTexture.upload();
            }
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            cards.drawTexture((width - logo.getWidth()) / 2, (height - logo.getHeight()) / 2, logoTexture, 0, 0, logo.getWidth(), logo.getHeight(), 1f);
            GLES20.glDisable(GLES20.GL_BLEND);
        } else if (logoTexture != null) {
            logoTexture.deleteTexture();
            logoTexture = null;
        }
    }

    private void drawCard(Deck deck, int card, float[] p, int sprite, float alpha, float scale) {
        CardInfo info = deck.getCard(card);
        cards.drawCard((int) p[0], (int) p[1], info.color, info.rank - 1, 0, sprite, alpha, scale);
    }

    /** Frees the GL objects; called on the GL thread before the context goes. */
    public void releaseResources() {
        if (cards != null) {
            cards.release();
        }
        if (logoTexture != null) {
            logoTexture.deleteTexture();
            logoTexture = null;
        }
        texturesLoaded = false;
    }

    public void dispose() {
        finishAnimation();
        flights.clear();
    }
}
