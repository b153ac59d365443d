package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvora.patience.ads.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.analytics.Analytics;
import app.anim.AnimationSequence;
import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.anim.CommandListener;
import app.anim.DrawerHost;
import app.gl.GlRenderSurfaceView;
import app.model.BaseRenderer;
import launch.AppScreen;
import launch.SwitchGameDialog;

/**
 * The Klondike screen: a GL view of the table (session) over the game model, driven by touches,
 * keys, the drawer bar and the dialogs, whose command ids all arrive in onCommand. Moves go through
 * SolitaireGame's select/drop protocol (selectPile, then moveToFoundation) and finish in the
 * callbacks of the table's animations. The game and the settings are kept in "SolitaireStore".
 */
public class GameController extends GlRenderSurfaceView implements AppScreen, CommandListener
{
private static final int STORE_VERSION = 17;
/** Internal ids: 0 quit confirmed, 1 dialog closed, 2 new deal confirmed, 11 about. */
private static final int QUIT_CONFIRMED = 0;
private static final int DIALOG_CLOSED = 1;
private static final int NEW_GAME_CONFIRMED = 2;
private static final int ABOUT = 11;

public final SolitaireGame game;
public final BaseRenderer renderer;
public final BaseTableView session;
private final GameSettings settings;
private final DrawerHost drawer;
private final SoundPlayer sound;
private final TextView statusView;
public GameMenu gameMenu;
public Dialog currentDialog;
private NumberPickerDialog gameSelectDialog;
private View splash;
private boolean firstFrame = true;
private volatile byte[] savedState;
private TimerTask clock;
private boolean running;

// touch state
private int downX;
private int downY;
private int downPile = -1;
private boolean moved;
private float pinchStartDistance;
private float pinchStartSpeed;
private boolean pinching;

public GameController(Context context, BaseRenderer renderer, DrawerHost drawer, Bitmap logo, Bundle savedInstanceState)
{
	super(context);
	this.renderer = renderer;
	this.drawer = drawer;
	setFocusable(true);
	setFocusableInTouchMode(true);
	setId(0x0000FFFF);
	game = new SolitaireGame(context.getResources());
	settings = new GameSettings();
	loadSavedGame();
	String language = Locale.getDefault().getLanguage();
	if(language!=null && language.length()>0)
	{
		settings.language = language;
	}
	settings.apply(this);
	session = new BaseTableView(this, game, renderer, settings, logo);
	sound = new SoundPlayer(renderer.activity, settings);
	statusView = new TextView(context);
	statusView.setTextColor(Color.WHITE);
	statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, renderer.textSize);
	statusView.setTypeface(Typeface.DEFAULT);
	statusView.setGravity(Gravity.CENTER);
	statusView.setPadding(renderer.gapSize.x, renderer.scaleValue(2), renderer.gapSize.x, 0);
}

public GameSettings getOptions()
{
	return settings;
}

/** Replaces the first occurrence of key in src by value. */
public static String replacePlaceholder(String src, String key, String value)
{
	int pos = src.indexOf(key);
	if(pos<0)
	{
		return src;
	}
	return src.substring(0, pos)+value+src.substring(pos+key.length());
}

// ------------------------------------------------------------------ persistence

private void loadSavedGame()
{
	try
	{
		FileInputStream fis = renderer.activity.openFileInput("SolitaireStore");
		try
		{
			DataInputStream in = new DataInputStream(fis);
			int version = in.readInt();
			if(version<0)
			{
				return;
			}
			settings.read(in, version);
			if(in.readBoolean())
			{
				game.loadState(in, version);
				saveState();
			}
		}
		finally
		{
			fis.close();
		}
	}
	catch(Exception ignore)
	{
	}
}

/** Keeps a copy of the game, except while cards are held. */
private void saveState()
{
	if(game.getState()==2 || game.getState()==5)
	{
		return;
	}
	try
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		game.saveState(new DataOutputStream(bytes));
		savedState = bytes.toByteArray();
	}
	catch(IOException e)
	{
		savedState = null;
	}
}

public void saveToStore()
{
	try
	{
		FileOutputStream fos = renderer.activity.openFileOutput("SolitaireStore", Context.MODE_PRIVATE);
		try
		{
			DataOutputStream out = new DataOutputStream(fos);
			out.writeInt(STORE_VERSION);
			settings.write(out);
			byte[] state = savedState;
			out.writeBoolean(state!=null);
			if(state!=null)
			{
				out.write(state);
			}
			out.flush();
		}
		finally
		{
			fos.close();
		}
	}
	catch(Exception ignore)
	{
	}
}

// ------------------------------------------------------------------ screen lifecycle

public void start()
{
	splash = drawer.getContent();
	drawer.setContent(null);
	FrameLayout layout = new FrameLayout(renderer.activity);
	layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	layout.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	if(splash!=null)
	{
		if(splash.getParent() instanceof ViewGroup)
		{
			((ViewGroup)splash.getParent()).removeView(splash);
		}
		layout.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	gameMenu = new GameMenu(renderer.activity, renderer, drawer, this);
	drawer.setContent(layout);
	drawer.setDrawer(gameMenu);
	drawer.setAnimationSequence(session.getAnimation());
	requestFocus();
	game.finishRestore();
	resume();
	refreshView();
}

public void pause()
{
	if(drawer.isOpen())
	{
		drawer.setDrawerOpen(false);
	}
	stopClock();
	session.pause();
	session.stopAnimation();
	saveState();
	saveToStore();
	onPause();
	Analytics.trackPause();
}

public void resume()
{
	onResume();
	session.resume();
	startClock();
	if(game.getState()==0)
	{
		drawer.post(new Runnable()
		{
			public void run()
			{
				openDrawerIfIdle();
			}
		});
	}
	Analytics.trackResume();
}

public void release(boolean finishing)
{
	stopClock();
	if(currentDialog!=null && currentDialog.isShowing())
	{
		currentDialog.dismiss();
	}
	sound.release();
	renderer.timer.purge();
}

public void loadAds()
{
	Analytics.loadAds();
	openDrawerIfIdle();
}

private void openDrawerIfIdle()
{
	if(game.getState()==0 && currentDialog==null && drawer.getDrawer()!=null && !drawer.isOpen())
	{
		drawer.open(true);
	}
}

/** A clock on the renderer's timer ticks the game once a second while it is played. */
private void startClock()
{
	stopClock();
	running = true;
	clock = new TimerTask()
	{
		public void run()
		{
			post(new Runnable()
			{
				public void run()
				{
					int state = game.getState();
					if(running && (state==1 || state==2))
					{
						game.tick();
						session.updateStatus();
					}
				}
			});
		}
	};
	renderer.timer.schedule(clock, 1000, 1000);
}

private void stopClock()
{
	running = false;
	if(clock!=null)
	{
		clock.cancel();
		clock = null;
	}
}

@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh)
{
	super.onSizeChanged(w, h, oldw, oldh);
	renderer.setSize(w, h);
	session.setSize(w, h);
	if(currentDialog instanceof StatsDialog)
	{
		((StatsDialog)currentDialog).resetLayout();
	}
	if(currentDialog instanceof OptionsDialog)
	{
		((OptionsDialog)currentDialog).reapplyBackground();
	}
	applyStatusBarMode(w, h);
}

/** Mode 0 hides the status bar, 2 shows it, 1 hides it in landscape only; a split window shows it. */
private void applyStatusBarMode(int w, int h)
{
	if(renderer.statusBarMode==2 || renderer.isMultiWindow() || (renderer.statusBarMode==1 && w<h))
	{
		renderer.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	else
	{
		renderer.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}

/** Rebuilds what shows the theme: the drawer bar and the table. */
public void refreshTheme()
{
	if(gameMenu!=null)
	{
		gameMenu.refreshTheme();
	}
	session.refresh();
}

void showStatus(String text)
{
	statusView.setText(text);
}

public String getStatusText()
{
	return statusView.getText().toString();
}

private void refreshView()
{
	session.updateStatus();
	if(gameMenu!=null)
	{
		gameMenu.update();
	}
	session.refresh();
}

// ------------------------------------------------------------------ GL

@Override
public void onSurfaceCreated(GL10 gl, EGLConfig config)
{
	session.surfaceCreated(gl, config);
}

@Override
public void onSurfaceChanged(GL10 gl, int w, int h)
{
	session.surfaceChanged(gl, w, h);
	// the first frame (which takes the splash away) is drawn as soon as the surface has a size
	post(new Runnable()
	{
		public void run()
		{
			session.refresh();
		}
	});
}

@Override
public void onDrawFrame(GL10 gl)
{
	session.draw(gl);
	if(firstFrame)
	{
		firstFrame = false;
		// the splash stays over the table until the first frame is drawn
		post(new Runnable()
		{
			public void run()
			{
				if(splash!=null && splash.getParent() instanceof ViewGroup && splash.getParent()==getParent())
				{
					((ViewGroup)splash.getParent()).removeView(splash);
				}
			}
		});
	}
}

@Override
public void onGlRelease()
{
	session.release();
}

// ------------------------------------------------------------------ moves

private boolean isBusy()
{
	return session.getAnimation().isRunning();
}

/** Puts held cards back: selecting again lifts deeper until none can move, then returns them all. */
private void cancelSelection()
{
	int pile = game.getSelectedPile();
	for(int i=0; i<60 && game.getState()==2; i++)
	{
		game.selectPile(pile, false);
	}
	refreshView();
}

/** Whether the held cards may go to target. */
private boolean canDrop(int target)
{
	CardPile moves = game.getMoves();
	CardLocation move = new CardLocation(0, 0, 0);
	for(int i=0; i<moves.size(); i++)
	{
		moves.get(i, move);
		if(move.to==target)
		{
			return true;
		}
	}
	return false;
}

/** The target a tap sends the held cards to: a foundation first, else the first column. */
private int bestTarget()
{
	CardPile moves = game.getMoves();
	CardLocation move = new CardLocation(0, 0, 0);
	int best = -1;
	for(int i=0; i<moves.size(); i++)
	{
		moves.get(i, move);
		if(move.to>=2 && move.to<=5)
		{
			return move.to;
		}
		if(best<0)
		{
			best = move.to;
		}
	}
	return best;
}

/** Tap on the stock: turns one or three cards, or turns the waste back within the pass limit. */
private void turnStock()
{
	if(game.getState()!=1)
	{
		return;
	}
	int waste = game.getTableau().get(1).size();
	game.selectPile(0, false);
	if(game.getState()==5)
	{
		sound.play(SoundPlayer.TURN_STOCK);
		session.animateMove(0, 1, new Done()
		{
			void run()
			{
				game.moveToFoundation(1);
				finishMove();
			}
		});
		return;
	}
	if(waste>0 && game.getTableau().get(1).size()==0)
	{
		sound.play(SoundPlayer.RECYCLE);
	}
	saveState();
	refreshView();
}

/**
 * Tap on a pile: turns the face-down card of an empty column, or sends the cards that can move to
 * their best target.
 */
private void tapPile(int pile)
{
	if(pile<0 || game.getState()!=1)
	{
		return;
	}
	if(pile==0)
	{
		turnStock();
		return;
	}
	game.selectPile(pile, false);
	if(game.getState()==5)
	{
		flip(pile);
		return;
	}
	if(game.getState()!=2)
	{
		refreshView();
		return;
	}
	int target = bestTarget();
	if(target<0)
	{
		cancelSelection();
		return;
	}
	moveHeld(target);
}

/** Drops the held cards on target with the move animation, then plays the follow-ups. */
private void moveHeld(final int target)
{
	sound.play(SoundPlayer.GET);
	session.animateMove(game.getSelectedPile(), target, new Done()
	{
		void run()
		{
			game.moveToFoundation(target);
			sound.play(target>=2 && target<=5 ? SoundPlayer.COLLECT : SoundPlayer.PUT);
			finishMove();
		}
	});
}

/** Turns the face-down card the model holds (state 5) onto its empty column. */
private void flip(final int pile)
{
	sound.play(SoundPlayer.FLIP);
	session.animateMove(pile, pile, new Done()
	{
		void run()
		{
			game.moveToFoundation(pile);
			finishMove();
		}
	});
}

/** After a forward move: a win ends play; otherwise face-down cards turn and safe cards go up. */
private void finishMove()
{
	if(game.getState()==3)
	{
		onWin();
		return;
	}
	autoMove();
}

private void autoMove()
{
	ColumnSet tableau = game.getTableau();
	for(int p=6; p<=12; p++)
	{
		if(tableau.get(p).size()==0 && tableau.get(p+7).size()>0)
		{
			game.selectPile(p, false);
			if(game.getState()==5)
			{
				flip(p);
				return;
			}
		}
	}
	if(settings.autoPlayEnabled)
	{
		int[] sources = {1, 6, 7, 8, 9, 10, 11, 12};
		CardLocation move = new CardLocation(0, 0, 0);
		for(int i=0; i<sources.length; i++)
		{
			CardPile found = game.findTableauMoves(sources[i]);
			if(found.size()>0)
			{
				found.get(0, move);
				game.selectPile(sources[i], false);
				if(game.getState()==2 && game.getStock().size()==1 && canDrop(move.to))
				{
					moveHeld(move.to);
					return;
				}
				if(game.getState()==2)
				{
					cancelSelection();
				}
			}
		}
	}
	saveState();
	refreshView();
}

/** Takes back the current move (and a card turn before it). */
private void undo()
{
	final CardLocation move = game.getCurrentMove();
	if(game.getState()!=1 || move==null)
	{
		refreshView();
		return;
	}
	game.selectPile(move.to, true);
	session.animateMove(move.to, move.from, new Done()
	{
		void run()
		{
			game.moveToFoundation(move.from);
			sound.play(SoundPlayer.PUT);
			CardLocation previous = game.getCurrentMove();
			if(move.from==move.to && previous!=null)
			{
				// a card turn is taken back together with the move that uncovered it
				undo();
				return;
			}
			saveState();
			refreshView();
		}
	});
}

/** Plays the next move of the history again; a card turn after it follows. */
private void redo()
{
	final CardLocation move = game.getRedoMove();
	if(game.getState()!=1 || move==null)
	{
		refreshView();
		return;
	}
	if(move.from==1 && move.to==0)
	{
		// the waste turned back to the stock
		game.selectPile(0, false);
		redone();
		return;
	}
	if(move.from==move.to)
	{
		game.selectPile(move.from, false);
	}
	else if(move.from==0)
	{
		game.selectPile(0, false);
	}
	else
	{
		for(int i=0; i<60; i++)
		{
			game.selectPile(move.from, false);
			if(game.getState()==2 && game.getStock().peek()==move.card)
			{
				break;
			}
		}
		if(game.getState()!=2 || game.getStock().peek()!=move.card)
		{
			cancelSelection();
			return;
		}
	}
	session.animateMove(move.from, move.to, new Done()
	{
		void run()
		{
			game.moveToFoundation(move.to);
			sound.play(SoundPlayer.PUT);
			redone();
		}
	});
}

private void redone()
{
	if(game.getState()==3)
	{
		onWin();
		return;
	}
	CardLocation next = game.getRedoMove();
	if(next!=null && next.from==next.to)
	{
		redo();
		return;
	}
	saveState();
	refreshView();
}

private void showHints()
{
	if(game.getState()!=1)
	{
		return;
	}
	CardPile hints = game.getHints();
	if(hints.size()==0)
	{
		showDialog(settings.strings.noMovesNotice(), DIALOG_CLOSED);
		return;
	}
	session.animateHints(hints, 0, new Done()
	{
		void run()
		{
			refreshView();
		}
	});
}

/** Deals a new game: the number given, or a random (solvable when asked) one for 0. */
private void startNewDeal(int gameNumber)
{
	game.resetGame();
	settings.apply(this);
	game.newGame(true, gameNumber);
	dealt();
}

private void dealt()
{
	Analytics.setBetweenGames(false);
	if(drawer.isOpen())
	{
		drawer.close();
	}
	saveState();
	sound.play(SoundPlayer.DEAL);
	refreshView();
	session.animateDeal(new Done()
	{
		void run()
		{
			refreshView();
		}
	});
}

private void onWin()
{
	sound.play(SoundPlayer.VICTORY);
	Analytics.setBetweenGames(true);
	saveState();
	saveToStore();
	refreshView();
	String text = replacePlaceholder(settings.strings.wonNotice(), "\u0001", BaseTableView.formatNumber(game.getScore(), game.getDifficulty()));
	text = replacePlaceholder(text, "\u0002", BaseTableView.formatTime(game.getMoveCount(), false));
	showDialog(text, DIALOG_CLOSED, NEW_GAME_CONFIRMED, settings.strings.changeGameLabel(), DIALOG_CLOSED, settings.strings.closeLabel());
}

/** A callback that finishes the same way whether the animation ends or is stopped. */
private abstract class Done implements AnimationSequence.Callback
{
	abstract void run();

	public void onComplete(AnimationSequence s)
	{
		run();
	}

	public void onAbort(AnimationSequence s)
	{
		run();
	}
}

// ------------------------------------------------------------------ commands

public void onCommand(int id, View source)
{
	if(isBusy() && id!=401 && id!=501 && id!=301 && id!=DIALOG_CLOSED)
	{
		return;
	}
	if(currentDialog!=null && !currentDialog.isShowing())
	{
		// a menu closed by its own choice reports only that choice
		currentDialog = null;
	}
	switch(id)
	{
	case DIALOG_CLOSED:
	case 401:
	case 501:
		refreshView();
		openDrawerIfIdle();
		break;
	case 301:
		currentDialog = null;
		saveState();
		refreshView();
		break;
	case NEW_GAME_CONFIRMED:
		currentDialog = null;
		startNewDeal(0);
		break;
	case 402:
		if(game.getState()!=0 && game.getState()!=3 && settings.confirmMovesEnabled)
		{
			showDialog(settings.strings.newGameNotice(), DIALOG_CLOSED, NEW_GAME_CONFIRMED, settings.strings.yesLabel(), DIALOG_CLOSED, settings.strings.noLabel());
			break;
		}
		startNewDeal(0);
		break;
	case 405:
		gameSelectDialog = new NumberPickerDialog(renderer.activity, renderer, this);
		gameSelectDialog.show();
		break;
	case 502:
		int number = gameSelectDialog.getSelectedValue();
		if(settings.soundEnabled && settings.boardHeight!=2 && !game.hasSolutionBit(number, settings.boardWidth))
		{
			showDialog(replacePlaceholder(settings.strings.notSolvableNotice(), "\u0001", String.valueOf(number)), DIALOG_CLOSED);
			break;
		}
		settings.nextGameNumber = number;
		startNewDeal(number);
		break;
	case 404:
		if(game.getState()!=0)
		{
			game.newGame(false, 0);
			dealt();
		}
		break;
	case 400:
		if(game.getState()==0)
		{
			break;
		}
		if(game.getState()!=3 && settings.confirmMovesEnabled)
		{
			showDialog(settings.strings.quitGameNotice(), DIALOG_CLOSED, QUIT_CONFIRMED, settings.strings.yesLabel(), DIALOG_CLOSED, settings.strings.noLabel());
			break;
		}
		// fall through: quit without asking
	case QUIT_CONFIRMED:
		currentDialog = null;
		game.resetGame();
		settings.apply(this);
		saveState();
		refreshView();
		openDrawerIfIdle();
		break;
	case 403:
		renderer.activity.finish();
		break;
	case 499:
		currentDialog = new SwitchGameDialog(renderer.activity, renderer, this, 401);
		currentDialog.show();
		break;
	case 102:
		currentDialog = new ActionMenuDialog(renderer.activity, renderer, this);
		currentDialog.show();
		Analytics.trackNewGameDialog();
		break;
	case 106:
		currentDialog = new OptionsDialog(renderer.activity, this);
		currentDialog.show();
		break;
	case 107:
		currentDialog = new StatsDialog(renderer.activity, this);
		currentDialog.show();
		break;
	case 201:
		currentDialog = null;
		settings.apply(this);
		saveState();
		saveToStore();
		refreshTheme();
		refreshView();
		break;
	case 108:
		showHints();
		break;
	case 118:
		undo();
		break;
	case 119:
		redo();
		break;
	case 109:
		showDialog(settings.strings.helpText(), DIALOG_CLOSED, ABOUT, settings.strings.aboutLabel(), DIALOG_CLOSED, settings.strings.closeLabel());
		break;
	case ABOUT:
		showDialog(replacePlaceholder(settings.strings.aboutText(), "\u0001", getVersion()), DIALOG_CLOSED);
		break;
	default:
		break;
	}
}

private String getVersion()
{
	try
	{
		PackageInfo info = renderer.activity.getPackageManager().getPackageInfo(renderer.activity.getPackageName(), 0);
		return info.versionName==null ? "" : info.versionName;
	}
	catch(Exception e)
	{
		return "";
	}
}

/** Shares statistics: 0 Facebook, 1 Twitter, 2 e-mail (HTML text), 4 any app that takes text. */
public void publishShare(int type, String subject, String text)
{
	try
	{
		Intent intent;
		switch(type)
		{
		case 0:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?quote="+URLEncoder.encode(text, "UTF-8")));
			break;
		case 1:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="+URLEncoder.encode(text, "UTF-8")));
			break;
		case 2:
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
			break;
		default:
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setType("text/plain");
			break;
		}
		renderer.activity.startActivity(Intent.createChooser(intent, settings.strings.shareSelectTitle()));
		Analytics.recordShare();
	}
	catch(Exception ignore)
	{
	}
}

// ------------------------------------------------------------------ dialogs

private void showDialog(String message, int cancelId)
{
	showDialog(message, cancelId, DIALOG_CLOSED, settings.strings.closeLabel(), -1, null);
}

/**
 * A message with one or two buttons; a button sends its id, any other dismissal cancelId.
 */
private void showDialog(String message, final int cancelId, int firstId, String firstLabel, int secondId, String secondLabel)
{
	currentDialog = new MessageDialog(message, cancelId, firstId, firstLabel, secondId, secondLabel);
	currentDialog.show();
}

private class MessageDialog extends Dialog implements View.OnClickListener
{
	private final int cancelId;
	private boolean chosen;

	MessageDialog(String message, int cancelId, int firstId, String firstLabel, int secondId, String secondLabel)
	{
		super(renderer.activity, (renderer.window.getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)==0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen);
		this.cancelId = cancelId;
		LinearLayout content = new LinearLayout(renderer.activity);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(renderer.activity);
		label.setId(598);
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, renderer.iconMargin);
		label.setText(message);
		label.setGravity(Gravity.CENTER);
		label.setPadding(renderer.gapSize.x, renderer.gapSize.y, renderer.gapSize.x, renderer.gapSize.y);
		label.setBackgroundDrawable(new PaintDrawable(0));
		// a long text scrolls within two thirds of the screen, so the buttons stay in view
		ScrollView scroll = new ScrollView(renderer.activity)
		{
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				int limit = renderer.screenSize.height*2/3;
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
			}
		};
		scroll.addView(label);
		content.addView(scroll);
		LinearLayout buttons = new LinearLayout(renderer.activity);
		buttons.setGravity(Gravity.CENTER);
		addButton(buttons, firstId, firstLabel);
		if(secondLabel!=null)
		{
			addButton(buttons, secondId, secondLabel);
		}
		content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		BorderedFrame frame = new BorderedFrame(renderer.activity, renderer);
		frame.addView(content);
		LinearLayout layout = new LinearLayout(renderer.activity);
		layout.setGravity(Gravity.CENTER);
		layout.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				if(!chosen)
				{
					onCommand(MessageDialog.this.cancelId, null);
				}
			}
		});
	}

	private void addButton(LinearLayout buttons, int id, String text)
	{
		Button button = new Button(renderer.activity);
		button.setId(id==0 ? 599 : id+600);
		button.setTag(id);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, renderer.iconMargin);
		button.setBackgroundDrawable(new ButtonBackground(renderer, 0x3F000000, 0x5F000000, 0x7F000000));
		button.setPadding(renderer.gapSize.x, renderer.gapSize.y, renderer.gapSize.x, renderer.gapSize.y);
		button.setSingleLine();
		button.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(renderer.gapSize.x, renderer.gapSize.y, renderer.gapSize.x, renderer.gapSize.y);
		buttons.addView(button, params);
	}

	public void onClick(View v)
	{
		chosen = true;
		dismiss();
		currentDialog = null;
		onCommand((Integer)v.getTag(), v);
	}
}

// ------------------------------------------------------------------ touch and keys

private static float distance(MotionEvent event)
{
	float dx = event.getX(0)-event.getX(1);
	float dy = event.getY(0)-event.getY(1);
	return (float)Math.sqrt(dx*dx+dy*dy);
}

@Override
public boolean onTouchEvent(MotionEvent event)
{
	int x = (int)event.getX();
	int y = (int)event.getY();
	switch(event.getActionMasked())
	{
	case MotionEvent.ACTION_DOWN:
		downX = x;
		downY = y;
		downPile = isBusy() ? -1 : session.pileAt(x, y);
		moved = false;
		pinching = false;
		session.setCursorHidden(true);
		return true;
	case MotionEvent.ACTION_POINTER_DOWN:
		if(event.getPointerCount()==2)
		{
			// a second finger zooms the table instead
			pinching = true;
			pinchStartDistance = distance(event);
			pinchStartSpeed = session.getSpeed();
			if(session.isDragging())
			{
				session.endDrag();
				cancelSelection();
			}
		}
		return true;
	case MotionEvent.ACTION_MOVE:
		if(pinching && event.getPointerCount()>=2)
		{
			session.setSpeed(pinchStartSpeed+(distance(event)-pinchStartDistance)/Math.max(1, getWidth()/2));
			return true;
		}
		if(!moved && Math.abs(x-downX)+Math.abs(y-downY)>renderer.scaleValue(8))
		{
			moved = true;
			if(downPile>0 && game.getState()==1)
			{
				game.selectPile(downPile, false);
				if(game.getState()==2)
				{
					session.startDrag(downX, downY);
				}
				else if(game.getState()==5)
				{
					flip(downPile);
				}
			}
		}
		if(session.isDragging())
		{
			session.dragTo(x, y);
		}
		return true;
	case MotionEvent.ACTION_UP:
		if(pinching)
		{
			pinching = false;
			return true;
		}
		if(session.isDragging())
		{
			int target = session.pileAt(x, y);
			if(target>=0 && target!=game.getSelectedPile() && canDrop(target))
			{
				game.moveToFoundation(target);
				session.endDrag();
				sound.play(target>=2 && target<=5 ? SoundPlayer.COLLECT : SoundPlayer.PUT);
				finishMove();
			}
			else
			{
				session.endDrag();
				cancelSelection();
			}
			return true;
		}
		if(!moved && game.getState()==0)
		{
			// the table shows only the logo: a tap brings up the drawer
			drawer.open(true);
		}
		else if(!moved && !isBusy())
		{
			tapPile(downPile);
		}
		return true;
	case MotionEvent.ACTION_CANCEL:
		if(session.isDragging())
		{
			session.endDrag();
			cancelSelection();
		}
		return true;
	}
	return true;
}

/** The D-pad cursor: top row stock, waste, foundations; bottom row the columns. */
private void moveCursor(int keyCode)
{
	int pile = session.getCursorPile();
	if(session.isCursorHidden())
	{
		session.setCursorHidden(false);
		return;
	}
	boolean topRow = pile<6;
	switch(keyCode)
	{
	case KeyEvent.KEYCODE_DPAD_LEFT:
		pile = topRow ? (pile+5)%6 : 6+(pile-6+6)%7;
		break;
	case KeyEvent.KEYCODE_DPAD_RIGHT:
		pile = topRow ? (pile+1)%6 : 6+(pile-6+1)%7;
		break;
	case KeyEvent.KEYCODE_DPAD_UP:
		if(!topRow)
		{
			int slot = pile-6;
			pile = slot<=1 ? slot : (slot==2 ? 1 : slot-1);
		}
		break;
	case KeyEvent.KEYCODE_DPAD_DOWN:
		if(topRow)
		{
			pile = 6+(pile<=1 ? pile : pile+1);
		}
		break;
	}
	session.setCursorPile(pile);
}

/** Centre on the cursor: like a tap while nothing is held; with cards held, drops them there. */
private void pressCursor()
{
	int pile = session.getCursorPile();
	session.setCursorHidden(false);
	if(game.getState()==1)
	{
		if(pile==0)
		{
			turnStock();
			return;
		}
		game.selectPile(pile, false);
		if(game.getState()==5)
		{
			flip(pile);
		}
		refreshView();
	}
	else if(game.getState()==2)
	{
		if(pile==game.getSelectedPile())
		{
			// lift deeper, or put everything back
			game.selectPile(pile, false);
			refreshView();
		}
		else if(canDrop(pile))
		{
			moveHeld(pile);
		}
		else
		{
			cancelSelection();
		}
	}
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
	if(isBusy())
	{
		return true;
	}
	switch(keyCode)
	{
	case KeyEvent.KEYCODE_BACK:
		if(game.getState()==0)
		{
			renderer.activity.finish();
		}
		else if(game.getState()==2)
		{
			cancelSelection();
		}
		else
		{
			undo();
		}
		return true;
	case KeyEvent.KEYCODE_MENU:
		return false;
	case KeyEvent.KEYCODE_DPAD_LEFT:
	case KeyEvent.KEYCODE_DPAD_RIGHT:
	case KeyEvent.KEYCODE_DPAD_UP:
	case KeyEvent.KEYCODE_DPAD_DOWN:
		if(game.getState()==0)
		{
			return false;
		}
		if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN && session.getCursorPile()>=6 && !session.isCursorHidden())
		{
			// below the columns is the drawer
			drawer.open(true);
			return true;
		}
		moveCursor(keyCode);
		return true;
	case KeyEvent.KEYCODE_DPAD_CENTER:
	case KeyEvent.KEYCODE_ENTER:
		if(game.getState()==0)
		{
			drawer.open(true);
			return true;
		}
		pressCursor();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event)
{
	if(keyCode==KeyEvent.KEYCODE_MENU)
	{
		return false;
	}
	return true;
}
}
