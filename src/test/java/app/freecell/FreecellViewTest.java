package app.freecell;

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
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obvora.patience.ads.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import app.anim.DrawerHost;
import app.game.GolfServerTest;
import app.model.Size;
import app.model.StandardRenderer;
import launch.AppListContext;
import launch.SwitchGameDialog;
import standin.GameServer;

/** FreeCell jobs through the view as the Launcher builds it. Card index = 4 * (rank - 1) + suit (0 clubs .. 3 spades). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FreecellViewTest {
    public static class HostActivity extends Activity implements AppListContext {
        public int getStartupApp() { return 0; }
        public void setStartupApp(int game) { }
    }

    private HostActivity activity;
    private StandardRenderer renderer;
    private DrawerHost drawer;
    private FreecellView view;
    private SolitaireEngine game;

    private FreecellView launch() {
        drawer = new DrawerHost(activity, R.style.Theme_Options, renderer);
        drawer.setContent(new FrameLayout(activity));
        activity.setContentView(drawer);
        FreecellView view = new FreecellView(activity, renderer, drawer, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null);
        view.start();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 800, 480);
        }
        idle(100);
        game = view.game;
        return view;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void command(int id) {
        view.onCommand(id, null);
        idle(3000);
    }

    private Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(3000);
    }

    private static int card(int rank, int suit) {
        return 4 * (rank - 1) + suit;
    }

    private CardColumn pile(int i) {
        return game.getPiles().column(i);
    }

    /** Clears the board and lays the cards (bottom first) on the given piles. */
    private void lay(int[]... piles) {
        game.getPiles().clear();
        for (int[] pile : piles)
            for (int i = 1; i < pile.length; i++)
                pile(pile[0]).push(pile[i]);
        view.refreshState();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    /** The middle of the card at index of pile. */
    private float[] at(int pile, int index) {
        float[] p = view.board.position(pile, index);
        return new float[] { p[0] + view.board.getCardWidth() / 2f, p[1] + 5 };
    }

    private void tap(int pile) {
        float[] p = at(pile, Math.max(0, pile(pile).size() - 1));
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        idle(1000);
    }

    private void key(int code) {
        view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(1500);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        renderer = new StandardRenderer(activity, new Timer(), new Size(800, 480));
        view = launch();
        // no auto-play unless a test asks for it, so random deals stay as dealt
        view.getOptions().drawCount = 0;
    }

    private static int[] pileOf(int pile, int... cards) {
        int[] result = new int[cards.length + 1];
        result[0] = pile;
        System.arraycopy(cards, 0, result, 1, cards.length);
        return result;
    }

    /** A foundation holding ranks 1..top of suit. */
    private static int[] foundation(int pile, int suit, int top) {
        int[] result = new int[top + 1];
        result[0] = pile;
        for (int r = 1; r <= top; r++) result[r] = card(r, suit);
        return result;
    }

    @Test
    public void newGameDealsAllCardsAndIsSavedAndRestored() {
        command(402);
        assertEquals(1, game.getPhase());
        int total = 0;
        for (int i = 8; i < 16; i++) total += pile(i).size();
        assertEquals(52, total);
        assertEquals(7, pile(8).size());
        assertEquals(6, pile(15).size());
        assertFalse(drawer.isOpen());
        int top = pile(8).top();
        tap(8);
        tap(0);
        assertEquals(top, pile(0).top());
        assertEquals(1, game.getMoveCount());
        int seed = game.getDeck().getSeed();
        view.pause();
        assertTrue(activity.getFileStreamPath("FreecellStore").exists());

        view = launch();
        assertEquals(1, game.getPhase());
        assertEquals(seed, game.getDeck().getSeed());
        assertEquals(top, pile(0).top());
        assertEquals(6, pile(8).size());
        command(118);
        assertEquals(0, pile(0).size());
    }

    @Test
    public void heldRunIsNeverSavedAndNewGameInPlayAsksFirst() {
        command(402);
        int size = pile(8).size();
        tap(8);
        assertEquals(2, game.getPhase());
        view.pause();
        view = launch();
        assertEquals(1, game.getPhase());
        assertEquals(size, pile(8).size());

        tap(9);
        tap(1);
        command(402);
        Dialog confirm = latest();
        assertSame(confirm, view.currentDialog);
        ((CheckBox) confirm.findViewById(60100)).setChecked(true);
        click(confirm, 2);
        assertEquals(0, pile(1).size());
        assertEquals(0, game.getMoveCount());
        assertEquals(1, game.getStats()[1]);
        assertTrue(view.getOptions().keepScreenOn);
    }

    @Test
    public void gameNumberDealsThatDealAndWarnsOfUnsolvableOnes() {
        view.getOptions().seed = 1;
        command(405);
        click(latest(), 502);
        // Microsoft deal 1 starts JD 2D 9H JC 5D 7H 7C 5H
        int[] row = { card(11, 1), card(2, 1), card(9, 2), card(11, 0), card(5, 1), card(7, 2), card(7, 0), card(5, 2) };
        for (int i = 0; i < 8; i++) assertEquals(row[i], pile(8 + i).cardAt(0));

        view.getOptions().seed = 1;
        command(405);
        click(latest(), 518);
        click(latest(), 502);
        assertEquals(1000000, game.getDeck().getSeed());

        view.getOptions().seed = 11982;
        command(405);
        click(latest(), 502);
        assertEquals(1000000, game.getDeck().getSeed());
        click(latest(), -22);
        assertEquals(11983, game.getDeck().getSeed());
        assertEquals(1, game.getPhase());
    }

    @Test
    public void restartReplaysTheDealAndGiveUpCountsALoss() {
        command(402);
        int bottom = pile(12).cardAt(0), top = pile(12).top();
        tap(12);
        tap(3);
        command(404);
        assertEquals(6, pile(12).size());
        assertEquals(top, pile(12).top());
        assertEquals(bottom, pile(12).cardAt(0));
        assertEquals(0, game.getStats()[1]);

        command(400);
        click(latest(), 2);
        assertEquals(0, game.getPhase());
        assertEquals(1, game.getStats()[1]);
        for (int f = 4; f < 8; f++) assertEquals(13, game.getDeck().getCard(pile(f).top()).rank);
        assertTrue(drawer.isOpen());
    }

    @Test
    public void tapMovesFollowTheRulesAndUndoRedo() {
        command(402);
        // black 6 on red 7 goes, a red 6 is refused there
        lay(pileOf(8, card(7, 1)), pileOf(9, card(6, 2)), pileOf(10, card(6, 0)));
        int score = game.getScore(), moves = game.getMoveCount();
        tap(9);
        tap(8);
        assertEquals(card(6, 2), pile(9).top());
        assertEquals(card(7, 1), game.getStock().top());
        assertEquals(8, game.getFocusColumn());
        tap(10);
        tap(8);
        assertEquals(2, pile(8).size());
        assertEquals(card(6, 0), pile(8).top());
        assertEquals(score + 1, game.getScore());
        assertEquals(moves + 1, game.getMoveCount());
        command(118);
        assertEquals(1, pile(10).size());
        assertEquals(score, game.getScore());
        command(119);
        assertEquals(card(6, 0), pile(8).top());
        assertEquals(0, pile(10).size());
    }

    @Test
    public void dragCarriesARunThroughFreeSpacesPerTheMoveLimit() {
        command(402);
        // run J-10-9-8 onto a red queen; one free cell and one empty column
        int[] run = { card(11, 0), card(10, 1), card(9, 3), card(8, 2) };
        lay(pileOf(0, card(13, 0)), pileOf(1, card(13, 1)), pileOf(2, card(13, 2)),
            pileOf(8, card(2, 0), run[0], run[1], run[2], run[3]), pileOf(10, card(12, 1)),
            pileOf(11, card(3, 0)), pileOf(12, card(3, 1)), pileOf(13, card(3, 2)), pileOf(14, card(3, 3)), pileOf(15, card(4, 0)));
        // limit 0 (free spaces + 1) carries 3 cards: the drag of 4 does not start
        view.getOptions().cardStyle = 0;
        command(201);
        drag(8, 1, 10);
        assertEquals(5, pile(8).size());
        assertEquals(1, game.getPhase());

        view.getOptions().cardStyle = 1;
        command(201);
        drag(8, 1, 10);
        assertEquals(1, pile(8).size());
        assertEquals(5, pile(10).size());
        for (int i = 0; i < 4; i++) assertEquals(run[i], pile(10).cardAt(i + 1));
        assertEquals(0, pile(9).size());
        assertEquals(0, pile(3).size());
        assertEquals(1, game.getMoveCount());
    }

    private void drag(int from, int index, int to) {
        float[] a = at(from, index), b = at(to, pile(to).size());
        touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
        touch(MotionEvent.ACTION_MOVE, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
        touch(MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(MotionEvent.ACTION_UP, b[0], b[1]);
        idle(3000);
    }

    @Test
    public void hintShowsAMoveAndLeavesNoRunHeld() {
        command(402);
        int[] sizes = new int[16];
        for (int i = 0; i < 16; i++) sizes[i] = pile(i).size();
        command(108);
        assertEquals(1, game.getPhase());
        assertEquals(0, game.getStock().size());
        for (int i = 0; i < 16; i++) assertEquals(sizes[i], pile(i).size());
        assertNull(view.currentDialog);
    }

    @Test
    public void safeCardsPlayThemselvesAndAWinIsCounted() {
        command(402);
        view.getOptions().drawCount = 2;
        lay(foundation(4, 0, 13), foundation(5, 1, 13), foundation(6, 2, 13), foundation(7, 3, 11),
            pileOf(8, card(13, 3), card(12, 3)));
        // a double tap plays the queen to its foundation, the king follows by itself
        float[] p = at(8, 1);
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
            touch(MotionEvent.ACTION_UP, p[0], p[1]);
            idle(10);
        }
        idle(3000);
        assertEquals(3, game.getPhase());
        assertEquals(13, pile(7).size());
        assertEquals(1, game.getStats()[0]);
        assertSame(latest(), view.currentDialog);
        click(latest(), 1);
        assertTrue(drawer.isOpen());
    }

    @Test
    public void oneOrNoMovesLeftAreReported() {
        command(402);
        // after the queen goes to the last cell only 4H onto 5S is left
        lay(pileOf(0, card(7, 3)), pileOf(1, card(9, 3)), pileOf(2, card(11, 3)),
            pileOf(8, card(13, 3), card(12, 0)), pileOf(9, card(2, 3)), pileOf(10, card(13, 0)), pileOf(11, card(7, 0)),
            pileOf(12, card(9, 0)), pileOf(13, card(11, 0)), pileOf(14, card(4, 2)), pileOf(15, card(5, 3)));
        tap(8);
        tap(3);
        assertEquals(1, game.getPhase());
        assertNotNull(view.currentDialog);
        click(view.currentDialog, 1);

        lay(pileOf(0, card(7, 3)), pileOf(1, card(9, 3)), pileOf(2, card(11, 3)),
            pileOf(8, card(13, 3), card(12, 0)), pileOf(9, card(3, 0)), pileOf(10, card(5, 0)), pileOf(11, card(7, 0)),
            pileOf(12, card(9, 0)), pileOf(13, card(11, 0)), pileOf(14, card(3, 3)), pileOf(15, card(5, 3)));
        tap(8);
        tap(3);
        assertEquals(4, game.getPhase());
        assertSame(latest(), view.currentDialog);
        command(118);
        assertEquals(1, game.getPhase());
        assertEquals(2, pile(8).size());
    }

    @Test
    public void statisticsShowAndReset() {
        game.getStats()[0] = 3;
        game.getStats()[1] = 1;
        command(107);
        StatsDialog stats = (StatsDialog) view.currentDialog;
        assertEquals("3", stats.lines()[0][1]);
        assertEquals("75%", stats.lines()[2][1]);
        click(stats, 302);
        click(latest(), 303);
        assertEquals(0, game.getStats()[0]);
        assertEquals("-", stats.lines()[2][1]);
        click(stats, 301);
        assertNull(view.currentDialog);
    }

    @Test
    public void statisticsExportResetAndImportBringsThemBack() throws Exception {
        GameServer server = GameServer.start();
        game.getStats()[0] = 3;
        command(107);
        StatsDialog stats = (StatsDialog) view.currentDialog;
        String done = view.getOptions().locale.exportDoneMessage();
        click(stats, 330);
        assertTrue(GolfServerTest.idle(() -> GolfServerTest.shown().startsWith(done.substring(0, done.indexOf('\u0001'))), 10000));
        String code = GolfServerTest.shown().replaceAll("\\D", "");
        click(stats, 302);
        click(latest(), 303);
        assertEquals(0, game.getStats()[0]);

        importCode(stats, "999");
        assertTrue(GolfServerTest.idle(() -> GolfServerTest.shown().startsWith(view.getOptions().locale.notFoundMessage()), 10000));
        importCode(stats, code);
        assertTrue(GolfServerTest.idle(() -> game.getStats()[0] == 3 && GolfServerTest.shown().isEmpty(), 10000));
        server.stop();
    }

    private void importCode(StatsDialog stats, String code) {
        click(stats, 331);
        ((EditText) latest().getCurrentFocus()).setText(code);
        click(latest(), 331);
    }

    @Test
    public void optionsAreAppliedOnCloseAndMoveCountingFromTheNextGame() {
        command(402);
        command(106);
        Dialog options = view.currentDialog;
        assertTrue(options instanceof OptionsDialog);
        ((CheckBox) options.findViewById(60001)).setChecked(false);
        click(options, 201);
        assertNull(view.currentDialog);
        assertFalse(view.getOptions().animate);
        assertTrue(game.isTrackMoves());
        command(402);
        click(latest(), 2);
        assertFalse(game.isTrackMoves());
    }

    @Test
    public void menuOffersTheGameCommandsAndSwitching() {
        command(102);
        Dialog menu = latest();
        assertTrue(menu instanceof MenuDialog);
        for (int id : new int[] { 402, 405, 404, 400, 403 }) assertNotNull(menu.findViewById(id));
        assertFalse(menu.findViewById(404).isEnabled());
        click(menu, 402);
        assertEquals(1, game.getPhase());
        command(102);
        click(latest(), 499);
        assertTrue(latest() instanceof SwitchGameDialog);
        latest().dismiss();
        idle(100);
        assertNull(view.currentDialog);
        command(109);
        Dialog help = view.currentDialog;
        click(help, 11);
        assertNotSame(help, view.currentDialog);
        click(view.currentDialog, 1);
        click(help, 1);
        assertNull(view.currentDialog);
    }

    private void untick(int row) {
        command(106);
        ((CheckBox) view.currentDialog.findViewById(row)).setChecked(false);
        click(view.currentDialog, 201);
    }

    @Test
    public void exitAsksFirstOnlyWhileConfirmExitIsTicked() {
        command(403);
        assertSame(latest(), view.currentDialog);
        ArrayList<View> cancel = new ArrayList<>();
        latest().getWindow().getDecorView().findViewsWithText(cancel, view.getOptions().locale.buttonCancel(), View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        idle(1000);
        assertNull(view.currentDialog);
        assertFalse(activity.isFinishing());
        untick(60003);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepScoreOffCountsNeitherAWinNorAGivenUpDeal() {
        untick(60008);
        command(402);
        lay(foundation(4, 0, 13), foundation(5, 1, 13), foundation(6, 2, 13), foundation(7, 3, 12), pileOf(8, card(13, 3)));
        tap(8);
        tap(7);
        assertEquals(3, game.getPhase());
        click(latest(), 1);
        command(402);
        command(400);
        click(latest(), 2);
        assertEquals(0, game.getPhase());
        for (long stat : game.getStats()) assertEquals(0, stat);
    }

    @Test
    public void shortTapOnTheEmptyTableOpensTheDrawerMidGame() {
        command(402);
        tap(8);
        tap(0);
        assertFalse(drawer.isOpen());
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        touch(MotionEvent.ACTION_UP, 1, 1);
        idle(1000);
        assertTrue(drawer.isOpen());
        view.gameMenu.findViewById(118).performClick();
        idle(1000);
        assertEquals(0, pile(0).size());
    }

    @Test
    public void brokenStoreStartsWithoutAGame() throws Exception {
        java.io.FileOutputStream out = activity.openFileOutput("FreecellStore", 0);
        out.write(new byte[] { 0, 0, 0, 15, 1 });
        out.close();
        view = launch();
        assertEquals(0, game.getPhase());
        command(402);
        assertEquals(1, game.getPhase());
    }

    @Test
    public void keysSelectPilesAndBackUndoes() {
        command(402);
        int top = pile(8).top();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, game.getPhase());
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(top, pile(0).top());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, pile(0).size());
        assertEquals(top, pile(8).top());
    }
}
