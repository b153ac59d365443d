package app.options;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.patience.ads.R;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.anim.AnimationSequence;
import app.gl.CardRenderer;
import app.gl.GlTexture;
import app.gl.GradientFillDrawer;
import app.model.BaseRenderer;

/**
 * The Yukon board: four foundations on the chosen side and seven columns, each a fan of face-up
 * cards over its hidden row. It lays them out for the table size and zoom, finds the pile under a
 * point, drags the cards under a press, and plays moves, flips, the deal, hints and the win as
 * sprites the view's animation sequence advances. Cards are drawn through CardRenderer on the GL
 * thread; the view's renderFrame blocks the UI thread meanwhile, so both read the same state.
 */
public class GameTableView extends BaseTableView {
    private static final int MOVE_TIME = 250;
    private static final int FLIP_TIME = 200;
    private static final int DEAL_TIME = 300;
    private static final int DEAL_STEP = 25;
    private static final int HINT_TIME = 700;
    private static final int WIN_TIME = 1200;
    private static final int WIN_STEP = 40;

    private final GameOptions options;
    private final Bitmap tiles;
    private final Random random = new Random();

    private CardRenderer cards;
    private GradientFillDrawer fill;
    private GlTexture logoTexture;
    private GlTexture statusTexture;
    private boolean texturesDirty = true;
    private boolean statusDirty = true;
    private int loadedFaces = -1;
    private int viewWidth;
    private int viewHeight;

    private int cardWidth;
    private int cardHeight;
    private int margin;
    private int top;
    private int hiddenStep;
    private int foundationX;
    private final int[] columnX = new int[7];
    private final int[] faceStep = new int[7];

    private int back;
    private String statusText = "";

    private int pressPile = 100;
    private int pressIndex = -1;
    private int pressX;
    private int pressY;
    private Card pressedCard;
    private boolean dragging;
    private int dragX;
    private int dragY;

    private final ArrayList<Sprite> sprites = new ArrayList<Sprite>();
    private final ArrayList<Animation> running = new ArrayList<Animation>();
    /** The held cards fly as sprites, so they are not drawn at the cursor. */
    private boolean moving;
    /** The moving cards land on another pile, put down with the sound the unanimated move plays. */
    private boolean putDown;
    /** The columns are drawn by the deal's sprites only. */
    private boolean dealing;
    /** The foundations are drawn by the win's sprites only. */
    private boolean winning;

    public GameTableView(GameView view, YukonGame model, BaseRenderer config, GameOptions options, Bitmap tiles) {
        super(view, model, config);
        this.options = options;
        this.tiles = tiles;
        this.back = options.hintCount;
        this.cursorSide = options.scoreMode;
        updateStatus();
    }

    /** One card in flight: its place is moved from (fromX, fromY) to (toX, toY), turning by angle. */
    private static final class Sprite {
        final int card;
        final float fromX, fromY, toX, toY, fromAngle, toAngle;
        float x, y, angle, progress;

        Sprite(int card, float fromX, float fromY, float toX, float toY, float fromAngle, float toAngle) {
            this.card = card;
            this.fromX = this.x = fromX;
            this.fromY = this.y = fromY;
            this.toX = toX;
            this.toY = toY;
            this.fromAngle = this.angle = fromAngle;
            this.toAngle = toAngle;
        }
    }

    /** Moves its sprites; a round trip goes there in the first half and back in the second. */
    private final class SpriteAnimation extends Animation {
        private final Sprite[] group;
        private final boolean roundTrip;

        SpriteAnimation(Sprite[] group, long duration, long offset, boolean roundTrip) {
            this.group = group;
            this.roundTrip = roundTrip;
            setDuration(duration);
            setStartOffset(offset);
            setStartTime(System.currentTimeMillis());
            for (Sprite sprite : group) {
                sprites.add(sprite);
            }
            running.add(this);
            sequence.add(this);
        }

        @Override
        protected void applyTransformation(float time, Transformation transformation) {
            float part = roundTrip ? 1.0F - Math.abs(1.0F - 2.0F * time) : time;
            for (Sprite sprite : group) {
                sprite.progress = time;
                sprite.x = sprite.fromX + (sprite.toX - sprite.fromX) * part;
                sprite.y = sprite.fromY + (sprite.toY - sprite.fromY) * part;
                sprite.angle = sprite.fromAngle + (sprite.toAngle - sprite.fromAngle) * part;
            }
        }
    }

    private void play(final AnimationSequence.Callback callback) {
        sequence.setCallback(new AnimationSequence.Callback() {
            @Override
            public void onComplete(AnimationSequence s) {
                if (moving && putDown) {
                    view.getSound().play(2);
                }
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
        sequence.start();
    }

    private void finish() {
        sprites.clear();
        running.clear();
        moving = false;
        dealing = false;
        winning = false;
        repaint();
    }

    // Layout

    private void layout() {
        int width = getTableWidth();
        int height = getTableHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float stored = width > height ? options.bestTime : options.bestScore;
        if (stored >= 0 && stored != getZoom()) {
            super.setZoom(stored);
            return;
        }
        int statusHeight = config.textSize * 2;
        float ratio = 142.0F / 92.0F;
        float byWidth = width / 9.08F;
        float byHeight = (height - statusHeight) / (4 * ratio + 0.6F);
        cardWidth = Math.max(8, Math.round(Math.min(byWidth, byHeight) * (0.7F + 0.3F * getZoom())));
        cardHeight = Math.round(cardWidth * ratio);
        margin = Math.max(1, Math.round(cardWidth * 0.12F));
        top = statusHeight + margin;
        hiddenStep = Math.max(2, cardHeight / 10);
        int left = (width - (8 * cardWidth + 7 * margin)) / 2;
        int first = cursorSide == 0 ? 1 : 0;
        foundationX = cursorSide == 0 ? left : left + 7 * (cardWidth + margin);
        for (int column = 0; column < 7; column++) {
            columnX[column] = left + (column + first) * (cardWidth + margin);
            fitColumn(column);
        }
    }

    /** A long column closes its fan so its last card stays on the table. */
    private void fitColumn(int column) {
        int faceUp = model.getPiles().getPile(4 + column).size();
        int hidden = model.getPiles().getPile(11 + column).size();
        int step = cardHeight / 4;
        if (faceUp > 1) {
            int room = getTableHeight() - margin - cardHeight - top - hidden * hiddenStep;
            step = Math.max(cardHeight / 8, Math.min(step, room / (faceUp - 1)));
        }
        faceStep[column] = step;
    }

    private int cardX(int pile) {
        if (pile < 4) {
            return foundationX;
        }
        return columnX[pile < 11 ? pile - 4 : pile - 11];
    }

    private int cardY(int pile, int index) {
        if (pile < 4) {
            return top + pile * (cardHeight + margin);
        }
        if (pile >= 11) {
            return top + index * hiddenStep;
        }
        return top + model.getPiles().getPile(pile + 7).size() * hiddenStep + index * faceStep[pile - 4];
    }

    /** Where the next card put on the pile lies. */
    private int restY(int pile) {
        return pile < 4 ? cardY(pile, 0) : cardY(pile, model.getPiles().getPile(pile).size());
    }

    private int step(int pile) {
        return pile < 4 ? 0 : faceStep[pile - 4];
    }

    // Hit-testing and dragging

    @Override
    public int getPileAt(int x, int y, boolean strict) {
        if (cardWidth == 0) {
            return 100;
        }
        int slack = strict ? 0 : margin / 2;
        if (x >= foundationX - slack && x < foundationX + cardWidth + slack) {
            int pile = Math.max(0, Math.min(3, (y - top) / (cardHeight + margin)));
            if (strict && (y < cardY(pile, 0) || y >= cardY(pile, 0) + cardHeight)) {
                return 100;
            }
            return pile;
        }
        for (int column = 0; column < 7; column++) {
            if (x >= columnX[column] - slack && x < columnX[column] + cardWidth + slack) {
                int pile = 4 + column;
                if (!strict) {
                    return pile;
                }
                int size = model.getPiles().getPile(pile).size();
                int hidden = model.getPiles().getPile(pile + 7).size();
                int bottom = size > 0 ? cardY(pile, size - 1) : cardY(pile + 7, Math.max(0, hidden - 1));
                return y >= top && y < bottom + cardHeight ? pile : 100;
            }
        }
        return 100;
    }

    @Override
    public Card getCursorCard() {
        return pressedCard;
    }

    /** Remembers the card under the press: the highest face-up card of the column the point is on. */
    @Override
    public void startDrag(int x, int y) {
        pressX = x;
        pressY = y;
        dragging = false;
        pressIndex = -1;
        pressedCard = null;
        pressPile = getPileAt(x, y, true);
        if (pressPile < 4 || pressPile > 10) {
            return;
        }
        Pile pile = model.getPiles().getPile(pressPile);
        for (int index = pile.size() - 1; index >= 0; index--) {
            if (index == 0 || y >= cardY(pressPile, index)) {
                pressIndex = index;
                pressedCard = model.getDeck().getCard(pile.cardAt(index));
                return;
            }
        }
    }

    @Override
    public void dragTo(int x, int y) {
        if (pressIndex < 0 || pressIndex >= model.getPiles().getPile(pressPile).size()) {
            return;
        }
        dragging = true;
        dragX = x - pressX;
        dragY = y - pressY;
        repaint();
    }

    @Override
    public void cancelDrag() {
        if (dragging) {
            dragging = false;
            repaint();
        }
    }

    /** Ends the press: the dragged cards settle back on their pile. */
    @Override
    public void dropAt(int x, int y) {
        dragging = false;
        pressIndex = -1;
        repaint();
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    // State

    @Override
    public void invalidatePile(int pile) {
        if (cardWidth != 0) {
            if (pile >= 4 && pile < 11) {
                fitColumn(pile - 4);
            } else if (pile >= 11 && pile < 18) {
                fitColumn(pile - 11);
            }
        }
        repaint();
    }

    @Override
    public void refresh() {
        layout();
        if (loadedFaces != faceChoice()) {
            texturesDirty = true;
        }
        repaint();
    }

    /** In Vegas scoring the score and the seconds played; always the deal's number. */
    @Override
    public void updateStatus() {
        String text = "";
        if (model.getState() != 0) {
            text = "#" + model.getDeck().getGameNumber();
            if (model.isVegasMode()) {
                text += "   " + GameView.replaceFirst(GameView.replaceFirst(options.strings.scoreSummary(0),
                        "\u0001", formatScore(model.getScore())), "\u0002", formatTime(model.getUndoCount(), false));
            }
        }
        if (!text.equals(statusText)) {
            statusText = text;
            statusDirty = true;
            repaint();
        }
    }

    public String getStatusText() {
        return statusText;
    }

    @Override
    public void resetTable() {
        dragging = false;
        pressIndex = -1;
        layout();
        updateStatus();
        repaint();
    }

    @Override
    public void clearSelection() {
        resetTable();
    }

    @Override
    public void updateTheme() {
        back = options.hintCount;
        cursorSide = options.scoreMode;
        refresh();
    }

    @Override
    public void setHintCount(int back) {
        this.back = back;
        repaint();
    }

    /** The zoom is kept per orientation in the options: bestTime in landscape, bestScore in portrait. */
    @Override
    public void setZoom(float zoom) {
        float value = Math.max(0.0F, Math.min(zoom, 1.0F));
        if (getTableWidth() > getTableHeight()) {
            options.bestTime = value;
        } else {
            options.bestScore = value;
        }
        super.setZoom(value);
    }

    // Animations

    @Override
    public void animateMove(int fromPile, int toPile, boolean undo, AnimationSequence.Callback callback) {
        Pile holding = model.getHolding();
        int count = holding.size();
        Sprite[] group = new Sprite[count];
        int x0 = cardX(fromPile);
        int y0 = restY(fromPile) - (fromPile == toPile ? 0 : cardHeight / 8);
        int x1 = cardX(toPile);
        int y1 = restY(toPile);
        // The flip of a turned-up hidden card, or of one undone back into its row.
        float fromAngle = fromPile != toPile ? 0 : undo ? 0 : 180;
        float toAngle = fromPile != toPile ? 0 : undo ? 180 : 0;
        for (int i = 0; i < count; i++) {
            // holding.top() is the deepest card, the one that rests on the pile.
            group[i] = new Sprite(holding.cardAt(count - 1 - i), x0, y0 + i * cardHeight / 4,
                    x1, y1 + i * step(toPile), fromAngle, toAngle);
        }
        moving = true;
        putDown = fromPile != toPile;
        new SpriteAnimation(group, fromPile == toPile ? FLIP_TIME : MOVE_TIME, 0, false);
        play(callback);
    }

    /** The columns are dealt row by row from a deck at the bottom of the table. */
    @Override
    public void animateDeal(AnimationSequence.Callback callback) {
        layout();
        float deckX = getTableWidth() / 2 - cardWidth / 2;
        float deckY = getTableHeight() - cardHeight - margin;
        int dealt = 0;
        for (int row = 0; row < 12; row++) {
            for (int column = 0; column < 7; column++) {
                Pile faceUp = model.getPiles().getPile(4 + column);
                Pile hidden = model.getPiles().getPile(11 + column);
                if (row >= hidden.size() + faceUp.size()) {
                    continue;
                }
                Sprite sprite;
                if (row < hidden.size()) {
                    sprite = new Sprite(hidden.cardAt(row), deckX, deckY, columnX[column], cardY(11 + column, row), 180, 180);
                } else {
                    int index = row - hidden.size();
                    sprite = new Sprite(faceUp.cardAt(index), deckX, deckY, columnX[column], cardY(4 + column, index), 180, 0);
                }
                new SpriteAnimation(new Sprite[] {sprite}, DEAL_TIME, dealt++ * DEAL_STEP, false);
            }
        }
        dealing = true;
        play(callback);
    }

    /** Each hinted move in turn: its cards glide to the target pile and back. */
    @Override
    public void animateHints(MoveList moves, int[] counts, AnimationSequence.Callback callback) {
        Move move = new Move(0, 0, 0);
        for (int i = 0; i < moves.getCount(); i++) {
            moves.getMoveAt(i, move);
            Pile pile = model.getPiles().getPile(move.fromPile);
            int count = Math.max(1, Math.min(counts[i], pile.size()));
            Sprite[] group = new Sprite[count];
            for (int k = 0; k < count; k++) {
                int index = pile.size() - count + k;
                group[k] = new Sprite(pile.cardAt(index), cardX(move.fromPile), cardY(move.fromPile, index),
                        cardX(move.toPile), restY(move.toPile) + k * step(move.toPile), 0, 0);
            }
            new SpriteAnimation(group, HINT_TIME, (long) i * HINT_TIME, true);
        }
        play(callback);
    }

    /** The foundation cards fly off the table one by one, top cards first. */
    @Override
    public void animateWin(AnimationSequence.Callback callback) {
        int flown = 0;
        for (int rank = 12; rank >= 0; rank--) {
            for (int foundation = 0; foundation < 4; foundation++) {
                Pile pile = model.getPiles().getPile(foundation);
                if (rank >= pile.size()) {
                    continue;
                }
                Sprite sprite = new Sprite(pile.cardAt(rank), foundationX, cardY(foundation, 0),
                        random.nextInt(Math.max(1, getTableWidth() + cardWidth)) - cardWidth,
                        getTableHeight() + cardHeight, 0, random.nextBoolean() ? 360 : -360);
                new SpriteAnimation(new Sprite[] {sprite}, WIN_TIME, (long) flown++ * WIN_STEP, false);
            }
        }
        winning = true;
        play(callback);
    }

    /** Every running animation jumps to its end at the next frame. */
    @Override
    public void skipAnimation() {
        long now = System.currentTimeMillis();
        for (Animation animation : running) {
            animation.setStartTime(now - animation.getStartOffset() - animation.getDuration() - 1);
        }
        repaint();
    }

    /** Plays the running animations, and those their callbacks chain, to their ends at once. */
    @Override
    public void stopAnimation() {
        for (int i = 0; i < 100 && sequence.isRunning(); i++) {
            skipAnimation();
            sequence.update();
        }
    }

    /** Closing the win dialog ends the win animation; its abort clears the table. */
    @Override
    public void onDialogClosed() {
        if (winning && sequence.isRunning()) {
            sequence.stop();
        }
    }

    @Override
    public void release() {
        sprites.clear();
        running.clear();
    }

    // GL

    /** Frees the GL objects with the context still current; surfaceCreated makes them again. */
    @Override
    public void update() {
        if (cards != null) {
            cards.release();
        }
        if (fill != null) {
            fill.release();
        }
        if (logoTexture != null) {
            logoTexture.deleteTexture();
        }
        if (statusTexture != null) {
            statusTexture.deleteTexture();
            statusTexture = null;
        }
        statusDirty = true;
    }

    @Override
    public void surfaceCreated(GL10 gl, EGLConfig config) {
        try {
            if (cards == null) {
                cards = new CardRenderer(this.config.activity, this.config.dpi);
            }
            if (fill == null) {
                fill = new GradientFillDrawer(this.config.activity);
            }
        } catch (Exception e) {
            return;
        }
        cards.init();
        fill.init();
        if (tiles != null) {
            if (logoTexture == null) {
                logoTexture = new GlTexture(tiles, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
            }
            logoTexture.upload();
        }
        statusDirty = true;
    }

    @Override
    public void surfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        if (getTableWidth() != width || getTableHeight() != height) {
            setSize(width, height);
        }
    }

    /** Face style (0 simple, 1 classic, 2 large) times 3 plus the face letters (0 J Q K, 1 V D R, 2 none). */
    private int faceChoice() {
        return options.timerMode * 3 + options.undoLimit;
    }

    private void loadTextures() {
        final BaseRenderer renderer = config;
        GlTexture.BitmapProvider provider = new GlTexture.BitmapProvider() {
            @Override
            public Bitmap load(int id) {
                return renderer.decodeResource(renderer.activity.getResources(), id);
            }
        };
        int style = options.timerMode;
        int letters = options.undoLimit;
        int atlas = style == 1 ? R.raw.ato10_classic_960 : R.raw.ato10_large_960;
        int faces;
        if (style == 0 || letters == 2) {
            faces = R.raw.jqk_simple_960;
        } else if (style == 1) {
            faces = letters == 0 ? R.raw.jqk_classic_en_960 : R.raw.jqk_classic_fr_960;
        } else {
            faces = letters == 0 ? R.raw.jqk_large_en_960 : R.raw.jqk_large_fr_960;
        }
        cards.setTextures(null, null);
        cards.setTextures(cards.createTexture(atlas, faces, provider, 92, 142, 100, 150, 114, 164), null);
        loadedFaces = faceChoice();
    }

    private void loadStatus() {
        if (statusTexture != null) {
            statusTexture.deleteTexture();
            statusTexture = null;
        }
        statusDirty = false;
        if (statusText.length() == 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(config.textSize);
        int width = Math.max(1, (int) paint.measureText(statusText) + 2);
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, config.textSize * 3 / 2), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(statusText, 1, config.textSize, paint);
        statusTexture = new GlTexture(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        statusTexture.upload();
    }

    @Override
    public void draw(GL10 gl) {
        int color = config.borderColor;
        float red = Color.red(color) / 255.0F;
        float green = Color.green(color) / 255.0F;
        float blue = Color.blue(color) / 255.0F;
        GLES20.glClearColor(red * 0.5F, green * 0.5F, blue * 0.5F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (cards == null) {
            return;
        }
        fill.draw(viewWidth, viewHeight, viewWidth / 2.0F, viewHeight / 2.0F, Math.max(viewWidth, viewHeight),
                new float[] {red, green, blue, 1.0F, red * 0.5F, green * 0.5F, blue * 0.5F, 1.0F});
        if (texturesDirty) {
            texturesDirty = false;
            loadTextures();
        }
        if (statusDirty) {
            loadStatus();
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        cards.setViewport(viewWidth, viewHeight);
        cards.setSize(cardWidth, cardHeight);
        int state = model.getState();

        if (state == 0 && logoTexture != null && tiles != null) {
            int width = Math.min(viewWidth * 3 / 5, tiles.getWidth());
            int height = width * tiles.getHeight() / Math.max(1, tiles.getWidth());
            cards.drawFullTexture(logoTexture, (viewWidth - width) / 2, (viewHeight - height) / 2, width, height, 1.0F);
        }
        if (statusTexture != null) {
            cards.drawTexture(margin, margin / 2, statusTexture, 0, 0, statusTexture.getWidth(), statusTexture.getHeight(), 1.0F);
        }

        for (int pile = 0; pile < 4; pile++) {
            Pile foundation = model.getPiles().getPile(pile);
            if (foundation.size() == 0 || winning) {
                cards.drawBadge(foundationX, cardY(pile, 0), 4, 0.5F);
            } else {
                drawFace(foundation.top(), foundationX, cardY(pile, 0), 1.0F);
            }
        }
        for (int column = 0; column < 7; column++) {
            Pile faceUp = model.getPiles().getPile(4 + column);
            Pile hidden = model.getPiles().getPile(11 + column);
            if (dealing || faceUp.size() + hidden.size() == 0) {
                cards.drawBadge(columnX[column], top, 0, 0.5F);
                continue;
            }
            for (int i = 0; i < hidden.size(); i++) {
                cards.drawBack(columnX[column], cardY(11 + column, i), back, 1, 1.0F, 1.0F);
            }
            int last = dragging && pressPile == 4 + column ? pressIndex : faceUp.size();
            for (int i = 0; i < last && i < faceUp.size(); i++) {
                drawFace(faceUp.cardAt(i), columnX[column], cardY(4 + column, i), 1.0F);
            }
        }

        Pile holding = model.getHolding();
        boolean holdingShown = (state == 2 || state == 5) && !moving && holding.size() > 0;
        int cursorX = cardX(cursorPile);
        int cursorY = cursorPile < 4 ? cardY(cursorPile, 0)
                : cardY(cursorPile, Math.max(0, model.getPiles().getPile(cursorPile).size() - 1));
        if (holdingShown) {
            cursorY = restY(cursorPile) - cardHeight / 8;
            for (int i = 0; i < holding.size(); i++) {
                drawFace(holding.cardAt(holding.size() - 1 - i), cursorX, cursorY + i * cardHeight / 4, 1.0F);
            }
        }
        if (!cursorHidden && (state == 1 || state == 2 || state == 5)) {
            cards.drawBadge(cursorX, cursorY, 2, 1.0F);
        }

        // Sprites still waiting lie as a stack, the first to go on top; the moving ones over them.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            if (sprites.get(i).progress <= 0) {
                drawSprite(sprites.get(i));
            }
        }
        for (Sprite sprite : sprites) {
            if (sprite.progress > 0) {
                drawSprite(sprite);
            }
        }

        if (dragging) {
            Pile pile = model.getPiles().getPile(pressPile);
            for (int i = pressIndex; i < pile.size(); i++) {
                cards.drawCard(cardX(pressPile) + dragX, cardY(pressPile, i) + dragY, suitOf(pile.cardAt(i)),
                        rankOf(pile.cardAt(i)), 0, 0, 0.7F, 1.0F);
            }
        }
    }

    private int suitOf(int card) {
        return model.getDeck().getCard(card).suit;
    }

    private int rankOf(int card) {
        return model.getDeck().getCard(card).rank - 1;
    }

    private void drawFace(int card, int x, int y, float alpha) {
        cards.drawCard(x, y, suitOf(card), rankOf(card), 0, 1, alpha, 1.0F);
    }

    private void drawSprite(Sprite sprite) {
        cards.drawRotatedCard(Math.round(sprite.x), Math.round(sprite.y), sprite.angle, suitOf(sprite.card),
                rankOf(sprite.card), 0, back, 1.0F, 1.0F);
    }
}
