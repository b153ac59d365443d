package app.options2;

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
import android.view.Window;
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

import app.ads.Callbacks;
import app.analytics.Analytics;
import app.anim.AnimationSequence;
import app.anim.BorderedFrame;
import app.anim.ButtonBackground;
import app.anim.ButtonFrame;
import app.anim.CheckRow;
import app.anim.DrawerHost;
import app.anim.SequencedViewAnimator;
import app.game.CommandBar;
import app.gl.GlRenderSurfaceView;
import app.text.LabelSet;
import app.ui.OptionsDialog;
import app.model.BaseRenderer;
import app.model.Offset;
import app.model.Size;
import launch.AppScreen;
import launch.SwitchGameDialog;

public class SpiderGameView extends GlRenderSurfaceView implements app.anim.CommandListener, AppScreen {
    private final GameSettings options;
    public final GameState game;
    public final BoardBase board;
    private final Sound sound;
    private Offset pressedPoint = new Offset(-1, -1);
    private long pointerPressedTime;
    private boolean firstDraw = true;
    public final DrawerHost drawer;
    public final BaseRenderer host;
    private Vector touchQueue;
    private boolean multiTouch;
    public ButtonPanel gameMenu;
    private int controlType;
    private int gestureState;
    private long pinchStartTime;
    private float pinchStartDistance;
    private float pinchStartScale;
    private TimerTask idleTask;
    private int stateOnKeyDown;
    private Thread requestThread;
    private volatile byte[] savedState;
    private int pendingAction;
    private GameNumberDialog gamePicker;
    public Dialog currentDialog;

    public SpiderGameView(Context activity, BaseRenderer host, DrawerHost drawer, Bitmap tiles, Bundle state) {
        super(activity);

        this.host = host;
        this.drawer = drawer;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setId(0xffff);

        controlType = 1;
        touchQueue = new Vector(3);

        game = new GameState(activity.getResources());
        options = new GameSettings();

        int result = loadSavedState();
        if (result == 0 || result == 1) {
            game.reset();
        }

        String language = Locale.getDefault().getLanguage();
        if (language != null && language.length() > 0) {
            options.language = language;
        }
        options.applySettings(this);

        board = new TableRenderer(this, game, host, options, tiles);
        drawer.setAnimationSequence(board.getAnimationSequence());
        sound = new Sound(host.activity, this, options);

        stateOnKeyDown = game.getPhase();
    }

    private void restartIdleTimer(boolean stop) {
        if (game.isTimed() && game.getPhase() != 4) {
            TimerTask task = null;
            if (stop) {
                idleTask = null;
            } else {
                if (idleTask == null) {
                    task = idleTask = new IdleTask();
                }
            }
            if (task != null) {
                host.timer.schedule(task, 1000);
            }
        }
    }

    private void playHint(final boolean repeat, boolean force) {
        int phase = game.getPhase();
        if (!(phase == 1 || phase == 7 && force)) {
            return;
        }

        final Triplet move = game.getHint();
        if (move == null) {
            return;
        }

        final int source = move.first;
        if (source == 0) {
            board.selectPile(0);
            handleTap(false);
            return;
        }
        final int dest = move.second;
        if (dest == 1) {
            board.selectPile(source);
            completeStockMove(move.first, false, 0);
            return;
        }

        board.selectPile(source);

        do {
            game.move(source, false, true);
        } while (game.getPhaseTop().topCard() != move.third);
        board.markPileDirty(source);

        AnimationSequence.Callback cb = new AnimationSequence.Callback() {
            @Override
            public void onComplete(AnimationSequence seq) {
                board.selectPile(dest);
                game.moveToFoundation(dest, false);
                board.markPileDirty(dest);
                board.markPileDirty(source);

                int phase = game.getPhase();
                boolean startRepeat = repeat || phase == 7;
                boolean repeatForced = false;

                if (phase == 1) {
                    Triplet nextMove = game.getHint();
                    if (nextMove != null && nextMove.first == nextMove.second &&
                            game.getPiles().getPile(nextMove.first).kind() == 1) {
                        repeatForced = true;
                    }
                }

                if (phase != 7 && !repeatForced) {
                    if (startRepeat) {
                        int tgt = findNearestPile(7);
                        board.selectPile(tgt);
                    }
                    board.updateView();
                    saveSnapshot();
                    refreshState();
                    gameMenu.refreshState();
                } else {
                    playHint(startRepeat, true);
                }
            }

            @Override
            public void onAbort(AnimationSequence seq) {
            }
        };

        if (options.fastAnimation) {
            board.animateMove(source, dest, false, cb);
        } else {
            if (game.getPhase() != 5 || source != dest) {
                sound.play(2);
            }
            cb.onComplete(null);
        }
    }

    private void moveCards(boolean autoMove) {
        final int phase = game.getPhase();

        if (phase != 1) {
            if (phase == 2) {
                final int index = game.getSelectedIndex();
                final int selected = board.getSelectedPile();
                AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                    @Override
                    public void onComplete(AnimationSequence seq) {
                        board.selectPile(index);
                        if (index == selected) {
                            game.moveToFoundation(index, false);
                        } else {
                            while (game.getPhase() != 1) {
                                game.move(index, false, false);
                            }
                        }
                        board.markPileDirty(index);
                        board.markPileDirty(selected);
                        board.setAnimationsLocked(controlType == 1);
                        board.updateView();
                        refreshState();
                    }

                    @Override
                    public void onAbort(AnimationSequence seq) {
                    }
                };
                if (options.fastAnimation && selected != index) {
                    board.animateMove(selected, index, false, cb);
                    return;
                }
                sound.play(2);
                cb.onComplete(null);
                return;
            }
            if (phase != 6 && phase != 7 || !autoMove) {
                return;
            }
        }

        Triplet move = game.getNextMove();
        if (move == null) {
            return;
        }
        int dest = move.second;
        int source = move.first;

        board.selectPile(dest);
        game.move(dest, true, false);

        if (options.soundOn && game.getPhase() == 6) {
            game.moveToFoundation(source, true);
            move = game.getNextMove();
            dest -= 2;
            int count = 10 - dest;

            while (move != null && move.first == source && game.getPhase() == 6) {
                int dstPile = move.second;
                game.move(dstPile, true, false);
                game.moveToFoundation(source, true);
                move = game.getNextMove();
                count++;
            }
            if (count >= 10 || move == null || (dest = move.second) != 1) {
                final int from = source;
                AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                    @Override
                    public void onComplete(AnimationSequence seq) {
                        if (from == 0) {
                            int pile = findNearestPile(7);
                            board.selectPile(pile);
                        }
                        board.relayoutAll();
                        saveSnapshot();
                        refreshState();
                        gameMenu.refreshState();
                    }

                    @Override
                    public void onAbort(AnimationSequence seq) {
                    }
                };
                board.animateDeal(true, cb);
                return;
            }
            source = move.first;
            game.move(dest, true, false);
        }

        if (options.fastAnimation && game.getPhase() == 7) {
            final int tgt = move.second;
            final int src = move.first;
            game.moveToFoundation(src, true);
            for (; move != null && move.second == tgt && move.first == src; move = game.getNextMove()) {
                game.move(tgt, true, false);
                game.moveToFoundation(src, true);
            }
            AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                @Override
                public void onComplete(AnimationSequence seq) {
                    board.markPileDirty(1);
                    board.markPileDirty(src);
                    board.updateView();
                    moveCards(true);
                }

                @Override
                public void onAbort(AnimationSequence seq) {
                }
            };
            board.animateSlide(src, true, cb);
            return;
        }

        board.markPileDirty(dest);

        final boolean dealt = game.getPhase() == 5;
        final int from = source;
        final int to = dest;
        AnimationSequence.Callback cb = new AnimationSequence.Callback() {
            @Override
            public void onComplete(AnimationSequence seq) {
                board.selectPile(from);
                game.moveToFoundation(from, true);
                board.markPileDirty(from);
                board.markPileDirty(to);
                int phase = game.getPhase();
                if (phase != 7 && phase != 6 && !dealt) {
                    if (from == 0) {
                        int pile = findNearestPile(7);
                        board.selectPile(pile);
                    }
                    board.updateView();
                    saveSnapshot();
                    refreshState();
                    gameMenu.refreshState();
                    if (!options.fastAnimation || (!options.soundOn && from == 0)) {
                        sound.play(2);
                    }
                } else {
                    moveCards(true);
                }
            }

            @Override
            public void onAbort(AnimationSequence seq) {
            }
        };
        if (game.getPhase() == 6) {
            cb.onComplete(null);
        } else {
            if (options.fastAnimation) {
                board.animateMove(to, from, true, cb);
            } else {
                cb.onComplete(null);
            }
        }
    }

    private void handleTap(boolean longThreshold) {
        final int phase = game.getPhase();
        int pile = board.getSelectedPile();

        switch (game.getPiles().getPile(pile).kind()) {
            case 1:
                boolean tap = controlType == 1;
                game.moveStack(pile, false, longThreshold, tap);

                board.markPileDirty(pile);
                if (controlType == 0) {
                    if (game.getPhase() == 2) {
                        sound.play(1);
                    } else if (phase == 2) {
                        sound.play(2);
                    }
                }
                board.refreshView();
                refreshState();
                break;
            case 0:
                int size = game.getPiles().getPile(pile).size();
                if (size == 0) {
                    selectDefaultPile();
                    refreshState();
                } else {
                    PileSet piles = game.getPiles();

                    if (size != 60 && game.isCheckingEnabled()) {
                        for (int i = 0; i < 10; i++) {
                            if (piles.getPile(i + 2).size() == 0) {
                                Dialog dialog = getCannotDealDialog();
                                dialog.show();
                                return;
                            }
                        }
                    }
                    startDeal();
                }
                break;
        }
    }

    public void resetBoard() {
        game.deal();
        board.setAnimationsLocked(controlType == 1);
        board.selectPile(findNearestPile(7));
        refreshState();
    }

    private void refreshState() {
        int phase = game.getPhase();
        switch (phase) {
            case 3:
                AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                    @Override
                    public void onComplete(AnimationSequence seq) {
                    }

                    @Override
                    public void onAbort(AnimationSequence seq) {
                        game.getPiles().clear();
                        board.relayoutAll();
                    }
                };

                if (drawer.isOpen()) {
                    drawer.close();
                }
                saveSnapshot();
                touchQueue.removeAllElements();
                if (options.hintCount >= 0) {
                    options.hintCount++;
                }
                if (isRateEligible()) {
                    createFlipMenuDialog(true).show();
                    options.hintCount = -1;
                } else {
                    createFlipMenuDialog(false).show();
                }
                sound.play(6);
                if (options.pendingReset) {
                    board.animateFan(cb);
                } else {
                    cb.onComplete(null);
                }
                sendSolvableGames();
                return;
            case 1:
                if (touchQueue.size() > 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            while (touchQueue.size() > 0 && !board.getAnimationSequence().isRunning()) {
                                MotionEvent event = (MotionEvent) touchQueue.remove(0);
                                onTouchEvent(event);
                                event.recycle();
                            }
                        }
                    });
                }
                break;
            case 2:
                break;
            case 4:
                resetBoard();
                return;
            default:
                return;
        }
        restartIdleTimer(false);
    }

    private void onDrawPressed() {
        if (board.getLayoutMode() == 1) {
            if (game.getPhase() == 1 && game.getPiles().getPile(0)
                    .size() != 0) {
                if (board.getSelectedPile() != 0) {
                    board.selectPile(0);
                    board.refreshView();
                    return;
                }
            }
            if (board.getSelectedPile() == 0) {
                int pile = findNearestPile(7);
                board.selectPile(pile);
            }
        }
        if (!drawer.isOpen()) {
            drawer.open(true);
        }
    }

    private void startNewGame(boolean started, int seed) {
        game.newGame(started, seed);
        board.selectPile(0);
        board.relayoutAll();
        handleTap(true);
        refreshState();
    }

    private void startDeal() {
        game.move(0, false, false);
        board.selectPile(2);

        AnimationSequence.Callback cb = new AnimationSequence.Callback() {
            @Override
            public void onComplete(AnimationSequence seq) {
                board.selectPile(2);
                game.moveToFoundation(2, false);
                board.markPileDirty(2);
                int phase = game.getPhase();
                if (phase == 7) {
                    completeStockMove(2, true, 1);
                } else {
                    dealRow(1);
                }
            }

            @Override
            public void onAbort(AnimationSequence seq) {
            }
        };

        if (options.soundOn) {
            board.animateDeal(false, cb);
        } else {
            cb.onComplete(null);
        }
    }

    private void dealRow(final int row) {
        game.move(0, false, false);
        final int src = row + 2;
        board.selectPile(src);
        game.moveToFoundation(src, false);
        board.markPileDirty(src);

        if (game.getPhase() == 7) {
            completeStockMove(src, true, row + 1);
        } else {
            int k = game.getPiles().getPile(0).size();
            if (k % 10 != 0) {
                dealRow(row + 1);
            } else {
                if (drawer.isOpen()) {
                    gameMenu.refreshState();
                }
                board.markPileDirty(0);
                autoPlay(0);
                if (!options.soundOn) {
                    sound.play(2);
                }
            }
        }
    }

    private void completeStockMove(final int s, final boolean dealing, final int i) {
        if (game.getPhase() == 7) {

            AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                @Override
                public void onComplete(AnimationSequence seq) {
                    Card c;

                    do {
                        game.move(s, false, false);
                        board.markPileDirty(s);
                        c = game.getDeck().getCard(game.getPhaseTop()
                                .topCard());
                        game.moveToFoundation(1, false);
                        board.markPileDirty(1);
                    } while (c.frameCount != 13);

                    if (dealing && i < 10) {
                        dealRow(i);
                    } else {
                        int r = s;
                        if (game.getPiles().getPile(s).size() == 0 && game.getPiles().getPile(s + 10)
                                .size() == 0) {
                            r = findNearestPile(s);
                        }
                        if (drawer.isOpen()) {
                            gameMenu.refreshState();
                        }
                        autoPlay(r);
                    }
                    getSound().play(5);
                }

                @Override
                public void onAbort(AnimationSequence seq) {
                }
            };

            if (options.fastAnimation) {
                board.animateSlide(s, false, cb);
            } else {
                cb.onComplete(null);
            }
        }
    }

    private void autoPlay(final int s) {
        for (int i = 2; i < 12; i++) {
            if (game.getPiles().getPile(i).size() == 0 && game.getPiles().getPile(i + 10)
                    .size() > 0) {
                board.selectPile(i);
                game.move(i, false, false);
                board.markPileDirty(i);
                final int pileIndex = i;
                AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                    @Override
                    public void onComplete(AnimationSequence seq) {
                        game.moveToFoundation(pileIndex, false);
                        board.markPileDirty(pileIndex);
                        autoPlay(s);
                    }

                    @Override
                    public void onAbort(AnimationSequence seq) {
                    }
                };

                if (options.fastAnimation) {
                    board.animateMove(pileIndex, pileIndex, false, cb);
                } else {
                    cb.onComplete(null);
                }
                return;
            }
        }

        if (s == 0) {
            int tgt = findNearestPile(7);
            board.selectPile(tgt);
        } else {
            board.selectPile(s);
        }
        board.setAnimationsLocked(controlType == 1);
        board.updateView();
        saveSnapshot();
        refreshState();
    }

    private int findNearestPile(int start) {
        int nextStart = findFirstPlayable(start, 12, 1);
        int prevStart = findFirstPlayable(start, 1, -1);
        int target;
        if (nextStart != 100 && prevStart != 100) {
            target = (nextStart - start <= start - prevStart) ? nextStart : prevStart;
        } else if (nextStart != 100) {
            target = nextStart;
        } else if (prevStart != 100) {
            target = prevStart;
        } else {
            target = 1;
        }
        return target;
    }

    private int findFirstPlayable(int start, int bound, int direction) {
        for (int j = start; j != bound; j += direction) {
            Pile p = game.getPiles().getPile(j);
            if (p.size() > 0) {
                return j;
            }
            if (p.kind() == 1 && game.getPiles().getPile(j + 10)
                    .size() > 0) {
                return j;
            }
        }

        return 100;
    }

    private int findMovablePile(int start, int end, int step) {
        int phase = game.getPhase();
        if (phase == 1) {
            return findFirstPlayable(start, end, step);
        }
        if (phase == 2) {
            TripletList list = game.getMoveList();
            int i = start;
            while (i != end) {
                int pile = game.getSelectedIndex();
                if (i == pile) {
                    return i;
                }
                Triplet t = new Triplet(0, 0, 0);
                for (int j = 0; j < list.getCount(); j++) {
                    list.copyItemTo(j, t);
                    if (t.second == i) {
                        return i;
                    }
                }
                i += step;
            }
        }

        return 100;
    }

    private void selectNext() {
        final int phase = game.getPhase();
        if (phase == 0) {
            return;
        }

        final int i = board.getSelectedPile();
        if (i == 0) {
            return;
        }
        int next = findMovablePile(i + 1, 12, 1);
        if (next == 100 && phase == 1) {
            next = findMovablePile(2, 12, 1);
        }
        if (next != 100) {
            final int target = next;
            AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                @Override
                public void onComplete(AnimationSequence seq) {
                    board.selectPile(target);
                    if (phase == 2) {
                        board.markPileDirty(i);
                        board.markPileDirty(target);
                    }
                    board.updateView();
                }

                @Override
                public void onAbort(AnimationSequence seq) {
                }
            };

            if (options.fastAnimation && phase == 2) {
                board.selectPile(next);
                board.markPileDirty(next);
                board.animateMove(i, next, false, cb);
            } else {
                if (phase == 2) {
                    sound.play(1);
                }
                cb.onComplete(null);
            }
        }
    }

    private void selectPrevious() {
        final int phase = game.getPhase();
        if (phase == 0) {
            return;
        }

        int i = board.getSelectedPile();
        if (i == 0) {
            return;
        }
        int next = findMovablePile(i - 1, 1, -1);
        if (next == 100 && phase == 1) {
            next = findMovablePile(11, 1, -1);
        }
        if (next != 100) {
            final int target = next;
            final int selected = i;
            AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                @Override
                public void onComplete(AnimationSequence seq) {
                    board.selectPile(target);
                    if (phase == 2) {
                        board.markPileDirty(selected);
                        board.markPileDirty(target);
                    }
                    board.updateView();
                }

                @Override
                public void onAbort(AnimationSequence seq) {
                }
            };

            if (options.fastAnimation && phase == 2) {
                board.selectPile(next);
                board.markPileDirty(next);
                board.animateMove(i, next, false, cb);
            } else {
                if (phase == 2) {
                    sound.play(1);
                }
                cb.onComplete(null);
            }
        }
    }

    private void handleKey(int key) {
        switch (key) {
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_L1:
                moveCards(false);
                return;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_BUTTON_R1:
                playHint(false, false);
                return;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                if (!drawer.isOpen()) {
                    drawer.open(true);
                }
                return;
            case KeyEvent.KEYCODE_BUTTON_START:
                onCommand(102, null);
                return;
        }

        if (board.setAnimationsLocked(false)) {
            board.refreshView();
        }

        switch (key) {
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                onMainAction(false);
                return;
            case KeyEvent.KEYCODE_ZOOM_IN:
                float scale = board.getScale() + 0.05f;
                if (scale > 1.0f) {
                    scale = 1.0f;
                }
                board.applyScale(scale);
                return;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                scale = board.getScale() - 0.05f;
                if (scale < 0.0f) {
                    scale = 0.0f;
                }
                board.applyScale(scale);
                return;
            case KeyEvent.KEYCODE_DPAD_UP:
                selectDefaultPile();
                return;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                onDrawPressed();
                return;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                selectPrevious();
                return;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                selectNext();
                return;
            case KeyEvent.KEYCODE_0:
                onMainAction(true);
                return;
        }
    }

    private void onMainAction(boolean done) {
        int phase = game.getPhase();
        if (phase == 0) {
            if (!drawer.isOpen()) {
                drawer.open(true);
            }
            return;
        }
        if (phase == 1) {
            handleTap(done);
        } else if (phase == 2) {
            int index = game.getSelectedIndex();
            if (board.getSelectedPile() != index || game.getPiles().getPile(index)
                    .kind() != 1) {
                continueDeal();
            } else {
                handleTap(done);
            }
        }
    }

    private void continueDeal() {
        int phase = game.getPhase();
        if (!(phase == 2 || phase == 7)) {
            return;
        }
        board.setAnimationsLocked(true);
        final int pile = board.getSelectedPile();
        if (phase == 2) {
            game.moveToFoundation(pile, false);
            board.markPileDirty(pile);
            board.markPileDirty(1);
            phase = game.getPhase();
            stateOnKeyDown = 1;
            if (game.getPhase() == 1 && controlType == 0) {
                sound.play(2);
            }
        }
        if (phase == 7) {
            completeStockMove(pile, false, 0);
        } else {
            autoPlay(pile);
        }
    }

    private void sendSolvableGames() {
        if (!game.isCheckingEnabled()) {
            return;
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if (year > 2017) {
            return;
        }
        final int seed = game.getDeck().getGameNumber();
        final int variant = game.getVariant();
        if (seed == 0) {
            return;
        }
        int s = 0;
        int n = seed;
        while (n != 0) {
            if ((n & 1) != 0) {
                s++;
            }
            n >>>= 1;
        }
        final StringBuffer p = new StringBuffer();
        p.append(2)
                .append(" ")
                .append(variant)
                .append(" ")
                .append(seed)
                .append(" ")
                .append(s + variant);

        Vector l = game.getHistory();
        p.append(" ").append(l.size());
        for (int i = 0; i < l.size(); i++) {
            Triplet t = (Triplet) l.elementAt(i);
            p.append(" ")
                    .append(t.first)
                    .append(" ")
                    .append(t.second)
                    .append(" ")
                    .append(t.third);
        }

        final String parms = p.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStreamWriter output = null;
                try {
                    URL url = new URL("http://m.example/solvable_games.jsp");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", host.buildUserAgent());
                    String data = URLEncoder.encode(parms, "UTF-8");
                    output = new OutputStreamWriter(connection.getOutputStream());
                    output.write("spigames" + "=" + data);
                    output.flush();
                    connection.getResponseCode();
                } catch (Exception e) {
                    // best effort
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }).start();
    }

    private void showSolutionResult(int gameNumber, int variant, int flag, final Dialog dialog) {
        long t = System.currentTimeMillis();
        StringBuffer b = new StringBuffer();

        b.append(1).append(" ");
        int rand1 = (int) (t % 1000000);
        int rand2 = gameNumber ^ 0xffaff ^ rand1;
        String rand1Str = Integer.toString(rand1, 16);
        String rand2Str = Integer.toString(rand2, 16);

        while (rand1Str.length() < 5) {
            rand1Str = "0" + rand1Str;
        }
        while (rand2Str.length() < 5) {
            rand2Str = "0" + rand2Str;
        }

        int s = 0;
        int m = rand2;
        while (m != 0) {
            if (((m) & 1) != 0) {
                s++;
            }
            m >>>= 1;
        }
        b.append(rand2Str).append(rand1Str).append(variant).append(flag).append(s);

        final String parms = b.toString();
        requestThread = new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                HttpURLConnection connection = null;
                OutputStreamWriter output = null;
                try {
                    URL url = new URL("http://m.example/solution/spider");
                    connection = (HttpURLConnection) url.openConnection();
                    if (requestThread != this) {
                        return;
                    }
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", host.buildUserAgent());
                    String data = URLEncoder.encode(parms, "UTF-8");
                    output = new OutputStreamWriter(connection.getOutputStream());
                    output.write("data" + "=" + data);
                    output.flush();
                    int status = connection.getResponseCode();
                    if (requestThread != this) {
                        return;
                    }
                    if (status == 200) {
                        inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        final String response = reader.readLine();
                        reader.close();
                        if (response.length() <= 0 || response.equals("0")) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    createInfoDialog(options.labels.solutionNotFoundText()).show();
                                }
                            });
                        } else {
                            // Read whole here, so a reply cut short ends in the error dialog below.
                            final Vector moves = new Vector();
                            StringTokenizer tokenizer = new StringTokenizer(response);
                            int count = Integer.parseInt(tokenizer.nextToken());
                            for (int i = 0; i < count; i++) {
                                int pile1 = Integer.parseInt(tokenizer.nextToken());
                                int pile2 = Integer.parseInt(tokenizer.nextToken());
                                int card = Integer.parseInt(tokenizer.nextToken());
                                moves.add(new Triplet(pile1, pile2, card));
                            }
                            drawer.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    createInfoDialog(options.labels.solutionFoundText()).show();
                                    startNewGame(false, 0);
                                    game.getHistory().addAll(moves);
                                    game.applyHistory();
                                }
                            });
                        }
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                createInfoDialog(options.labels.solutionNotFoundText()).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            createInfoDialog(options.labels.solutionErrorText()).show();
                        }
                    });
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        };
        requestThread.start();
    }

    private void sendStartStats(final int k) {
        int mask = 0;
        long t = new Date().getTime();

        long tmask = t;
        while (tmask != 0) {
            if ((tmask & 1) != 0) {
                mask++;
            }
            tmask >>>= 1;
        }

        final StringBuffer b = new StringBuffer();
        b.append(1)
                .append(" ")
                .append(t)
                .append(" ")
                .append(getVersion())
                .append(" ")
                .append(k)
                .append(" ")
                .append(mask);
        final String parms = b.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStreamWriter output = null;
                try {
                    URL url = new URL("http://m.example/campain/app.jsp");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", host.buildUserAgent());
                    String data = URLEncoder.encode(parms, "UTF-8");
                    output = new OutputStreamWriter(connection.getOutputStream());
                    output.write("spiApp" + "=" + data);
                    output.flush();
                    connection.getResponseCode();
                } catch (Exception e) {
                    // best effort
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }).start();
    }

    private void showRewardIfNeeded() {
        int phase = game.getPhase();
        if (phase == 3) {
            game.reset();
            board.relayoutAll();
            refreshState();
            gameMenu.refreshState();

            if (isRateEligible() && Analytics.shouldShowRatePrompt()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRateRewardDialog().show();
                    }
                }, 1000);
            } else if (!Analytics.canShowAppReward()) {
                Analytics.setBetweenGames(true);
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAppRewardDialog().show();
                    }
                }, 1000);
            }
        }

        if (board.getSelectedPile() == 0 && phase != 0) {
            selectDefaultPile();
        }
    }

    private void selectDefaultPile() {
        if (game.getPhase() == 0) {
            return;
        }

        int cur = board.getSelectedPile();
        if (cur != 0) {
            return;
        }

        int tgt = findNearestPile(7);
        board.selectPile(tgt);
        board.refreshView();
    }

    private boolean isRateEligible() {
        boolean allowed = options.hintCount >= 5 || options.hintCount == -1;
        if (allowed) {
            int g1 = (int) game.getStats(0)[0];
            int g2 = (int) game.getStats(1)[0];
            int g3 = (int) game.getStats(2)[0];
            int t = (int) game.getStats(0)[1];
            int t2 = (int) game.getStats(1)[1];
            int t3 = (int) game.getStats(2)[1];
            int g5 = t + g1;
            int g8 = t2 + g2;
            int g11 = t3 + g3;
            if (g5 + g8 + g11 < 20 || (g5 >= 15 && !((float) g1 / g5 >= 0.5)) ||
                    (g8 >= 15 && !((float) g2 / g8 >= 0.25)) ||
                    (g11 >= 15 && !((float) g3 / g11 >= 0.05))) {
                allowed = false;
            }
        }
        return allowed;
    }

    private void saveSnapshot() {
        if (!(game.getPhase() == 2 || game.getPhase() == 5 ||
                game.getPhase() == 6 || game.getPhase() == 7)) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                DataOutputStream stream = new DataOutputStream(output);
                game.writeState(stream);
                savedState = output.toByteArray();
            } catch (IOException e) {
                savedState = null;
            }
        }
    }

    private Intent getTwitterIntent() {
        String[] packages = {"com.twitter.android", "com.twidroid", "com.handmark.tweetcaster",
                "com.levelup.touiteur", "com.thedeck.android", "com.seesmic", "jp.r246.twicca"};

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        List<ResolveInfo> resInfo = host.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (int k = 0; k < packages.length; k++) {
            for (ResolveInfo info : resInfo) {
                String name = info.activityInfo.packageName;
                if (name != null && name.startsWith(packages[k])) {
                    intent.setPackage(name);
                    return intent;
                }
            }
        }

        return null;
    }

    private Animation createExitLeft() {
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        ta.setDuration(500);
        ta.setInterpolator(new DecelerateInterpolator());
        return ta;
    }

    private Animation createExitRight() {
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        ta.setDuration(500);
        ta.setInterpolator(new DecelerateInterpolator());
        return ta;
    }

    private Animation createEnterLeft() {
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        ta.setDuration(500);
        ta.setInterpolator(new DecelerateInterpolator());
        return ta;
    }

    private Animation createEnterRight() {
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        ta.setDuration(500);
        ta.setInterpolator(new DecelerateInterpolator());
        return ta;
    }

    private Animation createFadeIn() {
        AlphaAnimation ta = new AlphaAnimation(0.0f, 1.0f);
        ta.setDuration(250);
        ta.setInterpolator(new LinearInterpolator());
        return ta;
    }

    private Animation createFadeOut() {
        AlphaAnimation ta = new AlphaAnimation(1.0f, 0.0f);
        ta.setDuration(250);
        ta.setInterpolator(new DecelerateInterpolator());
        return ta;
    }

    private float getPinchDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public void onThemeChanged() {
        gameMenu.setupBackground();
        board.requestRebuild();
    }

    public boolean handleBack() {
        if (game.getPhase() == 0) {
            String model = Build.MODEL;
            if (model != null && model.equals("Nexus One")) {
                host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            host.activity.finish();
        } else {
            moveCards(false);
        }
        return true;
    }

    public void onPointerDown(int x, int y) {
        int phase = game.getPhase();

        if (phase == 0 || phase == 1 || phase == 2) {
            if (phase == 1) {
                int pile = board.findPileAt(x, y, true);
                if (pile == 100) {
                    board.setAnimationsLocked(true);
                    board.refreshView();
                    return;
                }

                int nextPile = findMovablePile(pile, pile + 1, 1);
                if (nextPile != 100) {
                    board.selectPile(nextPile);
                    board.setAnimationsLocked(false);
                    board.onTap(x, y);
                } else {
                    board.setAnimationsLocked(true);
                }
                board.refreshView();
            }
        }
    }

    public void onPointerDrag(int x, int y) {
        Offset p = getPointerPressedPoint();
        int pile = board.findPileAt(p.x, p.y, true);

        if (pile != 100) {
            if (game.getPiles().getPile(pile).size() > 0 && pile >= 2 && (Math.abs(x - p.x) > host.density * 5.0f || Math.abs(y - p.y) > host.density * 5.0f)) {
                board.onDrag(x, y);
            } else {
                board.onDragEnd();
                board.refreshView();
            }
        } else {
            board.onDragEnd();
        }
    }

    public void onPointerUp(int x, int y) {
        board.onDragEnd();
        final int phase = game.getPhase();
        final int index = game.getSelectedIndex();
        int kind = game.getPiles().getPile(board.getSelectedPile()).kind();

        if (phase == 0) {
            if (System.currentTimeMillis() - getPointerPressedTime() < 350) {
                onMainAction(false);
            }
            return;
        } else if (phase == 1) {
            int pile = board.getSelectedPile();
            int releasePile = board.findPileAt(x, y, false);
            final Offset p = getPointerPressedPoint();
            int pPile = board.findPileAt(p.x, p.y, true);

            if (pPile != 100) {
                Pile pilePPile = game.getPiles().getPile(pPile);
                if (pilePPile.kind() != 1 && pilePPile.size() == 0) {
                    pPile = 100;
                }
            }

            if (pPile == 100) {
                int dx = x - p.x;
                int dy = y - p.y;
                int size = Math.min(board.viewWidth(), board.viewHeight());

                if (Math.abs(dx) > size / 5 && Math.abs(dy * 100 / dx) < 60) {
                    if (System.currentTimeMillis() - getPointerPressedTime() < 500) {
                        if (dx > 0) {
                            playHint(false, false);
                        } else {
                            moveCards(false);
                        }
                    }
                } else {
                    long time = System.currentTimeMillis();
                    if (time - pointerPressedTime < 300 && Math.abs(y - pressedPoint.y) < 15 && !drawer.isOpen()) {
                        drawer.open(true);
                    }
                }
                return;
            }

            if (releasePile == 100) {
                board.setAnimationsLocked(true);
                board.onDoubleTap(p.x, p.y);
                board.refreshView();
                sound.play(2);
                return;
            }
            if (pPile != pile) {
                board.selectPile(pPile);
                kind = game.getPiles().getPile(pPile).kind();
                pile = pPile;
            }

            if (pile == releasePile) {
                if (releasePile == board.findPileAt(x, y, true) && (System.currentTimeMillis() - getPointerPressedTime() < 300)) {
                    if (kind != 1 || game.getPiles().getPile(pile).size() <= 0) {
                        handleTap(false);
                        return;
                    }
                    CardDeck deck = game.getDeck();
                    boolean done = false;
                    do {
                        game.moveStack(pile, false, true, true);
                        Pile pp = game.getPhaseTop();
                        Card card = board.getHoveredCard();
                        for (int j = 0; j < pp.size(); j++) {
                            if (deck.getCard(pp.cardAt(j)).equals(card)) {
                                done = true;
                                break;
                            }
                        }
                    } while (game.getPhase() != 1 && !done);
                    if (!done) {
                        game.moveStack(pile, false, false, true);
                    }
                    if (game.getPhase() != 1) {
                        board.markPileDirty(pile);
                        board.setAnimationsLocked(true);
                        board.onDoubleTap(p.x, p.y);
                        board.refreshView();
                        sound.play(1);
                    }
                }

                if (game.getPhase() != 1) {
                    return;
                }
                board.setAnimationsLocked(true);
                board.onDoubleTap(p.x, p.y);
                board.refreshView();
                if (pPile == 100 || game.getPiles().getPile(pPile).size() <= 0) {
                    return;
                }
            } else {
                if (kind == 0) {
                    board.setAnimationsLocked(true);
                    board.refreshView();
                    return;
                }

                if (game.getPiles().getPile(pile).size() == 0 && game.getPhaseTop()
                        .size() == 0) {
                    board.setAnimationsLocked(true);
                    board.refreshView();
                    return;
                }

                int target;
                if (game.getPiles().getPile(releasePile).size() != 0 || game.getPiles().getPile(releasePile + 10)
                        .size() != 0) {
                    for (target = 100; target == 100; target = findMovablePile(releasePile, releasePile + 1, 1)) {
                        game.moveStack(pile, false, true, true);
                        if (game.getPhaseTop().size() == 0) {
                            target = 100;
                            break;
                        }
                    }
                } else {
                    int sz = game.getStackSize(pile) + 1;
                    if (sz == game.getPiles().getPile(pile).size() + game.getPiles().getPile(pile + 10)
                            .size()) {
                        CardDeck deck = game.getDeck();
                        boolean done = false;
                        do {
                            game.moveStack(pile, false, true, true);
                            Pile pp = game.getPhaseTop();
                            Card card = board.getHoveredCard();
                            for (int j = 0; j < pp.size(); j++) {
                                if (deck.getCard(pp.cardAt(j)).equals(card)) {
                                    done = true;
                                    break;
                                }
                            }
                        } while (game.getPhase() != 1 && !done);
                        if (!done) {
                            game.moveStack(pile, false, false, true);
                        }
                        if (game.getPhase() != 1) {
                            board.markPileDirty(pile);
                            board.setAnimationsLocked(true);
                            board.onDoubleTap(p.x, p.y);
                            board.refreshView();
                        }
                    } else {
                        while (sz != game.getPhaseTop().size()) {
                            game.moveStack(pile, false, true, true);
                        }
                    }
                    target = findMovablePile(releasePile, releasePile + 1, 1);
                }
                board.markPileDirty(pile);
                final int phaseNow = game.getPhase();
                if (target != 100) {
                    final int source = pile;
                    final int dest = target;
                    AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                        @Override
                        public void onComplete(AnimationSequence seq) {
                            board.selectPile(dest);
                            if (phaseNow == 2) {
                                board.markPileDirty(source);
                                board.markPileDirty(dest);
                            }
                            continueDeal();
                        }

                        @Override
                        public void onAbort(AnimationSequence seq) {
                        }
                    };
                    if (options.fastAnimation) {
                        board.animateMove(source, dest, false, cb);
                        return;
                    }
                    sound.play(2);
                    cb.onComplete(null);
                    return;
                }
                board.setAnimationsLocked(true);
                board.onDoubleTap(p.x, p.y);
                board.refreshView();
            }
        } else if (phase == 2) {
            if (board.findPileAt(x, y, false) != index) {
                int released = board.findPileAt(x, y, false);
                final int i = findMovablePile(released, released + 1, 1);
                if (i != 100) {
                    AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                        @Override
                        public void onComplete(AnimationSequence seq) {
                            board.selectPile(i);
                            if (phase == 2) {
                                board.markPileDirty(index);
                                board.markPileDirty(i);
                            }
                            continueDeal();
                        }

                        @Override
                        public void onAbort(AnimationSequence seq) {
                        }
                    };
                    if (options.fastAnimation) {
                        board.animateMove(index, i, false, cb);
                        return;
                    }
                    sound.play(2);
                    cb.onComplete(null);
                    return;
                }
                if (board.findPileAt(x, y, false) != 100) {
                    moveCards(false);
                }
                return;
            }
            if (kind == 1) {
                handleTap(false);
                if (game.getPhase() == 2) {
                    sound.play(1);
                } else {
                    sound.play(2);
                }
                if (game.getPhase() != 1) {
                    return;
                }
                board.setAnimationsLocked(true);
                board.refreshView();
                return;
            }
            continueDeal();
        } else {
            return;
        }
        sound.play(2);
    }

    @Override
    public void onCommand(int action, View sender) {
        if (board.getAnimationSequence().isRunning()) {
            return;
        }
        Dialog dialog;

        if (action == -1) {
            showRewardIfNeeded();
            return;
        } else if (action == 1 || action == 301) {
            if (action == 301) {
                saveSnapshot();
            }
            currentDialog = null;
            return;
        } else if (action == 2) {
            game.reset();
            options.applySettings(this);
            startNewGame(true, 0);
        } else if (action == 402) {
            if (game.getPhase() != 0 && options.confirmExit) {
                dialog = getNewGameConfirmDialog();
                dialog.show();
                return;
            }
            game.reset();
            options.applySettings(this);
            startNewGame(true, 0);
        } else if (action == 405) {
            GameNumberDialog dlg = new GameNumberDialog(host.activity, host, this);
            dialog = dlg;
            gamePicker = dlg;
            dialog.show();
            return;
        } else if (action == 404) {
            startNewGame(false, 0);
        } else if (action == 400 && options.confirmExit) {
            dialog = getQuitGameConfirmDialog();
            dialog.show();
            return;
        } else if (action == 0 || action == 400) {
            game.reset();
            options.applySettings(this);
            saveSnapshot();
            board.relayoutAll();
            refreshState();
            return;
        } else if (action == 401) {
            refreshState();
            return;
        } else if (action == 403) {
            String model = Build.MODEL;
            if (model != null && model.equals("Nexus One")) {
                host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            host.activity.finish();
            return;
        } else if (action == 499) {
            dialog = getSwitchGameDialog();
            dialog.show();
            return;
        } else if (action == 502) {
            int n = gamePicker.getSelectedNumber();
            options.gameSeed = n;

            if (options.showHints && !game.isSolvable(n, options.animationMode)) {
                dialog = getNotSolvableDialog();
                dialog.show();
                return;
            }
            game.reset();
            options.applySettings(this);
            startNewGame(true, n);
        } else if (action == -2) {
            game.reset();
            options.applySettings(this);
            startNewGame(true, options.gameSeed);
        } else {
            if (action == -22) {
                options.nextGameNumber();
                if (!options.showHints || game.isSolvable(options.gameSeed, options.animationMode)) {
                    game.reset();
                    options.applySettings(this);
                    startNewGame(true, options.gameSeed);
                    return;
                }
                dialog = getNotSolvableDialog();
            } else if (action == 102) {
                getNewGameDialog().show();
                Analytics.trackNewGameDialog();
                return;
            } else if (action == 107) {
                dialog = getStatisticsDialog();
                dialog.show();
                currentDialog = dialog;
                return;
            } else if (action == 106) {
                dialog = getOptionsDialog();
                dialog.show();
                currentDialog = dialog;
                return;
            } else if (action == 108) {
                Triplet tr = new Triplet(0, 0, 0);
                TripletList hints = game.getHintList();
                if (hints.getCount() > 0) {
                    int[] steps = new int[hints.getCount()];
                    for (int i = 0; i < hints.getCount(); i++) {
                        hints.copyItemTo(i, tr);
                        if (tr.first == tr.second && tr.first == 0) {
                            break;
                        }
                        Pile p = game.getPiles().getPile(tr.first);
                        for (int i2 = p.size() - 1; i2 >= 0; i2--) {
                            int c = p.cardAt(i2);
                            if (tr.third == c) {
                                steps[i] = p.size() - i2;
                                break;
                            }
                        }
                    }

                    AnimationSequence.Callback cb = new AnimationSequence.Callback() {
                        @Override
                        public void onComplete(AnimationSequence seq) {
                            refreshState();
                        }

                        @Override
                        public void onAbort(AnimationSequence seq) {
                        }
                    };
                    board.animateSequence(hints, steps, cb);
                    return;
                }
                dialog = getNoMovesDialog();
            } else if (action == 32) {
                final Dialog handle = createMessageDialog(options.labels.searchingSolutionText());
                handle.show();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!handle.isShowing()) {
                            return;
                        }
                        if (!Analytics.requestReward(new Callbacks.ConfirmCallback() {
                            @Override
                            public void onResult(boolean accepted) {
                                if (accepted) {
                                    showSolutionResult(game.getDeck().getGameNumber(), game.getVariant(), 0, handle);
                                } else {
                                    handle.dismiss();
                                }
                            }
                        })) {
                            if (Analytics.getInstance().getState() == 1) {
                                showSolutionResult(game.getDeck().getGameNumber(), game.getVariant(), 1, handle);
                            } else {
                                handle.dismiss();
                                createInfoDialog(options.labels.solutionErrorText()).show();
                            }
                        }
                    }
                });
                return;
            } else if (action == 132) {
                dialog = getSolutionConfirmDialog();
            } else if (action == 109) {
                dialog = getHelpDialog();
                dialog.show();
                currentDialog = dialog;
                return;
            } else if (action == 103) {
                String model = Build.MODEL;
                if (model != null && model.equals("Nexus One")) {
                    host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                host.activity.finish();
                return;
            } else if (action == 118) {
                moveCards(false);
                return;
            } else if (action == 119) {
                playHint(false, false);
                return;
            } else if (action == 150) {
                if (game.getPhase() == 1) {
                    board.selectPile(0);
                    handleTap(false);
                }
                return;
            } else if (action == 201) {
                options.applySettings(this);
                saveSnapshot();
                board.reloadResources();
                board.setCardFaceStyle(options.volume);
                currentDialog = null;
                board.relayoutAll();
                refreshState();
                return;
            } else if (action == 11) {
                dialog = getAboutDialog();
            } else {
                return;
            }
            dialog.show();
            return;
        }

        Analytics.setBetweenGames(false);
    }

    public long getPointerPressedTime() {
        return pointerPressedTime;
    }

    public Offset getPointerPressedPoint() {
        return new Offset(pressedPoint.x, pressedPoint.y);
    }

    private Dialog createMessageDialog(String text) {
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        return new MessageDialog(host.activity, theme, text);
    }

    public Dialog createInfoDialog(String aboutText) {
        final int m = host.scaleValue(10);
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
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

        TextView text = new TextView(host.activity);
        text.setTextColor(0xffffffff);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        text.setText(aboutText.subSequence(0, aboutText.length()));
        text.setTypeface(Typeface.DEFAULT);
        text.setPadding(m, m, m, m);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundDrawable(new PaintDrawable(0));
        ViewGroup outerTable = new BorderedFrame(host.activity, host);
        outerTable.addView(text);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(outerTable);

        dialog.setContentView(group);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                drawer.open(true);
            }
        });

        return dialog;
    }

    public void handleWindowFocus(boolean hasFocus) {
        if (hasFocus) {
            if (game.getPhase() != 4 && game.getPhase() != 3) {
                refreshState();
            }
        } else {
            restartIdleTimer(true);
        }

        if (!board.isAnimating()) {
            board.refreshView();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        handleWindowFocus(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (board.getAnimationSequence().isRunning()) {
            return true;
        }

        stateOnKeyDown = game.getPhase();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return true;
            default:
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                        || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return false;
                }

                controlType = 0;
                handleKey(keyCode);
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (board.getAnimationSequence().isRunning()) {
            board.cancelAnimations();
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return false;
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        controlType = 1;
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (board.getAnimationSequence().isRunning()) {
            board.cancelAnimations();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    switch (touchQueue.size()) {
                        case 1:
                            break;
                        case 2:
                            touchQueue.setSize(1);
                            break;
                        default:
                            return true;
                    }
                    touchQueue.add(MotionEvent.obtain(event));
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    touchQueue.setSize(0);
                    return true;
                case MotionEvent.ACTION_DOWN:
                    touchQueue.setSize(0);
                    touchQueue.add(MotionEvent.obtain(event));
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchQueue.size() > 0) {
                        touchQueue.setSize(1);
                        touchQueue.add(MotionEvent.obtain(event));
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchQueue.setSize(0);
                    multiTouch = true;
                    return true;
                default:
                    return true;
            }
            multiTouch = false;
            return true;
        }
        if (touchQueue.size() > 0) {
            MotionEvent event2 = (MotionEvent) touchQueue.lastElement();
            if (event.getEventTime() > event2.getEventTime()) {
                touchQueue.add(MotionEvent.obtain(event));
                return true;
            }
        }

        if (multiTouch) {
            if (action == MotionEvent.ACTION_DOWN) {
                multiTouch = false;
            } else {
                if (action == MotionEvent.ACTION_UP) {
                    multiTouch = false;
                }
                return true;
            }
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pointerPressedTime = System.currentTimeMillis();
                pressedPoint.x = x;
                pressedPoint.y = y;
                onPointerDown(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (gestureState == 0) {
                    onPointerUp(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureState == 1 && event.getPointerCount() == 2) {
                    if (System.currentTimeMillis() - pinchStartTime <= 100) {
                        return true;
                    }
                    gestureState = 2;
                    if (board.isDragging()) {
                        sound.play(2);
                    }
                } else if (gestureState == 2 && event.getPointerCount() == 2) {
                    float d = getPinchDistance(event);
                    if (d > 10) {
                        float dx = (d - pinchStartDistance) / host.screenSize.width;
                        float distance = pinchStartScale + dx;

                        board.applyScale(distance);
                    }
                    return true;
                } else {
                    if (gestureState == 0) {
                        onPointerDrag(x, y);
                    }
                    return true;
                }

                board.onDragEnd();
                board.setAnimationsLocked(true);
                board.onDoubleTap(pressedPoint.x, pressedPoint.y);
                board.refreshView();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (board.isDragging()) {
                    sound.play(2);
                }
                board.onDragEnd();
                board.setAnimationsLocked(true);
                board.onDoubleTap(pressedPoint.x, pressedPoint.y);
                board.refreshView();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinchStartDistance = getPinchDistance(event);
                    pinchStartTime = System.currentTimeMillis();
                    if (pinchStartDistance > 10) {
                        gestureState = 1;
                        pinchStartScale = board.getScale();
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (gestureState == 2) {
                    gestureState = 3;
                } else {
                    gestureState = 0;
                }
                return true;
            default:
                return true;
        }

        gestureState = 0;
        return true;
    }

    public Dialog createUpdateDialog(final String updateVersion, final boolean updateMandatory, final String updateURL) {
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !updateMandatory) {
                        this.dismiss();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !updateMandatory) {
                        this.dismiss();
                    }
                }


                return true;
            }
        };

        LinearLayout dialogLayout = new LinearLayout(host.activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        LabelSet labels = options.labels;
        String updateText = updateMandatory ? labels.mandatoryUpdateText() : labels.updateText();
        String appName = host.activity.getResources().getString(R.string.app_name);
        updateText = replacePlaceholder(updateText, "\u0001", appName);

        TextView text = new TextView(host.activity);
        text.setTextColor(0xffffffff);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        text.setText(updateText.subSequence(0, updateText.length()));
        text.setTypeface(Typeface.DEFAULT);
        text.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundDrawable(new PaintDrawable(0));
        dialogLayout.addView(text);

        LinearLayout altLayout = new LinearLayout(host.activity);
        altLayout.setOrientation(LinearLayout.HORIZONTAL);

        Bitmap iconSheet = host.iconSheet;
        final Size iconSize = host.iconSize;
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 1) {
                    dialog.dismiss();
                } else {
                    if (view.getId() == 2) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(updateURL));
                        host.activity.startActivity(intent);
                        if (!updateMandatory) {
                            return;
                        }
                    } else if (view.getId() != 3) {
                        return;
                    }
                    host.activity.finish();
                }
            }
        };

        if (updateMandatory) {
            ViewGroup button = createCardButton(host.activity, options.labels.exitLabel(), iconSheet, iconSize, 3, 0, cl, Gravity.CENTER);
            altLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        } else {
            ViewGroup button = createCardButton(host.activity, options.labels.laterLabel(), iconSheet, iconSize, 1, 0, cl, Gravity.CENTER);
            altLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        }


        ViewGroup button = createCardButton(host.activity, options.labels.updateLabel(), iconSheet, iconSize, 2, 0, cl, Gravity.CENTER);
        altLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        dialogLayout.addView(altLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup outerTable = new BorderedFrame(host.activity, host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        outerTable.addView(dialogLayout);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(outerTable);

        dialog.setContentView(group);

        return dialog;
    }

    public ButtonPanel getGameMenu() {
        System.gc();
        return new ButtonPanel(host.activity, host, drawer, this);
    }

    public Dialog getHelpDialog() {
        return new HelpDialog(host.activity);
    }

    public GameSettings getOptions() {
        return options;
    }

    public int getControlType() {
        return controlType;
    }

    public Sound getSound() {
        return sound;
    }

    public int getStateOnKeyDown() {
        return stateOnKeyDown;
    }

    public Dialog getSwitchGameDialog() {
        return new SwitchGameDialog(host.activity, host, this, 401);
    }

    public Dialog getAboutDialog() {
        final int m = host.scaleValue(10);
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog d = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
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
        String text = host.activity.getResources().getString(R.string.app_about);
        String v = getVersion();
        text = replacePlaceholder(text, "\u0001", v);
        TextView t = new TextView(host.activity);
        t.setTextColor(0xffffffff);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        t.setText(text.subSequence(0, text.length()));
        t.setTypeface(Typeface.DEFAULT);
        t.setPadding(m, m, m, m);
        t.setGravity(Gravity.CENTER);
        t.setBackgroundDrawable(new PaintDrawable(0));
        final ViewGroup fv = new BorderedFrame(host.activity, host);
        fv.addView(t);

        fv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(fv);

        d.setContentView(group);
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                onCommand(-1, fv);
            }
        });
        return d;
    }

    public Dialog getCannotDealDialog() {
        final int m = host.scaleValue(10);
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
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

        String aboutText = options.labels.cannotDealText();
        TextView text = new TextView(host.activity);
        text.setTextColor(0xffffffff);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        text.setText(aboutText.subSequence(0, aboutText.length()));
        text.setTypeface(Typeface.DEFAULT);
        text.setPadding(m, m, m, m);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundDrawable(new PaintDrawable(0));
        ViewGroup outerTable = new BorderedFrame(host.activity, host);
        outerTable.addView(text);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(outerTable);

        dialog.setContentView(group);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                int pile = findNearestPile(7);
                board.selectPile(pile);
                board.updateView();
            }
        });

        return dialog;
    }

    public Dialog getNotSolvableDialog() {
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
        final Dialog dlg = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.dismiss();
                        onCommand(405, null);
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.dismiss();
                    }
                }


                return true;
            }
        };

        LinearLayout dialogLayout = new LinearLayout(host.activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String updateText = options.labels.notSolvableText();
        TextView text = new TextView(host.activity);
        text.setTextColor(0xffffffff);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        text.setText(updateText.subSequence(0, updateText.length()));
        text.setTypeface(Typeface.DEFAULT);
        text.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundDrawable(new PaintDrawable(0));
        dialogLayout.addView(text);

        LinearLayout altLayout = new LinearLayout(host.activity);
        altLayout.setOrientation(LinearLayout.HORIZONTAL);

        Bitmap iconSheet = host.iconSheet;
        final Size iconSize = host.iconSize;
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 1) {
                    dlg.dismiss();
                    onCommand(405, null);
                } else if (view.getId() == 2) {
                    dlg.dismiss();
                    onCommand(-2, null);
                }
            }
        };

        ViewGroup buttons = createCardButton(host.activity, options.labels.backLabel(), iconSheet, iconSize, 1, 0, cl, Gravity.CENTER);
        altLayout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        buttons = createCardButton(host.activity, options.labels.playAnywayLabel(), iconSheet, iconSize, 2, 0, cl, Gravity.CENTER);
        altLayout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        dialogLayout.addView(altLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup outerTable = new BorderedFrame(host.activity, host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        outerTable.addView(dialogLayout);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(outerTable);

        dlg.setContentView(group);

        return dlg;
    }

    public StatisticsDialog getStatisticsDialog() {
        return new StatisticsDialog(host.activity, this);
    }

    public OptionsDialog getOptionsDialog() {
        return new OptionsDialog(host.activity, this);
    }

    public Dialog getNoMovesDialog() {
        final int m = host.scaleValue(10);
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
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

        String aboutText = options.labels.noMovesText();
        TextView text = new TextView(host.activity);
        text.setTextColor(0xffffffff);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        text.setText(aboutText.subSequence(0, aboutText.length()));
        text.setTypeface(Typeface.DEFAULT);
        text.setPadding(m, m, m, m);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundDrawable(new PaintDrawable(0));
        ViewGroup outerTable = new BorderedFrame(host.activity, host);
        outerTable.addView(text);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(outerTable);

        dialog.setContentView(group);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (board.getLayoutMode() == 0 || game.getPiles().getPile(0).size() == 0) {
                    drawer.open(true);
                }
            }
        });

        return dialog;
    }

    public Dialog getNewGameDialog() {
        return new MenuDialog(host.activity, host, this);
    }

    public Dialog getNewGameConfirmDialog() {
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.dismiss();
                        onCommand(102, null);
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.dismiss();
                    }
                }


                return true;
            }
        };

        LinearLayout dialogLayout = new LinearLayout(host.activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String updateText = options.labels.newGameConfirmText();
        TextView text = new TextView(host.activity);
        text.setTextColor(0xffffffff);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        text.setText(updateText.subSequence(0, updateText.length()));
        text.setTypeface(Typeface.DEFAULT);
        text.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundDrawable(new PaintDrawable(0));
        dialogLayout.addView(text);

        LinearLayout altLayout = new LinearLayout(host.activity);
        altLayout.setOrientation(LinearLayout.HORIZONTAL);

        Bitmap iconSheet = host.iconSheet;
        final Size iconSize = host.iconSize;
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 1) {
                    dialog.dismiss();
                    onCommand(102, null);
                } else if (view.getId() == 2) {
                    dialog.dismiss();
                    onCommand(2, null);
                }
            }
        };

        ViewGroup buttons = createCardButton(host.activity, options.labels.backLabel(), iconSheet, iconSize, 1, 0, cl, Gravity.CENTER);
        altLayout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        buttons = createCardButton(host.activity, options.labels.newGameLabel(), iconSheet, iconSize, 2, 0, cl, Gravity.CENTER);
        altLayout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        dialogLayout.addView(altLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout supportLayout = new LinearLayout(host.activity);
        supportLayout.setOrientation(LinearLayout.VERTICAL);
        View sep = createSeparator();
        supportLayout.addView(sep);
        String name = options.labels.dontAskLabel();
        String comment = options.labels.dontAskComment();
        CheckRow check = createCheckItem(name, comment, false, false, true, 0);
        supportLayout.addView(check, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        check.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                options.confirmExit = !isChecked;
            }
        });
        supportLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogLayout.addView(supportLayout);
        ViewGroup outerTable = new BorderedFrame(host.activity, host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };

        outerTable.addView(dialogLayout);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(outerTable);

        dialog.setContentView(group);

        return dialog;
    }

    public Dialog getRateRewardDialog() {
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Analytics.trackRateDeclined();
                        sendRating(false);
                        this.dismiss();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };

        LinearLayout dialogLayout = new LinearLayout(host.activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String appName = host.activity.getResources().getString(R.string.app_name);
        String text = options.labels.rateText();
        text = replacePlaceholder(text, "\u0001", appName);

        TextView info = new TextView(host.activity);
        info.setTextColor(0xffffffff);
        info.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        info.setText(text.subSequence(0, text.length()));
        info.setTypeface(Typeface.DEFAULT);
        info.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        info.setGravity(Gravity.CENTER);
        info.setBackgroundDrawable(new PaintDrawable(0));
        dialogLayout.addView(info);

        new LinearLayout(host.activity).setOrientation(LinearLayout.HORIZONTAL);

        Bitmap iconSheet = host.iconSheet;
        final Size iconSize = host.iconSize;
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 1) {
                    Analytics.trackRateDeclined();
                    sendRating(false);
                } else if (view.getId() == 23) {
                    Analytics.trackRateAccepted();
                    sendRating(true);

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + host.activity.getPackageName()));
                        host.activity.startActivity(intent);
                    } catch (Exception e) {
                        // no store app available
                    }
                } else {
                    return;
                }

                dialog.dismiss();
            }
        };

        String rateText = options.labels.rateLabel();
        String replacement = host.activity.getResources().getString(R.string.app_name);
        rateText = replacePlaceholder(rateText, "\u0001", replacement);

        ViewGroup button = createCardButton(host.activity, rateText, iconSheet, iconSize, 23, 0, cl, Gravity.CENTER_VERTICAL);
        dialogLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        button = createCardButton(host.activity, options.labels.noThanksLabel(), iconSheet, iconSize, 1, 0, cl, Gravity.CENTER_VERTICAL);
        dialogLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        ViewGroup outerTable = new BorderedFrame(host.activity, host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };

        outerTable.addView(dialogLayout);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(outerTable);

        dialog.setContentView(group);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                Analytics.setBetweenGames(true);
            }
        });

        return dialog;
    }

    public Dialog getAppRewardDialog() {
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Analytics.recordAppRewardChoice(false);
                        sendStartStats(0);
                        this.dismiss();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };

        LinearLayout dialogLayout = new LinearLayout(host.activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String text = options.labels.appRewardText();
        final String gameName = "Backgammon";
        text = replacePlaceholder(text, "\u0001", gameName);
        String appName = host.activity.getResources().getString(R.string.app_name);
        text = replacePlaceholder(text, "\u0002", appName);

        TextView info = new TextView(host.activity);
        info.setTextColor(0xffffffff);
        info.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        info.setText(text.subSequence(0, text.length()));
        info.setTypeface(Typeface.DEFAULT);
        info.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        info.setGravity(Gravity.CENTER);
        info.setBackgroundDrawable(new PaintDrawable(0));
        dialogLayout.addView(info);

        new LinearLayout(host.activity).setOrientation(LinearLayout.HORIZONTAL);

        Bitmap iconSheet = host.iconSheet;
        final Size iconSize = host.iconSize;
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 1) {
                    Analytics.recordAppRewardChoice(false);
                    sendStartStats(0);
                } else if (view.getId() == 28) {
                    Analytics.recordAppRewardChoice(true);
                    sendStartStats(1);

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.example.backgammon"));
                        host.activity.startActivity(intent);
                    } catch (Exception e) {
                        // no store app available
                    }
                    dialog.dismiss();
                    return;
                } else if (view.getId() == 4) {
                    Analytics.recordShare();
                    sendStartStats(2);
                } else {
                    return;
                }

                dialog.dismiss();
                Analytics.setBetweenGames(true);
            }
        };

        dialogLayout.addView(createCardButton(host.activity, options.labels.installAppLabel(), iconSheet, iconSize, 28, 0, cl, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        dialogLayout.addView(createCardButton(host.activity, options.labels.appRewardAltLabel(), iconSheet, iconSize, 4, 0, cl, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        dialogLayout.addView(createCardButton(host.activity, options.labels.noThanksLabel(), iconSheet, iconSize, 1, 0, cl, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        ViewGroup outerTable = new BorderedFrame(host.activity, host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };

        outerTable.addView(dialogLayout);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(outerTable);

        dialog.setContentView(group);

        return dialog;
    }

    public Dialog getSolutionConfirmDialog() {
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.dismiss();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.dismiss();
                    }
                }


                return true;
            }
        };

        LinearLayout dialogLayout = new LinearLayout(host.activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String updateText = options.labels.solutionConfirmText();
        TextView text = new TextView(host.activity);
        text.setTextColor(0xffffffff);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        text.setText(updateText.subSequence(0, updateText.length()));
        text.setTypeface(Typeface.DEFAULT);
        text.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundDrawable(new PaintDrawable(0));
        dialogLayout.addView(text);

        LinearLayout altLayout = new LinearLayout(host.activity);
        altLayout.setOrientation(LinearLayout.HORIZONTAL);

        Bitmap iconSheet = host.iconSheet;
        final Size iconSize = host.iconSize;
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 1) {
                    dialog.dismiss();
                } else if (view.getId() == 32) {
                    dialog.dismiss();
                    onCommand(32, null);
                }
            }
        };

        ViewGroup buttons = createCardButton(host.activity, options.labels.solutionCancelLabel(), iconSheet, iconSize, 1, 0, cl, Gravity.CENTER);
        altLayout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        buttons = createCardButton(host.activity, options.labels.showSolutionLabel(), iconSheet, iconSize, 32, 0, cl, Gravity.CENTER);
        altLayout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        dialogLayout.addView(altLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup outerTable = new BorderedFrame(host.activity, host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        outerTable.addView(dialogLayout);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(outerTable);

        dialog.setContentView(group);

        return dialog;
    }

    public Dialog getQuitGameConfirmDialog() {
        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.dismiss();
                        onCommand(102, null);
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.dismiss();
                    }
                }


                return true;
            }
        };

        LinearLayout dialogLayout = new LinearLayout(host.activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String updateText = options.labels.quitGameText();
        TextView text = new TextView(host.activity);
        text.setTextColor(0xffffffff);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        text.setText(updateText.subSequence(0, updateText.length()));
        text.setTypeface(Typeface.DEFAULT);
        text.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundDrawable(new PaintDrawable(0));
        dialogLayout.addView(text);

        LinearLayout altLayout = new LinearLayout(host.activity);
        altLayout.setOrientation(LinearLayout.HORIZONTAL);

        Bitmap iconSheet = host.iconSheet;
        final Size iconSize = host.iconSize;
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 1) {
                    dialog.dismiss();
                    onCommand(102, null);
                } else if (view.getId() == 0) {
                    dialog.dismiss();
                    onCommand(0, null);
                }
            }
        };

        ViewGroup buttons = createCardButton(host.activity, options.labels.backLabel(), iconSheet, iconSize, 1, 0, cl, Gravity.CENTER);
        altLayout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        buttons = createCardButton(host.activity, options.labels.quitLabel(), iconSheet, iconSize, 0, 0, cl, Gravity.CENTER);
        altLayout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        dialogLayout.addView(altLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout supportLayout = new LinearLayout(host.activity);
        supportLayout.setOrientation(LinearLayout.VERTICAL);
        View sep = createSeparator();
        supportLayout.addView(sep);
        String name = options.labels.dontAskLabel();
        String comment = options.labels.dontAskComment();
        CheckRow check = createCheckItem(name, comment, false, false, true, 0);
        supportLayout.addView(check, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        check.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                options.confirmExit = !isChecked;
            }
        });
        supportLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogLayout.addView(supportLayout);

        ViewGroup outerTable = new BorderedFrame(host.activity, host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        outerTable.addView(dialogLayout);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup group = new LinearLayout(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        };
        ((LinearLayout) group).setGravity(Gravity.CENTER);
        ((LinearLayout) group).addView(outerTable);

        dialog.setContentView(group);

        return dialog;
    }

    public void saveStore() {
        try {
            FileOutputStream file;
            file = host.activity.openFileOutput("SpiderStore", Context.MODE_PRIVATE);
            try {
                DataOutputStream stream = new DataOutputStream(file);
                stream.writeInt(15);
                options.writeSettings(stream);
                byte[] p = savedState;
                if (p != null) {
                    stream.writeBoolean(true);
                    stream.write(p);
                } else {
                    stream.writeBoolean(false);
                }
            } finally {
                file.close();
            }
        } catch (Exception e) {
            // state is not saved
        }
    }

    public int loadSavedState() {
        int result = 0;
        try {
            FileInputStream file;
            file = host.activity.openFileInput("SpiderStore");
            try {
                DataInputStream stream = new DataInputStream(file);
                int version = stream.readInt();
                if (version < 4) {
                    return 0;
                }
                options.readSettings(stream, version);
                result = 1;
                if (stream.readBoolean()) {
                    game.readState(stream, version);
                    saveSnapshot();
                    result = 2;
                }
                stream.close();
            } finally {
                file.close();
            }
        } catch (Exception e) {
            // no saved state
        }
        return result;
    }

    private CheckRow createCheckItem(String text, String comment, boolean checked, boolean extended, boolean radio, int command) {
        final int m = host.scaleValue(8);
        int h = host.buttonHeight;
        float padding = host.gap - host.cardMargin;
        CheckRow row = new CheckRow(host.activity, host, extended, radio, padding);
        row.getCheckBox().setChecked(checked);
        row.setContentPadding(m, 0, m, 0);

        LinearLayout inner = new LinearLayout(host.activity);
        inner.setOrientation(LinearLayout.VERTICAL);

        TextView dlgText = new TextView(host.activity);
        dlgText.setTextColor(0xffffffff);
        dlgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        dlgText.setText(text.subSequence(0, text.length()));
        Typeface typeface = Typeface.DEFAULT;
        dlgText.setTypeface(typeface);
        TextView commentText = new TextView(host.activity);
        commentText.setTextColor(0xafffffff);
        commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        commentText.setText(comment.subSequence(0, comment.length()));
        commentText.setTypeface(typeface);
        inner.addView(dlgText);
        inner.addView(commentText);

        row.setName(inner);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h, 1.0f);
        row.setLayoutParams(lp);

        View btn = row.getCheckBox();
        btn.setId(command);
        btn.setNextFocusLeftId(command);
        btn.setNextFocusRightId(command);

        return row;
    }

    ViewGroup createCardButton(Context activity, String text, Bitmap bmp, Size aSize, int action, int group, View.OnClickListener listener, int gravity) {
        final int m = host.scaleValue(4);
        final int s = host.scaleValue(4);
        PaintDrawable draw = new ButtonBackground(host, 0, 0x5f000000, 0x7f000000);

        ViewGroup dimless = new ButtonFrame(activity);
        dimless.setPadding(m, m, m, m);

        Button result = new Button(activity);
        result.setFocusable(true);
        result.setFocusableInTouchMode(false);
        result.setBackgroundDrawable(draw);
        result.setId(action);
        result.setOnClickListener(listener);
        result.setSingleLine(false);

        LinearLayout inner = new LinearLayout(activity);
        inner.setPadding(s, s, s, s);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(gravity);

        // icons are laid out six per row in the sheet
        action -= group;
        int x = action % 6;
        int y = action / 6;

        ImageView image = new ImageView(activity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(lp);
        int w = aSize.width;
        int h = aSize.height;
        int sx = w * x;
        int sy = h * y;
        image.setImageBitmap(Bitmap.createBitmap(bmp, sx, sy, w, h));
        inner.addView(image);

        if (text != null) {
            TextView textView = new TextView(activity);
            textView.setTextColor(0xffffffff);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
            textView.setText(text.subSequence(0, text.length()));
            textView.setSingleLine();
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(lp);
            textView.setPadding(s, 0, s, 0);
            inner.addView(textView);
        }

        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        result.setLayoutParams(lp);
        dimless.addView(result);

        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        inner.setLayoutParams(lp);
        dimless.addView(inner);

        return dimless;
    }

    public View createMenuPages(final SequencedViewAnimator flipper) {
        LinearLayout flipLayout = new LinearLayout(host.activity);
        flipLayout.setOrientation(LinearLayout.VERTICAL);
        Bitmap iconSheet = host.iconSheet;
        final Size iconSize = host.iconSize;
        View.OnClickListener navClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] labels = new String[5];
                LabelSet optionsLabelSet = options.labels;
                labels[0] = optionsLabelSet.firstVariantName();
                labels[1] = optionsLabelSet.secondVariantName();
                labels[2] = optionsLabelSet.thirdVariantName();
                labels[3] = optionsLabelSet.fourthVariantName();
                labels[4] = optionsLabelSet.fifthVariantName();
                String statsText = game.isTimed() ?
                        replacePlaceholder(options.labels.shareStatsText(1), "\u0002", BoardBase.formatTime(game
                                .getElapsedTime(), false)) :
                        options.labels.shareStatsText(0);
                statsText = replacePlaceholder(statsText, "\u0001", String.valueOf(game.getPoints()));
                statsText = replacePlaceholder(statsText, "\u0003", labels[game.getVariant()]);
                String shareTitle, shareBody;
                if (view.getId() == 20) {
                    shareTitle = options.labels.shareSubject();
                    shareBody = options.labels.shareBody(0);
                    shareBody = replacePlaceholder(shareBody, "\u0001", statsText);
                    shareBody = replacePlaceholder(shareBody, "\u0003", String.valueOf(game.getDeck().getGameNumber()));
                    shareResult(0, shareTitle, shareBody);
                } else if (view.getId() == 21) {
                    shareBody = options.labels.shareBody(1);
                    shareBody = replacePlaceholder(shareBody, "\u0001", statsText);
                    shareBody = replacePlaceholder(shareBody, "\u0003", String.valueOf(game.getDeck().getGameNumber()));
                    shareResult(1, null, shareBody);
                } else if (view.getId() == 22) {
                    shareTitle = options.labels.shareSubject();
                    shareBody = options.labels.shareBody(2);
                    shareBody = replacePlaceholder(shareBody, "\u0001", statsText);
                    shareBody = replacePlaceholder(shareBody, "\u0003", String.valueOf(game.getDeck().getGameNumber()));
                    shareResult(2, shareTitle, shareBody);
                } else if (view.getId() == 33) {
                    shareTitle = options.labels.shareSubject();
                    shareBody = options.labels.shareBody(4);
                    shareBody = replacePlaceholder(shareBody, "\u0001", statsText);
                    shareBody = replacePlaceholder(shareBody, "\u0003", String.valueOf(game.getDeck().getGameNumber()));
                    shareResult(4, shareTitle, shareBody);
                } else if (view.getId() == 1) {
                    AnimationSet elIn = new AnimationSet(false);
                    elIn.addAnimation(createEnterLeft());
                    elIn.addAnimation(createFadeIn());
                    AnimationSet elOut = new AnimationSet(false);
                    Animation ot = createExitRight();
                    elOut.addAnimation(ot);
                    elOut.addAnimation(createFadeOut());
                    flipper.setInAnimation(elIn);
                    flipper.setOutAnimation(elOut);
                    flipper.showPrevious();
                }
            }
        };

        flipLayout.addView(createCardButton(host.activity, null, iconSheet, iconSize, 1, 0, navClick, Gravity.CENTER_VERTICAL));

        String name = options.labels.facebookLabel();
        flipLayout.addView(createCardButton(host.activity, name, iconSheet, iconSize, 20, 0, navClick, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
        name = options.labels.twitterLabel();
        flipLayout.addView(createCardButton(host.activity, name, iconSheet, iconSize, 21, 0, navClick, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
        name = options.labels.sendLabel();
        flipLayout.addView(createCardButton(host.activity, name, iconSheet, iconSize, 33, 0, navClick, Gravity.CENTER_VERTICAL), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));

        ViewGroup outerTable = new BorderedFrame(host.activity, host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };

        outerTable.addView(flipLayout);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout container = new LinearLayout(host.activity);
        container.setGravity(Gravity.CENTER);
        container.addView(outerTable);

        return container;
    }

    public Dialog createFlipMenuDialog(boolean rating) {
        final int m = host.scaleValue(10);

        final SequencedViewAnimator flipper = new SequencedViewAnimator(host.activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (currentDialog != null) {
                    if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                        currentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        currentDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            }
        };

        final View content = createMenuPages(flipper);
        boolean otherGame = true;
        final Button ok = (Button) content.findViewById(1);

        int theme = ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;

        final Dialog dialog = new Dialog(host.activity, theme) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    int a = event.getAction();
                    if (a == KeyEvent.ACTION_DOWN) {
                        if (flipper.getCurrentView() == content) {
                            ok.setPressed(true);
                        }
                    } else if (a == KeyEvent.ACTION_UP) {
                        if (flipper.getCurrentView() == content) {
                            ok.setPressed(false);
                            ok.performClick();
                        } else {
                            this.dismiss();
                        }
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (!super.dispatchTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.dismiss();
                    }
                }
                return true;
            }
        };

        LinearLayout dialogLayout = new LinearLayout(host.activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        String totalText = options.labels.gameWonTitle();
        TextView htext = new TextView(host.activity);
        htext.setTextColor(0xffffffff);
        htext.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        htext.setText(totalText.subSequence(0, totalText.length()));
        Typeface typeface = Typeface.DEFAULT;
        htext.setTypeface(typeface);
        htext.setPadding(m, m, m, m);
        htext.setGravity(Gravity.CENTER);
        htext.setBackgroundDrawable(new PaintDrawable(0));
        dialogLayout.addView(htext);

        String text = game.isTimed() ?
                replacePlaceholder(options.labels.gameWonSummary(1), "\u0003", BoardBase.formatTime(game.getElapsedTime(), false)) :
                options.labels.gameWonSummary(0);
        text = replacePlaceholder(text, "\u0001", Integer.toString(game.getMoveCount()));
        text = replacePlaceholder(text, "\u0002", Integer.toString(game.getPoints()));

        htext = new TextView(host.activity);
        htext.setTextColor(0xffffffff);
        htext.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        htext.setText(text.subSequence(0, text.length()));
        htext.setTypeface(typeface);
        htext.setPadding(m, 0, m, m);
        htext.setGravity(Gravity.CENTER);
        htext.setBackgroundDrawable(new PaintDrawable(0));
        dialogLayout.addView(htext);

        Bitmap iconSheet = host.iconSheet;
        final Size iconSize = host.iconSize;

        if (options.gameSeed == game.getDeck().getGameNumber()) {
            otherGame = false;
        }
        final boolean differentGame = otherGame;

        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == 23) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + host.activity.getPackageName()));
                        host.activity.startActivity(intent);
                    } catch (Exception e) {
                        // no store app available
                    }
                } else if (view.getId() == 17) {
                    AnimationSet elIn = new AnimationSet(false);
                    elIn.addAnimation(createEnterRight());
                    elIn.addAnimation(createFadeIn());
                    AnimationSet elOut = new AnimationSet(false);
                    Animation ot = createExitLeft();
                    elOut.addAnimation(ot);
                    elOut.addAnimation(createFadeOut());
                    flipper.setInAnimation(elIn);
                    flipper.setOutAnimation(elOut);
                    flipper.showNext();
                } else if (view.getId() == 2) {
                    pendingAction = differentGame ? 2 : -22;
                    dialog.dismiss();
                }
            }
        };

        ViewGroup button;
        if (otherGame) {
            button = createCardButton(host.activity, options.labels.anotherGameLabel(), iconSheet, iconSize, 2, 0, cl, Gravity.CENTER_VERTICAL);
        } else {
            button = createCardButton(host.activity, options.labels.nextGameLabel(), iconSheet, iconSize, 2, 0, cl, Gravity.CENTER_VERTICAL);
        }

        dialogLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));

        if (!host.pending) {
            button = createCardButton(host.activity, options.labels.shareLabel(), iconSheet, iconSize, 17, 0, cl, Gravity.CENTER_VERTICAL);
            dialogLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));

            if (rating) {
                button = createCardButton(host.activity, options.labels.rateLabel(), iconSheet, iconSize, 23, 0, cl, Gravity.CENTER_VERTICAL);
                dialogLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
            }
        }

        final ViewGroup outerTable = new BorderedFrame(host.activity, host) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };

        outerTable.addView(dialogLayout);

        outerTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout group = new LinearLayout(host.activity);
        group.setGravity(Gravity.CENTER);
        group.addView(outerTable);
        flipper.addView(group);
        flipper.addView(content);

        dialog.setContentView(flipper);

        pendingAction = -1;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                board.clearDialogState();
                onCommand(-1, outerTable);
                currentDialog = null;
                if (pendingAction == -1) {
                    if (!drawer.isOpen()) {
                        drawer.open(true);
                    }
                } else {
                    onCommand(pendingAction, outerTable);
                }
            }
        });

        currentDialog = dialog;

        return dialog;
    }

    public void shareResult(int appn, String s, String text) {
        try {
            Uri uri;
            Intent intent;
            if (appn != 0) {
                if (appn == 1) {
                    intent = getTwitterIntent();
                    if (intent == null) {
                        String tmp = "text=" + URLEncoder.encode(text, "UTF-8");
                        tmp = "http://twitter.com/intent/tweet?" + tmp;
                        uri = Uri.parse(tmp);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    }
                } else if (appn == 2) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, s);
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                } else if (appn == 4) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, s);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.setType("text/plain");
                } else {
                    return;
                }
            } else {
                String tmp = "app_id=" + "YOUR_FACEBOOK_APP_ID";
                tmp += "&link=" + URLEncoder.encode(options.labels.shareLink(appn), "UTF-8");
                tmp += "&picture=" + URLEncoder.encode(options.labels.sharePicture(), "UTF-8");
                tmp += "&name=" + URLEncoder.encode(s, "UTF-8");
                tmp += "&description=" + URLEncoder.encode(text, "UTF-8");
                tmp += "&show_error=true";
                tmp += "&redirect_uri=" + URLEncoder.encode("http://www.facebook.com", "UTF-8");
                tmp = "http://www.facebook.com/dialog/feed?" + tmp;
                uri = Uri.parse(tmp);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
            }
            String chooserTitle = options.labels.chooserTitle();
            host.activity.startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (Exception e) {
            // sharing is optional
        }
    }

    private void sendRating(final boolean goOnline) {
        long t = new Date().getTime();
        int mask = 0;
        long tmask = t;
        while (tmask != 0) {
            if ((tmask & 1) != 0) {
                mask++;
            }
            tmask >>>= 1;
        }

        final StringBuffer b = new StringBuffer();
        b.append(1).append(" ").append(t).append(" ").append(getVersion()).append(" ").append(goOnline ? 1 : 0).append(" ").append(mask);

        final String parms = b.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStreamWriter output = null;
                try {
                    URL url = new URL("http://m.example/rate.jsp");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", host.buildUserAgent());
                    String data = URLEncoder.encode(parms, "UTF-8");
                    output = new OutputStreamWriter(connection.getOutputStream());
                    output.write("spiRate" + "=" + data);
                    output.flush();
                    connection.getResponseCode();
                } catch (Exception e) {
                    // best effort
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }).start();
    }

    public static String replacePlaceholder(String text, String find, String replacement) {
        int idx = text.indexOf(find);
        if (idx < 0) {
            return text;
        }
        String ret = text.substring(0, idx);
        ret += replacement;
        ret += text.substring(idx + find.length());
        return ret;
    }

    private View createSeparator() {
        View text = new TextView(host.activity);
        PaintDrawable pd = new PaintDrawable(0x40ffffff);
        text.setBackgroundDrawable(pd);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, host.scaleValue(1), 1.0f);
        text.setLayoutParams(lp);
        return text;
    }

    public String getVersion() {
        try {
            PackageInfo pinfo = host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0);
            return pinfo.versionName;
        } catch (Exception ignored) {
            return "";
        }
    }

    public int getVersionCode() {
        int version = 0;

        try {
            PackageInfo pinfo = host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0);
            version = pinfo.versionCode;
        } catch (Exception ignored) {
        }

        return version;
    }

    @Override
    public void onDrawFrame(GL10 g) {
        board.onDraw(g);
        if (firstDraw) {
            post(new Runnable() {
                @Override
                public void run() {
                    ((FrameLayout) getParent()).removeViewAt(1);
                }
            });
            firstDraw = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        host.setSize(w, h);
        board.resize(w, h);
        Dialog dialog = currentDialog;
        if (dialog != null) {
            if (dialog instanceof StatisticsDialog) {
                ((StatisticsDialog) dialog).refreshLayout();
            }
            if (currentDialog instanceof OptionsDialog) {
                ((OptionsDialog) currentDialog).refreshLayout();
            }
            if (currentDialog instanceof HelpDialog) {
                ((HelpDialog) currentDialog).refresh();
            }
        }
        Window window;
        if (host.statusBarMode != 2 && !host.isMultiWindow()) {
            int orientation = host.statusBarMode;
            if (orientation == 0 || orientation != 1 || w >= h) {
                host.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                return;
            }
            window = host.window;
        } else {
            window = host.window;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onSurfaceChanged(GL10 g, int width, int height) {
        board.onSurfaceChanged(g, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 g, EGLConfig config) {
        board.onSurfaceCreated(g, config);
    }

    @Override
    public void pause() {
        if (drawer.isOpen()) {
            drawer.setDrawerOpen(false);
        }
        restartIdleTimer(true);
        board.stopTimers();
        saveStore();
        onPause();
        board.onHide();
        Analytics.trackPause();
    }

    @Override
    public void release(boolean finishing) {
        sound.release();
        board.dispose();
        host.timer.purge();
    }

    @Override
    public void start() {
        View content = drawer.getContent();
        drawer.setContent(null);
        FrameLayout holder = new FrameLayout(host.activity);
        holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        holder.addView(this);
        holder.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        gameMenu = getGameMenu();
        drawer.setContent(holder);
        drawer.setDrawer(gameMenu);
        requestFocus();
        resume();
        refreshState();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                checkForUpdate();
            }
        };
        drawer.postDelayed(r, 1000);
    }

    @Override
    public void onGlRelease() {
        board.releaseResources();
    }

    @Override
    public void resume() {
        onResume();
        board.onShow();
        if (game.getPhase() == 0) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (game.getPhase() == 0 && !drawer.isOpen()) {
                        if (currentDialog == null &&
                                hasWindowFocus()) {
                            drawer.open(true);
                        }
                    }
                }
            };
            drawer.post(r);
        }
        Analytics.trackResume();
    }

    @Override
    public void loadAds() {
        Analytics.loadAds();
        if (game.getPhase() == 0 && currentDialog == null && hasWindowFocus() &&
                drawer.getDrawer() != null && !drawer.isOpen()) {
            drawer.open(true);
        }
    }

    private void checkForUpdate() {
        SharedPreferences prefs = host.activity.getPreferences(0);
        long nextCheckMillis =
                prefs.getLong("updateCheckTime", System.currentTimeMillis());
        boolean updateAvailable = prefs.getBoolean("updateAvailable", false)
                & prefs.getInt("updateAppVersion", 0) == getVersionCode();

        if (nextCheckMillis <= System.currentTimeMillis()) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    InputStream inputStream = null;
                    try {
                        String packageName = host.activity.getPackageName();
                        int vc = getVersionCode();
                        int api = Build.VERSION.SDK_INT;
                        URL url = new URL("https://m.example/checkupdate/" +
                                packageName + "?vCode=" + vc + "&api=" + api);

                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.setRequestProperty("User-Agent", host.buildUserAgent());

                        int status = connection.getResponseCode();

                        if (status == 200) {
                            inputStream = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    inputStream));
                            String response = reader.readLine();
                            reader.close();
                            Calendar cal = Calendar.getInstance();
                            int oneWeek = 7;
                            cal.add(Calendar.DAY_OF_YEAR, oneWeek);
                            String timeStr = cal.getTime().toString();
                            Log.i("UpdateCheck", "Next check scheduled at: " + timeStr);
                            StringTokenizer tokenizer = new StringTokenizer(response, " ");
                            int returnCode = Integer.parseInt(tokenizer.nextToken());

                            if (returnCode == 1) {
                                String updateVersion = tokenizer.nextToken();
                                boolean updateMandatory = Integer.parseInt(tokenizer
                                        .nextToken()) == 1;
                                String updateURL = tokenizer.nextToken();
                                SharedPreferences.Editor prefsEditor =
                                        host.activity.getPreferences(0).edit();
                                prefsEditor.putLong("updateCheckTime", cal.getTimeInMillis());
                                prefsEditor.putBoolean("updateAvailable", true);
                                prefsEditor.putBoolean("updateMandatory", updateMandatory);
                                prefsEditor.putString("updateVersion", updateVersion);
                                prefsEditor.putString("updateURL", updateURL);
                                prefsEditor.putInt("updateAppVersion", vc);
                                prefsEditor.commit();
                                timeStr = "New version (" + updateVersion + ") available at: "
                                        + updateURL;
                                Log.i("UpdateCheck", timeStr);
                            } else if (returnCode == 0) {
                                SharedPreferences.Editor prefsEditor =
                                        host.activity.getPreferences(0).edit();
                                prefsEditor.putLong("updateCheckTime", cal.getTimeInMillis());
                                prefsEditor
                                        .putBoolean("updateAvailable", false);
                                prefsEditor.commit();
                                Log.i("UpdateCheck", "No update");
                            }
                        } else {
                            Log.i("UpdateCheck", "Server error");
                        }
                    } catch (Exception e) {
                        Log.i("UpdateCheck", e.toString());
                    } finally {
                        SharedPreferences prefs =
                                host.activity.getPreferences(0);
                        boolean updateAvailable = prefs.getBoolean("updateAvailable", false)
                                & prefs.getInt("updateAppVersion", 0) == getVersionCode();
                        final boolean updateMandatory = prefs.getBoolean("updateMandatory",
                                false);
                        final String updateVersion = prefs.getString("updateVersion", null);
                        final String updateURL = prefs.getString("updateURL", null);
                        if (updateAvailable) {
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    createUpdateDialog(updateVersion, updateMandatory,
                                            updateURL).show();
                                }
                            };
                            post(r);
                        }

                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                        if (connection != null) {
                            try {
                                connection.disconnect();
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }
                }
            });
            Log.i("UpdateCheck", "Started...");
            th.start();
        } else {
            if (updateAvailable) {
                boolean updateMandatory = prefs.getBoolean("updateMandatory", false);
                String updateVersion = prefs.getString("updateVersion", null);
                String updateURL = prefs.getString("updateURL", null);
                if (updateVersion != null && updateURL != null) {
                    createUpdateDialog(updateVersion, updateMandatory, updateURL).show();
                } else {
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putLong("updateCheckTime", System.currentTimeMillis());
                    prefsEditor.putBoolean("updateAvailable", false);
                    prefsEditor.commit();
                    checkForUpdate();
                    return;
                }
            }
            String timeStr = new Date(nextCheckMillis).toString();
            Log.i("UpdateCheck", "Scheduled at: " + timeStr);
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
            int phase = game.getPhase();
            if (game.isTimed() && idleTask == this && (phase == 1 || phase == 2)) {
                IdleTask it = new IdleTask();
                idleTask = it;
                game.tick();
                host.timer.schedule(it, 1000);
            } else {
                if (idleTask == this) {
                    idleTask = null;
                }
                cancel();
            }
        }
    }

    private class HelpDialog extends Dialog implements View.OnClickListener {
        private final CommandBar actionBar;
        private final WebView webView;

        public HelpDialog(Context context) {
            super(context, R.style.Theme_Options);

            CommandBar bar = new CommandBar(host.activity, host, options.labels.helpTitle());
            bar.setBackgroundDrawable(host.backgroundDrawable);
            bar.addButton(host.activity, "", 1, 0, this);
            bar.addMenuButton(host.activity, "", 11, 0, null);
            bar.setCommandListener(SpiderGameView.this);
            actionBar = bar;

            WebView wv = host.createWebView(context);
            wv.loadUrl(options.labels.helpUrl());
            wv.setBackgroundColor(0x00000000);
            wv.setId(62000);
            wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.indexOf("mailto:") != -1) {
                        if (url.indexOf('?') != -1) {
                            url = url.substring(0, url.indexOf('?'));
                        }
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        intent.putExtra(Intent.EXTRA_SUBJECT, options.labels.feedbackSubject());
                        host.activity.startActivity(Intent.createChooser(intent, options.labels.chooserTitle()));
                    } else if (url.indexOf("privacy") != -1) {
                        if (host.pending) {
                            return false;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.example/privacy"));
                        host.activity.startActivity(intent);
                    }
                    return true;
                }
            });

            webView = wv;
            webView.getSettings().setDefaultFontSize(host.lineHeight);

            host.setSoftwareLayer(webView);

            actionBar.setContent(webView);
            setContentView(actionBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }

        private void updateBounds() {
            int[] location = new int[2];
            if (!host.isMultiWindow()) {
                SpiderGameView.this.getLocationOnScreen(location);
            } else {
                SpiderGameView.this.getLocationInWindow(location);
            }
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = SpiderGameView.this.getWidth();
            lp.height = SpiderGameView.this.getHeight();
            lp.x = location[0];
            lp.y = location[1];
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            getWindow().setAttributes(lp);
        }

        public void refresh() {
            actionBar.setBackgroundDrawable(host.backgroundDrawable);
            updateBounds();
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == 1) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dismiss();
                    onCommand(1, view);
                }
            }
        }

        @Override
        protected void onStart() {
            updateBounds();
        }
    }

    private class MessageDialog extends Dialog implements View.OnClickListener {
        private Button okButton;

        public MessageDialog(Context context, int theme, String aboutText) {
            super(context, theme);

            LinearLayout horz = new LinearLayout(context);
            horz.setOrientation(LinearLayout.HORIZONTAL);
            horz.setGravity(Gravity.CENTER);

            TextView text = new TextView(context);
            text.setTextColor(0xffffffff);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
            text.setText(aboutText.subSequence(0, aboutText.length()));
            text.setTypeface(Typeface.DEFAULT);
            text.setPadding(host.gapSize.x, host.gapSize.y, host.gapSize.x, host.gapSize.y);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundDrawable(new PaintDrawable(0));
            horz.addView(text);

            ViewGroup cell = createCardButton(context, null, host.iconSheet, host.iconSize, 34, 0, this, Gravity.CENTER);
            okButton = (Button) cell.getChildAt(0);
            horz.addView(cell, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ViewGroup outer = new BorderedFrame(context, host);
            outer.addView(horz);
            outer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ViewGroup layout = new LinearLayout(context) {
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    if ((host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                        MessageDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        MessageDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            };
            ((LinearLayout) layout).setGravity(Gravity.CENTER);
            ((LinearLayout) layout).addView(outer);

            setContentView(layout);
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    requestThread = null;
                }
            });
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int a = event.getAction();
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && okButton != null) {
                if (a == KeyEvent.ACTION_DOWN) {
                    okButton.setPressed(true);
                } else if (a == KeyEvent.ACTION_UP) {
                    okButton.setPressed(false);
                    this.okButton.performClick();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }
}
