/*
 * Draws the card table with OpenGL and plays its animations. Layout is cached by view size, and
 * zeroing cardWidth forces the next ensureLayout to redo it. Touch calls record a drag and its
 * drop point, and onTouch starts the next flight from that drop point. Deals, moves and hints
 * become Flight animations kept in flights or hints and queued on eventQueue; begin starts the
 * queue, and each frame drawPiles reads their progress. The UI thread only sets dirty flags and
 * text bitmaps, and onDrawFrame uploads textures on the GL thread, so onSurfaceCreated must run
 * before any frame draws cards.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.obvora.patience.ads.R;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.anim.AnimationSequence;
import app.gl.CardRenderer;
import app.gl.GlTexture;
import app.gl.GradientFillDrawer;
import app.model.BaseRenderer;
import app.model.Insets;

/**
 * The Golf table: lays out the stock and waste in a top row (stock at the left in render mode 0,
 * at the right in mode 1) and the columns below, fanned downward; finds the pile under a point;
 * drags the top card; plays the deal, move and hint animations on the scene's AnimationSequence;
 * and draws everything each frame through CardRenderer on the GL thread.
 */
public class GameBoardController extends GameScene {
    /** Card height over width, as in the atlas cells (46 x 71). */
    private static final float CARD_RATIO = 71f / 46f;
    /**
     * Space between cards, as a fraction of card width; it is also used as the vertical gap
     * between the top row and the columns.
     */
    private static final float GAP = 0.12f;
    /**
     * How far each card in a column sits below the one before it, as a fraction of card height.
     */
    private static final float FAN = 0.28f;
    /**
     * Flight durations in milliseconds, the unit android.view.animation uses; DEAL_STEP is the
     * delay between two dealt cards.
     */
    private static final long MOVE_TIME = 250L;
    private static final long DEAL_STEP = 40L;
    private static final long HINT_TIME = 600L;

    /**
     * Its fields are used as they stand: losses gives the first card back, cardSize the render
     * mode, difficulty and wins choose the atlases, and offsetX/offsetY keep the zoom for
     * landscape and portrait.
     */
    private final GameOptions settings;
    private final Bitmap logo;
    private CardRenderer cards;
    private GradientFillDrawer gradient;
    private GlTexture backgroundTexture, logoTexture;
    private final TextSprite status = new TextSprite(), stockCount = new TextSprite();
    /**
     * Set from UI-side calls and consumed in onDrawFrame, which rebuilds the GL textures on the GL
     * thread.
     */
    private boolean texturesDirty = true, backgroundDirty = true;
    /**
     * Surface size, used for layout only while the view reports no size.
     */
    private int surfaceWidth, surfaceHeight;

    // Layout, in pixels
    private int width, height, cardWidth, cardHeight, gapX, fanY, left, top, columnTop, statusY;

    // Drag
    private boolean dragging, dragMoved;
    /**
     * grabX/grabY are the touch point's offset inside the grabbed card, so the card follows the
     * finger without jumping to its corner.
     */
    private int dragPile, dragX, dragY, grabX, grabY;
    private boolean released;
    /**
     * Top-left corner where a moved drag ended, kept for onTouch so the move flies from the drop
     * point; releasePile -1 means none.
     */
    private int releaseX, releaseY, releasePile = -1;

    // Animations
    private final ArrayList<Flight> flights = new ArrayList<Flight>();
    private final ArrayList<Flight> hints = new ArrayList<Flight>();
    /**
     * While true, hiddenByDeal hides column cards whose deal flight has not landed yet.
     */
    private boolean dealing;
    private int cardBack;

    /**
     * setRenderMode zeroes cardWidth so the first frame lays out, and onReset fills the status and
     * stock texts before anything draws.
     */
    public GameBoardController(GameView host, SolitaireGame controller, BaseRenderer config, GameOptions settings, Bitmap logo) {
        super(host, controller, config);
        this.settings = settings;
        this.logo = logo;
        this.cardBack = settings.losses;
        setRenderMode(settings.cardSize);
        host.setAnimationSequence(eventQueue);
        onReset();
    }

    /** One card flying between two points, or (card -1) a hint flash on a pile. */
    private class Flight extends Animation {
        /**
         * -1 marks a hint flash, which draws badges instead of a card.
         */
        final int card;
        int fromX, fromY, toX, toY;
        float fromAngle, toAngle;
        /**
         * pile and index give the deal destination; for hints, flashPile is the source and pile
         * the target, with -1 meaning the target is not flashed.
         */
        int pile = -1, index = -1, flashPile = -1;
        float progress;
        boolean started, done;

        /**
         * With a linear interpolator, progress is the plain elapsed fraction; the start offset
         * staggers deal cards and hints.
         */
        Flight(int card, long duration, long offset) {
            this.card = card;
            setDuration(duration);
            setStartOffset(offset);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Plays sound 8 once, on the first frame of a card flight that turns the card over.
            if (!started && card >= 0 && fromAngle != toAngle) {
                playSound(8);
            }
            started = true;
            progress = interpolatedTime;
            // Once done, drawPiles stops drawing the flying card and hiddenByDeal shows the card
            // at its pile.
            if (interpolatedTime >= 1.0f) {
                done = true;
            }
        }

        /**
         * Linear blend between the two points: fromX 100, toX 300 at progress 0.25 gives 150.
         */
        int x() {
            return Math.round(fromX + (toX - fromX) * progress);
        }

        int y() {
            return Math.round(fromY + (toY - fromY) * progress);
        }

        /**
         * A deal card turns from 180 to 0 degrees, so it is at 90 degrees halfway through.
         */
        float angle() {
            return fromAngle + (toAngle - fromAngle) * progress;
        }
    }

    /** A line of text drawn into a bitmap on the UI thread and uploaded on the GL thread. */
    private class TextSprite {
        private String text = "";
        private Bitmap bitmap;
        private GlTexture texture;
        private boolean dirty;

        /**
         * Skips the rebuild when the text is unchanged and already drawn; the bitmap has 1 px of
         * padding on each side.
         */
        void setText(String value) {
            if (value.equals(text) && bitmap != null) {
                return;
            }
            text = value;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(config.textSize);
            int w = Math.max(1, (int) Math.ceil(paint.measureText(text)) + 2);
            int h = Math.max(1, (int) Math.ceil(paint.getFontSpacing()) + 2);
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // ascent is negative, so a baseline of 1 - ascent puts the tops of the glyphs at y =
            // 1.
            new Canvas(b).drawText(text, 1, 1 - paint.ascent(), paint);
            bitmap = b;
            dirty = true;
        }

        void draw(int x, int y) {
            if (bitmap == null || text.length() == 0) {
                return;
            }
            // The upload is deferred to draw, which runs on the GL thread; the old texture is
            // deleted first.
            if (dirty || texture == null) {
                release();
                texture = new GlTexture(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                texture.upload();
                dirty = false;
            }
            cards.drawTexture(x, y, texture, 0, 0, texture.getWidth(), texture.getHeight(), 1.0f);
        }

        int height() {
            return bitmap == null ? 0 : bitmap.getHeight();
        }

        int bitmapWidth() {
            return bitmap == null ? 0 : bitmap.getWidth();
        }

        void release() {
            if (texture != null) {
                texture.deleteTexture();
                texture = null;
            }
        }
    }

    // ---- Layout and hit testing ----

    private int columns() {
        return TableLayout2.TABLEAU_COUNT;
    }

    /** Sizes the cards so the top row and the fullest column fit, then applies the zoom. */
    private void layout(int w, int h) {
        // A zero or negative size keeps the previous layout.
        if (w <= 0 || h <= 0) {
            return;
        }
        width = w;
        height = h;
        // The zoom stored for this orientation is restored through super.setScale, which skips
        // this class's override so it does not store the value again or lay out recursively; a
        // negative value means none is stored.
        float stored = w > h ? settings.offsetX : settings.offsetY;
        if (stored >= 0 && stored != getScale()) {
            super.setScale(stored);
        }
        int c = columns();
        // The number of card rows a column must fit in the height: 6 for game type 1, otherwise 5.
        int rows = controller.getGameType() == 1 ? 6 : 5;
        int margin = Math.max(1, Math.round(w * 0.02f));
        int statusHeight = Math.round(config.textSize * 1.6f);
        // Width in card widths is c cards plus c - 1 gaps. With w 1000, margin 20 and 7 columns:
        // 960 / 7.72 ≈ 124 px.
        float byWidth = (w - 2f * margin) / (c + (c - 1) * GAP);
        // Height holds one top-row card, a column of one card plus (rows - 1) fan steps, and one
        // gap. With 5 rows that is 1.5435 × 3.12 + 0.12 ≈ 4.94 card widths.
        float byHeight = (h - 2f * margin - statusHeight) / (CARD_RATIO * (2 + (rows - 1) * FAN) + GAP);
        // The card is never smaller than 4 px; zoom 0 gives 60% of the fitted size and zoom 1
        // gives the full size.
        float size = Math.max(4f, Math.min(byWidth, byHeight)) * (0.6f + 0.4f * getScale());
        cardWidth = Math.round(size);
        cardHeight = Math.round(size * CARD_RATIO);
        gapX = Math.round(size * GAP);
        fanY = Math.round(cardHeight * FAN);
        // Centres the row of slots horizontally.
        left = (w - (c * cardWidth + (c - 1) * gapX)) / 2;
        top = margin;
        columnTop = top + cardHeight + gapX;
        statusY = h - statusHeight;
    }

    /**
     * Prefers the view size and falls back to the surface size; it lays out again when the size
     * changed or cardWidth was zeroed.
     */
    private void ensureLayout() {
        int w = getViewWidth() > 0 ? getViewWidth() : surfaceWidth;
        int h = getViewHeight() > 0 ? getViewHeight() : surfaceHeight;
        if (w != width || h != height || cardWidth == 0) {
            layout(w, h);
        }
    }

    /** Left x of column slot i (0 based). */
    private int slotX(int i) {
        // With left 20, cardWidth 124 and gapX 15, slot 2 starts at 20 + 2 × 139 = 298.
        return left + i * (cardWidth + gapX);
    }

    /** The card at index of pile (index = size gives the next free place). */
    Insets cardBounds(int pile, int index) {
        ensureLayout();
        int c = columns();
        // Render mode 0 puts the stock in slot 0 with the waste beside it in slot 1; any other
        // mode mirrors them into the last two slots.
        if (pile == 0) {
            return new Insets(slotX(renderMode == 0 ? 0 : c - 1), top, cardWidth, cardHeight);
        }
        if (pile == 1) {
            return new Insets(slotX(renderMode == 0 ? 1 : c - 2), top, cardWidth, cardHeight);
        }
        // Pile p ≥ 2 is column p - 2. A negative index is clamped to 0, so an empty column's
        // topBounds (size - 1 = -1) gives its first place.
        return new Insets(slotX(pile - 2), columnTop + Math.max(0, index) * fanY, cardWidth, cardHeight);
    }

    /**
     * The stock and waste always use index 0, since only their top card shows.
     */
    private Insets topBounds(int pile) {
        int size = controller.getPiles().getPile(pile).size();
        return cardBounds(pile, pile >= 2 ? size - 1 : 0);
    }

    /**
     * Piles are checked from 0 upward and the first hit wins. Without topOnly, any point in a
     * column's x range below columnTop also picks that column; 100 means no pile was hit.
     */
    @Override
    public int findCardAt(int x, int y, boolean topOnly) {
        ensureLayout();
        int last = columns() + 1;
        for (int pile = 0; pile <= last; pile++) {
            Insets r = topBounds(pile);
            if (hitTest(x, y, r)) {
                return pile;
            }
            if (!topOnly && pile >= 2 && x >= r.left && x < r.left + r.right && y >= columnTop) {
                return pile;
            }
        }
        return 100;
    }

    @Override
    public void updateSize(int w, int h) {
        layout(w, h);
    }

    /**
     * The zoom is saved for the current orientation, then the layout is redone at the current
     * size.
     */
    @Override
    public float setScale(float scale) {
        float value = super.setScale(scale);
        if (width > height) {
            settings.offsetX = value;
        } else {
            settings.offsetY = value;
        }
        layout(width, height);
        host.requestRedraw();
        return value;
    }

    @Override
    public void setRenderMode(int mode) {
        super.setRenderMode(mode);
        cardWidth = 0;
    }

    // ---- Drag ----

    @Override
    public void onDown(int x, int y) {
        Pile pile = controller.getPiles().getPile(pendingState);
        dragging = pile.size() > 0;
        dragMoved = false;
        released = false;
        dragPile = pendingState;
        if (dragging) {
            Insets r = topBounds(dragPile);
            grabX = x - r.left;
            grabY = y - r.top;
            dragX = x;
            dragY = y;
        }
        playSound(3);
    }

    @Override
    public void onUp(int x, int y) {
        if (dragging) {
            dragMoved = true;
            dragX = x;
            dragY = y;
            host.requestRedraw();
        }
    }

    /**
     * Ends the drag; a drag that moved leaves its card's top-left drop point for onTouch to use.
     */
    @Override
    public void onTick() {
        if (dragging && dragMoved) {
            released = true;
            releasePile = dragPile;
            releaseX = dragX - grabX;
            releaseY = dragY - grabY;
        }
        dragging = false;
        dragMoved = false;
    }

    /**
     * True only while a moved drag is on screen.
     */
    @Override
    public boolean canUndo() {
        return dragging && dragMoved;
    }

    @Override
    public void releaseDrag(int x, int y) {
        dragging = false;
        dragMoved = false;
        released = false;
        host.requestRedraw();
    }

    // ---- Redraw requests and settings ----

    @Override
    public void onSelect(int index) {
        host.requestRedraw();
    }

    @Override
    public void onUpdate() {
        onReset();
        host.requestRedraw();
    }

    /** Status line: score and hole while scoring, time while timed. */
    @Override
    public void onReset() {
        StringBuilder text = new StringBuilder();
        if (controller.isScoring() && settings.strings != null) {
            text.append(settings.strings.scoreLabel()).append(' ').append(intToString(controller.getScore()))
                    .append("   ").append(Math.max(1, controller.getCycle())).append("/9");
        }
        if (controller.isTimed() && settings.strings != null) {
            if (text.length() > 0) {
                text.append("   ");
            }
            text.append(settings.strings.timeLabel()).append(' ').append(formatTime(controller.getMoves(), false));
        }
        status.setText(text.toString());
        stockCount.setText(intToString(controller.getPiles().getPile(0).size()));
    }

    @Override
    public void redraw() {
        backgroundDirty = true;
        host.requestRedraw();
    }

    @Override
    public void resetCards(boolean relayout) {
        cardWidth = 0;
        ensureLayout();
        onUpdate();
    }

    @Override
    public void applySettings() {
        texturesDirty = true;
        host.requestRedraw();
    }

    @Override
    public void updateLayout() {
        texturesDirty = true;
    }

    /** Receives the card back choice. */
    @Override
    public void onCommand(int command) {
        cardBack = command;
        host.requestRedraw();
    }

    // ---- Animations ----

    private void playSound(int sound) {
        // Without a player, no sound plays.
        SoundPlayer player = host.getSound();
        if (player != null) {
            player.playSound(sound);
        }
    }

    /**
     * finish runs before the caller's callback on both completion and abort, so stale flights and
     * hints are gone before the caller moves on. Flights must be queued before this starts the
     * queue.
     */
    private void begin(final AnimationSequence.Callback callback) {
        eventQueue.setCallback(new AnimationSequence.Callback() {
            @Override
            public void onComplete(AnimationSequence s) {
                finish();
                if (callback != null) {
                    callback.onComplete(s);
                }
            }

            @Override
            public void onAbort(AnimationSequence s) {
                finish();
                if (callback != null) {
                    callback.onAbort(s);
                }
            }
        });
        eventQueue.start();
    }

    private void finish() {
        flights.clear();
        hints.clear();
        dealing = false;
        onReset();
        host.requestRedraw();
    }

    /** Deals the columns from the stock, row by row. */
    @Override
    public void onEvent(AnimationSequence.Callback callback) {
        // Every card flies from the stock slot, row by row across the columns, each one DEAL_STEP
        // later than the last: the tenth card starts at 360 ms.
        ensureLayout();
        flights.clear();
        dealing = true;
        TableLayout2 piles = controller.getPiles();
        Insets from = cardBounds(0, 0);
        int rows = 0;
        for (int p = 2; p < columns() + 2; p++) {
            rows = Math.max(rows, piles.getPile(p).size());
        }
        long offset = 0;
        for (int row = 0; row < rows; row++) {
            for (int p = 2; p < columns() + 2; p++) {
                Pile pile = piles.getPile(p);
                if (row < pile.size()) {
                    Flight f = new Flight(pile.getCardAt(row), MOVE_TIME, offset);
                    Insets to = cardBounds(p, row);
                    f.fromX = from.left;
                    f.fromY = from.top;
                    f.toX = to.left;
                    f.toY = to.top;
                    f.fromAngle = 180f;
                    f.toAngle = 0f;
                    f.pile = p;
                    f.index = row;
                    flights.add(f);
                    eventQueue.add(f);
                    offset += DEAL_STEP;
                }
            }
        }
        playSound(0);
        begin(callback);
    }

    /**
     * Flies the held card (the model's stock) from pile from to pile to, turning it over when it
     * leaves or returns to pile 0. reverse is set for an undo.
     */
    @Override
    public void onTouch(int from, int to, boolean reverse, AnimationSequence.Callback callback) {
        // The flown card is the top of controller.getStock(). The column ends use index size, the
        // next free place. Flights to or from the stock take 50 ms longer.
        ensureLayout();
        flights.clear();
        Pile held = controller.getStock();
        int card = held.size() > 0 ? held.peekTop() : -1;
        TableLayout2 piles = controller.getPiles();
        Insets a = cardBounds(from, from >= 2 ? piles.getPile(from).size() : 0);
        Insets b = cardBounds(to, to >= 2 ? piles.getPile(to).size() : 0);
        Flight f = new Flight(card, from == 0 || to == 0 ? MOVE_TIME + 50 : MOVE_TIME, 0);
        f.fromX = a.left;
        f.fromY = a.top;
        // Only a forward move from the pile that was just dragged starts at the drop point;
        // released is cleared so the point is used once.
        if (released && releasePile == from && !reverse) {
            f.fromX = releaseX;
            f.fromY = releaseY;
        }
        released = false;
        f.toX = b.left;
        f.toY = b.top;
        // Leaving the stock starts face down at 180 degrees, and returning to it ends at 180;
        // other moves stay at 0.
        f.fromAngle = from == 0 && to != 0 ? 180f : 0f;
        f.toAngle = to == 0 && from != 0 ? 180f : 0f;
        // A flight without a card is still queued so the callback runs, but it is not drawn.
        if (card >= 0) {
            flights.add(f);
        }
        eventQueue.add(f);
        playSound(4);
        begin(callback);
    }

    /** Flashes each hint's card and target in turn; a (0, 0) hint flashes the stock. */
    @Override
    public void onMove(MoveList moves, int[] dest, AnimationSequence.Callback callback) {
        // Hints run one after another, each HINT_TIME long: hint 2 starts at 1200 ms.
        hints.clear();
        Move move = new Move(0, 0, 0);
        for (int i = 0; i < moves.size(); i++) {
            moves.get(i, move);
            Flight f = new Flight(-1, HINT_TIME, i * HINT_TIME);
            f.flashPile = move.source;
            f.pile = move.source == 0 && move.target == 0 ? -1 : move.target;
            hints.add(f);
            eventQueue.add(f);
        }
        begin(callback);
    }

    /** Input during an animation plays the rest of it at once. */
    @Override
    public void onRestart() {
        if (eventQueue.isRunning()) {
            drainQueue();
            host.requestRedraw();
        }
    }

    /**
     * Returns whether an animation is running.
     */
    @Override
    public boolean isGameOver() {
        return eventQueue.isRunning();
    }

    // ---- GL ----

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        try {
            if (cards == null) {
                cards = new CardRenderer(host.getContext(), config.dpi);
            }
            if (gradient == null) {
                gradient = new GradientFillDrawer(host.getContext());
            }
        } catch (Exception e) {
            cards = null;
            gradient = null;
            return;
        }
        cards.init();
        gradient.init();
        texturesDirty = true;
        backgroundDirty = true;
        logoTexture = null;
        status.release();
        stockCount.release();
        status.dirty = true;
        stockCount.dirty = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        surfaceWidth = w;
        surfaceHeight = h;
        GLES20.glViewport(0, 0, w, h);
        if (cards != null) {
            cards.setViewport(w, h);
        }
        if (getViewWidth() <= 0) {
            layout(w, h);
        }
    }

    /**
     * The atlas tier follows cardWidth: up to 60 gives 480, up to 120 gives 960, anything larger
     * 1920, so cardWidth 100 uses 960. The 480 tier has one atlas for every style.
     */
    private void loadTextures() {
        int tier = cardWidth <= 60 ? 480 : cardWidth <= 120 ? 960 : 1920;
        int style = settings.difficulty;
        // Plain faces are used for difficulty 0 or wins 2; wins 1 selects the other face set.
        boolean plain = style == 0 || settings.wins == 2;
        boolean french = settings.wins == 1;
        int atlas, faces;
        if (tier == 480) {
            atlas = R.raw.ato10_480;
            faces = plain ? R.raw.jqk_480 : french ? R.raw.jqk_fr_480 : R.raw.jqk_en_480;
        } else if (tier == 960) {
            atlas = style == 2 ? R.raw.ato10_large_960 : R.raw.ato10_classic_960;
            faces = plain ? R.raw.jqk_simple_960 : style == 2 ? (french ? R.raw.jqk_large_fr_960 : R.raw.jqk_large_en_960)
                    : (french ? R.raw.jqk_classic_fr_960 : R.raw.jqk_classic_en_960);
        } else {
            atlas = style == 2 ? R.raw.ato10_large_1920 : R.raw.ato10_classic_1920;
            faces = plain ? R.raw.jqk_simple_1920 : style == 2 ? (french ? R.raw.jqk_large_fr_1920 : R.raw.jqk_large_en_1920)
                    : (french ? R.raw.jqk_classic_fr_1920 : R.raw.jqk_classic_en_1920);
        }
        // Each tier's six sizes are twice the previous tier's; the first pair, 46 × 71, matches
        // the atlas cell in CARD_RATIO.
        int[] sizes = tier == 480 ? new int[] {46, 71, 50, 75, 56, 82}
                : tier == 960 ? new int[] {92, 142, 100, 150, 114, 164}
                : new int[] {184, 284, 200, 300, 228, 328};
        GlTexture.BitmapProvider provider = new GlTexture.BitmapProvider() {
            @Override
            public Bitmap load(int id) {
                return config.decodeResource(host.getResources(), id);
            }
        };
        // Clears the old textures before the new atlas is set.
        cards.setTextures(null, null);
        cards.setTextures(cards.createTexture(atlas, faces, provider, sizes[0], sizes[1], sizes[2], sizes[3], sizes[4], sizes[5]), null);
        texturesDirty = false;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0.3f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (cards == null) {
            return;
        }
        ensureLayout();
        cards.setSize(cardWidth, cardHeight);
        if (texturesDirty) {
            loadTextures();
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        drawBackground();
        if (controller.getState() == 0 && logo != null) {
            if (logoTexture == null) {
                logoTexture = new GlTexture(logo, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                logoTexture.upload();
            }
            cards.drawTexture((width - logo.getWidth()) / 2, (height - logo.getHeight()) / 2, logoTexture, 0, 0,
                    logo.getWidth(), logo.getHeight(), 1.0f);
        } else {
            drawPiles();
        }
        status.draw(left, statusY);
    }

    private void drawBackground() {
        // The background bitmap is uploaded again only after redraw() or a new surface.
        if (backgroundDirty || backgroundTexture == null) {
            if (backgroundTexture != null) {
                backgroundTexture.deleteTexture();
            }
            backgroundTexture = null;
            if (config.background != null) {
                backgroundTexture = new GlTexture(config.background, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                backgroundTexture.upload();
            }
            backgroundDirty = false;
        }
        if (backgroundTexture != null) {
            cards.drawFullTexture(backgroundTexture, 0, 0, width, height, 1.0f);
        }
        if (gradient != null) {
            gradient.draw(width, height, width * 0.5f, height * 0.9f, height * 1.1f,
                    new float[] {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.5f});
        }
    }

    /**
     * rank - 1 turns ranks 1..13 into the renderer's zero-based card index.
     */
    private void drawCard(int card, int x, int y, float alpha) {
        CardSprite sprite = controller.getDeck().getCard(card);
        cards.drawCard(x, y, sprite.suit, sprite.rank - 1, 0, 1, alpha, 1.0f);
    }

    /**
     * The first flight aimed at this place decides: its card stays hidden until that flight is
     * done.
     */
    private boolean hiddenByDeal(int pile, int index) {
        if (!dealing) {
            return false;
        }
        for (Flight f : flights) {
            if (f.pile == pile && f.index == index) {
                return !f.done;
            }
        }
        return false;
    }

    /**
     * Drawing order sets what lies on top: the piles, then selection, hints, the held card, flying
     * cards, and the dragged card last.
     */
    private void drawPiles() {
        TableLayout2 piles = controller.getPiles();
        int state = controller.getState();
        boolean dragShown = dragging && dragMoved;
        // Stock: face down, with its count
        Pile stock = piles.getPile(0);
        Insets r = cardBounds(0, 0);
        if (stock.size() > 0) {
            cards.drawBack(r.left, r.top, cardBack, 1, 1.0f, 1.0f);
            stockCount.draw(r.left + (cardWidth - stockCount.bitmapWidth()) / 2, r.top + cardHeight - stockCount.height() - 2);
        } else {
            cards.drawBadge(r.left, r.top, 0, 0.5f);
        }
        // Waste
        Pile waste = piles.getPile(1);
        r = cardBounds(1, 0);
        if (waste.size() > 0) {
            drawCard(waste.peekTop(), r.left, r.top, 1.0f);
        } else {
            cards.drawBadge(r.left, r.top, 3, 0.5f);
        }
        // Columns
        for (int p = 2; p < columns() + 2; p++) {
            Pile pile = piles.getPile(p);
            int count = pile.size();
            // The dragged top card is left out of its column so it is not drawn twice.
            if (dragShown && dragPile == p) {
                count--;
            }
            if (count <= 0) {
                r = cardBounds(p, 0);
                cards.drawBadge(r.left, r.top, 0, 0.3f);
            }
            for (int i = 0; i < count; i++) {
                if (!hiddenByDeal(p, i)) {
                    r = cardBounds(p, i);
                    drawCard(pile.getCardAt(i), r.left, r.top, 1.0f);
                }
            }
        }
        // Selection
        if (!running && (state == 1 || state == 2 || state == 4) && pendingState < columns() + 2) {
            r = topBounds(pendingState);
            cards.drawBadge(r.left, r.top, 2, 1.0f);
        }
        // Hint flashes
        for (Flight f : hints) {
            if (f.started && !f.done) {
                // Alpha follows sin(π × progress): 0 at the start and end of a flash, 1 at its
                // midpoint.
                float alpha = (float) Math.sin(Math.PI * f.progress);
                r = topBounds(f.flashPile);
                cards.drawBadge(r.left, r.top, 2, alpha);
                if (f.pile >= 0) {
                    r = topBounds(f.pile);
                    cards.drawBadge(r.left, r.top, 2, alpha);
                }
            }
        }
        // A held card outside any animation sits lifted on its pile
        Pile held = controller.getStock();
        // The held card is drawn half a fan step above its place at 70% alpha, and only when no
        // flight is drawing it.
        if ((state == 2 || state == 6) && held.size() > 0 && flights.isEmpty()) {
            r = cardBounds(pendingState, pendingState >= 2 ? piles.getPile(pendingState).size() : 0);
            drawCard(held.peekTop(), r.left, r.top - fanY / 2, 0.7f);
        }
        // Flying cards
        for (Flight f : flights) {
            if (f.started && !f.done && f.card >= 0) {
                CardSprite sprite = controller.getDeck().getCard(f.card);
                float angle = f.angle();
                // Only a card at exactly 0 degrees is drawn flat; any other angle uses the rotated
                // draw with the current back.
                if (angle == 0f) {
                    drawCard(f.card, f.x(), f.y(), 1.0f);
                } else {
                    cards.drawRotatedCard(f.x(), f.y(), angle, sprite.suit, sprite.rank - 1, 0, cardBack, 1.0f, 1.0f);
                }
            }
        }
        // The dragged card follows the finger
        if (dragShown) {
            Pile pile = piles.getPile(dragPile);
            if (pile.size() > 0) {
                drawCard(pile.peekTop(), dragX - grabX, dragY - grabY, 1.0f);
            }
        }
    }

    @Override
    public void onExit() {
        if (cards != null) {
            cards.release();
        }
        if (gradient != null) {
            gradient.release();
        }
        if (backgroundTexture != null) {
            backgroundTexture.deleteTexture();
        }
        if (logoTexture != null) {
            logoTexture.deleteTexture();
        }
        status.release();
        stockCount.release();
        backgroundTexture = null;
        logoTexture = null;
        texturesDirty = true;
    }

    @Override
    public void onFinish() {
        if (eventQueue.isRunning()) {
            eventQueue.stop();
        }
        flights.clear();
        hints.clear();
    }

    /** On pause: a drag in progress ends. */
    @Override
    public void onEnter() {
        dragging = false;
        dragMoved = false;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResume() {
    }
}
