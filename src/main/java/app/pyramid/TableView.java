/*
 * Draws a card table with OpenGL ES 2.0 and maps touches to pile indices; its 28 pyramid piles sit
 * in rows centred under an apex card. updateLayout derives the card size and every spacing from
 * the screen size, the density tier and the stored scale, and drawFrame builds each frame from
 * layers: backgroundBuffer holds the table image, frameBuffer caches that image with all piles
 * drawn on it, and overlays for the selected pile, the dealt or flipping cards, the lifted card,
 * the dragged card and the moving card go on top. The inner Animation classes only write shared
 * fields such as flipPoint, flipAngle, stockSlide, wasteSlide, movePoint, moveAlpha, pulseAlpha
 * and the deal arrays, which drawFrame and drawPile read back. GL work started outside drawFrame
 * goes through view.queueEvent. surfaceChanged has to run before drawFrame, because it creates
 * frameBuffer and marks the background for rebuilding.
 */
package app.pyramid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.obvora.patience.ads.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.gl.CardRenderer;
import app.gl.FrameBuffer;
import app.gl.GlProgram;
import app.gl.GlTexture;
import app.gl.GradientFillDrawer;
import app.anim.AnimationSequence;
import app.model.Insets;
import app.model.Offset;
import app.model.Size;

/**
 * The size fields are static, so every instance shares them, and updateLayout replaces them
 * together when it sees the resolution tier change; per-instance fields hold positions that depend
 * on the view size and on side.
 */
public class TableView extends BaseRenderer
{
  /**
   * Card size limits computed for the current orientation and for the rotated one.
   */
  public static int minCardWidth;
  /**
   * Largest of the target card widths for this orientation and for the rotated one; this field and
   * minCardWidthLimit are set only on the tier-5 path of updateLayout, and reloadTextures compares
   * the renderer's maximum size with them to choose atlases.
   */
  public static int maxCardWidth;
  /**
   * Smaller of the two minimum widths that computeCardSize returns for the two orientations.
   */
  public static int minCardWidthLimit;
  /**
   * Texture resolution tier: 3, 4 or 5.
   */
  public static int resolutionTier;
  /**
   * Distance a lifted card is moved right and down from its pile: about 3.3% of the card height,
   * with a floor of 4 px on tier 5 and 2 px on the lower tiers.
   */
  public static int cardOffsetGap;
  /**
   * Spare height derived from the card height and the screen dpi; onDrag raises the dragged card
   * this far above the finger.
   */
  public static int tableMargin;
  /**
   * Sprite indices used by the card renderer.
   */
  private static int markerSprite = 6, arrowUpSprite = 5, arrowDownSprite = 3, fadeSprite = 7;
  /**
   * drawPendingMove keeps its sprite choice in a local and compares it with these indices to
   * choose between drawCard and drawBadge.
   */
  private static int plainSprite = 0, frameSprite = 1;
  /**
   * Gap between the stock and the waste pile, 42% of the card width.
   */
  public static int stockGap;
  /**
   * Vertical step between cards stacked in a column; updateLayout starts it at 30% of the card
   * height and layoutCards can lower it for layout 2 so the stacks fit above the bottom margin.
   */
  public static int stackStep;
  public static int maxStackStep;
  /**
   * Horizontal offset between fanned stock or waste cards. A pile shows size/8+1 fanned cards,
   * with 4 turned into 3, so 0–7 cards show one, 8–15 two and 16–31 three; the same formula is
   * repeated wherever the top fanned card is located.
   */
  public static int fanStep;
  /**
   * Card size in the atlases of the current tier; its aspect ratio turns card widths into heights
   * throughout.
   */
  public static Size baseCardSize;
  /**
   * computeCardSize multiplies a slot width by baseCardSize.width / fullCardSize.width to get a
   * card width.
   */
  public static Size fullCardSize;
  /**
   * On-screen card size: width interpolated between minCardWidth and targetCardWidth by the card
   * scale, height taken from the base aspect ratio.
   */
  public static Size cardSize;
  /**
   * Card size plus the renderer padding on each side; drawDirtyPile uses it as the area it
   * restores from the background.
   */
  public static Size panelSize;
  /**
   * Both components are set to minus the renderer padding in updateLayout, so adding it moves a
   * card position to the padded image corner, and subtracting it gives the padding inset inside an
   * offscreen buffer.
   */
  public static Size shadowOffset;
  /**
   * Third size handed to every createTexture call, halved together with the other two for the 960
   * atlases.
   */
  public static Size largeCardSize;
  /**
   * Offset of a card's shadow, 10% of the card width on both axes; createMoveBuffer adds the same
   * 10% so the offset shadow fits in its buffer.
   */
  public static Size backgroundOffset;
  /**
   * Largest card width that fits the screen (first result of computeCardSize); the drag and move
   * buffers are sized from it so they can hold a card at any scale.
   */
  public static int targetCardWidth;
  public int maxColumnGap;
  /**
   * When set, drawFrame repaints all of frameBuffer from backgroundBuffer and every pile;
   * otherwise it redraws only the stock and waste flagged in pileDirty.
   */
  private boolean boardDirty;
  /**
   * When set, drawFrame rebuilds backgroundBuffer before anything else.
   */
  private boolean backgroundDirty;
  /**
   * Set when a flip starts, so that drawFloatingCards renders the lifted card into moveBuffer once
   * and reuses that texture on every later frame of the flip.
   */
  private boolean floatingDirty;
  /**
   * Rotation in degrees passed to drawRotatedCard for the flipping card or the stock's top card;
   * both CardFlipAnimation and drawPile write it.
   */
  private float flipAngle;
  /**
   * Set when a double flip lands on a non-empty stock; while it is set, drawPile leaves the
   * stock's top slot to drawAllPiles, which draws that card rotated.
   */
  private boolean revealPending;
  /**
   * Waste top card during a stock-to-stock flip; drawAllPiles draws it rotated at flipPoint, and
   * drawPile shows only the waste's empty-pile badge until the flip ends and clears it.
   */
  private Card flippingCard;
  /**
   * Fan progress of the stock during a stock flip, counted in fan slots and negative when the
   * slide runs reversed; drawPile reads it only while stockFlipping is set.
   */
  private float stockSlide;
  /**
   * Fan progress of the waste, with the same sign rule; drawPile treats 0 as a fully spread fan of
   * 3.
   */
  private float wasteSlide;
  /**
   * Card under the finger when it went down; dragRenderTask renders it and onRelease clears it.
   */
  private Card pressedCard;
  /**
   * Opacity of the moving card copy, 0–255, divided by 255 when drawFrame draws it;
   * FadeOutAnimation lowers it.
   */
  private int moveAlpha;
  private int cardFrame;
  /**
   * Back design passed to every drawBack and drawRotatedCard call; updateLayout sets it from
   * settings.tableStyle.
   */
  private int cardBack;
  private GlProgram program;
  private GradientFillDrawer gradient;
  /**
   * Screen-sized table image with the gradient applied; full and partial board repaints copy from
   * it.
   */
  private FrameBuffer backgroundBuffer;
  /**
   * Screen-sized cache of the table with all piles; surfaceChanged recreates it for each surface
   * size.
   */
  private FrameBuffer frameBuffer;
  /**
   * Holds the dragged card; created on first use by dragRenderTask and released on relayout or
   * surface change.
   */
  private FrameBuffer dragBuffer;
  /**
   * Holds the moving or flipping card; created on first use by createMoveBuffer.
   */
  private FrameBuffer moveBuffer;
  private CardRenderer renderer;
  private GlTexture backgroundTexture;
  /**
   * Set by cancelAnimations; animateMoves checks it before starting the next move and ends the
   * chain when it is set.
   */
  private boolean cancelled;
  /**
   * Table layout, in pixels.
   */
  public int topMargin;
  public int leftMargin;
  /**
   * Screen inset plus a few pixels; computeCardSize subtracts it from both sides of the width.
   */
  public int sideMargin;
  /**
   * Top of the bottom row of piles or of the columns; layoutCards sets its final value.
   */
  public int lowerRowY;
  /**
   * x of a card placed flush against the right margin.
   */
  public int rightPileX;
  /**
   * x of the apex card; pilePosition builds every pyramid row symmetrically around it.
   */
  public int pyramidCenterX;
  /**
   * y of the apex row; in portrait it sits below the stock and waste row.
   */
  public int pyramidTop;
  /**
   * x of the first of the eight columns used by layout 2.
   */
  public int columnsLeft;
  /**
   * x of the first of the seven bottom-row slots, six row shifts left of the apex, under the left
   * end of the lowest pyramid row.
   */
  public int bottomRowLeft;
  /**
   * Horizontal shift between one pyramid row and the next; neighbouring cards in a row sit twice
   * this far apart.
   */
  public int rowShift;
  public int maxRowShift;
  /**
   * Space between neighbouring cards in a row, 2 * rowShift minus the card width; it is negative
   * when the cards overlap.
   */
  public int cardGap;
  /**
   * Vertical distance between pyramid rows, capped at maxRowStep, which is 49% of the card height.
   */
  public int rowStep;
  public int maxRowStep;
  /**
   * Vertical gap between rows of piles, 14% of the card height.
   */
  public int rowGap;
  public int columnGap;
  /**
   * Index 0 flags the stock and index 1 the waste for a partial redraw.
   */
  private final boolean[] pileDirty = new boolean[2];
  /**
   * Opacity of the fading badge; it stays 255 outside a pulse.
   */
  private int pulseAlpha = 255;
  /**
   * True while PulseAnimation runs; drawPendingMove then uses the plain badge in place of the
   * framed card.
   */
  private boolean pulsing = false;
  /**
   * Top-left corner where the dragged card texture is drawn.
   */
  private final Offset dragOffset = new Offset(0, 0);
  private boolean dragging = false;
  /**
   * Opacity of the dragged card; it grows from 0 to 0.5 over one card width of finger travel.
   */
  private float dragAlpha = 0.5F;
  /**
   * Top-left corner of the moving card copy, padding included.
   */
  private final Offset movePoint = new Offset(0, 0);
  private boolean moveVisible = false;
  /**
   * Renders the pressed card into the drag buffer.
   */
  private final Runnable dragRenderTask = new Runnable()
  {
    // Runs through view.queueEvent from onPress. It creates dragBuffer on first use, sized for a
    // targetCardWidth card plus the renderer padding, clears it, renders the pressed card inset by
    // the padding, then binds the screen again and restores the screen viewport so later drawing
    // is not affected.
    @Override
    public void run()
    {
      final Card card = pressedCard;
      // onRelease can clear pressedCard before the queued task runs.
      if (card == null) return;
      if (dragBuffer == null)
      {
        int w = targetCardWidth;
        int h = baseCardSize.height * targetCardWidth / baseCardSize.width;
        // The padding depends on the size set, so the renderer is sized to the largest card to
        // read it and then set back to the current card size.
        renderer.setSize(w, h);
        int border = renderer.getPadding();
        renderer.setSize(cardSize.width, cardSize.height);
        dragBuffer = new FrameBuffer(w + 2 * border, h + 2 * border, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
        dragBuffer.create();
      }
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dragBuffer.getId());
      GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      int c = dragBuffer.getTexture().getWidth();
      int a = dragBuffer.getTexture().getHeight();
      GLES20.glViewport(0, 0, c, a);
      renderer.setViewport(c, a);
      // -shadowOffset equals plus the padding, so the card's padded edges land inside the buffer
      // and not at negative coordinates.
      renderer.drawCard(-shadowOffset.width, -shadowOffset.height, card.suit, card.rank - 1, cardFrame,
          plainSprite, 0.7F, 1.0F);
      // The renderer keeps its own viewport, so both the GL viewport and the renderer's are set
      // back to the screen size.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      Size screen = display.screenSize;
      c = screen.width;
      a = screen.height;
      renderer.setViewport(c, a);
      GLES20.glViewport(0, 0, c, a);
    }
  };
  /**
   * Settings object read by updateLayout for the per-orientation card scale and by reloadTextures
   * for the atlas choice; setCardScale writes the scale back.
   */
  private GameSettings settings;
  /**
   * Image drawn centred over the table while the game mode is 0; drawFrame uploads it on first
   * use.
   */
  private Bitmap backgroundBitmap;
  private Paint paint;
  /**
   * Set by markTexturesDirty and by the constructor; the queued texture reload returns at once
   * unless it is set, and clears it when done.
   */
  private boolean texturesDirty;
  /**
   * True from the first applyTransformation of a flip until the flip ends; drawFloatingCards then
   * draws the lifted card from moveBuffer at flipPoint.
   */
  private boolean flipping;
  private final Offset flipPoint;
  /**
   * True from animateTransfer's stock-onto-stock case until the end of its last animation;
   * drawPile then places the stock and waste cards from the slide values.
   */
  private boolean stockFlipping;
  private boolean dealing;
  /**
   * Per-card progress of the dealt column cards. DealAnimation replaces the array at each deal
   * with 7 entries for layout 1 and 24 otherwise; alpha 0 means the card is not shown yet.
   */
  private float[] columnAlpha;
  private float[] columnAngle;
  /**
   * Deal progress of the 28 pyramid cards; entry i belongs to pile i + 1.
   */
  private float[] pileAlpha;
  private float[] pileAngle;
  /**
   * One flip animation reused by every animateTransfer call; configure resets its state before
   * each use.
   */
  private CardFlipAnimation flipAnimation;

  public TableView(PyramidGameView imgs, GameState model, app.model.BaseRenderer displayInfo, GameSettings settings,
      Bitmap background)
  {
    super(imgs, model, displayInfo);
    this.settings = settings;
    backgroundBitmap = background;
    paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(-128);
    paint.setTextSize(display.scaleValue(22));
    paint.setAntiAlias(true);
    paint.setShadowLayer(display.strokeWidth, display.shadowOffset.x, display.shadowOffset.y, Color.BLACK);
    // Resetting the shared tier to -1 makes the next updateLayout see a tier change and build the
    // program, gradient, renderer and textures for this instance.
    resolutionTier = -1;
    texturesDirty = true;
    flipping = false;
    flipPoint = new Offset(0, 0);
    stockFlipping = false;
    dealing = false;
    columnAlpha = new float[7];
    columnAngle = new float[7];
    pileAlpha = new float[28];
    pileAngle = new float[28];
    flipAnimation = new CardFlipAnimation();
  }

  /**
   * Plays one PulseAnimation of 1 s that starts 100 ms from now; animateMoves uses it for a single
   * move from the stock onto itself, and the callback is set on the shared sequence.
   */
  private void playDealAnimation(AnimationSequence.Callback callback)
  {
    Animation a1 = new PulseAnimation();
    a1.setStartTime(System.currentTimeMillis() + 100);
    a1.setDuration(1000);
    a1.setFillEnabled(true);
    a1.setFillBefore(true);
    a1.setInterpolator(new LinearInterpolator());
    sequence.add(a1);
    sequence.setCallback(callback);
    view.setAnimationSequence(sequence);
    sequence.start();
  }

  /**
   * Chains a 400 ms CardMoveAnimation that starts 100 ms from now with a 400 ms FadeOutAnimation,
   * so the moved card copy travels to the destination and then fades out there.
   */
  private void playMoveAnimation(int src, int dst, int delta, AnimationSequence.Callback callback)
  {
    CardMoveAnimation a1 = new CardMoveAnimation();
    Animation a2 = new FadeOutAnimation();
    final Animation.AnimationListener stopAnim = new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(Animation animation)
      {
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        animation.setFillAfter(false);
      }
    };
    a1.configure(src, dst, delta);
    a1.setStartTime(System.currentTimeMillis() + 100);
    a1.setDuration(400);
    a1.setFillEnabled(true);
    a1.setFillBefore(false);
    a1.setFillAfter(true);
    a1.setInterpolator(new LinearInterpolator());
    a1.setAnimationListener(stopAnim);
    sequence.add(a1);
    // The fade starts exactly when the move ends, so the copy never disappears between the two.
    a2.setStartTime(a1.getStartTime() + a1.getDuration());
    a2.setDuration(400);
    a2.setFillEnabled(true);
    a2.setFillBefore(false);
    a2.setInterpolator(new DecelerateInterpolator());
    sequence.add(a2);
    sequence.setCallback(callback);
    view.setAnimationSequence(sequence);
    sequence.start();
  }

  /**
   * Returns the largest and the smallest card width that fit the given screen size.
   */
  private int[] computeCardSize(int width, int height, int orientationMode)
  {
    // The result is {largest width, smallest width}. Width is split into card slots and each slot
    // converted to a card width; the smallest width is three quarters of the largest, or less when
    // the height is tight. The caller may swap width and height to get limits for the rotated
    // screen.
    int[] result = new int[2];
    // Width left after the side margins on both sides.
    float available = width - sideMargin * 2;
    int maxWidth = (int) Math.floor(available / 8.0F * ((float) baseCardSize.width / fullCardSize.width));
    // Width of a card whose height is a sixth of the screen height; it caps the minimum width.
    int heightLimit = (int) (height / 6.0F * ((float) baseCardSize.width / baseCardSize.height));
    int minWidth;
    if (orientationMode == 0)
    {
      // Landscape uses 9 slots. At tier 4 with 1920 x 1080 and sideMargin 4: 1912 / 9 * 92 / 100
      // floors to 195, heightLimit is 1080 / 6 * 92 / 142 = 116, so the result is {195, 116}.
      maxWidth = (int) Math.floor(available / 9.0F * ((float) baseCardSize.width / fullCardSize.width));
      if (game.getLayoutType() == 1)
      {
        // Layout 1 in landscape also needs the card height to fit about 3.74 times into the height
        // below topMargin.
        int rowHeight = (int) ((height - topMargin) / 3.74F);
        maxWidth = Math.min(maxWidth, baseCardSize.width * rowHeight / baseCardSize.height);
      }
      minWidth = Math.min(heightLimit, maxWidth * 3 / 4);
    }
    else
    {
      // Portrait uses 7 slots, except layout 2, which keeps the 8 slots computed above for its
      // eight columns.
      if (game.getLayoutType() != 2)
        maxWidth = (int) Math.floor(available / 7.0F * ((float) baseCardSize.width / fullCardSize.width));
      minWidth = Math.min(heightLimit, maxWidth * 3 / 4);
    }
    result[0] = maxWidth;
    result[1] = minWidth;
    return result;
  }

  private void createMoveBuffer()
  {
    // Replaces moveBuffer with one sized for the largest card: targetCardWidth and its matching
    // height, plus padding on both sides and 10% of the width for the offset shadow. At tier 4
    // with targetCardWidth 195, h = 142 * 195 / 92 = 300 and extra = round(19.5) = 20, giving 215
    // x 320 plus twice the padding.
    if (moveBuffer != null)
      moveBuffer.release();
    int w = targetCardWidth;
    int h = baseCardSize.height * w / baseCardSize.width;
    renderer.setSize(w, h);
    int border = renderer.getPadding();
    renderer.setSize(cardSize.width, cardSize.height);
    int extra = Math.round(w * 0.1F);
    w += 2 * border + extra;
    h += 2 * border + extra;
    moveBuffer = new FrameBuffer(w, h, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
    moveBuffer.create();
  }

  /**
   * Draws the marker of the selected pile.
   */
  private void drawPendingMove()
  {
    final int mode = game.getMode();
    // Only modes 1 and 2 show the marker, only while not frozen and only while the hand is empty.
    if ((mode != 1 && mode != 2) || frozen) return;
    if (game.getHand().size() > 0) return;
    Card c = null;
    boolean z = false;
    int x = 0, y = 0, l = plainSprite;
    Offset p = pilePosition(selectedPile, false);
    CardPile drp = game.getPiles().get(selectedPile);
    int count = drp.size();
    // A non-empty pile gets its top card marked: x moves to the last fan slot of a stock or waste
    // pile, and in layout 2 y moves to the last card of the column with the same spacing drawPile
    // uses.
    if (count > 0)
    {
      c = game.getDeck().getCard(drp.topCard());
      x = p.x; y = p.y;
      if (drp.type() == 3 || drp.type() == 4)
      {
        int fan = count / 8 + 1; if (fan == 4) fan = 3; x += (fan - 1) * fanStep;
      }
      if (game.getLayoutType() == 2 && drp.type() == 2)
        y += (count - 1) * (count == 2 ? Math.min(stackStep * 2, maxStackStep) : stackStep);
      // The framed card is used only while neither highlighting nor pulsing; otherwise the plain
      // badge.
      l = !isHighlighting() && !pulsing ? frameSprite : plainSprite;
      z = true;
    }
    else if (drp.type() == 3)
    {
      // An empty stock pile (type 3) gets the fading badge while highlighting.
      x = p.x; y = p.y;
      l = !isHighlighting() ? arrowUpSprite : fadeSprite;
      z = true;
    }
    // Only frameSprite, plainSprite and fadeSprite lead to a draw call; badge sprite 2 is drawn at
    // full opacity for plainSprite and at pulseAlpha for fadeSprite.
    if (z)
    {
      if (l == frameSprite)
        renderer.drawCard(x, y, c.suit, c.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
      else if (l == plainSprite)
        renderer.drawBadge(x, y, 2, 1.0F);
      else if (l == fadeSprite)
        renderer.drawBadge(x, y, 2, pulseAlpha / 255.0F);
    }
  }

  /**
   * Redraws the stock (0) or waste (1) pile over the cached table background.
   */
  private void drawDirtyPile(int idx)
  {
    // Called by drawFrame with frameBuffer bound, so the pile is repaired inside the cached board.
    PileSet ps = game.getPiles();
    // Slot 1 maps to ps.stock + 1, which relies on the waste index following the stock, matching
    // the pileDirty slots set by invalidatePile.
    int pile = ps.stock + idx;
    Offset p = pilePosition(pile, false);
    // The restored area starts at the padded corner and is one panel wide plus two fan steps,
    // enough for a fan of three cards.
    int x = p.x + shadowOffset.width, y = p.y + shadowOffset.height,
        panelWidth = panelSize.width + 2 * fanStep,
        panelHeight = panelSize.height;
    // Blending is off so the copied background replaces the old pile pixels instead of mixing with
    // them.
    GLES20.glDisable(GLES20.GL_BLEND);
    renderer.drawTexture(x, y, backgroundBuffer.getTexture(), x, y, panelWidth, panelHeight, 1.0F);
    drawPile(pile);
    pileDirty[idx] = false;
  }

  private void drawFloatingCards()
  {
    // Draws the top hand card over the selected pile in modes 2 and 6. Outside a flip it goes
    // straight to the screen. During a flip, the first frame renders it into moveBuffer at the
    // padding inset, and every frame of the flip then draws that texture at flipPoint, so the card
    // is rendered only once per flip.
    int mode = game.getMode();
    if (mode != 2 && mode != 6) return;
    CardPile hand = game.getHand();
    if (hand.size() == 0) return;
    Offset p = pilePosition(selectedPile, true);
    CardPile cp = game.getPiles().get(selectedPile);
    if (cp.type() == 3 || cp.type() == 4)
    {
      // The hand card is counted back into the pile size, so the slot is the one it was lifted
      // from: 7 cards left plus 1 gives 8 / 8 + 1 = 2 slots, one fan step to the right.
      int count = (cp.size() + 1) / 8 + 1; if (count == 4) count = 3;
      p.x += (count - 1) * fanStep;
    }
    // cardOffsetGap puts the lifted card down and to the right of its pile.
    p.x += cardOffsetGap;
    p.y += cardOffsetGap;
    boolean offscreen;
    // The buffer is filled on the first flip frame (floatingDirty) or whenever it does not exist
    // yet; later flip frames only place the cached image.
    if (flipping)
    {
      if (floatingDirty || moveBuffer == null)
      {
        p.x = -shadowOffset.width;
        p.y = -shadowOffset.height;
        offscreen = true;
      }
      else
      {
        p.x = flipPoint.x + shadowOffset.width;
        p.y = flipPoint.y + shadowOffset.height;
        offscreen = false;
      }
    }
    else offscreen = false;
    // The finally block binds the screen, restores the viewport and moves p to flipPoint even if
    // drawing throws, so the rest of the frame goes to the screen.
    try
    {
      if (offscreen)
      {
        if (moveBuffer == null)
          createMoveBuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, moveBuffer.getId());
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlTexture t = moveBuffer.getTexture();
        int w = t.getWidth();
        int h = t.getHeight();
        GLES20.glViewport(0, 0, w, h);
        renderer.setViewport(w, h);
        GLES20.glDisable(GLES20.GL_BLEND);
      }
      else
      {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      }
      // While flipping, the card is drawn once into the buffer and reused afterwards
      if (!flipping || offscreen)
      {
        Card c = game.getDeck().getCard(hand.topCard());
        renderer.drawShadow(p.x + backgroundOffset.width, p.y + backgroundOffset.height, 0);
        renderer.drawCard(p.x, p.y, c.suit, c.rank - 1, cardFrame, plainSprite, 0.7F, 1.0F);
      }
    }
    finally
    {
      if (offscreen)
      {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Size screen = display.screenSize;
        int w = screen.width;
        int h = screen.height;
        renderer.setViewport(w, h);
        GLES20.glViewport(0, 0, w, h);
        floatingDirty = false;
        p.x = flipPoint.x + shadowOffset.width;
        p.y = flipPoint.y + shadowOffset.height;
      }
    }
    if (flipping)
    {
      GlTexture t = moveBuffer.getTexture();
      int w = t.getWidth(), h = t.getHeight();
      GLES20.glEnable(GLES20.GL_BLEND);
      // The buffer texture is drawn with source factor GL_ONE, unlike the GL_SRC_ALPHA blend used
      // when the card is drawn directly.
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      renderer.drawTexture(p.x, p.y, t, 0, 0, w, h, 1.0F);
    }
  }

  private void drawPile(int idx)
  {
    // Draws one pile into the bound framebuffer according to its type: 0 shows its top card, 1 its
    // top card or a back in mode 0, 2 a vertical stack, 3 the fanned stock and 4 the fanned waste.
    PileSet ps = game.getPiles();
    CardPile cp = game.getPiles().get(idx);
    int count = cp.size();
    int type = cp.type();
    Offset p = pilePosition(idx, false);
    if (type == 0)
    {
      if (count > 0)
      {
        Card c = game.getDeck().getCard(cp.topCard());
        renderer.drawCard(p.x, p.y, c.suit, c.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
        return;
      }
    }
    else if (type == 1)
    {
      // Skipped while dealing so the cached board lacks these cards and drawAllPiles can turn them
      // over.
      if (count <= 0 || dealing) return;
      if (game.getMode() == 0)
      {
        renderer.drawBack(p.x, p.y, cardBack, frameSprite, 1.0F, 1.0F);
        return;
      }
      Card c = game.getDeck().getCard(cp.topCard());
      renderer.drawCard(p.x, p.y, c.suit, c.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
      return;
    }
    else if (type == 2)
    {
      if (count > 0 && !dealing)
      {
        int y = p.y;
        for (int i = 0; i < count; ++i)
        {
          if (game.getMode() == 0)
            renderer.drawBack(p.x, y, cardBack, frameSprite, 1.0F, 1.0F);
          else
          {
            Card c = game.getDeck().getCard(cp.cardAt(i));
            renderer.drawCard(p.x, y, c.suit, c.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
          }
          // Two-card stacks use the wider step min(2 * stackStep, maxStackStep), except on the
          // selected pile while cards are in hand; all other sizes use stackStep.
          if (count == 2)
          {
            if (selectedPile == idx && game.getHand().size() > 0)
              y += stackStep;
            else y += Math.min(stackStep * 2, maxStackStep);
          }
          else y += stackStep;
        }
      }
      return;
    }
    else if (type == 3)
    {
      if (count > 0 || (stockFlipping && stockSlide != 0.0F))
      {
        // Stock during a stock flip: the backs are placed from stockSlide. Reversed (negative) on
        // side 0, the arrowUp badge is drawn underneath and slot j appears once |stockSlide|
        // passes shown - 1 - j. With 3 slots and stockSlide -2.5, slot 0 sits half a fan step
        // right of its place and slots 1 and 2 sit in place.
        if (stockFlipping)
        {
          int shown = game.getPiles().get(ps.waste).size() / 8 + 1;
          if (shown == 4) shown = 3;
          int x = p.x, h = fanStep;
          if (stockSlide < 0.0F && side == 0)
            renderer.drawBadge(x, p.y, arrowUpSprite, 1.0F);
          for (int j = 0; j < shown; ++j)
          {
            float step;
            if (stockSlide < 0.0F)
            {
              if (side == 0)
              {
                x = p.x + h * j;
                float visible = Math.abs(stockSlide) - (shown - 1 - j);
                if (visible >= 0.0F && visible <= 1.0F)
                  x = (int) (x + (1.0F - visible) * h);
                if (visible > 0.0F)
                  renderer.drawBack(x, p.y, cardBack, frameSprite, 1.0F, 1.0F);
                continue;
              }
              renderer.drawBack(x, p.y, cardBack, frameSprite, 1.0F, 1.0F);
              // In the other cases each back is drawn at the running x, which then advances by
              // step fan steps, at most one, so the cards bunch together while step is small.
              step = Math.abs(stockSlide) - j - 1.0F;
            }
            else
            {
              renderer.drawBack(x, p.y, cardBack, frameSprite, 1.0F, 1.0F);
              // Forward slide with three slots: step = (stockSlide - 1) / 2, so 1 keeps the cards
              // stacked and 3 spreads them a full step apart; with two slots step = stockSlide -
              // 1, and one slot never moves.
              if (shown > 2)
                step = (stockSlide - 1.0F) / 2.0F;
              else if (shown > 1)
                step = stockSlide - 1.0F;
              else step = 0.0F;
            }
            if (step > 1.0F) x += h;
            else if (step > 0.0F)
              x = (int) (x + step * h);
          }
          return;
        }
        // Normal stock: every fan slot below the top one is drawn as a back.
        int x = p.x;
        int shown = count / 8 + 1;
        if (shown == 4) shown = 3;
        if (game.getMode() == 0)
        {
          for (int i = 0; i < shown; ++i, x += fanStep)
            renderer.drawBack(x, p.y, cardBack, frameSprite, 1.0F, 1.0F);
          return;
        }
        for (int i = 0; i < shown - 1; ++i, x += fanStep)
          renderer.drawBack(x, p.y, cardBack, frameSprite, 1.0F, 1.0F);
        // While the stock is the source pile in modes 2, 6 (variant 1) or 7, flipAngle is set to
        // 180 and the top slot is left to drawAllPiles, as it also is while revealPending is set.
        // A back is still drawn there only when count is above 1 and not a multiple of 8, and a
        // single card falls through to the empty-pile badge.
        if ((game.getMode() == 2 || (game.getMode() == 6 && game.getVariant() == 1) || game.getMode() == 7)
            && game.getSourcePile() == idx)
          flipAngle = 180.0F;
        else if (!revealPending)
        {
          Card c = game.getDeck().getCard(cp.topCard());
          renderer.drawCard(x, p.y, c.suit, c.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
          return;
        }
        if (count % 8 > 0 && count > 1)
        {
          renderer.drawBack(x, p.y, cardBack, frameSprite, 1.0F, 1.0F);
          return;
        }
        if (count != 1) return;
      }
      // Empty stock: the arrowUp badge when canRedeal allows a redeal, the marker badge otherwise.
      if (game.canRedeal())
        renderer.drawBadge(p.x, p.y, arrowUpSprite, 1.0F);
      else
        renderer.drawBadge(p.x, p.y, markerSprite, 1.0F);
      return;
    }
    else if (type == 4)
    {
      // The waste is drawn only while no stock-flip card is in the air.
      if (count > 0 && flippingCard == null)
      {
        int x;
        if (stockFlipping)
        {
          int i = game.getPiles().get(ps.waste).size();
          int shown = i / 8 + 1; if (shown == 4) shown = 3;
          x = p.x;
          // With wasteSlide 0 the fan counts as fully spread (3). Reversed on side 1 mirrors the
          // stock: the arrowDown badge goes underneath and each slot appears once the slide passes
          // it.
          float c = wasteSlide == 0.0F ? 3.0F : Math.abs(wasteSlide);
          int start = i - shown;
          if (start < 0) start = 0;
          int w = fanStep;
          if (wasteSlide < 0.0F && side == 1)
            renderer.drawBadge(p.x, p.y, arrowDownSprite, 1.0F);
          // Only the last `shown` waste cards are drawn; covered ones as frameSprite badges, the
          // top one face up.
          for (int j = start; j < i; ++j)
          {
            Card cd = game.getDeck().getCard(cp.cardAt(j));
            boolean covered = j + 1 < i;
            float step;
            if (wasteSlide < 0.0F)
            {
              if (side != 0)
              {
                x = p.x + w * (j - start);
                float t = c - (shown - 1 - (j - start));
                if (t >= 0.0F && t <= 1.0F)
                  x = (int) (x + (1.0F - t) * w);
                if (t > 0.0F)
                {
                  if (covered)
                    renderer.drawBadge(x, p.y, frameSprite, 1.0F);
                  else renderer.drawCard(x, p.y, cd.suit, cd.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
                }
                continue;
              }
              if (covered)
                renderer.drawBadge(x, p.y, frameSprite, 1.0F);
              else renderer.drawCard(x, p.y, cd.suit, cd.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
              step = c - (j - start) - 1.0F;
            }
            else
            {
              if (covered)
                renderer.drawBadge(x, p.y, frameSprite, 1.0F);
              else renderer.drawCard(x, p.y, cd.suit, cd.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
              if (shown > 2)
                step = (wasteSlide - 1.0F) / 2.0F;
              else if (shown <= 1)
                step = 0.0F;
              else step = wasteSlide - 1.0F;
            }
            if (step > 1.0F) x += w;
            else if (step > 0.0F) x = (int) (x + step * w);
          }
          return;
        }
        x = p.x;
        int shown = count / 8 + 1;
        if (shown == 4) shown = 3;
        if (game.getMode() == 0)
        {
          for (int i = 0; i < shown; ++i, x += fanStep)
            renderer.drawBack(x, p.y, cardBack, frameSprite, 1.0F, 1.0F);
          return;
        }
        // Normal waste: covered fan slots as frameSprite badges and the top card face up.
        for (int i = 0; i < shown - 1; ++i, x += fanStep)
          renderer.drawBadge(x, p.y, frameSprite, 1.0F);
        Card c = game.getDeck().getCard(cp.topCard());
        renderer.drawCard(x, p.y, c.suit, c.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
        return;
      }
    }
    else return;
    // Reached by an empty type-0 pile, and by the waste when it is empty or while flippingCard is
    // set.
    renderer.drawBadge(p.x, p.y, arrowDownSprite, 1.0F);
  }

  /**
   * Draws the cards that are animated on top of the cached table: dealt cards, the flipping card
   * and the top of the stock pile.
   */
  private void drawAllPiles()
  {
    // During a deal the cached board lacks these cards, so each visible one is drawn here from its
    // angle and alpha: a negative angle goes through drawRotatedCard, and angle 0 draws it face
    // up.
    if (dealing)
    {
      PileSet ps = game.getPiles();
      for (int i = 0; i < columnAngle.length; ++i)
      {
        if (columnAlpha[i] == 0.0F) continue;
        // Column entries run across the 8 columns and then down: entry i is row i / 8 of column
        // firstColumn + i % 8, so entry 13 is the second card of column firstColumn + 5. Layout 1
        // draws the top card of each of its 7 columns.
        int idx = ps.firstColumn + i % 8;
        Offset p = pilePosition(idx, false);
        int cardId;
        if (game.getLayoutType() == 1)
          cardId = game.getPiles().get(idx).topCard();
        else
        {
          int row = i / 8;
          cardId = game.getPiles().get(idx).cardAt(row);
          p.y += row * stackStep;
        }
        Card c = game.getDeck().getCard(cardId);
        float angle = columnAngle[i];
        if (angle < 0.0F)
          renderer.drawRotatedCard(p.x, p.y, angle, c.suit, c.rank - 1, cardFrame, cardBack, 1.0F, 1.0F);
        else renderer.drawCard(p.x, p.y, c.suit, c.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
      }
      for (int i = 0; i < 28; ++i)
      {
        if (pileAlpha[i] == 0.0F) continue;
        // Pyramid entry i belongs to pile i + 1; pile 0 is the separate corner pile.
        int idx = i + 1;
        Offset p = pilePosition(idx, false);
        Card c = game.getDeck().getCard(game.getPiles().get(idx).topCard());
        float angle = pileAngle[i];
        // pileAlpha is passed only to rotated draws; once its angle reaches 0 the card is drawn
        // opaque.
        if (angle < 0.0F)
          renderer.drawRotatedCard(p.x, p.y, angle, c.suit, c.rank - 1, cardFrame, cardBack, 1.0F, pileAlpha[i]);
        else renderer.drawCard(p.x, p.y, c.suit, c.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
      }
    }
    else if (flippingCard != null)
    {
      renderer.drawRotatedCard(flipPoint.x, flipPoint.y, flipAngle, flippingCard.suit, flippingCard.rank - 1, cardFrame,
          cardBack, 1.0F, 1.0F);
      return;
    }
    // The stock top card is drawn turning only in modes 2, 6 (any variant but 2) and 7, and only
    // while the stock is the source pile or revealPending is set.
    if (game.getMode() != 2 && game.getMode() != 6 && game.getMode() != 7)
      return;
    if (game.getMode() == 6 && game.getVariant() == 2) return;
    PileSet ps = game.getPiles();
    int stock = ps.stock;
    if (game.getSourcePile() != stock && !revealPending) return;
    CardPile cp = ps.get(stock);
    if (cp.size() > 0)
    {
      Offset p = pilePosition(ps.stock, false);
      int shown = cp.size() / 8 + 1;
      if (shown == 4) shown = 3;
      p.x += (shown - 1) * fanStep;
      Card c = game.getDeck().getCard(cp.topCard());
      renderer.drawRotatedCard(p.x, p.y, flipAngle, c.suit, c.rank - 1, cardFrame, cardBack, 1.0F, 1.0F);
    }
    // Mode 7 also draws the hand's top card turning at flipPoint.
    if (game.getMode() == 7)
    {
      Card c = game.getDeck().getCard(game.getHand().topCard());
      renderer.drawRotatedCard(flipPoint.x, flipPoint.y, flipAngle, c.suit, c.rank - 1, cardFrame, cardBack, 1.0F, 1.0F);
    }
  }

  private void createBackgroundTexture()
  {
    // Called from drawFrame. It draws display.background through a temporary texture into a new
    // screen-sized framebuffer with blending off, blends the gradient over it, binds the screen
    // again and deletes the temporary texture; the result is the source for every board repaint.
    if (backgroundBuffer != null)
      backgroundBuffer.release();
    Size screen = display.screenSize;
    int w = screen.width;
    int h = screen.height;
    backgroundBuffer = new FrameBuffer(w, h, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
    backgroundBuffer.create();
    GlTexture t = new GlTexture(display.background, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
    t.upload();
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, backgroundBuffer.getId());
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    GLES20.glDisable(GLES20.GL_BLEND);
    renderer.drawFullTexture(t, 0, 0, w, h, 1.0F);
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    float height = h;
    // Darken the lower part of the table
    gradient.draw(w, h, w * 0.5F, height * 0.9F, height * 1.1F,
        new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F});
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    t.deleteTexture();
    Log.i("BACKGROUND", "Created@" + backgroundBuffer.getTexture().getTextureId() + "(" + w + "," + h + ")");
  }

  private void layoutCards()
  {
    // Places the bottom row and the pyramid rows vertically and needs card size, margins, rowGap
    // and pyramidTop from updateLayout. The height between the pyramid top and the bottom row,
    // less a card height and a gap, is split into six row steps for the seven rows.
    int type = game.getLayoutType();
    int height = viewHeight();
    int available;
    int inset;
    if (type != 1)
    {
      if (type == 2)
      {
        inset = display.ready ? display.marginY : 0;
        // Layout 2 first sizes the column step so two card heights and eight steps fit below the
        // pyramid, then puts lowerRowY where a column with that overlap ends at the bottom margin.
        stackStep = (height - inset - cardSize.height * 2 + shadowOffset.height - rowGap - pyramidTop) / 8;
        if (stackStep > maxStackStep)
          stackStep = maxStackStep;
        lowerRowY = height - cardSize.height - stackStep * 2 + shadowOffset.height
            - (display.ready ? display.marginY : 0);
        available = lowerRowY - cardSize.height - rowGap - pyramidTop;
      }
      else
      {
        // Layouts other than 1 and 2 put lowerRowY at the bottom margin and subtract topMargin in
        // place of rowGap.
        lowerRowY = height - (display.ready ? display.marginY : 0);
        available = lowerRowY - cardSize.height - topMargin - pyramidTop;
      }
    }
    else
    {
      lowerRowY = height - cardSize.height + shadowOffset.height - (display.ready ? display.marginY : 0);
      available = lowerRowY - cardSize.height - rowGap - pyramidTop;
    }
    int step = available / 6;
    if (step > maxRowStep)
    {
      rowStep = maxRowStep;
      // When the step would exceed maxRowStep it is capped and lowerRowY moves up by half the
      // unused height. With card height 142, maxRowStep 70, pyramidTop 10, rowGap 20 and lowerRowY
      // 772, the leftover is 772 - 582 - 10 = 180 and lowerRowY becomes 682.
      lowerRowY = lowerRowY - (lowerRowY - (maxRowStep * 6 + cardSize.height + rowGap) - pyramidTop) / 2;
    }
    else rowStep = step;
  }

  @Override
  public void surfaceCreated(GL10 gl, EGLConfig config)
  {
    // Reloads the GPU resources of whichever objects exist; they are null before the first
    // updateLayout. Framebuffers are rebuilt by surfaceChanged.
    if (program != null)
      program.load();
    if (gradient != null)
      gradient.init();
    if (renderer != null)
      renderer.init();
    if (backgroundTexture != null)
      backgroundTexture.upload();
  }

  @Override
  public void surfaceDestroyed()
  {
    // program, gradient and renderer are used without null checks, so updateLayout must have
    // created them. The three screen and card buffers are nulled so later code recreates them.
    program.release();
    gradient.release();
    if (backgroundTexture != null)
      backgroundTexture.deleteTexture();
    if (backgroundBuffer != null)
      backgroundBuffer.release();
    renderer.release();
    if (frameBuffer != null)
    {
      frameBuffer.release();
      frameBuffer = null;
    }
    if (moveBuffer != null)
    {
      moveBuffer.release();
      moveBuffer = null;
    }
    if (dragBuffer != null)
    {
      dragBuffer.release();
      dragBuffer = null;
    }
  }

  @Override
  public void markTexturesDirty()
  {
    // Without this flag the queued texture reload returns at once.
    texturesDirty = true;
  }

  @Override
  public void onPress(int x, int y)
  {
    // Hit-tests with header set; 100 means no pile. The card image is rendered through
    // view.queueEvent because rendering it issues GL calls.
    int index = pileAt(x, y, true);
    if (index == 100) return;
    CardPile cp = game.getPiles().get(index);
    if (cp.size() > 0)
      pressedCard = game.getDeck().getCard(cp.topCard());
    if (pressedCard != null) view.queueEvent(dragRenderTask);
  }

  @Override
  public void setCardBack(int back)
  {
    cardBack = back;
  }

  /** The card frame style that drawCard is given: the settings' timerMode, stored from version 7. */
  public void setOptionEnabled(int frame)
  {
    cardFrame = frame;
  }

  @Override
  public void invalidateBackground()
  {
    backgroundDirty = true;
    invalidateBoard(true);
  }

  @Override
  public void invalidateBoard(boolean render)
  {
    // Ignored while the view has no width, so no repaint is requested before layout.
    if (viewWidth() == 0) return;
    boardDirty = true;
    if (render)
      requestRender();
  }

  @Override
  public void invalidatePile(int idx)
  {
    // Stock and waste get partial redraws; any other pile marks the whole board, since
    // drawDirtyPile handles only those two.
    PileSet ps = game.getPiles();
    if (idx == ps.stock)
      pileDirty[0] = true;
    else if (idx == ps.waste)
      pileDirty[1] = true;
    else boardDirty = true;
  }

  @Override
  public void relayout(boolean releaseBuffers)
  {
    // Layout runs at once, while the buffer release goes through view.queueEvent like the rest of
    // the GL work; the buffers are recreated at the new size when next needed.
    updateLayout();
    if (releaseBuffers) view.queueEvent(new Runnable()
    {
      @Override
      public void run()
      {
        if (moveBuffer != null)
        {
          moveBuffer.release();
          moveBuffer = null;
        }
        if (dragBuffer != null)
        {
          dragBuffer.release();
          dragBuffer = null;
        }
      }
    });
  }

  @Override
  public float setCardScale(float n)
  {
    // The scale the base class actually applies is stored per orientation, scoreOffset for
    // landscape and scoreScale for portrait, so updateLayout can restore it after a rotation.
    float nf = super.setCardScale(n);
    if (orientation == 0)
      settings.scoreOffset = nf;
    else settings.scoreScale = nf;
    updateLayout();
    invalidateBoard(true);
    return nf;
  }

  @Override
  public void onRelease(int w, int h)
  {
    // Ends any drag, sets cancelled so animateMoves starts no further move, and stops a running
    // sequence.
    super.onRelease(w, h);
    pressedCard = null;
    endDrag();
    cancelAnimations();
    if (sequence.isRunning())
      sequence.stop();
  }

  @Override
  public void cancelAnimations()
  {
    cancelled = true;
  }

  /**
   * Loads the card atlases matching the resolution tier and the card face settings.
   */
  @Override
  public void reloadTextures()
  {
    // The work runs through view.queueEvent. Tier 5 may load a 1920 atlas, a 960 atlas or both;
    // tier 4 loads one 960 atlas and tier 3 the 480 one. An optional second set goes to
    // setSnapshotTextures.
    view.queueEvent(new Runnable()
    {
      @Override
      public void run()
      {
        if (!texturesDirty) return;
        GlTexture.BitmapProvider provider = new GlTexture.BitmapProvider()
        {
          private final Resources resources = display.activity.getResources();

          @Override
          public Bitmap load(int id)
          {
            return display.decodeResource(resources, id);
          }
        };
        // The old atlases are dropped and a collection is requested before the new bitmaps are
        // decoded.
        renderer.setSnapshotTextures(null, null);
        renderer.setTextures(null, null);
        System.gc();
        int tier = resolutionTier;
        if (tier == 5)
        {
          final int[] classicCard = new int[] { 0, R.raw.jqk_classic_en_1920, R.raw.jqk_classic_fr_1920 };
          final int[] largeCard = new int[] { R.raw.jqk_simple_1920, R.raw.jqk_large_en_1920, R.raw.jqk_large_fr_1920 };
          final int[] classicCard960 = new int[] { 0, R.raw.jqk_classic_en_960, R.raw.jqk_classic_fr_960 };
          final int[] largeCard960 = new int[] { R.raw.jqk_simple_960, R.raw.jqk_large_en_960, R.raw.jqk_large_fr_960 };
          int[] t = new int[1];
          GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, t, 0);
          // The 1920 atlases are used only when GL_MAX_TEXTURE_SIZE is at least 2048; every branch
          // leaves atlasHigh at 0 otherwise.
          boolean isHighEnd = t[0] >= 2048;
          int lang = settings.cardStyle;
          int atlasHigh, faceHigh, atlasLow, faceLow;
          int altAtlasHigh = 0, altFaceHigh = 0, altAtlasLow = 0, altFaceLow = 0;
          // classicCard[0] is 0, but these branches run only when cardStyle is not 0, so that
          // entry is never read. tableColor 2 or cardStyle 0 takes the large-face branch below.
          if (settings.tableColor != 2 && settings.cardStyle != 0)
          {
            if (settings.tableColor != 1)
            {
              if (isHighEnd)
              {
                int width = renderer.getMaxSize();
                // The renderer's maximum size picks the faces: up to minCardWidthLimit classic
                // only, from maxCardWidth up large only, in between classic as primary with large
                // as the snapshot set. From half the base width up, the classic 960 atlas is
                // skipped and the snapshot set gains a 1920 atlas.
                if (width > minCardWidthLimit)
                {
                  if (width < maxCardWidth)
                  {
                    if (width >= baseCardSize.width / 2)
                    {
                      faceHigh = classicCard[lang];
                      altFaceHigh = largeCard[lang];
                      altFaceLow = largeCard960[lang];
                      altAtlasHigh = R.raw.ato10_large_1920;
                      atlasHigh = R.raw.ato10_classic_1920;
                      atlasLow = 0;
                      faceLow = 0;
                      altAtlasLow = R.raw.ato10_large_960;
                    }
                    else
                    {
                      faceHigh = classicCard[lang];
                      faceLow = classicCard960[lang];
                      altFaceLow = largeCard960[lang];
                      atlasHigh = R.raw.ato10_classic_1920;
                      atlasLow = R.raw.ato10_classic_960;
                      altAtlasLow = R.raw.ato10_large_960;
                    }
                  }
                  else
                  {
                    faceHigh = largeCard[lang];
                    faceLow = largeCard960[lang];
                    atlasHigh = R.raw.ato10_large_1920;
                    atlasLow = R.raw.ato10_large_960;
                  }
                }
                else
                {
                  faceHigh = classicCard[lang];
                  faceLow = classicCard960[lang];
                  atlasHigh = R.raw.ato10_classic_1920;
                  atlasLow = R.raw.ato10_classic_960;
                }
              }
              else
              {
                faceLow = classicCard960[lang];
                altFaceLow = largeCard960[lang];
                atlasLow = R.raw.ato10_classic_960;
                atlasHigh = 0;
                altAtlasLow = R.raw.ato10_large_960;
                faceHigh = 0;
              }
            }
            else
            {
              if (isHighEnd)
              {
                faceHigh = classicCard[lang];
                atlasHigh = R.raw.ato10_classic_1920;
              }
              else
              {
                faceHigh = 0;
                atlasHigh = 0;
              }
              faceLow = classicCard960[lang];
              atlasLow = R.raw.ato10_classic_960;
            }
          }
          else
          {
            if (isHighEnd)
            {
              faceHigh = largeCard[lang];
              atlasHigh = R.raw.ato10_large_1920;
            }
            else
            {
              faceHigh = 0;
              atlasHigh = 0;
            }
            faceLow = largeCard960[lang];
            atlasLow = R.raw.ato10_large_960;
          }
          // Low atlases are created with half of every size.
          Object lowSquare = null;
          if (atlasLow != 0)
            lowSquare = renderer.createTexture(atlasLow, faceLow, provider, baseCardSize.width / 2,
                baseCardSize.height / 2, fullCardSize.width / 2, fullCardSize.height / 2,
                largeCardSize.width / 2, largeCardSize.height / 2);
          Object primary;
          Object secondary;
          // With a high atlas it becomes primary and the low one secondary; otherwise the low one
          // is primary with no secondary.
          if (atlasHigh != 0)
          {
            primary = renderer.createTexture(atlasHigh, faceHigh, provider, baseCardSize.width, baseCardSize.height,
                fullCardSize.width, fullCardSize.height, largeCardSize.width, largeCardSize.height);
            secondary = lowSquare;
          }
          else
          {
            secondary = null;
            primary = lowSquare;
          }
          renderer.setTextures(primary, secondary);
          if (altAtlasLow != 0)
          {
            Object altPrimary = renderer.createTexture(altAtlasLow, altFaceLow, provider, baseCardSize.width / 2,
                baseCardSize.height / 2, fullCardSize.width / 2, fullCardSize.height / 2,
                largeCardSize.width / 2, largeCardSize.height / 2);
            Object altSecondary = null;
            // When a high snapshot atlas exists the pair is reordered so it is primary and the low
            // one secondary, as in the main set.
            if (altAtlasHigh != 0)
            {
              Object altHigh = renderer.createTexture(altAtlasHigh, altFaceHigh, provider, baseCardSize.width,
                  baseCardSize.height, fullCardSize.width, fullCardSize.height, largeCardSize.width,
                  largeCardSize.height);
              altSecondary = altPrimary;
              altPrimary = altHigh;
            }
            renderer.setSnapshotTextures(altPrimary, altSecondary);
          }
        }
        else if (tier == 4)
        {
          final int[] classicCard = new int[] { 0, R.raw.jqk_classic_en_960, R.raw.jqk_classic_fr_960 };
          final int[] largeCard = new int[] { R.raw.jqk_simple_960, R.raw.jqk_large_en_960, R.raw.jqk_large_fr_960 };
          int idJQK, atlas, alternateAtlas, alternateJQK;
          // tableColor 2 or cardStyle 0 selects the large faces; tableColor 1 the classic ones
          // without a snapshot set; any other value classic with a large snapshot set.
          if (settings.tableColor != 2 && settings.cardStyle != 0)
          {
            if (settings.tableColor != 1)
            {
              idJQK = classicCard[settings.cardStyle];
              alternateJQK = largeCard[settings.cardStyle];
              atlas = R.raw.ato10_classic_960;
              alternateAtlas = R.raw.ato10_large_960;
            }
            else
            {
              idJQK = classicCard[settings.cardStyle];
              atlas = R.raw.ato10_classic_960;
              alternateAtlas = 0;
              alternateJQK = 0;
            }
          }
          else
          {
            idJQK = largeCard[settings.cardStyle];
            atlas = R.raw.ato10_large_960;
            alternateAtlas = 0;
            alternateJQK = 0;
          }
          renderer.setTextures(renderer.createTexture(atlas, idJQK, provider, baseCardSize.width, baseCardSize.height,
              fullCardSize.width, fullCardSize.height, largeCardSize.width, largeCardSize.height), null);
          if (alternateJQK != 0)
          {
            renderer.setSnapshotTextures(renderer.createTexture(alternateAtlas, alternateJQK, provider,
                baseCardSize.width, baseCardSize.height, fullCardSize.width, fullCardSize.height,
                largeCardSize.width, largeCardSize.height), null);
          }
        }
        else if (tier == 3)
        {
          // cardStyle indexes a three-entry table here, so it must be 0, 1 or 2.
          int idJQK = (new int[] { R.raw.jqk_480, R.raw.jqk_en_480, R.raw.jqk_fr_480 })[settings.cardStyle];
          renderer.setTextures(renderer.createTexture(R.raw.ato10_480, idJQK, provider, baseCardSize.width,
              baseCardSize.height, fullCardSize.width, fullCardSize.height, largeCardSize.width,
              largeCardSize.height), null);
        }
        // Cleared after loading, so further calls before the next markTexturesDirty do nothing.
        texturesDirty = false;
      }
    });
  }

  @Override
  public void animateDeal(AnimationSequence.Callback callback)
  {
    // DealAnimation sets its own 2 s duration in its constructor; the start is 100 ms from now.
    Animation a1 = new DealAnimation();
    a1.setStartTime(System.currentTimeMillis() + 100);
    a1.setFillEnabled(true);
    a1.setFillBefore(true);
    a1.setInterpolator(new LinearInterpolator());
    sequence.add(a1);
    sequence.setCallback(callback);
    view.setAnimationSequence(sequence);
    sequence.start();
  }

  @Override
  public void animateMoves(final CardStack s, final int[] deltas, final AnimationSequence.Callback callback)
  {
    // Plays the moves in s one after another. The callback starts at index -1 and is called once
    // directly; each call takes the next move and passes itself as that move's sequence callback,
    // until the moves run out or cancelled is set. Then frozen is restored, a render is requested
    // and the caller's callback runs. deltas needs an entry for every move.
    final AnimationSequence.Callback anim = new AnimationSequence.Callback()
    {
      private int i = -1;
      private Move mod = new Move(0, 0, 0);
      boolean wasFrozen = frozen;

      @Override
      public void onComplete(AnimationSequence seq)
      {
        if (++i < s.size() && !cancelled)
        {
          s.copyAt(i, mod);
          // A single move from the stock onto itself only pulses the stock
          if (s.size() == 1 && mod.from == mod.to && mod.from == game.getPiles().stock)
          {
            // For a single stock move the pulse runs; when it completes the index becomes 1, the
            // chain ends and frozen is restored to its earlier value.
            playDealAnimation(this);
            return;
          }
          // Frozen is set at the first move only and restored once at the end.
          if (i == 0) wasFrozen = !setFrozen(true);
          playMoveAnimation(mod.from, mod.to, deltas[i], this);
          return;
        }
        setFrozen(wasFrozen);
        requestRender();
        callback.onComplete(seq);
      }

      @Override
      public void onAbort(AnimationSequence seq)
      {
      }
    };
    cancelled = false;
    anim.onComplete(sequence);
  }

  @Override
  public void animateTransfer(int src, int dst, boolean vertical, AnimationSequence.Callback callback)
  {
    // A stock-onto-itself transfer flips a card between stock and waste, with optional 108 ms fan
    // slides around a 450 ms flip; any other transfer is one flip of 180 ms, or 360 ms when the
    // card also turns over.
    final PileSet ps = game.getPiles();
    int stock = ps.stock;
    if (src == stock && dst == stock)
    {
      // While set, drawPile places stock and waste cards from stockSlide and wasteSlide.
      stockFlipping = true;
      // Attached to whichever animation ends the transfer; it resets the stock slide, redraws both
      // piles, ends the stock-flip state and detaches itself.
      final Animation.AnimationListener postSlide = new Animation.AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
          stockSlide = 0.0F;
          invalidatePile(ps.stock);
          invalidatePile(ps.waste);
          stockFlipping = false;
          animation.setAnimationListener(null);
        }
      };
      // Fan slots of the waste; the slides run only when there is more than one.
      int count = game.getPiles().get(ps.waste).size() / 8 + 1;
      if (count == 4) count = 3;
      long start = System.currentTimeMillis();
      // Vertical: the stock fan folds back first, the flip runs from stock to waste (configure's
      // reversed flag is vertical), then the waste fan opens forward. Otherwise the waste folds
      // back, the flip runs from waste to stock and the stock fan opens.
      if (vertical)
      {
        if (count > 1)
        {
          CardSlideAnimation a1 = new CardSlideAnimation();
          a1.configure(3, false, 0);
          a1.setReversed(true);
          a1.setStartTime(start);
          a1.setDuration(108);
          a1.setFillEnabled(true);
          a1.setFillBefore(false);
          a1.setInterpolator(new LinearInterpolator());
          sequence.add(a1);
          // The flip starts when the fold ends.
          start += a1.getDuration();
        }
        else
        {
          stockSlide = 0.0F;
          invalidatePile(ps.stock);
        }
        flipAnimation.configure(src, dst, vertical, false);
        flipAnimation.setStartTime(start);
        flipAnimation.setDuration(450);
        flipAnimation.setFillEnabled(true);
        flipAnimation.setFillBefore(false);
        flipAnimation.setInterpolator(new LinearInterpolator());
        sequence.add(flipAnimation);
        if (count <= 1)
          flipAnimation.setAnimationListener(postSlide);
        else
        {
          CardSlideAnimation slide = new CardSlideAnimation();
          slide.configure(4, vertical, 0);
          slide.setStartTime(flipAnimation.getStartTime() + flipAnimation.getDuration());
          slide.setDuration(108);
          slide.setFillEnabled(true);
          slide.setFillBefore(false);
          slide.setInterpolator(new LinearInterpolator());
          slide.setAnimationListener(postSlide);
          sequence.add(slide);
        }
      }
      else
      {
        if (count > 1)
        {
          CardSlideAnimation a1 = new CardSlideAnimation();
          a1.configure(4, vertical, 0);
          a1.setReversed(true);
          a1.setStartTime(start);
          a1.setDuration(108);
          a1.setFillEnabled(true);
          a1.setFillBefore(false);
          a1.setInterpolator(new LinearInterpolator());
          sequence.add(a1);
          start += a1.getDuration();
        }
        else
        {
          stockSlide = 0.0F;
          invalidatePile(ps.waste);
        }
        flipAnimation.configure(src, dst, vertical, false);
        flipAnimation.setStartTime(start);
        flipAnimation.setDuration(450);
        flipAnimation.setFillEnabled(true);
        flipAnimation.setFillBefore(false);
        flipAnimation.setInterpolator(new LinearInterpolator());
        sequence.add(flipAnimation);
        if (count <= 1)
          flipAnimation.setAnimationListener(postSlide);
        else
        {
          CardSlideAnimation slide = new CardSlideAnimation();
          slide.configure(3, true, 0);
          slide.setStartTime(flipAnimation.getStartTime() + flipAnimation.getDuration());
          slide.setDuration(108);
          slide.setFillEnabled(true);
          slide.setFillBefore(false);
          slide.setInterpolator(new LinearInterpolator());
          slide.setAnimationListener(postSlide);
          sequence.add(slide);
        }
      }
    }
    else
    {
      // The card turns over when it leaves or reaches the stock pile
      boolean doubleFlip = src == stock && ps.get(src).size() > 0 && game.getSourcePile() == ps.stock
          || dst == ps.stock && game.getPiles().get(dst).size() > 0
          && (game.getSourcePile() == ps.stock || vertical);
      // Mode 6 variant 2 never turns the card over, and mode 7 always does.
      if (game.getMode() == 6)
      {
        if (game.getVariant() == 2) doubleFlip = false;
      }
      else if (game.getMode() == 7)
        doubleFlip = true;
      int duration = doubleFlip ? 360 : 180;
      flipAnimation.configure(src, dst, vertical, doubleFlip);
      flipAnimation.setStartTime(System.currentTimeMillis());
      flipAnimation.setDuration(duration);
      flipAnimation.setFillEnabled(true);
      flipAnimation.setFillBefore(false);
      flipAnimation.setInterpolator(new LinearInterpolator());
      sequence.add(flipAnimation);
    }
    sequence.setCallback(callback);
    view.setAnimationSequence(sequence);
    sequence.start();
  }

  /**
   * Returns the top-left of pile cardIndex. In layout 2 with header set, the y of a column is that
   * of its top card, or for the source pile the slot just past it.
   */
  @Override
  public Offset pilePosition(int cardIndex, boolean header)
  {
    int y;
    Offset p = new Offset(0, 0);
    // Pile 0 sits in the top corner opposite the stock and waste.
    if (cardIndex == 0)
    {
      p.x = side == 0 ? rightPileX : leftMargin;
      y = topMargin;
    }
    else if (cardIndex < 29) // pyramid rows
    {
      // The row is the last COLUMN_START entry not above cardIndex, and delta is the position in
      // that row. Cards in a row are 2 * rowShift apart and the row starts idx * rowShift left of
      // pyramidCenterX, so each row is centred: in row 2 the card with delta 1 lands exactly on
      // pyramidCenterX.
      int idx = -1;
      while (cardIndex >= GameState.COLUMN_START[idx + 1])
        idx++;
      int delta = cardIndex - GameState.COLUMN_START[idx];
      p.x = pyramidCenterX - rowShift * idx + delta * (cardSize.width + cardGap);
      y = pyramidTop + idx * rowStep;
    }
    else if (game.getLayoutType() != 2)
    {
      if (cardIndex == game.getPiles().stock)
      {
        // On side 1 the stock sits two fan steps left of rightPileX, so its three-slot fan ends at
        // rightPileX; the waste is one card plus stockGap further left.
        p.x = side == 0 ? leftMargin : rightPileX - fanStep * 2;
        y = topMargin;
      }
      else if (cardIndex != game.getPiles().waste)
      {
        // Bottom-row piles follow firstColumn in order, spaced like pyramid cards.
        p.x = bottomRowLeft + (cardIndex - game.getPiles().firstColumn) * (cardSize.width + cardGap);
        y = lowerRowY;
      }
      else
      {
        p.x = side == 0 ? leftMargin + cardSize.width + stockGap : rightPileX - fanStep * 2 - cardSize.width - stockGap;
        y = topMargin;
      }
    }
    else
    {
      p.x = columnsLeft + (cardIndex - game.getPiles().firstColumn) * (cardSize.width + columnGap);
      p.y = lowerRowY;
      if (!header) return p;
      int count = game.getPiles().get(cardIndex).size();
      int offset;
      // For the source pile the offset is one step past the top card (3 cards give 3 steps); other
      // piles end at their top card (3 cards give 2 steps). Two cards on another pile, or one card
      // on the source pile, use the wide gap min(2 * stackStep, maxStackStep).
      if (game.getSourcePile() == cardIndex)
        offset = count != 1 ? count * stackStep : Math.min(stackStep * 2, maxStackStep);
      else
        offset = count != 2 ? (count - 1) * stackStep : Math.min(stackStep * 2, maxStackStep);
      y = p.y + offset;
    }
    p.y = y;
    return p;
  }

  @Override
  public void onTap(int x, int y)
  {
    pileAt(x, y, true);
  }

  @Override
  public void onDrag(int x, int y)
  {
    // Dragging exists only in mode 1; the first move starts a drag only if the press point was
    // over a pile, and plays sound 3.
    if (game.getMode() == 1)
    {
      if (!dragging)
      {
        Offset p = view.getPointerPressedPoint();
        if (pileAt(p.x, p.y, true) == 100) return;
        view.getSound().play(3);
      }
      // The card is centred under the finger and raised by tableMargin.
      dragOffset.x = x - cardSize.width / 2;
      dragOffset.y = y - cardSize.height / 2 - tableMargin;
      dragging = true;
      Offset p = view.getPointerPressedPoint();
      int delta = Math.max(Math.abs(p.x - x), Math.abs(p.y - y));
      // With card width 100 and 40 px of travel the opacity is 0.2; from 100 px on it stays 0.5.
      if (delta <= cardSize.width) dragAlpha = delta * 0.5F / cardSize.width;
      else dragAlpha = 0.5F;
      requestRenderNow();
    }
  }

  @Override
  public void endDrag()
  {
    dragging = false;
  }

  /**
   * Returns the pile under (x, y), or 100 for none. Layout 0 tests only stock and waste, layout 1
   * those plus the seven bottom slots, layout 2 the eight columns. If nothing matched, the seven
   * slot piles the game reports are tried, then pile 0. With header set, an empty bottom slot or
   * column gives 100, as does a point below a column's stack.
   */
  @Override
  public int pileAt(int x, int y, boolean header)
  {
    int outDst;
    Insets p;
    int type = game.getLayoutType();
    if (type != 0)
    {
      if (type != 1)
      {
        if (type != 2)
          outDst = 100;
        else
        {
          p = new Insets(columnsLeft, lowerRowY, cardSize.width * 8 + columnGap * 7, viewHeight() - lowerRowY);
          if (BaseRenderer.contains(x, y, p))
          {
            // Moving the left edge back by half a gap makes the division split at the middle of
            // each gap: with columnsLeft 10, card width 100 and gap 20, x 125 gives (125 - 0) /
            // 120 = 1, the second column.
            p.left -= columnGap / 2;
            outDst = game.getPiles().firstColumn + (x - p.left) / (columnGap + cardSize.width);
            if (header)
            {
              int count = game.getPiles().get(outDst).size();
              if (count == 0 || p.top + (cardSize.height + (count - 1) * stackStep) < y)
                outDst = 100;
            }
          }
          else outDst = 100;
        }
      }
      else
      {
        // The stock and waste rectangle is split at the middle of stockGap; side 0 has the stock
        // on the left, side 1 on the right.
        if (side == 0)
          p = new Insets(leftMargin, topMargin, cardSize.width * 2 + stockGap, cardSize.height);
        else
          p = new Insets(rightPileX - fanStep * 2 - cardSize.width - stockGap, topMargin,
              cardSize.width * 2 + stockGap + fanStep * 2, cardSize.height);
        if (!BaseRenderer.contains(x, y, p))
        {
          Insets row = new Insets(bottomRowLeft, lowerRowY, cardSize.width * 7 + cardGap * 6, viewHeight() - lowerRowY);
          if (BaseRenderer.contains(x, y, row))
          {
            row.left -= cardGap / 2;
            outDst = game.getPiles().firstColumn + (x - row.left) / (cardGap + cardSize.width);
            if (header && game.getPiles().get(outDst).size() == 0)
              outDst = 100;
          }
          else outDst = 100;
        }
        else if (side == 0 ? x < p.left + cardSize.width + stockGap / 2 : x >= p.left + cardSize.width + stockGap / 2)
          outDst = game.getPiles().stock;
        else outDst = game.getPiles().waste;
      }
    }
    else if (side == 0)
    {
      p = new Insets(leftMargin, topMargin, cardSize.width * 2 + stockGap, cardSize.height);
      if (BaseRenderer.contains(x, y, p))
        outDst = x >= p.left + cardSize.width + stockGap / 2 ? game.getPiles().waste : game.getPiles().stock;
      else outDst = 100;
    }
    else
    {
      p = new Insets(rightPileX - fanStep * 2 - cardSize.width - stockGap, topMargin,
          cardSize.width * 2 + stockGap + fanStep * 2, cardSize.height);
      if (BaseRenderer.contains(x, y, p))
        outDst = x < p.left + cardSize.width + stockGap / 2 ? game.getPiles().waste : game.getPiles().stock;
      else outDst = 100;
    }
    if (outDst == 100)
    {
      // Slot hit boxes are one card plus one gap wide, starting half a gap left of the slot.
      p = new Insets(0, 0, cardSize.width + cardGap, cardSize.height);
      for (int i = 0; i < 7; ++i)
      {
        if (!game.hasSlotPile(i)) continue;
        int e = game.getSlotPile(i);
        Offset o = pilePosition(e, false);
        p.left = o.x - cardGap / 2;
        p.top = o.y;
        if (BaseRenderer.contains(x, y, p))
        {
          outDst = e;
          break;
        }
      }
    }
    if (outDst == 100 && BaseRenderer.contains(x, y, side == 0
        ? new Insets(rightPileX, topMargin, cardSize.width, cardSize.height)
        : new Insets(leftMargin, topMargin, cardSize.width, cardSize.height)))
      outDst = 0;
    return outDst;
  }

  /**
   * Computes every size and position from the screen. sizeClass picks the tier; when it differs
   * from the previous one, the static sizes are reset to that tier's atlas values and the GL
   * objects are rebuilt, so the first call after the constructor always rebuilds. The card size is
   * then interpolated by the stored scale and every spacing derived from it, before the horizontal
   * positions and layoutCards.
   */
  @Override
  protected void updateLayout()
  {
    super.updateLayout();
    int t = resolutionTier; int space;
    // Orientation 0 is landscape.
    orientation = display.screenSize.width > display.screenSize.height ? 0 : 1;
    int px = display.sizeClass;
    if (px >= 5)
    {
      resolutionTier = 5;
      if (t != resolutionTier)
      {
        TableView.cardSize = new Size(184, 284);
        TableView.baseCardSize = new Size(184, 284);
        TableView.panelSize = new Size(200, 300);
        TableView.fullCardSize = new Size(200, 300);
        TableView.shadowOffset = new Size(0, 0);
        TableView.largeCardSize = new Size(228, 328);
        TableView.backgroundOffset = new Size(20, 20);
      }
      topMargin = 8;
      sideMargin = 8;
      if (display.ready)
      {
        topMargin = display.marginY + 8;
        sideMargin = display.marginX + 8;
      }
      // Margins are set first because computeCardSize reads sideMargin and topMargin. The second
      // call swaps width and height to get limits for the rotated screen.
      int[] s = computeCardSize(display.screenSize.width, display.screenSize.height, orientation);
      targetCardWidth = s[0]; minCardWidth = s[1];
      int[] cs = computeCardSize(display.screenSize.height, display.screenSize.width, orientation == 1 ? 0 : 1);
      maxCardWidth = Math.max(targetCardWidth, cs[0]);
      minCardWidthLimit = Math.min(minCardWidth, cs[1]);
      float fx;
      // A negative stored scale means none is stored yet, and 1 is used.
      if (orientation == 0)
        fx = settings.scoreOffset < 0.0F ? super.setCardScale(1.0F) : super.setCardScale(settings.scoreOffset);
      else
        fx = settings.scoreScale < 0.0F ? super.setCardScale(1.0F) : super.setCardScale(settings.scoreScale);
      // All three tiers derive spacing the same way; only the pixel floors differ (fanStep 8, 5 or
      // 3, cardOffsetGap 4, 2 or 2).
      cardSize.width = minCardWidth + Math.round((targetCardWidth - minCardWidth) * fx);
      cardSize.height = baseCardSize.height * cardSize.width / baseCardSize.width;
      backgroundOffset.width = Math.round(cardSize.width * 0.1F);
      backgroundOffset.height = backgroundOffset.width;
      maxRowShift = Math.round(cardSize.width * 0.7F);
      maxColumnGap = Math.round(cardSize.width * 0.28F);
      rowGap = Math.round(cardSize.height * 0.14F);
      stockGap = Math.round(cardSize.width * 0.42F);
      // stackStep starts at its maximum; layoutCards may lower it.
      stackStep = maxStackStep = Math.round(cardSize.height * 0.3F);
      fanStep = Math.max(8, Math.round(cardSize.height * 0.044F));
      topMargin = Math.max(topMargin, Math.round(cardSize.height * 0.036F));
      leftMargin = Math.max(sideMargin, Math.round(cardSize.height * 0.036F));
      cardOffsetGap = Math.max(4, Math.round(cardSize.height * 0.0333F));
      // While cards take at most 80% of dpi, the table gains a margin of half the unused
      // share, capped at a third of a card height. dpi 1000 and height 239 give min(79, 280)
      // = 79.
      float ratio = (float) cardSize.height / display.dpi;
      space = !(ratio > 0.8F) ? Math.min(cardSize.height / 3,
          (int) Math.round((0.8 - ratio) * display.dpi) / 2) : 0;
    }
    else if (px >= 3)
    {
      resolutionTier = 4;
      if (t != resolutionTier)
      {
        TableView.cardSize = new Size(92, 142);
        TableView.baseCardSize = new Size(92, 142);
        TableView.panelSize = new Size(100, 150);
        TableView.fullCardSize = new Size(100, 150);
        TableView.shadowOffset = new Size(0, 0);
        TableView.largeCardSize = new Size(114, 164);
        TableView.backgroundOffset = new Size(10, 10);
      }
      topMargin = 4;
      sideMargin = 4;
      if (display.ready)
      {
        topMargin = display.marginY + 4;
        sideMargin = display.marginX + 4;
      }
      int[] s = computeCardSize(display.screenSize.width, display.screenSize.height, orientation);
      targetCardWidth = s[0]; minCardWidth = s[1];
      float fx;
      if (orientation == 0)
        fx = settings.scoreOffset < 0.0F ? super.setCardScale(1.0F) : super.setCardScale(settings.scoreOffset);
      else
        fx = settings.scoreScale < 0.0F ? super.setCardScale(1.0F) : super.setCardScale(settings.scoreScale);
      // With minCardWidth 116, targetCardWidth 195 and scale 0.5: 116 + round(39.5) = 156 wide,
      // and 142 * 156 / 92 = 240 high.
      cardSize.width = minCardWidth + Math.round((targetCardWidth - minCardWidth) * fx);
      cardSize.height = baseCardSize.height * cardSize.width / baseCardSize.width;
      backgroundOffset.width = Math.round(cardSize.width * 0.1F);
      backgroundOffset.height = backgroundOffset.width;
      maxRowShift = Math.round(cardSize.width * 0.7F);
      maxColumnGap = Math.round(cardSize.width * 0.28F);
      rowGap = Math.round(cardSize.height * 0.14F);
      stockGap = Math.round(cardSize.width * 0.42F);
      stackStep = maxStackStep = Math.round(cardSize.height * 0.3F);
      fanStep = Math.max(5, Math.round(cardSize.height * 0.044F));
      topMargin = Math.max(topMargin, Math.round(cardSize.height * 0.036F));
      leftMargin = Math.max(sideMargin, Math.round(cardSize.height * 0.036F));
      cardOffsetGap = Math.max(2, Math.round(cardSize.height * 0.0333F));
      float ratio = (float) cardSize.height / display.dpi;
      space = !(ratio > 0.8F) ? Math.min(cardSize.height / 3,
          (int) Math.round((0.8 - ratio) * display.dpi) / 2) : 0;
    }
    else
    {
      resolutionTier = 3;
      if (t != resolutionTier)
      {
        TableView.cardSize = new Size(46, 71);
        TableView.baseCardSize = new Size(46, 71);
        TableView.panelSize = new Size(50, 75);
        TableView.fullCardSize = new Size(50, 75);
        TableView.shadowOffset = new Size(0, 0);
        TableView.largeCardSize = new Size(56, 82);
        TableView.backgroundOffset = new Size(5, 5);
      }
      topMargin = 2;
      sideMargin = 2;
      if (display.ready)
      {
        topMargin = display.marginY + 2;
        sideMargin = display.marginX + 2;
      }
      int[] s = computeCardSize(display.screenSize.width, display.screenSize.height, orientation);
      targetCardWidth = s[0]; minCardWidth = s[1];
      float fx;
      if (orientation == 0)
        fx = settings.scoreOffset < 0.0F ? super.setCardScale(1.0F) : super.setCardScale(settings.scoreOffset);
      else
        fx = settings.scoreScale < 0.0F ? super.setCardScale(1.0F) : super.setCardScale(settings.scoreScale);
      cardSize.width = minCardWidth + Math.round((targetCardWidth - minCardWidth) * fx);
      cardSize.height = baseCardSize.height * cardSize.width / baseCardSize.width;
      backgroundOffset.width = Math.round(cardSize.width * 0.1F);
      backgroundOffset.height = backgroundOffset.width;
      maxRowShift = Math.round(cardSize.width * 0.7F);
      maxColumnGap = Math.round(cardSize.width * 0.28F);
      rowGap = Math.round(cardSize.height * 0.14F);
      stockGap = Math.round(cardSize.width * 0.42F);
      stackStep = maxStackStep = Math.round(cardSize.height * 0.3F);
      fanStep = Math.max(3, Math.round(cardSize.height * 0.044F));
      topMargin = Math.max(topMargin, Math.round(cardSize.height * 0.036F));
      leftMargin = Math.max(sideMargin, Math.round(cardSize.height * 0.036F));
      cardOffsetGap = Math.max(2, Math.round(cardSize.height * 0.0333F));
      float ratio = (float) cardSize.height / display.dpi;
      space = !(ratio > 0.8F) ? Math.min(cardSize.height / 3,
          (int) Math.round((0.8 - ratio) * display.dpi) / 2) : 0;
    }
    tableMargin = space;
    // On a tier change the old GL objects are released and new ones built; the texture load is
    // only queued, while the program, gradient and renderer are initialised here.
    if (t != resolutionTier)
    {
      if (program != null)
        program.release();
      if (gradient != null)
        gradient.release();
      if (renderer != null)
        renderer.release();
      try
      {
        switch (resolutionTier)
        {
          case 5:
            program = new GlProgram(display.activity);
            gradient = new GradientFillDrawer(display.activity);
            renderer = new CardRenderer(display.activity, display.dpi);
            // reloadTextures only hands its work to view.queueEvent.
            reloadTextures();
            program.load();
            gradient.init();
            renderer.init();
            break;
          case 4:
            program = new GlProgram(display.activity);
            gradient = new GradientFillDrawer(display.activity);
            renderer = new CardRenderer(display.activity, display.dpi);
            reloadTextures();
            program.load();
            gradient.init();
            renderer.init();
            break;
          case 3:
            program = new GlProgram(display.activity);
            gradient = new GradientFillDrawer(display.activity);
            renderer = new CardRenderer(display.activity, display.dpi);
            reloadTextures();
            program.load();
            gradient.init();
            renderer.init();
            break;
        }
      }
      catch (Exception ex) {}
      // Frame style and card back are applied again from settings for the new renderer.
      setOptionEnabled(settings.timerMode);
      setCardBack(settings.tableStyle);
    }
    renderer.setSize(cardSize.width, cardSize.height);
    // shadowOffset becomes minus the padding for the current card size.
    shadowOffset.width = -renderer.getPadding();
    shadowOffset.height = -renderer.getPadding();
    panelSize.width = cardSize.width - 2 * shadowOffset.width;
    panelSize.height = cardSize.height - 2 * shadowOffset.height;
    int width = viewWidth(), height = viewHeight();
    // In landscape the pyramid's left limit leaves one panel width beside the left margin.
    int tableX = orientation == 0 ? leftMargin + panelSize.width : leftMargin;
    this.rightPileX = width - cardSize.width - leftMargin;
    this.lowerRowY = height;
    this.pyramidCenterX = (width - cardSize.width) / 2;
    this.pyramidTop = orientation == 0 ? topMargin : topMargin + panelSize.height + rowGap;
    // Six row shifts reach from the apex to the left end of the bottom row. Portrait 1080 wide
    // with card 156 and leftMargin 4: centre 462, shift 458 / 6 = 76 (below maxRowShift 109),
    // cardGap = 152 - 156 = -4, so cards in a row overlap by 4 px.
    int shift = (pyramidCenterX - tableX) / 6;
    if (shift > maxRowShift) shift = maxRowShift;
    rowShift = shift;
    cardGap = shift * 2 - cardSize.width;
    maxRowStep = Math.round(cardSize.height * 0.49F);
    if (orientation == 1)
    {
      // Portrait spreads the eight columns across the width with at most maxColumnGap between them
      // and centres them.
      int freeColumnWidth = (width - (2 * leftMargin + 8 * cardSize.width)) / 7;
      columnGap = freeColumnWidth < maxColumnGap ? freeColumnWidth : maxColumnGap;
      columnsLeft = (width - (8 * cardSize.width + 7 * columnGap)) / 2;
    }
    else
    {
      // Landscape layout 2 moves the pyramid half a panel left on side 0 and right on side 1; the
      // columns start under the left end of the bottom pyramid row, one column further left on
      // side 1.
      if (game.getLayoutType() == 2)
        pyramidCenterX = side == 0 ? pyramidCenterX - panelSize.width / 2 : pyramidCenterX + panelSize.width / 2;
      columnGap = cardGap;
      columnsLeft = pyramidCenterX - rowShift * 6;
      if (side == 1) columnsLeft -= cardSize.width + columnGap;
    }
    if (orientation == 0 && game.getLayoutType() == 1)
    {
      // Landscape layout 1 centres the pyramid between pile 0 and the waste; pilePosition for
      // these two piles reads only fields already set above.
      this.pyramidCenterX = Math.abs(pilePosition(0, false).x - pilePosition(game.getPiles().waste, false).x) / 2;
      this.pyramidCenterX += (side == 0 ? pilePosition(game.getPiles().waste, false) : pilePosition(0, false)).x;
    }
    bottomRowLeft = pyramidCenterX - rowShift * 6;
    // layoutCards runs last because it needs pyramidTop, rowGap, cardSize and maxRowStep.
    layoutCards();
  }

  @Override
  public boolean isAnimating()
  {
    return flipping || moveVisible || dealing;
  }

  @Override
  public boolean isDragging()
  {
    return dragging;
  }

  @Override
  public void onViewShown()
  {
  }

  /**
   * Brings frameBuffer up to date (full repaint or only dirty stock and waste), copies it to the
   * screen without blending, then draws the overlays in this order, each covering the ones before.
   * Needs frameBuffer from surfaceChanged and, for a full repaint, backgroundBuffer, which
   * surfaceChanged marks for rebuilding.
   */
  @Override
  public void drawFrame(GL10 gl)
  {
    int mode = game.getMode();
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    Size scr = display.screenSize;
    int w = scr.width, h = scr.height;
    if (backgroundDirty)
    {
      backgroundDirty = false;
      createBackgroundTexture();
    }
    if (boardDirty)
    {
      boardDirty = false;
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getId());
      GLES20.glDisable(GLES20.GL_BLEND);
      renderer.drawTexture(0, 0, backgroundBuffer.getTexture(), 0, 0, w, h, 1.0F);
      for (int i = 0, count = game.getPiles().count; i < count; ++i)
        drawPile(i);
      // The full repaint already drew stock and waste, so their flags are cleared.
      for (int i = 0; i < pileDirty.length; ++i)
        pileDirty[i] = false;
    }
    else
    {
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getId());
      for (int i = 0; i < pileDirty.length; ++i)
        if (pileDirty[i])
          drawDirtyPile(i);
    }
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GLES20.glDisable(GLES20.GL_BLEND);
    renderer.drawTexture(0, 0, frameBuffer.getTexture(), 0, 0, w, h, 1.0F);
    drawPendingMove();
    drawAllPiles();
    drawFloatingCards();
    // Dragged card
    if (dragging && dragBuffer != null)
    {
      int c = dragBuffer.getTexture().getWidth(), a = dragBuffer.getTexture().getHeight();
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      renderer.drawTexture(dragOffset.x, dragOffset.y, dragBuffer.getTexture(), 0, 0, c, a, dragAlpha);
    }
    // Moving card
    if (moveVisible && moveBuffer != null)
    {
      GlTexture t = moveBuffer.getTexture();
      int c = t.getWidth(), a = t.getHeight();
      float alpha = moveAlpha / 255.0F;
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      renderer.drawTexture(movePoint.x, movePoint.y, t, 0, 0, c, a, alpha);
    }
    // Mode 0 shows backgroundBitmap centred above everything; its texture is made on first use and
    // deleted in the first frame of another mode.
    if (mode == 0)
    {
      if (backgroundTexture == null)
      {
        backgroundTexture = new GlTexture(backgroundBitmap, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
        backgroundTexture.upload();
      }
      int c = backgroundTexture.getWidth();
      int a = backgroundTexture.getHeight();
      int x = (w - c) / 2;
      int y = (h - a) / 2;
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      renderer.drawTexture(x, y, backgroundTexture, 0, 0, c, a, 1.0F);
    }
    else if (backgroundTexture != null)
    {
      backgroundTexture.deleteTexture();
      backgroundTexture = null;
    }
  }

  @Override
  public void onViewPaused()
  {
  }

  @Override
  public void onViewResumed()
  {
  }

  /**
   * Layout runs first so the card size is current; the drag and move buffers depend on it and are
   * dropped, and frameBuffer is rebuilt at the surface size. invalidateBackground already requests
   * a render; the second call only marks the board.
   */
  @Override
  public void surfaceChanged(GL10 gl, int width, int height)
  {
    updateLayout();
    GLES20.glViewport(0, 0, width, height);
    renderer.setViewport(width, height);
    if (moveBuffer != null)
    {
      moveBuffer.release();
      moveBuffer = null;
    }
    if (dragBuffer != null)
    {
      dragBuffer.release();
      dragBuffer = null;
    }
    if (frameBuffer != null)
    {
      frameBuffer.release();
      frameBuffer = null;
    }
    frameBuffer = new FrameBuffer(width, height);
    frameBuffer.create();
    Log.i("FRAME BUFFER", "Created@" + frameBuffer.getId() + "(" + width + "," + height + ")");
    invalidateBackground();
    invalidateBoard(false);
  }

  /**
   * Moves a card between two piles. A move from the stock onto itself flips the stock
   * to the waste pile (or back).
   */
  private class CardFlipAnimation extends Animation implements Animation.AnimationListener
  {
    /**
     * Caller's listener. setAnimationListener is overridden to store it here while the animation
     * stays its own listener and forwards each event.
     */
    Animation.AnimationListener listener;
    private int fromIndex, toIndex;
    /**
     * flippedSide is true when a double flip starts from the stock, false when it ends on it.
     */
    private boolean reversed, doubleFlip, flippedSide;
    private final Offset startPos = new Offset(0, 0), endPos = new Offset(0, 0);

    public CardFlipAnimation()
    {}

    public void configure(int src, int dst, boolean reversed, boolean doubleFlip)
    {
      fromIndex = src;
      toIndex = dst;
      this.reversed = reversed;
      this.doubleFlip = doubleFlip;
      // Registering through super is needed because the override would only store the listener.
      revealPending = false;
      super.setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
      PileSet ps = game.getPiles();
      // Stock flip: only x moves. The angle runs 0 to 180 on side 0 and 0 to -180 on side 1;
      // reversed, it runs 180 to 0 and 180 to 360.
      if (fromIndex == toIndex && fromIndex == ps.stock)
      {
        if (side == 0)
        {
          if (!reversed)
          {
            flipPoint.x = (int) (startPos.x + (endPos.x - startPos.x) * interpolatedTime);
            flipAngle = 180 * interpolatedTime;
          }
          else
          {
            flipPoint.x = (int) (startPos.x + (endPos.x - startPos.x) * interpolatedTime);
            flipAngle = 180 + 180 * (-interpolatedTime);
          }
        }
        else
        {
          if (!reversed)
          {
            flipPoint.x = (int) (startPos.x + (endPos.x - startPos.x) * interpolatedTime);
            flipAngle = 180 * (-interpolatedTime);
          }
          else
          {
            flipPoint.x = (int) (startPos.x + (endPos.x - startPos.x) * interpolatedTime);
            flipAngle = 180 + 180 * interpolatedTime;
          }
        }
      }
      else
      {
        // Double flip: time is doubled. Leaving the stock, the card travels in the first half and
        // then holds; arriving at the stock, it holds first and travels in the second half. At t
        // 0.25, it2 is 0.5 when leaving and 0 when arriving.
        float it2 = doubleFlip ? interpolatedTime * 2 : interpolatedTime;
        if (doubleFlip)
        {
          if (!flippedSide) it2 -= 1.0F;
          it2 = it2 > 1.0F ? 1.0F : it2;
          it2 = it2 < 0.0F ? 0.0F : it2;
          if (side == 0)
          {
            // Side 0 runs 0 to -180 when arriving and 180 to 360 when leaving; side 1 runs 0 to
            // 180 and 180 to 0.
            flipAngle = !flippedSide ? 180.0F * (-interpolatedTime) :
                180.0F + 180.0F * interpolatedTime;
          }
          else
          {
            if (!flippedSide) flipAngle = 180.0F * interpolatedTime;
            else flipAngle = 180.0F + 180.0F * (-interpolatedTime);
          }
        }
        flipPoint.x = (int) (startPos.x + (endPos.x - startPos.x) * it2);
        flipPoint.y = (int) (startPos.y + (endPos.y - startPos.y) * it2);
        if (game.getMode() == 7)
        {
          // Mode 7 eases x with (1 - cos(pi * it2)) / 2, slow at both ends: it2 0.5 gives half the
          // distance and 0.25 about 15%.
          flipPoint.x = startPos.x + (int) ((endPos.x - startPos.x) / 2.0F * (1 - Math.cos(Math.PI * it2)));
        }
      }
      // Set on every frame, so drawFloatingCards switches to the buffered card from the first
      // frame on.
      flipping = true;
    }

    @Override
    public void onAnimationStart(final Animation animation)
    {
      if (listener != null) listener.onAnimationStart(animation);
      PileSet ps = game.getPiles();
      // Reversed runs from the stock's top fan slot (offset on side 0) to the waste, starting at
      // 180 degrees; otherwise from the waste's top fan slot (offset on side 1) to the stock,
      // starting at 360. The waste's top card is the one drawn turning in both.
      if (fromIndex == toIndex && fromIndex == ps.stock)
      {
        view.getSound().play(8);
        if (reversed)
        {
          Offset po = pilePosition(ps.stock, false);
          startPos.x = po.x; startPos.y = po.y;
          if (side == 0)
          {
            int count = game.getPiles().get(ps.waste).size();
            count = count / 8 + 1;
            if (count == 4) count = 3;
            startPos.x += (count - 1) * fanStep;
          }
          po = pilePosition(ps.waste, false);
          endPos.x = po.x; endPos.y = po.y;
          flipAngle = 180.0F;
        }
        else
        {
          Offset po = pilePosition(ps.waste, false);
          startPos.x = po.x; startPos.y = po.y;
          if (side == 1)
          {
            int count = game.getPiles().get(ps.waste).size();
            count = count / 8 + 1;
            if (count == 4) count = 3;
            startPos.x += (count - 1) * fanStep;
          }
          po = pilePosition(ps.stock, false);
          endPos.x = po.x; endPos.y = po.y;
          flipAngle = 360.0F;
        }
        flippingCard = game.getDeck().getCard(game.getPiles().get(ps.waste).topCard());
      }
      else
      {
        CardPile cp = game.getPiles().get(fromIndex);
        CardPile cpDst = game.getPiles().get(toIndex);
        Offset po = pilePosition(fromIndex, true);
        // Start positions carry the lifted-card offset except in mode 7; fanned piles count the
        // hand cards back in to find the slot.
        if (game.getMode() != 7)
        {
          startPos.x = po.x + cardOffsetGap;
          startPos.y = po.y + cardOffsetGap;
        }
        else
        {
          startPos.x = po.x;
          startPos.y = po.y;
        }
        if (cp.type() == 3 || cp.type() == 4)
        {
          int count = cp.size() + game.getHand().size();
          count = count / 8 + 1; if (count == 4) count = 3;
          startPos.x += (count - 1) * fanStep;
        }

        po = pilePosition(toIndex, true);
        endPos.x = po.x;
        endPos.y = po.y;
        // A type-0 destination keeps its plain position; others get the lifted offset only for
        // control type 0 outside mode 7.
        if (cpDst.type() != 0)
        {
          if (view.getControlType() == 0 && game.getMode() != 7)
          {
            endPos.x += cardOffsetGap;
            endPos.y += cardOffsetGap;
          }
          if (cpDst.type() == 3 || cpDst.type() == 4)
          {
            int count = cpDst.size() + game.getHand().size();
            count = count / 8 + 1; if (count == 4) count = 3;
            endPos.x += (count - 1) * fanStep;
          }
        }
        // A double flip from a non-empty stock starts at 180 degrees; one onto a non-empty stock
        // starts at 360 and sets revealPending so drawPile leaves the stock top to drawAllPiles.
        // Mode 7 takes these paths even for an empty pile.
        if (doubleFlip)
        {
          if (cp.type() == 3 && (cp.size() > 0 || game.getMode() == 7))
          {
            flippedSide = true;
            flipAngle = 180.0F;
          }
          else if (cpDst.type() == 3 && (cpDst.size() > 0 || game.getMode() == 7))
          {
            flippedSide = false;
            flipAngle = 360.0F;
            revealPending = true;
          }
          view.getSound().play(7);
        }
        else view.getSound().play(4);
      }
      // floatingDirty makes drawFloatingCards render the lifted card into moveBuffer again for
      // this flip.
      flipPoint.x = startPos.x; flipPoint.y = startPos.y; floatingDirty = true;
    }

    @Override
    public void onAnimationRepeat(final Animation animation)
    {
      if (listener != null) listener.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationEnd(final Animation animation)
    {
      revealPending = false; flipping = false;
      setTargetPile(toIndex);
      PileSet ps = game.getPiles();
      if (fromIndex == toIndex && fromIndex == ps.stock)
      {
        // Clears the stock-flip state so the waste is drawn normally again.
        flippingCard = null; wasteSlide = 0.0F;
      }
      if (listener != null) listener.onAnimationEnd(animation);
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener)
    {
      this.listener = listener;
    }
  }

  /**
   * Slides the fanned cards of the stock (slot 3) or the waste (slot 4) pile.
   */
  private class CardSlideAnimation extends Animation implements Animation.AnimationListener
  {
    Animation.AnimationListener listener;
    /**
     * baseOffset and distance are recomputed in onAnimationStart from the waste fan; the distance
     * given to configure is replaced there.
     */
    private int slot, baseOffset;
    private boolean forward, reversed;
    private int distance;

    public CardSlideAnimation()
    {
    }

    /**
     * @param slot 3 is the stock pile, 4 is the waste pile.
     * @param forward Left to right.
     */
    public void configure(int slot, boolean forward, int distance)
    {
      this.slot = slot;
      this.forward = forward;
      this.distance = distance;
      super.setAnimationListener(this);
    }

    public void setReversed(boolean reversed)
    {
      this.reversed = reversed;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
      PileSet ps = game.getPiles();
      int index;
      if (slot == 4)
      {
        // Forward over three slots gives 1 + 2t, so 2 at half time; reversed negates the value.
        wasteSlide = forward ? (baseOffset + distance * interpolatedTime) :
          baseOffset - distance * interpolatedTime;
        if (reversed) wasteSlide *= -1.0F;
        index = ps.waste;
      }
      else
      {
        stockSlide = forward ? (baseOffset + distance * interpolatedTime) :
          baseOffset - distance * interpolatedTime;
        if (reversed) stockSlide *= -1.0F;
        index = ps.stock;
      }
      invalidatePile(index);
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
      if (listener != null) listener.onAnimationStart(animation);
      PileSet ps = game.getPiles();
      int count = game.getPiles().get(ps.waste).size();
      count = count / 8 + 1; if (count == 4) count = 3;
      // Forward runs from 1 to the slot count, backward from the count down to 1; stock and waste
      // both use the waste's slot count.
      if (slot == 4)
      {
        if (forward)
        {
          baseOffset = 1;
          distance = count > 1 ? count - 1 : 0;
        }
        else
        {
          distance = count > 1 ? count - 1 : 0;
          baseOffset = count;
        }
        wasteSlide = baseOffset;
      }
      else
      {
        if (forward)
        {
          baseOffset = 1;
          distance = count > 1 ? count - 1 : 0;
        }
        else
        {
          distance = count > 1 ? count - 1 : 0;
          baseOffset = count;
        }
        stockSlide = baseOffset;
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
      if (listener != null) listener.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
      PileSet ps = game.getPiles();
      int index;
      if (slot == 4)
      {
        if (wasteSlide != 0.0F)
        {
          wasteSlide = forward ? baseOffset + distance : baseOffset - distance;
          if (reversed) wasteSlide *= -1.0F;
        }
        index = ps.waste;
      }
      else
      {
        // The stock ends at the forward end value, or at 0 after a backward run; the waste keeps
        // its end value unless it was already 0.
        stockSlide = forward ? baseOffset + distance : 0.0F;
        if (reversed) stockSlide *= -1.0F;
        index = ps.stock;
      }
      invalidatePile(index);
      if (listener != null) listener.onAnimationEnd(animation);
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener)
    {
      this.listener = listener;
    }
  }

  /**
   * Moves a copy of the top card of one pile to another pile.
   */
  private class CardMoveAnimation extends Animation implements Animation.AnimationListener
  {
    /**
     * The drawTask below runs through view.queueEvent: it renders the source pile's top card and
     * its shadow into moveBuffer at the padding inset, binds the screen again, sets start and end
     * positions (the top fan slot for stock and waste) and shows the copy at the start. Only
     * source pile types 1 to 4 are rendered and get a new start.
     */
    Animation.AnimationListener listener;
    private int fromIndex, toIndex, gameMode;
    private final Offset startPos = new Offset(0, 0), endPos = new Offset(0, 0);
    private final Runnable drawTask = new Runnable()
    {
      @Override
      public void run()
      {
        if (moveBuffer == null) createMoveBuffer();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, moveBuffer.getId());
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int c = moveBuffer.getTexture().getWidth();
        int a = moveBuffer.getTexture().getHeight();
        GLES20.glViewport(0, 0, c, a);
        renderer.setViewport(c, a);

        CardPile cp = game.getPiles().get(fromIndex);
        CardPile cpDst = game.getPiles().get(toIndex);

        Offset po = pilePosition(fromIndex, true);
        int type = cp.type();
        if (type == 1 || type == 2 || type == 3 || type == 4)
        {
          if (type == 1 || type == 2)
            startPos.x = po.x;
          else
          {
            int count = cp.size();
            count = count / 8 + 1; if (count == 4) count = 3;
            startPos.x = po.x + fanStep * (count - 1);
          }
          startPos.y = po.y;
          Card cd = game.getDeck().getCard(cp.topCard());
          int offX = -shadowOffset.width, offY = -shadowOffset.height;
          renderer.drawShadow(backgroundOffset.width + offX, backgroundOffset.height + offY, 0);
          renderer.drawCard(offX, offY, cd.suit, cd.rank - 1, cardFrame, frameSprite, 1.0F, 1.0F);
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Size screen = display.screenSize;
        c = screen.width;
        a = screen.height;
        renderer.setViewport(c, a);
        GLES20.glViewport(0, 0, c, a);

        po = pilePosition(toIndex, true);
        type = cpDst.type();
        if (type != 3 && type != 4)
          endPos.x = po.x;
        else
        {
          int count = cpDst.size();
          count = count / 8 + 1; if (count == 4) count = 3;
          endPos.x = po.x + fanStep * (count - 1);
        }
        endPos.y = po.y;

        movePoint.x = startPos.x;
        movePoint.y = startPos.y;
        moveAlpha = 255;
        moveVisible = true;
      }
    };

    public void configure(int src, int dst, int delta)
    {
      fromIndex = src;
      toIndex = dst;
      super.setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
      // shadowOffset shifts the padded image so the card itself lands on the interpolated
      // position.
      movePoint.x = (int) (startPos.x + (endPos.x - startPos.x) * interpolatedTime) + shadowOffset.width;
      movePoint.y = (int) (startPos.y + (endPos.y - startPos.y) * interpolatedTime) + shadowOffset.height;
    }

    @Override
    public void onAnimationStart(final Animation animation)
    {
      if (listener != null) listener.onAnimationStart(animation);
      gameMode = game.getMode();
      // The card copy is prepared only in mode 1; in other modes nothing is queued.
      if (gameMode != 1) return;
      view.queueEvent(drawTask);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
      if (listener != null) listener.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
      moveVisible = false;
      if (listener != null) listener.onAnimationEnd(animation);
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener)
    {
      this.listener = listener;
    }
  }

  /**
   * Fades out the moved card copy.
   */
  private class FadeOutAnimation extends Animation implements Animation.AnimationListener
  {
    /**
     * Sets moveAlpha from 255 down to 0 as the interpolated time goes from 0 to 1, so t 0.5 gives
     * 127.
     */
    Animation.AnimationListener listener;

    public FadeOutAnimation()
    {
      super.setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
      moveAlpha = (int) (255 * (1 - interpolatedTime));
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
      if (listener != null) listener.onAnimationStart(animation);
      moveAlpha = 255;
      // Visible again at full opacity, since the end of the move hides the copy.
      moveVisible = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
      if (listener != null) listener.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
      moveVisible = false;
      if (listener != null) listener.onAnimationEnd(animation);
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener)
    {
      this.listener = listener;
    }
  }

  /**
   * Pulses the stock pile marker.
   */
  private class PulseAnimation extends Animation implements Animation.AnimationListener
  {
    /**
     * PulseAnimation reads 4 * pi over its duration: pulseAlpha is 0 at t 0, 254 at 0.25, 0 at 0.5
     * and 254 at 0.75; unless reverse is set, it stays at 254 from 0.75 on.
     */
    Animation.AnimationListener listener;
    private boolean reverse;

    public PulseAnimation()
    {
      super.setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
      if (!reverse && interpolatedTime >= 0.75F)
        pulseAlpha = (int) (127 * (1 - Math.cos(Math.PI * 3 * 1)));
      else pulseAlpha = (int) (127 * (1 - Math.cos(Math.PI * 4 * interpolatedTime)));
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
      if (listener != null) listener.onAnimationStart(animation);
      PileSet ps = game.getPiles();
      setTargetPile(ps.stock);
      Offset p = pilePosition(ps.stock, false);
      int count = game.getPiles().get(ps.stock).size();
      if (count > 0)
      {
        count = count / 8 + 1;
        if (count == 4) count = 3;
        p.x += fanStep * (count - 1);
      }
      pulseAlpha = 0;
      // setFrozen's return value is kept and passed back to setFrozen at the end.
      reverse = setFrozen(false);
      // pulsing makes drawPendingMove use the plain badge in place of the framed card.
      pulsing = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
      if (listener != null) listener.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
      pulsing = false;
      setFrozen(reverse);
      pulseAlpha = 255;
      requestRender();
      if (listener != null) listener.onAnimationEnd(animation);
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener)
    {
      this.listener = listener;
    }
  }

  /**
   * Turns the dealt cards face up one after another.
   */
  private class DealAnimation extends Animation implements Animation.AnimationListener
  {
    /**
     * Cards turn in order: 28 pyramid cards, then 0, 7 or 24 column cards depending on the layout.
     */
    Animation.AnimationListener listener;
    private final int duration = 2000;
    private final float spread = 0.1F;
    private final int cardCount;

    public DealAnimation()
    {
      super.setAnimationListener(this);
      int p = game.getLayoutType();
      cardCount = (p == 0) ? 28 : (p == 1) ? 35 : 52;
      setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
      for (int i = 0; i < cardCount; ++i)
      {
        if (i < pileAngle.length)
        {
          // Card i starts at i * 0.9 / (n - 1) of the duration and takes 10% of it, so with 52
          // cards the last starts at 0.9; card 10 starts at 0.176 and at t 0.2 has angle about -69
          // and alpha about 0.24.
          float start = (i * (1.0F - spread)) / (cardCount - 1);
          if (interpolatedTime >= (start + spread))
          {
            pileAlpha[i] = 1.0F;
            pileAngle[i] = 0.0F;
          }
          else if (interpolatedTime >= start)
          {
            pileAngle[i] = (interpolatedTime - start) * 90.0F / spread - 90.0F;
            pileAlpha[i] = (interpolatedTime - start) / spread;
          }
        }
        else
        {
          // Entries past the pyramid go to the column arrays.
          int j = i - pileAngle.length;
          float start = (i * (1.0F - spread)) / (cardCount - 1);
          if (interpolatedTime >= (start + spread))
          {
            columnAlpha[j] = 1.0F;
            columnAngle[j] = 0.0F;
          }
          else if (interpolatedTime >= start)
          {
            columnAngle[j] = (interpolatedTime - start) * 90.0F / spread - 90.0F;
            columnAlpha[j] = (interpolatedTime - start) / spread;
          }
        }
      }
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
      if (listener != null) listener.onAnimationStart(animation);
      for (int i = 0; i < pileAngle.length; ++i)
      {
        pileAlpha[i] = 0.0F;
        pileAngle[i] = -90.0F;
      }
      // Columns get 7 entries in layout 1 and 24 otherwise; every card starts invisible at -90
      // degrees.
      columnAlpha = game.getLayoutType() == 1 ? new float[7] : new float[24];
      columnAngle = game.getLayoutType() == 1 ? new float[7] : new float[24];
      for (int i = 0; i < columnAngle.length; ++i)
      {
        columnAlpha[i] = 0.0F;
        columnAngle[i] = -90.0F;
      }
      // While dealing is set, board repaints leave out pile types 1 and 2, and drawAllPiles draws
      // the turning cards.
      setFrozen(true);
      invalidateBoard(true);
      dealing = true;
      view.getSound().play(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
      if (listener != null) listener.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
      dealing = false;
      if (listener != null) listener.onAnimationEnd(animation);
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener)
    {
      this.listener = listener;
    }
  }
}
