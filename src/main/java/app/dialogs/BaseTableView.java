package app.dialogs;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.obvora.patience.ads.R;

import app.anim.AnimationSequence;
import app.gl.CardRenderer;
import app.gl.GlTexture;
import app.model.BaseRenderer;

/**
 * The Klondike table: lays out the 20 piles for the view size and zoom, draws them through
 * CardRenderer, finds the pile under a point, and plays the move, flip, deal and hint animations
 * whose callbacks finish the moves. Top row: stock, waste, a gap, four foundations; below it the
 * seven columns, each over its face-down pile (column + 7).
 */
public class BaseTableView
{
private final GameController view;
private final SolitaireGame game;
private final BaseRenderer renderer;
private final GameSettings settings;
private final AnimationSequence sequence;
private final Bitmap logo;
private CardRenderer cards;
private GlTexture logoTexture;
private Object atlas;
private int atlasStyle = -1;
private boolean surfaceReady;
private boolean paused;

private int width;
private int height;
private int cardWidth;
private int cardHeight;
private int gap;
private int left;
private int top;
private int columnTop;
private int downOffset;
private int upOffset;

// held cards: drawn between from and to at progress, or under the pointer while dragged
private float progress;
private int moveFrom = -1;
private int moveTo = -1;
private boolean dragging;
private int dragX;
private int dragY;
private int dragOffsetX;
private int dragOffsetY;
// the deal animation shows only the first dealt cards
private int dealShown = -1;
// hinted piles, -1 when none
private int hintFrom = -1;
private int hintTo = -1;
private int cursorPile = 6;
private boolean cursorHidden = true;

/**
 * Example: 125 s gives "2:05", or "02:05" when pad is true. Minutes wrap at 1000.
 */
public static String formatTime(int seconds, boolean pad)
{
	int minutes = (seconds/60)%1000;
	int rest = seconds%60;
	return (minutes<10 && pad ? "0" : "")+minutes+":"+(rest<10 ? "0" : "")+rest;
}

/**
 * Mode 2 (Vegas) shows money: -52 gives "-$52"; other modes a plain number.
 */
public static String formatNumber(int value, int mode)
{
	if(mode==2)
	{
		return (value<0 ? "-$" : "$")+Math.abs(value);
	}
	return String.valueOf(value);
}

public BaseTableView(GameController view, SolitaireGame game, BaseRenderer renderer, GameSettings settings, Bitmap logo)
{
	this.view = view;
	this.game = game;
	this.renderer = renderer;
	this.settings = settings;
	this.logo = logo;
	sequence = new AnimationSequence(view);
	view.setAnimationSequence(sequence);
}

public AnimationSequence getAnimation()
{
	return sequence;
}

/**
 * The zoom as the options slider shows it, 0..1, stored per orientation (-1 = not set, full size).
 */
public float getSpeed()
{
	float value = width>height ? settings.scaleX : settings.scaleY;
	return value<0 ? 1 : value;
}

public void setSpeed(float speed)
{
	speed = Math.max(0, Math.min(1, speed));
	if(width>height)
	{
		settings.scaleX = speed;
	}
	else
	{
		settings.scaleY = speed;
	}
	layout();
	refresh();
}

/**
 * Called when the status-line options change: the status shows the new choice at once.
 */
public void resetScore()
{
	updateStatus();
}

public void setSize(int w, int h)
{
	width = w;
	height = h;
	layout();
}

private void layout()
{
	if(width<=0 || height<=0)
	{
		return;
	}
	float scale = 0.6f+0.4f*getSpeed();
	top = renderer.lineHeight+renderer.scaleValue(4);
	// seven card widths and eight gaps of an eighth card across; the height must hold the top
	// row and a column of 13 cards at a quarter card each
	float byWidth = width/(7+8/8f);
	float byHeight = (height-top)/(1+1+12/4f+1/8f)*92f/142f;
	cardWidth = Math.max(8, (int)(Math.min(byWidth, byHeight)*scale));
	cardHeight = cardWidth*142/92;
	gap = Math.max(1, cardWidth/8);
	left = (width-7*cardWidth-6*gap)/2;
	columnTop = top+cardHeight+gap*2;
	downOffset = Math.max(2, cardHeight/8);
	upOffset = Math.max(4, cardHeight/4);
}

public int getCardWidth()
{
	return cardWidth;
}

/** Column (0..6 across the table) of a pile. */
private static int slotOf(int pile)
{
	if(pile<=1)
	{
		return pile;
	}
	if(pile<=5)
	{
		return pile+1;
	}
	return (pile-6)%7;
}

private int pileX(int pile)
{
	return left+slotOf(pile)*(cardWidth+gap);
}

/** The face-up step in a column, squeezed when the column would run off the table. */
private int upStep(int pile)
{
	int faceUp = game.getTableau().get(pile).size()+(moveTo==pile || (dragging && game.getSelectedPile()==pile) ? game.getStock().size() : 0);
	int down = game.getTableau().get(pile+7).size();
	int room = height-columnTop-down*downOffset-cardHeight-gap;
	if(faceUp>1 && (faceUp-1)*upOffset>room)
	{
		return Math.max(2, room/(faceUp-1));
	}
	return upOffset;
}

/**
 * Top-left of card index of a pile: x in [0], y in [1]. Piles 13-19 give the face-down cards of
 * their column.
 */
public void cardPosition(int pile, int index, int[] out)
{
	if(pile>=13)
	{
		out[0] = pileX(pile-7);
		out[1] = columnTop+index*downOffset;
	}
	else if(pile>=6)
	{
		out[0] = pileX(pile);
		out[1] = columnTop+game.getTableau().get(pile+7).size()*downOffset+index*upStep(pile);
	}
	else if(pile==1)
	{
		// the top three waste cards fan out to the right
		int size = game.getTableau().get(1).size();
		int fan = Math.max(0, Math.min(2, index-Math.max(0, size-3)));
		if(index>=size)
		{
			fan = Math.min(2, size);
		}
		out[0] = pileX(1)+(game.getVariant()==1 ? fan*cardWidth/4 : 0);
		out[1] = top;
	}
	else
	{
		out[0] = pileX(pile);
		out[1] = top;
	}
}

/**
 * The pile under a point, or -1. A column takes the whole strip below the top row.
 */
public int pileAt(int x, int y)
{
	int slot = -1;
	for(int i=0; i<7; i++)
	{
		int x0 = left+i*(cardWidth+gap)-gap/2;
		if(x>=x0 && x<x0+cardWidth+gap)
		{
			slot = i;
		}
	}
	if(slot<0)
	{
		return -1;
	}
	if(y>=top && y<top+cardHeight+gap)
	{
		if(slot==2)
		{
			// the draw-three fan of the waste reaches into the gap slot
			return game.getVariant()==1 && x<pileX(1)+cardWidth*3/2 ? 1 : -1;
		}
		return slot<2 ? slot : slot-1;
	}
	if(y>=columnTop)
	{
		return slot+6;
	}
	return -1;
}

// ------------------------------------------------------------------ input state

public void startDrag(int x, int y)
{
	int[] pos = new int[2];
	int pile = game.getSelectedPile();
	cardPosition(pile, game.getTableau().get(pile).size(), pos);
	dragOffsetX = x-pos[0];
	dragOffsetY = y-pos[1];
	dragX = x;
	dragY = y;
	dragging = true;
	refresh();
}

public void dragTo(int x, int y)
{
	dragX = x;
	dragY = y;
	refresh();
}

/**
 * Ends a drag; the held cards are then drawn from where they were dropped.
 */
public void endDrag()
{
	dragging = false;
}

public boolean isDragging()
{
	return dragging;
}

public int getCursorPile()
{
	return cursorPile;
}

public void setCursorPile(int pile)
{
	cursorPile = pile;
	refresh();
}

public void setCursorHidden(boolean hidden)
{
	cursorHidden = hidden;
	refresh();
}

public boolean isCursorHidden()
{
	return cursorHidden;
}

// ------------------------------------------------------------------ animations

private class Progress extends Animation
{
	Progress(long duration)
	{
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		progress = interpolatedTime;
	}
}

/**
 * Animations are played only while the surface draws; otherwise the callback runs at once.
 */
private boolean canAnimate()
{
	return settings.animationsEnabled && surfaceReady && !paused;
}

private void play(long duration, AnimationSequence.Callback callback)
{
	progress = 0;
	sequence.setCallback(callback);
	sequence.add(new Progress(duration));
	sequence.start();
}

/**
 * Moves the held cards (game.getStock()) from pile from to pile to; for a face-down or stock card
 * the card turns over on the way. The callback finishes the move in the model.
 */
public void animateMove(int from, int to, final AnimationSequence.Callback callback)
{
	moveFrom = from;
	moveTo = to;
	if(!canAnimate())
	{
		endMove();
		callback.onComplete(sequence);
		return;
	}
	play(180, new AnimationSequence.Callback()
	{
		public void onComplete(AnimationSequence s)
		{
			endMove();
			callback.onComplete(s);
		}

		public void onAbort(AnimationSequence s)
		{
			endMove();
			callback.onComplete(s);
		}
	});
}

private void endMove()
{
	moveFrom = -1;
	moveTo = -1;
	dragging = false;
	progress = 0;
}

/**
 * Shows the cards of a new deal arriving one at a time.
 */
public void animateDeal(final AnimationSequence.Callback callback)
{
	if(!canAnimate())
	{
		callback.onComplete(sequence);
		return;
	}
	dealShown = 0;
	play(600, new AnimationSequence.Callback()
	{
		public void onComplete(AnimationSequence s)
		{
			dealShown = -1;
			callback.onComplete(s);
		}

		public void onAbort(AnimationSequence s)
		{
			onComplete(s);
		}
	});
}

/**
 * Highlights each hint's source and target in turn, then calls back.
 */
public void animateHints(final CardPile hints, final int index, final AnimationSequence.Callback callback)
{
	if(index>=hints.size() || !surfaceReady || paused)
	{
		hintFrom = -1;
		hintTo = -1;
		refresh();
		callback.onComplete(sequence);
		return;
	}
	CardLocation hint = new CardLocation(0, 0, 0);
	hints.get(index, hint);
	hintFrom = hint.from;
	hintTo = hint.to;
	play(700, new AnimationSequence.Callback()
	{
		public void onComplete(AnimationSequence s)
		{
			animateHints(hints, index+1, callback);
		}

		public void onAbort(AnimationSequence s)
		{
			hintFrom = -1;
			hintTo = -1;
			callback.onComplete(s);
		}
	});
}

public void stopAnimation()
{
	if(sequence.isRunning())
	{
		sequence.stop();
	}
}

// ------------------------------------------------------------------ status

/**
 * The status line: score (Vegas as money) and moves by scoringMode, time by timerMode.
 */
public String getStatusText()
{
	if(game.getState()==0)
	{
		return "";
	}
	y1.LocalizedStrings strings = settings.strings;
	StringBuilder text = new StringBuilder();
	if(settings.scoringMode!=0 && game.isScored())
	{
		text.append(strings.scoreLabel()).append(": ").append(formatNumber(game.getScore(), game.getDifficulty()));
	}
	if(settings.scoringMode==2)
	{
		text.append("   ").append(strings.movesLabel()).append(": ").append(game.getHistory().size());
	}
	if(settings.scoringMode!=0 && settings.timerMode!=2 && game.isDrawThree())
	{
		text.append("   ").append(strings.timeLabel()).append(": ");
		text.append(settings.timerMode==0 ? formatTime(game.getMoveCount(), false) : String.valueOf(game.getMoveCount()));
	}
	return text.toString();
}

public void updateStatus()
{
	view.showStatus(getStatusText());
}

// ------------------------------------------------------------------ GL

public void refresh()
{
	if(surfaceReady && !paused)
	{
		view.requestRedraw();
	}
}

public void pause()
{
	paused = true;
}

public void resume()
{
	paused = false;
	refresh();
}

public void surfaceCreated(GL10 gl, EGLConfig config)
{
	if(cards==null)
	{
		try
		{
			cards = new CardRenderer(view.getContext(), renderer.dpi);
		}
		catch(IOException e)
		{
			return;
		}
	}
	cards.init();
	atlasStyle = -1;
	if(logo!=null)
	{
		logoTexture = new GlTexture(logo, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		logoTexture.upload();
	}
}

public void surfaceChanged(GL10 gl, int w, int h)
{
	GLES20.glViewport(0, 0, w, h);
	if(cards!=null)
	{
		cards.setViewport(w, h);
	}
	if(w!=width || h!=height)
	{
		setSize(w, h);
	}
	surfaceReady = true;
}

/**
 * Loads the face style the settings ask for: drawCount 0 classic faces, 1 large index.
 */
private void loadAtlas()
{
	if(atlasStyle==settings.drawCount || cards==null)
	{
		return;
	}
	final android.content.res.Resources resources = view.getResources();
	GlTexture.BitmapProvider provider = new GlTexture.BitmapProvider()
	{
		public Bitmap load(int id)
		{
			return renderer.decodeStream(resources.openRawResource(id));
		}
	};
	cards.setTextures(null, null);
	boolean large = settings.drawCount==1;
	atlas = cards.createTexture(large ? R.raw.ato10_large_960 : R.raw.ato10_classic_960,
			large ? R.raw.jqk_large_en_960 : R.raw.jqk_classic_en_960, provider, 92, 142, 100, 150, 114, 164);
	cards.setTextures(atlas, null);
	atlasStyle = settings.drawCount;
}

public void release()
{
	surfaceReady = false;
	if(cards!=null)
	{
		cards.release();
	}
	if(logoTexture!=null)
	{
		logoTexture.deleteTexture();
		logoTexture = null;
	}
	atlasStyle = -1;
}

public void draw(GL10 gl)
{
	int colour = BaseRenderer.borderColors[Math.max(0, Math.min(5, renderer.theme))];
	GLES20.glClearColor(((colour>>16)&0xFF)/255f, ((colour>>8)&0xFF)/255f, (colour&0xFF)/255f, 1);
	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	if(cards==null)
	{
		return;
	}
	GLES20.glEnable(GLES20.GL_BLEND);
	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	if(game.getState()==0)
	{
		if(logoTexture!=null)
		{
			cards.drawFullTexture(logoTexture, (width-logo.getWidth())/2, (height-logo.getHeight())/2, logo.getWidth(), logo.getHeight(), 1);
		}
		return;
	}
	loadAtlas();
	cards.setSize(cardWidth, cardHeight);
	int[] pos = new int[2];
	ColumnSet tableau = game.getTableau();
	int dealt = dealShown<0 ? 52 : (int)(progress*28);
	// stock: its top card face down, or a mark saying whether the waste may be turned back
	CardColumn stock = tableau.get(0);
	if(stock.size()>0)
	{
		cards.drawBack(pileX(0), top, settings.undoLimit, 1, 1, 1);
	}
	else
	{
		cards.drawBadge(pileX(0), top, game.isHintAllowed() ? 5 : 6, 1);
	}
	CardColumn waste = tableau.get(1);
	if(waste.size()==0)
	{
		cards.drawBadge(pileX(1), top, 3, 0.5f);
	}
	for(int i=Math.max(0, waste.size()-3); i<waste.size(); i++)
	{
		cardPosition(1, i, pos);
		drawFace(waste.get(i), pos[0], pos[1], 1);
	}
	for(int p=2; p<=5; p++)
	{
		CardColumn foundation = tableau.get(p);
		if(foundation.size()==0)
		{
			cards.drawBadge(pileX(p), top, 4, 0.5f);
		}
		else
		{
			drawFace(foundation.peek(), pileX(p), top, 1);
		}
	}
	int shown = 0;
	for(int p=6; p<=12; p++)
	{
		CardColumn down = tableau.get(p+7);
		CardColumn up = tableau.get(p);
		if(down.size()==0 && up.size()==0)
		{
			cards.drawBadge(pileX(p), columnTop, 0, 0.5f);
		}
		for(int i=0; i<down.size() && shown++<dealt; i++)
		{
			cardPosition(p+7, i, pos);
			cards.drawBack(pos[0], pos[1], settings.undoLimit, 1, 1, 1);
		}
		for(int i=0; i<up.size() && shown++<dealt; i++)
		{
			cardPosition(p, i, pos);
			drawFace(up.get(i), pos[0], pos[1], 1);
		}
	}
	drawHeld(pos);
	if(hintFrom>=0)
	{
		drawMark(hintFrom, pos);
		drawMark(hintTo, pos);
	}
	if(!cursorHidden)
	{
		drawMark(cursorPile, pos);
	}
}

private void drawFace(int card, int x, int y, float alpha)
{
	Card c = game.getDeck().getCard(card);
	cards.drawCard(x, y, c.suit, c.rank-1, 0, 1, alpha, 1);
}

private void drawMark(int pile, int[] pos)
{
	int size = game.getTableau().get(pile).size();
	cardPosition(pile, Math.max(0, size-1), pos);
	cards.drawBadge(pos[0], pos[1], 2, 0.8f);
}

/**
 * The picked-up cards: under the pointer while dragged, between their piles while moving, else
 * where they were taken from.
 */
private void drawHeld(int[] pos)
{
	CardColumn held = game.getStock();
	int state = game.getState();
	if(held.size()==0 || (state!=2 && state!=5))
	{
		return;
	}
	int from = game.getSelectedPile();
	cardPosition(from, tableau().get(from).size(), pos);
	int x = pos[0];
	int y = pos[1];
	if(dragging)
	{
		x = dragX-dragOffsetX;
		y = dragY-dragOffsetY;
	}
	else if(moveTo>=0)
	{
		int[] target = new int[2];
		cardPosition(moveTo, tableau().get(moveTo).size(), target);
		x += (int)((target[0]-x)*progress);
		y += (int)((target[1]-y)*progress);
	}
	// a card from the stock or a face-down pile turns over on its way
	boolean turning = state==5 && moveTo>=0 && (from==0 || from==moveTo) && moveTo!=0;
	int step = from>=6 || moveTo>=6 ? upOffset : 0;
	for(int i=held.size()-1, k=0; i>=0; i--, k++)
	{
		Card c = game.getDeck().getCard(held.get(i));
		if(turning)
		{
			cards.drawRotatedCard(x, y+k*step, 180*(1-progress), c.suit, c.rank-1, 0, settings.undoLimit, 1, 1);
		}
		else if(state==5 && (from==0 || moveTo==0))
		{
			cards.drawBack(x, y+k*step, settings.undoLimit, 1, 1, 1);
		}
		else
		{
			cards.drawCard(x, y+k*step, c.suit, c.rank-1, 0, 1, 1, 1);
		}
	}
}

private ColumnSet tableau()
{
	return game.getTableau();
}
}
