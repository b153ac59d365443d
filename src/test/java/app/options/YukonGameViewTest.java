/*
 * Drives Yukon through a real GameView under Robolectric. launch builds the drawer host and view,
 * feeds the view fake surface callbacks and idles the main looper. The helpers then deal by
 * number, tap or drag at points found through the board's own hit-testing, press keys, and read
 * piles back from the model. Commands go in by numeric id through onCommand, and dialogs are found
 * as the latest one shown. Saved games are written straight to the store file so that a fresh view
 * restores a chosen layout. The last tests call YukonGame's rules with no view at all.
 */
package app.options;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvora.patience.ads.R;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Timer;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import ads.AdLayout;
import app.analytics.Analytics;
import app.anim.DrawerHost;
import app.anim.SliderRow;
import app.game.GolfServerTest;
import app.model.Size;
import app.model.StandardRenderer;
import launch.AppListContext;
import launch.SwitchGameDialog;
import standin.GameServer;

/** The Yukon jobs, run from the view as the Launcher builds and starts it. */
@RunWith(RobolectricTestRunner.class)
public class YukonGameViewTest {
    /**
     * A minimal AppListContext host. setStartupApp ignores what it is given, so the startup app
     * stays reported as 5.
     */
    public static class HostActivity extends Activity implements AppListContext {
        public int getStartupApp() { return 5; }
        public void setStartupApp(int game) { }
    }

    private HostActivity activity;
    private StandardRenderer renderer;
    private DrawerHost drawer;
    private GameView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // A real java.util.Timer is passed in, so timer work here runs in wall-clock time rather
        // than on the paused looper.
        renderer = new StandardRenderer(activity, new Timer(), new Size(480, 800));
        // The weekly update check is not due, so no request leaves the test.
        activity.getPreferences(0).edit().putLong("updateCheckTime", Long.MAX_VALUE).commit();
        view = launch();
    }

    /**
     * Also called after pause, so that a second view is built on the same activity and reads what
     * the first one stored. surfaceChanged is given 480 by 800, the same size the renderer was
     * built with.
     */
    private GameView launch() {
        drawer = new DrawerHost(activity, R.style.Theme_Options, renderer);
        drawer.setContent(new FrameLayout(activity));
        activity.setContentView(drawer);
        GameView view = new GameView(activity, renderer, drawer,
                renderer.decodeStream(activity.getResources().openRawResource(R.raw.yukon_logo)), null);
        view.start();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so each registered callback is told by hand that
        // the surface exists and has its size.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
        idle();
        return view;
    }

    private void idle() {
        // The main looper is paused under Robolectric, so advancing its clock by 100 ms is what
        // runs posted work and lets short animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * After deal(7), the restart test reads game number 7 back from the deck, so this command id
     * deals the number placed in the options.
     */
    private void deal(int number) {
        view.getOptions().gameNumber = number;
        view.onCommand(-2, null);
        idle();
    }

    private void touch(int action, int x, int y) {
        // The down time is 0 and the meta state is 0; only the action and the position matter to
        // the view here.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.onTouchEvent(event);
        // The event goes back to the pool right after dispatch, so the view is expected not to
        // keep it.
        event.recycle();
    }

    private void tap(int[] point) {
        touch(MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(MotionEvent.ACTION_UP, point[0], point[1]);
        // The idle after the up event lets the move or selection it causes, and any animation,
        // finish before the caller checks the model.
        idle();
    }

    private void key(int code) {
        view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** A point on the top card (or the slot) of the pile, found through the board's hit-testing. */
    private int[] topOf(int pile) {
        // Scans upward from the bottom of the table in steps of 2 rows and 4 columns. The first
        // hit from below is the lowest point of a fanned column, which lies on its top card. The
        // point returned is stepped 4 right and 4 up so that it lands inside the card rather than
        // on its edge.
        for (int y = view.board.getTableHeight() - 1; y >= 0; y -= 2)
            for (int x = 0; x < view.board.getTableWidth(); x += 4)
                if (view.board.getPileAt(x, y, true) == pile)
                    return new int[] {x + 4, y - 4};
        throw new AssertionError("pile " + pile + " not on the table");
    }

    /** A point on the given card of a column. */
    private int[] cardOf(int pile, int card) {
        int[] top = topOf(pile);
        // Walks upward from the top card's point, using startDrag as a probe of which card lies
        // under each y. It stops when the board's cursor card is the deck's card with the given
        // id.
        for (int y = top[1]; y >= 0; y -= 2) {
            view.board.startDrag(top[0], y);
            if (view.board.getCursorCard() == view.model.getDeck().getCard(card))
                return new int[] {top[0], y};
        }
        throw new AssertionError("card " + card + " not in pile " + pile);
    }

    private int[] cards(int pile) {
        Pile p = view.model.getPiles().getPile(pile);
        // A copy taken by index, so arrays taken before and after a move compare by value.
        int[] cards = new int[p.size()];
        for (int i = 0; i < cards.length; i++) cards[i] = p.cardAt(i);
        return cards;
    }

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting isShowing keeps a dialog that was already dismissed from passing as the
        // current one.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Saves a game with the piles the layout lays out and launches a view that restores it. */
    private void restore(Consumer<PileSet> layout) throws Exception {
        // A real deal comes first so that the game is in a played state; the layout then refills
        // the emptied piles.
        YukonGame game = new YukonGame(activity.getResources());
        game.deal(true, 1);
        game.getPiles().clear();
        layout.accept(game.getPiles());
        FileOutputStream file = activity.openFileOutput("YukonStore", Context.MODE_PRIVATE);
        DataOutputStream output = new DataOutputStream(file);
        // Writes, in this order, the int 6, default options, true and the game. launch then builds
        // a view that restores from this YukonStore file.
        output.writeInt(6);
        new GameOptions().save(output);
        output.writeBoolean(true);
        game.save(output);
        output.close();
        view = launch();
    }

    /** One move from the win: Q and K of suit 3 on columns 5 and 4, the rest home. */
    private void restoreNearWin() throws Exception {
        // Card / 13 places cards 0 to 12 on pile 0, 13 to 25 on pile 1, 26 to 38 on pile 2 and 39
        // to 49 on pile 3, so pile 3 holds 11 cards and needs 50 and 51 to finish.
        restore(piles -> {
            for (int card = 0; card < 50; card++)
                piles.getPile(card / 13).push(card);
            piles.getPile(5).push(50);
            piles.getPile(4).push(51);
        });
    }

    private void doubleTap(int pile) {
        // Each tap idles 100 ms, and the tests rely on two taps this close together counting as a
        // double tap.
        tap(topOf(pile));
        tap(topOf(pile));
    }

    @Test
    public void newGameIsSavedOnPauseAndRestoredByANewView() {
        assertEquals(0, view.model.getState());
        assertTrue(drawer.getDrawer() instanceof GameMenu);
        // Id 402 takes the state from 0 to 1. The sum below shows that all 52 cards land on piles
        // 4 to 17.
        view.onCommand(402, null);
        idle();
        assertEquals(1, view.model.getState());
        assertFalse(view.board.getAnimation().isRunning());
        int total = 0;
        for (int pile = 4; pile < 18; pile++)
            total += view.model.getPiles().getPile(pile).size();
        assertEquals(52, total);
        int[] column = cards(10);
        int number = view.model.getDeck().getGameNumber();

        // pause stores the game, and the new view built by launch must come back in state 1 with
        // the same number and column 10.
        view.pause();
        GameView restored = launch();
        assertEquals(1, restored.model.getState());
        assertEquals(number, restored.model.getDeck().getGameNumber());
        // cards reads the view field, so the field has to point at the restored view.
        view = restored;
        assertArrayEquals(column, cards(10));
    }

    @Test
    public void touchMoveThenUndoAndRedoPutTheCardsDownWithTheSound() {
        deal(7);
        // Reads the sound object's private pool by reflection, so that ShadowSoundPool can count
        // playbacks per resource.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(view.getSound(), "soundPool"));
        int[] from = cards(8), to = cards(9);
        tap(cardOf(8, 28));
        assertEquals(2, view.model.getState());
        // Playbacks are cleared after the selection so that only the drop's put sound is counted
        // next.
        sounds.clearPlayed();
        tap(topOf(9));
        assertEquals(1, view.model.getState());
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.put).size());
        int[] moved = cards(9);
        // The moved card sits right on pile 9's old top, at index to.length. The card total over
        // both columns is checked as unchanged.
        assertEquals(28, moved[to.length]);
        assertEquals(from.length + to.length, moved.length + cards(8).length);
        assertEquals(1, view.model.getHistory().size());

        // The drawer view with id 118 is clicked and both columns must return to their arrays from
        // before the move. Key 3 must then put the move back. That is three put sounds: the move,
        // this one and the one after key 3.
        drawer.getDrawer().findViewById(118).performClick();
        idle();
        assertArrayEquals(from, cards(8));
        assertArrayEquals(to, cards(9));
        key(KeyEvent.KEYCODE_3);
        assertArrayEquals(moved, cards(9));
        assertEquals(3, sounds.getResourcePlaybacks(R.raw.put).size());
    }

    @Test
    public void dragAndDropMovesTheCards() {
        deal(7);
        int[] start = cardOf(8, 28), target = topOf(9);
        touch(MotionEvent.ACTION_DOWN, start[0], start[1]);
        // The halfway move must already start a drag, before the pointer reaches the target.
        touch(MotionEvent.ACTION_MOVE, (start[0] + target[0]) / 2, target[1]);
        assertTrue(view.board.isDragging());
        touch(MotionEvent.ACTION_MOVE, target[0], target[1]);
        touch(MotionEvent.ACTION_UP, target[0], target[1]);
        idle();
        assertFalse(view.board.isDragging());
        // Pile 9 holds five cards in deal 7, so the first moved card lands at index 5.
        assertEquals(28, cards(9)[5]);
    }

    @Test
    public void touchesDuringAnAnimationAreReplayedAfterIt() {
        deal(7);
        int[] point = cardOf(8, 28);
        // Command 108 starts an animation. The tap sent while it runs must be held back and
        // applied after it ends, leaving pile 8 selected.
        view.onCommand(108, null);
        assertTrue(view.board.getAnimation().isRunning());
        tap(point);
        assertFalse(view.board.getAnimation().isRunning());
        assertEquals(2, view.model.getState());
        assertEquals(8, view.model.getSelectedPile());
    }

    @Test
    public void dropOnAPileThatTakesNothingPutsTheCardsBack() {
        deal(7);
        int[] from = cards(8), other = cards(4);
        tap(cardOf(8, 28));
        // Pile 4 takes nothing from this lift, so the state goes back to 1 with both piles
        // unchanged and no history entry.
        tap(topOf(4));
        assertEquals(1, view.model.getState());
        assertArrayEquals(from, cards(8));
        assertArrayEquals(other, cards(4));
        assertEquals(0, view.model.getHistory().size());
    }

    @Test
    public void keysMoveTheCursorLiftAndDrop() {
        deal(7);
        // After a deal, the cursor starts on pile 10, and two left presses bring it to 8.
        assertEquals(10, view.board.getCursorPile());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(8, view.board.getCursorPile());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, view.model.getState());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(9, view.board.getCursorPile());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, view.model.getState());
        assertEquals(28, cards(9)[5]);
        float zoom = view.board.getZoom();
        key(KeyEvent.KEYCODE_ZOOM_OUT);
        // One zoom-out press lowers the zoom by 0.05.
        assertEquals(zoom - 0.05f, view.board.getZoom(), 0.001f);
        // A false return from onKeyDown leaves the volume key to the system.
        assertFalse("volume keys reach the system", view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void hintPlaysAndLeavesTheTable() {
        deal(7);
        int[] column = cards(8);
        // Command 108's animation has to end with the table exactly as it was and the state back
        // at 1.
        view.onCommand(108, null);
        assertTrue(view.board.getAnimation().isRunning());
        idle();
        assertFalse(view.board.getAnimation().isRunning());
        assertArrayEquals(column, cards(8));
        assertEquals(1, view.model.getState());
    }

    @Test
    public void restartKeepsTheDealNewGameAndQuitCountALoss() {
        deal(7);
        int[] column = cards(8);
        tap(cardOf(8, 28));
        tap(topOf(9));
        // Id 404 keeps deal 7 and its original column 8, and leaves the count at index 1 at 0. Id
        // 402, confirmed by button 2, raises that count to 1. Id 400, confirmed by button 0,
        // raises it to 2 and returns the state to 0.
        view.onCommand(404, null);
        idle();
        assertEquals(7, view.model.getDeck().getGameNumber());
        assertArrayEquals(column, cards(8));
        assertEquals(0, view.model.getStats(false)[1]);

        view.onCommand(402, null);
        shownDialog().findViewById(2).performClick();
        idle();
        assertEquals(1, view.model.getState());
        assertEquals(1, view.model.getStats(false)[1]);

        view.onCommand(400, null);
        Dialog confirm = shownDialog();
        confirm.findViewById(0).performClick();
        idle();
        assertEquals(0, view.model.getState());
        assertEquals(2, view.model.getStats(false)[1]);
    }

    @Test
    public void gameNumberPickerTakesZeroAsTheLastDeal() {
        view.getOptions().gameNumber = 1;
        view.onCommand(405, null);
        Dialog picker = shownDialog();
        assertTrue(picker instanceof GameNumberDialog);
        // Button 518 is what the test expects to give 1000000 as the selection, and button 502
        // then deals it.
        picker.findViewById(518).performClick();
        assertEquals(1000000, ((GameNumberDialog) picker).getSelectedNumber());
        picker.findViewById(502).performClick();
        idle();
        assertEquals(1, view.model.getState());
        assertEquals(1000000, view.model.getDeck().getGameNumber());
    }

    @Test
    public void nextNumberAfterAWinDealsTheFollowingGame() {
        deal(41);
        // Command -22 after game 41 deals 42, the number that follows it.
        view.onCommand(-22, null);
        idle();
        assertEquals(42, view.model.getDeck().getGameNumber());
    }

    @Test
    public void doubleTapWinsWithAutoPlayThenStatisticsCountAndReset() throws Exception {
        restoreNearWin();
        assertEquals(1, view.model.getState());
        // A quick double tap sends the queen home; auto-play follows with the king.
        doubleTap(5);
        assertEquals(3, view.model.getState());
        assertEquals(13, view.model.getPiles().getPile(3).size());
        assertEquals(1, view.model.getStats(false)[0]);
        Dialog won = shownDialog();
        // Buttons 17 and 33 in the win dialog lead to a chooser intent being started. Dismissing
        // the dialog returns the state to 0 with the drawer open.
        won.findViewById(17).performClick();
        won.findViewById(33).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        won.dismiss();
        idle();
        assertEquals(0, view.model.getState());
        assertTrue(drawer.isOpen());

        view.onCommand(107, null);
        Dialog stats = shownDialog();
        TextView wins = (TextView) stats.findViewById(R.id.stat_wins);
        assertEquals("1", wins.getText().toString());
        // Button 333 and then button 310 twice bring the wins field, and the model's count at
        // index 0, back to 0.
        stats.findViewById(333).performClick();
        shownDialog().findViewById(310).performClick();
        shownDialog().findViewById(310).performClick();
        assertEquals("0", wins.getText().toString());
        assertEquals(0, view.model.getStats(false)[0]);
    }

    @Test
    public void vegasClockCountsSecondsWhileHolding() throws Exception {
        // With drawThree set, the deal must come up in Vegas mode.
        view.getOptions().drawThree = true;
        deal(7);
        assertTrue(view.model.isVegasMode());
        tap(cardOf(8, 28));
        // The clock runs on the real Timer, so the test sleeps past one wall-clock second and then
        // idles to let posted updates land. The score must equal minus getUndoCount, and the
        // status text must show a time.
        Thread.sleep(1300);
        idle();
        assertTrue(view.model.getUndoCount() >= 1);
        assertEquals(-view.model.getUndoCount(), view.model.getScore());
        assertTrue(((GameTableView) view.board).getStatusText().contains("0:0"));
    }

    @Test
    public void optionsDoneAppliesTypeVegasAndCardBack() {
        view.onCommand(106, null);
        Dialog options = shownDialog();
        assertTrue(options instanceof OptionsDialog);
        // The clicks pick options by view id. Ids 251, 53 and 251 leave hintCount at 3, and Done
        // (201) applies deal 2, game type 2, drawThree and Vegas mode.
        options.findViewById(60002).performClick();
        options.findViewById(60001).performClick();
        options.findViewById(12).performClick();
        options.findViewById(251).performClick();
        options.findViewById(60013).performClick();
        options.findViewById(53).performClick();
        options.findViewById(251).performClick();
        assertEquals(3, view.getOptions().hintCount);
        options.findViewById(201).performClick();
        assertEquals(2, view.getOptions().deal);
        assertEquals(2, view.model.getGameType());
        assertTrue(view.getOptions().drawThree);
        assertTrue(view.model.isVegasMode());

        view.onCommand(106, null);
        ((SliderRow) shownDialog().findViewById(60014).getParent()).setValue(0.25f);
        shownDialog().findViewById(201).performClick();
        assertEquals(0.25f, view.board.getZoom(), 0.001f);
        view.pause();
        assertEquals(0.25f, launch().board.getZoom(), 0.001f);
    }

    @Test
    public void emptiedColumnTurnsUpItsHiddenCard() throws Exception {
        // Pile 4 holds card 0, pile 11 holds card 20, and pile 10 holds every other card.
        // Double-tapping pile 4 sends card 0 to pile 0, after which card 20 moves from pile 11 up
        // into column 4.
        restore(piles -> {
            piles.getPile(4).push(0);
            piles.getPile(11).push(20);
            for (int card = 1; card < 52; card++)
                if (card != 20) piles.getPile(10).push(card);
        });
        doubleTap(4);
        assertEquals(1, view.model.getPiles().getPile(0).size());
        assertArrayEquals(new int[] {20}, cards(4));
        assertEquals(0, view.model.getPiles().getPile(11).size());
    }

    @Test
    public void aWinAfterEnoughWonGamesAsksForARatingAndPostsTheAcceptedRating() throws Exception {
        GameServer server = GameServer.start();
        Analytics analytics = new Analytics(new AdLayout(activity, renderer), renderer, 0);
        // Setting rate_wins to 4 in the analytics preferences, together with the raised statistics
        // below, is what this test expects to trigger the rating request on the next win.
        activity.getSharedPreferences("analytics", 0).edit().putInt("rate_wins", 4).commit();
        restoreNearWin();
        long[] stats = view.model.getStats(true);
        stats[0] = 20;
        stats[1] = 10;
        stats[4] = 2;
        view.getOptions().wins = 10;
        doubleTap(5);
        Dialog won = shownDialog();
        won.dismiss();
        // The rating dialog comes up after a delay, hence the 1100 ms idle before button 23
        // accepts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shownDialog().findViewById(23).performClick();
        assertTrue(GolfServerTest.idle(() -> !server.taken.isEmpty(), 10000));
        // yukonRate= "1 <time> <version> <rated> <checksum>", URL-encoded.
        assertTrue(server.taken.get(0).matches("/rate\\.jsp yukonRate=1\\+\\d+\\+.+\\+1\\+\\d+"));
        analytics.dispose();
        server.stop();
    }

    @Test
    public void menuCommandsOpenTheirDialogs() {
        // Id 499 opens the switch-game dialog, 102 the menu dialog and 109 help, whose button 11
        // opens another dialog. Id 403 finishes the activity.
        view.onCommand(499, null);
        assertTrue(shownDialog() instanceof SwitchGameDialog);
        view.onCommand(102, null);
        assertTrue(shownDialog() instanceof GameMenuDialog);
        view.onCommand(109, null);
        Dialog help = shownDialog();
        help.findViewById(11).performClick();
        assertNotSame(help, shownDialog());
        view.onCommand(403, null);
        assertTrue(activity.isFinishing());
    }

    /** A deal of the game type with every pile emptied, to lay cards on. */
    private static YukonGame emptyTable(int type) {
        // Null resources are enough to apply the rules. The deal is made only so that the game is
        // started, and then every pile is emptied.
        YukonGame game = new YukonGame(null);
        game.setGameOptions(type, false, false);
        game.deal(true, 1);
        game.getPiles().clear();
        return game;
    }

    @Test
    public void cardsDroppedWhereNoneOfThemCanGoAllGoBack() {
        YukonGame game = emptyTable(2);
        PileSet piles = game.getPiles();
        // 3 of clubs on the 9 of hearts, which can go on the 10 of hearts; the 7 of clubs on the
        // drop target could go on the 8 of clubs, but nothing held could go on the 7.
        piles.getPile(4).push(34);
        piles.getPile(4).push(2);
        piles.getPile(5).push(7);
        piles.getPile(6).push(35);
        piles.getPile(7).push(6);
        // Selecting pile 4 lifts both of its cards (state 2). Dropping on pile 7 fails as a whole,
        // so the state returns to 1 and pile 4 keeps 2 cards.
        game.selectPile(4, false);
        assertEquals(2, game.getState());
        game.moveFromPile(7);
        assertEquals(1, game.getState());
        assertEquals(2, piles.getPile(4).size());
    }

    @Test
    public void stackingRulesFollowTheGameType() {
        // Expected hint targets per type, in the order the hints come back: type 0 only pile 5,
        // type 1 piles 6 and 7, type 2 only pile 6.
        int[][] targets = {{5}, {6, 7}, {6}};
        for (int type = 0; type < 3; type++) {
            YukonGame game = emptyTable(type);
            PileSet piles = game.getPiles();
            // 5 of hearts; 6 of clubs, 6 of hearts, 4 of hearts
            piles.getPile(4).push(30);
            piles.getPile(5).push(5);
            piles.getPile(6).push(31);
            piles.getPile(7).push(29);
            MoveList hints = game.findHintsFrom(4);
            assertEquals(targets[type].length, hints.getCount());
            // One Move object is reused, with getMoveAt filling it on each pass.
            Move move = new Move(0, 0, 0);
            for (int i = 0; i < hints.getCount(); i++) {
                hints.getMoveAt(i, move);
                assertEquals(targets[type][i], move.toPile);
            }
        }
    }
}
