package app.dialogs;

import android.content.res.Resources;
import android.util.Log;

import com.obvora.patience.ads.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Model class for a solitaire game.
 * Storage for the piles, tableau and deck.
 * State for the game.
 * Methods for
 * 	translating touches on the screen into actions;
 *  moving cards;
 *  testing for legal/available moves.
*/
public class SolitaireGame {
	/**
	 * Pile numbers: 0 stock, 1 waste, 2-5 foundations, 6-12 face-up columns. Each column's
	 * face-down cards lie in the pile 7 above it (13-19).
	 */
	private final ColumnSet tableau;
	private final Deck deck;
	private Random random;
    // cards currently picked up by the user
	private final CardColumn stock;
	// moves available from the current position
	private final CardPile moves;
	// moves available during get hints
	private final CardPile hintMoves;
	// the current pile selected by the user
	private int selectedPile;
	// the list of all moves performed since the start of the game
	private final Vector history;
	// the position in the history list where the current move was added
	private int historyPos;
	// remaining passes through the stock, -1 for no limit
	private int hintLimit;
	// game statistics
	private long[] stats;

	// variant
	private int variant;
	// difficulty
	//    0 = no scoring
	//    1 = points per move, reduced over time
	//    2 = points per foundation card, kept between games
	private int difficulty;
	// draw 1 or 3
	private boolean drawThree;
	// pick a random solvable deal
	private boolean seeded;
	// board score
	private int score;
	// score kept while playing another difficulty
	private int savedScore;
	/**
	 * One bit per deal number for 1,000,000 deals, 125,000 bytes each.
	 */
	private byte[] solutionBitsA = new byte[1000*1000/8];
	private byte[] solutionBitsB = new byte[1000*1000/8];
    // stops statistics being recorded until the next new deal
	private boolean dealing;
    // tick counter
    private int moveCount;
	// state
	//    no game
	//    nothing selected
	//    pile selected
	//    restoring
	//    game won
	//    move in progress
	private int state;
	
	/**
	 * saveState writes these values and loadState reads them back, so changing them makes old
	 * saves unreadable.
	 */
	private static final int NO_GAME = 0;
	private static final int NOTHING_SELECTED = 1;
	private static final int PILE_SELECTED = 2;
	private static final int RESTORING = 4;
	private static final int GAME_WON = 3;
	private static final int MOVE_IN_PROGRESS = 5;

	/**
	 * Read the solitaire_solv resources into bit sets which record whether a solution has been found for a given deal number.
	 */
	private void loadSolutions(Resources resources) {
		if (resources == null) {
			return;
		}
		// readFully throws if a resource is shorter than the array. The exception is swallowed, so
		// a table can be partly filled, and the second stays clear if the first fails.
		try {
		    DataInputStream in = new DataInputStream(resources.openRawResource(R.raw.solitaire_solv1));
		    in.readFully(solutionBitsA);
		    in.close();
		    in = new DataInputStream(resources.openRawResource(R.raw.solitaire_solv3));
		    in.readFully(solutionBitsB);
		    in.close();
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Create the game.
	 * @param resources used to open the solutions files
	 */
	public SolitaireGame(Resources resources) {
		loadSolutions(resources);
	    random = new Random(System.currentTimeMillis());
		tableau = new ColumnSet();
	    deck = new Deck();
        stock = new CardColumn(2, 24);
        // findMoves adds at most 11: seven columns and four foundations.
        moves = new CardPile(11);
        hintMoves = new CardPile(10);
        history = new Vector(300);
        // 2 variants × 3 difficulties × 2 draw modes × 11 values.
        stats = new long[132];

        variant = 0;
	    difficulty = 0;
	    drawThree = false;
	    seeded = true;
	    score = 0;
	    savedScore = 0;
	    dealing = false;
	    resetGame();
	}
	
	/**
	 * Add the given move to the list of moves performed since the start of the game.
     * Set the historyPos to point to same.
     * Keeps at most 500 history entries.
	 */
	private void pushMove(CardLocation move) {
		// A move equal to the next redo entry counts as a redo: the position advances and the redo
		// tail is kept. Any two waste turns back to the stock count as equal whatever their packed
		// values.
		if (historyPos < (history.size() - 1)) {
			CardLocation nextMove = (CardLocation)history.elementAt(historyPos + 1);
			if ((nextMove.from == move.from) && (nextMove.to == move.to) &&
					((nextMove.card == move.card) || ((nextMove.card < 0) && (move.card < 0)))) {
				// already in history
				historyPos++;
				return;
			}
			else {
				// A different move discards every redo entry after the current position; with
				// historyPos -1 the whole list goes.
				history.setSize(historyPos + 1);
				// fall through to next if statement
			}				
		}
		// When full, the oldest entry is dropped and historyPos moves back so it stays on the same
		// move. If the new first entry turns a column card face up, it is dropped too.
		if (history.size() >= 500) {
			history.removeElementAt(0);
			historyPos--;
			CardLocation firstMove = (CardLocation)history.elementAt(0);
			if ((firstMove.from == firstMove.to) &&
					(tableau.get(firstMove.from).kind() == 3)) {
				history.removeElementAt(0);
				historyPos--;
			}
		}
		// A fresh copy is stored, so callers may keep reusing their CardLocation.
		history.addElement(new CardLocation(move.from, move.to, move.card));
		historyPos++;
	}

	/**
	 * Score a move in the difficulties which keep a score.
	 * @param from the start pile of the move
	 * @param to the stop pile of the move
	 * @param isUndo true if this is an undo move
	 */
	private void updateScore(int from, int to, boolean isUndo) {
		int score1;
	    switch (difficulty) {
	    case 0:
	        return;
	    // On difficulty 1 every undo costs a net 2 points. Undo calls pass the piles reversed with
	    // isUndo true. To foundation is +10 and its undo -12. Out of foundation is -15 and its
	    // undo +13. A card turned over is +5 and its undo -7. Waste to column is +5 and its undo,
	    // column to waste, is -7. A stock flip is 0 and its undo -2.
	    case 1:
	    	if ((from == 0) && (to == 0)) {
		    	// waste turned back to the stock
		    	if (variant == 0) {
		            score1 = score - 100;
		    	}
		    	else {
		    		score1 = score - 20;
		    	}
		    }
		    else if ((from == 1) && (to == 0)) {
		    	// waste back to stock
		    	score1 = score - 2;
		    }
	       	else if ((to >= 2) && (to <= 5) &&
		    		((from < 2) || (from > 5))) {
	       		score1 = score;
		    	// move to foundation
	       		if (!isUndo) {
	       			score1 += 10;
	       		}
	       		else {
	       			score1 += 13;
	       		}
		    }
	       	else if ((from >= 2) && (from <= 5) &&
		    		((to < 2) || (to > 5))) {
	       		score1 = score;
		    	// move out of foundation
	       		if (!isUndo) {
	       			score1 -= 15;
	       		}
	       		else {
	       			score1 -= 12;
	       		}
		    }
	       	else if ((from == to) && (from >= 6) && (from <= 12)) {
	       		if (isUndo) {
	       			score1 = score - 7;
	       			// turning a card over taken back
	       		}
	       		else {
    				score1 = score + 5;
    			    // card turned over
    			}
		    }
	       	else if ((from == 1) && (to >= 6) && (to <= 12)) {
		    	// waste to pile
	       		score1 = score + 5;
		    }
	       	else if ((to == 1) && (from >= 6) && (from <= 12)) {
		    	// move from tableau to waste
	       		score1 = score - 7;
		    }
	       	else {
	       		score1 = score;
	       	}
	    	if (score1 < 0) {
	    		score1 = 0;
	    	}
	    	break;
	    // Difficulty 2 pays 5 per card into a foundation and takes 5 per card out, undo or not;
	    // other moves leave the score alone.
	    case 2:
			if ((to >= 2) && (to <= 5) &&
		    		((from < 2) || (from > 5))) {
		    	// move to foundation
	        	score1 = score + 5;
		    }
		    else if ((from >= 2) && (from <= 5) &&
		    		((to < 2) || (to > 5))) {
		    	// move out of foundation
	        	score1 = score - 5;
		    }
		    else {
		    	return;
		    }
	    	break;
	    default:
	    	return;
	    }
    	score = score1;
        return;
	}
	
	/**
	 * Deal the given number of cards from the deck to the given tableau pile.
     * Called internally from newGame and resetGame only.
	 * @param tableauid the pile to deal cards to.
	 * @param dealCount the number of cards to deal
	 */
	private void dealToPile(int tableauid, int dealCount) {
		CardColumn pile = tableau.get(tableauid);
		for (int i = 0; i < dealCount; i++) {
			pile.push(deck.draw());
		}
	}
	
	/**
	 * Test if two cards can be stacked on each other.
     * Called internally from findMoves and findTableauMoves only.
	 * @param tableauCard1 the first card to test
	 * @param tableauCard2 the second card to test
	 * @param isTableau true if the cards should be tested for tableau stacking (alternate colours), false for foundation stacking (same suit).
	 * @return true if the cards can be stacked, false if they cannot
	 */
	private boolean canStack(int tableauCard1, int tableauCard2, boolean isTableau) {
		Card card1 = deck.getCard(tableauCard1);
		Card card2 = deck.getCard(tableauCard2);
		// For a column, card1 goes on card2 when the colours differ and card1 is one rank lower.
		// For a foundation, card1 goes on card2 when the suits match and card1 is one rank higher.
		if (isTableau) {
			if ((card1.colour != card2.colour) && (card1.rank + 1) == card2.rank) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			if ((card1.suit == card2.suit) && ((card1.rank - 1) == card2.rank)) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Deserialise the statistics array of long values from the given input stream.
	 */
	public void readStats(DataInputStream in) throws IOException {
	    // Reads into a copy first, so a stream that ends early throws before any statistic
	    // changes. readStatistics writes in place instead.
	    long[] stats1 = new long[stats.length];
		for (int i = 0; i < stats1.length; i++) {
	    	stats1[i] = in.readLong();
	    }
	    System.arraycopy(stats1, 0, stats, 0, stats.length);
	}
	
	/**
	 * Advance the tick counter.
     * On difficulty 1 every tenth tick takes 2 points off the score.
	 * @return the new tick count
	 */
	public int tick() {
	    moveCount++;
	    // Every tenth tick costs 2 points, floored at 0: 35 ticks starting from 20 points leave
	    // 14.
	    if ((difficulty == 1) && ((moveCount % 10) == 0)) {
	    	score -= 2;
	    	if (score < 0) {
	    		score = 0;
	    	}
	    }
		return moveCount;
	}

    /**
     * Whether the current difficulty keeps a score.
     * @return true if the game is scored
     */
	public boolean isScored() {
	    return (difficulty != 0);
	}
	
	/**
	 * Get the setting of the draw 3 flag.
	 * @return the state of the draw three flag
	 */
	public boolean isDrawThree() {
	    return drawThree;
	}

    /**
     * Drop the picked up cards on the given pile, when it is legal to do so.
     * Dropping them back where the current move took them from takes that move back.
     * @param tableauid the pile on which to drop cards
     */
	public void moveToFoundation(int tableauid) {
		if ((state != PILE_SELECTED) && (state != MOVE_IN_PROGRESS)) {
			return;
		}
		CardColumn pile1 = tableau.get(tableauid);
		CardLocation available = new CardLocation(0, 0, 0);
		if ((state == MOVE_IN_PROGRESS) && (moves.size() > 0)) {
			// cards were taken from the stock or a face-down pile
			if (pile1.kind() == 1) {
				// dropped on the waste
				// move all picked up cards in order
				for (int i = 0; i < stock.size(); i++) {
					pile1.push(stock.get(i));
				}
				// record the move
				available.from = selectedPile;
				available.to = tableauid;
				// The first card taken from the stock identifies the move; a redo lifts cards down
				// to it.
				available.card = stock.get(0);
				// put directly in history list
				pushMove(available);
				// update board score
				if (selectedPile != 0) {
					updateScore(available.from, available.to, false);
				}
				// empty stock
				stock.clear();
			}
			else {
				// place the card turned over
				int card = stock.pop();
				pile1.push(card);
				// score the card turned over
				updateScore(tableauid, tableauid, false);
				// remember move in case we rollback
				available.from = selectedPile;
				available.to = tableauid;
				available.card = card;
				pushMove(available);
			}
			// move returns to select state
			state = NOTHING_SELECTED;
			return;
		}
		// check if the target is one of the available moves
		int movecount = moves.size();
	    int foundationcount = 0;
		for (int i = 0; i < movecount; i++) {
		    moves.get(i, available);
			// Foundation targets are offered only while one card is held, so the per-card scoring
			// below runs once for them. Multi-card column moves score nothing.
			if (available.to == tableauid) {
				// the card landing on the target pile
				available.card = stock.peek();
				// put the move in the history list
				pushMove(available);
				// move the picked up cards onto the target pile
				while (stock.size() > 0) {
					pile1.push(stock.pop());
			    	updateScore(available.from, available.to, false);
				}
				// return to select state
				state = NOTHING_SELECTED;
				// if all 52 cards are on the foundation then record our win
				for (int i2 = 2; i2 <= 5; i2++) {
				    foundationcount += tableau.get(i2).size();
				}
				// 52 cards on the four foundations is a win.
				if (foundationcount == 52) {
					// this was a winning move
					state = GAME_WON;
					if (dealing) {
						return;
					}
					// record statistics on the number of successes, failures, etc.
				    int baseStats = (66 * variant) + (22 * difficulty) + (drawThree ? 11 : 0);
					stats[baseStats]++;
					// current streak, positive for wins
					if (stats[baseStats+4] >= 0) {
		            	stats[baseStats+4] += 1;
		            }
					else {
		            	stats[baseStats+4] = 1;
		            }
		            if (stats[baseStats+2] < stats[baseStats+4]) {
		            	stats[baseStats+2] = stats[baseStats+4];
		            }
					if (difficulty != 0) {
				        if (stats[baseStats+5] < score) {
				            stats[baseStats+5] = score;
				        }
				        if (difficulty != 2) {
							stats[baseStats+9] += score;
							stats[baseStats+10]++;
				        }
					}
					if (drawThree) {
				    	// 0 means no fewest-ticks value yet.
				    	if ((stats[baseStats+6] > moveCount) || (stats[baseStats+6] == 0)) {
				            stats[baseStats+6] = moveCount;
						}
						stats[baseStats+7] += moveCount;
						stats[baseStats+8]++;
					}
				}
				return;
			}
		}
		// dropping the cards back where the current move took them from takes the move back
	    int historyCount = history.size();
		if ((historyCount > 0) && (historyPos > -1)) {
			CardLocation move = (CardLocation)history.elementAt(historyPos);
			// Dropping back onto the source of the current history move undoes it.
			if ((move.from == tableauid) && (move.to == selectedPile)) {
				historyPos--;
				if ((tableauid == 0) && (selectedPile == 1)) {
					// return waste cards to the stock pile
					while (stock.size() > 0) {
						pile1.push(stock.pop());
					}
					stock.clear();
					updateScore(move.to, move.from, true);
				}
				else if ((selectedPile == 0) && (tableauid == 1)) {
					// turn the stock back into the waste pile
					while (stock.size() > 0) {
						pile1.push(stock.pop());
					}
					if (difficulty != 0) {
						// Unpacks the card field written when the waste was turned back. -1100
						// gives 1100 / 1000 - 1 = 0 passes left and 1100 % 1000 = 100 points back.
						// -3000 gives 2 passes and no points. Unary minus binds before %, so the
						// remainder is taken of the positive value.
						hintLimit = (-move.card / 1000) - 1;
					}
					score += -move.card % 1000;
				}
				else {
					// return cards to original piles in the proper order
					while (stock.size() > 0) {
						int nextCard = stock.pop();
						// A card that was turned face up goes back onto the face-down pile 7 above
						// its column.
						if ((move.from == move.to) &&
							(pile1.kind() == 3)){
							// a card turned over goes back face down
							tableau.get(tableauid + 7).push(nextCard);
						}
						else {
							pile1.push(nextCard);
						}
					}
					updateScore(move.to, move.from, true);
				}
				// back to original position
				state = NOTHING_SELECTED;
				return;
			}
		}
		// no moves
		// put cards back on the selected pile
		CardColumn pile2 = tableau.get(selectedPile);
		pile2.push(stock.pop());
		// keep holding the cards from the first one that has a move
		while (stock.size() > 0) {
		    pile2.push(stock.pop());
			if (findMoves(selectedPile).size() > 0) {
				// found a move so return this card to the stock pile
				int card = pile2.pop();
				stock.push(card);
				break;
			}
		}
		if (stock.size() == 0) {
			// no moves from this card
			state = NOTHING_SELECTED;
		}
	}
	
	/**
	 * Load a saved game state from the input stream.
	 */
	public void loadState(DataInputStream in, int version) throws IOException {
	    int state1 = in.readInt();;
	    if ((state1 == NO_GAME) || (state1 == GAME_WON)) {
            readStatistics(in, version);
            variant = in.readInt();
            difficulty = in.readInt();
            drawThree = in.readBoolean();
            score = in.readInt();
            // Only version 13 and later carry the tick count and deck when no game is in play;
            // version 12 added savedScore.
            if (version >= 13) {
                moveCount = in.readInt();
            }
            if (version >= 12) {
                savedScore = in.readInt();
            }
            if (version >= 13) {
                deck.read(in);
            }
            state = 0;
		}
		else {
            tableau.read(in);
            deck.read(in);
            variant = in.readInt();
		    difficulty = in.readInt();
		    drawThree = in.readBoolean();
		    score = in.readInt();
	        moveCount = in.readInt();
            if (version >= 12) {
                savedScore = in.readInt();
            }
            hintLimit = in.readInt();
            readStatistics(in, version);
		    historyPos = in.readInt();
		    int histsize = in.readInt();
	        // Entries are appended to the existing history.
	        for (int i = 0; i < histsize; i++) {
	        	CardLocation move = new CardLocation(0, 0, 0);
	        	move.read(in);
	            history.addElement(move);
	        }
		    // Play resumes only after finishRestore moves RESTORING to NOTHING_SELECTED.
		    state = RESTORING;
		    Log.i("GameNumber", String.valueOf(deck.getGameNumber()));
		}
	}
	
	/**
	 * Read the game statistics from the given input stream.
	 * @param in the stream to read the saved statistics from
     * @param version the version of the saved data
	 */
	public void readStatistics(DataInputStream in, int version) throws IOException {
		if (version >= 13) {
		    for (int i = 0; i < stats.length; i++) {
		        stats[i] = in.readLong();
		    }
		}
		else {
			// older versions stored 7 ints for each of 12 combinations
			for (int stat = 0; stat < 12; stat++) {
				for (int subfield = 0; subfield < 7; subfield++) {
			        // Older saves hold 7 ints per combination. They fill the first 7 of its 11
			        // slots, so combination 5 goes to 55-61, and slots 7-10 keep their current
			        // values.
			        stats[(stat * 11) + subfield] = in.readInt();
				}
			}
		}
	}
	
	/**
	 * Reset the game to the layout for the last deal.
     * Called from the constructor and newGame.
     * Records a loss in the statistics if the game was not already finished.
	 */
	public void resetGame() {
	    // Leaving an unfinished game counts as a loss unless dealing is set. The streak at +4 goes
	    // to -1 or further below, and +3 keeps the longest losing run.
	    if ((state != NO_GAME) && (state != GAME_WON) && !dealing) {
	        // update game stats
	    	int statposn = (66 * variant) + (22 * difficulty) + (drawThree ? 11 : 0);
	    	stats[statposn+1]++;
	    	statposn += 4;
	    	// current streak, negative for losses
            if (stats[statposn] <= 0) {
                stats[statposn] -= 1;
            }
            else {
                stats[statposn] = -1;
            }
            if (-stats[statposn] > stats[statposn-1]) {
            	stats[statposn-1] = -stats[statposn];
            }
            if (difficulty != 0) {
                if (stats[statposn+1] < score) {
                    stats[statposn+1] = score;
                }
            }
	    }
		state = NO_GAME;
		stock.clear();
		history.removeAllElements();
		historyPos = -1;
		// Times the waste may be turned back. It is unlimited on difficulty 0, and on 1 and 2 it
		// is none in variant 0 and two otherwise. Other difficulties keep the old limit.
		switch (difficulty) {
		case 0:
			// no limit
			hintLimit = -1;
			break;
		case 1:
            if (variant != 0) {
                hintLimit = 2;
            }
            else {
	            hintLimit = 0;
            }
			break;
		case 2:
			if (variant != 0) {
				hintLimit = 2;
			}
			else {
				hintLimit = 0;
			}
			break;
		}
		// This layout puts all 28 tableau cards face down (1-7 on 13-19) and leaves 6-12 empty;
		// newGame clears it and deals again.
		tableau.reset();
		// old deal
		deck.reset(false, 0);
		dealToPile(0, 24);
		dealToPile(13, 1);
		dealToPile(14, 2);
		dealToPile(15, 3);
		dealToPile(16, 4);
		dealToPile(17, 5);
		dealToPile(18, 6);
		dealToPile(19, 7);
	}

	/**
	 * Recalculate the score, knowing that the foundation contents may have changed if the game has restarted.
	 */
	public void recalcScore() {
		// The best score is recorded before the score is rebuilt.
		if ((difficulty == 2) && (state != NO_GAME) && (state != GAME_WON)) {
	        if (!dealing) {
	            int statposn = (66 * variant) + (22 * difficulty) + (drawThree ? 11 : 0);
	            if (stats[statposn+5] < score) {
	                stats[statposn+5] = score;
	            }
	        }
	        score = 0;
	        // Difficulty 2 charges 52 per deal and pays 5 per foundation card, so the rebuilt
	        // score runs from -52 with empty foundations to 208 with all cards up.
	        score = ( 0 - 52 +
		    	tableau.get(2).size() * 5 +
		    	tableau.get(3).size() * 5 +
		    	tableau.get(4).size() * 5 +
		    	tableau.get(5).size() * 5);
		}
		else {
			score = 0;
		}
	}

	/**
	 * Clear the statistics recorded for the current combination of variant + difficulty + three flag.
	 */
	public void clearCurrentStats() {
		int statposn = (66 * variant) + (22 * difficulty) + (drawThree ? 11 : 0);
		for (int i = 0; i < 11; i++) {
			stats[statposn + i] = 0;
		}
	}

	/**
	 * Leave the restoring state once a restored game is in play.
	 */
	public void finishRestore() {
	    if (state == RESTORING) {
	        state = NOTHING_SELECTED;
	    }
	}
	
    /**
     * Set the game type parameters.
     * @param variant1 ordinal position of the variant in a list of the same
     * @param difficulty1 ordinal position of the difficulty in a list of recognised difficulties
     * @param drawThree1 true for 3 card draw, false for 1 card draw mode.
     * @param random true if a random solvable deal is required.
     */
    public void setGameType(int variant1, int difficulty1, boolean drawThree1, boolean random) {
	    // The difficulty 2 score carries across games, so it is parked in savedScore while another
	    // difficulty is played and restored on return. Switching between 0 and 1 leaves the score
	    // as is.
	    if ((difficulty == 2) && (difficulty1 != 2)) {
	    	// changing from difficulty 2
	    	savedScore = score;
	    	score = 0;
	    }
	    else if ((difficulty != 2) && (difficulty1 == 2)) {
	    	// changing to difficulty 2
	    	score = savedScore;
	    }
        variant = variant1;
        difficulty = difficulty1;
        drawThree = drawThree1;
        seeded = random;
    }

    /**
	 * Set the dealing flag, which stops statistics being recorded until the next new deal.
     */
    public void beginDeal() {
        dealing = true;
    }

	/**
	 * Deal a new game.
	 * Unfinished games added to statistics.
	 * @param newGame true if a new deal is requested, false if the old deal is to be replayed
     * @param gameNumber the number of the game to start from
	 */
	public void newGame(boolean newGame, int gameNumber) {
	    if (!newGame) {
	    	if ((state != NO_GAME) && (state != GAME_WON)) {
	            // record the best score
	            if (!dealing) {
	                int statposn = (66 * variant) + (22 * difficulty) + (drawThree ? 11 : 0);
	                if (stats[statposn+5] < score) {
		                stats[statposn+5] = score;
		            }
	            }
	            // Replaying a deal on difficulty 2 removes the 5 points earned per card now on a
	            // foundation. The 52 point stake is charged only for a new deal, so 30 points with
	            // 8 foundation cards becomes -10.
	            score = score - tableau.get(2).size() * 5 -
					    	tableau.get(3).size() * 5 -
					    	tableau.get(4).size() * 5 -
					    	tableau.get(5).size() * 5;
	        }
			// NO_GAME makes resetGame below record no loss for a replay.
			state = NO_GAME;
	    }
	    // resetGame records a loss for an unfinished new-deal request and lays out the old deal;
	    // tableau.reset clears that layout before the real deal.
	    resetGame();
	    tableau.reset();
		state = NOTHING_SELECTED;
		// pick a random solvable deal when no game number is given
		if (seeded && (difficulty != 2) && newGame && (gameNumber == 0)) {
			int number = random.nextInt(1000*1000);
			boolean solutionFound = false;
			// Deal n lives at byte n / 8, bit n % 8 from the low bit, so deal 12345 is byte 1543,
			// bit 1. For variant 0 either table counts; other variants use only solutionBitsB. The
			// search steps upward, wraps 999999 to 0, and ends only at a set bit.
			do {
			    int solutionPos = (number / 8);
			    int solutionBit = (number % 8);
			    if (variant == 0) {
			        solutionFound |= ((solutionBitsA[solutionPos] & (1 << solutionBit)) != 0);
			    }
			    solutionFound |= ((solutionBitsB[solutionPos] & (1 << solutionBit)) != 0);
			    if (!solutionFound) {
					if (number == 999999) {
						number = 0;
					}
					else {
						number++;
					}
			    }
			} while (!solutionFound);
			// avoid dealing game number 0
			if (number == 0) {
				// Deal 0 is dealt as 1000000; hasSolutionBit maps 1000000 back to bit 0.
				number = 1000000;
			}
			deck.reset(newGame, number);
		}
		else {
			// the given game number or the old deal
			deck.reset(newGame, gameNumber);
		}
		// 24 cards go to the stock, one face up on each of 6-12, and 0-6 face down under them on
		// 13-19, 52 in all.
		dealToPile(0, 24);
		dealToPile(6, 1);
		dealToPile(7, 1);
		dealToPile(8, 1);
		dealToPile(9, 1);
		dealToPile(10, 1);
		dealToPile(11, 1);
		dealToPile(12, 1);
		dealToPile(13, 0);
		dealToPile(14, 1);
		dealToPile(15, 2);
		dealToPile(16, 3);
		dealToPile(17, 4);
		dealToPile(18, 5);
		dealToPile(19, 6);

	    // moves
		moveCount = 0;
		if (difficulty != 2) {
			// reset score
			score = 0;
		}
		else if (newGame) {
			// reduce score
			score -= 52;
		}
	    // Only a new deal clears the dealing flag, so replays after beginDeal still record no
	    // statistics.
	    if (newGame) {
	    	dealing = false;
	    }
	    Log.i("GameNumber", String.valueOf(deck.getGameNumber()));
	}

	/**
	 * Save the game state to the given output stream.
	 */
	public void saveState(DataOutputStream out) throws IOException {
	    // The two branches write fields in different orders, statistics first when no game is in
	    // play and after hintLimit otherwise; loadState must match each.
	    out.writeInt(state);
	    if ((state == NO_GAME) || (state == GAME_WON)) {
	        saveStatistics(out);
			out.writeInt(variant);
			out.writeInt(difficulty);
			out.writeBoolean(drawThree);
	        out.writeInt(score);
	        out.writeInt(moveCount);
            out.writeInt(savedScore);
            deck.write(out);
		}
		else {
	        tableau.write(out);
	        deck.write(out);
			out.writeInt(variant);
		    out.writeInt(difficulty);
		    out.writeBoolean(drawThree);
	        out.writeInt(score);
	        out.writeInt(moveCount);
            out.writeInt(savedScore);
	        out.writeInt(hintLimit);
	        saveStatistics(out);
		    out.writeInt(historyPos);
			int histsize = history.size();
		    out.writeInt(histsize);
		    for (int i = 0; i < histsize; i++) {
		        CardLocation move = (CardLocation)history.elementAt(i);
		        move.write(out);
		    }
		}
	}

	/**
	 * Serialise the array of statistics to the given output stream.
	 */
	public void writeStatistics(DataOutputStream out) throws IOException {
	    for (int i = 0; i < stats.length; i++) {
	        out.writeLong(stats[i]);
	    }
	}

	/**
	 * Test whether the given deal number is recorded as solvable.
	 */
	public boolean hasSolutionBit(int number, int variant) {
	    boolean solutionFound = false;
		if (number == 1000000) {
			number = 0;
		}
		int solutionPos = (number / 8);
		int solutionBit = (number % 8);
		if (variant == 0) {
		    solutionFound |= ((solutionBitsA[solutionPos] & (1 << solutionBit)) != 0);
		}
	    solutionFound |= ((solutionBitsB[solutionPos] & (1 << solutionBit)) != 0);
		return solutionFound;
	}

	/**
	 * Serialise the array of statistics to the given output stream.
	 */
	public void saveStatistics(DataOutputStream out) throws IOException {
		for (int i = 0; i < stats.length; i++) {
	        out.writeLong(stats[i]);
	    }
	}

	/**
	 * Get the moves last calculated.
	 * @return the moves pile
	 */
	public CardPile getMoves() {
		return moves;
	}
	
	/**
	 * Calculate the moves available from the given pile.
	 * @param tableauid the pile to calculate moves from
	 * @return a CardPile of the available moves
	 */
	public CardPile findMoves(int tableauid) {
		// clear moves pile
		moves.clear();
		if ((state != NOTHING_SELECTED) && (state != PILE_SELECTED)) {
		    // no moves
		    return moves;
		}
		CardColumn pile = tableau.get(tableauid);
		if (pile.size() == 0) {
		    return moves;
		}
		int tableauCard = pile.peek();
		// test the card on the top of the current pile for stacking availability
		CardLocation available = new CardLocation(0, 0, tableauCard);
		// A king may fill an empty column only when that column's face-down pile is empty too.
		for (int i = 6; i <= 12; i++) {
			if (i == tableauid) {
				// no moves to self
				continue;
			}
			if (tableau.get(i).size() == 0) {
				if ((tableau.get(i + 7).size() == 0) && (deck.getCard(tableauCard).rank == 13)) {
					available.from = tableauid;
					available.to = i;
					moves.add(available);
				}
			}
			else if (canStack(tableauCard, tableau.get(i).peek(), true)) {
				available.from = tableauid;
				available.to = i;
				moves.add(available);
			}
		}
		for (int i = 2; i <= 5; i++) {
			if (tableau.get(i).size() == 0) {
				if ((stock.size() == 0) && (deck.getCard(tableauCard).rank == 1)) {
					available.from = tableauid;
					available.to = i;
					moves.add(available);
				}
			}
			else if (stock.size() == 0) {
				if (canStack(tableauCard, tableau.get(i).peek(), false)) {
					available.from = tableauid;
					available.to = i;
					moves.add(available);
				}
			}
		}
		return moves;
	}
	
	/**
     * Find the moves of the top card of the given pile to the foundation piles
     * which do not play too far ahead of the other foundations.
     * @param tableauid the pile to calculate moves from
     * @return a CardPile of the available moves
	 */
	public CardPile findTableauMoves(int tableauid) {
		// A fresh pile, so unlike findMoves this leaves moves untouched.
		CardPile found = new CardPile(4);
		if ((state != NOTHING_SELECTED) && (state != PILE_SELECTED)) {
		    // no moves
		    return found;
		}
		CardColumn pile = tableau.get(tableauid);
		if (pile.size() == 0) {
		    return found;
		}
		// test the card on the top of the current pile for stacking availability
		CardLocation available = new CardLocation(0, 0, 0);
		int tableauCard = pile.peek();
		int lowRank = 13;
		int lowReds = 13;
		int lowBlacks = 13;
		int reds = 0;
		int blacks = 0;
		for (int i = 2; i <= 5; i++) {
			if (tableau.get(i).size() > 0) {
				Card foundation = deck.getCard(tableau.get(i).peek());
				if (lowRank > foundation.rank) {
					lowRank = foundation.rank;
				}
				if (foundation.colour == 1) {
					// track low red
					reds++;
					if (lowReds > foundation.rank) {
						lowReds = foundation.rank;
					}
				}
				else {
					// track low black
					blacks++;
					if (lowBlacks > foundation.rank) {
						lowBlacks = foundation.rank;
					}
				}
			}
			else {
				// empty foundation
				lowRank = 0;
			}
		}
		for (int i = 2; i <= 5; i++) {
			if (tableau.get(i).size() == 0) {
				if ((stock.size() == 0) && (deck.getCard(tableauCard).rank == 1)) {
					// an ace can always go up
					available.from = tableauid;
					available.to = i;
					found.add(available);
				}
			}
			else if (stock.size() == 0) {
				// A card goes up if its rank is at most the lowest foundation rank + 2, an empty
				// foundation counting as 0. It also goes up if exactly two foundations of the
				// other colour hold cards and its rank is at most their lowest + 1. With tops 5,
				// 4, 6 and 7, a 6 may go up; a 7 needs the colour rule.
				if ((deck.getCard(tableauCard).rank <= (lowRank + 2)) ||
					((blacks == 2) && (deck.getCard(tableauCard).colour == 1) && (deck.getCard(tableauCard).rank <= (lowBlacks + 1))) ||
					((reds == 2) && (deck.getCard(tableauCard).colour == 0) && (deck.getCard(tableauCard).rank <= (lowReds + 1)))) {
					if (canStack(tableauCard, tableau.get(i).peek(), false)) {
						available.from = tableauid;
						available.to = i;
						found.add(available);
					}
				}
			}
		}
		return found;
	}

	/**
     * Get the ColumnSet of tableau piles used by this game.
     * @return the tableau
     */
	public ColumnSet getTableau() {
		return tableau;
	}

	/**
	 * Select the given tableau pile.
	 * @param tableauid the number of the tableau pile.
	 * @param onObject true to pick up the cards of the current history move again
	 */
	public void selectPile(int tableauid, boolean onObject) {
		if ((state != NOTHING_SELECTED) && (state != PILE_SELECTED) && (state != MOVE_IN_PROGRESS)) {
			return;
		}
		CardColumn pile = tableau.get(tableauid);
		if (onObject) {
			// pick up the cards moved by the current move
			int firstPos = historyPos;
			CardLocation prevMove = (CardLocation)history.elementAt(firstPos);
			if (prevMove.card >= 0) {
				int lastCard = -1;
				while (lastCard != prevMove.card) {
					// take all cards up to and including the moved card
				    lastCard = pile.pop();
				    stock.push(lastCard);
				}
			}
			moves.clear();
			selectedPile = tableauid;
			if (prevMove.from == prevMove.to) {
				// a card turned over: nothing more to do
			}
			else if ((prevMove.from == 0) && (prevMove.to == 1)) {
				// cards turned from stock to waste
				if (stock.size() > 1) {
				    // invert the turned pile so the cards come from the original side
					int size = stock.size();
				    CardColumn inverter = new CardColumn(2, size);
				    while (stock.size() > 0) {
				    	inverter.push(stock.pop());
				    }
				    inverter.copyTo(stock);
				}
			}
			else if ((prevMove.from == 1) && (prevMove.to == 0) && (prevMove.card < 0)) {
				// waste pile turned back to the stock: pick up the whole pile
				pile.copyTo(stock);
				pile.clear();
			}
			else {
				state = PILE_SELECTED;
				return;
			}
			state = MOVE_IN_PROGRESS;
			return;
		}
		int kind = pile.kind();
		if (kind == 0) {
	        // stock pile
			int turnSize = 1;
			if (pile.size() > 0) {
				int card = pile.peek();
				// Three cards turn in variant 1; drawThree is not read here. Fewer are taken when
				// the stock runs short, and card ends as the last one taken.
				if (getVariant() == 1) {
					turnSize = 3;
				}
				for (int i = 0; i < turnSize; i++) {
					if (pile.size() > 0) {
						card = pile.pop();
						stock.push(card);
					}
				}
				moves.clear();
				// flip card(s) to waste
				moves.add(new CardLocation(tableauid, 1, card));
				selectedPile = tableauid;
				state = MOVE_IN_PROGRESS;
			}
			else if (tableau.get(1).size() > 0) {
				// turn whole waste pile
				// the move records the remaining passes and the score change
				int nominalPenalty = -1000;
				// The waste turn is stored as a move whose card field packs the pass count and the
				// score change. The value is -1000 × (passes left before this turn + 1) plus the
				// points lost. With 2 passes left the entry is -3000. On difficulty 1 with none
				// left and a 100 point penalty it is -1100. The undo in moveToFoundation unpacks
				// both, so the two must stay in step.
				int actualPenalty = (hintLimit + 1) * nominalPenalty;
				boolean move = true;
				if (hintLimit >= 0) {
					if (hintLimit == 0) {
					    switch (difficulty) {
					    // On difficulty 1 the last pass is still allowed but is charged through
					    // updateScore(0, 0). That is 100 points in variant 0 and 20 otherwise,
					    // floored at 0, so the packed penalty can be smaller.
					    case 1:
					    	int oldscore = score;
					    	updateScore(0, 0, false);
					        actualPenalty += (score - oldscore);
					        break;
					    case 2:
					    	// On difficulty 2 with no passes left the waste cannot be turned back;
					    	// isHintAllowed reports the same rule.
					    	move = false;
					        break;
					    default:
					    	break;
					    }
					}
					else {
						hintLimit--;
					}
				}
				else {
					// With no limit the entry is plain -1000, and the undo leaves hintLimit alone
					// because only difficulty 0 has no limit.
					actualPenalty = nominalPenalty;
				}
				if (move) {
			    	CardColumn waste = tableau.get(1);
			    	while (waste.size() > 0) {
			    		pile.push(waste.pop());
			    	}
				    pushMove(new CardLocation(1, 0, actualPenalty));
				}
			}
			return;
		}
		if ((pile.size() == 0) && (stock.size() == 0)) {
			if (kind == 3) {
				// turn over the top face-down card
				CardColumn stock2 = tableau.get(tableauid + 7);
				if (stock2.size() != 0) {
					int card = stock2.pop();
					stock.push(card);
					moves.clear();
					moves.add(new CardLocation(tableauid, tableauid, card));
					selectedPile = tableauid;
					state = MOVE_IN_PROGRESS;
				}
			}
			return;
		}
		// pick up cards from the top until one of them can be moved
		// only one card is taken from the waste and the foundations
	    int populated = 0;
		// Cards are lifted one at a time, and each newly exposed card is tested before it is
		// lifted. Lifting stops once a card with a move is held; the waste and foundations give
		// one card only. findMoves offers foundations only on the first test, while nothing is
		// held.
		while ((pile.size() > 0) && (populated == 0) &&
			   ((stock.size() <= 0) ||
			    ((pile.kind() != 1) && (pile.kind() != 2)))) {
        	if (findMoves(tableauid).size() > 0) {
        	    populated = 1;
        	}
            int card = pile.pop();
            stock.push(card);
        }
		// No card had a move, so the lifted cards go back in their original order.
		if (populated == 0) {
            // return cards to source pile
			while (stock.size() > 0) {
        	    pile.push(stock.pop());
            }
            state = NOTHING_SELECTED;
            // no moves from this card
            return;
        }
		selectedPile = tableauid;
		state = PILE_SELECTED;
	}

	/**
     * Get the variant of the current game.
     * @return the variant
     */
	public int getVariant() {
		return variant;
	}

	/**
	 * Calculate the list of hint moves available in the current position.
	 * @return the hint moves, at most 10
	 */
	public CardPile getHints() {
		// clear hints pile
		hintMoves.clear();
		if (state != NOTHING_SELECTED) {
			return hintMoves;
		}
		// check all tableau pile to see if they have movable cards
		CardLocation available = new CardLocation(0, 0, 0);
		CardLocation last = new CardLocation(0, 0, 0);
		// Each column is scanned by lifting its cards into the held pile one at a time. The
		// finally block puts them back in order even on the early return at 10 hints.
		for (int pile = 6; pile <= 12; pile++) {
			CardColumn pile1 = tableau.get(pile);
			try {
				while (pile1.size() > 0) {
				    Card card = deck.getCard(pile1.peek());
				    // A king with nothing face down beneath it is not tested, since moving it
				    // would only empty its column.
				    if ((card.rank != 13) || (tableau.get(pile + 7).size() > 0)) {
						CardPile found = findMoves(pile);
						boolean skip;
						for (int i = 0; i < found.size(); i++) {
						    skip = false;
						    found.get(i, available);
                            // Only the previous hint is compared, so duplicates are dropped only
                            // when adjacent.
                            if (hintMoves.size() > 0) {
                            	hintMoves.get(hintMoves.size() - 1, last);
				                // same card to another foundation
							    if ((available.from == last.from) &&
							    	(tableau.get(available.to).kind() == 2) &&
							    	(tableau.get(last.to).kind() == 2)) {
							    	skip = true;
							    }
					            else if ((card.rank == 13) && (available.from == last.from) &&
							    		(available.card == last.card) &&
								    	(tableau.get(available.to).kind() == 3) &&
								    	(tableau.get(last.to).kind() == 3)) {
							    	// same king to another pile
							    	skip = true;
							    }
				            }
						    if (!skip) {
				                hintMoves.add(available);
				                if (hintMoves.size() == 10) {
									// stop scanning
				                	return hintMoves;
				                }
						    }
						}
					}
					int tableauCard = pile1.pop();
					stock.push(tableauCard);
				}
			}
			finally {
				while (stock.size() > 0) {
					// return cards to pile in original sequence
					pile1.push(stock.pop());
				}
			}
		}
		CardColumn pile = tableau.get(1);
		if ((pile.size() > 0)) {
			CardPile found = findMoves(1);
			boolean skip;
			for (int i = 0; i < found.size(); i++) {
                skip = false;
				found.get(i, available);
                if (hintMoves.size() > 0) {
                	hintMoves.get(hintMoves.size() - 1, last);
	                // same card to another foundation
				    if ((available.from == last.from) &&
				    	(tableau.get(available.to).kind() == 2) &&
				    	(tableau.get(last.to).kind() == 2)) {
				    	skip = true;
				    }
		            else if ((deck.getCard(pile.peek()).rank == 13) &&
		            		(available.from == last.from) &&
					    	(tableau.get(available.to).kind() == 3) &&
					    	(tableau.get(last.to).kind() == 3)) {
				    	// same king to another pile
					    skip = true;
				    }
                }
				if (!skip) {
	                hintMoves.add(available);
	                if (hintMoves.size() == 10) {
						// stop scanning
	                	return hintMoves;
	                }
				}
			}
		}
		// Turning the stock is suggested only when nothing else is, and only if the stock has
		// cards or the waste may still be turned back.
		if ((hintMoves.size() == 0) &&
		    (((tableau.get(0).size() == 0) &&
		      (tableau.get(1).size() != 0) &&
		      isHintAllowed()) ||
		     (tableau.get(0).size() != 0))) {
			// suggest turning the stock
			available.from = 0;
			available.to = 0;
			hintMoves.add(available);
		}
		return hintMoves;
	}

	/**
	 * Get the history of moves.
	 * @return the history list of moves
	 */
	public Vector getHistory() {
		return history;
	}

	/**
	 * Get the pile number of the selected pile.
	 * @return the selected pile
	 */
	public int getSelectedPile() {
		return selectedPile;
	}

	/**
	 * Get the cards currently picked up.
	 * @return the picked up cards
	 */
	public CardColumn getStock() {
		return stock;
	}
	
	/**
	 * Get the next redo move.
	 * @return the next redo move in the history list
	 */
	public CardLocation getRedoMove() {
		// With an empty history and historyPos -1 this also returns null.
		if (history.size() - 1 == historyPos) {
			return null;
		}
        CardLocation redoMove = (CardLocation) history.elementAt(historyPos + 1);
		return new CardLocation(redoMove.from, redoMove.to, redoMove.card);
	}
	
	/**
	 * Get this games deck.
	 * @return the mutable Deck object
	 */
	public Deck getDeck() {
		return deck;
	}

	/**
	 * Get the current move.
	 * @return a copy of the current move
	 */
	public CardLocation getCurrentMove() {
		CardLocation current = null;
		if (historyPos != -1) {
			current = (CardLocation) history.elementAt(historyPos);
			current = new CardLocation(current.from, current.to, current.card);
		}
		return current;
	}

	/**
	 * Get the current score for display to the user.
	 * @return the score
	 */
	public int getScore() {
		return score;
	}

	/**
	 * Get the difficulty of the current game.
	 * @return the difficulty
	 */
	public int getDifficulty() {
		return difficulty;
	}

	/**
	 * Get the state of the current game.
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**
	 * Get the array of game statistics for the given combination of variant, difficulty and three flag.
	 * @return long array of statistics, normalised for the three flag
	 */
	public long[] getStatsFor(int variant1, int difficulty1, boolean threeFlag) {
		long[] subStats = new long[11];
		int statposn = (66 * variant1) + (22 * difficulty1) + (threeFlag ? 11 : 0);
		for (int i = 0; i < subStats.length; i++) {
			subStats[i] = stats[statposn + i];
		}
		return subStats;
	}

	/**
	 * Get the game statistics.
	 * @param full true for the whole array, false for the current combination only
	 * @return long array of statistics
	 */
	public long[] getCurrentStats(boolean full) {
	    if (full) {
	        // The live array: changes made by the caller alter the recorded statistics.
	        return stats;
	    }
		long[] subStats = new long[11];
		int statposn = (66 * variant) + (22 * difficulty) + (drawThree ? 11 : 0);
		for (int i = 0; i < subStats.length; i++) {
			subStats[i] = stats[i + statposn];
		}
		return subStats;
	}

	/**
     * Get the tick counter of the current game.
	 * @return the tick count
	 */
	public int getMoveCount() {
		return moveCount;
	}

	/**
	 * Get whether the waste pile may be turned back once more.
	 * @return true unless difficulty 2 has no passes left
	 */
	public boolean isHintAllowed() {
		return ((difficulty != 2) || (hintLimit != 0));
	}
	
}
