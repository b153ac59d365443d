/*
 * Runs Golf's GameView end to end under Robolectric: the Host activity and the static start helper
 * build the view the way the Launcher does and hand it a 480x800 surface, and each test then
 * drives it by taps, key events, menu commands and dialog buttons. Every action helper ends in
 * settle, which idles the main looper until the board's event queue stops running, so asserts see
 * the model after any animation has finished. Results are read back from the model's piles, state,
 * cycle, score and statistics. GolfServerTest reuses Host and start.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import com.obvora.patience.ads.R;

import app.anim.DigitPicker;
import app.anim.DrawerHost;
import app.model.Insets;
import app.model.Size;
import app.model.StandardRenderer;
import launch.AppListContext;

/** Golf's jobs run from the view as the Launcher builds and starts it. */
@RunWith(RobolectricTestRunner.class)
public class GolfViewTest {

    /**
     * Activity the game runs in; as the AppListContext it answers 1 as the startup app and ignores
     * any change to it, so no test can alter which game starts.
     */
    public static class Host extends Activity implements AppListContext {
        @Override
        public int getStartupApp() {
            return 1;
        }

        @Override
        public void setStartupApp(int game) {
        }
    }

    /**
     * Created once per test and kept across launch calls, so a relaunched view reads the files and
     * preferences the previous view wrote.
     */
    private Host activity;
    private GameView view;
    /**
     * The same object as view.board, cast so tests can reach cardBounds, the scale, the pending
     * state and the event queue.
     */
    private GameBoardController board;

    /**
     * Only the first call creates the activity; later calls build a fresh view over the same
     * activity, which is how the save and restore tests reload a game after release.
     */
    private GameView launch() {
        if (activity == null) {
            activity = Robolectric.setupActivity(Host.class);
            // The weekly update check is not due, so no request leaves the test.
            activity.getPreferences(0).edit().putLong("updateCheckTime", Long.MAX_VALUE).commit();
        }
        view = start(activity);
        board = (GameBoardController) view.board;
        // The draw pass the surface change asks for (postInvalidate) renders the first frame.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        settle();
        return view;
    }

    /** Builds Golf's view in activity as the Launcher does, starts it and gives it its surface. */
    static GameView start(Activity activity) {
        // The 480x800 size matches the size passed to surfaceChanged below.
        StandardRenderer renderer = new StandardRenderer(activity, new Timer(), new Size(480, 800));
        DrawerHost drawer = new DrawerHost(activity, R.style.Theme_Options, renderer);
        drawer.setContent(new View(activity));
        activity.setContentView(drawer);
        GameView view = new GameView(activity, renderer, drawer,
                renderer.decodeStream(activity.getResources().openRawResource(R.raw.golf_logo)), null);
        view.start();
        // Robolectric gives the SurfaceView no real surface, so each registered callback is fed
        // surfaceCreated and then surfaceChanged by hand, in that order.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        }
        return view;
    }

    /** Idles the looper until the running animation has called back. */
    private void settle() {
        // The do-while idles at least once, in 100 ms steps, even when nothing is running; after
        // 10 s the assert fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (board.getEventQueue().isRunning() && System.currentTimeMillis() < end);
        assertFalse(board.getEventQueue().isRunning());
    }

    private void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tapPile(int pile) {
        // Aims at the top card, index size minus 1, clamped to 0 so an empty pile is still tapped
        // at its first slot; down and up at one point make a tap, not a drag.
        Insets r = board.cardBounds(pile, Math.max(0, view.model.getPiles().getPile(pile).size() - 1));
        touch(MotionEvent.ACTION_DOWN, r.left + r.right / 2, r.top + r.bottom / 2);
        touch(MotionEvent.ACTION_UP, r.left + r.right / 2, r.top + r.bottom / 2);
        settle();
    }

    private void key(int code) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }

    /**
     * The second argument of onCommand is always null in these tests.
     */
    private void command(int id) {
        view.onCommand(id, null);
        settle();
    }

    private Pile pile(int index) {
        return view.model.getPiles().getPile(index);
    }

    /** The first column whose top card plays to the waste, or -1. */
    private int playableColumn() {
        // Columns are piles 2 to TABLEAU_COUNT + 1; pile 0 is the stock and pile 1 the waste, as
        // the sizes asserted after a deal and a draw show.
        for (int p = 2; p < TableLayout2.TABLEAU_COUNT + 2; p++) {
            if (view.model.findMoves(p).size() > 0) {
                return p;
            }
        }
        return -1;
    }

    /** Plays the first legal card or draws, by taps, until the game ends. */
    private void playOut() {
        // Taps the stock whenever no column plays; the loop ends only when the model leaves state
        // 1, and the callers then expect 3 after a win or 4 after a loss.
        while (view.model.getState() == 1) {
            int p = playableColumn();
            tapPile(p >= 0 ? p : 0);
        }
    }

    /** A game number that playOut (same rules, no scoring) wins, or loses. */
    private static int findDeal(boolean win) {
        // Plays each deal without a view: it takes the first hint's source pile and drops its card
        // onto pile 1, the waste. The settings are applied again before every deal, and newGame
        // resets the game before the next number is tried.
        SolitaireGame game = new SolitaireGame(null);
        for (int n = 1; ; n++) {
            game.applySettings(0, false, true, true, false, false);
            game.finishGame(true, n);
            while (game.getState() == 1) {
                MoveList hints = game.getHints();
                Move move = new Move(0, 0, 0);
                hints.get(0, move);
                game.pickPile(move.source, false);
                game.dropCard(1, false);
            }
            // When win is true only an end in state 3 matches; when it is false, any other end
            // state matches.
            if ((game.getState() == 3) == win) {
                return n;
            }
            game.newGame();
        }
    }

    /**
     * Opens the number picker, sets its digits directly on view 550 and confirms with button 502.
     */
    private void dealNumber(int number) {
        command(405);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DigitPicker) picker.findViewById(550)).setValue(number);
        picker.findViewById(502).performClick();
        settle();
    }

    @Test
    public void dealDrawPlayUndoRedoSaveAndRestore() {
        launch();
        // The first frame took the splash away.
        assertEquals(1, ((android.view.ViewGroup) view.getParent()).getChildCount());
        assertEquals(0, view.model.getState());
        command(2);
        assertEquals(1, view.model.getState());
        assertEquals(17, pile(0).size());
        assertEquals(5, pile(2).size());

        // One tap on the stock moves a card to the waste: the stock goes from 17 to 16 and the
        // waste holds 1.
        tapPile(0);
        assertEquals(16, pile(0).size());
        assertEquals(1, pile(1).size());
        int column = playableColumn();
        // Keeps drawing until some column has a card that plays onto the waste.
        while (column < 0) {
            tapPile(0);
            column = playableColumn();
        }
        int card = pile(column).peekTop();
        int size = pile(column).size();
        tapPile(column);
        assertEquals(card, pile(1).peekTop());
        assertEquals(size - 1, pile(column).size());

        // The asserts show that button 118 takes the played card back to its column and button 119
        // plays it again.
        view.gameMenu.findViewById(118).performClick();
        settle();
        assertEquals(card, pile(column).peekTop());
        view.gameMenu.findViewById(119).performClick();
        settle();
        assertEquals(card, pile(1).peekTop());
        // A swipe to the left undoes as well.
        touch(MotionEvent.ACTION_DOWN, 300, 460);
        touch(MotionEvent.ACTION_UP, 60, 460);
        settle();
        assertEquals(card, pile(column).peekTop());

        int stock = pile(0).size();
        int number = view.model.getDeck().getGameNumber();
        // Pausing writes GolfStore; after release(true), launch builds a new view that must
        // restore the game number, the stock size and the column's top card from that file.
        view.pause();
        assertTrue(new File(activity.getFilesDir(), "GolfStore").length() > 0);
        view.release(true);
        launch();
        assertEquals(1, view.model.getState());
        assertEquals(number, view.model.getDeck().getGameNumber());
        assertEquals(stock, pile(0).size());
        assertEquals(card, pile(column).peekTop());
    }

    @Test
    public void restoredGameUndoesFromTheDrawer() {
        launch();
        command(2);
        tapPile(0);
        view.pause();
        view.release(true);
        launch();
        // Undo must be enabled even though the move was made before the reload; undoing the draw
        // brings the stock back to 17.
        View undo = view.gameMenu.findViewById(118);
        assertTrue(undo.isEnabled());
        undo.performClick();
        settle();
        assertEquals(17, pile(0).size());
    }

    @Test
    public void ruleChangedAfterAMoveShowsTheNotice() {
        launch();
        command(2);
        // The stock tap gives the game a move before the option on view 60004 is changed.
        tapPile(0);
        command(106);
        ShadowDialog.getLatestDialog().findViewById(60004).performClick();
        assertEquals(view.getOptions().strings.noticeText(), GolfServerTest.shown());
    }

    @Test
    public void winDialogSharesTheResult() {
        launch();
        // Both switched off so the play-out runs without animations and no confirmation dialog
        // gets in the way.
        view.getOptions().animations = false;
        view.getOptions().confirmExit = false;
        int number = findDeal(true);
        dealNumber(number);
        playOut();
        Dialog over = ShadowDialog.getLatestDialog();
        over.findViewById(17).performClick();
        over.findViewById(33).performClick();
        // The started intent wraps the share intent in its EXTRA_INTENT extra, and that inner
        // intent is the one checked.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I won Golf Solitaire game " + number + "!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void illegalCardStaysAndDragToWastePlays() {
        launch();
        dealNumber(findDeal(true));
        tapPile(0);
        int blocked = -1;
        // After one draw, picks the first column whose top card cannot play; tapping it must leave
        // both that column and the waste as they were.
        for (int p = 2; p < TableLayout2.TABLEAU_COUNT + 2 && blocked < 0; p++) {
            if (view.model.findMoves(p).size() == 0) {
                blocked = p;
            }
        }
        int size = pile(blocked).size();
        int waste = pile(1).peekTop();
        tapPile(blocked);
        assertEquals(size, pile(blocked).size());
        assertEquals(waste, pile(1).peekTop());

        int column = playableColumn();
        while (column < 0) {
            tapPile(0);
            column = playableColumn();
        }
        Insets from = board.cardBounds(column, pile(column).size() - 1);
        Insets to = board.cardBounds(1, 0);
        int card = pile(column).peekTop();
        // Press inside the column's top card, move over the waste and release on it, so the card
        // is dragged rather than tapped.
        touch(MotionEvent.ACTION_DOWN, from.left + 5, from.top + 5);
        touch(MotionEvent.ACTION_MOVE, to.left + 5, to.top + 30);
        touch(MotionEvent.ACTION_UP, to.left + 5, to.top + 5);
        settle();
        assertEquals(card, pile(1).peekTop());
    }

    @Test
    public void menuCommandsRestartNumberNextHoleGiveUpExit() {
        launch();
        // Zero in the picker stands for game 1000000.
        dealNumber(0);
        assertEquals(1000000, view.getOptions().gameNumber);
        assertEquals(1000000, view.model.getDeck().getGameNumber());
        // Restarting with command 404 keeps game 1000000, refills the stock to 17 and deals the
        // same top card on column 2.
        int first = pile(2).peekTop();
        tapPile(0);
        command(404);
        assertEquals(1000000, view.model.getDeck().getGameNumber());
        assertEquals(17, pile(0).size());
        assertEquals(first, pile(2).peekTop());

        // Scoring is on by default: the next hole deals a new game and counts the hole.
        assertTrue(view.model.isScoring());
        int hole = view.model.getCycle();
        command(435);
        assertEquals(hole + 1, view.model.getCycle());

        // The dialog's button 2 ends with state 1 and the cycle back at 1, after the next hole had
        // raised it.
        command(402);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(2).performClick();
        settle();
        assertEquals(1, view.model.getState());
        assertEquals(1, view.model.getCycle());

        // Index 1 of the statistics counts losses in these tests; giving up through button 0 adds
        // one and returns the state to 0.
        long losses = view.model.getStats(false)[1];
        command(400);
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        settle();
        assertEquals(0, view.model.getState());
        assertEquals(losses + 1, view.model.getStats(false)[1]);

        // Button 499 of the menu opens the game switch dialog; command 403 finishes the activity.
        command(102);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MenuDialog);
        ShadowDialog.getLatestDialog().findViewById(499).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof launch.SwitchGameDialog);
        command(403);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void winShowsGameOverAndLossOpensDrawerAndScores() {
        launch();
        view.getOptions().animations = false;
        view.getOptions().confirmExit = false;
        dealNumber(findDeal(true));
        // A numbered deal plays with scoring off, as this assert shows.
        assertFalse(view.model.isScoring());
        playOut();
        assertEquals(3, view.model.getState());
        assertEquals(1, view.model.getStats(false)[0]);
        Dialog over = ShadowDialog.getLatestDialog();
        assertTrue(over.isShowing());
        over.findViewById(2).performClick();
        settle();
        assertEquals(1, view.model.getState());

        view.getOptions().animations = true;
        dealNumber(findDeal(false));
        playOut();
        assertEquals(4, view.model.getState());
        // After a loss the score equals the cards left in all columns, summed here over piles 2 to
        // TABLEAU_COUNT + 1.
        int left = 0;
        for (int p = 2; p < TableLayout2.TABLEAU_COUNT + 2; p++) {
            left += pile(p).size();
        }
        assertEquals(left, view.model.getScore());
        assertTrue(view.drawer.isOpen());
        Dialog before = ShadowDialog.getLatestDialog();
        // Command 108 must show a new dialog, not the one already on top.
        command(108);
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // A tap on the stock after a loss plays the next hole.
        tapPile(0);
        assertEquals(2, view.model.getCycle());
        assertEquals(1, view.model.getState());
    }

    @Test
    public void ninthHoleClosesTheScoringCycle() {
        launch();
        view.getOptions().confirmExit = false;
        command(2);
        // Steps to hole 9 with the next hole command before playing it out.
        while (view.model.getCycle() < 9) {
            command(435);
        }
        playOut();
        // After a loss, a tap on the stock at hole 9 closes the cycle instead of dealing.
        if (view.model.getState() == 4) {
            tapPile(0);
        }
        assertEquals(3, view.model.getState());
        // Closing the cycle sets statistics index 10 to 1 and index 9 to the final score.
        assertEquals(1, view.model.getStats(false)[10]);
        assertEquals(view.model.getScore(), view.model.getStats(false)[9]);
    }

    @Test
    public void hintKeysAndZoom() {
        launch();
        command(2);
        // Called without settle so the test can see the event queue still running before it idles.
        view.onCommand(108, null);
        assertTrue(board.getEventQueue().isRunning());
        settle();

        // Up sets the pending state to 0, centre then draws one card onto the waste, and down
        // moves the pending state to 2 or more.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, board.getPendingState());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, pile(1).size());
        float scale = board.getScale();
        // Zooming out lowers the board's scale, and the options keep that value in offsetY.
        key(KeyEvent.KEYCODE_ZOOM_OUT);
        assertTrue(board.getScale() < scale);
        assertEquals(board.getScale(), view.getOptions().offsetY, 0.001f);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(board.getPendingState() >= 2);
        // onKeyDown returning false leaves the volume key to the system.
        assertFalse("volume keys reach the system", view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void optionsStatisticsHelpAndAbout() {
        launch();
        command(2);
        command(106);
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof OptionsDialog);
        // Buttons 60002 and 60007 toggle options and 201 applies them; afterwards autoMove is on
        // and confirmExit is off.
        options.findViewById(60002).performClick();
        options.findViewById(60007).performClick();
        options.findViewById(201).performClick();
        settle();
        assertTrue(view.getOptions().autoMove);
        // With "animate moves" off, a draw from the stock ends at once.
        assertFalse(view.getOptions().confirmExit);
        Insets stock = board.cardBounds(0, 0);
        touch(MotionEvent.ACTION_DOWN, stock.left + 5, stock.top + 5);
        touch(MotionEvent.ACTION_UP, stock.left + 5, stock.top + 5);
        assertFalse(board.getEventQueue().isRunning());
        assertEquals(1, pile(1).size());
        // The first card is drawn by itself in a new deal.
        command(2);
        assertEquals(1, pile(1).size());
        assertEquals(16, pile(0).size());

        command(107);
        Dialog stats = ShadowDialog.getLatestDialog();
        assertTrue(stats instanceof StatsDialog);
        // Button 333 opens a sub-dialog whose button 310 is pressed twice, once to choose and once
        // to confirm; the loss count then reads 0.
        stats.findViewById(333).performClick();
        ShadowDialog.getLatestDialog().findViewById(310).performClick();
        ShadowDialog.getLatestDialog().findViewById(310).performClick();
        assertEquals(0, view.model.getStats(false)[1]);
        stats.findViewById(317).performClick();
        stats.findViewById(397).performClick();
        ShadowDialog.getLatestDialog().findViewById(333).performClick();
        // The button chain 317, 397 and 333 must start an activity.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        command(109);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(62000));
        command(11);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
