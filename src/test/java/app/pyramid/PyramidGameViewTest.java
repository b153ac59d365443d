/*
 * Drives the pyramid game view end to end under Robolectric. Each test opens a fresh view in a
 * host activity, sends touches, keys and command numbers, and lets the main looper run so that
 * animations, dialogs and deals finish before the asserts read the view's GameState. Taps and
 * drags aim at the centre of a pile's card as the board lays it out. Games stored to the app's
 * files and reread by a new view check that play persists.
 */
package app.pyramid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.obvora.patience.ads.R;

import java.time.Duration;
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import app.anim.DrawerHost;
import app.anim.SliderRow;
import app.model.Offset;
import app.model.Size;
import app.model.StandardRenderer;
import launch.AppListContext;
import launch.SwitchGameDialog;

@RunWith(RobolectricTestRunner.class)
public class PyramidGameViewTest
{
	/**
	 * Hosts the view; it reports 2 as the startup game and ignores any change to it.
	 */
	public static class HostActivity extends Activity implements AppListContext
	{
		public int getStartupApp() { return 2; }
		public void setStartupApp(int game) { }
	}

	private HostActivity activity;
	private StandardRenderer renderer;
	private PyramidGameView view;

	private PyramidGameView launch()
	{
		// The DrawerHost wraps the content and serves as the view's drawer, and it is set as the
		// content view before the surface is faked.
		DrawerHost drawer = new DrawerHost(activity, R.style.Theme_Options, renderer);
		drawer.setContent(new FrameLayout(activity));
		activity.setContentView(drawer);
		PyramidGameView v = new PyramidGameView(activity, renderer, drawer, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null);
		v.start();
		// The surface comes after the first layout, as on a device.
		idle(100);
		// Each registered callback gets surfaceCreated and then surfaceChanged with the view's
		// laid-out size, as a device would send them once the surface exists.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(v).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, v.getWidth(), v.getHeight());
		}
		// A second idle lets work queued by the surface callbacks run.
		idle(100);
		return v;
	}

	private void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		renderer = new StandardRenderer(activity, new Timer(), new Size(800, 480));
		view = launch();
	}

	private void touch(int action, int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and metaState is 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	private Offset at(int pile)
	{
		// Half a card is added to the pile position to aim at the centre of the card.
		Offset p = view.board.pilePosition(pile, false);
		return new Offset(p.x + TableView.cardSize.width / 2, p.y + TableView.cardSize.height / 2);
	}

	private void tap(int pile)
	{
		Offset p = at(pile);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		// The 1500 ms idle covers the move animation, so asserts made after a tap see the finished
		// move.
		idle(1500);
	}

	private int size(int pile)
	{
		return view.gameState.getPiles().get(pile).size();
	}

	private void drag(int from, int to)
	{
		Offset a = at(from), b = at(to);
		touch(MotionEvent.ACTION_DOWN, a.x, a.y);
		// A move halfway and a move at the target come between down and up, so the touch travels
		// as a drag.
		touch(MotionEvent.ACTION_MOVE, (a.x + b.x) / 2, (a.y + b.y) / 2);
		touch(MotionEvent.ACTION_MOVE, b.x, b.y);
		touch(MotionEvent.ACTION_UP, b.x, b.y);
		idle(1500);
	}

	/** Deals game n through the game-number picker, as its OK button does. */
	private void dealGame(int n)
	{
		// The counter is set before command 405 opens the picker, and clicking view 502 confirms
		// it; the 3 s idle lets the deal animation end.
		view.options.gameCounter = n;
		view.onCommand(405, null);
		idle(100);
		ShadowDialog.getLatestDialog().findViewById(502).performClick();
		idle(3000);
	}

	private int stock() { return view.gameState.getPiles().stock; }

	private void answerYes()
	{
		// Fails at once if no question is showing, so a test cannot pass when the expected
		// question was never asked.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(3000);
	}

	private int[] table()
	{
		int[] t = new int[view.gameState.getPiles().count];
		for (int i = 0; i < t.length; ++i)
			t[i] = size(i) == 0 ? -1 : view.gameState.getPiles().get(i).topCard() * 100 + size(i);
		return t;
	}

	@Test
	public void newGameDealsAndAsksBeforeReplacingAGameInPlay()
	{
		// Mode 0 comes before any deal; after command 402 the mode is 1, with one card on each of
		// the 28 piles and 24 in the stock.
		assertEquals(0, view.gameState.getMode());
		view.onCommand(402, null);
		idle(3000);
		assertEquals(1, view.gameState.getMode());
		for (int i = 1; i < 29; ++i)
			assertEquals(1, size(i));
		assertEquals(24, size(stock()));
		assertEquals(view.gameState.getDeck().getGameNo(), view.options.gameCounter);
		tap(stock());
		assertEquals(1, view.gameState.progress());
		// With a move made, command 402 only asks, and progress stays 1 until the question is
		// answered yes.
		view.onCommand(402, null);
		assertEquals(1, view.gameState.progress());
		answerYes();
		assertEquals(0, view.gameState.progress());
		assertEquals(24, size(stock()));
	}

	@Test
	public void pickerDealsTheChosenNumberAndZeroMeansAMillion()
	{
		dealGame(2);
		GameState same = new GameState();
		// A GameState dealt with the same number outside the view must show the same pyramid tops.
		same.deal(true, 2);
		for (int i = 1; i < 29; ++i)
			assertEquals(same.getPiles().get(i).topCard(), view.gameState.getPiles().get(i).topCard());
		dealGame(1000000);
		assertEquals(1000000, view.gameState.getDeck().getGameNo());
	}

	@Test
	public void pairsByTapAndDragAndKingsAloneGoToTheFoundationAndUndoTakesBack()
	{
		dealGame(2);
		// The first tap selects (mode 2), and the second completes the pair and returns to mode 1.
		tap(22);
		assertEquals(2, view.gameState.getMode());
		tap(25);
		assertEquals(1, view.gameState.getMode());
		assertEquals(2, size(0));
		assertEquals(0, size(22) + size(25));
		// Piles 23 and 24 pair by dragging one onto the other, which adds two more cards to pile
		// 0.
		drag(23, 24);
		assertEquals(4, size(0));
		// One tap sends the king on pile 26 alone, so pile 0 grows by one to 5 and progress counts
		// three moves.
		tap(26);
		assertEquals(5, size(0));
		assertEquals(13, view.gameState.getDeck().getCard(view.gameState.getPiles().get(0).topCard()).rank);
		assertEquals(3, view.gameState.progress());
		// Command 118 takes back only the king: pile 0 drops to 4 and pile 26 holds one card
		// again.
		view.onCommand(118, null);
		assertEquals(4, size(0));
		assertEquals(1, size(26));
		assertEquals(2, view.gameState.progress());
	}

	@Test
	public void stockTurnsToTheWasteAndRedealsOnlyWithinTheLimit()
	{
		// With subtype 1, a tap on the empty stock in passes 0 and 1 turns the whole waste back,
		// and in pass 2 it leaves the stock empty; a waste of 24 gives back 24, then 24, then 0.
		view.options.gameSubtype = 1;
		view.options.soundOn = false;
		dealGame(7);
		for (int pass = 0; pass < 3; ++pass)
		{
			while (size(stock()) > 0)
			{
				int before = size(stock());
				tap(stock());
				assertEquals(before - 1, size(stock()));
			}
			// The waste is the pile right after the stock.
			int waste = size(stock() + 1);
			tap(stock());
			assertEquals(pass < 2 ? waste : 0, size(stock()));
		}
		assertFalse(view.gameState.canRedeal());
	}

	@Test
	public void hintAnimatesWithoutChangingTheGame()
	{
		dealGame(2);
		int[] before = table();
		view.onCommand(119, null);
		// The hint runs on the board's sequencer, must stop by itself within 10 s and must leave
		// every pile as it was.
		assertTrue(view.board.getSequencer().isRunning());
		idle(10000);
		assertFalse(view.board.getSequencer().isRunning());
		assertArrayEquals(before, table());
		// For game 7 the sequencer is idle again within 3 s.
		dealGame(7);
		view.onCommand(119, null);
		idle(3000);
		assertFalse(view.board.getSequencer().isRunning());
	}

	@Test
	public void restartDealsTheSameCardsAndQuitLeavesTheGame()
	{
		dealGame(2);
		int[] dealt = table();
		tap(22);
		tap(25);
		// After a pair, command 404 brings back the dealt table with progress 0; command 400 asks
		// first, and after yes the mode is 0.
		view.onCommand(404, null);
		idle(3000);
		assertArrayEquals(dealt, table());
		assertEquals(0, view.gameState.progress());
		view.onCommand(400, null);
		answerYes();
		assertEquals(0, view.gameState.getMode());
	}

	@Test
	public void pauseStoresTheGameAndANewViewRestoresIt()
	{
		dealGame(2);
		tap(22);
		tap(25);
		tap(stock());
		int[] played = table();
		// pause stores the game and release(true) drops the view before a new one is launched in
		// the same activity.
		view.pause();
		view.release(true);
		view = launch();
		assertEquals(1, view.gameState.getMode());
		assertEquals(2, view.gameState.progress());
		assertArrayEquals(played, table());
		// Undo still works after the restore: taking back the stock turn returns the stock to 24
		// cards.
		view.onCommand(118, null);
		assertEquals(24, size(stock()));
	}

	@Test
	public void optionsAreAppliedWhenTheDialogCloses()
	{
		view.onCommand(106, null);
		idle(300);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SettingsDialog);
		d.findViewById(60006).performClick();
		// The slider is found by walking up from view 60014 to its enclosing SliderRow.
		ViewParent size = d.findViewById(60014).getParent();
		while (!(size instanceof SliderRow))
			size = size.getParent();
		((SliderRow) size).setValue(0.5f);
		// Clicking view 201 closes the dialog, and only then are the options applied to the view.
		d.findViewById(201).performClick();
		idle(300);
		assertFalse(d.isShowing());
		assertFalse(view.options.soundOn);
		// The card size is kept for the screen's orientation, here portrait.
		assertEquals(0.5f, view.board.getScale(), 0.01f);
		assertEquals(0.5f, view.options.scoreScale, 0.01f);
		assertEquals(-1f, view.options.scoreOffset, 0.01f);
		// Without animation a pair lands at once.
		dealGame(2);
		tap(22);
		tap(25);
		assertEquals(2, size(0));
	}

	@Test
	public void popupMenuSendsItsCommands()
	{
		dealGame(2);
		// Command 102 opens the popup menu, and its item 400 asks the same question that command
		// 400 asks.
		view.onCommand(102, null);
		idle(300);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof PopupMenuDialog);
		d.findViewById(400).performClick();
		idle(300);
		answerYes();
		assertEquals(0, view.gameState.getMode());
		view.onCommand(499, null);
		// Command 499 shows the switch-game picker as the view's current dialog, and command 403
		// finishes the host activity.
		assertTrue(view.currentDialog instanceof SwitchGameDialog && view.currentDialog.isShowing());
		view.onCommand(403, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void keysMoveTheSelectionAndPlay()
	{
		dealGame(2);
		// Before any target is set, a right key leaves the control type at 0.
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(0, view.getControlType());
		// From pile 21 the right key moves the view to pile 22; centre selects that pile as the
		// source, and back drops the selection and returns to mode 1.
		view.board.setTargetPile(21);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(22, view.board.getViewMode());
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(22, view.gameState.getSourcePile());
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, view.gameState.getMode());
	}

	@Test
	public void soundsPlayOnlyWhileTheSoundOptionIsOn()
	{
		// The view's SoundPool is read by reflection from its private pool field, so its shadow
		// can report which resources played.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(view.sound, "pool"));
		dealGame(2);
		assertTrue(pool.wasResourcePlayed(R.raw.deal28));
		tap(22);
		tap(25);
		assertTrue(pool.wasResourcePlayed(R.raw.collect));
		pool.clearPlayed();
		// With the deal animation off, a new deal plays no deal sound.
		view.options.dealAnimated = false;
		dealGame(2);
		assertFalse(pool.wasResourcePlayed(R.raw.deal28));
	}

	/** Stores a game whose table holds only the apex and the given waste cards, then reopens it. */
	private void storeEndgame(int apex, boolean clearAll, int... waste) throws Exception
	{
		// clearAll goes to setup as its second argument; with true, every card must be cleared to
		// win.
		GameState g = new GameState();
		g.setup(0, clearAll, true, 0);
		g.deal(true, 2);
		PileSet ps = g.getPiles();
		// Every pile from 1 up, stock and waste included, is emptied before the chosen cards go
		// back.
		for (int i = 1; i < ps.size(); ++i)
			ps.get(i).clear();
		ps.get(1).push(apex);
		for (int w : waste)
			ps.get(ps.waste).push(w);
		// Every card not placed as the apex or in the waste goes onto pile 0, so all 52 cards are
		// still present; with apex 12 and no waste, pile 0 gets 51.
		for (int c = 0; c < 52; ++c)
		{
			final int card = c;
			if (c != apex && java.util.Arrays.stream(waste).noneMatch(w -> w == card))
				ps.get(0).push(c);
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		// The store layout the view reads: version 11, the settings, a true flag, then the game.
		out.writeInt(11);
		new GameSettings().write(out);
		out.writeBoolean(true);
		g.write(out);
		java.io.FileOutputStream file = activity.openFileOutput("PyramidStore", 0);
		file.write(bytes.toByteArray());
		file.close();
		// Releasing the view and launching a new one makes the new view read the file just
		// written.
		view.release(true);
		view = launch();
	}

	@Test
	public void clearingThePyramidWins() throws Exception
	{
		storeEndgame(12, false);
		// Card 12 leaves alone on a tap, so pile 0 reaches 52, the mode becomes 3 and the win
		// message shows.
		tap(1);
		assertEquals(3, view.gameState.getMode());
		assertEquals(52, size(0));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("You won"));
	}

	@Test
	public void noMoveLeftIsToldOnceWhenTheMoveIsMade() throws Exception
	{
		// Ace and ace cannot pair, the stock is spent and this deal has no redeal.
		storeEndgame(12, true, 0, 13);
		tap(1);
		// The king goes while the two waste aces stay, and the message appears as soon as that
		// move is made.
		assertEquals(1, view.gameState.getMode());
		assertFalse(view.gameState.hasMoves());
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(told).getMessage().toString().startsWith("No more moves"));
		told.dismiss();
		// Closing the options or the game-number picker does not tell it again.
		view.onCommand(106, null);
		idle(300);
		ShadowDialog.getLatestDialog().findViewById(201).performClick();
		view.onCommand(405, null);
		idle(100);
		ShadowDialog.getLatestDialog().dismiss();
		idle(300);
		// assertSame proves that no newer alert was made after the dismissed one.
		assertSame(told, ShadowAlertDialog.getLatestAlertDialog());
	}
}
