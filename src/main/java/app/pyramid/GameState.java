package app.pyramid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The Pyramid game: pairs of free cards whose ranks add up to 13 go to the foundation, a king goes
 * alone. Free cards are the uncovered pyramid cards, the tops of the stock, the waste and the
 * columns. The stock turns to the waste one card at a time and, with game subtype 1, the waste goes
 * back to the stock up to twice. The game is won when the pyramid is cleared, or with the rule
 * setting on, when every card is on the foundation.
 *
 * States: 0 no game, 1 idle, 2 a card in the hand (lifted from the source pile), 3 game over.
 */
public class GameState
{
	/** First pile of each pyramid row; row r holds piles COLUMN_START[r] .. COLUMN_START[r] + r. */
	public static final int[] COLUMN_START = {1, 2, 4, 7, 11, 16, 22, 29};
	/** Move.card of a stock turn and of a redeal. */
	public static final int DRAW = 1, REDEAL = 2;

	private final PyramidDeal deck = new PyramidDeal();
	private final CardPile hand = new CardPile(5);
	private final CardStack history = new CardStack(256);
	private final Move move = new Move(0, 0, 0);
	private final int[] slots = new int[7];
	private PileSet piles = new PileSet(0);
	private int state;
	private int layout;
	private int subtype;
	private boolean rule;
	private boolean showHints;
	private int source = -1;
	/** Where the hand goes once its animation ends: 0 (foundation) or the partner's pile; -1 none. */
	private int target = -1;
	private boolean busy;
	private boolean animating;
	private int redeals;

	public void setup(int gameType, boolean animated, boolean showHints, int gameSubtype)
	{
		if (gameType != layout)
			piles = new PileSet(gameType);
		layout = gameType;
		rule = animated;
		this.showHints = showHints;
		subtype = gameSubtype;
	}

	/** Leaves the game: the table stays, face down. */
	public void reset()
	{
		state = 0;
		hand.clear();
		source = target = -1;
		busy = animating = false;
	}

	/**
	 * Deals the 28 pyramid cards, then the columns (7 single cards in layout 1, 3 rows of 8 in
	 * layout 2), the rest to the stock. shuffle false deals the last order again.
	 */
	public void deal(boolean shuffle, int seed)
	{
		deck.shuffle(shuffle, seed);
		piles = new PileSet(layout);
		reset();
		history.clear();
		redeals = 0;
		for (int i = 1; i < 29; ++i)
			piles.get(i).push(deck.draw());
		final int columns = piles.count - piles.firstColumn;
		for (int row = 0; row < (layout == 2 ? 3 : columns > 0 ? 1 : 0); ++row)
			for (int c = 0; c < columns; ++c)
				piles.get(piles.firstColumn + c).push(deck.draw());
		if (layout != 2)
			for (int i = 28 + columns; i < 52; ++i)
				piles.get(piles.stock).push(deck.draw());
		state = 1;
		updateSlots();
	}

	private int rank(int card)
	{
		return deck.getCard(card).rank;
	}

	private void updateSlots()
	{
		for (int d = 0; d < 7; ++d)
			slots[d] = -1;
		for (int r = 0; r < 7; ++r)
			for (int d = 0; d <= r; ++d)
			{
				final int p = COLUMN_START[r] + d;
				if (piles.get(p).size() > 0 && (r == 6 || piles.get(COLUMN_START[r + 1] + d).size() == 0
						&& piles.get(COLUMN_START[r + 1] + d + 1).size() == 0))
					slots[d] = p;
			}
	}

	/** Whether the top card of the pile is free to play. */
	public boolean isFree(int pile)
	{
		if (pile <= 0 || pile >= piles.size() || piles.get(pile).size() == 0)
			return false;
		if (pile < 29)
		{
			for (int i = 0; i < 7; ++i)
				if (slots[i] == pile)
					return true;
			return false;
		}
		return layout != 2 || pile < piles.count;
	}

	/** Lifts the free top card of the pile into the hand (state 1 to 2). */
	public boolean select(int pile)
	{
		if (state != 1 || !isFree(pile))
			return false;
		hand.push(piles.get(pile).pop());
		source = pile;
		state = 2;
		return true;
	}

	/** Puts the hand card back on its pile (state 2 to 1). */
	public void putBack()
	{
		if (state != 2 || target >= 0)
			return;
		piles.get(source).push(hand.pop());
		state = 1;
	}

	public boolean handIsKing()
	{
		return state == 2 && hand.size() == 1 && rank(hand.topCard()) == 13;
	}

	/** Whether the hand card and the free top of the pile add up to 13. */
	public boolean canPair(int pile)
	{
		return state == 2 && target < 0 && pile != source && isFree(pile)
				&& rank(hand.topCard()) + rank(piles.get(pile).topCard()) == 13;
	}

	/**
	 * Starts moving the hand: to the partner's pile (a pair) or to the foundation (pile 0, a king).
	 * The move ends through setBusy(false) and setAnimating(false).
	 */
	public boolean beginMove(int pile)
	{
		if (pile == 0 ? !handIsKing() : !canPair(pile))
			return false;
		target = pile;
		busy = pile != 0;
		animating = true;
		return true;
	}

	/** Clearing it ends the hand's first leg: the partner card joins the hand. */
	public void setBusy(boolean busy)
	{
		if (!busy && this.busy && target > 0)
		{
			hand.push(piles.get(target).pop());
			move.from = source;
			move.to = target;
			source = target;
		}
		this.busy = busy;
	}

	/** Clearing it lands the moving hand on the foundation and records the move. */
	public void setAnimating(boolean animating)
	{
		if (!animating && target >= 0)
		{
			if (busy)
				setBusy(false);
			if (target == 0)
			{
				move.from = source;
				move.to = 0;
			}
			move.card = 0;
			for (int i = 0; i < hand.size(); ++i)
				piles.get(0).push(hand.cardAt(i));
			hand.clear();
			history.pop(move);
			target = -1;
			state = 1;
			updateSlots();
		}
		this.animating = animating;
	}

	/** Whether a pair or a king is on its way to the foundation. */
	public boolean isMoving()
	{
		return target >= 0;
	}

	public boolean isAnimating()
	{
		return animating;
	}

	/** Turns the top stock card (or the stock card in the hand) to the waste. */
	public boolean draw()
	{
		final CardPile stock = piles.get(piles.stock);
		if (state == 2 && source == piles.stock && target < 0)
			piles.get(piles.waste).push(hand.pop());
		else if (state == 1 && layout != 2 && stock.size() > 0)
			piles.get(piles.waste).push(stock.pop());
		else
			return false;
		state = 1;
		move.from = move.to = piles.stock;
		move.card = DRAW;
		history.pop(move);
		return true;
	}

	public boolean canRedeal()
	{
		return layout != 2 && piles.get(piles.stock).size() == 0 && piles.get(piles.waste).size() > 0
				&& redeals < (subtype == 1 ? 2 : 0);
	}

	/** Turns the waste over to form the stock again. */
	public boolean redeal()
	{
		if (state != 1 || !canRedeal())
			return false;
		final CardPile waste = piles.get(piles.waste);
		while (waste.size() > 0)
			piles.get(piles.stock).push(waste.pop());
		redeals++;
		move.from = move.to = piles.stock;
		move.card = REDEAL;
		history.pop(move);
		return true;
	}

	/** Takes back the last move; a card in the hand is put back first. */
	public boolean undo()
	{
		if (state == 0 || target >= 0)
			return false;
		putBack();
		final int n = history.size();
		if (n == 0)
			return false;
		// CardStack only appends, so the history is filled again without its last entry.
		final Move[] keep = new Move[n - 1];
		for (int i = 0; i < n - 1; ++i)
		{
			keep[i] = new Move(0, 0, 0);
			history.copyAt(i, keep[i]);
		}
		history.peek(move);
		history.clear();
		for (Move m : keep)
			history.pop(m);
		final CardPile stock = piles.get(piles.stock), waste = piles.get(piles.waste), foundation = piles.get(0);
		if (move.card == DRAW)
			stock.push(waste.pop());
		else if (move.card == REDEAL)
		{
			while (stock.size() > 0)
				waste.push(stock.pop());
			redeals--;
		}
		else
		{
			if (move.to != 0)
				piles.get(move.to).push(foundation.pop());
			piles.get(move.from).push(foundation.pop());
		}
		state = 1;
		updateSlots();
		return true;
	}

	public void write(DataOutputStream out) throws IOException
	{
		deck.write(out);
		out.writeInt(layout);
		out.writeInt(subtype);
		out.writeBoolean(rule);
		out.writeBoolean(showHints);
		out.writeInt(state);
		out.writeInt(source);
		out.writeInt(target);
		out.writeBoolean(busy);
		out.writeInt(redeals);
		for (int i = 0; i < piles.size(); ++i)
			writePile(out, piles.get(i));
		writePile(out, hand);
		final Move m = new Move(0, 0, 0);
		out.writeInt(history.size());
		for (int i = 0; i < history.size(); ++i)
		{
			history.copyAt(i, m);
			m.write(out);
		}
	}

	private static void writePile(DataOutputStream out, CardPile pile) throws IOException
	{
		out.writeInt(pile.size());
		for (int i = 0; i < pile.size(); ++i)
			out.writeInt(pile.cardAt(i));
	}

	/** Reads what write() stored; a move that was still moving is finished at once. */
	public void read(DataInputStream in, int version) throws IOException
	{
		deck.read(in, version);
		layout = in.readInt();
		subtype = in.readInt();
		rule = in.readBoolean();
		showHints = in.readBoolean();
		piles = new PileSet(layout);
		state = in.readInt();
		source = in.readInt();
		target = in.readInt();
		busy = in.readBoolean();
		redeals = in.readInt();
		for (int i = 0; i < piles.size(); ++i)
			readPile(in, piles.get(i));
		readPile(in, hand);
		history.clear();
		final Move m = new Move(0, 0, 0);
		for (int i = in.readInt(); i > 0; --i)
		{
			m.read(in);
			history.pop(m);
		}
		updateSlots();
		if (target >= 0)
			setAnimating(false);
	}

	private static void readPile(DataInputStream in, CardPile pile) throws IOException
	{
		pile.clear();
		for (int i = in.readInt(); i > 0; --i)
			pile.push(in.readInt());
	}

	public int progress()
	{
		return history.size();
	}

	public boolean isWon()
	{
		if (rule)
			return piles.get(0).size() == 52;
		for (int i = 1; i < 29; ++i)
			if (piles.get(i).size() > 0)
				return false;
		return true;
	}

	/** Fills out with every pair and king that can go now, or a lone stock move if there is none. */
	public void findHints(CardStack out)
	{
		out.clear();
		final Move m = new Move(0, 0, 0);
		for (int a = 1; a < piles.count; ++a)
		{
			if (!isFree(a))
				continue;
			final int ra = rank(piles.get(a).topCard());
			if (ra == 13)
			{
				m.from = a; m.to = 0;
				out.pop(m);
				continue;
			}
			for (int b = a + 1; b < piles.count; ++b)
				if (isFree(b) && ra + rank(piles.get(b).topCard()) == 13)
				{
					m.from = a; m.to = b;
					out.pop(m);
				}
		}
		if (out.size() == 0 && (layout != 2 && piles.get(piles.stock).size() > 0 || canRedeal()))
		{
			m.from = m.to = piles.stock;
			out.pop(m);
		}
	}

	public boolean hasMoves()
	{
		final CardStack s = new CardStack(200);
		findHints(s);
		return s.size() > 0;
	}

	public int getMode() { return state; }
	public void setState(int state) { this.state = state; }
	/** Always 0: every move in flight draws as a plain card in the hand. */
	public int getVariant() { return 0; }
	public int getLayoutType() { return layout; }
	public int getDealType() { return layout; }
	public int mainIndex() { return layout; }
	public int sideIndex() { return subtype; }
	public boolean ruleSetting() { return rule; }
	public boolean hintsShown() { return showHints; }
	public PileSet getPiles() { return piles; }
	public CardPile getHand() { return hand; }
	public int getSourcePile() { return source; }
	public PyramidDeal getDeck() { return deck; }
	public boolean hasSlotPile(int i) { return slots[i] >= 0; }
	public int getSlotPile(int i) { return slots[i]; }
}
