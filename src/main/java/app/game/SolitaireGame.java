package app.game;

import android.content.res.Resources;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Game states: 0 new deal, 1 playing, 2 holding a card, 3 won, 4 lost,
 * 5 just loaded, 6 holding a card headed for pile 1.
 */
public class SolitaireGame
{
	private int state;

	private TableLayout2 piles;

	private final Deck deck;

	private final Pile stock;

	private int selectedPile;

	private final MoveList candidates;

	private int moves;

	private final MoveList hints;

	private final Vector history;

	private int historyIndex;

	// Stats, 11 values per game type
	private long[] stats;

	// Settings
	private boolean hintsEnabled;

	private boolean redealAllowed;

	private boolean wrapAround;

	private boolean timed;

	private int score;

	private int cycle;

	private int gameType;

	private boolean scoring;

	public SolitaireGame(Resources resources)
	{
		deck = new Deck();
		stock = new Pile(1, 1);
		candidates = new MoveList(8);
		hints = new MoveList(10);
		history = new Vector(52);

		// Two game types of 11 values each: +0 wins, +1 losses, +2 longest win streak, +3 longest
		// loss streak, +4 current streak (positive wins, negative losses), +5 lowest cycle score,
		// +6 fewest moves, +7 total moves, +8 timed wins, +9 total cycle score, +10 scored cycles.
		stats = new long[22];

		hintsEnabled = true;
		redealAllowed = true;
		wrapAround = true;
		timed = false;
		score = 0;
		cycle = 0;
		gameType = 0;
		scoring = false;

		createPiles();
		newGame();
	}

	private void createPiles()
	{
		piles = null;
		// The old table is released before the new one is built, so both need not be held at once.
		System.gc();
		piles = new TableLayout2(gameType);
	}

	/**
	 * Add a move onto the history, as well as clear the history in front if this is a new move that was not redone.
	 */
	private void pushHistory(Move move)
	{
		// A move matching the next history entry counts as a redo, and the entries ahead are kept.
		if (historyIndex < history.size() - 1)
		{
			// If the move is the same as the next one in the history (a redo), don't add anything to the history.
			Move check = (Move) history.elementAt(historyIndex + 1);
			if (check.source != move.source || check.target != move.target || check.cards != move.cards)
			{
				// Anything after the insertion point must be cleared.
				history.setSize(historyIndex + 1);
				// This is our new move.
				history.addElement(new Move(move.source, move.target, move.cards));
			}
		}
		else
		{
			// Only the last 100 moves will be kept.
			if (history.size() >= 100)
			{
				// Dropping the oldest entry shifts every index down by one. With 100 entries and
				// index 99, the index becomes 98, and the increment below brings it back to 99 for
				// the new move.
				history.removeElementAt(0);
				historyIndex--;
			}

			// This is our new move.
			history.addElement(new Move(move.source, move.target, move.cards));
		}
		// This runs on every path, including a redo where nothing was added, so the index steps
		// onto the matching entry.
		historyIndex++;
	}

	/**
	 * Moves cards from the deck to a pile
	 */
	private void dealCards(int pile, int number)
	{
		Pile p = piles.getPile(pile);
		for (int i = 0; i < number; i++)
		{
			p.addCard(deck.nextCard());
		}
	}

	/**
	 * Can a first card be stacked on a second card?
	 */
	private boolean canStack(int card1, int card2)
	{
		CardSprite top = deck.getCard(card1);
		CardSprite bottom = deck.getCard(card2);
		if (wrapAround)
		{
			// If wrap around is on, stack on either side.
			if (((((top.rank + 11) % 13) + 1) == bottom.rank) || ((((top.rank + 13) % 13) + 1) == bottom.rank)) return true;
		}
		else
		{
			// Otherwise, nothing stacks on rank 13 unless redealing is allowed.
			if (!redealAllowed && bottom.rank == 13) return false;
			if (top.rank - 1 == bottom.rank || top.rank + 1 == bottom.rank) return true;
		}
		return false;
	}

	/**
	 * Are we playing a timed game?
	 */
	public boolean isTimed()
	{
		return timed;
	}

	/**
	 * Carry out the same action as tapping a pile for a drag and drop.
	 */
	public void dropCard(int pile, boolean invalidMove)
	{
		// Drops only count while a card is held.
		if (state != 2 && state != 6) return;

		boolean foundWin;
		Pile p = piles.getPile(pile);
		Move move = new Move(0, 0, 0);

		// A card headed for pile 1 goes onto the tapped pile without checking the candidate
		// targets.
		if (state == 6 && candidates.size() > 0)
		{
			// Put the held card onto the pile.
			int card = stock.removeTop();
			p.addCard(card);
			if (hintsEnabled && p.size() == 1 && selectedPile == 0 && pile == 1)
			{
				// With hints enabled, the first card from pile 0 onto an empty pile 1 isn't recorded as a move.
				state = 1;
				return;
			}
			move.source = selectedPile;
			move.target = pile;
			move.cards = card;
			pushHistory(move);

			state = 1;
			// A loss is only checked once pile 0 is empty. Counting stops past one move, because
			// only zero matters.
			if (piles.getPile(0).size() == 0)
			{
				// Check for a forced loss by counting the number of moves we have
				int foundMoves = 0;
				for (int i = 0; i < TableLayout2.TABLEAU_COUNT; i++)
				{
					foundMoves += findMoves(2 + i).size();
					if (foundMoves > 1)
					{
						break;
					}
				}
				if (foundMoves == 0)
				{
					state = 4;

					if (scoring)
					{
						int score = 0;
						for (int i = 0; i < TableLayout2.TABLEAU_COUNT; i++)
						{
							// The loss adds one point per card left in the tableau. pickPile and
							// finishGame subtract the same sum when the loss is taken back.
							score += piles.getPile(i + 2).size();
						}
						this.score += score;
					}
				}
			}
		}
		else
		{
			if (invalidMove)
			{
				// Undo the last move
				historyIndex--;
				p.addCard(stock.removeTop());
			}
			else
			{
				int size = candidates.size();
				for (int i = 0; i < size; i++)
				{
					// Check each possible move and see if we can make it
					candidates.get(i, move);
					if (move.target == pile)
					{
						p.addCard(stock.removeTop());
						pushHistory(move);

						// Check for a win
						foundWin = true;
						// The game is won only when every tableau pile is empty.
						for (int j = 0; j < TableLayout2.TABLEAU_COUNT; j++)
						{
							if (piles.getPile(j + 2).size() != 0)
							{
								foundWin = false;
								break;
							}
						}
						if (!foundWin)
						{
							if (piles.getPile(0).size() == 0)
							{
								// Check for a loss
								int foundMoves = 0;
								for (int j = 0; j < TableLayout2.TABLEAU_COUNT; j++)
								{
									foundMoves += findMoves(2 + j).size();
									if (foundMoves > 1)
									{
										break;
									}
								}
								if (foundMoves == 0)
								{
									state = 4;
									if (scoring)
									{
										int score = 0;
										for (int j = 0; j < TableLayout2.TABLEAU_COUNT; j++)
										{
											score += piles.getPile(j + 2).size();
										}
										this.score += score;
									}
									return;
								}
							}
							state = 1;
							return;
						}

						// Update our stats.
						int index = gameType * 11;
						stats[index]++;
						// A win after a losing streak restarts the count at 1.
						if (stats[index + 4] >= 0)
							stats[index + 4]++;
						else
							stats[index + 4] = 1;
						if (stats[index + 4] > stats[index + 2]) stats[index + 2] = stats[index + 4];

						if (scoring)
						{
							// Cards left in pile 0 lower the score.
							this.score -= piles.getPile(0).size();
							// Cycle runs from 1 to 9, and only the ninth game records the cycle
							// total. A scored count of zero at +10 means no lowest score exists
							// yet.
							if (cycle == 9)
							{
								if (stats[index + 5] > this.score || stats[index + 10] == 0) stats[index + 5] = this.score;
								stats[index + 9] += this.score;
								stats[index + 10]++;
							}
						}

						if (timed)
						{
							// Zero means no fewest-moves value has been recorded yet.
							if (stats[index + 6] > moves || stats[index + 6] == 0) stats[index + 6] = moves;
							stats[index + 7] += moves;
							stats[index + 8]++;
						}

						state = 3;
						return;
					}
				}
				// User gave up on the move
				piles.getPile(selectedPile).addCard(stock.removeTop());
			}
			state = 1;
		}
	}

	/**
	 * Load the game and stats from a save file
	 */
	public void load(DataInputStream dis, int destVer) throws IOException
	{
		int loadState = dis.readInt();
		// Each branch must read fields in the order save writes them for the same state.
		if (loadState == 0 || loadState == 3)
		{
			readStats(dis, destVer);

			int newGameType = dis.readInt();
			scoring = dis.readBoolean();
			timed = dis.readBoolean();
			hintsEnabled = dis.readBoolean();
			redealAllowed = dis.readBoolean();
			wrapAround = dis.readBoolean();

			applySettings(newGameType, hintsEnabled, redealAllowed, wrapAround, scoring, timed);

			score = dis.readInt();
			moves = dis.readInt();
			cycle = dis.readInt();
			deck.load(dis);
			state = 0;
		}
		else
		{
			// Version 2 and later store the settings before the piles. Version 1 stores them after
			// the deck. Save always writes the later layout.
			if (destVer >= 2)
			{
				int newGameType = dis.readInt();
				boolean newScoring = dis.readBoolean();
				boolean newTimed = dis.readBoolean();
				boolean newHintsEnabled = dis.readBoolean();
				boolean newRedealAllowed = dis.readBoolean();
				boolean newWrapAround = dis.readBoolean();
				applySettings(newGameType, newHintsEnabled, newRedealAllowed, newWrapAround, newScoring, newTimed);
			}

			piles.load(dis);
			deck.load(dis);

			if (destVer == 1)
			{
				int newGameType = dis.readInt();
				boolean newScoring = dis.readBoolean();
				boolean newTimed = dis.readBoolean();
				boolean newHintsEnabled = dis.readBoolean();
				boolean newRedealAllowed = dis.readBoolean();
				boolean newWrapAround = dis.readBoolean();
				applySettings(newGameType, newHintsEnabled, newRedealAllowed, newWrapAround, newScoring, newTimed);
			}

			score = dis.readInt();
			moves = dis.readInt();
			cycle = dis.readInt();

			readStats(dis, destVer);

			historyIndex = dis.readInt();
			int count = dis.readInt();
			for (int i = 0; i < count; i++)
			{
				Move move = new Move(0, 0, 0);
				move.read(dis);
				history.addElement(move);
			}
			// State 5 lasts until recordWin turns it into 1.
			state = 5;

			Log.i("GameNumber", String.valueOf(deck.getGameNumber()));
		}
	}

	public void readStats(DataInputStream dis, int destVer) throws IOException
	{
		for (int i = 0; i < stats.length; i++)
		{
			stats[i] = dis.readLong();
		}
	}

	/**
	 * Start a new game, counting an unfinished game as a loss.
	 */
	public void newGame()
	{
		// An unfinished game counts as a loss. This includes state 4, which is already lost, but
		// its points were added when the loss was detected.
		if (state != 0 && state != 3)
		{
			int index = gameType * 11;
			stats[index + 1]++;
			if (stats[index + 4] <= 0)
				stats[index + 4]--;
			else
				stats[index + 4] = -1;
			if (-stats[index + 4] > stats[index + 3]) stats[index + 3] = -stats[index + 4];

			if (scoring && state != 4)
			{
				int score = 0;
				for (int i = 0; i < TableLayout2.TABLEAU_COUNT; i++)
				{
					score += piles.getPile(i + 2).size();
				}
				this.score += score;
			}

		}
		state = 0;
		applySettings(gameType, hintsEnabled, redealAllowed, wrapAround, scoring, timed);

		// Empty all the piles, deal, and reset some counters.
		stock.clear();
		history.removeAllElements();
		// -1 means there is nothing to undo.
		historyIndex = -1;
		piles.clear();
		deck.deal(false, 0);
		dealCards(0, 17);
	}

	public void resetCycle()
	{
		cycle = 0;
		score = 0;
	}

	public void clearStats()
	{
		int index = gameType * 11;
		for (int i = 0; i < 11; i++)
		{
			stats[i + index] = 0;
		}
	}

	public void recordWin()
	{
		if (state == 5) state = 1;
		// On the last game of a scored cycle, a lost game is counted as a loss, closes the cycle
		// totals, and becomes state 3.
		if (state == 4 && scoring && cycle == 9)
		{
			int index = gameType * 11;

			stats[index + 1]++;
			if (stats[index + 4] <= 0)
				stats[index + 4]--;
			else
				stats[index + 4] = -1;
			if (-stats[index + 4] > stats[index + 3]) stats[index + 3] = -stats[index + 4];

			if (stats[index + 5] > this.score || stats[index + 10] == 0) stats[index + 5] = this.score;
			stats[index + 9] += this.score;
			stats[index + 10]++;

			state = 3;
		}
	}

	/**
	 * Change setting and start a new game if the game type changed.
	 */
	public void applySettings(int newGameType, boolean newHintsEnabled, boolean newRedealAllowed, boolean newWrapAround, boolean newScoring, boolean newTimed)
	{
		// The new game starts before the new flags are stored, so it runs with the old ones.
		if (newGameType != gameType)
		{
			gameType = newGameType;
			createPiles();
			newGame();
		}

		hintsEnabled = newHintsEnabled;
		redealAllowed = newRedealAllowed;
		wrapAround = newWrapAround;
		scoring = newScoring;
		timed = newTimed;
	}

	/**
	 * Deal a new game from the given seed, advancing the scoring cycle when completed is set.
	 */
	public void finishGame(boolean completed, int seed)
	{
		// Points added for a lost game are taken back. State 0 keeps newGame from counting the
		// game as a loss again.
		if (!completed)
		{
			if (scoring && state == 4)
			{
				int score = 0;
				for (int i = 0; i < TableLayout2.TABLEAU_COUNT; i++)
				{
					score += piles.getPile(i + 2).size();
				}
				this.score -= score;
			}
			state = 0;
		}
		else if (scoring)
		{
			if (cycle == 9)
			{
				cycle = 0;
				score = 0;
			}
			cycle++;
		}

		// newGame deals 17 cards to pile 0, and the clear below empties them. The deal that
		// follows is the one that counts.
		newGame();
		piles.clear();
		state = 1;
		deck.deal(completed, seed);
		switch (gameType)
		{
			case 0:
				dealCards(0, 17);
				for (int i = 0; i < TableLayout2.TABLEAU_COUNT; i++)
				{
					dealCards(2 + i, 5);
				}
				break;
			case 1:
				dealCards(0, 16);
				for (int i = 0; i < TableLayout2.TABLEAU_COUNT; i++)
				{
					dealCards(2 + i, 6);
				}
				break;
		}
		moves = 0;
	}

	/**
	 * Save the game and stats to a save file
	 */
	public void save(DataOutputStream dos) throws IOException
	{
		dos.writeInt(state);
		if (state == 0 || state == 3)
		{
			writeStats(dos);

			dos.writeInt(gameType);
			dos.writeBoolean(scoring);
			dos.writeBoolean(timed);
			dos.writeBoolean(hintsEnabled);
			dos.writeBoolean(redealAllowed);
			dos.writeBoolean(wrapAround);

			dos.writeInt(score);
			dos.writeInt(moves);
			dos.writeInt(cycle);
			deck.save(dos);
		}
		else
		{
			dos.writeInt(gameType);
			dos.writeBoolean(scoring);
			dos.writeBoolean(timed);
			dos.writeBoolean(hintsEnabled);
			dos.writeBoolean(redealAllowed);
			dos.writeBoolean(wrapAround);

			piles.save(dos);
			deck.save(dos);
			dos.writeInt(score);
			dos.writeInt(moves);
			dos.writeInt(cycle);
			writeStats(dos);
			dos.writeInt(historyIndex);
			int size = history.size();
			dos.writeInt(size);
			for (int i = 0; i < size; i++)
			{
				((Move) history.elementAt(i)).write(dos);
			}
		}
	}

	public void writeStats(DataOutputStream dos) throws IOException
	{
		for (int i = 0; i < stats.length; i++)
		{
			dos.writeLong(stats[i]);
		}
	}

	/**
	 * Write only the stats.
	 */
	public void saveStats(DataOutputStream dos) throws IOException
	{
		for (int i = 0; i < stats.length; i++)
		{
			dos.writeLong(stats[i]);
		}
	}

	public MoveList findMoves(int pile)
	{
		// For drag and drop and hint purposes, find the legal moves
		// for the top card of the given pile; the only target is pile 1.
		candidates.clear();
		// stock holds the held card, so moves are listed only while nothing is held. The shared
		// candidates list is overwritten by every call.
		if (state != 1 && state != 2) return candidates;
		if (piles.getPile(pile).size() == 0) return candidates;
		int card = piles.getPile(pile).peekTop();
		Move move = new Move(0, 0, card);

		if (stock.size() == 0)
		{
			if (piles.getPile(1).size() == 0 || canStack(card, piles.getPile(1).peekTop()))
			{
				// Nothing is held, and pile 1 is empty or the card stacks on its top card.
				move.source = pile;
				move.target = 1;
				candidates.add(move);
			}
		}
		return candidates;
	}

	public TableLayout2 getPiles()
	{
		return piles;
	}

	public void pickPile(int pile, boolean doubleTap)
	{
		// Taps are also allowed after a loss, so the losing move can be taken back.
		if (state != 1 && state != 4) return;
		Pile p = piles.getPile(pile);
		if (p.size() == 0) return;

		if (doubleTap)
		{
			if (state == 4 && scoring)
			{
				// Take back the points added when the game was lost.
				int score = 0;
				for (int i = 0; i < TableLayout2.TABLEAU_COUNT; i++)
				{
					score += piles.getPile(i + 2).size();
				}
				this.score -= score;
			}
			// Pick the top card up again; the current history move decides how it is dropped.
			Move move = (Move) history.elementAt(historyIndex);
			stock.clear();
			candidates.clear();
			int card = p.removeTop();
			stock.addCard(card);

			selectedPile = pile;
			// State 6 drops without checking the target pile.
			if (move.source == 0 && move.target == 1)
			{
				state = 6;
			}
			else
			{
				state = 2;
			}
		}
		else
		{
			switch (pile)
			{
				case 1:
					stock.clear();
					candidates.clear();
					break;
				default:
					switch (p.getType())
					{
						case 0:
							int card = p.removeTop();
							stock.addCard(card);
							candidates.clear();
							candidates.add(new Move(pile, 1, card));
							selectedPile = pile;
							state = 6;
							break;
						case 2:
							// Moves are found before the card is removed, while stock is still
							// empty. dropCard in state 2 then reads these candidates.
							if (findMoves(pile).size() != 0)
							{
								stock.addCard(p.removeTop());
								selectedPile = pile;
								state = 2;
							}
							else
							{
								// We can only pick up cards if they can be used immediately.
								state = 1;
							}
							break;
					}
					break;
			}
		}
	}

	public int getGameType()
	{
		return gameType;
	}

	public MoveList getHints()
	{
		hints.clear();
		if (state != 1) return hints;
		MoveList candidates;
		Move move = new Move(0, 0, 0);
		for (int i = 2; i < TableLayout2.TABLEAU_COUNT + 2; i++)
		{
			if (piles.getPile(i).size() > 0)
			{
				candidates = findMoves(i);
				for (int j = 0; j < candidates.size(); j++)
				{
					candidates.get(j, move);
					hints.add(move);
					// 10 is the capacity of hints, and MoveList.add throws past it.
					if (hints.size() == 10) return hints;
				}
			}
		}
		// With no tableau moves, source 0 and target 0 are suggested while pile 0 still has cards.
		if (hints.size() == 0)
		{
			if (piles.getPile(0).size() == 0) return hints;
			move.source = 0;
			move.target = 0;
			hints.add(move);
		}
		return hints;
	}

	public int getCycle()
	{
		return cycle;
	}

	public int getSelectedPile()
	{
		return selectedPile;
	}

	public Pile getStock()
	{
		return stock;
	}

	public Move redo()
	{
		if (history.size() - 1 == historyIndex) return null;
		// Only peeks at the next move; the index moves on when the move is made.
		Move nextMove = (Move) history.elementAt(historyIndex + 1);
		// Returned as a copy, so callers cannot change history entries.
		Move nextMoveAdjusted = new Move(nextMove.source, nextMove.target, nextMove.cards);
		return nextMoveAdjusted;
	}

	public Deck getDeck()
	{
		return deck;
	}

	public Move undo()
	{
		if (historyIndex == -1) return null;
		Move thisMove = (Move) history.elementAt(historyIndex);
		Move thisMoveAdjusted = new Move(thisMove.source, thisMove.target, thisMove.cards);
		return thisMoveAdjusted;
	}

	public int getScore()
	{
		return score;
	}

	public int getState()
	{
		return state;
	}

	public long[] getStats(boolean all)
	{
		if (all)
		{
			// The live array is returned, not a copy.
			return stats;
		}
		else
		{
			long[] relStats = new long[11];
			int index = gameType * 11;
			for (int i = 0; i < 11; i++)
			{
				relStats[i] = stats[i + index];
			}
			return relStats;
		}
	}

	public int getMoves()
	{
		return moves;
	}

	/** Moves played in the current deal, as its history holds them. */
	public int getMoveCount()
	{
		return historyIndex + 1;
	}

	public boolean isPaused()
	{
		return false;
	}

	public void loadStats(DataInputStream dis) throws IOException
	{
		long[] loadedStats = new long[stats.length];
		for (int i = 0; i < loadedStats.length; i++)
		{
			loadedStats[i] = dis.readLong();
		}
		// Reading into a temporary array leaves stats unchanged if the stream fails partway.
		System.arraycopy(loadedStats, 0, stats, 0, stats.length);
	}

	public int nextMove()
	{
		moves++;
		return moves;
	}

	public boolean isHintsEnabled()
	{
		return hintsEnabled;
	}

	public boolean isWrapAround()
	{
		return wrapAround;
	}

	public boolean isRedealAllowed()
	{
		return redealAllowed;
	}

	public boolean isScoring()
	{
		return scoring;
	}

}
