package app.pyramid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.analytics.Analytics;
import app.anim.AnimationSequence;
import app.anim.CommandListener;
import app.anim.DrawerHost;
import app.gl.GlRenderSurfaceView;
import app.model.Offset;
import launch.AppScreen;
import launch.SwitchGameDialog;

/**
 * The Pyramid screen: a GL table (TableView) driven by touches, keys, the drawer menu (102 popup,
 * 118 undo, 119 hint, 106 options) and the popup commands (402 new game, 405 game number, 404
 * restart, 400 quit, 403 exit, 499 switch game, 401 dismissed). The game is stored in
 * "PyramidStore" on pause and read back by the next view.
 */
public class PyramidGameView extends GlRenderSurfaceView implements AppScreen, CommandListener
{
	private static final String STORE = "PyramidStore";
	private static final int STORE_VERSION = 11;

	public final app.model.BaseRenderer host;
	public final GameState gameState;
	public final GameSettings options;
	public final TableView board;
	public final SoundEffects sound;
	public MenuPanel gameMenu;
	private final DrawerHost drawer;
	private final CardStack hints = new CardStack(200);
	private final Offset pressedPoint = new Offset(-1, -1);
	private int pressedPile = 100;
	private boolean dragged;
	private int controlType = 1;
	private int stateOnKeyDown;
	private int foundationSize;
	private byte[] savedState;
	private boolean firstDraw = true;
	private NumberPickerDialog numberPicker;
	public android.app.Dialog currentDialog;

	public PyramidGameView(Context activity, app.model.BaseRenderer host, DrawerHost drawer, Bitmap logo, Bundle state)
	{
		super(activity);
		this.host = host;
		this.drawer = drawer;
		setFocusable(true);
		setFocusableInTouchMode(true);
		gameState = new GameState();
		options = new GameSettings();
		if (loadSavedState() < 2)
			gameState.reset();
		final String language = Locale.getDefault().getLanguage();
		if (language != null && language.length() > 0)
			options.language = language;
		options.apply(this);
		board = new TableView(this, gameState, host, options, logo);
		board.setFrozen(true);
		if (options.layoutMode != 0)
			board.setCurrentIndex(options.layoutMode);
		drawer.setAnimationSequence(board.getSequencer());
		sound = new SoundEffects(host.activity, this, options);
		stateOnKeyDown = gameState.getMode();
		foundationSize = gameState.getPiles().get(0).size();
	}

	/* store */

	public void saveBoardState()
	{
		if (gameState.getMode() == 0)
		{
			savedState = null;
			return;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			gameState.write(out);
			out.flush();
			savedState = bytes.toByteArray();
		}
		catch (Exception e)
		{
			// the last snapshot stays
		}
	}

	public void saveStore()
	{
		try
		{
			FileOutputStream file = host.activity.openFileOutput(STORE, Context.MODE_PRIVATE);
			try
			{
				DataOutputStream out = new DataOutputStream(file);
				out.writeInt(STORE_VERSION);
				options.write(out);
				final byte[] game = savedState;
				out.writeBoolean(game != null);
				if (game != null)
					out.write(game);
				out.flush();
			}
			finally
			{
				file.close();
			}
		}
		catch (Exception e)
		{
			// the game is not saved
		}
	}

	/** Returns 0 without a store, 1 with settings only, 2 with a game. */
	private int loadSavedState()
	{
		int result = 0;
		try
		{
			FileInputStream file = host.activity.openFileInput(STORE);
			try
			{
				DataInputStream in = new DataInputStream(file);
				final int version = in.readInt();
				options.read(in, version);
				result = 1;
				if (in.readBoolean())
				{
					gameState.read(in, version);
					saveBoardState();
					result = 2;
				}
			}
			finally
			{
				file.close();
			}
		}
		catch (Exception e)
		{
			// no store or a broken one: a fresh start
		}
		return result;
	}

	/* AppScreen */

	@Override
	public void start()
	{
		final View splash = drawer.getContent();
		drawer.setContent(null);
		FrameLayout holder = new FrameLayout(host.activity);
		holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		holder.addView(this);
		// The splash stays over the table until the first GL frame is drawn.
		if (splash != null)
			holder.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gameMenu = new MenuPanel(host.activity, this, drawer);
		drawer.setContent(holder);
		drawer.setDrawer(gameMenu);
		requestFocus();
		resume();
		gameMenu.refresh();
	}

	@Override
	public void pause()
	{
		if (drawer.isOpen())
			drawer.setDrawerOpen(false);
		if (!gameState.isMoving())
			saveBoardState();
		saveStore();
		onPause();
		Analytics.trackPause();
	}

	@Override
	public void resume()
	{
		onResume();
		// Without a game the menu opens by itself.
		if (gameState.getMode() == 0)
			drawer.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (gameState.getMode() == 0 && currentDialog == null && !drawer.isOpen())
						drawer.open(true);
				}
			});
		Analytics.trackResume();
	}

	@Override
	public void release(boolean finishing)
	{
		sound.release();
		host.timer.purge();
	}

	@Override
	public void loadAds()
	{
		Analytics.loadAds();
	}

	/* GL */

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		board.surfaceCreated(gl, config);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		board.surfaceChanged(gl, width, height);
		// Textures asked for before the render thread existed are loaded now.
		board.reloadTextures();
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		board.drawFrame(gl);
		if (firstDraw)
		{
			firstDraw = false;
			post(new Runnable()
			{
				@Override
				public void run()
				{
					final ViewGroup holder = (ViewGroup) getParent();
					if (holder != null && holder.getChildCount() > 1)
						holder.removeViewAt(1);
				}
			});
		}
	}

	@Override
	public void onGlRelease()
	{
		board.surfaceDestroyed();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		host.setSize(w, h);
		board.onRelease(w, h);
		// A pair, king or stock turn cut short by the stopped animation is finished at once.
		if (gameState.isAnimating())
			finishMove();
	}

	/* input */

	private boolean isBusy()
	{
		return gameState.isMoving() || gameState.isAnimating() || board.getSequencer().isRunning();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int x = (int) event.getX(), y = (int) event.getY();
		if (isBusy())
		{
			// A touch stops a hint; moves run to their end.
			if (event.getAction() == MotionEvent.ACTION_DOWN && !gameState.isMoving())
				board.cancelAnimations();
			pressedPile = 100;
			return true;
		}
		if (controlType != 1)
		{
			controlType = 1;
			board.setFrozen(true);
			board.requestRender();
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				pressedPoint.x = x;
				pressedPoint.y = y;
				dragged = false;
				pressedPile = board.pileAt(x, y, true);
				if (gameState.getMode() == 1 && pressedPile != 100)
					board.onPress(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedPile != 100 && gameState.getMode() == 1
						&& (dragged || Math.max(Math.abs(x - pressedPoint.x), Math.abs(y - pressedPoint.y)) > host.scaleValue(8)))
				{
					dragged = true;
					board.onDrag(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragged)
				{
					board.endDrag();
					dragged = false;
					drop(pressedPile, board.pileAt(x, y, true));
				}
				else if (pressedPile != 100)
					tap(pressedPile);
				else if (gameState.getMode() == 0)
					drawer.open(true);
				board.requestRender();
				pressedPile = 100;
				break;
			case MotionEvent.ACTION_CANCEL:
				board.endDrag();
				dragged = false;
				pressedPile = 100;
				board.requestRender();
				break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		stateOnKeyDown = gameState.getMode();
		if (isBusy())
			return keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (controlType != 0)
				{
					controlType = 0;
					board.setFrozen(false);
				}
				else
					moveSelection(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
				board.requestRender();
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (controlType == 0 && gameState.getMode() != 0)
				{
					tap(board.getViewMode());
					board.requestRender();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				if (gameState.getMode() == 2)
				{
					gameState.putBack();
					sound.play(2);
					board.invalidatePile(gameState.getSourcePile());
					board.requestRender();
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Steps the key selection through the piles that can be played or tapped. */
	private void moveSelection(int step)
	{
		final PileSet piles = gameState.getPiles();
		final int n = piles.count;
		int pile = board.getViewMode();
		for (int i = 0; i < n; ++i)
		{
			pile = (pile + step + n) % n;
			if (gameState.isFree(pile) || pile == piles.stock || pile == gameState.getSourcePile())
				break;
		}
		board.setTargetPile(pile);
	}

	private void tap(int pile)
	{
		final int state = gameState.getMode();
		final PileSet piles = gameState.getPiles();
		final boolean stock = pile == piles.stock && gameState.getLayoutType() != 2;
		if (state == 1)
		{
			final CardPile stockPile = piles.get(piles.stock);
			if (stock && stockPile.size() == 0)
			{
				if (gameState.redeal())
					afterInstantMove(8);
			}
			else if (stock && gameState.getDeck().getCard(stockPile.topCard()).rank != 13)
				draw();
			else
				select(pile);
		}
		else if (state == 2)
		{
			final int source = gameState.getSourcePile();
			if (pile == source)
			{
				if (source == piles.stock)
					draw();
				else
					putBack();
			}
			else if (gameState.canPair(pile))
				pair(pile);
			else
			{
				putBack();
				if (stock && piles.get(piles.stock).size() == 0 && gameState.redeal())
					afterInstantMove(8);
				else if (gameState.isFree(pile))
					select(pile);
			}
		}
	}

	private void drop(int from, int to)
	{
		if (from == 100 || to == 100 || from == to)
			return;
		if (!gameState.select(from))
			return;
		board.setTargetPile(from);
		if (gameState.handIsKing() && to == 0)
			moveKing();
		else if (gameState.canPair(to))
			pair(to);
		else
			putBack();
	}

	private void select(int pile)
	{
		if (!gameState.select(pile))
			return;
		sound.play(pile == gameState.getPiles().waste ? 3 : 1);
		board.setTargetPile(pile);
		board.invalidatePile(pile);
		if (gameState.handIsKing())
			moveKing();
	}

	private void putBack()
	{
		final int source = gameState.getSourcePile();
		gameState.putBack();
		sound.play(2);
		board.invalidatePile(source);
	}

	/** The hand card flies to its partner, then both go to the foundation. */
	private void pair(int pile)
	{
		final int source = gameState.getSourcePile();
		gameState.beginMove(pile);
		final OfferListener listener = new OfferListener(this, new BoardLayout(pile, 0));
		if (options.soundOn)
			board.animateTransfer(source, pile, false, listener);
		else
			listener.onComplete(null);
	}

	private void moveKing()
	{
		final int source = gameState.getSourcePile();
		gameState.beginMove(0);
		new OfferListener(this, new BoardLayout(source, 0)).onComplete(null);
	}

	/** Turns the top stock card to the waste. */
	private void draw()
	{
		if (!gameState.draw())
			return;
		final PileSet piles = gameState.getPiles();
		new RestartListener(this, new BoardLayout(piles.stock, piles.waste)).onComplete(null);
	}

	private void finishMove()
	{
		gameState.setAnimating(false);
		board.invalidateBoard(true);
		saveBoardState();
		refreshGameState();
	}

	private void afterInstantMove(int soundId)
	{
		sound.play(soundId);
		board.invalidateBoard(true);
		saveBoardState();
		refreshGameState();
	}

	/** Ends every move: the sounds, the win and no-move notices and the menu. */
	public void refreshGameState()
	{
		gameState.setAnimating(false);
		final int size = gameState.getPiles().get(0).size();
		if (size > foundationSize)
			sound.play(5);
		foundationSize = size;
		if (gameState.getMode() == 1)
		{
			if (gameState.isWon())
			{
				gameState.setState(3);
				saveBoardState();
				sound.play(6);
				showMessage(options.options.wonMessage().replaceFirst("\u0001",
						String.valueOf(gameState.getDeck().getGameNo())));
			}
			else if (gameState.hintsShown() && !gameState.hasMoves())
				showMessage(options.options.noMovesMessage());
		}
		if (gameMenu != null)
			gameMenu.refresh();
		board.requestRender();
	}

	/* commands */

	@Override
	public void onCommand(int id, View source)
	{
		switch (id)
		{
			case 102:
				currentDialog = new PopupMenuDialog(host.activity, host, this);
				currentDialog.show();
				break;
			case 118:
				undo();
				break;
			case 119:
				hint();
				break;
			case 106:
				currentDialog = new SettingsDialog(host.activity, this);
				currentDialog.show();
				break;
			case 201:
				currentDialog = null;
				applyOptions();
				break;
			case 402:
				currentDialog = null;
				if (gameState.progress() > 0 && gameState.getMode() == 1 && !options.undoEnabled)
					ask(options.options.newGameQuestion(), -402);
				else
					newGame(0);
				break;
			case -402:
				newGame(0);
				break;
			case 405:
				currentDialog = numberPicker = new NumberPickerDialog(host.activity, host, this);
				currentDialog.show();
				break;
			case 502:
				if (numberPicker != null)
				{
					options.gameCounter = numberPicker.getCurrentValue();
					newGame(options.gameCounter);
				}
				break;
			case 501:
				currentDialog = null;
				numberPicker = null;
				break;
			case 404:
				currentDialog = null;
				if (gameState.getDeck().getGameNo() != 0)
					deal(false, 0);
				break;
			case 400:
				currentDialog = null;
				if (gameState.getMode() != 0)
					ask(options.options.quitQuestion(), -400);
				break;
			case -400:
				quit();
				break;
			case 403:
				host.activity.finish();
				break;
			case 499:
				currentDialog = new SwitchGameDialog(host.activity, host, this, 401);
				currentDialog.show();
				break;
			case 401:
				currentDialog = null;
				if (gameMenu != null)
					gameMenu.refresh();
				break;
		}
	}

	private void ask(String question, final int yesCommand)
	{
		currentDialog = new AlertDialog.Builder(host.activity).setMessage(question)
				.setPositiveButton(options.options.yesLabel(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						currentDialog = null;
						onCommand(yesCommand, null);
					}
				})
				.setNegativeButton(options.options.noLabel(), null).show();
	}

	private void showMessage(String text)
	{
		currentDialog = new AlertDialog.Builder(host.activity).setMessage(text)
				.setPositiveButton(options.options.okLabel(), null).show();
	}

	/** Deals game number seed, or a random one with 0. */
	public void newGame(int seed)
	{
		gameState.reset();
		options.apply(this);
		deal(true, seed);
		options.gameCounter = gameState.getDeck().getGameNo();
	}

	private void deal(boolean shuffle, int seed)
	{
		final AnimationSequence sequence = board.getSequencer();
		if (sequence.isRunning())
			sequence.stop();
		gameState.deal(shuffle, seed);
		foundationSize = 0;
		board.relayout(true);
		board.invalidateBoard(true);
		final PileSet piles = gameState.getPiles();
		final NewGameListener listener = new NewGameListener(this, new BoardLayout(0, piles.stock));
		if (options.soundOn)
			board.animateDeal(listener);
		else
			listener.onComplete(null);
	}

	private void quit()
	{
		gameState.reset();
		saveBoardState();
		saveStore();
		board.invalidateBoard(true);
		refreshGameState();
		drawer.open(true);
	}

	public void undo()
	{
		if (isBusy() || !gameState.undo())
			return;
		afterInstantMove(2);
	}

	/** Shows each pair that can go now; a lone stock hint pulses the stock. */
	public void hint()
	{
		if (isBusy() || gameState.getMode() != 1)
			return;
		gameState.findHints(hints);
		if (hints.size() == 0)
		{
			showMessage(options.options.noMovesMessage());
			return;
		}
		board.animateMoves(hints, new int[hints.size()], new AnimationSequence.Callback()
		{
			@Override
			public void onComplete(AnimationSequence s)
			{
				board.requestRender();
			}

			@Override
			public void onAbort(AnimationSequence s)
			{
			}
		});
	}

	private void applyOptions()
	{
		options.apply(this);
		board.setCardBack(options.tableStyle);
		board.setCurrentIndex(options.layoutMode);
		board.markTexturesDirty();
		board.reloadTextures();
		board.relayout(true);
		board.invalidateBackground();
		saveStore();
	}

	/* what the pyramid classes read */

	public GameSettings getOptions() { return options; }
	public SoundEffects getSound() { return sound; }
	public int getControlType() { return controlType; }
	public int getStateOnKeyDown() { return stateOnKeyDown; }
	public Offset getPointerPressedPoint() { return new Offset(pressedPoint.x, pressedPoint.y); }

	/** Rebuilds the drawer menu in the new theme; the new one starts closed. */
	public void closeGameMenu()
	{
		gameMenu = new MenuPanel(host.activity, this, drawer);
		drawer.setDrawer(gameMenu);
	}
}
