/*
 * Runs a solitaire game with foundations 0 to 3, face-up tableau piles 4 to 10 and hidden rows 11
 * to 17, each hidden row seven indices above its tableau pile. It checks moves through hint lists
 * and keeps scoring and per-mode statistics. A move takes two calls: selectPile lifts cards into
 * holding and sets state 2 or 5, then moveFromPile drops them on a hinted target, undoes the
 * current history move or returns them. The hints list is shared, because findHintsFrom clears and
 * refills it for selectPile, moveFromPile and getAutoMoves. Moves go into a history vector with a
 * cursor, and save and load write it with the stats; a loaded game stays in state 4 until
 * finishLoad.
 */
package app.options;

import android.content.res.Resources;
import android.util.Log;

import com.obvora.patience.ads.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class YukonGame {

    /**
     * Many methods return early unless the state is one they expect. State 2 means a run lifted
     * from a face-up pile is held, and state 5 means a single hidden card is held.
     */
    private int state;
    /*
        0: Game Over
        1: Dealt
        2: Pile Selected
        3: Game Won
        4: Game Loaded
        5: Holding one card (first from faceDownRow)
    */
    private final PileSet piles = new PileSet();        // Game piles

    private int gameType;                       // 0 = alternating colors, 1 = same suit up or down, 2 = same suit
    private boolean vegasMode;                  // Vegas scoring option
    private boolean useSeededDeals;             // New random deals are picked from the winnable ones
    private int score;
    /**
     * Counted by incrementUndo and reset by deal; in Vegas mode each undo lowers the win bonus by
     * 25.
     */
    private int undoCount;

    private final Deck deck;                            // deck of cards
    /**
     * Lifted cards are pushed in the order they are popped, so the deepest lifted card ends on top
     * and popping them back restores the pile's order.
     */
    private final Pile holding;                         // temp holding pile
    private int selectedPile;                   // pile where cards held originated from
    /**
     * Capacity 11 matches the most findHintsFrom can add: seven tableau targets and four
     * foundations.
     */
    private final MoveList hints;                       // Hint move list
    /**
     * getAutoMoves stops adding at 20, which is this list's capacity.
     */
    private final MoveList autoMoves;                   // Auto move list

    /**
     * Holds 66 longs: 3 game types times 2 scoring modes times 11 values. Each block starts at
     * gameType * 22 + vegas * 11; for example, type 1 with Vegas on uses indices 33 to 43.
     */
    private long[] stats;                               // Player Stats [game type][vegasMode][stats array]
    /**
     * Set by lockGame and cleared only when deal starts a new game.
     */
    private boolean locked;                             // Stats are not updated for the current deal

    private final Vector history;                       // Vector of moves
    /**
     * Index of the last applied move in history, or -1 when none; entries after it can be redone.
     */
    private int historyIndex;

    /**
     * The 125000 bytes hold 1,000,000 bits. Deal n uses bit n % 8 of byte n / 8, so deal 13 is bit
     * 5 of byte 1.
     */
    private byte[] solvableDeals1 = new byte[125000];  // One bit per winnable deal number, deal 1000000 is bit 0
    private byte[] solvableDeals2 = new byte[125000];
    private byte[] solvableDeals3 = new byte[125000];

    private Random random;                          // Picks random seeded deals



    // *******************************************************************************
    // *******************************************************************************
    // **                        Public YukonGame Methods                                *
    // *******************************************************************************
    // *******************************************************************************

    public YukonGame(final Resources res) {
        // The tables are read first. With null resources they keep their zero bytes, and every
        // deal then tests as not winnable.
        loadDealData(res);
        random = new Random(System.currentTimeMillis());
        deck = new Deck();
        holding = new Pile(0, 52);
        hints = new MoveList(11);
        autoMoves = new MoveList(20);
        // Starts with 300 slots; pushHistory caps the vector at 500 moves.
        history = new Vector(300);
        stats = new long[66];
        gameType = 0;
        vegasMode = false;
        useSeededDeals = false;
        score = 0;
        locked = false;
        // The state field is still 0 here, so startNewGame counts no loss.
        startNewGame();
    }

    /**
     * Fills the three bit tables from raw resources, one per game type. Any exception ends loading
     * silently, and tables not yet filled stay at zero.
     */
    private void loadDealData(final Resources res) {
        if (res == null) {
            return;
        }

        try {
            DataInputStream dis = new DataInputStream(res.openRawResource(R.raw.yukon_solv1));
            dis.readFully(solvableDeals1);
            dis.close();

            dis = new DataInputStream(res.openRawResource(R.raw.yukon_solv2));
            dis.readFully(solvableDeals2);
            dis.close();

            dis = new DataInputStream(res.openRawResource(R.raw.yukon_solv3));
            dis.readFully(solvableDeals3);
            dis.close();
        } catch(Exception ignored) {
        }
    }

    /**
     * Draws cardCount cards from the deck onto pileId in draw order; a count of 0 draws nothing.
     */
    private void fillPile(final int pileId, final int cardCount) {
        final Pile faceDownRow = piles.getPile(pileId);
        for (int k = 0; k < cardCount; k++) {
            faceDownRow.push(deck.drawCard());
        }
    }


    /**
     * Records a move at the history cursor. If redo entries exist and the move matches the next
     * one (same piles, and the same card or both cards negative), the cursor just advances and
     * they are kept. Otherwise the redo tail is cut first. Example: with size 5, index 2 and a
     * different move, setSize(3) runs, the move is appended and the index becomes 3.
     */
    private void pushHistory(final Move move) {
        if (historyIndex < history.size() - 1) {                // Existing history moves
            // If this player move is the same as the historical next move, don't destroy history
            final Move testMove = (Move) history.elementAt(historyIndex + 1);
            if (testMove.fromPile == move.fromPile && testMove.toPile == move.toPile &&
                    (testMove.card == move.card || (testMove.card < 0 && move.card < 0))) {
                historyIndex++;
                return;
            }

            history.setSize(historyIndex + 1);
            history.addElement(new Move(move.fromPile, move.toPile, move.card));
        } else {                                                // There are no historical moves
            // The cap applies only at the end of history. Dropping the oldest entry shifts every
            // index down, so historyIndex moves down with it.
            if (history.size() >= 500) {                        // History is limited to 500 total moves
                history.removeElementAt(0);
                historyIndex--;

                final Move m = (Move) history.elementAt(0);
                // If the new oldest entry turns up a hidden card on a pile whose getSegmentCount is
                // 1, it is dropped as well.
                if (m.fromPile == m.toPile && piles.getPile(m.fromPile).getSegmentCount() == 1) {
                    history.removeElementAt(0);
                    historyIndex--;
                }
            }

            history.addElement(new Move(move.fromPile, move.toPile, move.card));
        }
        // Both appending branches end here, leaving the cursor on the new last entry.
        historyIndex++;
    }

    /**
     * Scores only in Vegas mode. Turning up a hidden card (from equals to) earns 250, and a move
     * onto a foundation (toPile below 4) earns 125. Undo callers pass the piles swapped: undoing a
     * foundation move sees fromPile below 4 and loses 175, undoing a turn-up loses 250, and any
     * other undone move loses 50.
     */
    private void updateScore(final int fromPile, final int toPile, final boolean undo) {
        if (vegasMode) {
            if (undo) {
                if (fromPile == toPile) {
                    score -= 250;
                } else if (fromPile < 4) {
                    score -= 125;
                    score -= 50;
                } else if (fromPile != toPile) {
                    score -= 50;
                }
            } else {
                if (fromPile == toPile) {
                    score += 250;
                } else if (toPile < 4) {
                    score += 125;
                }
            }
        }
    }

    /**
     * Ascending tests whether card1 may go onto card2 in the tableau. Card2 must be one rank
     * higher, with opposite color in type 0 or same suit in type 2; type 1 needs same suit and one
     * rank either way. Descending tests a foundation: same suit with card2 one rank lower, for
     * example a 5 onto a 4. An unknown type returns false.
     */
    private boolean canStack(final int cardId1, final int cardId2, final boolean ascend) {
        final Card card1 = deck.getCard(cardId1);
        final Card card2 = deck.getCard(cardId2);
        if (ascend) {
            if (gameType == 0) {
                return card1.color != card2.color && (card1.rank + 1 == card2.rank);
            } else if (gameType == 1) {
                return card1.suit == card2.suit && (card1.rank + 1 == card2.rank || card1.rank - 1 == card2.rank);
            } else if (gameType == 2) {
                return card1.suit == card2.suit && (card1.rank + 1 == card2.rank);
            }
        } else {
            return card1.suit == card2.suit && (card1.rank - 1 == card2.rank);
        }
        return false;
    }

    /**
     * Reports whether cardId could land on any tableau pile other than excludedPile. An empty pile
     * whose hidden row is also empty takes a king (rank 13); a non-empty pile takes a card that
     * stacks on its top or on the card at index 0 of holding.
     */
    public boolean isPlayable(final int excludedPile, final int cardId) {
        for (int i = 4; i < 11; i++) {
            if (i == excludedPile) {
                continue;
            }

            if (piles.getPile(i).size() == 0) {
                if (piles.getPile(i + 7).size() == 0 && deck.getCard(cardId).rank == 13) {
                    if (excludedPile != selectedPile || i != selectedPile) {
                        return true;
                    }
                }
            } else {
                if (canStack(cardId, piles.getPile(i).top(), true) ||
                        (getHolding().size() > 0 && canStack(cardId, getHolding().cardAt(0), true))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Second half of a move after selectPile. It ends in state 1, in state 3 on a win, or in state
     * 2 when a partial return leaves cards held.
     */
    public void moveFromPile(final int destPile) {
        // Drop the held cards on destPile if that is a hinted move or an undo, else return them to their pile
        if (!(state == 2 || state == 5)) {
            return;
        }

        @SuppressWarnings("UnnecessaryLocalVariable") final int direction = destPile;
        final Pile pile = piles.getPile(direction);

        final Move m = new Move(0, 0, 0);
        // A card held from a hidden row (state 5 with its self-move hint) goes straight to
        // destPile. In other states, or with no hints, destPile is matched against the hint list.
        if (state != 5 || hints.getCount() <= 0) {
            // If selected move is a hint destination, make that move.
            for (int i = 0, count = hints.getCount(); i < count; i++) {
                hints.getMoveAt(i, m);
                if (m.toPile == direction) {
                    // The recorded card is the top of holding, the deepest lifted card, which
                    // leads the run; selectPile later pops the pile down to it to lift the same
                    // run again.
                    m.card = holding.top();
                    pushHistory(m);
                    updateScore(m.fromPile, m.toPile, false);

                    // Move selected cards to computed valid move
                    while (holding.size() > 0) {
                        pile.push(holding.pop());
                    }

                    state = 1;

                    // Test for completed game
                    int completedCount = 0;
                    for (int j = 0; j < 4; j++) {
                        completedCount += piles.getPile(j).size();
                    }
                    if (completedCount == 52) {
                        state = 3;
                        if (locked) {
                            return;
                        }

                        // Lock the winnings
                        final int pos = gameType * 22 + (vegasMode ? 1 : 0) * 11;
                        stats[0 + pos]++;
                        // stats[4] is a streak: a positive value counts wins in a row and a
                        // negative one counts losses. A win after losses restarts it at 1, and
                        // stats[2] keeps the longest winning streak.
                        if (stats[4 + pos] >= 0) {
                            stats[4 + pos]++;
                        } else {
                            stats[4 + pos] = 1;
                        }
                        if (stats[4 + pos] > stats[2 + pos]) {
                            stats[2 + pos] = stats[4 + pos];
                        }

                        if (vegasMode) {
                            // Winning a vegas game adds a bonus that drops by 25 per undo
                            final int undoPenalty = undoCount * 25;
                            // Example: a score of 1000 with 4 undos gives a penalty of 100 and a
                            // final score of 1900. There is no bonus once the penalty reaches the
                            // score.
                            if (score - undoPenalty > 0) {
                                score += score - undoPenalty;
                            }

                            // Player accumulates total score
                            if (stats[5 + pos] < score) {
                                stats[5 + pos] = score;
                            }
                            // stats[9] totals the scores of counted Vegas wins, and stats[10]
                            // counts those wins.
                            stats[9 + pos] += score;
                            stats[10 + pos]++;
                        }

                        if (vegasMode) {
                            // stats[6] is the fewest undos in a Vegas win; a stored 0 is treated
                            // as unset, so the next win replaces it. stats[7] totals the undos and
                            // stats[8] counts these wins.
                            if (stats[6 + pos] > undoCount || stats[6 + pos] == 0) {
                                stats[6 + pos] = undoCount;
                            }
                            stats[7 + pos] += undoCount;
                            stats[8 + pos]++;
                        }
                    }
                    return;
                }
            }
        } else {
            // Place the card picked up from the hidden row
            final int cardId = holding.pop();
            pile.push(cardId);
            // Both pile arguments are equal, so Vegas mode scores 250 for turning up the card.
            updateScore(destPile, destPile, false);
            // History records the hidden-card pick as selectedPile to destPile with its card id,
            // and the undo check below matches on those piles.
            m.fromPile = selectedPile;
            m.toPile = destPile;
            m.card = cardId;
            pushHistory(m);
            state = 1;
            return;
        }


        if (history.size() > 0 && historyIndex > -1) {
            // Moving the cards back to where the current move came from undoes it
            final Move undoMove = (Move) history.elementAt(historyIndex);
            undoMove.copyTo(m);

            // Undo applies only when the cards are dropped on the move's source pile and were
            // lifted from its target. The cursor steps back, but the entry stays for redo.
            if (m.fromPile == destPile && m.toPile == selectedPile) {
                historyIndex -= 1;
                while (holding.size() > 0) {
                    final int cardId = holding.pop();

                    // An entry with equal piles on a tableau pile sends the card back into that
                    // pile's hidden row, seven indices up.
                    if (m.fromPile == m.toPile && pile.getSegmentCount() == 1) {
                        piles.getPile(destPile + 7).push(cardId);
                    } else {
                        pile.push(cardId);
                    }
                }

                // The arguments are swapped, so updateScore sees the original target as fromPile.
                updateScore(m.toPile, m.fromPile, true);
                state = 1;
                return;
            }
        }


        // Otherwise the cards go back to selectedPile one at a time. When findHintsFrom(selectedPile)
        // finds a move, the card just returned is taken up again and state stays 2.
        final Pile prev = piles.getPile(selectedPile);
        prev.push(holding.pop());
        while (holding.size() > 0) {
            prev.push(holding.pop());
            // Each call refills the shared hints list, so after a break it holds the moves of the
            // card just taken back up, ready for the next moveFromPile. In state 5, findHintsFrom
            // returns no moves, so every card goes back.
            final MoveList tmpMoveList = findHintsFrom(selectedPile);

            if (tmpMoveList.getCount() > 0) {
                final int cardId = prev.pop();
                holding.push(cardId);
                break;
            }
        }
        if (holding.size() == 0) {
            state = 1;
        }
    }


    /**
     * Reads what save writes, in the same order, with version gates. Before version 2 the
     * finished-game record lacks undoCount and deck, and stats are stored as ints. Before version
     * 6 the in-play record lacks the seeded-deal flag.
     */
    public void load(final DataInputStream dos, final int version) throws IOException {
        final int gameStatus = dos.readInt();
        // Status 0 or 3 marks a record with no piles or history, matching what save writes for
        // those states.
        if (gameStatus == 0 || gameStatus == 3) {
            readStats(dos, version);
            gameType = dos.readInt();
            vegasMode = dos.readBoolean();
            score = dos.readInt();
            if (version >= 2) {
                undoCount = dos.readInt();
            }
            if (version >= 2) {
                deck.load(dos);
            }
            state = 0;
            return;
        }

        piles.load(dos);
        deck.load(dos);
        gameType = dos.readInt();
        vegasMode = dos.readBoolean();
        useSeededDeals = false;
        if (version >= 6) {
            useSeededDeals = dos.readBoolean();
        }
        score = dos.readInt();
        undoCount = dos.readInt();
        readStats(dos, version);
        historyIndex = dos.readInt();
        // The move count comes before the moves, and each Move reads three ints.
        for (int i = 0, count = dos.readInt(); i < count; i++) {
            final Move move = new Move(0, 0, 0);
            move.readFrom(dos);
            history.addElement(move);
        }
        state = 4;

        Log.i("GameNumber", String.valueOf(deck.getGameNumber()));
    }

    /**
     * Version 2 and later store all 66 longs. Older data holds 7 ints for each of the 6
     * type-and-mode blocks, written to offsets 0 to 6 of each 11-value block; offsets 7 to 10 keep
     * their values.
     */
    public void readStats(final DataInputStream dos, final int version) throws IOException {
        if (version >= 2) {
            for (int i = 0; i < stats.length; i++) {
                stats[i] = dos.readLong();
            }
        } else {
            for (int j = 0; j < 6; j++) {
                for (int k = 0; k < 7; k++) {
                    stats[j * 11 + k] = dos.readInt();
                }
            }
        }
    }

    /**
     * Counts a loss for an abandoned deal, then clears holding, history and piles and deals 1 to 7
     * cards into hidden rows 11 to 17. deal calls this and then resets and refills the piles
     * itself.
     */
    public void startNewGame() {
        // Lose a hit on the current pile if changing deals
        if (!(state == 0 || state == 3 || locked)) {
            final int statPos = gameType * 22 + (vegasMode ? 1 : 0) * 11;
            stats[statPos + 1]++;
            // Mirrors the win streak: a loss extends a negative streak or starts one at -1, and
            // stats[3] keeps the longest losing streak as a positive count. stats[1] counts these
            // losses.
            if (stats[4 + statPos] <= 0) {
                stats[4 + statPos]--;
            } else {
                stats[4 + statPos] = -1;
            }
            if (-stats[4 + statPos] > stats[3 + statPos]) {
                stats[3 + statPos] = -stats[4 + statPos];
            }

            if (vegasMode && stats[5 + statPos] < score) {
                stats[5 + statPos] = score;
            }
        }

        state = 0;
        holding.clear();
        history.removeAllElements();
        // The value -1 means no applied move, which getCurrentMove and the undo check rely on.
        historyIndex = -1;
        piles.reset();
        deck.newGame(false, 0);
        fillPile(11, 1);
        fillPile(12, 2);
        fillPile(13, 3);
        fillPile(14, 4);
        fillPile(15, 5);
        fillPile(16, 6);
        fillPile(17, 7);
    }


    /**
     * Zeros only the 11-value block for the current type and mode.
     */
    public void resetCurrentStats() {
        final int index = gameType * 22 + (vegasMode ? 1 : 0) * 11;
        for (int i = 0; i < 11; i++) {
            stats[i + index] = 0;
        }
    }

    /**
     * Turns a loaded game (state 4) into a playable deal; other states are left as they are.
     */
    public void finishLoad() {
        if (state == 4) {
            state = 1;
        }
    }

    /**
     * Assigns the game options for a new deal.
     *
     * @param type   game type
     * @param vegas  vegas mode is on
     * @param seeded seeded deals are preferred
     */
    public void setGameOptions(final int type, final boolean vegas, final boolean seeded) {
        // Switching type or mode zeroes the score. The new values also choose which stats block
        // later updates hit, even in the middle of a deal.
        if (type != gameType || vegas != vegasMode) {
            score = 0;
        }
        gameType = type;
        vegasMode = vegas;
        useSeededDeals = seeded;
    }


    /**
     * While locked, wins and abandoned deals leave the stats alone; only deal with newGame true
     * clears the lock.
     */
    public void lockGame() {
        locked = true;
    }


    /**
     * @param newGame    Start a new deal; an unfinished deal counts as a loss
     * @param gameNumber Deal number, 0 lets a seeded deal be picked
     */
    public void deal(final boolean newGame, final int gameNumber) {
        // Redealing without a new game keeps the best score in stats[5], then sets state 0 so
        // startNewGame counts no loss.
        if (!newGame) {
            // Keep the best score without counting a loss
            if (!(state == 0 || state == 3 || locked)) {
                final int baseIndex = gameType * 22 + (vegasMode ? 1 : 0) * 11;
                if (stats[5 + baseIndex] < score) {
                    stats[5 + baseIndex] = score;
                }
            }

            state = 0;
        }

        startNewGame();


        // Discards the hidden rows startNewGame dealt; the layout below replaces them.
        piles.reset();

        state = 1;

        int gameNum = gameNumber;
        // A seeded pick happens only for a new game with no number given. The search starts at a
        // random deal from 0 to 999999 and moves forward, wrapping 999999 to 0, until this type's
        // table has the bit set.
        if (useSeededDeals && newGame && gameNumber == 0) {
            int option = 0;
            int tries = 0;
            gameNum = random.nextInt(1000000);
            do {
                final int pos = gameNum / 8;
                final int index = gameNum % 8;

                switch (gameType) {
                    case 0:
                        option |= (solvableDeals1[pos] & (1 << index)) == 0 ? 0 : 1;
                        break;
                    case 1:
                        option |= (solvableDeals2[pos] & (1 << index)) == 0 ? 0 : 1;
                        break;
                    case 2:
                        option |= (solvableDeals3[pos] & (1 << index)) == 0 ? 0 : 1;
                        break;
                    default:
                        break;
                }

                // Each miss advances by one deal. With no bit set for the type, including an
                // unknown type, the loop stops after 1,000,000 steps, back at its starting number.
                if (option == 0) {
                    gameNum = gameNum == 999999 ? 0 : gameNum + 1;
                }

            } while (option == 0 && ++tries < 1000000);

            // Deal 0 and deal 1000000 share bit 0, and the number dealt is 1000000.
            if (gameNum == 0) {
                gameNum = 1000000;
            }
            deck.newGame(newGame, gameNum);
        } else {
            deck.newGame(newGame, gameNum);
        }

        // Pile 4 gets 1 face-up card and piles 5 to 10 get 5 each; hidden rows 11 to 17 get 0 to
        // 6. That is 31 plus 21, all 52 cards.
        fillPile(4, 1);
        fillPile(5, 5);
        fillPile(6, 5);
        fillPile(7, 5);
        fillPile(8, 5);
        fillPile(9, 5);
        fillPile(10, 5);
        fillPile(11, 0);
        fillPile(12, 1);
        fillPile(13, 2);
        fillPile(14, 3);
        fillPile(15, 4);
        fillPile(16, 5);
        fillPile(17, 6);


        undoCount = 0;
        score = 0;
        // Replaying the same deal keeps any lock set earlier.
        if (newGame) {
            locked = false;
        }

        Log.i("GameNumber", String.valueOf(deck.getGameNumber()));
    }


    /**
     * Writes the state first so load can choose the record. A finished or not-started game writes
     * only stats, options, score, undo count and deck, while a deal in play also writes piles, the
     * seeded flag, the history cursor and the history. The order matches what load reads for
     * version 6 and above.
     */
    public void save(final DataOutputStream dos) throws IOException {
        dos.writeInt(state);

        if (state == 0 || state == 3) {
            writeStats(dos);
            dos.writeInt(gameType);
            dos.writeBoolean(vegasMode);
            dos.writeInt(score);
            dos.writeInt(undoCount);
            deck.save(dos);
        } else {
            piles.save(dos);
            deck.save(dos);
            dos.writeInt(gameType);
            dos.writeBoolean(vegasMode);
            dos.writeBoolean(useSeededDeals);
            dos.writeInt(score);
            dos.writeInt(undoCount);
            writeStats(dos);
            dos.writeInt(historyIndex);
            final int count = history.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                final Move move = (Move) history.elementAt(i);
                move.writeTo(dos);
            }
        }
    }

    /**
     * Writes all 66 longs, the layout readStats reads from version 2 on.
     */
    public void writeStats(final DataOutputStream dos) throws IOException {
        for (final long aStat : stats) {
            dos.writeLong(aStat);
        }
    }


    public boolean isVegasMode() {
        return vegasMode;
    }

    /**
     * Check to see if a deal is winnable.
     *
     * @param gameNumber Deal id, 0 = 1,000,000
     * @param gameType   game type 0, 1 or 2
     * @return The specified deal is winnable
     */
    public boolean isWinnableDeal(int gameNumber, final int gameType) {

        // Valid input is 0 to 1000000, and 1000000 maps to bit 0 like deal 0. Deal 999999 reads
        // bit 7 of byte 124999.
        if (gameNumber == 1000000) {
            gameNumber = 0;
        }

        // The gameType parameter shadows the field, so any type can be queried whatever the
        // current game is.
        switch (gameType) {
            case 0:
                return (solvableDeals1[gameNumber / 8] & (1 << (gameNumber % 8))) != 0;
            case 1:
                return (solvableDeals2[gameNumber / 8] & (1 << (gameNumber % 8))) != 0;
            case 2:
                return (solvableDeals3[gameNumber / 8] & (1 << (gameNumber % 8))) != 0;
            default:
                break;
        }

        return false;
    }

    /**
     * Writes the same 66-long layout as writeStats; restoreStats reads it back.
     */
    public void saveStats(final DataOutputStream dos) throws IOException {
        for (final long aStat : this.stats) {
            dos.writeLong(aStat);
        }
    }

    public MoveList getHints() {
        return hints;
    }

    /**
     * Lists moves for the top card of sourcePile into the shared hints list, clearing it first,
     * and returns that same list. Tableau targets come first, then foundations. Foundations are
     * offered only when nothing is held, so a lifted run never goes to a foundation.
     */
    public MoveList findHintsFrom(final int sourcePile) {
        hints.clear();

        if (!(state == 1 || state == 2)) {
            return hints;
        }

        if (piles.getPile(sourcePile).size() == 0) {
            return hints;
        }

        final int cardId = piles.getPile(sourcePile).top();
        // One Move is reused for every entry; addMove copies its values.
        final Move m = new Move(0, 0, cardId);
        for (int i = 4; i < 11; i++) {
            if (i == sourcePile) {
                continue;
            }

            if (piles.getPile(i).size() == 0) {
                // An empty tableau pile takes only a king, and only once its hidden row is empty
                // too.
                if (piles.getPile(i + 7).size() == 0 && deck.getCard(cardId).rank == 13) {
                    m.fromPile = sourcePile;
                    m.toPile = i;
                    hints.addMove(m);
                }
            } else if (canStack(cardId, piles.getPile(i).top(), true)) {
                m.fromPile = sourcePile;
                m.toPile = i;
                hints.addMove(m);
            }
        }

        for (int i = 0; i < 4; i++) {
            if (piles.getPile(i).size() == 0) {
                if (holding.size() == 0 && deck.getCard(cardId).rank == 1) {
                    m.fromPile = sourcePile;
                    m.toPile = i;
                    hints.addMove(m);
                }
            } else if (holding.size() == 0 && canStack(cardId, piles.getPile(i).top(), false)) {
                m.fromPile = sourcePile;
                m.toPile = i;
                hints.addMove(m);
            }
        }

        return hints;
    }

    /**
     * Finds all available moves from a given pile.
     *
     * @param sourcePile The pile to search from.
     * @return The moves available
     */
    public MoveList findMovesFromPile(final int sourcePile) {
        // Lists only foundation moves, for the top card of sourcePile, and only in state 1. In
        // type 0 a card goes up if its rank is at most one above the lowest foundation top (0 when
        // a foundation is empty). It also goes up if two foundations of the other color are
        // started and its rank is at most one above their lowest top. Other types only need
        // canStack.
        MoveList list = new MoveList(4);
        if (state != 1 || piles.getPile(sourcePile).size() == 0)
            return list;

        Move m = new Move(0, 0, 0);

        final int cardId = piles.getPile(sourcePile).top();
        // Example for type 0: foundation tops 3, 5, 4 and 6 give maxCount 3, so a 4 passes the
        // rank test while a 6 needs the color rule. Four slots suffice, since only foundations 0
        // to 3 are tried.
        int maxCount = 13, minClubRank = 13, minSpadeRank = 13, clubCount = 0, spadeCount = 0;
        if (gameType == 0) {

            for (int i = 0; i < 4; i++) {
                Pile resultPile = piles.getPile(i);
                if (resultPile.size() <= 0) {
                    maxCount = 0;
                    continue;
                }

                Card resultCard = deck.getCard(resultPile.top());
                if (maxCount > resultCard.rank) {
                    maxCount = resultCard.rank;
                }

                if (resultCard.color == 1) {
                    clubCount++;
                    if (minClubRank > resultCard.rank)
                        minClubRank = resultCard.rank;
                } else {
                    spadeCount++;
                    if (minSpadeRank > resultCard.rank)
                        minSpadeRank = resultCard.rank;
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            // An empty foundation accepts only an ace, without a canStack check.
            if (piles.getPile(i).size() == 0 && deck.getCard(cardId).rank != 1) {
                continue;
            }

            if (piles.getPile(i).size() > 0 &&
                    !((deck.getCard(cardId).rank <= maxCount + 1 ||
                            (spadeCount == 2 && deck.getCard(cardId).color == 1 && deck.getCard(cardId).rank <= minSpadeRank + 1) ||
                            (clubCount == 2 && deck.getCard(cardId).color == 0 && deck.getCard(cardId).rank <= minClubRank + 1)) &&
                    canStack(cardId, piles.getPile(i).top(), false))) {
                continue;
            }

            m.fromPile = sourcePile;
            m.toPile = i;
            list.addMove(m);
        }

        return list;
    }


    public PileSet getPiles() {
        return piles;
    }

    /**
     * First half of a move. With upcard false it lifts cards from pileId, or a hidden card when
     * the tableau pile is empty. With upcard true it lifts the run of the current history move so
     * that moveFromPile can undo it.
     */
    public void selectPile(final int pileId, final boolean upcard) {
        if (!(state == 1 || state == 2 || state == 5)) {
            return;
        }

        final Pile pile = piles.getPile(pileId);

        if(!upcard) {
            if(pile.getSegmentCount() == 1) { // A tableau pile
                // Only an empty tableau pile with nothing held turns up a hidden card. The card
                // goes to holding, a self-move on pileId becomes the only hint, and the state
                // becomes 5.
                if(pile.size() == 0 && holding.size() == 0) {
                    Pile hiddenRow = piles.getPile(pileId + 7);
                    if(hiddenRow.size() != 0) {
                        int cardId = hiddenRow.pop();
                        holding.push(cardId);

                        hints.clear();
                        hints.addMove(new Move(pileId, pileId, cardId));
                        selectedPile = pileId;
                        state = 5;

                    }
                    return;
                }
            } else if (pile.size() == 0 && holding.size() == 0)
                return; // no need to select faceup if it is empty
        } else {
            // Pick up the cards of the current history move
            final Move current = (Move) history.elementAt(historyIndex);
            // A negative recorded card lifts nothing; otherwise cards are popped down to the
            // recorded card. This needs historyIndex to point at a real entry.
            if (current.card >= 0) {
                int cardId = -1;
                while (cardId != current.card) {
                    cardId = pile.pop();
                    holding.push(cardId);
                }
            }
            hints.clear();
            selectedPile = pileId;
            // An entry with equal piles is a hidden-card pick, so the held card is handled as in
            // state 5.
            if (current.fromPile == current.toPile) {
                state = 5;
            } else {
                state = 2;
            }
            return;
        }


        // Cards are lifted from the top until one has a move. Each check looks at the current top
        // before popping it, so the held run ends with the first card that has a hint. Example: a
        // top card with no move over one with a move lifts both, and hints hold the second card's
        // moves.
        int cardId = 0;
        boolean match = false;
        while (pile.size() > 0 && !match) {
            if (findHintsFrom(pileId).getCount() > 0) {
                match = true;
            }
            cardId = pile.pop();
            holding.push(cardId);
        }
        // When no card can move, the whole face-up stack goes back in order and nothing stays
        // selected.
        if (!match) {
            while (holding.size() > 0) {
                pile.push(holding.pop());
            }

            state = 1;
            return;
        }

        selectedPile = pileId;
        state = 2;
    }


    public int getGameType() {
        return gameType;
    }

    /**
     * Collects up to 20 moves by walking down each tableau pile. At each depth it asks
     * findHintsFrom about the exposed card, then lifts that card into holding. Because holding is
     * then non-empty, only a pile's real top card is offered foundation targets. Calling this also
     * overwrites the shared hints list.
     */
    public MoveList getAutoMoves() {
        autoMoves.clear();

        if (state != 1) {
            return autoMoves;
        }

        Move m = new Move(0, 0, 0);
        Move testMove = new Move(0, 0, 0);

        for (int i = 4; i < 11; i++) {
            Pile pile = piles.getPile(i);
            try {
                while (pile.size() > 0) {
                    Card card = deck.getCard(pile.top());
                    // A king alone at the bottom of a pile is not moved
                    if (card.rank != 13 || piles.getPile(i + 7).size() > 0 || piles.getPile(i).size() > 1) {
                        MoveList list = findHintsFrom(i);
                        int count = list.getCount();
                        for (int j = 0; j < count; j++) {
                            list.getMoveAt(j, m);

                            if (autoMoves.getCount() > 0) {
                                MoveList autoList = autoMoves;
                                autoList.getMoveAt(autoList.getCount() - 1, testMove);

                                // Skip a move from the same pile as the last one when both targets
                                // are foundations. Also skip a king repeated between two
                                // piles whose getSegmentCount is 1 (tableau piles).
                                if ((m.fromPile == testMove.fromPile && piles.getPile(m.toPile).getSegmentCount() == 0 && piles.getPile(testMove.toPile).getSegmentCount() == 0) ||
                                        (card.rank == 13 && m.fromPile == testMove.fromPile && m.card == testMove.card && piles.getPile(m.toPile).getSegmentCount() == 1 && piles.getPile(testMove.toPile).getSegmentCount() == 1)) {
                                    continue;
                                }
                            }

                            autoMoves.addMove(m);

                            if (autoMoves.getCount() == 20) {
                                return autoMoves;
                            }
                        }
                    }
                    holding.push(pile.pop());
                }
            } finally {
                // Runs in finally, so lifted cards go back even on the early return at 20 moves,
                // and each pile ends as it started.
                while (holding.size() > 0) {
                    pile.push(holding.pop());
                }
            }
        }
        return autoMoves;
    }

    public Vector getHistory() {
        return history;
    }

    public int getSelectedPile() {
        return selectedPile;
    }

    public Pile getHolding() {
        return holding;
    }


    /**
     * Returns a copy of the entry after the cursor, or null at the end of history; changing the
     * copy does not touch history.
     */
    public Move getNextMove() {
        if (history.size() - 1 == historyIndex) {
            return null;
        }
        final Move m = (Move) history.elementAt(historyIndex + 1);
        return new Move(m.fromPile, m.toPile, m.card);
    }

    public Deck getDeck() {
        return deck;
    }

    /**
     * Get the current move prior to an undo operation
     *
     * @return the current Move
     */
    public Move getCurrentMove() {
        // Returns a copy, or null when no move is applied.
        if (historyIndex == -1) {
            return null;
        }
        final Move m = (Move) history.elementAt(historyIndex);
        return new Move(m.fromPile, m.toPile, m.card);
    }

    public int getScore() {
        return score;
    }

    public int getState() {
        return state;
    }


    /**
     * Copies the 11-value block for any type and mode; for example, type 2 with Vegas off starts
     * at index 44.
     */
    public long[] getStatsForGame(final int type, final boolean vegas) {
        final int baseIndex = type * 22 + (vegas ? 1 : 0) * 11;
        final long[] stats = new long[11];
        for (int i = 0; i < 11; i++) {
            stats[i] = this.stats[i + baseIndex];
        }
        return stats;
    }


    /**
     * With all set to true it returns the live array, so the caller's writes change the stored
     * stats. Otherwise it returns a copy of the current block.
     */
    public long[] getStats(final boolean all) {
        if (all) {
            return stats;
        }

        final long[] game = new long[11];
        final int baseIndex = gameType * 22 + (vegasMode ? 1 : 0) * 11;
        for (int i = 0; i < 11; i++) {
            game[i] = stats[i + baseIndex];
        }
        return game;
    }

    public int getUndoCount() {
        return undoCount;
    }


    /**
     * Reads all 66 longs into a buffer before copying, so a read error leaves the current stats
     * untouched.
     */
    public void restoreStats(final DataInputStream dis) throws IOException {
        final long[] buffer = new long[stats.length];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = dis.readLong();
        }
        System.arraycopy(buffer, 0, stats, 0, stats.length);
    }


    /**
     * In Vegas mode each undo costs one point now, and via undoCount it also costs 25 from a later
     * win bonus.
     */
    public int incrementUndo() {
        undoCount++;
        if (vegasMode) {
            score--;
        }
        return undoCount;
    }
}
