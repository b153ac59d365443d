/*
 * Robolectric tests that play Klondike through GameController, wired up the way launch() builds
 * it: a DrawerHost, a shared StandardRenderer and a fake surface sized 480x800. Input helpers
 * (tap, command, click) each advance the main looper by 1500 ms afterwards, so animations, posted
 * moves and dialogs settle before the next assertion. Tests read piles by index: 0 is the stock, 1
 * the waste, 2 to 5 the foundations, 6 to 12 the columns, and 13 to 19 the face-down cards under
 * column p - 7. deal() picks a game number through the picker dialog, and dealWithMove() steps
 * through numbers until a hint offers a card move.
 */
package app.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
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
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import app.anim.DrawerHost;
import app.anim.SliderRow;
import app.model.Size;
import app.model.StandardRenderer;
import launch.AppListContext;
import launch.SwitchGameDialog;

/** Klondike jobs run from the view as the Launcher builds it. */
@RunWith(RobolectricTestRunner.class)
public class KlondikeViewTest {
    /**
     * The host activity returns a fixed startup game and ignores writes, so nothing outside the
     * activity is touched when the controller asks for or stores it.
     */
    public static class HostActivity extends Activity implements AppListContext {
        public int getStartupApp() { return 3; }
        public void setStartupApp(int game) { }
    }

    private HostActivity activity;
    private StandardRenderer renderer;
    private GameController view;

    /**
     * The fake surface holder never creates a surface by itself, so each callback is fired by hand
     * at the renderer's 480x800 size. Without this the table would have no layout for topOf() to
     * hit. Calling this again on the same activity builds a second controller that reads whatever
     * the first one saved.
     */
    private GameController launch() {
        DrawerHost drawer = new DrawerHost(activity, R.style.Theme_Options, renderer);
        drawer.setContent(new FrameLayout(activity));
        activity.setContentView(drawer);
        GameController view = new GameController(activity, renderer, drawer, null, null);
        view.start();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
        idle();
        return view;
    }

    /**
     * idleFor moves the looper's clock forward and runs every task due within 1.5 s; that is long
     * enough here for a card animation to finish.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        renderer = new StandardRenderer(activity, new Timer(), new Size(480, 800));
        view = launch();
    }

    private CardColumn pile(int p) {
        return view.game.getTableau().get(p);
    }

    private void touch(int action, int[] p) {
        // Down time 0 and meta state 0. The event comes from a pool and is recycled once the view
        // has handled it.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** A point on the top card of a pile, by the table's own layout. */
    private int[] topOf(int p) {
        int[] point = new int[2];
        // Math.max keeps the index at 0 for an empty pile, so the point lands on the empty slot
        // instead of index -1.
        view.session.cardPosition(p, Math.max(0, pile(p).size() - 1), point);
        // Horizontal middle of the card, 4 px below its top edge.
        point[0] += view.session.getCardWidth() / 2;
        point[1] += 4;
        // The layout's own hit test must map the point back to the same pile, so a tap cannot
        // silently land on a neighbouring pile.
        assertEquals(p, view.session.pileAt(point[0], point[1]));
        return point;
    }

    private void tap(int p) {
        int[] point = topOf(p);
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
        idle();
    }

    private void command(int id) {
        view.onCommand(id, null);
        idle();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Deals game n through the game-number picker (405, then its OK button 502). */
    private void deal(int n) {
        // The picker opens on nextGameNumber, so confirming it (502) deals n; state 1 means a game
        // is in play.
        view.getOptions().nextGameNumber = n;
        command(405);
        click(ShadowDialog.getLatestDialog(), 502);
        assertEquals(n, view.game.getDeck().getGameNumber());
        assertEquals(1, view.game.getState());
    }

    /** The first hint that moves cards out of a column or the waste. */
    private CardLocation cardHint() {
        CardPile hints = view.game.getHints();
        // One CardLocation is refilled by each get(), so the returned object holds the fields of
        // the matching hint.
        CardLocation hint = new CardLocation(0, 0, 0);
        for (int i = 0; i < hints.size(); i++) {
            hints.get(i, hint);
            // from 0 is the stock, so stock turns are skipped.
            if (hint.from != 0)
                return hint;
        }
        return null;
    }

    /** Deals games from n on until one offers a card move at the start. */
    private CardLocation dealWithMove(int n) {
        // No upper bound: this ends only because some deal from n on offers a card move.
        for (;; n++) {
            deal(n);
            CardLocation hint = cardHint();
            if (hint != null)
                return hint;
        }
    }

    private int faceDown() {
        // Right after a deal this is 0+1+...+6 = 21.
        int count = 0;
        for (int p = 13; p <= 19; p++)
            count += pile(p).size();
        return count;
    }

    @Test
    public void newDealDrawThreeTurnsStockAndRecyclesWithinPassLimit() {
        assertEquals(0, view.game.getState());
        assertTrue(view.gameMenu.isShown());
        GameSettings settings = view.getOptions();
        // With these settings each stock tap turns three cards, as the asserts show: 24 becomes 21
        // and the waste gets 3.
        settings.boardWidth = 1;
        settings.boardHeight = 1;
        settings.autoPlayEnabled = false;
        command(402);
        assertEquals(1, view.game.getState());
        // 24 = 52 minus the 28 cards dealt to the seven columns.
        assertEquals(24, pile(0).size());
        assertEquals(21, faceDown());
        tap(0);
        assertEquals(3, pile(1).size());
        assertEquals(21, pile(0).size());
        while (pile(0).size() > 0)
            tap(0);
        int waste = pile(1).size();
        // Tapping the empty stock turns the whole waste back over, so the stock regains exactly
        // the waste's count.
        tap(0);
        assertEquals(waste, pile(0).size());
        assertTrue(view.getStatusText().contains("Score"));
        // standard scoring lets the waste go back past the two free passes, at a cost
        while (pile(0).size() > 0)
            tap(0);
        tap(0);
        while (pile(0).size() > 0)
            tap(0);
        tap(0);
        assertEquals(waste, pile(0).size());
        // Vegas: no pass left, so the waste stays
        settings.boardHeight = 2;
        // A new deal while a game is in play asks first; 602 confirms it.
        command(402);
        click(ShadowDialog.getLatestDialog(), 602);
        assertEquals(2, view.game.getDifficulty());
        // The starting score is -52, charged before any card is played.
        assertEquals(-52, view.game.getScore());
        // Three recycles go through. After the stock is emptied again, the final tap leaves it
        // empty, and hints are then refused.
        for (int pass = 0; pass < 3; pass++) {
            while (pile(0).size() > 0)
                tap(0);
            tap(0);
        }
        while (pile(0).size() > 0)
            tap(0);
        tap(0);
        assertEquals(0, pile(0).size());
        assertFalse(view.game.isHintAllowed());
    }

    @Test
    public void tapMovesCardsAndTurnsUncoveredCardThenUndoRedo() {
        // Auto-play is off, so only the tapped move changes the piles.
        view.getOptions().autoPlayEnabled = false;
        CardLocation hint = dealWithMove(1);
        int targetBefore = pile(hint.to).size();
        tap(hint.from);
        assertTrue(pile(hint.to).size() > targetBefore);
        assertEquals(1, view.game.getState());
        int downAfter = faceDown();
        assertTrue(view.gameMenu.findViewById(118).isEnabled());
        command(118);
        assertEquals(targetBefore, pile(hint.to).size());
        // Undo may turn the uncovered card face down again, so the count can only grow.
        assertTrue(faceDown() >= downAfter);
        assertTrue(view.gameMenu.findViewById(119).isEnabled());
        command(119);
        assertTrue(pile(hint.to).size() > targetBefore);
        assertEquals(downAfter, faceDown());
        // After redoing the single undone move there is nothing left to redo.
        assertNull(view.game.getRedoMove());
    }

    @Test
    public void dragDropsOnLegalPileAndRefusesIllegalOne() {
        CardLocation hint = dealWithMove(100);
        int from = hint.from;
        int[] start = topOf(from);
        // Bad target: column 12 when the card comes from the stock or waste, otherwise the stock,
        // which never takes a drop.
        int[] bad = topOf(from == 0 || from == 1 ? 12 : 0);
        touch(MotionEvent.ACTION_DOWN, start);
        // A 40 px move past the press point is what turns the press into a drag.
        touch(MotionEvent.ACTION_MOVE, new int[] {start[0] + 40, start[1] + 40});
        assertTrue(view.session.isDragging());
        touch(MotionEvent.ACTION_UP, bad);
        idle();
        assertEquals(1, view.game.getState());
        // A refused drop records no move.
        assertNull(view.game.getCurrentMove());
        int targetBefore = pile(hint.to).size();
        int[] target = topOf(hint.to);
        touch(MotionEvent.ACTION_DOWN, start);
        touch(MotionEvent.ACTION_MOVE, new int[] {start[0] + 40, start[1] + 40});
        touch(MotionEvent.ACTION_UP, target);
        idle();
        assertTrue(pile(hint.to).size() > targetBefore);
        assertNotNull(view.game.getCurrentMove());
    }

    @Test
    public void cardsDroppedWhereNoneOfThemCanGoAllGoBack() {
        deal(5);
        // Clears the dealt cards so the piles below hold only the hand-placed ones.
        view.game.getTableau().reset();
        // 3 of clubs on the 9 of diamonds, which can go on the 10 of clubs; the 7 of clubs on the
        // drop target could go on the 8 of diamonds, but nothing held could go on the 7.
        pile(6).push(21);
        pile(6).push(2);
        pile(7).push(20);
        pile(8).push(9);
        pile(9).push(6);
        // Picks up column 6's cards; state 2 means cards are held.
        view.game.selectPile(6, false);
        assertEquals(2, view.game.getState());
        // Dropping the held cards on pile 9, where none can go, must return both to column 6 and
        // leave the game in play.
        view.game.moveToFoundation(9);
        assertEquals(1, view.game.getState());
        assertEquals(2, pile(6).size());
    }

    @Test
    public void hintAnimatesToItsEnd() {
        deal(5);
        // Called without idle() so the hint's animation is still running at the first check.
        view.onCommand(108, null);
        assertTrue(view.session.getAnimation().isRunning());
        idle();
        assertFalse(view.session.getAnimation().isRunning());
    }

    @Test
    public void lastCardWinsCountsStatisticsAndOffersNewGame() {
        deal(77);
        // every card on its foundation but the king of spades, left on column 6
        ColumnSet tableau = view.game.getTableau();
        tableau.reset();
        for (int suit = 0; suit < 4; suit++)
            for (int rank = 0; rank < 13; rank++)
                if (suit != 3 || rank != 12)
                    tableau.get(2 + suit).push(suit * 13 + rank);
        // 51 = 3 * 13 + 12, the one card not placed on a foundation.
        tableau.get(6).push(51);
        tap(6);
        assertEquals(3, view.game.getState());
        // Index 0 of the current stats counts wins, index 1 losses.
        assertEquals(1, view.game.getCurrentStats(false)[0]);
        Dialog won = ShadowDialog.getLatestDialog();
        assertTrue(won.isShowing());
        // 602 on the win dialog deals a new game.
        click(won, 602);
        assertEquals(1, view.game.getState());
    }

    @Test
    public void autoPlaySendsAcesUpAndTurnsCards() {
        view.getOptions().autoPlayEnabled = true;
        for (int n = 1; ; n++) {
            deal(n);
            int up = 0;
            for (int p = 2; p <= 5; p++)
                up += pile(p).size();
            CardLocation hint = cardHint();
            // Skips deals whose first card hint does not go to a foundation.
            if (hint == null || hint.to < 2 || hint.to > 5)
                continue;
            tap(hint.from);
            int after = 0;
            for (int p = 2; p <= 5; p++)
                after += pile(p).size();
            assertTrue(after > up);
            for (int p = 6; p <= 12; p++)
                assertFalse(pile(p).size() == 0 && pile(p + 7).size() > 0);
            return;
        }
    }

    @Test
    public void pauseSavesAndNewViewRestores() {
        CardLocation hint = dealWithMove(30);
        tap(hint.from);
        // pause() writes the game to SolitaireStore in the app's files directory; the new view
        // built next restores from it.
        view.pause();
        assertTrue(new File(activity.getFilesDir(), "SolitaireStore").exists());
        GameController restored = launch();
        assertEquals(1, restored.game.getState());
        assertEquals(view.game.getDeck().getGameNumber(), restored.game.getDeck().getGameNumber());
        // All 20 piles, face-down stacks included, must come back the same size.
        for (int p = 0; p < 20; p++)
            assertEquals(pile(p).size(), restored.game.getTableau().get(p).size());
        assertNotNull(restored.game.getCurrentMove());
    }

    @Test
    public void restartQuitAndNotSolvableNotice() throws Exception {
        deal(4242);
        tap(0);
        // Restart (404) redeals the same number without counting a loss.
        command(404);
        assertEquals(4242, view.game.getDeck().getGameNumber());
        assertEquals(24, pile(0).size());
        assertEquals(0, view.game.getCurrentStats(false)[1]);
        command(400);
        // Giving up (400, confirmed with 599) ends the game and counts one loss.
        click(ShadowDialog.getLatestDialog(), 599);
        assertEquals(0, view.game.getState());
        assertEquals(1, view.game.getCurrentStats(false)[1]);
        // an unsolvable number is refused with a notice
        java.lang.reflect.Field field = SolitaireGame.class.getDeclaredField("solutionBitsB");
        field.setAccessible(true);
        ((byte[]) field.get(view.game))[12345 / 8] = 0;
        field = SolitaireGame.class.getDeclaredField("solutionBitsA");
        field.setAccessible(true);
        ((byte[]) field.get(view.game))[12345 / 8] = 0;
        view.getOptions().nextGameNumber = 12345;
        command(405);
        click(ShadowDialog.getLatestDialog(), 502);
        // The deal is refused: no game starts, and the notice naming the number becomes the view's
        // current dialog.
        assertEquals(0, view.game.getState());
        TextView notice = (TextView) ShadowDialog.getLatestDialog().findViewById(598);
        assertTrue(notice.getText().toString().contains("12345"));
        assertSame(ShadowDialog.getLatestDialog(), view.currentDialog);
        // zero in the picker stands for deal 1000000
        deal(1000000);
    }

    @Test
    public void menuSwitchExitHelpStatsAndOptions() {
        command(102);
        // 102 opens the action menu, and its 499 row opens the game switcher.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActionMenuDialog);
        click(ShadowDialog.getLatestDialog(), 499);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SwitchGameDialog);
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        command(109);
        TextView help = (TextView) ShadowDialog.getLatestDialog().findViewById(598);
        assertTrue(help.getText().toString().contains("foundations"));
        click(ShadowDialog.getLatestDialog(), 611);
        TextView about = (TextView) ShadowDialog.getLatestDialog().findViewById(598);
        assertTrue(about.getText().toString().contains("Version"));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        deal(8);
        // Dealing 9 while 8 is in play leaves one loss in the statistics.
        deal(9);
        command(107);
        StatsDialog stats = (StatsDialog) ShadowDialog.getLatestDialog();
        assertTrue(stats.isShowing());
        assertEquals(1, view.game.getCurrentStats(false)[1]);
        click(stats, 333);
        // 333 opens the choices and the two 310 clicks confirm a reset, clearing the loss count.
        click(ShadowDialog.getLatestDialog(), 310);
        click(ShadowDialog.getLatestDialog(), 310);
        assertEquals(0, view.game.getCurrentStats(false)[1]);
        click(stats, 317);
        click(stats, 397);
        click(ShadowDialog.getLatestDialog(), 333);
        // 397 then 333 launch an outside activity, which Robolectric records rather than starts.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        click(stats, 301);
        assertNull(view.currentDialog);
        command(106);
        OptionsDialog options = (OptionsDialog) ShadowDialog.getLatestDialog();
        click(options, 60001);
        click(options, 11);
        click(options, 251);
        click(options, 60014);
        click(options, 32);
        assertEquals(2, renderer.theme);
        click(options, 251);
        // 201 closes the options and applies them; the theme change to 2 had already reached the
        // renderer while the dialog was open.
        click(options, 201);
        assertFalse(options.isShowing());
        assertEquals(1, view.getOptions().boardWidth);
        command(403);
        // 403 finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orientationAndZoomApplyOnSave() {
        deal(6);
        int full = view.session.getCardWidth();
        command(106);
        OptionsDialog options = (OptionsDialog) ShadowDialog.getLatestDialog();
        click(options, 60011);
        click(options, 71);
        click(options, 251);
        ((SliderRow) options.findViewById(60016).getParent()).setValue(0);
        click(options, 201);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(view.session.getCardWidth() < full);
    }

    @Test
    public void dpadMovesCursorAndTurnsStock() {
        deal(3);
        // The cursor is then put on column 6 by hand, so DPAD_UP from it reaches the stock.
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        view.session.setCursorPile(6);
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(0, view.session.getCursorPile());
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        // With the default options one card turns, so 24 becomes 23, and the move is recorded as
        // coming from pile 0.
        assertEquals(23, pile(0).size());
        assertEquals(0, ((CardLocation) view.game.getHistory().elementAt(0)).from);
    }

    @Test
    public void timedGameTicksIntoTheStatusLine() throws Exception {
        view.getOptions().hintsEnabled = true;
        deal(11);
        // Real time must pass here: idle() only moves the looper's clock, so the sleep lets the
        // time count advance before its update is shown.
        Thread.sleep(1300);
        idle();
        assertTrue(view.game.getMoveCount() >= 1);
        assertTrue(view.getStatusText(), view.getStatusText().contains("Time: 0:0"));
    }
}
