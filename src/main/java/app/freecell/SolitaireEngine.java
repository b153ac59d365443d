/*
 * Runs a solitaire game with free cells over sixteen piles, treating 0–3 as free cells, 4–7 as
 * foundations and 8–15 as tableau columns. A move starts in tryMove, which lifts cards from a
 * column into the stock until the group's base card has a legal move. It ends in applyMove, which
 * drops them on a target, records the move in the history, scores it and checks for a win or a
 * dead end. getMovesFrom fills the shared candidate list that both steps read. The phase field
 * gates these steps, and stats, history and counters are saved and restored through the stream
 * methods.
 */
package app.freecell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// card game engine
public class SolitaireEngine {
    /**
     * Game phase as this class sets it: 0 before a deal, 1 between moves, 2 while cards are held
     * in the stock, 3 once all 52 cards reach the foundations, 4 when no move is left, 5 when
     * exactly one is left, and 6 right after a game in progress is loaded.
     */
    private int phase;
    private int moveCount;
    private int score;
    /**
     * Set when stats came from an old-format save; while set, a win skips the best and total
     * figures in stats 6 to 11. Any win and every reset clear it.
     */
    private boolean fresh;
    /**
     * Pile whose cards are currently held in the stock; applyMove returns cards here when they
     * cannot go to the target.
     */
    private int focusColumn;
    /**
     * Position of the last applied move in history; -1 means there is nothing to undo. Entries
     * after it stay available for redo until a different move truncates them.
     */
    private int historyIndex;
    private final PileSet piles = new PileSet();
    private final Deck deck = new Deck();
    /**
     * Chooses how many cards may move at once: 0 adds free cells and empty columns, 1 multiplies
     * them, and 2 uses the fixed table in estimateMoves; findMoves branches on it as well.
     */
    private int strategy = 1;
    /**
     * Cards lifted from the focus column. Index 0 is the card that was on top of that column, and
     * top() is the deepest lifted card, the base of the run, which is the card a Move names.
     */
    private final CardColumn stock = new CardColumn(1, 13);
    /**
     * Shared result of getMovesFrom, overwritten by every call, so applyMove relies on the list
     * left by the last call.
     */
    private final MoveList candidateMoves = new MoveList(15);
    /**
     * Reused by every buildMoveSequence call; findMoves copies each result out before calling it
     * again.
     */
    private final MoveList sequenceMoves = new MoveList(10);
    private final MoveList hintMoves = new MoveList(30);
    private final MoveList autoMoves = new MoveList(10);

    private final Vector history = new Vector();
    /**
     * Counters as this class updates them: 0 wins, 1 games reset before a win, 4 the current
     * streak (positive for wins, negative for losses), 2 and 3 the best win and loss streaks, 5 a
     * rating moved by adjustStat, 6 and 7 the fewest moves and lowest score in a win, and 8 to 11
     * the move and score totals with their counts.
     */
    private long[] stats = new long[12];
    /**
     * When false, wins leave the move statistics 6, 8 and 9 untouched.
     */
    private boolean trackMoves = true;
    /**
     * While set, wins and resets change no statistics; only a new deal clears it.
     */
    private boolean frozen = false;

    public SolitaireEngine() {
        // phase is still 0 at this point, so reset counts no lost game.
        this.reset();
    }

    // splits a run too long for a single move into steps through free cells and empty columns
    private MoveList buildMoveSequence(CardColumn column, int from, int to, boolean[] reserved) {
        // Returns the shared sequenceMoves list. column is the held run with index 0 topmost, and
        // reserved marks tableau columns (index minus 8) that must not be used for parking. Each
        // Move names the base card of the group it carries. Example: with one free cell, two
        // usable empty columns and six cards, the capacity is 4, which is less than 6. Cards 0–1
        // go to the first empty column, 2–3 to the second, 4–5 to the target, and then the parked
        // pairs return in reverse order, for five moves in all.
        MoveList moves = this.sequenceMoves;
        moves.clear();

        int freeCells = 0;
        for (int cell = 0; cell < 4; ++cell) {
            if (this.piles.column(cell).size() == 0) {
                ++freeCells;
            }
        }

        // Where the search for the next parking column resumes.
        int nextColumn = 8;
        int freeColumns = 0;
        for (int col = 8; col < 16; ++col) {
            if (this.piles.column(col).size() == 0 && to != col && col != from && !reserved[col - 8]) {
                ++freeColumns;
            }
        }

        // Cards that fit in one move: one per free cell, one per usable empty column, plus the
        // base card itself.
        int capacity = freeCells + freeColumns + 1;
        if (capacity >= column.size()) {
            moves.add(new Move(from, to, column.top()));
        } else {
            Move move = new Move(0, 0, 0);
            int remaining = column.size();
            // Index of the base card of the latest parked group; starting at -1 makes the first
            // group span indices 0 to chunk-1.
            int cardIndex = -1;
            // with no free cell, the first empty column serves as one
            if (freeCells == 0 && freeColumns > 1) {
                ++freeCells;
                --freeColumns;

                for (int col = 8; col < 16; ++col) {
                    if (this.piles.column(col).size() == 0 && to != col && col != from && !reserved[col - 8]) {
                        nextColumn = col + 1;
                        break;
                    }
                }
            }

            // Each pass parks one group of freeCells+1 cards on the next usable empty column,
            // which then stops counting, until the rest fits through the remaining capacity.
            while (freeColumns > 0 && remaining > capacity) {
                int chunk = freeCells + 1;
                cardIndex += Math.min(chunk, remaining);
                move.from = from;
                move.card = column.cardAt(cardIndex);

                // Searching from nextColumn keeps a column already used, or the one turned into a
                // cell above, from being picked again.
                for (int col = nextColumn; col < 16; ++col) {
                    if (this.piles.column(col).size() == 0 && to != col && col != from && !reserved[col - 8]) {
                        move.to = col;
                        nextColumn = col + 1;
                        break;
                    }
                }

                moves.add(move);
                --freeColumns;
                remaining -= Math.min(chunk, remaining);
                capacity = freeCells + freeColumns + 1;
            }

            // The last step carries whatever is left, including the run's base card, straight to
            // the destination.
            move.from = from;
            move.to = to;
            move.card = column.top();
            moves.add(move);
            Move previous = new Move(0, 0, 0);

            // bring the parked parts back onto the destination
            for (int index = moves.size() - 2; index >= 0; --index) {
                // Starting at size-2 skips the direct move just added and walks the parked groups
                // from last to first, so each deeper group lands before the group that sat above
                // it.
                moves.get(index, previous);
                move.from = previous.to;
                move.to = to;
                move.card = previous.card;
                moves.add(move);
            }
        }

        return moves;
    }

    /**
     * Advances historyIndex past the given move. When the move equals the entry already stored
     * after the index, as in a redo, the stored tail is kept; any other move drops that tail
     * before appending a copy.
     */
    private void recordMove(Move move) {
        if (this.historyIndex < this.history.size() - 1) {
            Move next = (Move) this.history.elementAt(this.historyIndex + 1);
            if (next.from != move.from || next.to != move.to || next.card != move.card) {
                this.history.setSize(this.historyIndex + 1);
                this.history.addElement(new Move(move.from, move.to, move.card));
            }
        } else {
            this.history.addElement(new Move(move.from, move.to, move.card));
        }

        ++this.historyIndex;
    }

    /**
     * Deals count cards from the deck onto the given pile, and each drawn card becomes the pile's
     * new top.
     */
    private void pushFromDeck(int columnIndex, int count) {
        CardColumn column = this.piles.column(columnIndex);

        for (int i = 0; i < count; ++i) {
            column.push(this.deck.draw());
        }

    }

    /**
     * With tableau true, card may sit on target when their suits differ and target is one rank
     * higher. Otherwise card may follow target on a foundation when their colors match and card is
     * one rank higher.
     */
    private boolean canStack(int card, int target, boolean tableau) {
        CardInfo cardInfo = this.deck.getCard(card);
        CardInfo targetInfo = this.deck.getCard(target);
        if (tableau) {
            if (cardInfo.suit != targetInfo.suit && cardInfo.rank + 1 == targetInfo.rank) {
                return true;
            }
        } else if (cardInfo.color == targetInfo.color && cardInfo.rank - 1 == targetInfo.rank) {
            return true;
        }

        return false;
    }

    /**
     * Counts how many cards may move into target at once, using free cells 0–3 and empty tableau
     * columns other than target. Strategy 0 gives cells+columns+1. Strategies 1 and 2 give
     * (cells+1)*(columns+1), after turning one column into a cell when there are no cells and at
     * least two columns. Example: two cells and one column give 4 under strategy 0 and 6 under
     * strategy 1; no cells and two columns become one of each, giving 4. Any other strategy gives
     * 0.
     */
    private int estimateMoves(int target) {
        int result = 0;
        int freeCells = 0;

        for (int cell = 0; cell < 4; ++cell) {
            if (this.piles.column(cell).size() == 0) {
                ++freeCells;
            }
        }

        int freeColumns = 0;
        for (int col = 8; col < 16; ++col) {
            if (this.piles.column(col).size() == 0 && target != col) {
                ++freeColumns;
            }
        }

        int mode = this.strategy;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    return result;
                }

                // Strategy 2 returns fixed values for these combinations, each above the product
                // formula; for one cell and two columns that formula would give 6.
                if (freeCells == 1 && freeColumns == 2) {
                    return 8;
                }
                if (freeCells == 1 && freeColumns == 3) {
                    return 14;
                }
                if (freeCells == 2 && freeColumns == 2) {
                    return 12;
                }
                if (freeCells == 3 && freeColumns == 2) {
                    return 16;
                }
                if (freeCells == 0 && freeColumns == 3) {
                    return 8;
                }
                if (freeCells == 0 && freeColumns > 1) {
                    ++freeCells;
                    --freeColumns;
                }
            } else if (freeCells == 0 && freeColumns > 1) {
                ++freeCells;
                --freeColumns;
            }

            result = (freeCells + 1) * (freeColumns + 1);
        } else {
            result = freeCells + freeColumns + 1;
        }

        return result;
    }

    public int incrementMoveCount() {
        return ++this.moveCount;
    }

    public boolean isTrackMoves() {
        return this.trackMoves;
    }

    // play or undo a move specified by the user
    public void applyMove(int target) {
        // Acts only while cards are held. If target matches a candidate move, the cards land
        // there. If target is the source of the current history entry and that entry led to the
        // focus column, the cards go back as an undo. Otherwise the held cards return to the focus
        // column one at a time.
        if (this.phase != 2) {
            return;
        }

        Move move = new Move(0, 0, 0);
        int count = this.candidateMoves.size();

        for (int index = 0; index < count; ++index) {
            this.candidateMoves.get(index, move);
            if (move.to == target) {
                CardColumn column = this.piles.column(target);
                // The candidates were built for the card now at the stock's top, so the recorded
                // move names the held group's base card.
                move.card = this.stock.top();
                this.recordMove(move);

                // moving between two empty piles of the same kind scores nothing
                if (piles.column(focusColumn).size() != 0 || piles.column(target).size() != 0 || piles.column(focusColumn).kind() != piles.column(target).kind()) {
                    // score grows with the number of cards moved
                    score += (stock.size() * 2) - 1;
                }

                // Popping the stock from its top lays the base card first, so the run keeps its
                // order on the target.
                while (this.stock.size() > 0) {
                    column.push(this.stock.pop());
                }

                this.phase = 1;
                // Sums the cards on the four foundations; 52 means the game is won.
                int foundationCards = 0;

                for (int pile = 4; pile < 8; ++pile) {
                    foundationCards += this.piles.column(pile).size();
                }

                if (foundationCards == 52) {
                    this.phase = 3;
                    if (this.frozen) {
                        return;
                    }

                    // Win bookkeeping: the win count, then the streak, where a loss streak
                    // restarts at 1, then the best win streak.
                    ++this.stats[0];
                    if (this.stats[4] >= 0L) {
                        ++this.stats[4];
                    } else {
                        this.stats[4] = 1L;
                    }

                    if (this.stats[4] > this.stats[2]) {
                        this.stats[2] = this.stats[4];
                    }

                    // For the first win after an old-format save, whose fields 6 to 11 were never
                    // read, the bests and totals are skipped.
                    if (!this.fresh) {
                        if (this.trackMoves) {
                            // A stored 0 means there is no best yet, so the first tracked win
                            // always sets it.
                            if (this.stats[6] > this.moveCount || this.stats[6] == 0L) {
                                this.stats[6] = this.moveCount;
                            }

                            this.stats[8] += (long) this.moveCount;
                            ++this.stats[9];
                        }

                        if (this.stats[7] > this.score || this.stats[7] == 0L) {
                            this.stats[7] = this.score;
                        }

                        this.stats[10] += (long) this.score;
                        ++this.stats[11];
                    }

                    // A win adds 2 to stat 5.
                    this.adjustStat(1);
                    this.fresh = false;
                } else {
                    // With the stock now empty, counts moves from free cells and tableau columns,
                    // stopping as soon as two are found, since only zero or one move changes the
                    // phase.
                    int available = 0;

                    for (int pile = 0; pile < 4; ++pile) {
                        available += this.getMovesFrom(pile).size();
                        if (available > 1) {
                            return;
                        }
                    }

                    for (int pile = 8; pile < 16; ++pile) {
                        available += this.getMovesFrom(pile).size();
                        if (available > 1) {
                            return;
                        }
                    }

                    // No move gives phase 4. A single move gives phase 5 unless 51 cards are
                    // already up, in which case the phase stays 1.
                    int nextPhase = 4;
                    if (available == 1 && foundationCards != 51) {
                        nextPhase = 5;
                    } else if (available != 0) {
                        return;
                    }

                    this.phase = nextPhase;
                }

                return;
            }
        }

        // Undo path: the current entry moved cards from target to the focus column, so dropping
        // them on target reverses it, steps historyIndex back and subtracts the score the move
        // added.
        if (this.history.size() > 0 && this.historyIndex > -1) {
            ((Move) this.history.elementAt(this.historyIndex)).copyTo(move);
            if (move.from == target && move.to == this.focusColumn) {
                --this.historyIndex;
                if (piles.column(move.from).size() != 0 || piles.column(move.to).size() != 0 || piles.column(move.from).kind() != piles.column(move.to).kind()) {
                    score -= (stock.size() * 2) - 1;
                }

                CardColumn column = this.piles.column(target);

                while (this.stock.size() > 0) {
                    column.push(this.stock.pop());
                }

                this.phase = 1;
                return;
            }
        }

        // No candidate and no undo: the base card goes back first, then each further card until
        // getMovesFrom(target) reports a move for target's top card, and that last card is lifted
        // again.
        CardColumn source = this.piles.column(this.focusColumn);
        source.push(this.stock.pop());

        while (this.stock.size() > 0) {
            source.push(this.stock.pop());
            if (this.getMovesFrom(target).size() > 0) {
                this.stock.push(source.pop());
                break;
            }
        }

        // Every held card went back, so the pick ends.
        if (this.stock.size() == 0) {
            this.phase = 1;
        }
    }

    /**
     * Reads what writeState wrote, in the same order; version is the save format. Below 6, the
     * flag, move count and score are absent and stats use the old layout. Below 9, an idle or won
     * save carries stats only. A game in progress comes back in phase 6, so resetPhase can check
     * it for moves, and its history entries are appended to the history vector.
     */
    public void readState(DataInputStream stream, int version) throws IOException {
        int savedPhase = stream.readInt();
        if (savedPhase != 0 && savedPhase != 3) {
            this.piles.read(stream);
            this.deck.read(stream);
            if (version >= 6) {
                this.trackMoves = stream.readBoolean();
                this.moveCount = stream.readInt();
                this.score = stream.readInt();
            }

            this.readStats(stream, version);
            this.historyIndex = stream.readInt();

            int count = stream.readInt();
            for (int i = 0; i < count; ++i) {
                Move move = new Move(0, 0, 0);
                move.read(stream);
                this.history.addElement(move);
            }

            this.phase = 6;
        } else {
            this.readStats(stream, version);
            if (version >= 9) {
                this.moveCount = stream.readInt();
                this.score = stream.readInt();
                this.deck.read(stream);
            }

            this.phase = 0;
        }
    }

    /**
     * From version 6 on, reads one long per slot of the stats array, the same count that
     * writeStats writes.
     */
    public void readStats(DataInputStream stream, int version) throws IOException {
        if (version >= 6) {
            for (int i = 0; i < this.stats.length; ++i) {
                this.stats[i] = stream.readLong();
            }
            return;
        }

        // older saves hold only the first six values, as ints
        for (int i = 0; i < 6; ++i) {
            this.stats[i] = stream.readInt();
        }

        // Marks the stats as partial, so the next win skips the fields that were not loaded.
        this.fresh = true;
    }

    /**
     * A reset in phase 1, 2, 4, 5 or 6 counts a lost game unless frozen: stat 1 grows and the
     * streak goes negative. Example: a streak of 3 wins becomes -1, a streak of -2 becomes -3, and
     * stat 3 keeps the longest loss run. The score survives only a reset that follows a win.
     */
    public void reset() {
        int previousPhase = this.phase;
        if ((previousPhase == 1 || previousPhase == 2 || previousPhase == 5 || previousPhase == 6 || previousPhase == 4) && !this.frozen) {
            ++this.stats[1];
            if (this.stats[4] <= 0L) {
                --this.stats[4];
            } else {
                this.stats[4] = -1L;
            }

            if (-this.stats[4] > this.stats[3]) {
                this.stats[3] = -this.stats[4];
            }
        }

        if (previousPhase != 3) {
            this.score = 0;
        }

        this.phase = 0;
        this.stock.clear();
        this.history.removeAllElements();
        this.historyIndex = -1;
        this.fresh = false;
        this.piles.clear();
        // Piles 4–7 receive deck.cardIndex(i, 13) for i from 0 to 3; newGame clears the piles
        // again after calling reset.
        this.piles.column(4).push(this.deck.cardIndex(0, 13));
        this.piles.column(5).push(this.deck.cardIndex(1, 13));
        this.piles.column(6).push(this.deck.cardIndex(2, 13));
        this.piles.column(7).push(this.deck.cardIndex(3, 13));
    }

    /**
     * Zeroes every counter, including the streaks and the zero values that mark no best moves or
     * score yet.
     */
    public void clearStats() {
        for (int i = 0; i < this.stats.length; ++i) {
            this.stats[i] = 0L;
        }
    }

    /**
     * Phase 5 simply returns to 1. Phase 6, set after loading, becomes 1 first because
     * getMovesFrom answers only in phases 1, 2 and 5; if no free cell or tableau column then has a
     * move, the game goes to phase 4. Other phases are left alone.
     */
    public void resetPhase() {
        int current = this.phase;
        if (current != 5) {
            if (current == 6) {
                this.phase = 1;
                int available = 0;

                for (int pile = 0; pile < 4; ++pile) {
                    available += this.getMovesFrom(pile).size();
                    // Only zero versus nonzero matters here, so each loop stops early; the second
                    // loop still runs and adds to the total.
                    if (available > 1) {
                        break;
                    }
                }

                for (int pile = 8; pile < 16; ++pile) {
                    available += this.getMovesFrom(pile).size();
                    if (available > 1) {
                        break;
                    }
                }

                if (available == 0) {
                    this.phase = 4;
                }
            }
        } else {
            this.phase = 1;
        }
    }

    public void setTrackMoves(boolean trackMoves) {
        this.trackMoves = trackMoves;
    }

    /**
     * Stops statistics from changing until a new deal clears the flag.
     */
    public void freeze() {
        this.frozen = true;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    // shuffles the deck and deals a new game
    public void newGame(boolean newDeal, int seed) {
        // Replaying the same deal (newDeal false) first sets phase 0 so that reset counts no loss,
        // and it keeps the move count and the frozen flag. Dealing is round-robin: card i lands on
        // column 8 + i % 8, so columns 8–11 get seven cards and 12–15 get six.
        if (!newDeal) {
            this.phase = 0;
        }

        this.reset();
        this.piles.clear();
        if (newDeal) {
            this.moveCount = 0;
        }

        this.phase = 1;
        this.deck.shuffle(newDeal, seed);

        for (int i = 0; i < 52; ++i) {
            this.pushFromDeck(i % 8 + 8, 1);
        }

        if (newDeal) {
            this.frozen = false;
        }

    }

    /**
     * Moves stat 5 by +2 for result 1, -1 for 0 and -3 for -1; any other value changes nothing.
     */
    public void adjustStat(int result) {
        if (result != -1) {
            if (result != 0) {
                if (result == 1) {
                    this.stats[5] += 2L;
                }
            } else {
                --this.stats[5];
            }
        } else {
            this.stats[5] -= 3L;
        }

    }

    /**
     * The phase comes first so the reader can pick the layout. A game in progress writes piles,
     * deck, flag, move count, score, stats, history index and the whole history. An idle or won
     * game writes only stats, move count, score and deck, which readState reads from version 9 on.
     */
    public void writeState(DataOutputStream stream) throws IOException {
        stream.writeInt(this.phase);
        int current = this.phase;
        if (current != 0 && current != 3) {
            this.piles.write(stream);
            this.deck.write(stream);
            stream.writeBoolean(this.trackMoves);
            stream.writeInt(this.moveCount);
            stream.writeInt(this.score);
            this.writeStats(stream);
            stream.writeInt(this.historyIndex);
            int size = this.history.size();
            stream.writeInt(size);

            for (int i = 0; i < size; ++i) {
                ((Move) this.history.elementAt(i)).write(stream);
            }
        } else {
            this.writeStats(stream);
            stream.writeInt(this.moveCount);
            stream.writeInt(this.score);
            this.deck.write(stream);
        }

    }

    /**
     * Writes one long per stats slot, the layout that readStats expects from version 6.
     */
    public void writeStats(DataOutputStream stream) throws IOException {
        for (int i = 0; i < this.stats.length; ++i) {
            stream.writeLong(this.stats[i]);
        }
    }

    /**
     * Counts the cards beneath the column's top that continue its run, not counting the top
     * itself; a lone card, or one that does not stack, gives 0.
     */
    public int getRunLength(int columnIndex) {
        return this.countRun(columnIndex, this.piles.column(columnIndex).size() - 1, true);
    }

    /**
     * Walks from index downward (backward) or upward, counting neighbours that follow canStack's
     * tableau rule, and stops at the first break. Example: for cards A, B, C from the bottom, with
     * B legal on A and C legal on B, going backward from C gives 2 and going forward from A gives
     * 2. An index outside the column gives 0.
     */
    public int countRun(int columnIndex, int index, boolean backward) {
        CardColumn column = this.piles.column(columnIndex);
        int count = 0;
        if (index >= 0 && index < column.size()) {
            if (backward) {
                int card = column.cardAt(index);
                while (--index != -1) {
                    int below = column.cardAt(index);
                    if (!this.canStack(card, below, true)) {
                        return count;
                    }

                    ++count;
                    card = below;
                }

                return count;
            }

            int card = column.cardAt(index);
            while (true) {
                ++index;
                if (index == column.size()) {
                    return count;
                }

                int above = column.cardAt(index);
                if (!this.canStack(above, card, true)) {
                    return count;
                }

                ++count;
                card = above;
            }
        }

        return count;
    }

    public boolean isRevealed(int card) {
        return this.deck.isValidSeed(card);
    }

    /**
     * Plans every step for dropping the held cards on target and returns a copy of the plan. Under
     * strategies 1 and 2 it also cuts the stock down to the cards of the first step, returns the
     * rest to the focus column, and rebuilds candidateMoves for that smaller group. Returns an
     * empty list unless cards are held in phase 2.
     */
    public MoveList findMoves(int target) {
        MoveList moves = this.hintMoves;
        moves.clear();
        if (this.phase != 2 || this.stock.size() == 0) {
            return moves;
        }

        // Both piles are empty, so the whole group moves in one step.
        if (this.piles.column(this.focusColumn).size() == 0 && this.piles.column(target).size() == 0) {
            moves.add(new Move(this.focusColumn, target, this.stock.top()));
            return moves.copy();
        }

        int mode = this.strategy;
        if (mode != 0) {
            int nextColumn = 8;
            if (mode == 1) {
                boolean[] reserved = new boolean[8];
                moves = this.buildMoveSequence(this.stock, this.focusColumn, target, reserved);
                Move first = new Move(0, 0, 0);
                moves.get(0, first);
                CardColumn source = this.piles.column(this.focusColumn);

                // Keeps only the first step's cards held: deeper cards go back to the focus column
                // until the first step's base card is on top of the stock.
                while (first.card != this.stock.top()) {
                    source.push(this.stock.pop());
                }
            } else {
                // Any strategy other than 0 or 1 parks the top of a long run on one or two empty
                // columns as whole sub-sequences, moves the rest, then brings the parked runs
                // back. Example: with one free cell, two empty columns and seven cards, (2+1)*2 =
                // 6, which is less than 7. Cards 0–3 go to an empty column, cards 4–6 go to the
                // target, and then cards 0–3 follow them.
                boolean[] reserved = new boolean[8];
                Move step = new Move(0, 0, 0);
                CardColumn part = new CardColumn(1, 13);

                int freeCells = 0;
                for (int cell = 0; cell < 4; ++cell) {
                    if (this.piles.column(cell).size() == 0) {
                        ++freeCells;
                    }
                }

                int freeColumns = 0;
                for (int col = 8; col < 16; ++col) {
                    if (this.piles.column(col).size() == 0 && target != col && col != this.focusColumn) {
                        ++freeColumns;
                    }
                }

                // Same conversion as in buildMoveSequence: one empty column stands in for the
                // missing free cell and is skipped when parking columns are chosen.
                if (freeCells == 0 && freeColumns > 1) {
                    ++freeCells;
                    --freeColumns;

                    for (int col = 8; col < 16; ++col) {
                        if (this.piles.column(col).size() == 0 && target != col && col != this.focusColumn) {
                            nextColumn = col + 1;
                            break;
                        }
                    }
                }

                int perColumn = freeCells + 1;
                // The split is needed only when the group exceeds what one multiplied move can
                // carry.
                if ((freeColumns + 1) * perColumn < this.stock.size()) {
                    int firstColumn = nextColumn;
                    while (true) {
                        // With no spare empty column, the target itself is used.
                        if (firstColumn >= 16) {
                            firstColumn = target;
                            break;
                        }

                        if (this.piles.column(firstColumn).size() == 0 && target != firstColumn && firstColumn != this.focusColumn) {
                            nextColumn = firstColumn + 1;
                            break;
                        }

                        ++firstColumn;
                    }

                    // The top firstCount cards, stock indices 0 upward, are parked first.
                    int firstCount = perColumn * freeColumns;
                    part.clear();

                    for (int i = 0; i < firstCount; ++i) {
                        part.push(this.stock.cardAt(i));
                    }

                    MoveList firstSequence = this.buildMoveSequence(part, this.focusColumn, firstColumn, reserved);

                    // buildMoveSequence hands back its shared list, so each step is appended to
                    // this plan before the next call overwrites that list.
                    for (int i = 0; i < firstSequence.size(); ++i) {
                        firstSequence.get(i, step);
                        moves.add(step);
                    }

                    // Planning does not change the board, so the parking column still looks empty;
                    // reserving it keeps later sequences off it.
                    reserved[firstColumn - 8] = true;
                    int remainingColumns = freeColumns - 1;
                    // If the rest still exceeds one more parking round, a second column takes the
                    // next block, the remainder goes to target, and the second block returns
                    // before the first.
                    if (freeColumns * perColumn < this.stock.size() - firstCount) {
                        while (true) {
                            if (nextColumn >= 16) {
                                nextColumn = target;
                                break;
                            }

                            if (this.piles.column(nextColumn).size() == 0 && target != nextColumn && nextColumn != this.focusColumn && !reserved[nextColumn - 8]) {
                                break;
                            }

                            ++nextColumn;
                        }

                        int secondCount = perColumn * remainingColumns;
                        part.clear();
                        int secondEnd = firstCount + secondCount;

                        for (int i = firstCount; i < secondEnd; ++i) {
                            part.push(this.stock.cardAt(i));
                        }

                        MoveList secondSequence = this.buildMoveSequence(part, this.focusColumn, nextColumn, reserved);

                        for (int i = 0; i < secondSequence.size(); ++i) {
                            secondSequence.get(i, step);
                            moves.add(step);
                        }

                        int reservedIndex = nextColumn - 8;
                        reserved[reservedIndex] = true;
                        part.clear();

                        for (int i = secondEnd; i < this.stock.size(); ++i) {
                            part.push(this.stock.cardAt(i));
                        }

                        MoveList restSequence = this.buildMoveSequence(part, this.focusColumn, target, reserved);

                        for (int i = 0; i < restSequence.size(); ++i) {
                            restSequence.get(i, step);
                            moves.add(step);
                        }

                        part.clear();

                        for (int i = firstCount; i < secondEnd; ++i) {
                            part.push(this.stock.cardAt(i));
                        }

                        MoveList returnSequence = this.buildMoveSequence(part, nextColumn, target, reserved);

                        for (int i = 0; i < returnSequence.size(); ++i) {
                            returnSequence.get(i, step);
                            moves.add(step);
                        }

                        // The second column is released before the final return sequence, so that
                        // sequence may use it as space.
                        reserved[reservedIndex] = false;
                    } else {
                        part.clear();

                        for (int i = firstCount; i < this.stock.size(); ++i) {
                            part.push(this.stock.cardAt(i));
                        }

                        MoveList restSequence = this.buildMoveSequence(part, this.focusColumn, target, reserved);

                        for (int i = 0; i < restSequence.size(); ++i) {
                            restSequence.get(i, step);
                            moves.add(step);
                        }
                    }

                    part.clear();

                    for (int i = 0; i < firstCount; ++i) {
                        part.push(this.stock.cardAt(i));
                    }

                    // Finally the first parked block travels from its column to the target.
                    MoveList lastSequence = this.buildMoveSequence(part, firstColumn, target, reserved);

                    for (int i = 0; i < lastSequence.size(); ++i) {
                        lastSequence.get(i, step);
                        moves.add(step);
                    }
                } else {
                    // The group fits, so a single buildMoveSequence plan is enough.
                    moves = this.buildMoveSequence(this.stock, this.focusColumn, target, reserved);
                }

                moves.get(0, step);
                CardColumn source = this.piles.column(this.focusColumn);

                while (step.card != this.stock.top()) {
                    source.push(this.stock.pop());
                }
            }

            // refresh the candidate moves with the top card put back on its column
            int card = this.stock.pop();
            // The card returns to the pile only for this query, because getMovesFrom reads the
            // source pile's top and compares capacity with the held count, just as tryMove did
            // when lifting it; both steps are then undone.
            this.piles.column(this.focusColumn).push(card);
            this.getMovesFrom(this.focusColumn);
            this.piles.column(this.focusColumn).pop();
            this.stock.push(card);
        } else {
            moves.add(new Move(this.focusColumn, target, this.stock.top()));
        }

        return moves.copy();
    }

    /**
     * Same layout as writeStats: one long per slot, which loadStats reads back.
     */
    public void saveStats(DataOutputStream stream) throws IOException {
        for (int i = 0; i < this.stats.length; ++i) {
            stream.writeLong(this.stats[i]);
        }
    }

    public CardColumn getStock() {
        return this.stock;
    }

    public MoveList getCandidateMoves() {
        return this.candidateMoves;
    }

    /**
     * Lists legal destinations for the top card of source into the shared candidateMoves list,
     * taking into account how many cards are already held. The list is empty outside phases 1, 2
     * and 5 or when the source is empty. Free cells and foundations are offered only when nothing
     * is held.
     */
    public MoveList getMovesFrom(int source) {
        this.candidateMoves.clear();
        int current = this.phase;
        if (current != 1 && current != 2 && current != 5) {
            return this.candidateMoves;
        }

        if (this.piles.column(source).size() == 0) {
            return this.candidateMoves;
        }

        int card = this.piles.column(source).top();
        boolean single = this.piles.column(source).size() == 1;
        Move move = new Move(0, 0, card);

        for (int col = 8; col < 16; ++col) {
            if (col != source) {
                boolean allowed;
                // Capacity must exceed the held count because the top card would join the group:
                // with 4 held and a capacity of 4, the column is refused. When capacity is too
                // small, a source holding only one card may still go to an empty column.
                if (this.estimateMoves(col) > this.stock.size()) {
                    allowed = this.piles.column(col).size() == 0 || this.canStack(card, this.piles.column(col).top(), true);
                } else {
                    allowed = single && this.piles.column(col).size() == 0;
                }

                if (allowed) {
                    move.from = source;
                    move.to = col;
                    this.candidateMoves.add(move);
                }
            }
        }

        for (int cell = 0; cell < 4; ++cell) {
            if (this.piles.column(cell).size() == 0 && this.stock.size() == 0) {
                move.from = source;
                move.to = cell;
                this.candidateMoves.add(move);
            }
        }

        for (int foundation = 4; foundation < 8; ++foundation) {
            boolean allowed;
            if (this.piles.column(foundation).size() == 0) {
                // An empty foundation accepts only a rank-1 card.
                allowed = this.stock.size() == 0 && this.deck.getCard(card).rank == 1;
            } else {
                allowed = this.stock.size() == 0 && this.canStack(card, this.piles.column(foundation).top(), false);
            }

            if (allowed) {
                move.from = source;
                move.to = foundation;
                this.candidateMoves.add(move);
            }
        }

        return this.candidateMoves;
    }

    /**
     * Returns foundation moves for the top card of source, limited to cards at most two ranks
     * above the lowest foundation top; an empty foundation counts as rank 0. Example: foundation
     * tops of ranks 3, 4, 5 and 6 allow ranks up to 5. Unlike getMovesFrom it builds a new list,
     * and finding a move in phase 5 sends the game back to phase 1.
     */
    public MoveList getFreeCellMoves(int source) {
        MoveList moves = new MoveList(4);
        int current = this.phase;
        if (current != 1 && current != 5 && current != 2) {
            return moves;
        }

        if (this.piles.column(source).size() == 0) {
            return moves;
        }

        Move move = new Move(0, 0, 0);
        int card = this.piles.column(source).top();
        int lowestRank = 13;

        for (int foundation = 4; foundation < 8; ++foundation) {
            CardColumn pile = this.piles.column(foundation);
            if (pile.size() <= 0) {
                lowestRank = 0;
                break;
            }

            int rank = this.deck.getCard(pile.top()).rank;
            if (lowestRank > rank) {
                lowestRank = rank;
            }
        }

        for (int foundation = 4; foundation < 8; ++foundation) {
            boolean allowed;
            if (this.piles.column(foundation).size() == 0) {
                allowed = this.stock.size() == 0 && this.deck.getCard(card).rank == 1;
            } else {
                allowed = this.stock.size() == 0 && this.deck.getCard(card).rank <= lowestRank + 2 && this.canStack(card, this.piles.column(foundation).top(), false);
            }

            if (allowed) {
                move.from = source;
                move.to = foundation;
                moves.add(move);
            }
        }

        if (this.phase == 5 && moves.size() > 0) {
            this.resetPhase();
        }

        return moves;
    }

    public PileSet getPiles() {
        return this.piles;
    }

    // picks up cards from a column into the stock, or puts them back if none can move
    public void tryMove(int columnIndex, boolean fromHistory) {
        // Acts in phases 1, 2 and 4; in phase 2 it acts only on the focus column, where it lifts
        // the run deeper. With fromHistory it lifts exactly the group of the current history
        // entry. Otherwise it lifts cards while they continue the run, ending with the first card
        // whose getMovesFrom list is non-empty; that list stays in candidateMoves for applyMove.
        int current = this.phase;
        if (current != 1 && current != 2 && current != 4) {
            return;
        }

        CardColumn column = this.piles.column(columnIndex);
        if (column.size() == 0 && this.stock.size() == 0) {
            return;
        }

        if (this.phase == 2 && columnIndex != this.focusColumn) {
            return;
        }

        if (fromHistory) {
            // Pops until the entry's card comes off, so historyIndex must point at an entry whose
            // card lies in this column.
            Move move = (Move) this.history.elementAt(this.historyIndex);
            int card = -1;

            while (card != move.card) {
                card = column.pop();
                this.stock.push(card);
            }

            this.candidateMoves.clear();
        } else {
            boolean movable = false;

            // Moves are checked before each card is lifted, so the first movable card is lifted
            // and then ends the loop; a card that does not continue the held run stops the loop as
            // well.
            while (column.size() > 0 && !movable && column.size() > 0 && (this.stock.size() <= 0 || this.canStack(this.stock.top(), column.top(), true))) {
                if (this.getMovesFrom(columnIndex).size() > 0) {
                    movable = true;
                }

                this.stock.push(column.pop());
            }

            // No group of this run can move, so everything goes back, including cards held
            // earlier, and the pick ends.
            if (!movable) {
                while (this.stock.size() > 0) {
                    column.push(this.stock.pop());
                }

                this.phase = 1;
                return;
            }
        }

        this.focusColumn = columnIndex;
        this.phase = 2;
    }

    /**
     * Collects up to ten suggestions in phase 1 by lifting each tableau column and then each free
     * cell through tryMove. Moves to kind-1 piles and to non-empty kind-2 piles become
     * suggestions, except a kind-1 move right after another kind-1 suggestion from the same
     * column. Other moves are kept as fallbacks, and the first fallback is used only when nothing
     * else was found.
     */
    public MoveList getAutoMoves() {
        this.autoMoves.clear();
        if (this.phase != 1) {
            return this.autoMoves;
        }

        Move move = new Move(0, 0, 0);
        MoveList fallback = new MoveList(10);
        int lastKind = -1;
        int lastColumn = -1;
        int step = 8;

        // tableau columns first, then the free cells
        while (step < 20) {
            int column;
            if (step < 16) {
                column = step;
            } else {
                column = step - 16;
            }

            // Each tryMove in phase 2 lifts a deeper group or else returns all the cards and sets
            // phase 1, which ends work on this column.
            while (true) {
                this.tryMove(column, false);
                if (this.phase == 1) {
                    ++step;
                    break;
                }

                MoveList candidates = this.getCandidateMoves();

                for (int i = 0; i < candidates.size(); ++i) {
                    candidates.get(i, move);
                    CardColumn destination = this.piles.column(move.to);
                    int kind = destination.kind();
                    if ((kind == 2 && destination.size() > 0) || kind == 1) {
                        if (lastColumn != column || lastKind != 1 || kind != 1) {
                            this.autoMoves.add(move);
                            lastColumn = column;
                            lastKind = kind;
                        }
                    } else if (fallback.size() < 10) {
                        fallback.add(move);
                    }

                    // Stops as soon as ten suggestions have been collected.
                    if (this.autoMoves.size() == 10) {
                        return this.autoMoves;
                    }
                }
            }
        }

        if (this.autoMoves.size() == 0 && fallback.size() > 0) {
            fallback.get(0, move);
            this.autoMoves.add(move);
        }

        return this.autoMoves;
    }

    public Vector getHistory() {
        return this.history;
    }

    public int getScore() {
        return this.score;
    }

    public int getFocusColumn() {
        return this.focusColumn;
    }

    /**
     * Returns a copy of the entry after historyIndex, the one kept for redo, or null when the
     * index is already at the last entry.
     */
    public Move nextHistory() {
        int last = this.history.size() - 1;
        if (last == this.historyIndex) {
            return null;
        }

        Move next = (Move) this.history.elementAt(this.historyIndex + 1);
        return new Move(next.from, next.to, next.card);
    }

    public Deck getDeck() {
        return this.deck;
    }

    /**
     * Returns a copy of the entry at historyIndex, the last applied move, or null when
     * historyIndex is -1.
     */
    public Move previousHistory() {
        if (this.historyIndex == -1) {
            return null;
        }

        Move current = (Move) this.history.elementAt(this.historyIndex);
        return new Move(current.from, current.to, current.card);
    }

    public int getPhase() {
        return this.phase;
    }

    /**
     * Returns the engine's own array, so a caller's changes affect later saves and statistics.
     */
    public long[] getStats() {
        return this.stats;
    }

    public int getMoveCount() {
        return this.moveCount;
    }

    /**
     * Reads all values into a scratch array first, so an IOException partway through leaves the
     * current stats untouched.
     */
    public void loadStats(DataInputStream stream) throws IOException {
        long[] loaded = new long[this.stats.length];

        for (int i = 0; i < loaded.length; ++i) {
            loaded[i] = stream.readLong();
        }

        System.arraycopy(loaded, 0, this.stats, 0, this.stats.length);
    }
}
