package app.options2;

import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * The Spider model: 22 piles (see PileSet), the held cards, the move history with its redo chain,
 * the score, the timer and the statistics of the five variants.
 *
 * Phases: 0 no game, 1 play, 2 cards held, 3 won, 4 restored and waiting for deal(), 5 holding a
 * face-down card being turned, 6 holding a stock card being dealt, 7 collecting a finished suit
 * to pile 1 one card at a time. Phases 5 to 7 also occur while those moves are undone.
 *
 * History entries are Triplets (from, to, deepest card): from == to on a column is a turn-up,
 * from 0 a dealt card, to 1 one card of a collected suit.
 */
public class GameState
{
	private static final int STATS_PER_VARIANT = 11;
	/** Marks the state format below, so a store of another format is refused, not misread. */
	private static final int STATE_FORMAT = 0x53500001;

	private int phase;
	private final PileSet piles = new PileSet();
	private final Pile held = new Pile(1);
	private int selectedIndex;
	private CardDeck deck;

	private int variant;
	private boolean checking = true;
	private boolean timed = true;
	private boolean solvableOnly = true;

	private final Vector history = new Vector(300);
	private int historyIndex = -1;
	private int moveCount;
	private long elapsedTime;

	/**
	 * 11 slots per variant: 0 wins, 1 losses, 2 longest winning streak, 3 longest losing streak,
	 * 4 current streak (negative for losses), 5 best points, 6 best time (0 = none), 7 fewest
	 * moves (0 = none), 8 total points, 9 total time and 10 total moves of the games won.
	 */
	private final long[] stats = new long[5 * STATS_PER_VARIANT];

	private final TripletList moveList = new TripletList(10);
	private final TripletList hintList = new TripletList(200);
	private final Random random = new Random(System.currentTimeMillis());

	public GameState(Resources res)
	{
		deck = new CardDeck(0);
		phase = 0;
	}

	// --- rules ---

	/** True when card id upper may lie on card id lower inside a movable run. */
	private boolean continuesRun(int lower, int upper)
	{
		Card below = deck.getCard(lower);
		Card above = deck.getCard(upper);
		return above.frameCount + 1 == below.frameCount && (above.textureId == below.textureId || variant == 3);
	}

	/** True when the held cards may be dropped on column pile. */
	private boolean canDrop(int pile)
	{
		if (pile < 2 || pile > 11 || held.size() == 0)
			return false;
		Pile target = piles.getPile(pile);
		if (target.size() == 0)
			return piles.getPile(pile + 10).size() == 0;
		return deck.getCard(target.topCard()).frameCount == deck.getCard(held.topCard()).frameCount + 1;
	}

	/** True when the top 13 face-up cards of the column run King to Ace in one suit. */
	private boolean hasCompleteSuit(int pile)
	{
		Pile p = piles.getPile(pile);
		int size = p.size();
		if (size < 13)
			return false;
		Card king = deck.getCard(p.cardAt(size - 13));
		for (int i = 0; i < 13; i++)
		{
			Card c = deck.getCard(p.cardAt(size - 13 + i));
			if (c.frameCount != 13 - i || c.textureId != king.textureId)
				return false;
		}
		return true;
	}

	private boolean hasEmptyColumn()
	{
		for (int i = 2; i < 12; i++)
		{
			if (piles.getPile(i).size() == 0 && piles.getPile(i + 10).size() == 0)
				return true;
		}
		return false;
	}

	private void lift(Pile from)
	{
		held.push(from.pop());
	}

	private void returnHeld()
	{
		Pile origin = piles.getPile(selectedIndex);
		while (held.size() > 0)
			origin.push(held.pop());
		phase = 1;
	}

	private void pushHistory(Triplet move)
	{
		// A move equal to the next redo entry only steps forward, which keeps the redo chain.
		if (historyIndex < history.size() - 1)
		{
			Triplet next = (Triplet) history.elementAt(historyIndex + 1);
			if (next.first == move.first && next.second == move.second && next.third == move.third)
			{
				historyIndex++;
				return;
			}
			history.setSize(historyIndex + 1);
		}
		history.addElement(new Triplet(move.first, move.second, move.third));
		historyIndex++;
	}

	private void recordWin()
	{
		int pos = variant * STATS_PER_VARIANT;
		int points = getPoints();
		stats[pos]++;
		stats[pos + 4] = stats[pos + 4] >= 0 ? stats[pos + 4] + 1 : 1;
		if (stats[pos + 4] > stats[pos + 2])
			stats[pos + 2] = stats[pos + 4];
		if (points > stats[pos + 5])
			stats[pos + 5] = points;
		if (timed && (stats[pos + 6] == 0 || elapsedTime < stats[pos + 6]))
			stats[pos + 6] = elapsedTime;
		if (stats[pos + 7] == 0 || moveCount < stats[pos + 7])
			stats[pos + 7] = moveCount;
		stats[pos + 8] += points;
		stats[pos + 9] += elapsedTime;
		stats[pos + 10] += moveCount;
	}

	private void recordLoss()
	{
		int pos = variant * STATS_PER_VARIANT;
		stats[pos + 1]++;
		stats[pos + 4] = stats[pos + 4] <= 0 ? stats[pos + 4] - 1 : -1;
		if (-stats[pos + 4] > stats[pos + 3])
			stats[pos + 3] = -stats[pos + 4];
	}

	// --- game flow ---

	/** Ends the current game (an unfinished one counts as a loss) and shows no game. */
	public void reset()
	{
		if (phase != 0 && phase != 3)
			recordLoss();
		phase = 0;
		piles.clear();
		held.clear();
		history.removeAllElements();
		historyIndex = -1;
		moveCount = 0;
		elapsedTime = 0;
	}

	/**
	 * Deals 44 cards to the columns (face down, or face up in the open variant) and 60 to the
	 * stock. fresh shuffles game gameNo (0 = random, a winnable one when only solvable deals are
	 * wanted); otherwise the same deal is played again. The caller deals the first row.
	 */
	public void newGame(boolean fresh, int gameNo)
	{
		if (fresh)
		{
			if (gameNo == 0 && solvableOnly)
			{
				do
					gameNo = random.nextInt(1000000) + 1;
				while (!isSolvable(gameNo, variant));
			}
			deck.newGame(true, gameNo);
		}
		else
			deck.newGame(false, 0);

		piles.clear();
		held.clear();
		history.removeAllElements();
		historyIndex = -1;
		moveCount = 0;
		elapsedTime = 0;

		for (int i = 0; i < 44; i++)
			piles.getPile((variant == 4 ? 2 : 12) + i % 10).push(deck.drawIndex());
		for (int i = 0; i < 60; i++)
			piles.getPile(0).push(deck.drawIndex());
		phase = 1;
	}

	/** Starts play of a game restored from the store. */
	public void deal()
	{
		if (phase == 4)
			phase = 1;
	}

	public void tick()
	{
		if (timed && (phase == 1 || phase == 2))
			elapsedTime++;
	}

	public void setOptions(int variant, boolean checking, boolean timed, boolean solvableOnly)
	{
		if (variant != this.variant)
		{
			// The new variant's deck keeps the deal order, so a restart replays the same deal.
			CardDeck next = new CardDeck(variant < 2 ? variant : 2);
			deck.copyTo(next);
			deck = next;
		}
		this.variant = variant;
		this.checking = checking;
		this.timed = timed;
		this.solvableOnly = solvableOnly;
	}

	// --- moves ---

	/**
	 * Lifts one card. In phase 1 from the stock (phase 6), from a column's face-down part when it
	 * has no face-up cards (phase 5), or its top card (phase 2); in phase 7 the top card of the
	 * run being collected. In phase 2 on the origin, hint lifts one more card of the run and
	 * otherwise one held card goes back. undo lifts the cards of the last recorded move.
	 */
	public void move(int pile, boolean undo, boolean hint)
	{
		Pile p = piles.getPile(pile);
		if (undo)
		{
			Triplet last = getNextMove();
			if (last == null || held.size() > 0 || p.size() == 0)
				return;
			selectedIndex = pile;
			int card;
			do
			{
				card = p.topCard();
				lift(p);
			}
			while (card != last.third && p.size() > 0);
			if (last.first == last.second)
				phase = 5;
			else if (last.first == 0)
				phase = 6;
			else if (last.second == 1)
				phase = 7;
			else
				phase = 2;
			return;
		}

		switch (phase)
		{
			case 1:
				if (pile == 0)
				{
					if (p.size() == 0)
						return;
					phase = 6;
				}
				else if (pile > 1 && pile < 12 && p.size() == 0)
				{
					p = piles.getPile(pile + 10);
					if (p.size() == 0)
						return;
					phase = 5;
				}
				else if (pile > 1 && pile < 12)
					phase = 2;
				else
					return;
				selectedIndex = pile;
				lift(p);
				break;

			case 2:
				if (pile != selectedIndex)
					return;
				if (hint)
				{
					if (p.size() > 0 && continuesRun(p.topCard(), held.topCard()))
						lift(p);
				}
				else
				{
					p.push(held.pop());
					if (held.size() == 0)
						phase = 1;
				}
				break;

			case 7:
				if (p.size() > 0)
				{
					selectedIndex = pile;
					lift(p);
				}
				break;
		}
	}

	/**
	 * In phase 1 lifts the column's top movable run (extend: only its top card). In phase 2 on the
	 * origin, extend lifts one more card while the run allows it and returns everything after the
	 * last; without extend all held cards go back.
	 */
	public void moveStack(int pile, boolean undo, boolean extend, boolean tap)
	{
		Pile p = piles.getPile(pile);
		if (phase == 1)
		{
			if (pile < 2 || pile > 11 || p.size() == 0)
				return;
			selectedIndex = pile;
			phase = 2;
			int count = extend ? 1 : getStackSize(pile) + 1;
			for (int i = 0; i < count; i++)
				lift(p);
		}
		else if (phase == 2 && pile == selectedIndex)
		{
			if (extend && p.size() > 0 && continuesRun(p.topCard(), held.topCard()))
				lift(p);
			else
				returnHeld();
		}
	}

	/**
	 * Drops all held cards on pile. On the origin the move is cancelled, and an illegal drop
	 * returns the cards too. undo puts the cards of the last recorded move back and steps the
	 * history back. The next phase is 7 when the column now ends in a finished suit, 3 when all
	 * eight suits are collected, else 1 (undo keeps 7 inside a collection and 6 inside a deal).
	 */
	public void moveToFoundation(int pile, boolean undo)
	{
		if (held.size() == 0 || (phase != 2 && phase != 5 && phase != 6 && phase != 7))
			return;
		Pile target = piles.getPile(pile);

		if (undo)
		{
			Triplet last = getNextMove();
			if (phase == 5)
				piles.getPile(pile + 10).push(held.pop());
			else
				while (held.size() > 0)
					target.push(held.pop());
			historyIndex--;
			if (last.first == 0 && last.second == 2 || phase == 2)
				moveCount++;
			if (selectedIndex == 1)
				phase = 7;
			else if (pile == 0 && target.size() % 10 != 0)
				phase = 6;
			else
				phase = 1;
			return;
		}

		int card = held.topCard();
		switch (phase)
		{
			case 2:
				if (pile == selectedIndex || !canDrop(pile))
				{
					returnHeld();
					return;
				}
				while (held.size() > 0)
					target.push(held.pop());
				pushHistory(new Triplet(selectedIndex, pile, card));
				moveCount++;
				break;

			case 5:
				target.push(held.pop());
				pushHistory(new Triplet(pile, pile, card));
				phase = 1;
				return;

			case 6:
				if (pile < 2 || pile > 11)
					return;
				target.push(held.pop());
				// The first row, dealt by every new game, is not a move.
				if (piles.getPile(0).size() < 50)
				{
					pushHistory(new Triplet(0, pile, card));
					if (pile == 2)
						moveCount++;
				}
				break;

			case 7:
				if (pile != 1)
					return;
				target.push(held.pop());
				pushHistory(new Triplet(selectedIndex, 1, card));
				if (deck.getCard(card).frameCount == 13)
				{
					phase = 1;
					if (target.size() == 104)
					{
						phase = 3;
						recordWin();
					}
				}
				return;
		}
		phase = hasCompleteSuit(pile) ? 7 : 1;
	}

	// --- hints ---

	private int hintScore(int from, int start, int to)
	{
		Pile source = piles.getPile(from);
		Pile target = piles.getPile(to);
		Card moving = deck.getCard(source.cardAt(start));
		boolean whole = start == 0;
		int score = 1;
		if (target.size() > 0 && deck.getCard(target.topCard()).textureId == moving.textureId)
			score += 3;
		if (!whole)
		{
			Card below = deck.getCard(source.cardAt(start - 1));
			if (below.frameCount == moving.frameCount + 1 && (below.textureId == moving.textureId || score == 1))
				return -1;
		}
		else if (piles.getPile(from + 10).size() > 0)
			score += 2;
		if (target.size() == 0)
			return whole ? -1 : 0;
		return score;
	}

	/** Fills hintList with the legal run moves scoring at least minScore, best first. */
	private void collectMoves(int minScore)
	{
		hintList.clear();
		Triplet t = new Triplet(0, 0, 0);
		for (int score = 6; score >= minScore; score--)
		{
			for (int from = 2; from < 12; from++)
			{
				Pile source = piles.getPile(from);
				int runStart = source.size() - 1 - getStackSize(from);
				for (int start = runStart; start < source.size(); start++)
				{
					int rank = deck.getCard(source.cardAt(start)).frameCount;
					for (int to = 2; to < 12; to++)
					{
						Pile target = piles.getPile(to);
						boolean legal = target.size() == 0 ? piles.getPile(to + 10).size() == 0
								: deck.getCard(target.topCard()).frameCount == rank + 1;
						if (to == from || !legal || hintScore(from, start, to) != score
								|| hintList.getCount() == 200)
							continue;
						t.first = from;
						t.second = to;
						t.third = source.cardAt(start);
						hintList.add(t);
					}
				}
			}
		}
	}

	private boolean isValidHint(Triplet m)
	{
		if (m.first == 0)
			return piles.getPile(0).size() > 0 && phase == 1;
		if (m.second == 1)
			return phase == 7 && piles.getPile(m.first).size() > 0 && piles.getPile(m.first).topCard() == m.third;
		Pile source = piles.getPile(m.first);
		if (m.first == m.second)
			return phase == 1 && source.size() == 0 && piles.getPile(m.first + 10).size() > 0
					&& piles.getPile(m.first + 10).topCard() == m.third;
		if (phase != 1)
			return false;
		for (int i = source.size() - 1 - getStackSize(m.first); i < source.size(); i++)
		{
			if (source.cardAt(i) == m.third)
			{
				Pile target = piles.getPile(m.second);
				return target.size() == 0 ? piles.getPile(m.second + 10).size() == 0
						: deck.getCard(target.topCard()).frameCount == deck.getCard(m.third).frameCount + 1;
			}
		}
		return false;
	}

	/**
	 * The suggested move, or null: the next redo entry when it is still legal, then collecting a
	 * finished suit, turning a card up, the best run move, dealing, and a move to an empty column.
	 */
	public Triplet getHint()
	{
		if (phase != 1 && phase != 7)
			return null;
		if (historyIndex < history.size() - 1)
		{
			Triplet next = (Triplet) history.elementAt(historyIndex + 1);
			if (isValidHint(next))
				return new Triplet(next.first, next.second, next.third);
		}
		for (int i = 2; i < 12; i++)
		{
			Pile p = piles.getPile(i);
			if (phase == 7 && hasCompleteSuit(i))
				return new Triplet(i, 1, p.topCard());
			if (phase == 1 && p.size() == 0 && piles.getPile(i + 10).size() > 0)
				return new Triplet(i, i, piles.getPile(i + 10).topCard());
		}
		if (phase != 1)
			return null;
		collectMoves(1);
		Triplet best = new Triplet(0, 0, 0);
		if (hintList.getCount() > 0)
		{
			hintList.copyItemTo(0, best);
			return best;
		}
		if (piles.getPile(0).size() > 0 && !(checking && hasEmptyColumn()))
			return new Triplet(0, 2, piles.getPile(0).topCard());
		collectMoves(0);
		if (hintList.getCount() > 0)
		{
			hintList.copyItemTo(0, best);
			return best;
		}
		return null;
	}

	/** All useful run moves (from, to, deepest card), best first. */
	public TripletList getHintList()
	{
		if (phase == 1)
			collectMoves(1);
		else
			hintList.clear();
		return hintList;
	}

	/** The legal drops of the held cards: (origin, target, deepest held card). */
	public TripletList getMoveList()
	{
		moveList.clear();
		if (phase == 2)
		{
			for (int i = 2; i < 12; i++)
			{
				if (i != selectedIndex && canDrop(i))
					moveList.add(new Triplet(selectedIndex, i, held.topCard()));
			}
		}
		return moveList;
	}

	/** The last recorded move (the one undo takes back), or null. */
	public Triplet getNextMove()
	{
		if (historyIndex < 0)
			return null;
		Triplet m = (Triplet) history.elementAt(historyIndex);
		return new Triplet(m.first, m.second, m.third);
	}

	public Vector getHistory()
	{
		return history;
	}

	/** Makes the moves appended to the history (a solution) the redo chain that hints replay. */
	public void applyHistory()
	{
		historyIndex = -1;
	}

	// --- queries ---

	/** Length - 1 of the column's top movable run (-1 when the column has no face-up card). */
	public int getStackSize(int pile)
	{
		Pile p = piles.getPile(pile);
		if (p.size() == 0)
			return -1;
		int i = p.size() - 1;
		while (i > 0 && continuesRun(p.cardAt(i - 1), p.cardAt(i)))
			i--;
		return p.size() - 1 - i;
	}

	/** How many cards after start continue a descending run by step (of one suit unless anySuit). */
	public int getRunLength(int pile, int start, boolean anySuit, int step)
	{
		Pile p = piles.getPile(pile);
		int n = 0;
		for (int i = start + 1; i < p.size(); i++)
		{
			Card below = deck.getCard(p.cardAt(i - 1));
			Card above = deck.getCard(p.cardAt(i));
			if (above.frameCount + step != below.frameCount || (!anySuit && above.textureId != below.textureId))
				break;
			n++;
		}
		return n;
	}

	public boolean isSolvable(int gameNo, int variant)
	{
		// No table of winnable Spider deals ships with the app, so every deal counts as winnable.
		return true;
	}

	public int getPhase()
	{
		return phase;
	}

	public Pile getPhaseTop()
	{
		return held;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public PileSet getPiles()
	{
		return piles;
	}

	public CardDeck getDeck()
	{
		return deck;
	}

	public boolean isCheckingEnabled()
	{
		return checking;
	}

	public boolean isTimed()
	{
		return timed;
	}

	public long getElapsedTime()
	{
		return elapsedTime;
	}

	/** 500, less one per move and undo, plus 100 per suit collected. */
	public int getPoints()
	{
		return 500 - moveCount + piles.getPile(1).size() / 13 * 100;
	}

	public int getMoveCount()
	{
		return moveCount;
	}

	public int getVariant()
	{
		return variant;
	}

	public long[] getStats(int variant)
	{
		long[] result = new long[STATS_PER_VARIANT];
		System.arraycopy(stats, variant * STATS_PER_VARIANT, result, 0, STATS_PER_VARIANT);
		return result;
	}

	/** Clears the statistics of every variant. */
	public void resetStats()
	{
		for (int i = 0; i < stats.length; i++)
			stats[i] = 0;
	}

	// --- store ---

	/** Writes options, statistics and, for an unfinished game, the table and its history. */
	public void writeState(DataOutputStream out) throws IOException
	{
		out.writeInt(STATE_FORMAT);
		out.writeInt(variant);
		out.writeBoolean(checking);
		out.writeBoolean(timed);
		out.writeBoolean(solvableOnly);
		for (long stat : stats)
			out.writeLong(stat);
		boolean inGame = phase != 0 && phase != 3;
		out.writeBoolean(inGame);
		if (!inGame)
			return;
		deck.writeState(out);
		for (int i = 0; i < 22; i++)
		{
			Pile p = piles.getPile(i);
			out.writeInt(p.size());
			for (int j = 0; j < p.size(); j++)
				out.writeInt(p.cardAt(j));
		}
		out.writeInt(history.size());
		for (int i = 0; i < history.size(); i++)
			((Triplet) history.elementAt(i)).writeTo(out);
		out.writeInt(historyIndex);
		out.writeInt(moveCount);
		out.writeLong(elapsedTime);
	}

	/** Reads what writeState wrote; an unfinished game comes back in phase 4. */
	public void readState(DataInputStream in, int version) throws IOException
	{
		if (in.readInt() != STATE_FORMAT)
			throw new IOException("not a Spider game state");
		setOptions(in.readInt(), in.readBoolean(), in.readBoolean(), in.readBoolean());
		for (int i = 0; i < stats.length; i++)
			stats[i] = in.readLong();
		phase = 0;
		piles.clear();
		held.clear();
		history.removeAllElements();
		historyIndex = -1;
		moveCount = 0;
		elapsedTime = 0;
		if (!in.readBoolean())
			return;
		deck.readState(in, version);
		for (int i = 0; i < 22; i++)
		{
			Pile p = piles.getPile(i);
			for (int n = in.readInt(); n > 0; n--)
				p.push(in.readInt());
		}
		for (int n = in.readInt(); n > 0; n--)
		{
			Triplet t = new Triplet(0, 0, 0);
			t.readFrom(in);
			history.addElement(t);
		}
		historyIndex = in.readInt();
		moveCount = in.readInt();
		elapsedTime = in.readLong();
		phase = 4;
	}
}
