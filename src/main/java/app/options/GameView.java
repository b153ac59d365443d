package app.options;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvora.patience.ads.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.anim.AnimationSequence;
import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.anim.ButtonFrame;
import app.anim.CheckRow;
import app.anim.CommandListener;
import app.anim.DrawerHost;
import app.anim.SequencedViewAnimator;
import app.ads.Callbacks;
import app.analytics.Analytics;
import app.game.CommandBar;
import app.gl.GlRenderSurfaceView;
import app.model.BaseRenderer;
import app.model.Offset;
import app.model.Size;
import app.strings.Strings;
import launch.AppScreen;
import launch.SwitchGameDialog;

public class GameView extends GlRenderSurfaceView implements CommandListener, AppScreen {
	public final BaseRenderer host;
	
	private Offset pressedPoint = new Offset(-1, -1);
	private int controlType;
	private Vector touchQueue;
	public Dialog currentDialog;
	
	public final YukonGame model;
	private final GameOptions options;
	public final BaseTableView board;
	private final SoundPlayer sound;
	public GameMenu gameMenu;
	
	public final DrawerHost drawer;
	private int stateOnKeyDown;
	private int gestureState;
	private float pinchStartDistance;
	private float pinchStartZoom;
	private long pinchStartTime;
	private long pointerPressedTime;
	private boolean quickTap;
	private long lastPressTime;
	
	private volatile byte [] savedState;
	private Thread networkThread;
	private GameNumberDialog gameSelectDialog;
	
	private int pendingAction;
	private boolean multiTouch;
	private TimerTask idleTask;
	private boolean firstFrame = true;

	public GameView(Context context, BaseRenderer host, DrawerHost drawer, Bitmap tiles, Bundle extras) {
		super(context);
		this.host = host;
		this.drawer = drawer;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setId(0x0000FFFF);
		controlType = 1;
		touchQueue = new Vector(3);
		model = new YukonGame(context.getResources());
		options = new GameOptions();
		int stateType = loadSavedGame();
		
		if (stateType == 0 || stateType == 1)
			model.startNewGame();
		
		String locale = Locale.getDefault().getLanguage();
		
		if (null != locale && locale.length() > 0)
			options.language = locale;
		
		options.apply(this);
		board = new GameTableView(this, model, host, options, tiles);
		drawer.setAnimationSequence(board.getAnimation());
		sound = new SoundPlayer(host.activity, this, options);
		stateOnKeyDown = model.getState();
	}
	
	private void reportSolvableGames()
	{
		// Reporting is switched off after 2017.
		if (Calendar.getInstance().get(Calendar.YEAR) > 2017)
			return;
		
		final int gameNumber = model.getDeck().getGameNumber();
		final int solvedGameType = model.getGameType();
		
		if (gameNumber == 0)
			return;
		
		int numOfSolitaires = 0;
		
		for (int i = gameNumber; i != 0; i = i >>> 1)
		{
			if ((i & 1) != 0)
				numOfSolitaires++;
		}

		StringBuffer buffer = new StringBuffer();
		
		buffer.append(1);
		buffer.append(" ");
		buffer.append(solvedGameType);
		buffer.append(" ");
		buffer.append(gameNumber);
		buffer.append(" ");
		buffer.append(numOfSolitaires + solvedGameType);
		Vector history = model.getHistory();
		buffer.append(" ");
		buffer.append(history.size());

		for (int i = 0; i < history.size(); i++)
		{
			Move move = (Move) history.elementAt(i);

			buffer.append(" ");
			buffer.append(move.fromPile);
			buffer.append(" ");
			buffer.append(move.toPile);
			buffer.append(" ");
			buffer.append(move.card);
		}
		
		final String data = buffer.toString();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection connection = null;
				OutputStreamWriter osw = null;
				
				try {
					connection = (HttpURLConnection) new URL("http://m.cardgame.example/solvable_games.jsp").openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("User-Agent", host.buildUserAgent());
					
					String params = URLEncoder.encode(data, "UTF-8");

					osw = new OutputStreamWriter(connection.getOutputStream());
					osw.write("yukgames=" + params);
					osw.flush();
					connection.getResponseCode();
				} catch (Exception e) {
				} finally {
					if (osw != null)
						try {
							osw.close();
						} catch (Exception e) {}

					if (connection != null)
						try {
							connection.disconnect();
						} catch (Exception e) {}
				}
			}
		}).start();
	}
	
	private void reportRate(boolean hasRated) {
		Date date = new Date();
		long dateCode = date.getTime();
		int checkSum = 0;
		
		for (long i = dateCode; i != 0; i = i >>> 1)
		{
			if ((i & 0x0000000000000001L) != 0)
				++checkSum;
		}
		
		final String uri = "http://m.cardgame.example/rate.jsp";
		final String params = "" + 1 + " " + dateCode + " " + GameView.this.getVersion() + " " + (hasRated ? 1 : 0) + " " + checkSum;

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection connection = null;
				OutputStreamWriter osw = null;
				
				try {
					connection = (HttpURLConnection) new URL(uri).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("User-Agent", host.buildUserAgent());
					
					String token = URLEncoder.encode(params, "UTF-8");

					osw = new OutputStreamWriter(connection.getOutputStream());
					osw.write("yukonRate=" + token);
					osw.flush();
					connection.getResponseCode();
				} catch (Exception e) {
				} finally {
					if (osw != null)
						try {
							osw.close();
						} catch (Exception e) {}

					if (connection != null)
						try {
							connection.disconnect();
						} catch (Exception e) {}
				}
			}
		}).start();
	}
	
	private void finishMove() {
		if (model.getState() != 2)
			return;

		int fromPile = model.getSelectedPile();
		
		board.setCursorHidden(true);

		int toPile = board.getCursorPile();
		
		model.moveFromPile(toPile);
		board.invalidatePile(toPile);

		if (model.getPiles().getPile(toPile).getSegmentCount() == 0)
			board.invalidatePile(fromPile);
		else
			fromPile = toPile;

		stateOnKeyDown = 1;

		if (model.getState() == 1 && controlType == 0) {
			sound.play(2);

			if (model.getPiles().getPile(toPile).getSegmentCount() == 0)
				sound.play(5);
		}

		autoMove(fromPile);
	}
	
	private void playWasteMove() {
		if (model.getState() == 1) {
			final Move move = model.getNextMove();
			
			if (move == null)
				return;
			
			final int fromPile = move.fromPile;
			final int toPile = move.toPile;
			
			board.setCursorPile(fromPile);
			
			while (true)
			{
				model.selectPile(fromPile, false);
				
				if (model.getHolding().baseCard() == move.card)
					break;
			}
			
			board.invalidatePile(fromPile);
			
			AnimationSequence.Callback callback = new AnimationSequence.Callback() {
				
				@Override
				public void onAbort(AnimationSequence animation) {
				}
				
				@Override
				public void onComplete(AnimationSequence animation) {
					model.moveFromPile(toPile);
					board.invalidatePile(toPile);
					board.invalidatePile(fromPile);
					board.setCursorPile(toPile);
					
					if (model.getPiles().getPile(toPile).getSegmentCount() == 0)
						sound.play(5);
					
					if (model.getState() == 1) {
						Move nextMove = model.getNextMove();
						
						if (nextMove != null && nextMove.fromPile == nextMove.toPile && model.getPiles().getPile(nextMove.fromPile).getSegmentCount() == 1) {
							playWasteMove();
							return;
						}
					}

					if (model.getPiles().getPile(toPile).getSegmentCount() == 0) {
						int leftIndex = findCardIndex(fromPile, 11, 1);
						int rightIndex = findCardIndex(fromPile, 3, -1);
						int newIndex;

						if (leftIndex == 100 || rightIndex == 100) {
							if (leftIndex == 100) {
								if (rightIndex == 100)
									newIndex = findPlayableIndex(10, -1, -1);
								else
									newIndex = rightIndex;
							} else
								newIndex = leftIndex;
						} else {
							if (leftIndex - fromPile > fromPile - rightIndex)
								newIndex = rightIndex;
							else
								newIndex = leftIndex;
						}

						board.setCursorPile(newIndex);
					}

					board.updateStatus();
					board.refresh();
					GameView.this.saveState();
					GameView.this.refreshView();
					gameMenu.update();
				}
			};
			
			if (options.showHints) {
				board.animateMove(fromPile, toPile, false, callback);
				return;
			}
			
			if (model.getState() != 5 || fromPile != toPile)
				sound.play(2);
			
			callback.onComplete(null);
		}
	}
	
	public static String replaceFirst(String source, String from, String to) {
        int pos = source.indexOf(from);

        if (pos < 0)
        	return source;
        
        return source.substring(0, pos) + to + source.substring(pos + from.length());
	}

	private int findPlayableIndex(int i, int end, int increment) {
		for (; i != end; i += increment) {
			Pile pile = model.getPiles().getPile(i);

			if (pile.size() > 0)
				return i;

			if (pile.getSegmentCount() == 1 && model.getPiles().getPile(i + 7).size() > 0)
				return i;
		}

		return 100;
	}
	
	private void startNewGame(boolean randomize, int gameNumber) {
		model.deal(randomize, gameNumber);
		board.setCursorHidden(true);
		idleTask = null;
		saveState();
		
		AnimationSequence.Callback callback = new AnimationSequence.Callback() {
			@Override
			public void onAbort(AnimationSequence animation) {
			}
			
			@Override
			public void onComplete(AnimationSequence animation) {
				int newIndex = findPlayableIndex(10, 0, -1);
				
				board.setCursorPile(newIndex);
				board.setCursorHidden(controlType == 1);
				board.resetTable();
				refreshView();
			}
		};

		if (options.soundOn)
			board.animateDeal(callback);
		else
			callback.onComplete(null);
	}
	
	private void playSelectedStack() {
		int state = model.getState();
		
		if (state == 1) {
			Move move = model.getCurrentMove();

			if (move == null)
				return;
			
			final int fromPile = move.toPile;
			final int toPile = move.fromPile;
			board.setCursorPile(fromPile);
			model.selectPile(fromPile, true);
			board.invalidatePile(fromPile);
			
			final boolean again = model.getState() == 5 && fromPile == toPile;
			
			AnimationSequence.Callback callback = new AnimationSequence.Callback() {
				
				@Override
				public void onAbort(AnimationSequence animation) {
				}
				
				@Override
				public void onComplete(AnimationSequence animation) {
					model.moveFromPile(toPile);
					board.invalidatePile(toPile);
					board.invalidatePile(fromPile);
					board.setCursorPile(toPile);
					board.updateStatus();
					board.refresh();
					GameView.this.saveState();
					
					if (again)
						playSelectedStack();
					else {
						GameView.this.refreshView();
						gameMenu.update();
					}
				}
			};
			
			if (options.showHints)
				board.animateMove(fromPile, toPile, true, callback);
			else {
				if (again == false)
					sound.play(2);
				
				callback.onComplete(null);
			}
		} else if (state == 2) {
			final int selectedPile = model.getSelectedPile();
			int cursorPile = board.getCursorPile();
			
			AnimationSequence.Callback callback = new AnimationSequence.Callback() {
				
				@Override
				public void onAbort(AnimationSequence animation) {
				}
				
				@Override
				public void onComplete(AnimationSequence animation) {
					board.setCursorPile(selectedPile);
					
					if (model.getPiles().getPile(selectedPile).getSegmentCount() == 1)
						while (model.getState() != 1)
							model.selectPile(selectedPile, false);
					else
						model.moveFromPile(selectedPile);

					board.invalidatePile(selectedPile);
					board.setCursorHidden(controlType == 1);
					board.refresh();
					GameView.this.refreshView();
				}
			};
			
			if (options.showHints && cursorPile != selectedPile)
				board.animateMove(cursorPile, selectedPile, false, callback);
			else {
				sound.play(2);
				callback.onComplete(null);
			}
		}
	}
	
	private void saveState() {
		if (model.getState() != 2 && model.getState() != 5) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				
				model.save(dos);
				savedState = baos.toByteArray();
			} catch (IOException e) {
				savedState = null;
			}
		}
	}
	
	private void autoMove(int fromPile) {
		final int resumePile = fromPile;
		
		board.updateStatus();
		
		for (int i = 4; i < 11; ++i) {
			if (model.getPiles().getPile(i).size() == 0 && model.getPiles().getPile(i + 7).size() > 0) {
				board.setCursorPile(i);
				model.selectPile(i, false);
				board.invalidatePile(i);
				
				final int nextFromPile = i;
				
				AnimationSequence.Callback callback = new AnimationSequence.Callback() {
					
					@Override
					public void onAbort(AnimationSequence animation) {
					}
					
					@Override
					public void onComplete(AnimationSequence animation) {
						model.moveFromPile(nextFromPile);
						board.invalidatePile(nextFromPile);
						autoMove(resumePile);
					}
				};
				
				if (options.showHints)
					board.animateMove(i, i, false, callback);
				else
					callback.onComplete(null);
				
				return;
			}
		}
		
		if (options.saveOnExit) {
			for (int i = 4; i < 11; ++i) {
				MoveList moves = model.findMovesFromPile(i);
				
				if (moves.getCount() > 0) {
					Move bestMove = new Move(0, 0, 0);
					
					moves.getMoveAt(0, bestMove);
					
					board.setCursorPile(i);
					model.selectPile(i, false);
					board.invalidatePile(i);
					
					final int nextFromPile = bestMove.toPile;
					final int nextToPile = i;
					
					AnimationSequence.Callback callback = new AnimationSequence.Callback() {

						@Override
						public void onAbort(AnimationSequence animation) {
						}
						
						@Override
						public void onComplete(AnimationSequence animation) {
							model.moveFromPile(nextFromPile);
							board.invalidatePile(nextFromPile);
							board.invalidatePile(nextToPile);
							
							if (model.getPiles().getPile(nextFromPile).getSegmentCount() == 0)
								sound.play(5);

							autoMove(resumePile);
						}
					};
					
					if (options.showHints)
						board.animateMove(i, bestMove.toPile, false, callback);
					else
						callback.onComplete(null);
					
					return;
				}
			}
		}
		
		if (fromPile < 4) {
			int newFromPile = fromPile + 4;
			
			if (fromPile >= 0)
				newFromPile += 1;

			fromPile = newFromPile;
		}

		int leftIndex = findCardIndex(fromPile, 11, 1);
		int rightIndex = findCardIndex(fromPile, 3, -1);
		int newIndex;

		if (leftIndex == 100 || rightIndex == 100) {
			if (leftIndex == 100) {
				if (rightIndex == 100)
					newIndex = findPlayableIndex(10, -1, -1);
				else
					newIndex = rightIndex;
			} else
				newIndex = leftIndex;
		} else {
			if (leftIndex - fromPile > fromPile - rightIndex)
				newIndex = rightIndex;
			else
				newIndex = leftIndex;
		}

		board.setCursorPile(newIndex);
		
		if (controlType == 0)
			board.setCursorHidden(false);

		saveState();
		board.updateStatus();
		board.repaint();
		refreshView();
	}
	
	private void checkForUpdate() {
		SharedPreferences prefs = host.activity.getPreferences(0);
		long checkTime = prefs.getLong("updateCheckTime", System.currentTimeMillis());
		boolean hasUpdate = prefs.getBoolean("updateAvailable", false) & prefs.getInt("updateAppVersion", 0) == getVersionCode();
		
		if (checkTime > System.currentTimeMillis()) {
			if (hasUpdate) {
				boolean isMandatory = prefs.getBoolean("updateMandatory", false);
				String version = prefs.getString("updateVersion", null);
				String url = prefs.getString("updateURL", null);
				
				if (version == null || url == null) {
					SharedPreferences.Editor edit = prefs.edit();
					
					edit.putLong("updateCheckTime", System.currentTimeMillis());
					edit.putBoolean("updateAvailable", false);
					edit.commit();

					checkForUpdate();
					return;
				}
				
				createUpdateDialog(version, isMandatory, url).show();
			}

			Log.i("UpdateCheck", "Scheduled at: " + new Date(checkTime).toString());
			return;
		}
		
		Thread updateThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStream is = null;
				
				try {
					String packageName = GameView.this.host.activity.getPackageName();
					int appVersionCode = getVersionCode();
					int apiLevel = Build.VERSION.SDK_INT;
					
					connection = (HttpURLConnection) new URL("https://m.cardgame.example/checkupdate/" + packageName + "?vCode=" + appVersionCode + "&api=" + apiLevel).openConnection();
					connection.setRequestMethod("GET");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("User-Agent", host.buildUserAgent());
					
					int responseCode = connection.getResponseCode();
					
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = connection.getInputStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String line = br.readLine();
						
						br.close();
						
						final Calendar next = Calendar.getInstance();
						
						next.add(Calendar.DAY_OF_YEAR, 7);
						Log.i("UpdateCheck", "Next check scheduled at: " + next.getTime().toString());
						
						StringTokenizer st = new StringTokenizer(line, " ");
						int status = Integer.parseInt(st.nextToken());
						
						if (status == 1) {
							final String version = st.nextToken();
							final boolean isMandatory = Integer.parseInt(st.nextToken()) == 1;
							final String url = st.nextToken();
							SharedPreferences.Editor edit = host.activity.getPreferences(0).edit();
							
							edit.putLong("updateCheckTime", next.getTimeInMillis());
							edit.putBoolean("updateAvailable", true);
							edit.putBoolean("updateMandatory", isMandatory);
							edit.putString("updateVersion", version);
							edit.putString("updateURL", url);
							edit.putInt("updateAppVersion", appVersionCode);
							edit.commit();
							Log.i("UpdateCheck", "New version (" + version + ") available at: " + url);
						} else if (status == 0) {
							SharedPreferences.Editor edit = host.activity.getPreferences(0).edit();
							
							edit.putLong("updateCheckTime", next.getTimeInMillis());
							edit.putBoolean("updateAvailable", false);
							edit.commit();
							Log.i("UpdateCheck", "No update");
						}
					} else {
						Log.i("UpdateCheck", "Server error");
					}
				} catch (Exception e) {
					Log.i("UpdateCheck", e.toString());
				} finally {
					SharedPreferences updatePrefs = host.activity.getPreferences(0);
					boolean available = updatePrefs.getBoolean("updateAvailable", false)
							& updatePrefs.getInt("updateAppVersion", 0) == getVersionCode();
					final boolean mandatory = updatePrefs.getBoolean("updateMandatory", false);
					final String version = updatePrefs.getString("updateVersion", null);
					final String url = updatePrefs.getString("updateURL", null);
					
					if (available) {
						Runnable r = new Runnable() {
							
							@Override
							public void run() {
								createUpdateDialog(version, mandatory, url).show();
							}
						};
						
						post(r);
					}
					
					if (is != null)
						try {
							is.close();
						} catch (Exception e) {}

					if (connection != null)
						try {
							connection.disconnect();
						} catch (Exception e) {}
				}
			}
		});
		
		Log.i("UpdateCheck", "Started...");
		updateThread.start();
	}
	
	private void onWin() {
		if (model.getState() == 3) {
			model.startNewGame();
			board.resetTable();
			refreshView();
			
			if (shouldOfferRate() && Analytics.shouldShowRatePrompt()) {
				Runnable rateRunner = new Runnable() {
					
					@Override
					public void run() {
						getRateRewardDialog().show();
					}
				};
				
				postDelayed(rateRunner, 1000);
			} else {
				Analytics.setBetweenGames(true);
			}
		}
	}
	
	private CheckRow createOptionRow(String title, String summary, boolean checked, boolean emblems, boolean hasEmblem, int tag) {
		int pad = host.scaleValue(8);
		int height = host.buttonHeight;
		float width = host.gap - host.cardMargin;
		CheckRow row = new CheckRow(host.activity, host, emblems, hasEmblem, width);
		
		row.getCheckBox().setChecked(checked);
		row.setContentPadding(pad, 0, pad, 0);
		
		LinearLayout checkLayout = new LinearLayout(host.activity);
		
		checkLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView textTop = new TextView(host.activity);
		
        textTop.setTextColor(Color.WHITE);
        textTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
		textTop.setText(title.subSequence(0, title.length()));
		textTop.setTypeface(Typeface.DEFAULT);
		
		TextView textBottom = new TextView(host.activity);
		
        textBottom.setTextColor(0xB0FFFFFF);
        textBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
		textBottom.setText(summary.subSequence(0, summary.length()));
		textBottom.setTypeface(Typeface.DEFAULT);
		checkLayout.addView(textTop);
		checkLayout.addView(textBottom);
		row.setName(checkLayout);
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 1.0F));
		
		View checkBox = row.getCheckBox();
		
		checkBox.setId(tag);
		checkBox.setNextFocusLeftId(tag);
		checkBox.setNextFocusRightId(tag);
		return row;
	}

	
	private ViewGroup createIconButton(Context context, String title, Bitmap src, Size size, final int id, final int baseId, View.OnClickListener eventHandler, final int gravity) {
		int padding = host.scaleValue(4);
		int textPadding = host.scaleValue(4);
		ButtonBackground background = new ButtonBackground(host, 0, 0x5F000000, 0x7F000000);
		ButtonFrame frame = new ButtonFrame(context);
		
		frame.setPadding(padding, padding, padding, padding);
		
		Button bmp = new Button(context);
		
		bmp.setFocusable(true);
		bmp.setFocusableInTouchMode(false);
		bmp.setBackgroundDrawable(background);
		bmp.setId(id);
		bmp.setOnClickListener(eventHandler);
		bmp.setSingleLine(false);
		
		LinearLayout outerLayout = new LinearLayout(context);
		
		outerLayout.setPadding(textPadding, textPadding, textPadding, textPadding);
		outerLayout.setOrientation(LinearLayout.HORIZONTAL);
		outerLayout.setGravity(gravity);
		
		// Icons sit in a sheet of 6 per row.
		int col = id - baseId;
		int col1 = col % 6;
		int row1 = col / 6;
		
		ImageView bitmap = new ImageView(context);
		
		bitmap.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bitmap.setImageBitmap(Bitmap.createBitmap(src, col1 * size.width, row1 * size.height, size.width, size.height));
		outerLayout.addView(bitmap);
		
		if (null != title) {
			TextView text = new TextView(context);
			
	        text.setTextColor(Color.WHITE);
	        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
			text.setText(title.subSequence(0, title.length()));
			text.setSingleLine();
			text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			text.setPadding(textPadding, 0, textPadding, 0);
			outerLayout.addView(text);
		}
		
		bmp.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(bmp);
		outerLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(outerLayout);
		return frame;
	}
	
	private View createDivider() {
		View view = new TextView(host.activity);
		
		PaintDrawable paint = new PaintDrawable(0x40FFFFFF);
		
		view.setBackgroundDrawable(paint);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, host.scaleValue(1), 1));
		return view;
	}

	private float pointerDistance(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return 0;
		
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		float dx = (x1 - x2);
		float dy = (y1 - y2);
		
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	private Animation createFadeIn() {
		Animation anim;

		anim = new AlphaAnimation(0, 1);
		anim.setDuration(250);
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}

	private Animation createFadeOut() {
		Animation anim;

		anim = new AlphaAnimation(1, 0);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	private void handleDrawAction() {
		int state = model.getState();
		
		if (state == 0) {
			if (!drawer.isOpen())
				drawer.open(true);
			
			return;
		}
		
		if (state == 2) {
			int first = model.getSelectedPile();
			
			if (board.getCursorPile() != first || model.getPiles().getPile(first).getSegmentCount() != 1) {
				finishMove();
				return;
			}
		} else if (state != 1)
			return;

		getCard();
	}
	
	private Dialog createMessageDialog(String message) {
		int themeId = 0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		Dialog dialog = new MessageDialog(host.activity, themeId, message);

		return dialog;
	}
	
	private void getCard() {
		int state = model.getState();
		int index = board.getCursorPile();
		Pile pile = model.getPiles().getPile(index);
		
		if (pile.getSegmentCount() != 0) {
			model.selectPile(index, false);
			board.invalidatePile(index);
			
			if (controlType == 0) {
				if (model.getState() == 2)
					sound.play(1);
				else if (state == 2)
					sound.play(2);
			}
			
			board.repaint();
			refreshView();
		}
	}
	
	private Intent getTwitterIntent() {
		String [] packages = {"com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.levelup.touiteur", "com.thedeck.android", "com.seesmic", "jp.r246.twicca"};
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.setType("text/plain");
		
		List<ResolveInfo> resInfo = host.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		for (int i = 0; i < packages.length; i++) {
			for (ResolveInfo info : resInfo) {
				String packageName = info.activityInfo.packageName;
				
				if (packageName != null) {
					if (packageName.startsWith(packages[i])) {
						intent.setPackage(packageName);
						return intent;
					}
				}
			}
		}

		return null;
	}
	
	private void submitSolution(final int gameNumber, final int gameType, final int mode, final Dialog progressDialog) {
        int checkSum;
    	StringBuffer buffer = new StringBuffer();
  	
  		buffer.append(1);
  		buffer.append(" ");
  		int salt = (int) (System.currentTimeMillis() % 1000000L);
  		checkSum = gameNumber ^ 0xFFAFF ^ salt;
  		
  		String saltStr = Integer.toString(salt, 16);
  		String checkSumStr = Integer.toString(checkSum, 16);
  		
  		while (saltStr.length() < 5)
  			saltStr = "0" + saltStr;
  		
  		while (checkSumStr.length() < 5)
  			checkSumStr = "0" + checkSumStr;

  		int verificator = 0;
  		
  		for (int i = checkSum; i != 0; i = i >>> 1) {
  			if ((i & 1) != 0)
  				verificator++;
  		}
  		
  		buffer.append(checkSumStr);
  		buffer.append(saltStr);
  		buffer.append(gameType);
  		buffer.append(mode);
  		buffer.append(verificator);
  		
  		final String data = buffer.toString();
  		networkThread = new Thread() {
          	
  			@Override
          	public void run() {
          		InputStream is = null;
          		HttpURLConnection connection = null;
          		OutputStreamWriter osw = null;
          		
          		try {
              		connection = (HttpURLConnection) new URL("http://m.cardgame.example/solution/yukon").openConnection();
              		
              		// A newer request or a closed dialog makes this one stale.
              		if (networkThread != this)
              			return;

              		connection.setRequestMethod("POST");
              		connection.setDoOutput(true);
              		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
              		connection.setRequestProperty("User-Agent", host.buildUserAgent());
              		
              		String token = URLEncoder.encode(data, "UTF-8");

              		osw = new OutputStreamWriter(connection.getOutputStream());
              		osw.write("data=" + token);
              		osw.flush();
              		
              		int responseCode = connection.getResponseCode();
              		
              		if (networkThread != this)
              			return;
              		
              		Runnable runner;
              		View handler;
              		
              		if (responseCode == HttpURLConnection.HTTP_OK) {
              			is = connection.getInputStream();
              			BufferedReader br = new BufferedReader(new InputStreamReader(is));
              			final String line = br.readLine();

              			br.close();

              			if (line.length() > 0 && !line.equals("0")) {
              				// Read whole here, so a reply cut short ends in the error dialog.
              				final Vector moves = new Vector();
              				StringTokenizer st = new StringTokenizer(line);
              				int movesTotal = Integer.parseInt(st.nextToken());

              				for (int i = 0; i < movesTotal; ++i) {
              					int fromPile = Integer.parseInt(st.nextToken());
              					int toPile = Integer.parseInt(st.nextToken());
              					int card = Integer.parseInt(st.nextToken());

              					moves.add(new Move(fromPile, toPile, card));
              				}
              				runner = new Runnable() {
								
  								@Override
  								public void run() {
  									progressDialog.dismiss();
  									createInfoDialog(options.strings.solutionLoaded()).show();
  									startNewGame(false, 0);

  									model.getHistory().addAll(moves);
  				                    model.lockGame();
  								}
  							};
  							handler = drawer;
              			} else {
              				runner = new Runnable() {
								
              					@Override
              					public void run() {
              						progressDialog.dismiss();
              						createInfoDialog(options.strings.solutionNotFound()).show();
              					}
              				};
              				handler = GameView.this;
              			}
              		} else {
              			runner = new Runnable() {
							
  							@Override
  							public void run() {
  								progressDialog.dismiss();
  								createInfoDialog(options.strings.solutionNotFound()).show();
  							}
  						};
  						handler = GameView.this;
              		}
              		
              		handler.post(runner);
              	} catch (Exception e) {
              		Runnable rnbl = new Runnable() {
						
  						@Override
  						public void run() {
  							progressDialog.dismiss();
  							createInfoDialog(options.strings.connectionFailed()).show();
  						}
  					};

  					GameView.this.post(rnbl);
              	} finally {
              		if (is != null)
                          try {
                              is.close();
                          } catch (Exception ignore) { }
              		
              		if (osw != null)
                        try {
                        	osw.close();
                        } catch (Exception ignore) { }
              		
                    if (connection != null)
                        try {
                            connection.disconnect();
                        } catch (Exception ignore) {}
              	}
          	}
          };
          
          networkThread.start();
	}
	
	private Animation createSlideInFromLeft() {
		Animation anim;

		anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
				-0.2f, TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	private Animation createSlideInFromRight() {
		Animation anim;

		anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
				0.2f, TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}
	
	private void handleKey(int kcode) {
		if (kcode == KeyEvent.KEYCODE_1 || kcode == KeyEvent.KEYCODE_BUTTON_B || kcode == KeyEvent.KEYCODE_BUTTON_L1) {
			playSelectedStack();
			return;
		}
		
		if (kcode == KeyEvent.KEYCODE_3 || kcode == KeyEvent.KEYCODE_BUTTON_R1) {
			playWasteMove();
			return;
		}
		
		if (kcode == KeyEvent.KEYCODE_BUTTON_SELECT) {
			if (!drawer.isOpen())
				drawer.open(true);

			return;
		}
		
		if (kcode == KeyEvent.KEYCODE_BUTTON_START) {
			onCommand(102, null);
			return;
		}
		
		if (board.setCursorHidden(false))
			board.repaint();
		
		switch (kcode)
		{
		
		case KeyEvent.KEYCODE_SPACE:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			handleDrawAction();
			break;

		case KeyEvent.KEYCODE_ZOOM_IN: {
			float newScale = board.getZoom() + 0.05f;
			
			if (newScale > 1)
				newScale = 1;
			
			board.setZoom(newScale);
			break;
		}
			
		case KeyEvent.KEYCODE_ZOOM_OUT: {
			float newScale = board.getZoom() - 0.05f;
			
			if (newScale < 0)
				newScale = 0;
			
			board.setZoom(newScale);
			break;
		}
			
		case KeyEvent.KEYCODE_DPAD_UP:
			noOp();
			break;
			
		case KeyEvent.KEYCODE_DPAD_DOWN:
			openMenuIfNeeded();
			break;
			
		case KeyEvent.KEYCODE_DPAD_LEFT:
			selectPrevious();
			break;
			
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			selectNext();
			break;
		}
	}
	
	private void refreshView() {
		int state = model.getState();
		
		if (state == 1) {
			if (touchQueue.size() > 0) {
				post(new Runnable() {
					
					@Override
					public void run() {
						while (touchQueue.size() > 0 && !board.getAnimation().isRunning()) {
							MotionEvent event = (MotionEvent) touchQueue.remove(0);
							
							onTouchEvent(event);
							event.recycle();
						}
					}
				});
			}
		} else if (state == 3) {
			AnimationSequence.Callback runner = new AnimationSequence.Callback() {
				
				@Override
				public void onComplete(AnimationSequence animation) {
				}
				
				@Override
				public void onAbort(AnimationSequence animation) {
					GameView.this.model.getPiles().clear();
					GameView.this.board.resetTable();
				}
			};
			
			if (drawer.isOpen())
				drawer.close();
			
			saveState();
			touchQueue.removeAllElements();
			
			if (options.wins >= 0)
				options.wins++;
			
			if (shouldOfferRate()) {
				createStatusDialog(true).show();
				options.wins = -1;
			} else
				createStatusDialog(false).show();
			
			sound.play(6);
			
			if (options.animate)
				board.animateWin(runner);
			else
				runner.onComplete(null);

			reportSolvableGames();
			return;
		} else if (state == 4) {
			restartGame();
			return;
		} else if (state != 2)
			return;
		
		scheduleIdleTask(false);
	}
	
	// Returns 100 when no suitable pile is found.
	private int findCardIndex(int index, int toIndex, int increment) {
		int state = model.getState();
		
		if (state == 1) {
			for (int i = index; i != toIndex; i += increment) {
				Pile pile = model.getPiles().getPile(i);

				if (pile.size() > 0)
					return i;
				
				if (pile.getSegmentCount() == 1 && model.getPiles().getPile(i + 7).size() > 0)
					return i;
			}

			return 100;
		}
			
		if (state == 2) {
			MoveList moves = model.getHints();
			
			for (int i = index; i != toIndex; i += increment) {
				if (i == model.getSelectedPile())
					return i;
				
				Move move = new Move(0, 0, 0);
				
				for (int j = 0; j < moves.getCount(); j++) {
					moves.getMoveAt(j, move);
					
					if (move.toPile == i)
						return i;
				}
			}
		}
		
		return 100;
	}
	
	private void openMenuIfNeeded() {
		int state = model.getState();
		
		if (state == 0) {
			if (!drawer.isOpen())
				drawer.open(true);
			
			return;
		}
		
		int index = board.getCursorPile();

		if (index >= 4 && !drawer.isOpen() && state != 2)
			drawer.open(true);
	}
	
	private void selectPrevious() {
		int index;
		final int state = model.getState();
		
		if (state == 0)
			return;
		
		final int current = board.getCursorPile();
		
		if (state == 1) {
			if (current >= 4) {
				index = findCardIndex(current - 1, 3, -1);
				
				if (index == 100)
					index = findCardIndex(10, 3, -1);
			} else if (board.getCursorSide() != 1)
				index = 100;
			else
				index = findCardIndex(10, 3, -1);
		} else if (state == 2) {
			if (current < 4) {
				if (board.getCursorSide() != 1)
					index = 100;
				else
					index = findCardIndex(10, 3, -1);
			} else {
				index = findCardIndex(current - 1, 3, -1);
				
				if (index == 100)
					index = findCardIndex(0, 4, 1);
				
				if (index == 100)
					index = findCardIndex(10, 3, -1);
			}
		} else
			index = 100;

		if (index == 100)
			return;
		
		final int newIndex = index;
		
		AnimationSequence.Callback callback = new AnimationSequence.Callback() {
			
			@Override
			public void onAbort(AnimationSequence animation) {
			}
			
			@Override
			public void onComplete(AnimationSequence animation) {
				board.setCursorPile(newIndex);

				if (state == 2)
				{
					board.invalidatePile(current);
					board.invalidatePile(newIndex);
				}

				board.repaint();
			}
		};
		
		if (options.showHints && state == 2)
			board.animateMove(current, index, false, callback);
		else {
			if (state == 2)
				sound.play(1);
			
			callback.onComplete(null);
		}
	}
	
	private void selectNext() {
		int index;
		final int state = model.getState();
		
		if (state == 0)
			return;
		
		final int current = board.getCursorPile();
				
		if (state == 1) {
			if (current < 4)
				index = 100;
			else {
				index = findCardIndex(current + 1, 11, 1);
				
				if (index == 100)
					index = findCardIndex(4, 11, 1);
			}
		} else if (state == 2) {
			if (current < 4) {
				if (board.getCursorSide() != 0)
					index = 100;
				else
					index = findCardIndex(4, 11, 1);
			} else {
				index = findCardIndex(current + 1, 11, 1);
				
				if (index == 100)
					index = findCardIndex(0, 4, 1);
				
				if (index == 100)
					index = findCardIndex(4, 11, 1);
			}
		} else
			index = 100;
		
		if (index == 100)
			return;
		
		final int newIndex = index;
		
		AnimationSequence.Callback callback = new AnimationSequence.Callback() {
			
			@Override
			public void onAbort(AnimationSequence animation) {
			}
			
			@Override
			public void onComplete(AnimationSequence animation) {
				board.setCursorPile(newIndex);

				if (state == 2) {
					board.invalidatePile(current);
					board.invalidatePile(newIndex);
				}

				board.repaint();
			}
		};
		
		if (options.showHints && state == 2)
			board.animateMove(current, index, false, callback);
		else {
			if (state == 2)
				sound.play(1);
			
			callback.onComplete(null);
		}
	}
	
	private void noOp() {
	}
	
	private boolean shouldOfferRate() {
		boolean eligible = options.wins >= 10 || options.wins == -1;
		
		if (eligible) {
			int totalWon = 0;
			
			for (int i = 0; i < 3; ++i)
				totalWon = (int) (totalWon + model.getStatsForGame(i, false)[0]);
			
			for (int i = 0; i < 3; ++i)
				totalWon = (int) (totalWon + model.getStatsForGame(i, true)[0]);
			
			int total = 0;
			
			for (int i = 0; i < 3; ++i)
				total = (int) (total + model.getStatsForGame(i, false)[1]);
			
			for (int i = 0; i < 3; ++i)
				total = (int) (total + model.getStatsForGame(i, true)[1]);
			
			total += totalWon;
			
			eligible = (total >= 30 && (float) totalWon / total >= 0.4) & model.getStats(false)[4] > 1L;
		}

		return eligible;
	}
	
	private Animation createSlideOutLeft() {
		Animation anim;

		anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, -0.2f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	private Animation createSlideOutRight() {
		Animation anim;

		anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.2f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}
	
	private void scheduleIdleTask(boolean remove) {
		if (!model.isVegasMode() || model.getState() == 4)
			return;
		
		IdleTask task = null;
		
		if (remove)
			idleTask = null;
		else if (idleTask == null) {
			task = new IdleTask();
			idleTask = task;
		}
		
		if (task != null)
			host.timer.schedule(task, 1000);
	}
	
    public void onPointerDrag(int x, int y) {
		Offset point = getPointerPressedPoint();
		int pile = board.getPileAt(point.x, point.y, true);
		
		if (pile != 100 && pile >= 4) {
			Pile pileObj = model.getPiles().getPile(pile);
			boolean parentPile = pileObj.size() > 0;
			
			if (parentPile && (Math.abs(x - point.x) > host.density * 5.0F || Math.abs(y - point.y) > host.density * 5.0F))
				board.dragTo(x, y);
			else {
				board.cancelDrag();
				board.repaint();
			}
		} else
			board.cancelDrag();
	}
    
	public void onPointerUp(int x, int y) {
		board.cancelDrag();

		final int state = model.getState();
		final int selectedPile = model.getSelectedPile();
		int pileSegmentCount = model.getPiles().getPile(board.getCursorPile()).getSegmentCount();

		if (state == 0) {
			if (System.currentTimeMillis() - getPointerPressedTime() < 350)
				handleDrawAction();

			return;
		}
		
		AnimationSequence.Callback callback;

		if (state == 1) {
			int index = board.getCursorPile();
			int toPile = board.getPileAt(x, y, false);
			
			Offset point = getPointerPressedPoint();
			
			int pointerButtonDownPile = board.getPileAt(point.x, point.y, true);

			if (pointerButtonDownPile != 100 && model.getPiles().getPile(pointerButtonDownPile).size() == 0)
				pointerButtonDownPile = 100;

			if (pointerButtonDownPile == 100) {
				int dx = x - point.x;
				int dy = y - point.y;
				int minSize = Math.min(board.getTableWidth(), board.getTableHeight());

				// A quick horizontal swipe plays a move.
				if (Math.abs(dx) > minSize / 5 && Math.abs(dy * 100 / dx) < 60) {
					if (System.currentTimeMillis() - getPointerPressedTime() < 500) {
						if (dx > 0)
							playWasteMove();
						else
							playSelectedStack();
					}
				} else if (System.currentTimeMillis() - pointerPressedTime < 300
						&& Math.abs(y - pressedPoint.y) < 15 && !drawer.isOpen()) {
					drawer.open(true);
				}
				
				return;
			}
			
			if (toPile == 100 || pointerButtonDownPile < 4) {
				board.setCursorHidden(true);
				board.dropAt(point.x, point.y);
				board.repaint();

				if (pointerButtonDownPile >= 4)
					sound.play(2);

				return;
			}
			
			if (pointerButtonDownPile != index) {
				board.setCursorPile(pointerButtonDownPile);
				pileSegmentCount = model.getPiles().getPile(pointerButtonDownPile).getSegmentCount();
				index = pointerButtonDownPile;
			}
				
			if (index == toPile) {
				if (toPile == board.getPileAt(x, y, true)) {
					lastPressTime = getPointerPressedTime();
					quickTap = System.currentTimeMillis() - lastPressTime < 200;
					
					if (quickTap || System.currentTimeMillis() - getPointerPressedTime() < 350) {
						if (pileSegmentCount == 1 && model.getPiles().getPile(index).size() > 0) {
							Deck deck = model.getDeck();
							boolean picked = false;

							do {
								model.selectPile(index, false);

								Pile holding = model.getHolding();
								Card card = board.getCursorCard();

								for (int i = 0; i < holding.size(); i++) {
									if (deck.getCard(holding.cardAt(i)).equals(card)) {
										picked = true;
										break;
									}
								}
							} while (model.getState() != 1 && !picked);

							if (!picked)
								model.selectPile(index, false);

							if (model.getState() != 1) {
								board.invalidatePile(index);
								board.setCursorHidden(true);
								board.dropAt(point.x, point.y);
								board.repaint();
								sound.play(1);
							}
						} else
							getCard();
					}
				}
				
				if (model.getState() != 1)
					return;

				board.setCursorHidden(true);
				board.dropAt(point.x, point.y);
				board.repaint();

				if (pointerButtonDownPile == 100 || model.getPiles().getPile(pointerButtonDownPile).size() <= 0)
					return;

				sound.play(2);
				return;
			}
			
			if (pileSegmentCount != 1) {
				board.setCursorHidden(true);
				board.repaint();
				return;
			}
			
			Card card = board.getCursorCard();
			int extraCount = 0;
			int newIndex = 100;
			int nextCount;

			// Take cards until the pressed card is in hand and can go somewhere.
			while (true) {
				model.selectPile(index, false);

				if (model.getHolding().indexOf(model.getDeck().cardIndex(card.suit, card.rank)) != -1)
					newIndex = findCardIndex(toPile, toPile + 1, 1);

				nextCount = extraCount + 1;
				
				if (model.getHolding().size() <= 0 || newIndex != 100)
					break;
				
				extraCount = nextCount;
			}

			if (model.getHolding().size() != 0)
				extraCount = nextCount;

			for (; newIndex == 100 && extraCount > 0; newIndex = findCardIndex(toPile, toPile + 1, 1), extraCount--) {
				while (model.getHolding().size() > 0)
					model.selectPile(index, false);

				for (int i = 0; i < extraCount; i++)
					model.selectPile(index, false);
			}

			if (newIndex == 100) {
				while (model.getHolding().size() > 0)
					model.selectPile(index, false);
			}

			while (newIndex == 100) {
				model.selectPile(index, false);

				if (model.getHolding().size() == 0) {
					newIndex = 100;
					break;
				}

				newIndex = findCardIndex(toPile, toPile + 1, 1);

				if (newIndex == 100
						&& model.getPiles().getPile(toPile).getSegmentCount() == 0
						&& pileSegmentCount != 0)
					newIndex = findCardIndex(0, 4, 1);
			}

			final int stateNow = model.getState();

			if (newIndex == 100) {
				board.setCursorHidden(true);
				board.dropAt(point.x, point.y);
				board.repaint();
				sound.play(2);
				return;
			}

			board.invalidatePile(index);
			board.repaint();
			
			final int handNow = newIndex;
			final int fromPileNow = index;

			callback = new AnimationSequence.Callback() {

				@Override
				public void onAbort(AnimationSequence animation) {
				}

				@Override
				public void onComplete(AnimationSequence animation) {
					board.setCursorPile(handNow);

					if (stateNow == 2) {
						board.invalidatePile(fromPileNow);
						board.invalidatePile(handNow);
					}

					if (model.getPiles().getPile(handNow).getSegmentCount() == 0)
						sound.play(5);

					finishMove();
				}
			};

			if (options.showHints) {
				board.animateMove(index, newIndex, false, callback);
				return;
			}
		} else {
			if (state != 2)
				return;
			
			final int pile = board.getPileAt(x, y, false);
			
			if (pile == selectedPile && pile == board.getCursorPile()) {
				boolean moved = false;
				
				// A fast double tap sends a single card to a foundation.
				if (quickTap) {
					int holdingSize = model.getHolding().size();
					long now = System.currentTimeMillis();
					int sincePress = (int) (now - getPointerPressedTime());
					int sinceFirstPress = (int) (now - lastPressTime);
					
					if (holdingSize == 1 && sincePress <= 200 && sinceFirstPress <= 400) {
						final int target = findCardIndex(0, 4, 1);
						
						if (target != 100 && pile != target) {
							AnimationSequence.Callback moveCallback = new AnimationSequence.Callback() {
								
								@Override
								public void onAbort(AnimationSequence animation) {
								}
								
								@Override
								public void onComplete(AnimationSequence animation) {
									board.setCursorPile(target);
									board.invalidatePile(pile);
									board.invalidatePile(target);
									
									if (model.getPiles().getPile(target).getSegmentCount() == 0)
										sound.play(5);
									
									finishMove();
								}
							};
							
							if (options.showHints)
								board.animateMove(pile, target, false, moveCallback);
							else {
								sound.play(2);
								moveCallback.onComplete(null);
							}
							
							moved = true;
						}
					}
				}
				
				quickTap = false;
				
				if (moved)
					return;
				
				if (pileSegmentCount == 1) {
					getCard();
					
					if (model.getState() == 2)
						sound.play(1);
					else
						sound.play(2);
					
					if (model.getState() != 1)
						return;
					
					board.setCursorHidden(true);
					board.repaint();
					return;
				}
				
				finishMove();
				sound.play(2);
				return;
			}
			
			int toPile = board.getPileAt(x, y, false);
			int newIndex = findCardIndex(toPile, toPile + 1, 1);
				
			if (newIndex == 100 && toPile != 100 && pileSegmentCount != 0 && model.getPiles().getPile(toPile).getSegmentCount() == 0)
				newIndex = findCardIndex(0, 4, 1);
			
			if (newIndex == 100) {
				if (board.getPileAt(x, y, false) != 100)
					playSelectedStack();
				
				return;
			}

			final int handNow = newIndex;
			final int fromPileNow = board.getCursorPile();
			
			callback = new AnimationSequence.Callback() {
				
				@Override
				public void onAbort(AnimationSequence animation) {
				}
				
				@Override
				public void onComplete(AnimationSequence animation) {
					board.setCursorPile(handNow);

					if (state == 2) {
						board.invalidatePile(fromPileNow);
						board.invalidatePile(handNow);
					}

					if (model.getPiles().getPile(handNow).getSegmentCount() == 0) {
						sound.play(5);
					}

					finishMove();
				}
			};
			
			if (options.showHints) {
				board.animateMove(fromPileNow, newIndex, false, callback);
				return;
			}
		}

		sound.play(2);
		callback.onComplete(null);
	}

	public void saveToStore() {
		try {
			FileOutputStream fos = host.activity.openFileOutput("YukonStore", Context.MODE_PRIVATE);

			try {
				DataOutputStream dos = new DataOutputStream(fos);
				
				dos.writeInt(6);
				options.save(dos);
				
				byte [] savedState = this.savedState;
				
				if (savedState != null) {
					dos.writeBoolean(true);
					dos.write(savedState);
				} else
					dos.writeBoolean(false);
			} finally {
				fos.close();
			}
		} catch (Exception ignore) {
		}
	}
	
	public void shareResult(int type, String subject, String text) {
		switch (type) {
		
		case 0:
			try {
				String uri = "app_id=YOUR_FACEBOOK_APP_ID&link=" + URLEncoder.encode(options.strings.shareLink(type), "UTF-8");

				uri += "&picture=" + URLEncoder.encode(options.strings.shareImage(), "UTF-8");
				uri += "&name=" + URLEncoder.encode(subject, "UTF-8");
				uri += "&description=" + URLEncoder.encode(text, "UTF-8");
				uri += "&show_error=true";
				uri += "&redirect_uri=" + URLEncoder.encode("http://www.facebook.com", "UTF-8");
				
				uri = "http://www.facebook.com/dialog/feed?" + uri;
				
				Intent data = new Intent(Intent.ACTION_VIEW);
				
				data.setData(Uri.parse(uri));
				host.activity.startActivity(Intent.createChooser(data, options.strings.chooserTitle()));
			} catch (Exception ignore) {
			}
			
			break;
			
		case 1:
			try {
				Intent intent = getTwitterIntent();
				
				if (intent == null) {
					String url = "http://twitter.com/intent/tweet?" + "text=" + URLEncoder.encode(text, "UTF-8");
					
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
				} else
					intent.putExtra(Intent.EXTRA_TEXT, text);

				host.activity.startActivity(Intent.createChooser(intent, options.strings.chooserTitle()));
			} catch (Exception e) {
			}
			
			break;
			
		case 4:
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.setType("text/plain");
				host.activity.startActivity(Intent.createChooser(intent, options.strings.chooserTitle()));
			} catch (Exception ignore) {
			}
			
			break;
			
		case 2:
			try {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
				host.activity.startActivity(Intent.createChooser(intent, options.strings.chooserTitle()));
			} catch (Exception ignore) {
			}
			
			break;
		}
	}
	
	public void restartGame() {
		model.finishLoad();
		board.setCursorHidden(controlType == 1);
		board.setCursorPile(findPlayableIndex(10, -1, -1));
		refreshView();
	}
	
	public void handleFocus(boolean gain) {
		if (gain) {
			if (model.getState() != 4) {
				if (model.getState() != 3) {
					refreshView();
				}
			}
		} else {
			scheduleIdleTask(true);
		}
		
    	if (!board.isSuspended())
    		board.repaint();
	}
	
	public void hideMenuAndClear() {
		gameMenu.hide();
		board.clearSelection();
	}
	
	@Override
	public void release(boolean appPaused) {
		sound.release();
		board.release();
		host.timer.purge();
	}
	
	@Override
	public void pause() {
		if (drawer.isOpen())
			drawer.setDrawerOpen(false);
		
		scheduleIdleTask(true);
		board.stopAnimation();
		saveToStore();
		onPause();
		board.pause();
		Analytics.trackPause();
	}

	@Override
	public void onCommand(int id, View view) {
		if (board.getAnimation().isRunning())
			return;
		
		Dialog dialog;

		if (id == -1) {
			onWin();
			return;
		}
		
		if (id == 1 || id == 301) {
			if (id == 301) {
				saveState();
				board.updateStatus();
			}

			currentDialog = null;
			return;
		}
		
		if (id == 2) {
			model.startNewGame();
			options.apply(this);
			startNewGame(true, 0);
		} else if (id == 402) {
			if (model.getState() != 0 && !options.fullscreen) {
				dialog = getNewGameConfirmDialog();
				dialog.show();
				return;
			}
			
			model.startNewGame();
			options.apply(this);
			startNewGame(true, 0);
		} else if (id == 405) {
			dialog = gameSelectDialog = new GameNumberDialog(host.activity, host, this);
			dialog.show();
			return;
		} else if (id == 404) {
			startNewGame(false, 0);
		} else if (id == 400 && !options.fullscreen) {
			dialog = getQuitGameConfirmDialog();
			dialog.show();
			return;
		} else if (id == 0 || id == 400) {
			model.startNewGame();
			options.apply(this);
			saveState();
			board.resetTable();
			refreshView();
			return;
		} else if (id == 401) {
			refreshView();
			return;
		} else if (id == 403) {
			if ((Build.MODEL != null) && (Build.MODEL.equals("Nexus One")))
				host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			host.activity.finish();
			return;
		} else if (id == 499) {
			dialog = getSwitchGameDialog();
			dialog.show();
			return;
		} else if (id == 502) {
			int nextNumber = gameSelectDialog.getSelectedNumber();
			
			options.gameNumber = nextNumber;
			
			if (options.autoMove && !model.isWinnableDeal(nextNumber, options.deal)) {
				dialog = getNotSolvableDialog();
				dialog.show();
				return;
			}
			
			model.startNewGame();
			options.apply(this);
			startNewGame(true, nextNumber);
		} else if (id == -2) {
			model.startNewGame();
			options.apply(this);
			startNewGame(true, options.gameNumber);
		} else if (id == -22) {
			options.nextGameNumber();
			
			if (!options.autoMove || model.isWinnableDeal(options.gameNumber, options.deal)) {
				model.startNewGame();
				options.apply(this);
				startNewGame(true, options.gameNumber);
				return;
			}
			
			dialog = getNotSolvableDialog();
			dialog.show();
			return;
		} else if (id == 102) {
			getNewGameDialog().show();
			Analytics.trackNewGameDialog();
			return;
		} else if (id == 107) {
			dialog = getStatisticsDialog();
			dialog.show();
			currentDialog = dialog;
			return;
		} else if (id == 106) {
			dialog = getOptionsDialog();
			dialog.show();
			currentDialog = dialog;
			return;
		} else if (id == 108) {
			Move move = new Move(0, 0, 0);
			MoveList moves = model.getAutoMoves();

			if (moves.getCount() > 0) {
				int [] amounts = new int [moves.getCount()];
				
				for (int i = 0; i < moves.getCount(); ++i) {
					moves.getMoveAt(i, move);
					
					Pile pile = model.getPiles().getPile(move.fromPile);
					
					for (int j = pile.size() - 1; j >= 0; --j) {
						int card = pile.cardAt(j);
						
						if (move.card == card) {
							amounts[i] = pile.size() - j;
							break;
						}
					}
				}
				
				AnimationSequence.Callback callback = new AnimationSequence.Callback() {
					
					@Override
					public void onAbort(AnimationSequence animation) {
					}
					
					@Override
					public void onComplete(AnimationSequence animation) {
						refreshView();
					}
				};
				
				board.animateHints(moves, amounts, callback);
				return;
			}
			
			dialog = getNoMovesDialog();
			dialog.show();
			return;
		} else if (id == 32) {
			final Dialog progressDialog = createMessageDialog(options.strings.searchingSolution());
			
			progressDialog.show();
			
			Runnable runner = new Runnable() {
				
				@Override
				public void run() {
					if (!progressDialog.isShowing())
						return;
					
					if (!Analytics.requestReward(new Callbacks.ConfirmCallback() {
						
						@Override
						public void onResult(boolean result) {
							if (result)
								submitSolution(model.getDeck().getGameNumber(), model.getGameType(), 0, progressDialog);
							else
								progressDialog.dismiss();
						}
					})) {
						if (Analytics.getInstance().getState() == 1)
							submitSolution(model.getDeck().getGameNumber(), model.getGameType(), 1, progressDialog);
						else {
							progressDialog.dismiss();
							createInfoDialog(options.strings.connectionFailed()).show();
						}
					}
				}
			};
			
			post(runner);
			return;
		} else if (id == 132) {
			dialog = getSolutionConfirmDialog();
			dialog.show();
			return;
		} else if (id == 109) {
			dialog = getHelpDialog();
			dialog.show();
			currentDialog = dialog;
			return;
		} else if (id == 103) {
			if ((Build.MODEL != null) && (Build.MODEL.equals("Nexus One")))
				host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			host.activity.finish();
			return;
		} else if (id == 118) {
			playSelectedStack();
			return;
		} else if (id == 119) {
			playWasteMove();
			return;
		} else if (id == 201) {
			options.apply(this);
			saveState();
			board.setScoreMode(options.scoreMode);
			board.updateTheme();
			board.setHintCount(options.hintCount);
			currentDialog = null;
			board.resetTable();
			refreshView();
			return;
		} else if (id == 11) {
			dialog = getAboutDialog();
			dialog.show();
			return;
		} else
			return;
		
		Analytics.setBetweenGames(false);
	}
	
	public boolean handleBackPress() {
		if (model.getState() == 0) {
			if ((Build.MODEL != null) && (Build.MODEL.equals("Nexus One")))
				host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			host.activity.finish();
		} else
			playSelectedStack();

		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (board.getAnimation().isRunning())
			return true;
		
		stateOnKeyDown = model.getState();
		
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			handleBackPress();
			return true;
			
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_MENU:
			return false;
		}

		controlType = 0;
		handleKey(keyCode);
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (board.getAnimation().isRunning()) {
			board.skipAnimation();
			return true;
		}
		
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_MENU:
			return false;
		}
		
		return true;
	}
	
	@Override
	public void start() {
		final View existingContent = drawer.getContent();
		
		drawer.setContent(null);
		
		FrameLayout layout = new FrameLayout(host.activity);
		
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(this);
		layout.addView(existingContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gameMenu = getGameMenu();
		drawer.setContent(layout);
		drawer.setDrawer(gameMenu);
		
		requestFocus();
		resume();
		refreshView();
		
		Runnable runner = new Runnable() {
			
			@Override
			public void run() {
				checkForUpdate();
			}
		};
		
		drawer.postDelayed(runner, 1000);
	}
	
	@Override
	public void loadAds() {
		Analytics.loadAds();
		if (model.getState() == 0 && currentDialog == null && hasWindowFocus() && drawer.getDrawer() != null && !drawer.isOpen())
			drawer.open(true);
	}
	
	public Dialog createInfoDialog(String message) {
		int padding = host.scaleValue(10);
		int themeId = 0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(host.activity, themeId) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					int keyCode = event.getKeyCode();
					
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK) {
						dismiss();
					}
				}

				return true;
			}
			
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					dismiss();

				return true;
			}
		};

        TextView infoLabel = new TextView(host.activity);
        
        infoLabel.setTextColor(Color.WHITE);
        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        infoLabel.setText(message.subSequence(0, message.length()));
        infoLabel.setTypeface(Typeface.DEFAULT);
        infoLabel.setPadding(padding, padding, padding, padding);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setBackgroundDrawable(new PaintDrawable(0));

        final BorderedFrame frame = new BorderedFrame(host.activity, host);
        
        frame.addView(infoLabel);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        LinearLayout layout = new LinearLayout(host.activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				
				if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};

        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
		dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				drawer.open(true);
			}
		});
		return dialog;
	}
	
	@Override
	public void resume() {
		onResume();
		board.resume();
		
		if (model.getState() == 0) {
			Runnable runner = new Runnable() {
				
				@Override
				public void run() {
					if (model.getState() == 0 && !drawer.isOpen() && currentDialog == null && hasWindowFocus())
						drawer.open(true);
				}
			};
			
			drawer.post(runner);
		}
		
		Analytics.trackResume();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		host.setSize(w, h);
		board.setSize(w, h);

		if (currentDialog != null) {
			if (currentDialog instanceof OptionsDialog2)
				((OptionsDialog2) currentDialog).refreshLayout();
			if (currentDialog instanceof OptionsDialog)
				((OptionsDialog) currentDialog).refreshLayout();
			if (currentDialog instanceof HelpDialog)
				((HelpDialog) currentDialog).refreshLayout();
		}

		if (host.statusBarMode == 2 || host.isMultiWindow())
			host.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else if (host.statusBarMode == 0)
			host.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else if (host.statusBarMode == 1)
			if (w < h)
				host.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			else
				host.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			host.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		handleFocus(hasFocus);
	}
	
	public void onPointerDown(int x, int y) {
		int state = model.getState();

		if (state != 0 && state != 1 && state != 2)
			return;

		if (state == 1) {
			int pile = board.getPileAt(x, y, true);

			if (pile == 100) {
				board.setCursorHidden(true);
				board.repaint();
				return;
			}
			
			int index = findCardIndex(pile, pile + 1, 1);

			if (index != 100 && index >= 4) {
				board.setCursorPile(index);
				board.setCursorHidden(false);
				board.startDrag(x, y);
			} else
				board.setCursorHidden(true);

			board.repaint();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		controlType = 1;
		
		int x, y;
		
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		
		// While animating, queue the gesture to replay it afterwards.
		if (board.getAnimation().isRunning()) {
			board.skipAnimation();
			
			switch (action) {

			case MotionEvent.ACTION_DOWN:
				touchQueue.setSize(0);
				touchQueue.add(MotionEvent.obtain(event));
				multiTouch = false;
				return true;

			case MotionEvent.ACTION_UP:
				if (touchQueue.size() > 0) {
					touchQueue.setSize(1);
					touchQueue.add(MotionEvent.obtain(event));
				}
				
				multiTouch = false;
				return true;

			case MotionEvent.ACTION_MOVE:
				if (touchQueue.size() == 1 || touchQueue.size() == 2) {
					if (touchQueue.size() == 2)
						touchQueue.setSize(1);
					
					touchQueue.add(MotionEvent.obtain(event));
				}

				return true;

			case MotionEvent.ACTION_POINTER_DOWN:
				touchQueue.setSize(0);
				multiTouch = true;
				return true;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				touchQueue.setSize(0);
				return true;
			}
			
			return true;
		}

		if (touchQueue.size() > 0) {
			MotionEvent lastMove = (MotionEvent) touchQueue.lastElement();

			if (event.getEventTime() > lastMove.getEventTime()) {
				touchQueue.add(MotionEvent.obtain(event));
				return true;
			}
		}
		
		if (multiTouch) {
			if (action != MotionEvent.ACTION_DOWN) {
				if (action == MotionEvent.ACTION_UP)
					multiTouch = false;
				
				return true;
			}
			
			multiTouch = false;
		}

		x = (int) event.getX();
		y = (int) event.getY();

		switch (action) {

		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				pinchStartDistance = pointerDistance(event);
				pinchStartTime = System.currentTimeMillis();
				
				if (pinchStartDistance > 10) {
					gestureState = 1;
					pinchStartZoom = board.getZoom();
				}
			}
		
			return true;
			
		case MotionEvent.ACTION_POINTER_UP:
			if (gestureState == 2)
				gestureState = 3;
			else
				gestureState = 0;

			return true;

		case MotionEvent.ACTION_DOWN:
			pointerPressedTime = System.currentTimeMillis();
			
			pressedPoint.x = x;
			pressedPoint.y = y;
			onPointerDown(x, y);
			gestureState = 0;
			return true;

		case MotionEvent.ACTION_UP:
			if (gestureState == 0)
				onPointerUp(x, y);
			
			gestureState = 0;
			return true;
			
		case MotionEvent.ACTION_CANCEL:
			if (board.isDragging())
				sound.play(2);

			break;

		case MotionEvent.ACTION_MOVE:
			if (gestureState == 1 && event.getPointerCount() == 2) {
				if (System.currentTimeMillis() - pinchStartTime <= 100)
					return true;
				
				gestureState = 2;

				if (board.isDragging())
					sound.play(2);

				break;
			} else if (gestureState == 2 && event.getPointerCount() == 2) {
				float pinchEndDistance = pointerDistance(event);
				
				if (pinchEndDistance > 10) {
					float pinchDeltaSpeed = (pinchEndDistance - pinchStartDistance) / host.screenSize.width;
					float newZoom = pinchStartZoom + pinchDeltaSpeed;

					board.setZoom(newZoom);
				}
				
				return true;
			} else if (gestureState == 0)
				onPointerDrag(x, y);

			return true;
			
		default:
			return true;
		}
		
		board.cancelDrag();
		board.setCursorHidden(true);
		board.dropAt(pressedPoint.x, pressedPoint.y);
		board.repaint();
		return true;
	}
	
	public Dialog createStatusDialog(boolean offerContinue) {
		int padding = host.scaleValue(10);
		final SequencedViewAnimator flipper = new SequencedViewAnimator(host.activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				
				if (currentDialog != null)
				{
					if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
						currentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					else
						currentDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		};
		
		final View helpPanel = createHelpPanel(flipper);
		final Button okButton = (Button) helpPanel.findViewById(1);
		int themeId = 0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(host.activity, themeId) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					int action = event.getAction();

					if (action == KeyEvent.ACTION_DOWN) {
						if (flipper.getCurrentView() == helpPanel) {
							okButton.setPressed(true);
						}
					} else if (action == KeyEvent.ACTION_UP) {
						if (flipper.getCurrentView() == helpPanel) {
							okButton.setPressed(false);
							okButton.performClick();
						} else
							dismiss();
					}

					return true;
				}

				return super.dispatchKeyEvent(event);
			}
			
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (!super.dispatchTouchEvent(event))
					if (event.getAction() == MotionEvent.ACTION_UP)
						dismiss();

				return true;
			}
		};
		LinearLayout layout2 = new LinearLayout(host.activity);
		
		layout2.setOrientation(LinearLayout.VERTICAL);
		
		String infoText = options.strings.gameWon();
		TextView infoLabel = new TextView(host.activity);

        infoLabel.setTextColor(Color.WHITE);
        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        infoLabel.setText(infoText.subSequence(0, infoText.length()));
        infoLabel.setTypeface(Typeface.DEFAULT);
        infoLabel.setPadding(padding, padding, padding, padding);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setBackgroundDrawable(new PaintDrawable(0));
        layout2.addView(infoLabel);
        
        String scoreDetails;
        
    	if (model.isVegasMode())
    		scoreDetails = replaceFirst(replaceFirst(options.strings.scoreSummary(0), "\u0001", BaseTableView.formatScore(model.getScore())), "\u0002", BaseTableView.formatCount(model.getUndoCount(), false));
    	else
    		scoreDetails = null;
    	
    	if (null != scoreDetails) {
            TextView scoreLabel = new TextView(host.activity);

            scoreLabel.setTextColor(Color.WHITE);
            scoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
            scoreLabel.setText(scoreDetails.subSequence(0, scoreDetails.length()));
            scoreLabel.setTypeface(Typeface.DEFAULT);
            scoreLabel.setPadding(padding, 0, padding, padding);
            scoreLabel.setGravity(Gravity.CENTER);
            scoreLabel.setBackgroundDrawable(new PaintDrawable(0));
            layout2.addView(scoreLabel);
    	}

		Bitmap src = host.iconSheet;
		final Size size = host.iconSize;
		boolean isDuplicate = options.gameNumber == model.getDeck().getGameNumber();
		final boolean canReplay = !isDuplicate;

		final View.OnClickListener eventHandler = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == 23) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						
						intent.setData(Uri.parse("market://details?id=" + host.activity.getPackageName()));
						host.activity.startActivity(intent);
					} catch (Exception ignore) {
					}
				} else if (v.getId() == 17) {
					AnimationSet inAnim = new AnimationSet(false);
					inAnim.addAnimation(createSlideInFromRight());
					inAnim.addAnimation(createFadeIn());
					AnimationSet outAnim = new AnimationSet(false);
					outAnim.addAnimation(createSlideOutLeft());
					outAnim.addAnimation(createFadeOut());
					flipper.setInAnimation(inAnim);
					flipper.setOutAnimation(outAnim);
					flipper.showNext();
				} else if (v.getId() == 2) {
					pendingAction = canReplay ? 2 : -22;
					dialog.dismiss();
				}
			}
		};

		ViewGroup newGameButton;
		
		if (canReplay)
			newGameButton = createIconButton(host.activity, options.strings.newGame(), src, size, 2, 0, eventHandler, Gravity.CENTER_VERTICAL);
		else
			newGameButton = createIconButton(host.activity, options.strings.nextGame(), src, size, 2, 0, eventHandler, Gravity.CENTER_VERTICAL);
		
		layout2.addView(newGameButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f));
		
		if (!host.pending) {
			layout2.addView(createIconButton(host.activity, options.strings.share(), src, size, 17, 0, eventHandler, Gravity.CENTER_VERTICAL),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f));

			if (offerContinue)
				layout2.addView(createIconButton(host.activity, options.strings.rateApp(), src, size, 23, 0, eventHandler, Gravity.CENTER_VERTICAL),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f));
		}

		final BorderedFrame frame = new BorderedFrame(host.activity, host) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				super.dispatchTouchEvent(event);
				return true;
			}
		};

		frame.addView(layout2);

        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        LinearLayout layout = new LinearLayout(host.activity);

        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
        flipper.addView(layout);
        flipper.addView(helpPanel);
		dialog.setContentView(flipper);
		pendingAction = -1;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				board.onDialogClosed();
				GameView.this.onCommand(-1, frame);
				currentDialog = null;
				
				if (pendingAction == -1) {
					if (!drawer.isOpen())
						drawer.open(true);

					return;
				}
				
				GameView.this.onCommand(pendingAction, frame);
			}
		});
        currentDialog = dialog;
		return dialog;
	}
	
	public Dialog getAboutDialog() {
		int padding = host.scaleValue(10);
		int themeId = 0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(host.activity, themeId) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					int keyCode = event.getKeyCode();
					
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK) {
						dismiss();
					}
				}

				return true;
			}
			
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					dismiss();

				return true;
			}
		};

		String labelText = host.activity.getResources().getString(R.string.app_about);

		labelText = replaceFirst(labelText, "\u0001", getVersion());
		
        TextView titleLabel = new TextView(host.activity);
        
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        titleLabel.setText(labelText.subSequence(0, labelText.length()));
        titleLabel.setTypeface(Typeface.DEFAULT);
        titleLabel.setPadding(padding, padding, padding, padding);
        titleLabel.setGravity(Gravity.CENTER);
        titleLabel.setBackgroundDrawable(new PaintDrawable(0));

        final BorderedFrame frame = new BorderedFrame(host.activity, host);
        
        frame.addView(titleLabel);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        LinearLayout layout = new LinearLayout(host.activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				
				if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};

        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
		dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				GameView.this.onCommand(-1, frame);
			}
		});
		return dialog;
	}
	
	public int getControlType() {
		return controlType;
	}
	
	public GameMenu getGameMenu() {
		System.gc();
		return new GameMenu(host.activity, host, drawer, this);
	}
	
	public Dialog getHelpDialog() {
		HelpDialog dialog = new HelpDialog(host.activity);
		return dialog;
	}
	
	public Dialog getNewGameConfirmDialog() {
		int themeId = (0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		
		final Dialog dialog = new Dialog(host.activity, themeId) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (KeyEvent.ACTION_UP == event.getAction()) {
						dismiss();
						GameView.this.onCommand(102, null);
					}
					
					return true;
				}

				return super.dispatchKeyEvent(event);
			}
			
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (!super.dispatchTouchEvent(event))
					if (event.getAction() == MotionEvent.ACTION_UP)
						dismiss();

				return true;
			}
		};

		LinearLayout layout = new LinearLayout(host.activity);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		String infoText = options.strings.confirmNewGame();
		TextView infoLabel = new TextView(host.activity);
		
		infoLabel.setTextColor(Color.WHITE);
        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        infoLabel.setText(infoText.subSequence(0, infoText.length()));
        infoLabel.setTypeface(Typeface.DEFAULT);
        infoLabel.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setBackgroundDrawable(new PaintDrawable(0));
        layout.addView(infoLabel);

		LinearLayout buttonLayout = new LinearLayout(host.activity);
        
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        final Bitmap src = host.iconSheet;
        final Size size = host.iconSize;
        
        final View.OnClickListener eventHandler = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == 1) {
					dialog.dismiss();
					GameView.this.onCommand(102, null);
				} else if (v.getId() == 2) {
					dialog.dismiss();
					GameView.this.onCommand(2, null);
				}
			}
		};

		buttonLayout.addView(createIconButton(host.activity, options.strings.cancel(), src, size, 1, 0, eventHandler, Gravity.CENTER),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
        buttonLayout.addView(createIconButton(host.activity, options.strings.startGame(), src, size, 2, 0, eventHandler, Gravity.CENTER),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
		
        layout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        LinearLayout extraLayout = new LinearLayout(host.activity);

        extraLayout.setOrientation(LinearLayout.VERTICAL);
        extraLayout.addView(createDivider());

		CheckRow extra = createOptionRow(options.strings.dontAskAgain(), options.strings.dontAskAgainSummary(), false, false, true, 0);
		
		extraLayout.addView(extra, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		extra.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				options.fullscreen = isChecked;
			}
		});
		extraLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(extraLayout);

        BorderedFrame frame = new BorderedFrame(host.activity, host) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				super.dispatchTouchEvent(event);
				return true;
			}
		};

        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout = new LinearLayout(host.activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				
				if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		
        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
		dialog.setContentView(layout);
		return dialog;
	}
	
	public Dialog getNewGameDialog() {
		return new GameMenuDialog(host.activity, host, this);
	}
	
	public Dialog getNoMovesDialog() {
		int padding = host.scaleValue(10);
		int themeId = 0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(host.activity, themeId) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					int keyCode = event.getKeyCode();
					
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK) {
						dismiss();
					}
				}

				return true;
			}
			
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					dismiss();

				return true;
			}
		};

		String text = options.strings.noMoves();
        TextView infoLabel = new TextView(host.activity);
        
        infoLabel.setTextColor(Color.WHITE);
        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        infoLabel.setText(text.subSequence(0, text.length()));
        infoLabel.setTypeface(Typeface.DEFAULT);
        infoLabel.setPadding(padding, padding, padding, padding);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setBackgroundDrawable(new PaintDrawable(0));

        final BorderedFrame frame = new BorderedFrame(host.activity, host);
        
        frame.addView(infoLabel);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        LinearLayout layout = new LinearLayout(host.activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				
				if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};

        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
		dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				drawer.open(true);
			}
		});
		return dialog;
	}
	
	public Dialog getNotSolvableDialog() {
		int themeId = (0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		
		final Dialog dialog = new Dialog(host.activity, themeId) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (KeyEvent.ACTION_UP == event.getAction()) {
						dismiss();
						GameView.this.onCommand(405, null);
					}
					
					return true;
				}

				return super.dispatchKeyEvent(event);
			}
			
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (!super.dispatchTouchEvent(event))
					if (event.getAction() == MotionEvent.ACTION_UP)
						dismiss();

				return true;
			}
		};

		LinearLayout layout = new LinearLayout(host.activity);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		String infoText = options.strings.notSolvable();
		TextView infoLabel = new TextView(host.activity);
		
		infoLabel.setTextColor(Color.WHITE);
        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        infoLabel.setText(infoText.subSequence(0, infoText.length()));
        infoLabel.setTypeface(Typeface.DEFAULT);
        infoLabel.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setBackgroundDrawable(new PaintDrawable(0));
        layout.addView(infoLabel);

		LinearLayout buttonLayout = new LinearLayout(host.activity);
        
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        final Bitmap src = host.iconSheet;
        final Size size = host.iconSize;
        
        final View.OnClickListener eventHandler = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == 1) {
					dialog.dismiss();
					GameView.this.onCommand(405, null);
				} else if (v.getId() == 2) {
					dialog.dismiss();
					GameView.this.onCommand(-2, null);
				}
			}
		};

		buttonLayout.addView(createIconButton(host.activity, options.strings.cancel(), src, size, 1, 0, eventHandler, Gravity.CENTER),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
        buttonLayout.addView(createIconButton(host.activity, options.strings.playAnyway(), src, size, 2, 0, eventHandler, Gravity.CENTER),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
        
        layout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        BorderedFrame frame = new BorderedFrame(host.activity, host) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				super.dispatchTouchEvent(event);
				return true;
			}
		};

        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout = new LinearLayout(host.activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				
				if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		
        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
		dialog.setContentView(layout);
		return dialog;
	}
	
	public GameOptions getOptions() {
		return options;
	}
	
	public OptionsDialog getOptionsDialog() {
		OptionsDialog dialog = new OptionsDialog(host.activity, this);
		return dialog;
	}
	
	public Offset getPointerPressedPoint() {
		return new Offset(pressedPoint.x, pressedPoint.y);
	}

	public long getPointerPressedTime() {
		return pointerPressedTime;
	}
	
	public Dialog getQuitGameConfirmDialog() {
		int themeId = (0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		
		final Dialog dialog = new Dialog(host.activity, themeId) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (KeyEvent.ACTION_UP == event.getAction()) {
						dismiss();
						GameView.this.onCommand(102, null);
					}
					
					return true;
				}

				return super.dispatchKeyEvent(event);
			}
			
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (!super.dispatchTouchEvent(event))
					if (event.getAction() == MotionEvent.ACTION_UP)
						dismiss();

				return true;
			}
		};

		LinearLayout layout = new LinearLayout(host.activity);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		String infoText = options.strings.confirmQuit();
		TextView infoLabel = new TextView(host.activity);
		
		infoLabel.setTextColor(Color.WHITE);
        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        infoLabel.setText(infoText.subSequence(0, infoText.length()));
        infoLabel.setTypeface(Typeface.DEFAULT);
        infoLabel.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setBackgroundDrawable(new PaintDrawable(0));
        layout.addView(infoLabel);

		LinearLayout buttonLayout = new LinearLayout(host.activity);
        
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        final Bitmap src = host.iconSheet;
        final Size size = host.iconSize;
        
        final View.OnClickListener eventHandler = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == 1) {
					dialog.dismiss();
					GameView.this.onCommand(102, null);
				} else if (v.getId() == 0) {
					dialog.dismiss();
					GameView.this.onCommand(0, null);
				}
			}
		};

		buttonLayout.addView(createIconButton(host.activity, options.strings.cancel(), src, size, 1, 0, eventHandler, Gravity.CENTER),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
        buttonLayout.addView(createIconButton(host.activity, options.strings.quit(), src, size, 0, 0, eventHandler, Gravity.CENTER),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
		
        layout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        LinearLayout extraLayout = new LinearLayout(host.activity);

        extraLayout.setOrientation(LinearLayout.VERTICAL);
        extraLayout.addView(createDivider());

		CheckRow extra = createOptionRow(options.strings.dontAskAgain(), options.strings.dontAskAgainSummary(), false, false, true, 0);
		
		extraLayout.addView(extra, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		extra.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				options.fullscreen = isChecked;
			}
		});
		extraLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(extraLayout);

        BorderedFrame frame = new BorderedFrame(host.activity, host) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				super.dispatchTouchEvent(event);
				return true;
			}
		};

        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout = new LinearLayout(host.activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				
				if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		
        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
		dialog.setContentView(layout);
		return dialog;
	}
	
	public Dialog getRateRewardDialog() {
		int themeId = (0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		
		final Dialog dialog = new Dialog(host.activity, themeId) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (KeyEvent.ACTION_UP == event.getAction()) {
						Analytics.trackRateDeclined();
						reportRate(false);
						dismiss();
					}
					
					return true;
				}

				return super.dispatchKeyEvent(event);
			}
		};

		LinearLayout layout = new LinearLayout(host.activity);
		
		layout.setOrientation(LinearLayout.VERTICAL);

		String infoText = options.strings.rateRequest();
		infoText = replaceFirst(infoText, "\u0001", host.activity.getResources().getString(R.string.app_name));
		
		TextView infoLabel = new TextView(host.activity);
		
		infoLabel.setTextColor(Color.WHITE);
		infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        infoLabel.setText(infoText.subSequence(0, infoText.length()));
        infoLabel.setTypeface(Typeface.DEFAULT);
        infoLabel.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setBackgroundDrawable(new PaintDrawable(0));
        layout.addView(infoLabel);

		new LinearLayout(host.activity).setOrientation(LinearLayout.HORIZONTAL);

        final Bitmap src = host.iconSheet;
        final Size size = host.iconSize;
        
        final View.OnClickListener eventHandler = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == 1) {
					Analytics.trackRateDeclined();
					reportRate(false);
				} else if (v.getId() == 23) {
					Analytics.trackRateAccepted();
					reportRate(true);
					
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						
						intent.setData(Uri.parse("market://details?id=" + host.activity.getPackageName()));
						host.activity.startActivity(intent);
					} catch (Exception ignore) {
					}
				} else
					return;

				dialog.dismiss();
			}
		};
		
		String btnText = options.strings.rateApp();
		btnText = replaceFirst(btnText, "\u0001", host.activity.getResources().getString(R.string.app_name));
		layout.addView(createIconButton(host.activity, btnText, src, size, 23, 0, eventHandler, Gravity.CENTER_VERTICAL),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
		layout.addView(createIconButton(host.activity, options.strings.notNow(), src, size, 1, 0, eventHandler, Gravity.CENTER_VERTICAL),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));

        BorderedFrame frame = new BorderedFrame(host.activity, host) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				super.dispatchTouchEvent(event);
				return true;
			}
		};

        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout = new LinearLayout(host.activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				
				if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		
        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
		dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Analytics.setBetweenGames(true);
			}
		});
		return dialog;
	}
	
	public Dialog getSolutionConfirmDialog() {
		int themeId = (0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		
		final Dialog dialog = new Dialog(host.activity, themeId) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (KeyEvent.ACTION_UP == event.getAction()) {
						dismiss();
					}
					
					return true;
				}

				return super.dispatchKeyEvent(event);
			}
			
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (!super.dispatchTouchEvent(event))
					if (event.getAction() == MotionEvent.ACTION_UP)
						dismiss();

				return true;
			}
		};

		LinearLayout layout = new LinearLayout(host.activity);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		String infoText = options.strings.confirmSolution();
		TextView infoLabel = new TextView(host.activity);
		
		infoLabel.setTextColor(Color.WHITE);
        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        infoLabel.setText(infoText.subSequence(0, infoText.length()));
        infoLabel.setTypeface(Typeface.DEFAULT);
        infoLabel.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setBackgroundDrawable(new PaintDrawable(0));
        layout.addView(infoLabel);

		LinearLayout buttonLayout = new LinearLayout(host.activity);
        
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        final Bitmap src = host.iconSheet;
        final Size size = host.iconSize;
        
        final View.OnClickListener eventHandler = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == 1) {
					dialog.dismiss();
				} else if (v.getId() == 32) {
					dialog.dismiss();
					GameView.this.onCommand(32, null);
				}
			}
		};

		buttonLayout.addView(createIconButton(host.activity, options.strings.no(), src, size, 1, 0, eventHandler, Gravity.CENTER),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
        buttonLayout.addView(createIconButton(host.activity, options.strings.showSolution(), src, size, 32, 0, eventHandler, Gravity.CENTER),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
		
        layout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        BorderedFrame frame = new BorderedFrame(host.activity, host) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				super.dispatchTouchEvent(event);
				return true;
			}
		};

        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout = new LinearLayout(host.activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				
				if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		
        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
		dialog.setContentView(layout);
		return dialog;
	}
	
	public SoundPlayer getSound() {
		return sound;
	}

	public int getStateOnKeyDown() {
		return stateOnKeyDown;
	}
	
	public OptionsDialog2 getStatisticsDialog() {
		OptionsDialog2 dialog = new OptionsDialog2(host.activity, this);
		return dialog;
	}
	
	public Dialog getSwitchGameDialog() {
		return new SwitchGameDialog(host.activity, GameView.this.host, GameView.this, 401);
	}
	
	public String getVersion() {
		try {
			PackageInfo pInfo = host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0);
			
			return pInfo.versionName;
		} catch (Exception e) {
			return "";
		}
	}
	
	public int getVersionCode() {
		int code = 0;
		
		try {
			PackageInfo pInfo = host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0);
			
			code = pInfo.versionCode;
		} catch (Exception e) {
		}
		
		return code;
	}

	public View createHelpPanel(final SequencedViewAnimator flipper) {
		LinearLayout helpLayout = new LinearLayout(host.activity);
		
		helpLayout.setOrientation(LinearLayout.VERTICAL);

		final Bitmap src = host.iconSheet;
		final Size size = host.iconSize;
		final View.OnClickListener eventHandler = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String [] typeNames = {options.strings.firstTypeName(), options.strings.secondTypeName(), options.strings.thirdTypeName()};
				
				String gameNumberText = model.isVegasMode()
						? replaceFirst(replaceFirst(options.strings.resultText(0), "\u0002", BaseTableView.formatScore(model.getScore())), "\u0001", BaseTableView.formatCount(model.getUndoCount(), false))
						: options.strings.resultText(-1);

				gameNumberText = replaceFirst(gameNumberText, "\u0003", typeNames[model.getGameType()]);
				
				int type = 0;
				String subject;
				Strings strings;
				
				if (v.getId() == 20) {
					subject = options.strings.shareSubject();
					strings = options.strings;
				} else if (v.getId() == 21) {
					String text = replaceFirst(replaceFirst(options.strings.shareText(1), "\u0001", gameNumberText), "\u0003", String.valueOf(model.getDeck().getGameNumber()));
					
					shareResult(1, null, text);
					return;
				} else if (v.getId() == 22) {
					subject = options.strings.shareSubject();
					strings = options.strings;
					type = 2;
				} else if (v.getId() == 33) {
					subject = options.strings.shareSubject();
					strings = options.strings;
					type = 4;
				} else {
					if (v.getId() == 1) {
						AnimationSet inAnim = new AnimationSet(false);
						inAnim.addAnimation(createSlideInFromLeft());
						inAnim.addAnimation(createFadeIn());
						AnimationSet outAnim = new AnimationSet(false);
						outAnim.addAnimation(createSlideOutRight());
						outAnim.addAnimation(createFadeOut());
						flipper.setInAnimation(inAnim);
						flipper.setOutAnimation(outAnim);
						flipper.showPrevious();
					}
					
					return;
				}
				
				String text = replaceFirst(replaceFirst(strings.shareText(type), "\u0001", gameNumberText), "\u0003", String.valueOf(model.getDeck().getGameNumber()));
				
				shareResult(type, subject, text);
			}
		};

		helpLayout.addView(createIconButton(host.activity, null, src, size, 1, 0, eventHandler, Gravity.CENTER_VERTICAL));
        helpLayout.addView(createIconButton(host.activity, options.strings.facebook(), src, size, 20, 0, eventHandler, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, .2f));
        helpLayout.addView(createIconButton(host.activity, options.strings.twitter(), src, size, 21, 0, eventHandler, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, .2f));
        helpLayout.addView(createIconButton(host.activity, options.strings.otherApps(), src, size, 33, 0, eventHandler, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, .2f));

        final BorderedFrame frame = new BorderedFrame(host.activity, host) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				super.dispatchTouchEvent(event);
				return true;
			}
		};

        frame.addView(helpLayout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        LinearLayout outerLayout = new LinearLayout(host.activity);

        outerLayout.setGravity(Gravity.CENTER);
        outerLayout.addView(frame);
        return outerLayout;
	}

	public Dialog createUpdateDialog(String version, final boolean mandatory, final String url) {
		int themeId = 0 == (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
		final Dialog dialog = new Dialog(host.activity, themeId) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (KeyEvent.ACTION_UP == event.getAction() && !mandatory) {
						dismiss();
					}
					
					return true;
				}

				return super.dispatchKeyEvent(event);
			}
			
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (!super.dispatchTouchEvent(event))
					if (event.getAction() == MotionEvent.ACTION_UP && !mandatory)
						dismiss();

				return true;
			}
		};

		LinearLayout layout = new LinearLayout(host.activity);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		Strings strings = options.strings;
		String infoText = mandatory ? strings.mandatoryUpdate() : strings.optionalUpdate();
		
		infoText = replaceFirst(infoText, "\u0001", host.activity.getResources().getString(R.string.app_name));
		
		TextView infoLabel = new TextView(host.activity);
		
		infoLabel.setTextColor(Color.WHITE);
        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
        infoLabel.setText(infoText.subSequence(0, infoText.length()));
        infoLabel.setTypeface(Typeface.DEFAULT);
        infoLabel.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setBackgroundDrawable(new PaintDrawable(0));
        layout.addView(infoLabel);

		LinearLayout buttonLayout = new LinearLayout(host.activity);
        
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        final Bitmap src = host.iconSheet;
        final Size size = host.iconSize;
        final View.OnClickListener eventHandler = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == 1) {
					dialog.dismiss();
				} else if (v.getId() == 2) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					host.activity.startActivity(intent);
					
					if (!mandatory)
						return;
					
					host.activity.finish();
				} else if (v.getId() == 3)
					host.activity.finish();
			}
		};

		if (mandatory) {
			buttonLayout.addView(createIconButton(host.activity, options.strings.exit(), src, size, 3, 0, eventHandler, Gravity.CENTER),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
			buttonLayout.addView(createIconButton(host.activity, options.strings.update(), src, size, 2, 0, eventHandler, Gravity.CENTER),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
		} else {
			buttonLayout.addView(createIconButton(host.activity, options.strings.later(), src, size, 1, 0, eventHandler, Gravity.CENTER),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
			buttonLayout.addView(createIconButton(host.activity, options.strings.update(), src, size, 2, 0, eventHandler, Gravity.CENTER),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
		}
		
        layout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        BorderedFrame frame = new BorderedFrame(host.activity, host) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				super.dispatchTouchEvent(event);
				return true;
			}
		};

        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout = new LinearLayout(host.activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				
				if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		
        layout.setGravity(Gravity.CENTER);
        layout.addView(frame);
		dialog.setContentView(layout);
		return dialog;
	}
	
	public int loadSavedGame() {
		int stateType = 0;
		
		try {
			FileInputStream fis = host.activity.openFileInput("YukonStore");
			
			try {
				DataInputStream dis = new DataInputStream(fis);
				int saveGameVersion = dis.readInt();
				
				if (saveGameVersion < 0)
					return 0;
				
				options.load(dis, saveGameVersion);
				stateType = 1;
				
				boolean hasSavedState = dis.readBoolean();
				
				if (hasSavedState) {
					model.load(dis, saveGameVersion);
					saveState();
					stateType = 2;
				}
				
				dis.close();
			} finally {
				fis.close();
			}
			
			return stateType;
		} catch (Exception ignore) {
		}
		
		return stateType;
	}

	@Override
	public void onGlRelease() {
		board.update();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		board.draw(gl);
		
		if (firstFrame) {
			post(new Runnable() {
				
				@Override
				public void run() {
					FrameLayout frameLayout = (FrameLayout) getParent();

					frameLayout.removeViewAt(1);
				}
			});
			
			firstFrame = false;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		board.surfaceChanged(gl, w, h);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		board.surfaceCreated(gl, config);
	}

	private class HelpDialog extends Dialog implements View.OnClickListener {
		
		private final CommandBar menu;
		private final WebView webView;
		
		public HelpDialog(Context context) {
			super(context, R.style.Theme_Options);
			CommandBar page = new CommandBar(host.activity, host, options.strings.helpTitle());
			page.setBackgroundDrawable(host.backgroundDrawable);
			page.addButton(host.activity, "", 1, 0, this);
	        page.addMenuButton(host.activity, "", 11, 0, null);
	        page.setCommandListener(GameView.this);
	        menu = page;
	        
	        WebView view = host.createWebView(context);
			view.loadUrl(options.strings.helpUrl());
	        view.setBackgroundColor(0);
	        view.setId(62000);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			view.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	if (url.indexOf("mailto:") != -1) {
		        		String address = url.indexOf('?') != -1 ? url.substring(0, url.indexOf('?')) : url;
		        		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(address));
		        		
		        		intent.putExtra(Intent.EXTRA_SUBJECT, options.strings.feedbackSubject());
		        		host.activity.startActivity(Intent.createChooser(intent, options.strings.chooserTitle()));
		        	} else if (url.indexOf("privacy") != -1) {
		        		if (host.pending)
		        			return false;

		        		Intent intent = new Intent(Intent.ACTION_VIEW);
		        		
		        		intent.setData(Uri.parse("http://www.cardgame.example/privacy"));
		        		host.activity.startActivity(intent);
		        	}
		        	
		        	return true;
				}
			});
			webView = view;
			webView.getSettings().setDefaultFontSize(host.lineHeight);
			host.setSoftwareLayer(webView);
			menu.setContent(webView);
			setContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		
		// Places the dialog exactly over the game view.
		private void updateLayout() {
			int[] location = new int[2];
			
			if (!host.isMultiWindow())
				GameView.this.getLocationOnScreen(location);
			else
				GameView.this.getLocationInWindow(location);
			
			WindowManager.LayoutParams params = getWindow().getAttributes();
			
			params.width = GameView.this.getWidth();
			params.height = GameView.this.getHeight();
			
			params.x = location[0];
			params.y = location[1];
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			getWindow().setAttributes(params);
		}

		public void refreshLayout() {
			menu.setBackgroundDrawable(host.backgroundDrawable);
			updateLayout();
		}
		
		@Override
		protected void onStart() {
			updateLayout();
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == 1) {
				if (webView.canGoBack()) {
					webView.goBack();
					return;
				}
				
				dismiss();
				GameView.this.onCommand(1, v);
			}
		}
	}

	private class IdleTask extends TimerTask {

		@Override
		public void run() {
			post(new Runnable() {
				@Override
				public void run() {
					IdleTask.this.tick();
				}
			});
		}

		private void tick() {
			int state = model.getState();
			
			if (model.isVegasMode() && idleTask == this && (state == 1 || state == 5 || state == 2)) {
				IdleTask task = new IdleTask();
				
				idleTask = task;
				model.incrementUndo();

				Runnable runner = new Runnable() {
					
					@Override
					public void run() {
						board.updateStatus();
						
						if (!board.isSuspended())
							board.refresh();
					}
				};

				post(runner);
				
				host.timer.schedule(task, 1000);
				return;
			}
			
			if (idleTask == this)
				idleTask = null;

			cancel();
		}
	}
	
	private class MessageDialog extends Dialog implements View.OnClickListener {
		
		private Button button;

		public MessageDialog(Context context, int themeId, String message) {
			super(context, themeId);
			
			LinearLayout layout = new LinearLayout(context);
			
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			
			TextView infoLabel = new TextView(context);
			
			infoLabel.setTextColor(Color.WHITE);
	        infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
	        infoLabel.setText(message.subSequence(0, message.length()));
	        infoLabel.setTypeface(Typeface.DEFAULT);
	        infoLabel.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
	        infoLabel.setGravity(Gravity.CENTER);
	        infoLabel.setBackgroundDrawable(new PaintDrawable(0));
	        layout.addView(infoLabel);
	        
			ViewGroup group = createIconButton(context, null, host.iconSheet, host.iconSize, 34, 0, this, Gravity.CENTER);
			
			button = (Button) group.getChildAt(0);
			layout.addView(group, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
	        BorderedFrame frame = new BorderedFrame(context, host);
	        
	        frame.addView(layout);
	        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        layout = new LinearLayout(context) {
				@Override
				protected void onSizeChanged(int w, int h, int oldw, int oldh) {
					super.onSizeChanged(w, h, oldw, oldh);
					
					if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
						MessageDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					else
						MessageDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			};
			
	        layout.setGravity(Gravity.CENTER);
	        layout.addView(frame);
	        setContentView(layout);
	        setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					networkThread = null;
				}
			});
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			int action = event.getAction();
			int code = event.getKeyCode();
			
			if (code == KeyEvent.KEYCODE_BACK && button != null) {
				if (action == KeyEvent.ACTION_DOWN)
					button.setPressed(true);
				else if (action == KeyEvent.ACTION_UP) {
					button.setPressed(false);
					button.performClick();
				}

				return true;
			} else
				return super.dispatchKeyEvent(event);
		}

		@Override
		public void onClick(View v) {
			dismiss();
		}
	}
}
