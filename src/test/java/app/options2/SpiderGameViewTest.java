/*
 * Drives Spider through a SpiderGameView in a landscape Robolectric configuration. launch builds
 * the view, feeds it fake surface callbacks and keeps the field game pointing at that view's
 * model. setUp swaps the renderer's Timer for one that only collects tasks, so timer ticks happen
 * only when a test runs them. Tests lay exact piles, tap at positions worked out from the table's
 * layout constants, issue numeric commands with a 4000 ms idle, and read piles, phase, points and
 * statistics from the model.
 */
package app.options2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvora.patience.ads.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import app.anim.DrawerHost;
import app.model.Size;
import app.model.StandardRenderer;
import app.ui.OptionsDialog;
import launch.AppListContext;
import launch.SwitchGameDialog;

/** Spider jobs run through the view as the Launcher builds it (one-suit deck: card id = deck * 13 + rank - 1). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SpiderGameViewTest {
    /**
     * A minimal AppListContext host; the startup app it reports stays 4.
     */
    public static class HostActivity extends Activity implements AppListContext {
        public int getStartupApp() { return 4; }
        public void setStartupApp(int game) { }
    }

    private HostActivity activity;
    private StandardRenderer renderer;
    private SpiderGameView view;
    private GameState game;
    /** The view's timer tasks, run by the test when their second is up. */
    private final List<TimerTask> timerTasks = new ArrayList<>();

    private SpiderGameView launch() {
        DrawerHost drawer = new DrawerHost(activity, R.style.Theme_Options, renderer);
        drawer.setContent(new FrameLayout(activity));
        activity.setContentView(drawer);
        SpiderGameView view = new SpiderGameView(activity, renderer, drawer,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null);
        view.start();
        idle(100);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            // 800 by 480 matches the landscape qualifier and the renderer's size.
            callback.surfaceChanged(holder, 0, 800, 480);
        }
        idle(100);
        // Reassigned on every launch, so the helpers read the model of the newest view.
        game = view.game;
        return view;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void command(int id) {
        view.onCommand(id, null);
        // 4000 ms of looper time lets deal and move animations finish before the checks.
        idle(4000);
    }

    private int size(int pile) {
        return game.getPiles().getPile(pile).size();
    }

    /** Empties the table and puts the given cards (bottom first) on the given piles. */
    private void lay(int[]... piles) {
        // Each array gives the pile index first and then its cards from the bottom up. relayoutAll
        // makes the board's card positions match the new piles before any tap.
        game.getPiles().clear();
        for (int[] pile : piles)
            for (int i = 1; i < pile.length; i++)
                game.getPiles().getPile(pile[0]).push(pile[i]);
        view.board.relayoutAll();
    }

    private static int[] run(int pile, int deck, int from, int to) {
        // Builds a descending run of one deck. For example, run(2, 0, 5, 4) is {2, 4, 3}: ranks 5
        // and 4 of deck 0, with from - to + 2 = 3 entries.
        int[] cards = new int[from - to + 2];
        cards[0] = pile;
        for (int r = from; r >= to; r--)
            cards[from - r + 1] = deck * 13 + r - 1;
        return cards;
    }

    private Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    /** Taps card index of column pile. */
    private void tap(int pile, int index) {
        TableRenderer board = (TableRenderer) view.board;
        int x = board.getPilePosition(pile).x + board.cardSize.width / 2;
        // Pile + 10 holds the face-down cards under the column (column 2 sits over pile 12 in
        // these layouts). Each of those adds faceUpStep to y, each face-up index adds cardStepY,
        // and 10 more lands inside the card.
        int y = TableRenderer.columnTopY + size(pile + 10) * TableRenderer.faceUpStep
                + index * TableRenderer.cardStepY + 10;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(2000);
    }

    private void key(int code) {
        view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(2000);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The weekly update check (a network job) is not due.
        activity.getPreferences(0).edit().putLong("updateCheckTime", Long.MAX_VALUE).commit();
        // Only this two-argument schedule is caught; the view's one-second tasks are run by hand
        // in the timer test.
        renderer = new StandardRenderer(activity, new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
                timerTasks.add(task);
            }
        }, new Size(800, 480));
        view = launch();
        // Every test starts from phase 1 with 50 cards in the stock, pile 0.
        command(402);
    }

    @Test
    public void newGameDealsEachCardOnceAndSavesAndRestores() {
        assertEquals(1, game.getPhase());
        // Command 150 deals a row of ten from the stock, leaving 40 there. The seen array checks
        // that none of the 104 ids is on two piles. The 20 face-up cards in columns 2 to 11 are
        // the ten from the first deal plus the new row.
        command(150);
        boolean[] seen = new boolean[104];
        int faceUp = 0;
        for (int p = 0; p < 22; p++)
            for (int i = 0; i < size(p); i++) {
                assertFalse(seen[game.getPiles().getPile(p).cardAt(i)]);
                seen[game.getPiles().getPile(p).cardAt(i)] = true;
                faceUp += p >= 2 && p < 12 ? 1 : 0;
            }
        assertEquals(40, size(0));
        assertEquals(20, faceUp);
        int number = game.getDeck().getGameNumber();

        // Pausing must write a non-empty SpiderStore file. The view built next must restore the
        // stock size and the game number.
        view.pause();
        assertTrue(new File(activity.getFilesDir(), "SpiderStore").length() > 0);
        view = launch();
        assertEquals(1, game.getPhase());
        assertEquals(40, size(0));
        assertEquals(number, game.getDeck().getGameNumber());
        assertNotNull(game.getNextMove());
    }

    @Test
    public void dealRowIsUndoneWhole_andRefusedOntoEmptyColumn() {
        command(150);
        assertEquals(40, size(0));
        command(118);
        assertEquals(50, size(0));
        assertNull(game.getNextMove());
        // Undoing the dealt row brings back all ten cards at once. Afterwards the model reports no
        // next move and a move count of 2.
        assertEquals(2, game.getMoveCount());

        // Clearing column 2 and its hidden pile 12 leaves an empty column, so the next row deal is
        // refused: the stock stays at 50 and a dialog is shown.
        game.getPiles().getPile(2).clear();
        game.getPiles().getPile(12).clear();
        command(150);
        assertEquals(50, size(0));
        assertTrue(latest().isShowing());
    }

    @Test
    public void runMovesByTapThenUndoTurnsTheCardDownAgain() {
        // Column 2 holds 5 and 4 of deck 0 over hidden card 40, and column 3 holds a 6. The first
        // tap lifts the run (phase 2) and the second drops it on the 6. Card 40 then comes up face
        // up, pile 12 empties and the points read 499. Undo turns 40 face down again.
        lay(new int[]{0, 30}, new int[]{12, 40}, run(2, 0, 5, 4), run(3, 1, 6, 6));
        tap(2, 0);
        assertEquals(2, game.getPhase());
        tap(3, 0);
        assertEquals(1, game.getPhase());
        assertEquals(3, size(3));
        assertEquals(1, size(2));
        assertEquals(0, size(12));
        assertEquals(499, game.getPoints());

        command(118);
        assertEquals(2, size(2));
        assertEquals(1, size(3));
        assertEquals(1, size(12));
    }

    @Test
    public void runMovesByKeysAndByDrag() {
        lay(new int[]{0, 30}, run(2, 0, 5, 5), run(3, 1, 6, 6), run(4, 2, 7, 7));
        // Selects column 2, then Enter lifts, right moves to column 3, and Enter drops the 5 on
        // the 6.
        view.board.selectPile(2);
        key(KeyEvent.KEYCODE_ENTER);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(2, size(3));
        assertFalse("volume keys reach the system", view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        TableRenderer board = (TableRenderer) view.board;
        int x = board.getPilePosition(3).x + board.cardSize.width / 2;
        // A point one card step below the top of column 3, which has no hidden cards. Releasing it
        // over column 4 must move both cards onto the 7 and leave column 3 empty.
        int y = TableRenderer.columnTopY + TableRenderer.cardStepY + 10;
        int x2 = board.getPilePosition(4).x + board.cardSize.width / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x2, y + 40);
        touch(MotionEvent.ACTION_UP, x2, y + 40);
        idle(2000);
        assertEquals(3, size(4));
        assertEquals(0, size(3));
    }

    @Test
    public void tasksQueuedFromTwoThreadsAtOnceAllRunOnTheRenderThread() throws Exception {
        AtomicInteger ran = new AtomicInteger();
        Thread[] posters = new Thread[2];
        for (int t = 0; t < posters.length; t++) {
            posters[t] = new Thread(() -> {
                for (int i = 0; i < 2000; i++)
                    view.queueEvent(ran::incrementAndGet);
            });
            posters[t].setDaemon(true);
            posters[t].start();
        }
        for (Thread poster : posters)
            poster.join(10000);
        // Two threads post 2000 tasks each. No idle comes between the joins and this check, so all
        // 4000 must already have run.
        assertEquals(4000, ran.get());
    }

    @Test
    public void hintCompletesASuitWhichIsCollectedAndUndoneWithItsMove() {
        // A king-to-2 run of deck 0 plus the ace of deck 1 on column 3, over hidden card 40 on
        // pile 13. The hint completes the 13-card run, which goes to pile 1 and leaves column 2
        // empty at 599 points. A single undo must take back both the collection and the move.
        lay(new int[]{0, 30}, run(2, 0, 13, 2), run(3, 1, 1, 1), new int[]{13, 40});
        command(119);
        assertEquals(1, game.getPhase());
        assertEquals(13, size(1));
        assertEquals(0, size(2));
        assertEquals(599, game.getPoints());

        command(118);
        assertEquals(0, size(1));
        assertEquals(12, size(2));
        assertEquals(1, size(3));
        assertEquals(1, size(13));
    }

    @Test
    public void hintNeverTakesARunBackToAnEmptyColumnAndThenOffersTheSolution() {
        // Queen and jack on column 2 and a king on column 6, with ten cards in the stock. Two
        // hints move the run onto the king and must not move it back into the empty column. The
        // drawer menu then holds view 132.
        lay(new int[]{0, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49}, run(2, 0, 12, 11), run(6, 1, 13, 13));
        command(119);
        command(119);
        assertEquals(0, size(2));
        assertEquals(3, size(6));
        view.drawer.open(false);
        idle(500);
        assertNotNull(view.gameMenu.findViewById(132));
    }

    @Test
    public void lastSuitWinsCountsStatisticsAndNextGameFollows() {
        int[] done = new int[92];
        done[0] = 1;
        // Pile index 1 followed by 91 cards, ids 13 to 103, so the foundation already holds seven
        // completed suits.
        for (int i = 1; i < 92; i++) done[i] = 12 + i;
        lay(done, run(2, 0, 13, 2), run(3, 0, 1, 1));
        view.getOptions().pendingReset = true;
        // The next game number is expected to be seed % 1000000 + 1; for example, seed 1000000
        // gives 1.
        int seed = view.getOptions().gameSeed = game.getDeck().getGameNumber();
        tap(3, 0);
        // The player takes the win dialog's next game while the win fan (minutes of real time) runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (game.getPhase() == 3 && view.board.getAnimationSequence().isRunning())
                    latest().findViewById(2).performClick();
                else if (view.board.getAnimationSequence().isRunning())
                    view.post(this);
            }
        });
        // Index 11 is the 2 at the bottom of the 12-card run, so dropping the ace there completes
        // the last suit.
        tap(2, 11);
        assertEquals(1, game.getStats(0)[0]);
        assertEquals(0, game.getStats(0)[1]);
        assertEquals(seed % 1000000 + 1, game.getDeck().getGameNumber());
        assertEquals(1, game.getPhase());
    }

    @Test
    public void showAllMovesAnimatesOrSaysThereAreNone() {
        lay(new int[]{0, 30}, run(2, 0, 5, 5), run(3, 1, 6, 6));
        // With a move available, command 108 animates and then leaves column 2 as it was. With
        // none, as in the second layout, a dialog is shown instead.
        command(108);
        assertFalse(view.board.getAnimationSequence().isRunning());
        assertEquals(1, size(2));

        lay(new int[]{0, 30}, run(2, 0, 5, 5), run(3, 1, 9, 9));
        command(108);
        assertTrue(latest().isShowing());
    }

    @Test
    public void newGameConfirmGameNumberRestartAndQuit() {
        command(150);
        // Id 402 only asks first, so the stock stays at 40. Command 2 confirms: a fresh deal
        // leaves 50 and one loss is counted.
        command(402);
        assertEquals(40, size(0));
        command(2);
        assertEquals(50, size(0));
        assertEquals(1, game.getStats(0)[1]);

        command(405);
        ((app.anim.DigitPicker) latest().findViewById(550)).setDigits(0);
        latest().findViewById(502).performClick();
        idle(4000);
        assertEquals(1000000, game.getDeck().getGameNumber());
        int top = game.getPiles().getPile(2).topCard();
        command(150);
        // A restart after a row deal restores the 50-card stock and the same top card on column 2.
        command(404);
        assertEquals(50, size(0));
        assertEquals(top, game.getPiles().getPile(2).topCard());

        // Id 400 asks first, so the phase stays 1. Command 0 then ends the game and brings the
        // count at index 1 to 3.
        command(400);
        assertEquals(1, game.getPhase());
        command(0);
        assertEquals(0, game.getPhase());
        assertEquals(3, game.getStats(0)[1]);
    }

    @Test
    public void dialogsOpenAndActOnTheSettings() {
        command(0);
        command(107);
        assertTrue(view.currentDialog instanceof StatisticsDialog);
        assertEquals("1", ((TextView) view.currentDialog.findViewById(60101)).getText().toString());
        // Button 304, confirmed with button 2, resets the shown count to 0. Button 301 closes the
        // dialog, which must leave currentDialog null.
        view.currentDialog.findViewById(304).performClick();
        latest().findViewById(2).performClick();
        assertEquals("0", ((TextView) view.currentDialog.findViewById(60101)).getText().toString());
        view.currentDialog.findViewById(301).performClick();
        idle(500);
        assertNull(view.currentDialog);
        command(402);

        command(106);
        OptionsDialog options = (OptionsDialog) view.currentDialog;
        assertTrue(options.isShowing());
        ((android.widget.CompoundButton) options.findViewById(60002)).setChecked(false);
        options.findViewById(201).performClick();
        idle(1000);
        assertFalse(game.isCheckingEnabled());

        command(109);
        assertTrue(view.currentDialog.isShowing());
        view.currentDialog.findViewById(11).performClick();
        assertNotSame(view.currentDialog, latest());
        assertTrue(latest().isShowing());
        command(499);
        assertTrue(latest() instanceof SwitchGameDialog);
        command(403);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zoomKeyScalesAndTimerTicks() {
        float before = view.board.getScale();
        key(KeyEvent.KEYCODE_ZOOM_OUT);
        // One zoom-out press lowers the scale by 0.05, and the options' dragScale is kept equal to
        // it.
        assertEquals(before - 0.05f, view.board.getScale(), 0.001f);
        assertEquals(view.board.getScale(), view.getOptions().dragScale, 0.001f);

        // Each run of the latest captured task adds one second, so two runs give an elapsed time
        // of 2.
        timerTasks.get(timerTasks.size() - 1).run();
        idle(0);
        timerTasks.get(timerTasks.size() - 1).run();
        idle(0);
        assertEquals(2, game.getElapsedTime());
    }
}
