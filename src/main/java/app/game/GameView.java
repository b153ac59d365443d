package app.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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

import app.analytics.Analytics;
import app.anim.AnimationSequence;
import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.anim.ButtonFrame;
import app.anim.CheckRow;
import app.anim.CommandListener;
import app.anim.SequencedViewAnimator;
import app.anim.DrawerHost;
import app.gl.GlRenderSurfaceView;
import app.model.BaseRenderer;
import app.model.Offset;
import app.model.Size;
import app.text.Strings;
import launch.AppScreen;
import launch.SwitchGameDialog;

public class GameView extends GlRenderSurfaceView implements CommandListener, AppScreen {
    private GameNumberDialog solvabilityDialog;
    public Dialog currentDialog;
    private int pendingResult;
    private int touchMode;
    public GameMenu gameMenu;
    private Vector pendingEvents;
    private float pinchStartScale;
    private float pinchDistance;
    private long pointerPressedTime;
    private TimerTask idleTask;
    private long pinchStartTime;
    private boolean multiTouchActive;
    private Offset pressedPoint;
    private boolean firstFrame;
    private volatile byte[] savedState;
    private int keyDownState;
    private int controlType;
    public final BaseRenderer host;
    public final DrawerHost drawer;
    public final SolitaireGame model;
    private final GameOptions settings;
    public final GameScene board;
    private final SoundPlayer sound;

    public GameView(Context context, BaseRenderer host, DrawerHost drawer, Bitmap bitmap, Bundle bundle) {
        super(context);
        this.firstFrame = true;
        this.pressedPoint = new Offset(-1, -1);
        this.host = host;
        this.drawer = drawer;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setId(65535);
        this.controlType = 1;
        this.pendingEvents = new Vector(3);
        this.model = new SolitaireGame(context.getResources());
        this.settings = new GameOptions();
        int build = this.loadGame();
        if (build == 0 || build == 1) {
            this.model.newGame();
        }
        String language = Locale.getDefault().getLanguage();
        if (language != null && language.length() > 0) {
            this.settings.language = language;
        }

        this.settings.apply(this);
        this.board = new GameBoardController(this, this.model, host, this.settings, bitmap);
        drawer.setAnimationSequence(this.board.getEventQueue());
        this.sound = new SoundPlayer(host.activity, this, this.settings);
        this.keyDownState = this.model.getState();
    }

    private void doAutoMove() {
        final int state = this.model.getState();
        if (state == 1 || state == 4) {
            Move controller = this.model.undo();
            if (controller != null) {
                final int toPile = controller.target;
                final int fromPile = controller.source;
                this.board.setPendingState(toPile);
                this.model.pickPile(toPile, true);
                this.board.onSelect(toPile);
                AnimationSequence.Callback callback = new AnimationSequence.Callback() {
                    @Override
                    public void onComplete(AnimationSequence animationSequence) {
                        GameView.this.model.dropCard(fromPile, true);
                        GameView.this.board.onSelect(fromPile);
                        GameView.this.board.onSelect(toPile);
                        GameView.this.board.setPendingState(fromPile);
                        if (state == 4) {
                            GameView.this.board.onUpdate();
                        }
                        GameView.this.board.onReset();
                        GameView.this.board.startLoop();
                        GameView.this.saveGame();
                        GameView.this.refreshState();
                        GameView.this.gameMenu.refresh();
                    }

                    @Override
                    public void onAbort(AnimationSequence animationSequence) {
                    }
                };
                if (this.settings.confirmExit) {
                    this.board.onTouch(toPile, fromPile, true, callback);
                } else {
                    this.sound.playSound(2);
                    callback.onComplete(null);
                }
            }
        }
    }

    private void saveGame() {
        if (this.model.getState() != 2 && this.model.getState() != 6 && this.model.getState() != 4) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(bytes);
                this.model.save(output);
                this.savedState = bytes.toByteArray();
            } catch (IOException e) {
                this.savedState = null;
            }
        }
    }

    private void checkForUpdate() {
        SharedPreferences prefs = this.host.activity.getPreferences(0);
        long checkTime = prefs.getLong("updateCheckTime", System.currentTimeMillis());
        boolean available = prefs.getBoolean("updateAvailable", false)
                & prefs.getInt("updateAppVersion", 0) == this.getVersionCode();
        if (checkTime > System.currentTimeMillis()) {
            if (available) {
                boolean mandatory = prefs.getBoolean("updateMandatory", false);
                String version = prefs.getString("updateVersion", null);
                String updateUrl = prefs.getString("updateURL", null);
                if (version == null || updateUrl == null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("updateCheckTime", System.currentTimeMillis());
                    editor.putBoolean("updateAvailable", false);
                    editor.commit();
                    this.checkForUpdate();
                    return;
                }

                this.createUpdateDialog(version, mandatory, updateUrl).show();
            }

            Log.i("UpdateCheck", "Scheduled at: " + (new Date(checkTime)).toString());
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream result = null;
                HttpURLConnection connection = null;
                try {
                    String packageName = GameView.this.host.activity.getPackageName();
                    int versionCode = GameView.this.getVersionCode();
                    int sdkVersion = Build.VERSION.SDK_INT;
                    connection = (HttpURLConnection) new URL("https://m.studio.example/checkupdate/" + packageName
                            + "?vCode=" + versionCode + "&api=" + sdkVersion).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", GameView.this.host.buildUserAgent());
                    if (connection.getResponseCode() == 200) {
                        result = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(result));
                        String message = reader.readLine();
                        reader.close();
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(6, 7);
                        Log.i("UpdateCheck", "Next check scheduled at: " + calendar.getTime().toString());
                        StringTokenizer tokens = new StringTokenizer(message, " ");
                        int status = Integer.parseInt(tokens.nextToken());

                        if (status == 1) {
                            String version = tokens.nextToken();
                            boolean mandatory = Integer.parseInt(tokens.nextToken()) == 1;
                            String updateUrl = tokens.nextToken();
                            SharedPreferences.Editor editor = GameView.this.host.activity.getPreferences(0).edit();
                            editor.putLong("updateCheckTime", calendar.getTimeInMillis());
                            editor.putBoolean("updateAvailable", true);
                            editor.putBoolean("updateMandatory", mandatory);
                            editor.putString("updateVersion", version);
                            editor.putString("updateURL", updateUrl);
                            editor.putInt("updateAppVersion", versionCode);
                            editor.commit();
                            Log.i("UpdateCheck", "New version (" + version + ") available at: " + updateUrl);
                        } else if (status == 0) {
                            SharedPreferences.Editor editor = GameView.this.host.activity.getPreferences(0).edit();
                            editor.putLong("updateCheckTime", calendar.getTimeInMillis());
                            editor.putBoolean("updateAvailable", false);
                            editor.commit();
                            Log.i("UpdateCheck", "No update");
                        }
                    } else {
                        Log.i("UpdateCheck", "Server error");
                        result = null;
                    }
                } catch (Exception e) {
                    Log.i("UpdateCheck", e.toString());
                } finally {
                    // Whatever the outcome, offer a stored update found for this app version
                    SharedPreferences stored = GameView.this.host.activity.getPreferences(0);
                    boolean storedAvailable = stored.getBoolean("updateAvailable", false)
                            && stored.getInt("updateAppVersion", 0) == GameView.this.getVersionCode();
                    final boolean mandatory = stored.getBoolean("updateMandatory", false);
                    final String version = stored.getString("updateVersion", null);
                    final String updateUrl = stored.getString("updateURL", null);
                    if (storedAvailable) {
                        Runnable showDialog = new Runnable() {
                            @Override
                            public void run() {
                                GameView.this.createUpdateDialog(version, mandatory, updateUrl).show();
                            }
                        };
                        GameView.this.post(showDialog);
                    }
                    if (result != null) {
                        try {
                            result.close();
                        } catch (Exception e) {
                        }
                    }
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        Log.i("UpdateCheck", "Started...");
        thread.start();
    }

    private void handleRoundComplete() {
        if (this.model.getState() == 3) {
            this.model.newGame();
            this.board.onUpdate();
            this.refreshState();
            if (this.isRatePromptDue() && Analytics.shouldShowRatePrompt()) {
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameView.this.getRateRewardDialog().show();
                    }
                }, 1000L);
            } else {
                Analytics.setBetweenGames(true);
            }
        }
    }

    private CheckRow createCheckboxRow(String text, String description, boolean checked, boolean disabledIfChecked, boolean invertDisabled, int id) {
        int padding = this.host.scaleValue(8);
        int height = this.host.dialogHeight;
        float disabledIconMargin = this.host.gap - this.host.cardMargin;
        CheckRow row = new CheckRow(this.host.activity, this.host, disabledIfChecked, invertDisabled, disabledIconMargin);
        row.getCheckBox().setChecked(checked);
        row.setContentPadding(padding, 0, padding, 0);
        LinearLayout layout = new LinearLayout(this.host.activity);
        layout.setOrientation(1);
        TextView label = new TextView(this.host.activity);
        label.setTextColor(-1);
        label.setTextSize(0, this.host.iconMargin);
        label.setText(text.subSequence(0, text.length()));
        Typeface typeface = Typeface.DEFAULT;
        label.setTypeface(typeface);
        TextView descr = new TextView(this.host.activity);
        descr.setTextColor(-1342177281);
        descr.setTextSize(0, this.host.textSize);
        descr.setText(description.subSequence(0, description.length()));
        descr.setTypeface(typeface);
        layout.addView(label);
        layout.addView(descr);
        row.setName(layout);
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, height, 1.0F));
        View checkBox = row.getCheckBox();
        checkBox.setId(id);
        checkBox.setNextFocusLeftId(id);
        checkBox.setNextFocusRightId(id);
        return row;
    }

    private View createMenuButton(Context context, String text, Bitmap icons, Size iconSize, int id, int idBase, View.OnClickListener onClick, int gravity) {
        int buttonMargin = this.host.scaleValue(4);
        int innerMargin = this.host.scaleValue(4);
        ButtonBackground background = new ButtonBackground(this.host, 0, 1593835520, 2130706432);
        ButtonFrame frame = new ButtonFrame(context);
        frame.setPadding(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        Button button = new Button(context);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setBackgroundDrawable(background);
        button.setId(id);
        button.setOnClickListener(onClick);
        button.setSingleLine(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(innerMargin, innerMargin, innerMargin, innerMargin);
        layout.setOrientation(0);
        layout.setGravity(gravity);
        // The icon sheet holds six icons per row
        int index = id - idBase;
        int col = index % 6;
        int row = index / 6;
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        int cw = iconSize.width;
        int ch = iconSize.height;
        icon.setImageBitmap(Bitmap.createBitmap(icons, col * cw, row * ch, cw, ch));
        if (text != null) {
            TextView label = new TextView(context);
            label.setTextColor(-1);
            label.setTextSize(0, this.host.iconMargin);
            label.setText(text.subSequence(0, text.length()));
            label.setSingleLine();
            label.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            label.setPadding(innerMargin, 0, innerMargin, 0);
            layout.addView(icon);
            layout.addView(label);
        } else {
            layout.addView(icon);
        }

        button.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frame.addView(button);
        layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frame.addView(layout);
        return frame;
    }

    private View createDivider() {
        View divider = new TextView(this.host.activity);
        divider.setBackgroundDrawable(new PaintDrawable(1090519039));
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, this.host.scaleValue(1), 1.0F));
        return divider;
    }

    private float distanceBetweenPointers(MotionEvent e) {
        if (e.getPointerCount() < 2) {
            return 0.0F;
        } else {
            float x = e.getX(0) - e.getX(1);
            float y = e.getY(0) - e.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }
    }

    private Animation createFadeInAnimation() {
        Animation anim = new AlphaAnimation(0.0F, 1.0F);
        anim.setDuration(250L);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    private Animation createFadeOutAnimation() {
        Animation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(250L);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private void onActionPressed() {
        int state = this.model.getState();
        switch (state) {
            case 0:
                if (!this.drawer.isOpen()) {
                    this.drawer.open(true);
                }
                break;
            case 1:
                this.getCard();
                break;
            case 4:
                if (this.model.isScoring()) {
                    if (this.model.getCycle() != 9) {
                        this.model.newGame();
                        this.startNewGame(true, 0);
                        Analytics.setBetweenGames(false);
                    } else {
                        this.model.recordWin();
                        this.refreshState();
                    }
                } else {
                    this.getNewGameDialog().show();
                    this.board.updateRunning(true);
                    this.board.stopLoop();
                }
                break;
            default:
                break;
        }
    }

    private Animation createSlideInRight() {
        Animation anim = new TranslateAnimation(2, -0.2F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
        anim.setDuration(500L);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private Animation createSlideInLeft() {
        Animation anim = new TranslateAnimation(2, 0.2F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
        anim.setDuration(500L);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private void handleKeyAction(int keyCode) {
        if (keyCode == 8 || keyCode == 97 || keyCode == 102) {
            this.doAutoMove();
            return;
        }
        if (keyCode == 10 || keyCode == 103) {
            this.redoMove();
            return;
        }
        if (keyCode == 109) {
            if (!this.drawer.isOpen()) {
                this.drawer.open(true);
            }
            return;
        }
        if (keyCode == 108) {
            this.onCommand(102, null);
            return;
        }
        if (this.board.updateRunning(false)) {
            this.board.stopLoop();
        }
        switch (keyCode) {
            case 23:
            case 62:
            case 66:
            case 96:
            case 106:
            case 107:
            case 160:
                this.onActionPressed();
                return;
            case 168: {
                float scale = this.board.getScale() + 0.05F;
                float clamped = scale > 1.0F ? 1.0F : scale;
                this.board.setScale(clamped);
                return;
            }
            case 169: {
                float scale = this.board.getScale() - 0.05F;
                float clamped = scale < 0.0F ? 0.0F : scale;
                this.board.setScale(clamped);
                return;
            }
            case 19:
                this.moveSelectionUp();
                return;
            case 20:
                this.moveSelectionDown();
                return;
            case 21:
                this.moveSelectionLeft();
                return;
            case 22:
                this.moveSelectionRight();
                return;
            default:
        }
    }

    private void refreshState() {
        switch (this.model.getState()) {
            case 1:
                if (this.pendingEvents.size() > 0) {
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            while (GameView.this.pendingEvents.size() > 0 && !GameView.this.board.getEventQueue().isRunning()) {
                                MotionEvent event = (MotionEvent) GameView.this.pendingEvents.remove(0);
                                GameView.this.onTouchEvent(event);
                                event.recycle();
                            }
                        }
                    });
                }
                // fall through
            case 2:
                this.scheduleIdleTask(false);
                break;
            case 3:
                this.saveGame();
                this.pendingEvents.removeAllElements();
                if (this.settings.undoLimit >= 0) {
                    ++this.settings.undoLimit;
                }

                if (this.model.isScoring() && this.model.getCycle() != 9) {
                    this.model.newGame();
                    this.startNewGame(true, 0);
                    Analytics.setBetweenGames(false);
                    this.onRoundAdvanced();
                    return;
                }
                if (this.isRatePromptDue()) {
                    this.createGameOverDialog(true).show();
                    this.settings.undoLimit = -1;
                } else {
                    this.createGameOverDialog(false).show();
                }

                this.sound.playSound(6);
                break;
            case 4:
                this.pendingEvents.removeAllElements();
                this.board.onUpdate();
                this.drawer.open(true);
                this.sound.playSound(7);
                break;
            case 5:
                this.resetToFirstPlayable();
                break;
            default:
                break;
        }
    }

    private int findPlayableSlot(int start, int end, int step) {
        int state = this.model.getState();
        switch (state) {
            case 1:
                for (int i = start; i != end; i += step) {
                    Pile pile = this.model.getPiles().get(i);
                    if (pile.getType() != 1) {
                        if (pile.getCardCount() > 0) {
                            return i;
                        }

                        if (pile.getType() == 0 && this.model.isPaused()) {
                            return i;
                        }
                    }
                }

                return 100;
            case 4:
                return 0;
            default:
                return 100;
        }
    }

    private void moveSelectionDown() {
        final int state = this.model.getState();
        if (state != 0 && state != 4) {
            int dest = this.board.getPendingState();
            if (dest >= 2) {
                if (!this.drawer.isOpen() && state != 2) {
                    this.drawer.open(true);
                }
                return;
            }

            int start;
            if (this.board.getRenderMode() == 0) {
                start = 2;
            } else {
                start = 8;
            }

            int forward = this.findPlayableSlot(start, 9, 1);
            int backward = this.findPlayableSlot(start, 1, -1);
            if (forward != 100 && backward != 100) {
                dest = forward - start > start - backward ? backward : forward;
            } else if (forward == 100) {
                if (backward != 100) {
                    dest = backward;
                }
            } else {
                dest = forward;
            }

            final int fromPile = this.board.getPendingState();
            if (fromPile != dest) {
                final int destPile = dest;
                AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                    @Override
                    public void onComplete(AnimationSequence animationSequence) {
                        GameView.this.board.setPendingState(destPile);
                        if (state == 2) {
                            GameView.this.board.onSelect(fromPile);
                            GameView.this.board.onSelect(destPile);
                        }

                        GameView.this.board.stopLoop();
                    }

                    @Override
                    public void onAbort(AnimationSequence animationSequence) {
                    }
                };
                if (this.settings.confirmExit && state == 2) {
                    this.board.onTouch(fromPile, dest, false, cb);
                } else {
                    if (state == 2) {
                        this.sound.playSound(1);
                    }

                    cb.onComplete(null);
                }
            }
            return;
        }
        if (!this.drawer.isOpen()) {
            this.drawer.open(true);
        }
    }

    private void moveSelectionLeft() {
        final int fromMode = this.model.getState();
        if (fromMode == 0) {
            return;
        }
        if (fromMode == 4) {
            this.refreshState();
            return;
        }
        final int fromPile = this.board.getPendingState();
        int dest;
        if (fromPile >= 2) {
            dest = this.findPlayableSlot(fromPile - 1, 1, -1);
            if (dest == 100 && fromMode == 1) {
                dest = this.findPlayableSlot(8, 1, -1);
            }
        } else {
            dest = 100;
        }

        if (dest != 100) {
            final int destPile = dest;
            AnimationSequence.Callback animation = new AnimationSequence.Callback() {
                @Override
                public void onComplete(AnimationSequence aniSeq) {
                    GameView.this.board.setPendingState(destPile);
                    if (fromMode == 2) {
                        GameView.this.board.onSelect(fromPile);
                        GameView.this.board.onSelect(destPile);
                    }

                    GameView.this.board.stopLoop();
                }

                @Override
                public void onAbort(AnimationSequence aniSeq) {
                }
            };
            if (this.settings.confirmExit && fromMode == 2) {
                this.board.onTouch(fromPile, dest, false, animation);
            } else {
                if (fromMode == 2) {
                    this.sound.playSound(1);
                }

                animation.onComplete(null);
            }
        }
    }

    private void moveSelectionRight() {
        final int fromMode = this.model.getState();
        if (fromMode == 0) {
            return;
        }
        if (fromMode == 4) {
            this.refreshState();
            return;
        }
        final int fromPile = this.board.getPendingState();
        int dest;
        if (fromPile >= 2) {
            dest = this.findPlayableSlot(fromPile + 1, 9, 1);
            if (dest == 100 && fromMode == 1) {
                dest = this.findPlayableSlot(2, 9, 1);
            }
        } else {
            dest = 100;
        }

        if (dest != 100) {
            final int destPile = dest;
            AnimationSequence.Callback animation = new AnimationSequence.Callback() {
                @Override
                public void onComplete(AnimationSequence aniSeq) {
                    GameView.this.board.setPendingState(destPile);
                    if (fromMode == 2) {
                        GameView.this.board.onSelect(fromPile);
                        GameView.this.board.onSelect(destPile);
                    }

                    GameView.this.board.stopLoop();
                }

                @Override
                public void onAbort(AnimationSequence aniSeq) {
                }
            };
            if (this.settings.confirmExit && fromMode == 2) {
                this.board.onTouch(fromPile, dest, false, animation);
            } else {
                if (fromMode == 2) {
                    this.sound.playSound(1);
                }

                animation.onComplete(null);
            }
        }
    }

    private void getCard() {
        final int fromPile = this.board.getPendingState();
        int type = this.model.getPiles().get(fromPile).getType();
        if (type == 0) {
            this.model.pickPile(fromPile, false);
            this.board.updateRunning(true);
            this.board.onSelect(0);
            AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                @Override
                public void onComplete(AnimationSequence animationSequence) {
                    GameView.this.model.dropCard(1, false);
                    GameView.this.board.onSelect(1);
                    GameView.this.saveGame();
                    int dest = GameView.this.findPlayableSlot(0, TableLayout2.TABLEAU_COUNT + 2, 1);
                    GameView.this.board.setPendingState(dest);
                    GameView.this.board.updateRunning(GameView.this.getControlType() == 1);
                    GameView.this.board.startLoop();
                    GameView.this.refreshState();
                    GameView.this.gameMenu.refresh();
                }

                @Override
                public void onAbort(AnimationSequence abortSequence) {
                }
            };
            if (this.settings.confirmExit && this.model.getState() != 1) {
                this.board.onTouch(0, 1, false, cb);
            } else {
                if (this.controlType == 0) {
                    this.sound.playSound(2);
                }

                cb.onComplete(null);
            }
        } else if (type == 2) {
            this.model.pickPile(fromPile, false);
            this.board.onSelect(fromPile);
            if (this.model.getState() == 2) {
                AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                    @Override
                    public void onComplete(AnimationSequence sequence) {
                        GameView.this.board.setPendingState(1);
                        GameView.this.model.dropCard(1, false);
                        GameView.this.board.onSelect(1);
                        GameView.this.board.onSelect(fromPile);
                        GameView.this.sound.playSound(5);
                        GameView.this.saveGame();
                        int origin = fromPile;
                        int dest = GameView.this.findPlayableSlot(origin, TableLayout2.TABLEAU_COUNT + 2, 1);
                        int backward = GameView.this.findPlayableSlot(origin, 1, -1);
                        if (dest != 100 && backward != 100) {
                            if (dest - origin > origin - backward) {
                                dest = backward;
                            }
                        } else if (dest == 100) {
                            if (backward == 100) {
                                dest = GameView.this.findFilledPile(TableLayout2.TABLEAU_COUNT + 1, -1, -1);
                            } else {
                                dest = backward;
                            }
                        }

                        GameView.this.board.setPendingState(dest);
                        GameView.this.board.updateRunning(GameView.this.getControlType() == 1);
                        GameView.this.board.startLoop();
                        GameView.this.refreshState();
                        GameView.this.gameMenu.refresh();
                    }

                    @Override
                    public void onAbort(AnimationSequence sequence) {
                    }
                };
                if (this.settings.confirmExit) {
                    this.board.onTouch(fromPile, 1, false, cb);
                } else {
                    this.sound.playSound(2);
                    cb.onComplete(null);
                }
                return;
            }
            this.board.updateRunning(this.getControlType() == 1);
            this.board.onSelect(fromPile);
            this.board.stopLoop();
            this.sound.playSound(2);
        }
    }

    private Intent getTwitterIntent() {
        String[] twitterPackages = new String[]{"com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.levelup.touiteur", "com.thedeck.android", "com.seesmic", "jp.r246.twicca"};
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfo = this.host.activity.getPackageManager().queryIntentActivities(shareIntent, 65536);
        for (int i = 0; i < 7; ++i) {
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                if (packageName != null && packageName.startsWith(twitterPackages[i])) {
                    shareIntent.setPackage(packageName);
                    return shareIntent;
                }
            }
        }

        return null;
    }

    private void moveSelectionUp() {
        final int state = this.model.getState();
        if (state == 0) {
            return;
        }
        if (state == 4) {
            this.refreshState();
            return;
        }
        final int fromPile = this.board.getPendingState();
        if (fromPile == 0) {
            return;
        }

        int dest;
        if (state == 1) {
            dest = this.findPlayableSlot(0, -1, -1);
        } else if (state == 2) {
            dest = this.findPlayableSlot(1, 2, 1);
        } else {
            dest = 100;
        }

        if (dest == 100) {
            dest = fromPile;
        }

        if (fromPile != dest) {
            final int destPile = dest;
            AnimationSequence.Callback animation = new AnimationSequence.Callback() {
                @Override
                public void onComplete(AnimationSequence aniSeq) {
                    GameView.this.board.setPendingState(destPile);
                    if (state == 2) {
                        GameView.this.board.onSelect(fromPile);
                        GameView.this.board.onSelect(destPile);
                    }

                    GameView.this.board.stopLoop();
                }

                @Override
                public void onAbort(AnimationSequence aniSeq) {
                }
            };
            if (this.settings.confirmExit && state == 2) {
                this.board.onTouch(fromPile, dest, false, animation);
            } else {
                if (state == 2) {
                    this.sound.playSound(1);
                }

                animation.onComplete(null);
            }
        }
    }

    private boolean isRatePromptDue() {
        int undoLimit = this.settings.undoLimit;
        return undoLimit >= 10 || undoLimit == -1;
    }

    private Animation createSlideOutLeft() {
        Animation anim = new TranslateAnimation(2, 0.0F, 2, -0.2F, 2, 0.0F, 2, 0.0F);
        anim.setDuration(500L);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private Animation createSlideOutRight() {
        Animation anim = new TranslateAnimation(2, 0.0F, 2, 0.2F, 2, 0.0F, 2, 0.0F);
        anim.setDuration(500L);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private void scheduleIdleTask(boolean cancel) {
        if (this.model.isTimed() && this.model.getState() != 5) {
            IdleTask task = null;
            if (cancel) {
                this.idleTask = null;
            } else if (this.idleTask == null) {
                task = new IdleTask();
                this.idleTask = task;
            }

            if (task != null) {
                this.host.timer.schedule(task, 1000L);
            }
        }
    }

    private void onRoundAdvanced() {
    }

    private void sendRating(boolean rating) {
        long timestamp = (new Date()).getTime();
        int bitCount = 0;
        for (long bits = timestamp; bits != 0L; bits >>>= 1) {
            if ((1L & bits) != 0L) {
                bitCount++;
            }
        }

        final String payload = "" + 1 + " " + timestamp + " " + this.getVersion() + " " + (rating ? 1 : 0) + " " + bitCount;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStreamWriter wr = null;
                try {
                    connection = (HttpURLConnection) new URL("http://m.studio.example/rate.jsp").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", GameView.this.host.buildUserAgent());
                    String data = URLEncoder.encode(payload, "UTF-8");
                    wr = new OutputStreamWriter(connection.getOutputStream());
                    wr.write("golfRate=" + data);
                    wr.flush();
                    connection.getResponseCode();
                } catch (Exception e) {
                } finally {
                    if (wr != null) {
                        try {
                            wr.close();
                        } catch (Exception e) {
                        }
                    }

                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        })).start();
    }

    private void redoMove() {
        if (this.model.getState() == 1) {
            Move history = this.model.redo();
            if (history != null) {
                final int fromPile = history.source;
                final int destPile = history.target;
                this.board.setPendingState(fromPile);
                this.model.pickPile(fromPile, false);
                this.board.onSelect(fromPile);
                AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                    @Override
                    public void onComplete(AnimationSequence sequence) {
                        GameView.this.model.dropCard(destPile, false);
                        GameView.this.board.onSelect(destPile);
                        GameView.this.board.onSelect(fromPile);
                        GameView.this.board.setPendingState(destPile);
                        if (destPile == 1 && fromPile != 0) {
                            GameView.this.sound.playSound(5);
                        }

                        GameView.this.board.onReset();
                        GameView.this.board.startLoop();
                        GameView.this.saveGame();
                        GameView.this.refreshState();
                        GameView.this.gameMenu.refresh();
                    }

                    @Override
                    public void onAbort(AnimationSequence animationSequence) {
                    }
                };
                if (this.settings.confirmExit) {
                    this.board.onTouch(fromPile, destPile, false, cb);
                } else {
                    this.sound.playSound(2);
                    cb.onComplete(null);
                }
            }
        }
    }

    public static String replaceFirst(String text, String key, String value) {
        int index = text.indexOf(key);
        if (index < 0) {
            return text;
        } else {
            StringBuilder pool = new StringBuilder();
            pool.append(text.substring(0, index));
            pool.append(value);
            pool.append(text.substring(index + key.length()));
            return pool.toString();
        }
    }

    private int findFilledPile(int start, int end, int step) {
        for (int i = start; i != end; i += step) {
            Pile pile = this.model.getPiles().get(i);
            if (pile.getType() != 1 && pile.getCardCount() > 0) {
                return i;
            }
        }

        return 100;
    }

    private void startNewGame(boolean forward, int gameNumber) {
        this.model.finishGame(forward, gameNumber);
        this.board.updateRunning(true);
        this.idleTask = null;
        this.saveGame();
        AnimationSequence.Callback cb = new AnimationSequence.Callback() {
            @Override
            public void onComplete(AnimationSequence aniSeq) {
                if (GameView.this.model.isHintsEnabled()) {
                    GameView.this.board.onUpdate();
                    GameView.this.board.updateRunning(true);
                    GameView.this.board.setPendingState(0);
                    GameView.this.getCard();
                } else {
                    int dest = GameView.this.findFilledPile(TableLayout2.TABLEAU_COUNT + 1, 0, -1);
                    GameView.this.board.setPendingState(dest);
                    GameView.this.board.updateRunning(GameView.this.controlType == 1);
                    GameView.this.board.onUpdate();
                    GameView.this.refreshState();
                }
            }

            @Override
            public void onAbort(AnimationSequence aniSeq) {
            }
        };
        if (this.settings.confirmExit) {
            this.board.onEvent(cb);
        } else {
            cb.onComplete(null);
        }
    }

    public void refreshGameMenu() {
        this.gameMenu.rebuild();
        this.board.redraw();
    }

    public Dialog createGameOverDialog(boolean isIndexOn) {
        int padding = this.host.scaleValue(10);
        final SequencedViewAnimator flipper = new SequencedViewAnimator(this.host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (GameView.this.currentDialog != null) {
                    if ((GameView.this.host.window.getAttributes().flags & 1024) == 0) {
                        GameView.this.currentDialog.getWindow().clearFlags(1024);
                    } else {
                        GameView.this.currentDialog.getWindow().setFlags(1024, 1024);
                    }
                }
            }
        };
        final View shareView = this.createShareLayout(flipper);
        final Button closeButton = (Button) shareView.findViewById(1);
        int theme = (this.host.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog container = new Dialog(this.host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (flipper.getCurrentView() == shareView) {
                            closeButton.setPressed(true);
                        }
                    } else if (action == KeyEvent.ACTION_UP) {
                        if (flipper.getCurrentView() == shareView) {
                            closeButton.setPressed(false);
                            closeButton.performClick();
                        } else {
                            this.dismiss();
                        }
                    }

                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
                    this.dismiss();
                }
                return true;
            }
        };
        LinearLayout layout = new LinearLayout(this.host.activity);
        layout.setOrientation(1);
        String titleText = this.settings.strings.getGameOverTitle();
        TextView title = new TextView(this.host.activity);
        title.setTextColor(-1);
        title.setTextSize(0, this.host.iconMargin);
        title.setText(titleText.subSequence(0, titleText.length()));
        Typeface typeface = Typeface.DEFAULT;
        title.setTypeface(typeface);
        title.setPadding(padding, padding, padding, padding);
        title.setGravity(17);
        title.setBackgroundDrawable(new PaintDrawable(0));
        layout.addView(title);
        String scoreText;
        if (this.model.isScoring()) {
            scoreText = replaceFirst(this.settings.strings.getGameOverMessage(1), "\u0001", GameScene.intToString(this.model.getScore()));
        } else {
            scoreText = null;
        }

        if (scoreText != null) {
            TextView score = new TextView(this.host.activity);
            score.setTextColor(-1);
            score.setTextSize(0, this.host.iconMargin);
            score.setText(scoreText.subSequence(0, scoreText.length()));
            score.setTypeface(typeface);
            score.setPadding(padding, 0, padding, padding);
            score.setGravity(17);
            score.setBackgroundDrawable(new PaintDrawable(0));
            layout.addView(score);
        }

        Bitmap icons = this.host.iconSheet;
        Size iconSize = this.host.iconSize;
        boolean continueOn = true;
        if (this.settings.gameNumber == this.model.getDeck().getGameNumber() && !this.model.isScoring() && !this.settings.customDeal) {
            continueOn = false;
        }
        final boolean playAgain = continueOn;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == 23) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("market://details?id=" + GameView.this.host.activity.getPackageName()));
                        GameView.this.host.activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                } else if (v.getId() == 17) {
                    AnimationSet set = new AnimationSet(false);
                    set.addAnimation(GameView.this.createSlideInLeft());
                    set.addAnimation(GameView.this.createFadeInAnimation());
                    AnimationSet outSet = new AnimationSet(false);
                    outSet.addAnimation(GameView.this.createSlideOutLeft());
                    outSet.addAnimation(GameView.this.createFadeOutAnimation());
                    flipper.setInAnimation(set);
                    flipper.setOutAnimation(outSet);
                    flipper.showNext();
                } else if (v.getId() == 2) {
                    GameView.this.pendingResult = playAgain ? 2 : -22;
                    container.dismiss();
                }
            }
        };
        if (continueOn) {
            View playAgainButton = this.createMenuButton(this.host.activity, this.settings.strings.getPlayAgainLabel(), icons, iconSize, 2, 0, listener, 16);
            layout.addView(playAgainButton, new LinearLayout.LayoutParams(-1, -2, 0.2F));
        } else {
            View resumeButton = this.createMenuButton(this.host.activity, this.settings.strings.getResumeLabel(), icons, iconSize, 2, 0, listener, 16);
            layout.addView(resumeButton, new LinearLayout.LayoutParams(-1, -2, 0.2F));
        }

        if (!this.host.pending) {
            layout.addView(this.createMenuButton(this.host.activity, this.settings.strings.getMenuLabel(), icons, iconSize, 17, 0, listener, 16), new LinearLayout.LayoutParams(-1, -2, 0.2F));
            if (isIndexOn) {
                layout.addView(this.createMenuButton(this.host.activity, this.settings.strings.getRateLabel(), icons, iconSize, 23, 0, listener, 16), new LinearLayout.LayoutParams(-1, -2, 0.2F));
            }
        }

        final BorderedFrame frame = new BorderedFrame(this.host.activity, this.host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout wrapper = new LinearLayout(this.host.activity);
        wrapper.setGravity(17);
        wrapper.addView(frame);
        flipper.addView(wrapper);
        flipper.addView(shareView);
        container.setContentView(flipper);
        this.pendingResult = -1;
        container.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GameView.this.onCommand(-1, frame);
                GameView.this.currentDialog = null;
                if (GameView.this.pendingResult == -1) {
                    if (!GameView.this.drawer.isOpen()) {
                        GameView.this.drawer.open(true);
                    }
                } else {
                    GameView.this.onCommand(GameView.this.pendingResult, frame);
                }
            }
        });
        this.currentDialog = container;
        return container;
    }

    public View createShareLayout(final SequencedViewAnimator flipper) {
        LinearLayout container = new LinearLayout(this.host.activity);
        container.setOrientation(1);
        Bitmap icons = this.host.iconSheet;
        Size iconSize = this.host.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isIndexOn = GameView.this.model.isScoring();
                String summary;
                if (GameView.this.model.isTimed() && isIndexOn) {
                    String template = GameView.replaceFirst(GameView.this.settings.strings.getShareTemplate(0), "\u0002", GameScene.intToString(GameView.this.model.getScore()));
                    String time = GameScene.formatTime(GameView.this.model.getMoves(), false);
                    summary = GameView.replaceFirst(template, "\u0001", time);
                } else if (isIndexOn) {
                    String template = GameView.this.settings.strings.getShareTemplate(1);
                    String score = GameScene.intToString(GameView.this.model.getScore());
                    summary = GameView.replaceFirst(template, "\u0001", score);
                } else if (!GameView.this.model.isTimed()) {
                    summary = GameView.this.settings.strings.getShareTemplate(-1);
                } else {
                    String template = GameView.this.settings.strings.getShareTemplate(2);
                    String time = GameScene.formatTime(GameView.this.model.getMoves(), false);
                    summary = GameView.replaceFirst(template, "\u0001", time);
                }

                if (v.getId() == 20) {
                    String title = GameView.this.settings.strings.getShareTitle();
                    String message = GameView.replaceFirst(GameView.replaceFirst(GameView.replaceFirst(GameView.this.settings.strings.getShareMessage(0, isIndexOn), "\u0001", summary), "\u0002", ""), "\u0003",
                            String.valueOf(GameView.this.model.getDeck().getGameNumber()));
                    GameView.this.shareResult(0, title, message);
                } else if (v.getId() == 21) {
                    String message = GameView.replaceFirst(GameView.replaceFirst(GameView.replaceFirst(GameView.this.settings.strings.getShareMessage(1, isIndexOn), "\u0001", summary), "\u0002", ""), "\u0003",
                            String.valueOf(GameView.this.model.getDeck().getGameNumber()));
                    GameView.this.shareResult(1, null, message);
                } else if (v.getId() == 22) {
                    String title = GameView.this.settings.strings.getShareTitle();
                    String message = GameView.replaceFirst(GameView.replaceFirst(GameView.replaceFirst(GameView.this.settings.strings.getShareMessage(2, isIndexOn), "\u0001", summary), "\u0002", ""), "\u0003",
                            String.valueOf(GameView.this.model.getDeck().getGameNumber()));
                    GameView.this.shareResult(2, title, message);
                } else if (v.getId() == 33) {
                    String title = GameView.this.settings.strings.getShareTitle();
                    String message = GameView.replaceFirst(GameView.replaceFirst(GameView.replaceFirst(GameView.this.settings.strings.getShareMessage(4, isIndexOn), "\u0001", summary), "\u0002", ""), "\u0003",
                            String.valueOf(GameView.this.model.getDeck().getGameNumber()));
                    GameView.this.shareResult(4, title, message);
                } else if (v.getId() == 1) {
                    AnimationSet set = new AnimationSet(false);
                    set.addAnimation(GameView.this.createSlideInRight());
                    set.addAnimation(GameView.this.createFadeInAnimation());
                    AnimationSet animations = new AnimationSet(false);
                    animations.addAnimation(GameView.this.createSlideOutRight());
                    animations.addAnimation(GameView.this.createFadeOutAnimation());
                    flipper.setInAnimation(set);
                    flipper.setOutAnimation(animations);
                    flipper.showPrevious();
                }
            }
        };
        container.addView(this.createMenuButton(this.host.activity, null, icons, iconSize, 1, 0, listener, 16));
        container.addView(this.createMenuButton(this.host.activity, this.settings.strings.getFacebookLabel(), icons, iconSize, 20, 0, listener, 16), new LinearLayout.LayoutParams(-1, -2, 0.2F));
        container.addView(this.createMenuButton(this.host.activity, this.settings.strings.getTwitterLabel(), icons, iconSize, 21, 0, listener, 16), new LinearLayout.LayoutParams(-1, -2, 0.2F));
        container.addView(this.createMenuButton(this.host.activity, this.settings.strings.getEmailLabel(), icons, iconSize, 33, 0, listener, 16), new LinearLayout.LayoutParams(-1, -2, 0.2F));
        BorderedFrame frame = new BorderedFrame(this.host.activity, this.host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        frame.addView(container);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout wrapper = new LinearLayout(this.host.activity);
        wrapper.setGravity(17);
        wrapper.addView(frame);
        return wrapper;
    }

    public Dialog createUpdateDialog(String version, final boolean mandatory, final String updateURL) {
        int innerLayoutId = (this.host.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dialog = new Dialog(this.host.activity, innerLayoutId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !mandatory) {
                        this.dismiss();
                    }

                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && !mandatory) {
                    this.dismiss();
                }
                return true;
            }
        };
        LinearLayout layout = new LinearLayout(this.host.activity);
        layout.setOrientation(1);
        Strings strings = this.settings.strings;
        String title = replaceFirst(mandatory ? strings.getMandatoryUpdateText() : strings.getOptionalUpdateText(), "\u0001",
                this.host.activity.getResources().getString(R.string.app_name));
        TextView text = new TextView(this.host.activity);
        text.setTextColor(-1);
        text.setTextSize(0, this.host.iconMargin);
        text.setText(title.subSequence(0, title.length()));
        text.setTypeface(Typeface.DEFAULT);
        int padding = this.host.gapSize.x;
        int paddingY = this.host.gapSize.y;
        text.setPadding(padding, paddingY, padding, paddingY);
        text.setGravity(17);
        text.setBackgroundDrawable(new PaintDrawable(0));
        layout.addView(text);
        LinearLayout buttonLayout = new LinearLayout(this.host.activity);
        buttonLayout.setOrientation(0);
        Bitmap icons = this.host.iconSheet;
        Size iconSize = this.host.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            private final Dialog parent = dialog;

            @Override
            public void onClick(View v) {
                if (v.getId() == 1) {
                    this.parent.dismiss();
                } else {
                    if (v.getId() == 2) {
                        this.parent.dismiss();
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(updateURL));
                        GameView.this.host.activity.startActivity(intent);
                        if (!mandatory) {
                            return;
                        }
                    } else if (v.getId() != 3) {
                        return;
                    }
                    GameView.this.host.activity.finish();
                }
            }
        };
        if (mandatory) {
            buttonLayout.addView(this.createMenuButton(this.host.activity, strings.getUpdateNowLabel(), icons, iconSize, 3, 0, listener, 17), new LinearLayout.LayoutParams(-2, -2, 0.5F));
            buttonLayout.addView(this.createMenuButton(this.host.activity, strings.getCloseLabel(), icons, iconSize, 2, 0, listener, 17), new LinearLayout.LayoutParams(-2, -2, 0.5F));
        } else {
            buttonLayout.addView(this.createMenuButton(this.host.activity, strings.getLaterLabel(), icons, iconSize, 1, 0, listener, 17), new LinearLayout.LayoutParams(-2, -2, 0.5F));
            buttonLayout.addView(this.createMenuButton(this.host.activity, strings.getCloseLabel(), icons, iconSize, 2, 0, listener, 17), new LinearLayout.LayoutParams(-2, -2, 0.5F));
        }

        layout.addView(buttonLayout, new ViewGroup.LayoutParams(-1, -2));
        final BorderedFrame frame = new BorderedFrame(this.host.activity, this.host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        frame.addView(layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout container = new LinearLayout(this.host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((GameView.this.host.window.getAttributes().flags & 1024) == 0) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        container.setGravity(17);
        container.addView(frame);
        dialog.setContentView(container);
        return dialog;
    }

    @Override
    public void release(boolean complete) {
        this.sound.release();
        this.board.onFinish();
        this.host.timer.purge();
    }

    @Override
    public void pause() {
        if (this.drawer.isOpen()) {
            this.drawer.setDrawerOpen(false);
        }

        this.scheduleIdleTask(true);
        this.board.onEnter();
        this.saveProgress();
        this.onPause();
        this.board.onCancel();
        Analytics.trackPause();
    }

    public int loadGame() {
        int status = 0;

        try {
            FileInputStream file = this.host.activity.openFileInput("GolfStore");

            try {
                DataInputStream input = new DataInputStream(file);
                int version = input.readInt();
                if (version < 0) {
                    return 0;
                }

                this.settings.load(input, version);
                status = 1;
                if (input.readBoolean()) {
                    this.model.load(input, version);
                    this.saveGame();
                    status = 2;
                }

                input.close();
            } finally {
                file.close();
            }
            return status;
        } catch (Exception e) {
        }
        return status;
    }

    @Override
    public void onCommand(int command, View commandSource) {
        if (this.board.getEventQueue().isRunning()) {
            return;
        }
        if (command == -1) {
            this.handleRoundComplete();
            return;
        }
        if (command == 1 || command == 301) {
            if (command == 301) {
                this.saveGame();
                this.board.onReset();
            }

            this.currentDialog = null;
            return;
        }

        int gameType;
        if (command == 2) {
            this.model.newGame();
            this.model.resetCycle();
            gameType = this.model.getGameType();
            this.settings.apply(this);
            this.board.resetCards(gameType != this.model.getGameType());
            this.startNewGame(true, 0);
        } else if (command == 402) {
            if (this.model.getState() != 0 && !this.settings.hasExtraOption) {
                this.getNewGameConfirmDialog().show();
                return;
            }

            this.model.newGame();
            this.model.resetCycle();
            gameType = this.model.getGameType();
            this.settings.apply(this);
            this.board.resetCards(gameType != this.model.getGameType());
            this.startNewGame(true, 0);
        } else if (command == 405) {
            GameNumberDialog numberDialog = new GameNumberDialog(this.host.activity, this.host, this);
            this.solvabilityDialog = numberDialog;
            numberDialog.show();
            return;
        } else if (command == 435) {
            this.model.newGame();
            this.startNewGame(true, 0);
        } else if (command == 404) {
            this.startNewGame(false, 0);
        } else if (command == 400 && !this.settings.hasExtraOption) {
            this.getQuitGameConfirmDialog().show();
            return;
        } else if (command == 0 || command == 400) {
            this.model.newGame();
            gameType = this.model.getGameType();
            this.settings.apply(this);
            this.board.resetCards(gameType != this.model.getGameType());
            this.saveGame();
            this.board.onUpdate();
            this.refreshState();
            return;
        } else if (command == 401) {
            this.refreshState();
            return;
        } else if (command == 403) {
            String model = Build.MODEL;
            if (model != null && model.equals("Nexus One")) {
                this.host.activity.setRequestedOrientation(1);
            }

            this.host.activity.finish();
            return;
        } else if (command == 499) {
            this.getSwitchGameDialog().show();
            return;
        } else if (command == 502) {
            int number = this.solvabilityDialog.getSelectedNumber();
            this.settings.gameNumber = number;
            this.model.newGame();
            gameType = this.model.getGameType();
            this.settings.apply(this);
            this.board.resetCards(gameType != this.model.getGameType());
            this.startNewGame(true, number);
        } else if (command == -2) {
            this.model.newGame();
            gameType = this.model.getGameType();
            this.settings.apply(this);
            this.board.resetCards(gameType != this.model.getGameType());
            this.startNewGame(true, this.settings.gameNumber);
        } else if (command == -22) {
            this.settings.nextGameNumber();
            this.model.newGame();
            gameType = this.model.getGameType();
            this.settings.apply(this);
            this.board.resetCards(gameType != this.model.getGameType());
            this.startNewGame(true, this.settings.gameNumber);
            return;
        } else if (command == 102) {
            this.getNewGameDialog().show();
            Analytics.trackNewGameDialog();
            return;
        } else if (command == 107) {
            Dialog stats = this.getStatisticsDialog();
            stats.show();
            this.currentDialog = stats;
            return;
        } else if (command == 106) {
            Dialog options = this.getOptionsDialog();
            options.show();
            this.currentDialog = options;
            return;
        } else if (command == 108) {
            Move move = new Move(0, 0, 0);
            MoveList hints = this.model.getHints();
            if (hints.size() > 0) {
                // For each hint, how many cards from the top of its source pile move
                int[] counts = new int[hints.size()];

                for (int i = 0; i < hints.size(); ++i) {
                    hints.get(i, move);
                    if (move.source == move.target && move.source == 0) {
                        break;
                    }

                    Pile pile = this.model.getPiles().get(move.source);

                    for (int card = pile.getCardCount() - 1; card >= 0; --card) {
                        int value = pile.getCardAt(card);
                        if (move.cards == value) {
                            counts[i] = pile.getCardCount() - card;
                            break;
                        }
                    }
                }

                AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                    @Override
                    public void onComplete(AnimationSequence aniSeq) {
                        GameView.this.refreshState();
                    }

                    @Override
                    public void onAbort(AnimationSequence aniSeq) {
                    }
                };
                this.board.onMove(hints, counts, cb);
                return;
            }
            this.getNoMovesDialog().show();
            return;
        } else if (command == 109) {
            Dialog help = this.getHelpDialog();
            help.show();
            this.currentDialog = help;
            return;
        } else if (command == 103) {
            String model = Build.MODEL;
            if (model != null && model.equals("Nexus One")) {
                this.host.activity.setRequestedOrientation(1);
            }

            this.host.activity.finish();
            return;
        } else if (command == 118) {
            this.doAutoMove();
            return;
        } else if (command == 119) {
            this.redoMove();
            return;
        } else if (command == 201) {
            this.settings.apply(this);
            this.saveGame();
            if (this.model.getState() == 0) {
                this.board.resetCards(true);
            }

            this.board.setRenderMode(this.settings.cardSize);
            this.board.applySettings();
            this.board.onCommand(this.settings.losses);
            this.currentDialog = null;
            this.board.onUpdate();
            this.refreshState();
            return;
        } else if (command == 11) {
            this.getAboutDialog().show();
            return;
        } else {
            return;
        }
        Analytics.setBetweenGames(false);
    }

    @Override
    public void start() {
        View content = this.drawer.getContent();
        this.drawer.setContent(null);
        FrameLayout container = new FrameLayout(this.host.activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        container.addView(this);
        container.addView(content, new ViewGroup.LayoutParams(-1, -1));
        this.gameMenu = this.getGameMenu();
        this.drawer.setContent(container);
        this.drawer.setDrawer(this.gameMenu);
        this.requestFocus();
        this.resume();
        this.refreshState();
        Runnable updateCheck = new Runnable() {
            @Override
            public void run() {
                GameView.this.checkForUpdate();
            }
        };
        this.drawer.postDelayed(updateCheck, 1000L);
    }

    @Override
    public void loadAds() {
        Analytics.loadAds();
        if (this.model.getState() == 0 && this.currentDialog == null && this.hasWindowFocus() && this.drawer.getDrawer() != null && !this.drawer.isOpen()) {
            this.drawer.open(true);
        }
    }

    @Override
    public void resume() {
        this.onResume();
        this.board.onResume();
        if (this.model.getState() == 0) {
            Runnable checkFocus = new Runnable() {
                @Override
                public void run() {
                    if (GameView.this.model.getState() == 0 && !GameView.this.drawer.isOpen() && GameView.this.currentDialog == null && GameView.this.hasWindowFocus()) {
                        GameView.this.drawer.open(true);
                    }
                }
            };
            this.drawer.post(checkFocus);
        }

        Analytics.trackResume();
    }

    public Dialog getAboutDialog() {
        int padding = this.host.scaleValue(10);
        int innerLayoutId = (this.host.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dialog = new Dialog(this.host.activity, innerLayoutId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    this.dismiss();
                }

                return true;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.dismiss();
                }

                return true;
            }
        };
        String title = replaceFirst(this.host.activity.getResources().getString(R.string.app_about), "\u0001", this.getVersion());
        TextView text = new TextView(this.host.activity);
        text.setTextColor(-1);
        text.setTextSize(0, this.host.iconMargin);
        text.setText(title.subSequence(0, title.length()));
        text.setTypeface(Typeface.DEFAULT);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(17);
        text.setBackgroundDrawable(new PaintDrawable(0));
        final BorderedFrame frame = new BorderedFrame(this.host.activity, this.host);
        frame.addView(text);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout container = new LinearLayout(this.host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((GameView.this.host.window.getAttributes().flags & 1024) == 0) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        container.setGravity(17);
        container.addView(frame);
        dialog.setContentView(container);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                GameView.this.onCommand(-1, frame);
            }
        });
        return dialog;
    }

    public int getControlType() {
        return this.controlType;
    }

    public GameMenu getGameMenu() {
        System.gc();
        return new GameMenu(this.host.activity, this.host, this.drawer, this);
    }

    public Dialog getHelpDialog() {
        return new HelpDialog(this.host.activity);
    }

    public Dialog getNewGameConfirmDialog() {
        int innerLayoutId = (this.host.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dialog = new Dialog(this.host.activity, innerLayoutId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.dismiss();
                        GameView.this.onCommand(102, null);
                    }

                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
                    this.dismiss();
                }
                return true;
            }
        };
        LinearLayout container = new LinearLayout(this.host.activity);
        container.setOrientation(1);
        String message = this.settings.strings.getNewGameMessage();
        TextView text = new TextView(this.host.activity);
        text.setTextColor(-1);
        text.setTextSize(0, this.host.iconMargin);
        text.setText(message.subSequence(0, message.length()));
        text.setTypeface(Typeface.DEFAULT);
        int padding = this.host.gapSize.x;
        int paddingY = this.host.gapSize.y;
        text.setPadding(padding, paddingY, padding, paddingY);
        text.setGravity(17);
        text.setBackgroundDrawable(new PaintDrawable(0));
        container.addView(text);
        LinearLayout buttonLayout = new LinearLayout(this.host.activity);
        buttonLayout.setOrientation(0);
        Bitmap icons = this.host.iconSheet;
        Size iconSize = this.host.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            private final Dialog parent = dialog;

            @Override
            public void onClick(View v) {
                if (v.getId() == 1) {
                    this.parent.dismiss();
                    GameView.this.onCommand(102, null);
                } else if (v.getId() == 2) {
                    this.parent.dismiss();
                    GameView.this.onCommand(2, null);
                }
            }
        };
        buttonLayout.addView(this.createMenuButton(this.host.activity, this.settings.strings.getCancelLabel(), icons, iconSize, 1, 0, listener, 17), new LinearLayout.LayoutParams(-2, -2, 0.5F));
        buttonLayout.addView(this.createMenuButton(this.host.activity, this.settings.strings.getConfirmLabel(), icons, iconSize, 2, 0, listener, 17), new LinearLayout.LayoutParams(-2, -2, 0.5F));
        container.addView(buttonLayout, new ViewGroup.LayoutParams(-1, -2));
        LinearLayout cbContainer = new LinearLayout(this.host.activity);
        cbContainer.setOrientation(1);
        cbContainer.addView(this.createDivider());
        CheckRow row = this.createCheckboxRow(this.settings.strings.getCheckboxLabel(), this.settings.strings.getCheckboxDescription(), false, false, true, 0);
        cbContainer.addView(row, new ViewGroup.LayoutParams(-1, -2));
        row.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GameView.this.settings.hasExtraOption = isChecked;
            }
        });
        cbContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        container.addView(cbContainer);
        final BorderedFrame frame = new BorderedFrame(this.host.activity, this.host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        frame.addView(container);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout wrapper = new LinearLayout(this.host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((GameView.this.host.window.getAttributes().flags & 1024) == 0) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        wrapper.setGravity(17);
        wrapper.addView(frame);
        dialog.setContentView(wrapper);
        return dialog;
    }

    public Dialog getNewGameDialog() {
        return new MenuDialog(this.host.activity, this.host, this);
    }

    public Dialog getNextHoleDialog() {
        int padding = this.host.scaleValue(10);
        int innerLayoutId = (this.host.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dialog = new Dialog(this.host.activity, innerLayoutId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.dismiss();
                    }

                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
                    this.dismiss();
                }
                return true;
            }
        };
        LinearLayout container = new LinearLayout(this.host.activity);
        container.setOrientation(1);
        boolean isScore = this.model.isScoring();
        String message;
        if (this.model.isTimed() && isScore) {
            message = replaceFirst(replaceFirst(replaceFirst(this.settings.strings.getGameOverMessage(0), "\u0001", GameScene.intToString(this.model.getScore())), "\u0002",
                    GameScene.formatTime(this.model.getMoves(), false)), "\u0003", String.valueOf(this.model.getCycle()));
        } else if (isScore) {
            message = replaceFirst(replaceFirst(this.settings.strings.getGameOverMessage(1), "\u0001", GameScene.intToString(this.model.getScore())), "\u0002",
                    String.valueOf(this.model.getCycle()));
        } else {
            message = null;
        }

        if (message != null) {
            TextView scoreText = new TextView(this.host.activity);
            scoreText.setTextColor(-1);
            scoreText.setTextSize(0, this.host.iconMargin);
            scoreText.setText(message.subSequence(0, message.length()));
            scoreText.setTypeface(Typeface.DEFAULT);
            scoreText.setPadding(padding, 0, padding, padding);
            scoreText.setGravity(17);
            scoreText.setBackgroundDrawable(new PaintDrawable(0));
            container.addView(scoreText);
        }

        String question = this.settings.strings.getNewGameMessage();
        TextView text = new TextView(this.host.activity);
        text.setTextColor(-1);
        text.setTextSize(0, this.host.iconMargin);
        text.setText(question.subSequence(0, question.length()));
        text.setTypeface(Typeface.DEFAULT);
        int padding1 = this.host.gapSize.x;
        int paddingY = this.host.gapSize.y;
        text.setPadding(padding1, paddingY, padding1, paddingY);
        text.setGravity(17);
        text.setBackgroundDrawable(new PaintDrawable(0));
        container.addView(text);
        LinearLayout buttonLayout = new LinearLayout(this.host.activity);
        buttonLayout.setOrientation(0);
        Bitmap icons = this.host.iconSheet;
        Size iconSize = this.host.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            private final Dialog parent = dialog;

            @Override
            public void onClick(View v) {
                if (v.getId() == 1) {
                    this.parent.dismiss();
                } else if (v.getId() == 2) {
                    this.parent.dismiss();
                    GameView.this.onCommand(2, null);
                }
            }
        };
        buttonLayout.addView(this.createMenuButton(this.host.activity, this.settings.strings.getCancelLabel(), icons, iconSize, 1, 0, listener, 17), new LinearLayout.LayoutParams(-1, -2, 0.5F));
        buttonLayout.addView(this.createMenuButton(this.host.activity, this.settings.strings.getNextHoleLabel(), icons, iconSize, 2, 0, listener, 17), new LinearLayout.LayoutParams(-1, -2, 0.5F));
        container.addView(buttonLayout, new ViewGroup.LayoutParams(-1, -2));
        final BorderedFrame frame = new BorderedFrame(this.host.activity, this.host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        frame.addView(container);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout wrapper = new LinearLayout(this.host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((GameView.this.host.window.getAttributes().flags & 1024) == 0) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        wrapper.setGravity(17);
        wrapper.addView(frame);
        dialog.setContentView(wrapper);
        return dialog;
    }

    public Dialog getNoMovesDialog() {
        int padding = this.host.scaleValue(10);
        int innerLayoutId = (this.host.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dialog = new Dialog(this.host.activity, innerLayoutId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    this.dismiss();
                }

                return true;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.dismiss();
                }

                return true;
            }
        };
        String content = this.settings.strings.getNoMovesMessage();
        TextView text = new TextView(this.host.activity);
        text.setTextColor(-1);
        text.setTextSize(0, this.host.iconMargin);
        text.setText(content.subSequence(0, content.length()));
        text.setTypeface(Typeface.DEFAULT);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(17);
        text.setBackgroundDrawable(new PaintDrawable(0));
        final BorderedFrame frame = new BorderedFrame(this.host.activity, this.host);
        frame.addView(text);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout container = new LinearLayout(this.host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((GameView.this.host.window.getAttributes().flags & 1024) == 0) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        container.setGravity(17);
        container.addView(frame);
        dialog.setContentView(container);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                GameView.this.drawer.open(true);
            }
        });
        return dialog;
    }

    public Dialog getNotSolvableDialog() {
        int innerLayoutId = (this.host.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dialog = new Dialog(this.host.activity, innerLayoutId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.dismiss();
                        GameView.this.onCommand(405, null);
                    }

                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
                    this.dismiss();
                }
                return true;
            }
        };
        LinearLayout container = new LinearLayout(this.host.activity);
        container.setOrientation(1);
        String message = this.settings.strings.getNotSolvableMessage();
        TextView text = new TextView(this.host.activity);
        text.setTextColor(-1);
        text.setTextSize(0, this.host.iconMargin);
        text.setText(message.subSequence(0, message.length()));
        text.setTypeface(Typeface.DEFAULT);
        int padding = this.host.gapSize.x;
        int paddingY = this.host.gapSize.y;
        text.setPadding(padding, paddingY, padding, paddingY);
        text.setGravity(17);
        text.setBackgroundDrawable(new PaintDrawable(0));
        container.addView(text);
        LinearLayout buttonLayout = new LinearLayout(this.host.activity);
        buttonLayout.setOrientation(0);
        Bitmap icons = this.host.iconSheet;
        Size iconSize = this.host.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            private final Dialog parent = dialog;

            @Override
            public void onClick(View v) {
                if (v.getId() == 1) {
                    this.parent.dismiss();
                    GameView.this.onCommand(405, null);
                } else if (v.getId() == 2) {
                    this.parent.dismiss();
                    GameView.this.onCommand(-2, null);
                }
            }
        };
        buttonLayout.addView(this.createMenuButton(this.host.activity, this.settings.strings.getCancelLabel(), icons, iconSize, 1, 0, listener, 17), new LinearLayout.LayoutParams(-1, -2, 0.5F));
        buttonLayout.addView(this.createMenuButton(this.host.activity, this.settings.strings.getReplayLabel(), icons, iconSize, 2, 0, listener, 17), new LinearLayout.LayoutParams(-1, -2, 0.5F));
        container.addView(buttonLayout, new ViewGroup.LayoutParams(-1, -2));
        final BorderedFrame frame = new BorderedFrame(this.host.activity, this.host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        frame.addView(container);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout wrapper = new LinearLayout(this.host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((GameView.this.host.window.getAttributes().flags & 1024) == 0) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        wrapper.setGravity(17);
        wrapper.addView(frame);
        dialog.setContentView(wrapper);
        return dialog;
    }

    public GameOptions getOptions() {
        return this.settings;
    }

    public OptionsDialog getOptionsDialog() {
        return new OptionsDialog(this.host.activity, this);
    }

    public Offset getPointerPressedPoint() {
        return new Offset(this.pressedPoint.x, this.pressedPoint.y);
    }

    public long getPointerPressedTime() {
        return this.pointerPressedTime;
    }

    public Dialog getQuitGameConfirmDialog() {
        int innerLayoutId = (this.host.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dialog = new Dialog(this.host.activity, innerLayoutId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.dismiss();
                        GameView.this.onCommand(102, null);
                    }

                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
                    this.dismiss();
                }
                return true;
            }
        };
        LinearLayout container = new LinearLayout(this.host.activity);
        container.setOrientation(1);
        String message = this.settings.strings.getQuitMessage();
        TextView text = new TextView(this.host.activity);
        text.setTextColor(-1);
        text.setTextSize(0, this.host.iconMargin);
        text.setText(message.subSequence(0, message.length()));
        text.setTypeface(Typeface.DEFAULT);
        int padding = this.host.gapSize.x;
        int paddingY = this.host.gapSize.y;
        text.setPadding(padding, paddingY, padding, paddingY);
        text.setGravity(17);
        text.setBackgroundDrawable(new PaintDrawable(0));
        container.addView(text);
        LinearLayout buttonLayout = new LinearLayout(this.host.activity);
        buttonLayout.setOrientation(0);
        Bitmap icons = this.host.iconSheet;
        Size iconSize = this.host.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            private final Dialog parent = dialog;

            @Override
            public void onClick(View v) {
                if (v.getId() == 1) {
                    this.parent.dismiss();
                    GameView.this.onCommand(102, null);
                } else if (v.getId() == 0) {
                    this.parent.dismiss();
                    GameView.this.onCommand(0, null);
                }
            }
        };
        buttonLayout.addView(this.createMenuButton(this.host.activity, this.settings.strings.getCancelLabel(), icons, iconSize, 1, 0, listener, 17), new LinearLayout.LayoutParams(-2, -2, 0.5F));
        buttonLayout.addView(this.createMenuButton(this.host.activity, this.settings.strings.getQuitLabel(), icons, iconSize, 0, 0, listener, 17), new LinearLayout.LayoutParams(-2, -2, 0.5F));
        container.addView(buttonLayout, new ViewGroup.LayoutParams(-1, -2));
        LinearLayout cbContainer = new LinearLayout(this.host.activity);
        cbContainer.setOrientation(1);
        cbContainer.addView(this.createDivider());
        CheckRow row = this.createCheckboxRow(this.settings.strings.getCheckboxLabel(), this.settings.strings.getCheckboxDescription(), false, false, true, 0);
        cbContainer.addView(row, new ViewGroup.LayoutParams(-1, -2));
        row.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GameView.this.settings.hasExtraOption = isChecked;
            }
        });
        cbContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        container.addView(cbContainer);
        final BorderedFrame frame = new BorderedFrame(this.host.activity, this.host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        frame.addView(container);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout wrapper = new LinearLayout(this.host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((GameView.this.host.window.getAttributes().flags & 1024) == 0) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        wrapper.setGravity(17);
        wrapper.addView(frame);
        dialog.setContentView(wrapper);
        return dialog;
    }

    public Dialog getRateRewardDialog() {
        int innerLayoutId = (this.host.window.getAttributes().flags & 1024) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dialog = new Dialog(this.host.activity, innerLayoutId) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Analytics.trackRateDeclined();
                        GameView.this.sendRating(false);
                        this.dismiss();
                    }

                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }
        };
        LinearLayout container = new LinearLayout(this.host.activity);
        container.setOrientation(1);
        String message = replaceFirst(this.settings.strings.getRateMessage(), "\u0001", this.host.activity.getResources().getString(R.string.app_name));
        TextView text = new TextView(this.host.activity);
        text.setTextColor(-1);
        text.setTextSize(0, this.host.iconMargin);
        text.setText(message.subSequence(0, message.length()));
        text.setTypeface(Typeface.DEFAULT);
        int padding = this.host.gapSize.x;
        int paddingY = this.host.gapSize.y;
        text.setPadding(padding, paddingY, padding, paddingY);
        text.setGravity(17);
        text.setBackgroundDrawable(new PaintDrawable(0));
        container.addView(text);
        new LinearLayout(this.host.activity).setOrientation(0);
        Bitmap icons = this.host.iconSheet;
        Size iconSize = this.host.iconSize;
        View.OnClickListener listener = new View.OnClickListener() {
            private final Dialog parent = dialog;

            @Override
            public void onClick(View v) {
                if (v.getId() == 1) {
                    Analytics.trackRateDeclined();
                    GameView.this.sendRating(false);
                } else {
                    if (v.getId() != 23) {
                        return;
                    }
                    Analytics.trackRateAccepted();
                    GameView.this.sendRating(true);

                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("market://details?id=" + GameView.this.host.activity.getPackageName()));
                        GameView.this.host.activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                }

                this.parent.dismiss();
            }
        };
        String rateText = replaceFirst(this.settings.strings.getRateLabel(), "\u0001", this.host.activity.getResources().getString(R.string.app_name));
        container.addView(this.createMenuButton(this.host.activity, rateText, icons, iconSize, 23, 0, listener, 16), new LinearLayout.LayoutParams(-1, -2, 0.5F));
        container.addView(this.createMenuButton(this.host.activity, this.settings.strings.getRateLaterLabel(), icons, iconSize, 1, 0, listener, 16), new LinearLayout.LayoutParams(-1, -2, 0.5F));
        final BorderedFrame frame = new BorderedFrame(this.host.activity, this.host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        frame.addView(container);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        LinearLayout wrapper = new LinearLayout(this.host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((GameView.this.host.window.getAttributes().flags & 1024) == 0) {
                    dialog.getWindow().clearFlags(1024);
                } else {
                    dialog.getWindow().setFlags(1024, 1024);
                }
            }
        };
        wrapper.setGravity(17);
        wrapper.addView(frame);
        dialog.setContentView(wrapper);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                Analytics.setBetweenGames(true);
            }
        });
        return dialog;
    }

    public SoundPlayer getSound() {
        return this.sound;
    }

    public int getStateOnKeyDown() {
        return this.keyDownState;
    }

    public StatsDialog getStatisticsDialog() {
        return new StatsDialog(this.host.activity, this);
    }

    public Dialog getSwitchGameDialog() {
        return new SwitchGameDialog(this.host.activity, this.host, this, 401);
    }

    public String getVersion() {
        try {
            return this.host.activity.getPackageManager().getPackageInfo(this.host.activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = this.host.activity.getPackageManager().getPackageInfo(this.host.activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public boolean handleBack() {
        if (this.model.getState() == 0) {
            String model = Build.MODEL;
            if (model != null && model.equals("Nexus One")) {
                this.host.activity.setRequestedOrientation(1);
            }
            this.host.activity.finish();
        } else {
            this.doAutoMove();
        }
        return true;
    }

    public void handleTapDown(int x, int y) {
        int state = this.model.getState();
        if (state != 0 && state != 1 && state != 2 && state != 4) {
            return;
        }
        if (state == 1) {
            int slot = this.board.findCardAt(x, y, true);
            if (slot == 100) {
                this.board.updateRunning(true);
                this.board.setPendingState(0);
                this.board.stopLoop();
                return;
            }

            int index = this.findPlayableSlot(slot, slot + 1, 1);
            if (index != 100) {
                this.board.setPendingState(index);
                this.board.updateRunning(false);
                this.board.onDown(x, y);
            } else {
                this.board.updateRunning(true);
                this.board.setPendingState(0);
            }
        } else {
            if (state != 4) {
                return;
            }
            int toPile = this.board.findCardAt(x, y, false);
            if (toPile != 0) {
                return;
            }

            this.board.setPendingState(toPile);
            this.board.updateRunning(false);
        }
        this.board.stopLoop();
    }

    @Override
    public void onGlRelease() {
        this.board.onExit();
    }

    public void handleDragMove(int x, int y) {
        Offset point = this.getPointerPressedPoint();
        int slot = this.board.findCardAt(point.x, point.y, true);
        if (slot != 100) {
            if (this.model.getPiles().get(slot).getCardCount() > 0 && slot != 1
                    && (Math.abs(x - point.x) > this.host.density * 5.0F || Math.abs(y - point.y) > this.host.density * 5.0F)) {
                this.board.onUp(x, y);
            } else {
                this.board.onTick();
                this.board.stopLoop();
            }
        } else {
            this.board.onTick();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        this.board.onDrawFrame(gl);
        if (this.firstFrame) {
            // Remove the placeholder view once the first frame is drawn
            this.post(new Runnable() {
                @Override
                public void run() {
                    ((FrameLayout) GameView.this.getParent()).removeViewAt(1);
                }
            });
            this.firstFrame = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.board.getEventQueue().isRunning()) {
            return true;
        }
        this.keyDownState = this.model.getState();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        this.controlType = 0;
        this.handleKeyAction(keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.board.getEventQueue().isRunning()) {
            this.board.onRestart();
            return true;
        } else {
            return keyCode != KeyEvent.KEYCODE_MENU;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.host.setSize(w, h);
        this.board.updateSize(w, h);
        if (this.currentDialog != null) {
            if (this.currentDialog instanceof StatsDialog) {
                ((StatsDialog) this.currentDialog).refresh();
            }

            if (this.currentDialog instanceof OptionsDialog) {
                ((OptionsDialog) this.currentDialog).refresh();
            }

            if (this.currentDialog instanceof HelpDialog) {
                ((HelpDialog) this.currentDialog).refreshLayout();
            }
        }

        if (this.host.statusBarMode != 2 && !this.host.isMultiWindow()) {
            int mode = this.host.statusBarMode;
            if (mode == 0 || mode != 1 || w >= h) {
                this.host.window.setFlags(1024, 1024);
                return;
            }
        }
        this.host.window.clearFlags(1024);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.board.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.board.onSurfaceCreated(gl, config);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.controlType = 1;
        int action = event.getAction() & 255;
        if (this.board.getEventQueue().isRunning()) {
            // Queue touches while an animation runs
            this.board.onRestart();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.pendingEvents.setSize(0);
                    this.pendingEvents.add(MotionEvent.obtain(event));
                    this.multiTouchActive = false;
                    return true;
                case MotionEvent.ACTION_UP:
                    if (this.pendingEvents.size() > 0) {
                        this.pendingEvents.setSize(1);
                        this.pendingEvents.add(MotionEvent.obtain(event));
                    }
                    this.multiTouchActive = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (this.pendingEvents.size() != 1) {
                        if (this.pendingEvents.size() != 2) {
                            return true;
                        }
                        this.pendingEvents.setSize(1);
                    }
                    this.pendingEvents.add(MotionEvent.obtain(event));
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    this.pendingEvents.setSize(0);
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.pendingEvents.setSize(0);
                    this.multiTouchActive = true;
                    return true;
                default:
                    return true;
            }
        }

        if (this.pendingEvents.size() > 0) {
            MotionEvent last = (MotionEvent) this.pendingEvents.lastElement();
            if (event.getEventTime() > last.getEventTime()) {
                this.pendingEvents.add(MotionEvent.obtain(event));
                return true;
            }
        }

        if (this.multiTouchActive) {
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP) {
                    this.multiTouchActive = false;
                }
                return true;
            }
            this.multiTouchActive = false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.pointerPressedTime = System.currentTimeMillis();
                this.pressedPoint.x = x;
                this.pressedPoint.y = y;
                this.handleTapDown(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (this.touchMode == 0) {
                    this.handleTapRelease(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == 1 && event.getPointerCount() == 2) {
                    if (System.currentTimeMillis() - this.pinchStartTime <= 100L) {
                        return true;
                    }
                    this.touchMode = 2;
                    if (this.board.canUndo()) {
                        this.sound.playSound(2);
                    }
                    this.board.onTick();
                    this.board.updateRunning(true);
                    this.board.releaseDrag(this.pressedPoint.x, this.pressedPoint.y);
                    this.board.stopLoop();
                    return true;
                }

                if (this.touchMode == 2 && event.getPointerCount() == 2) {
                    float distance = this.distanceBetweenPointers(event);
                    if (distance > 10.0F) {
                        float delta = (distance - this.pinchDistance) / this.host.screenSize.width;
                        float scale = this.pinchStartScale + delta;
                        this.board.setScale(scale);
                    }
                    return true;
                }

                if (this.touchMode == 0) {
                    this.handleDragMove(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (this.board.canUndo()) {
                    this.sound.playSound(2);
                }
                this.board.onTick();
                this.board.updateRunning(true);
                this.board.releaseDrag(this.pressedPoint.x, this.pressedPoint.y);
                this.board.stopLoop();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    this.pinchDistance = this.distanceBetweenPointers(event);
                    this.pinchStartTime = System.currentTimeMillis();
                    if (this.pinchDistance > 10.0F) {
                        this.touchMode = 1;
                        this.pinchStartScale = this.board.getScale();
                        return true;
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (this.touchMode == 2) {
                    this.touchMode = 3;
                    return true;
                }
                this.touchMode = 0;
                return true;
            default:
                return true;
        }

        this.touchMode = 0;
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.handleFocusChanged(hasFocus);
    }

    public void handleTapRelease(int x, int y) {
        this.board.onTick();
        int state = this.model.getState();
        if (state == 0) {
            if (System.currentTimeMillis() - this.getPointerPressedTime() < 350L) {
                this.onActionPressed();
            }
        } else if (state == 1 || state == 4) {
            int sourcePileIndex = this.board.getPendingState();
            int dropPile = this.board.findCardAt(x, y, false);
            Offset pressed = this.getPointerPressedPoint();
            int dragPile = this.board.findCardAt(pressed.x, pressed.y, true);
            if (dragPile != 100 && this.model.getPiles().get(dragPile).getType() == 1) {
                dragPile = 100;
            }

            if (dragPile == 100) {
                // A horizontal swipe undoes or redoes a move
                int dx = x - pressed.x;
                int dy = y - pressed.y;
                int min = Math.min(this.board.getViewWidth(), this.board.getViewHeight());
                if (Math.abs(dx) > min / 5 && Math.abs(dy * 100 / dx) < 60) {
                    if (System.currentTimeMillis() - this.getPointerPressedTime() < 500L) {
                        if (dx > 0) {
                            this.redoMove();
                        } else {
                            this.doAutoMove();
                        }
                    }
                } else if (System.currentTimeMillis() - this.pointerPressedTime < 300L && Math.abs(y - this.pressedPoint.y) < 15 && !this.drawer.isOpen()) {
                    this.drawer.open(true);
                }
                return;
            }

            if (this.model.getState() == 4) {
                if (dragPile == dropPile && dropPile == 0) {
                    if (this.model.isScoring()) {
                        if (this.model.getCycle() != 9) {
                            this.model.newGame();
                            this.startNewGame(true, 0);
                            Analytics.setBetweenGames(false);
                            return;
                        }
                        this.model.recordWin();
                        this.refreshState();
                        return;
                    }
                    this.getNewGameDialog().show();
                }

                this.board.updateRunning(true);
                this.board.stopLoop();
                return;
            }

            if (dropPile == 100) {
                this.board.updateRunning(true);
                this.board.releaseDrag(pressed.x, pressed.y);
                this.board.stopLoop();
                this.sound.playSound(2);
                return;
            }

            if (dragPile != sourcePileIndex) {
                this.board.setPendingState(dragPile);
                sourcePileIndex = dragPile;
            }

            int sourceType = this.model.getPiles().get(sourcePileIndex).getType();
            if (sourcePileIndex == dropPile) {
                if (this.model.getPiles().get(sourcePileIndex).getType() == 1) {
                    this.board.updateRunning(true);
                    this.board.stopLoop();
                    return;
                }

                if (dropPile == this.board.findCardAt(x, y, true) && System.currentTimeMillis() - this.getPointerPressedTime() < 350L) {
                    this.getCard();
                    return;
                }

                if (this.model.getState() != 1) {
                    return;
                }

                this.board.updateRunning(true);
                this.board.releaseDrag(pressed.x, pressed.y);
                this.board.stopLoop();
                if (dragPile == 100 || this.model.getPiles().get(dragPile).getCardCount() <= 0) {
                    return;
                }
            } else {
                if (sourceType == 0 && dropPile == 1) {
                    this.getCard();
                    if (!this.settings.confirmExit) {
                        this.sound.playSound(2);
                    }

                    this.board.updateRunning(true);
                    this.board.releaseDrag(pressed.x, pressed.y);
                    this.board.stopLoop();
                    return;
                }

                if (dropPile == 1) {
                    if (this.model.getPiles().get(sourcePileIndex).getCardCount() == 0) {
                        this.board.updateRunning(true);
                        this.board.releaseDrag(pressed.x, pressed.y);
                        this.board.stopLoop();
                        return;
                    }

                    this.getCard();
                    return;
                }

                this.board.updateRunning(true);
                this.board.releaseDrag(pressed.x, pressed.y);
                this.board.stopLoop();
            }

            this.sound.playSound(2);
        }
    }

    public void saveProgress() {
        try {
            FileOutputStream file = this.host.activity.openFileOutput("GolfStore", 0);

            try {
                DataOutputStream out = new DataOutputStream(file);
                out.writeInt(3);
                this.settings.save(out);
                byte[] state = this.savedState;
                if (state != null) {
                    out.writeBoolean(true);
                    out.write(state);
                } else {
                    out.writeBoolean(false);
                }
            } finally {
                file.close();
            }
        } catch (Exception e) {
        }
    }

    public void shareResult(int type, String title, String message) {
        Intent shareIntent;
        if (type == 0) {
            try {
                String query = "app_id=YOUR_FACEBOOK_APP_ID&link=" + URLEncoder.encode(this.settings.strings.getShareLink(type), "UTF-8");
                query = query + "&picture=" + URLEncoder.encode(this.settings.strings.getSharePicture(), "UTF-8");
                query = query + "&name=" + URLEncoder.encode(title, "UTF-8");
                query = query + "&description=" + URLEncoder.encode(message, "UTF-8");
                query = query + "&show_error=true";
                query = query + "&redirect_uri=" + URLEncoder.encode("http://www.facebook.com", "UTF-8");
                String url = "http://www.facebook.com/dialog/feed?" + query;
                shareIntent = new Intent("android.intent.action.VIEW");
                shareIntent.setData(Uri.parse(url));
                this.host.activity.startActivity(Intent.createChooser(shareIntent, this.settings.strings.getShareChooserTitle()));
            } catch (Exception e) {
            }
        } else if (type == 1) {
            try {
                shareIntent = this.getTwitterIntent();
                if (shareIntent == null) {
                    String query = "text=" + URLEncoder.encode(message, "UTF-8");
                    String url = "http://twitter.com/intent/tweet?" + query;
                    shareIntent = new Intent("android.intent.action.VIEW");
                    shareIntent.setData(Uri.parse(url));
                } else {
                    shareIntent.putExtra("android.intent.extra.TEXT", message);
                }

                this.host.activity.startActivity(Intent.createChooser(shareIntent, this.settings.strings.getShareChooserTitle()));
            } catch (Exception e) {
            }
        } else if (type == 2) {
            try {
                shareIntent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
                shareIntent.putExtra("android.intent.extra.SUBJECT", title);
                shareIntent.putExtra("android.intent.extra.TEXT", Html.fromHtml(message));
                this.host.activity.startActivity(Intent.createChooser(shareIntent, this.settings.strings.getShareChooserTitle()));
            } catch (Exception e) {
            }
        } else if (type == 4) {
            try {
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.SUBJECT", title);
                shareIntent.putExtra("android.intent.extra.TEXT", message);
                shareIntent.setType("text/plain");
                this.host.activity.startActivity(Intent.createChooser(shareIntent, this.settings.strings.getShareChooserTitle()));
            } catch (Exception e) {
            }
        }
    }

    public void resetToFirstPlayable() {
        this.model.recordWin();
        this.board.updateRunning(this.controlType == 1);
        this.board.setPendingState(this.findFilledPile(TableLayout2.TABLEAU_COUNT + 1, -1, -1));
        this.refreshState();
    }

    public void handleFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (this.model.getState() != 5 && this.model.getState() != 3 && this.model.getState() != 4) {
                this.refreshState();
            }
        } else {
            this.scheduleIdleTask(true);
        }

        if (!this.board.isGameOver()) {
            this.board.stopLoop();
        }
    }

    private class HelpDialog extends Dialog implements View.OnClickListener {
        private final CommandBar commandBar;
        private final WebView webView;

        public HelpDialog(Context context) {
            super(context, R.style.Theme_Options);
            CommandBar bar = new CommandBar(GameView.this.host.activity, GameView.this.host, GameView.this.settings.strings.getTheme());
            bar.setBackgroundDrawable(GameView.this.host.backgroundDrawable);
            bar.addButton(GameView.this.host.activity, "", 1, 0, this);
            bar.addMenuButton(GameView.this.host.activity, "", 11, 0, null);
            bar.setCommandListener(GameView.this);
            this.commandBar = bar;
            WebView wv = GameView.this.host.createWebView(context);
            wv.loadUrl(GameView.this.settings.strings.getHelpUrl());
            wv.setBackgroundColor(0);
            wv.setId(62000);
            wv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                    if (url.indexOf("mailto:") != -1) {
                        String address = url.indexOf(63) != -1 ? url.substring(0, url.indexOf(63)) : url;
                        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(address));
                        intent.putExtra("android.intent.extra.SUBJECT", GameView.this.settings.strings.getSupportSubject());
                        GameView.this.host.activity.startActivity(Intent.createChooser(intent, GameView.this.settings.strings.getShareChooserTitle()));
                    } else if (url.indexOf("privacy") != -1) {
                        if (GameView.this.host.pending) {
                            return false;
                        }

                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("http://www.studio.example/privacy"));
                        GameView.this.host.activity.startActivity(intent);
                    }

                    return true;
                }
            });
            this.webView = wv;
            this.webView.getSettings().setDefaultFontSize(GameView.this.host.lineHeight);
            GameView.this.host.setSoftwareLayer(this.webView);
            this.commandBar.setContent(this.webView);
            this.setContentView(this.commandBar, new ViewGroup.LayoutParams(-1, -1));
        }

        private void positionWindow() {
            int[] result = new int[2];
            if (!GameView.this.host.isMultiWindow()) {
                GameView.this.getLocationOnScreen(result);
            } else {
                GameView.this.getLocationInWindow(result);
            }
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.width = GameView.this.getWidth();
            lp.height = GameView.this.getHeight();
            lp.x = result[0];
            lp.y = result[1];
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            this.getWindow().setAttributes(lp);
        }

        public void refreshLayout() {
            this.commandBar.setBackgroundDrawable(GameView.this.host.backgroundDrawable);
            this.positionWindow();
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == 1) {
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                    return;
                }

                this.dismiss();
                GameView.this.onCommand(1, view);
            }
        }

        @Override
        protected void onStart() {
            this.positionWindow();
        }
    }

    private class IdleTask extends TimerTask {
        @Override
        public void run() {
            GameView.this.post(new Runnable() {
                @Override
                public void run() {
                    IdleTask.this.tick();
                }
            });
        }

        private void tick() {
            int state = GameView.this.model.getState();
            if (GameView.this.model.isTimed() && GameView.this.idleTask == this && (state == 1 || state == 6 || state == 2)) {
                IdleTask next = new IdleTask();
                GameView.this.idleTask = next;
                GameView.this.model.nextMove();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        GameView.this.board.onReset();
                        if (!GameView.this.board.isGameOver()) {
                            GameView.this.board.startLoop();
                        }
                    }
                };
                GameView.this.post(r);
                GameView.this.host.timer.schedule(next, 1000L);
                return;
            }

            if (GameView.this.idleTask == this) {
                GameView.this.idleTask = null;
            }

            this.cancel();
        }
    }
}
