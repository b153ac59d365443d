package app.freecell;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.Analytics;
import app.anim.BorderedFrame;
import app.anim.CommandListener;
import app.anim.DrawerHost;
import app.game.CommandBar;
import app.gl.GlRenderSurfaceView;
import app.lang.LocalizedStrings;
import app.model.BaseRenderer;
import launch.AppScreen;
import launch.SwitchGameDialog;

import com.obvora.patience.ads.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The FreeCell screen (the FreeCell files call it OptionsHost): the GL board, its drawer command
 * bar and the game's dialogs. Input (taps, drags, keys, drawer and menu commands) becomes engine
 * calls; each move is animated on the board and ends in afterMove, which plays safe cards to the
 * foundations and reacts to the engine's phase. The game is kept in "FreecellStore".
 */
public class FreecellView extends GlRenderSurfaceView implements AppScreen, CommandListener {
    public final BaseRenderer host;
    private final DrawerHost drawer;
    public SolitaireEngine game;
    private Settings options;
    public final BoardRenderer board;
    private final SoundPlayer sound;
    public GameMenu gameMenu;
    public Dialog currentDialog;
    private byte[] savedState;
    private boolean firstDraw = true;
    private boolean paused = true;
    /** The command (402 new game, 400 give up, 403 exit) that waits for the confirm dialog's OK (2). */
    private int pendingCommand;

    private int downPile = -1;
    private float downX, downY;
    private boolean dragStarted, pinching;
    private float pinchStartDistance, pinchStartZoom;
    private int lastTapPile = -1;
    private long lastTapTime;

    public FreecellView(Context context, BaseRenderer host, DrawerHost drawer, Bitmap logo, Bundle savedState) {
        super(context);
        this.host = host;
        this.drawer = drawer;
        setFocusable(true);
        setFocusableInTouchMode(true);

        game = new SolitaireEngine();
        options = new Settings();
        loadStore();

        String language = Locale.getDefault().getLanguage();
        if (language != null && language.length() > 0) {
            options.language = language;
        }
        options.apply(this);

        board = new BoardRenderer(this, logo);
        setAnimationSequence(board.getAnimationSequence());
        drawer.setAnimationSequence(board.getAnimationSequence());
        sound = new SoundPlayer(host.activity, options);
    }

    public Settings getOptions() {
        return options;
    }

    /** Animations play only while the screen runs; otherwise moves land at once. */
    boolean canAnimate() {
        return !paused && isAttachedToWindow();
    }

    // ---- lifecycle -----------------------------------------------------------------------------

    @Override
    public void start() {
        View splash = drawer.getContent();
        drawer.setContent(null);
        FrameLayout holder = new FrameLayout(host.activity);
        holder.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (splash != null) {
            holder.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        gameMenu = new GameMenu(host.activity, this);
        drawer.setContent(holder);
        drawer.setDrawer(gameMenu);
        requestFocus();
        resume();
        refreshState();
    }

    @Override
    public void pause() {
        if (drawer.isOpen()) {
            drawer.setDrawerOpen(false);
        }
        paused = true;
        board.finishAnimation();
        saveStore();
        onPause();
        Analytics.trackPause();
    }

    @Override
    public void resume() {
        onResume();
        paused = false;
        if (game.getPhase() == 0) {
            drawer.post(new Runnable() {
                @Override
                public void run() {
                    if (game.getPhase() == 0 && !drawer.isOpen() && currentDialog == null) {
                        drawer.open(true);
                    }
                }
            });
        }
        Analytics.trackResume();
    }

    @Override
    public void release(boolean finishing) {
        sound.release();
        board.dispose();
        host.timer.purge();
    }

    @Override
    public void loadAds() {
        Analytics.loadAds();
    }

    // ---- GL ------------------------------------------------------------------------------------

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        board.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        board.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        board.onDraw(gl);
        if (firstDraw) {
            firstDraw = false;
            // the first frame takes the splash (the holder's second child) away
            post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null && parent.getChildCount() > 1) {
                        parent.removeViewAt(1);
                    }
                }
            });
        }
    }

    @Override
    public void onGlRelease() {
        board.releaseResources();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        host.setSize(w, h);
        board.resize(w, h);
        if (currentDialog instanceof OptionsDialog) {
            ((OptionsDialog) currentDialog).refresh();
        }
        // status bar: mode 2 always, mode 1 in portrait, else hidden; multi-window keeps it
        if (host.statusBarMode == 2 || host.isMultiWindow() || (host.statusBarMode == 1 && w < h)) {
            host.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            host.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Recolours the bar and the board after a theme change in the options. */
    public void onThemeChanged() {
        if (gameMenu != null) {
            gameMenu.setupBackground();
        }
        board.rebuildBackground();
    }

    // ---- store ---------------------------------------------------------------------------------

    /** Keeps the game's bytes for the store; never while a run is held (writeState omits it). */
    private void saveSnapshot() {
        if (game.getPhase() == 2) {
            return;
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            game.writeState(new DataOutputStream(output));
            savedState = output.toByteArray();
        } catch (Exception e) {
            savedState = null;
        }
    }

    public void saveStore() {
        saveSnapshot();
        try {
            FileOutputStream file = host.activity.openFileOutput("FreecellStore", Context.MODE_PRIVATE);
            try {
                DataOutputStream stream = new DataOutputStream(file);
                stream.writeInt(15);
                options.write(stream);
                byte[] state = savedState;
                stream.writeBoolean(state != null);
                if (state != null) {
                    stream.write(state);
                }
                stream.flush();
            } finally {
                file.close();
            }
        } catch (Exception e) {
            // the game is not saved
        }
    }

    /** 0 nothing read, 1 options only, 2 options and game. A broken store deals afresh. */
    public int loadStore() {
        int result = 0;
        try {
            FileInputStream file = host.activity.openFileInput("FreecellStore");
            try {
                DataInputStream stream = new DataInputStream(file);
                int version = stream.readInt();
                if (version < 1 || version > 15) {
                    return 0;
                }
                options.read(stream, version);
                result = 1;
                if (stream.readBoolean()) {
                    game.readState(stream, version);
                    saveSnapshot();
                    result = 2;
                }
            } finally {
                file.close();
            }
        } catch (Exception e) {
            if (result == 0) {
                options = new Settings();
            }
            game = new SolitaireEngine();
        }
        return result;
    }

    // ---- commands ------------------------------------------------------------------------------

    @Override
    public void onCommand(int id, View source) {
        handleCommand(id, source);
    }

    public void handleCommand(int id, View source) {
        if (currentDialog instanceof MenuDialog && id >= 400 && id <= 499) {
            currentDialog = null;
        }
        LocalizedStrings strings = options.locale;
        switch (id) {
        case 102:
            Analytics.trackNewGameDialog();
            showDialog(new MenuDialog(host.activity, host, this));
            break;
        case 402:
        case 400:
            if (game.getPhase() != 0 && game.getPhase() != 3 && !options.keepScreenOn) {
                pendingCommand = id;
                showMessage(id == 402 ? strings.confirmNewGame() : strings.confirmGiveUp(), true, false,
                    new int[] { 2, -1 }, new String[] { strings.buttonOk(), strings.buttonCancel() });
            } else {
                runConfirmed(id);
            }
            break;
        case 2:
            runConfirmed(pendingCommand);
            break;
        case 404:
            startGame(false, 0);
            break;
        case 405:
            showDialog(new ValueDialog(host.activity, host, this));
            break;
        case 502:
            if (currentDialog instanceof ValueDialog) {
                options.seed = ((ValueDialog) currentDialog).currentValue();
                currentDialog = null;
            }
            playNumber();
            break;
        case 501:
            if (currentDialog instanceof ValueDialog) {
                currentDialog = null;
            }
            break;
        case -2:
            startGame(true, options.seed);
            break;
        case -22:
            options.nextSeed();
            playNumber();
            break;
        case 403:
            if (options.confirmExit) {
                pendingCommand = id;
                showMessage(strings.confirmExit(), false, false, new int[] { 2, -1 }, new String[] { strings.buttonOk(), strings.buttonCancel() });
            } else {
                host.activity.finish();
            }
            break;
        case 499:
            showDialog(new SwitchGameDialog(host.activity, host, this, 401));
            break;
        case 401:
            if (currentDialog instanceof MenuDialog || currentDialog instanceof SwitchGameDialog) {
                currentDialog = null;
            }
            refreshState();
            break;
        case 106:
            showDialog(new OptionsDialog(host.activity, this));
            break;
        case 201:
            options.apply(this);
            if (currentDialog instanceof OptionsDialog) {
                currentDialog = null;
            }
            saveStore();
            onThemeChanged();
            refreshState();
            break;
        case 107:
            showDialog(new StatsDialog(host.activity, this));
            break;
        case 301:
            if (currentDialog instanceof StatsDialog) {
                currentDialog = null;
            }
            break;
        case 302:
            showMessage(strings.confirmReset(), false, true, new int[] { 303, -3 }, new String[] { strings.buttonOk(), strings.buttonCancel() });
            break;
        case 303:
            game.clearStats();
            saveStore();
            if (currentDialog instanceof StatsDialog) {
                ((StatsDialog) currentDialog).refresh();
            }
            break;
        case 108:
            hint();
            break;
        case 118:
            undo();
            break;
        case 119:
            redo();
            break;
        case 109:
            showDialog(createHelpDialog());
            break;
        case 11:
            String version = "";
            try {
                version = host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0).versionName;
            } catch (Exception e) {
                // no version to show
            }
            String about = host.activity.getResources().getString(R.string.app_about).replaceFirst("\u0001", version == null ? "" : version);
            showMessage(about, false, false, new int[] { 1 }, new String[] { strings.buttonOk() });
            break;
        case 1:
            // a notice was closed: after a win or with no moves left the drawer offers the next game
            if (game.getPhase() == 3 || game.getPhase() == 4) {
                drawer.open(true);
            }
            refreshState();
            break;
        case -1:
            pendingCommand = 0;
            refreshState();
            break;
        default:
            break;
        }
    }

    private void runConfirmed(int command) {
        pendingCommand = 0;
        if (command == 402) {
            startGame(true, 0);
        } else if (command == 400) {
            giveUp();
        } else if (command == 403) {
            host.activity.finish();
        }
    }

    /** Game number from the picker: an unsolvable one asks first (-2 plays it, -22 the next). */
    private void playNumber() {
        if (!game.isRevealed(options.seed)) {
            LocalizedStrings strings = options.locale;
            showMessage(strings.unsolvableMessage().replaceFirst("\u0001", String.valueOf(options.seed)), false, false,
                new int[] { -2, -22 }, new String[] { strings.buttonPlay(), strings.buttonNext() });
        } else {
            startGame(true, options.seed);
        }
    }

    /** Deals: newDeal with seed 0 is a random deal, else that number; !newDeal replays the deal. */
    private void startGame(boolean newDeal, int seed) {
        board.finishAnimation();
        putBack();
        if (newDeal) {
            // as the siblings do: the old game ends first, so apply reaches the engine in phase 0
            game.reset();
        }
        options.apply(this);
        game.newGame(newDeal, seed);
        if (!options.keepScore) {
            // a deal started with "Keep score" off records no win, loss or score
            game.freeze();
        }
        if (newDeal) {
            options.seed = game.getDeck().getSeed();
        }
        Analytics.setBetweenGames(false);
        if (drawer.isOpen()) {
            drawer.close();
        }
        sound.playSound(SoundPlayer.DEAL);
        saveSnapshot();
        refreshState();
        board.animateDeal(new Runnable() {
            @Override
            public void run() {
                afterMove();
            }
        });
    }

    private void giveUp() {
        board.finishAnimation();
        putBack();
        game.reset();
        Analytics.setBetweenGames(true);
        saveStore();
        refreshState();
        drawer.open(true);
    }

    /** After restore, phase 6 becomes 1 or 4; then the bar and the board follow the game. */
    public void refreshState() {
        if (game.getPhase() == 6) {
            game.resetPhase();
        }
        if (gameMenu != null) {
            gameMenu.refreshState();
        }
        requestRedraw();
    }

    // ---- moves ---------------------------------------------------------------------------------

    private boolean isCandidate(int pile) {
        MoveList candidates = game.getCandidateMoves();
        Move move = new Move(0, 0, 0);
        for (int i = 0; i < candidates.size(); ++i) {
            candidates.get(i, move);
            if (move.to == pile) {
                return true;
            }
        }
        return false;
    }

    /** Puts a held run back on its column. */
    private void putBack() {
        for (int i = 0; i < 60 && game.getPhase() == 2; ++i) {
            game.tryMove(game.getFocusColumn(), false);
        }
    }

    /** Holds the run of pile whose deepest card is card; false (nothing held) when it cannot move. */
    private boolean pickUpRun(int pile, int card) {
        if (game.getPhase() == 5) {
            game.resetPhase();
        }
        for (int i = 0; i < 20; ++i) {
            game.tryMove(pile, false);
            if (game.getPhase() != 2) {
                return false;
            }
            if (game.getStock().top() == card) {
                return true;
            }
        }
        putBack();
        return false;
    }

    /** A tap on a pile picks up, extends, plays or puts back a run. */
    public void tapPile(int pile) {
        if (pile < 0 || board.isAnimating()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        boolean doubleTap = pile == lastTapPile && now - lastTapTime < ViewConfiguration.getDoubleTapTimeout();
        lastTapPile = pile;
        lastTapTime = now;
        if (game.getPhase() == 5) {
            game.resetPhase();
        }
        int phase = game.getPhase();
        if (phase == 2) {
            if (pile == game.getFocusColumn()) {
                if (doubleTap) {
                    playBest();
                    return;
                }
                game.tryMove(pile, false);
                sound.playSound(game.getPhase() == 2 ? SoundPlayer.GET : SoundPlayer.PUT);
            } else if (isCandidate(pile)) {
                playHeldTo(pile);
                return;
            } else {
                putBack();
                pickUp(pile);
            }
        } else if (phase == 1 || phase == 4) {
            pickUp(pile);
        } else if (phase == 0 && !drawer.isOpen()) {
            // no game: the drawer offers one
            drawer.open(true);
        }
        refreshState();
    }

    private void pickUp(int pile) {
        if (game.getPiles().column(pile).size() == 0) {
            return;
        }
        game.tryMove(pile, false);
        if (game.getPhase() == 2) {
            sound.playSound(SoundPlayer.GET);
        }
    }

    /** Double tap: the held run goes to a foundation, else a card, else an empty column or cell. */
    private void playBest() {
        MoveList candidates = game.getCandidateMoves();
        Move move = new Move(0, 0, 0);
        int best = -1, bestRank = 0;
        for (int i = 0; i < candidates.size(); ++i) {
            candidates.get(i, move);
            CardColumn target = game.getPiles().column(move.to);
            int rank = target.kind() == 1 ? 4 : target.kind() == 2 ? (target.size() > 0 ? 3 : 2) : 1;
            if (rank > bestRank) {
                bestRank = rank;
                best = move.to;
            }
        }
        if (best >= 0) {
            playHeldTo(best);
        } else {
            putBack();
            refreshState();
        }
    }

    /** Plays the held run to target, step by step as findMoves splits it. */
    private void playHeldTo(int target) {
        MoveList steps = game.findMoves(target);
        if (steps.size() == 0) {
            putBack();
            refreshState();
            return;
        }
        game.incrementMoveCount();
        runStep(steps, 0);
    }

    private void runStep(final MoveList steps, final int index) {
        Move step = new Move(0, 0, 0);
        steps.get(index, step);
        if (index > 0 && !pickUpRun(step.from, step.card)) {
            afterMove();
            return;
        }
        if (!isCandidate(step.to)) {
            putBack();
            afterMove();
            return;
        }
        board.capture();
        game.applyMove(step.to);
        sound.playSound(step.to >= 4 && step.to < 8 ? SoundPlayer.COLLECT : SoundPlayer.MOVE);
        board.animateChanges(180, new Runnable() {
            @Override
            public void run() {
                if (index + 1 < steps.size() && game.getPhase() != 3) {
                    runStep(steps, index + 1);
                } else {
                    afterMove();
                }
            }
        });
    }

    /** After each move: safe cards go up (per drawCount), then the phase is acted on. */
    private void afterMove() {
        if (!autoPlay()) {
            checkPhase();
        }
    }

    private boolean autoPlay() {
        if (options.drawCount == 0) {
            return false;
        }
        Move move = new Move(0, 0, 0);
        for (int n = 0; n < 12; ++n) {
            int pile = n < 4 ? n : n + 4;
            int phase = game.getPhase();
            if (phase != 1 && phase != 5) {
                return false;
            }
            MoveList moves = game.getFreeCellMoves(pile);
            if (moves.size() == 0) {
                continue;
            }
            moves.get(0, move);
            int card = game.getPiles().column(pile).top();
            if (options.drawCount == 1 && game.getDeck().getCard(card).rank > 2) {
                continue;
            }
            if (!pickUpRun(pile, card)) {
                continue;
            }
            if (!isCandidate(move.to)) {
                putBack();
                continue;
            }
            board.capture();
            game.applyMove(move.to);
            sound.playSound(SoundPlayer.COLLECT);
            board.animateChanges(150, new Runnable() {
                @Override
                public void run() {
                    afterMove();
                }
            });
            return true;
        }
        return false;
    }

    private void checkPhase() {
        LocalizedStrings strings = options.locale;
        switch (game.getPhase()) {
        case 3:
            Analytics.setBetweenGames(true);
            saveStore();
            sound.playSound(SoundPlayer.VICTORY);
            showMessage(strings.wonMessage().replaceFirst("\u0001", String.valueOf(game.getMoveCount()))
                .replaceFirst("\u0002", String.valueOf(game.getScore())), false, false, new int[] { 1 }, new String[] { strings.buttonOk() });
            break;
        case 4:
            saveSnapshot();
            sound.playSound(SoundPlayer.DEFEAT);
            showMessage(strings.noMovesMessage(), false, false, new int[] { 1 }, new String[] { strings.buttonOk() });
            break;
        case 5:
            game.resetPhase();
            saveSnapshot();
            showMessage(strings.oneMoveMessage(), false, false, new int[] { 1 }, new String[] { strings.buttonOk() });
            break;
        default:
            saveSnapshot();
            break;
        }
        refreshState();
    }

    private void undo() {
        if (board.isAnimating()) {
            return;
        }
        putBack();
        if (game.getPhase() == 5) {
            game.resetPhase();
        }
        Move move = game.previousHistory();
        int phase = game.getPhase();
        if (move == null || (phase != 1 && phase != 4)) {
            refreshState();
            return;
        }
        board.capture();
        game.tryMove(move.to, true);
        game.applyMove(move.from);
        putBack();
        sound.playSound(SoundPlayer.MOVE);
        board.animateChanges(180, new Runnable() {
            @Override
            public void run() {
                saveSnapshot();
                refreshState();
            }
        });
    }

    private void redo() {
        if (board.isAnimating()) {
            return;
        }
        putBack();
        Move move = game.nextHistory();
        if (move == null || !pickUpRun(move.from, move.card)) {
            refreshState();
            return;
        }
        if (!isCandidate(move.to)) {
            putBack();
            refreshState();
            return;
        }
        board.capture();
        game.applyMove(move.to);
        sound.playSound(SoundPlayer.MOVE);
        board.animateChanges(180, new Runnable() {
            @Override
            public void run() {
                checkPhase();
            }
        });
    }

    /** Shows the first of the engine's suggested moves; a run it leaves held is put back. */
    private void hint() {
        if (board.isAnimating()) {
            return;
        }
        putBack();
        if (game.getPhase() == 5) {
            game.resetPhase();
        }
        if (game.getPhase() != 1) {
            return;
        }
        MoveList moves = game.getAutoMoves();
        Move move = null;
        if (moves.size() > 0) {
            move = new Move(0, 0, 0);
            moves.get(0, move);
        }
        putBack();
        LocalizedStrings strings = options.locale;
        if (move == null) {
            showMessage(strings.noHintMessage(), false, false, new int[] { 1 }, new String[] { strings.buttonOk() });
            return;
        }
        board.animateHint(move.from, move.card, move.to, new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        });
    }

    // ---- input ---------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            board.selectedPile = -1;
            dragStarted = false;
            pinching = false;
            downX = x;
            downY = y;
            downPile = board.isAnimating() ? -1 : board.hitTest(x, y);
            return true;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (event.getPointerCount() == 2) {
                cancelDrag();
                pinching = true;
                downPile = -1;
                pinchStartDistance = spacing(event);
                pinchStartZoom = board.getZoom();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (pinching) {
                if (event.getPointerCount() >= 2 && pinchStartDistance > 0) {
                    board.setZoom(pinchStartZoom + (spacing(event) / pinchStartDistance - 1));
                }
            } else if (downPile >= 0) {
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragStarted && Math.hypot(x - downX, y - downY) > slop) {
                    startDrag();
                }
                if (dragStarted) {
                    board.dragX = x - downX;
                    board.dragY = y - downY;
                    requestRedraw();
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (pinching) {
                pinching = false;
            } else if (dragStarted) {
                drop(board.hitTest(x, y));
            } else if (downPile >= 0) {
                tapPile(downPile);
            } else if (event.getEventTime() - event.getDownTime() < 300 && Math.abs(y - downY) < 15
                && board.hitTest(downX, downY) < 0 && !drawer.isOpen()) {
                // a short tap on the empty table brings up the drawer, as in the other games
                drawer.open(true);
            }
            downPile = -1;
            return true;
        case MotionEvent.ACTION_CANCEL:
            cancelDrag();
            downPile = -1;
            return true;
        default:
            return true;
        }
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** A drag takes the run from the touched card up; it starts only when that run can move. */
    private void startDrag() {
        int pile = downPile;
        putBack();
        if (game.getPhase() == 5) {
            game.resetPhase();
        }
        int index = board.cardIndexAt(pile, downY);
        int phase = game.getPhase();
        if (index < 0 || (phase != 1 && phase != 4)) {
            downPile = -1;
            return;
        }
        if (!pickUpRun(pile, game.getPiles().column(pile).cardAt(index))) {
            downPile = -1;
            refreshState();
            return;
        }
        sound.playSound(SoundPlayer.GET);
        dragStarted = true;
        board.dragging = true;
    }

    private void drop(int target) {
        dragStarted = false;
        if (game.getPhase() == 2 && target >= 0 && target != game.getFocusColumn() && isCandidate(target)) {
            playHeldTo(target);
            return;
        }
        cancelDrag();
    }

    /** The dragged run flies back to its column. */
    private void cancelDrag() {
        dragStarted = false;
        if (game.getPhase() != 2) {
            board.dragging = false;
            return;
        }
        board.capture();
        putBack();
        board.animateChanges(150, new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int selected = board.selectedPile;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (game.getPhase() == 0 || game.getPhase() == 3) {
                handleCommand(403, null);
            } else if (game.getPhase() == 2) {
                putBack();
                refreshState();
            } else {
                undo();
            }
            return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (selected < 0) {
                selected = game.getPhase() == 2 ? game.getFocusColumn() : 8;
            } else {
                int row = selected < 8 ? 0 : 8;
                selected = row + (selected - row + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? 7 : 1)) % 8;
            }
            board.selectedPile = selected;
            requestRedraw();
            return true;
        case KeyEvent.KEYCODE_DPAD_UP:
            board.selectedPile = selected < 0 ? 8 : selected % 8;
            requestRedraw();
            return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (selected >= 8) {
                board.selectedPile = -1;
                drawer.open(true);
            } else {
                board.selectedPile = selected < 0 ? 8 : selected + 8;
            }
            requestRedraw();
            return true;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_BUTTON_A:
            if (event.getRepeatCount() == 0 && selected >= 0) {
                // key presses never count as a double tap
                lastTapPile = -1;
                tapPile(selected);
            }
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    // ---- dialogs -------------------------------------------------------------------------------

    private void showDialog(Dialog dialog) {
        currentDialog = dialog;
        dialog.show();
    }

    boolean fullscreen() {
        return (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * A message with one button per id; a click reports the button's id, a close without one
     * reports -1 (secondary dialogs over another one report nothing and leave currentDialog).
     */
    Dialog showMessage(String text, boolean dontAsk, boolean secondary, int[] ids, String[] labels) {
        MessageDialog dialog = new MessageDialog(text, dontAsk, secondary, ids, labels);
        if (secondary) {
            dialog.show();
        } else {
            showDialog(dialog);
        }
        return dialog;
    }

    /** Adds a row of buttons (ids, labels) under layout and returns the whole framed and centred, as the game's dialogs show it. */
    View framedWithButtons(Context context, LinearLayout layout, int[] ids, String[] labels, View.OnClickListener listener) {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        for (int i = 0; i < ids.length; ++i) {
            Button button = new Button(context);
            button.setId(ids[i]);
            button.setText(labels[i]);
            button.setOnClickListener(listener);
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        layout.addView(buttons);
        BorderedFrame box = new BorderedFrame(context, host);
        box.addView(layout);
        LinearLayout center = new LinearLayout(context);
        center.setGravity(Gravity.CENTER);
        center.addView(box);
        return center;
    }

    private class MessageDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
        private final CheckBox dontAsk;
        private final boolean secondary;
        private boolean clicked;

        MessageDialog(String text, boolean withDontAsk, boolean secondary, int[] ids, String[] labels) {
            super(host.activity, fullscreen() ? R.style.Theme_Popup_Fullscreen : R.style.Theme_Popup);
            this.secondary = secondary;
            Context context = host.activity;
            int pad = host.scaleValue(8);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(pad, pad, pad, pad);
            TextView message = new TextView(context);
            message.setText(text);
            message.setTextColor(0xFFFFFFFF);
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.iconMargin);
            message.setGravity(Gravity.CENTER);
            message.setPadding(pad, pad, pad, pad);
            layout.addView(message);
            if (withDontAsk) {
                dontAsk = new CheckBox(context);
                dontAsk.setText(options.locale.dontAskAgain());
                dontAsk.setTextColor(0xFFFFFFFF);
                dontAsk.setId(60100);
                layout.addView(dontAsk);
            } else {
                dontAsk = null;
            }
            setContentView(framedWithButtons(context, layout, ids, labels, this));
            setOnDismissListener(this);
        }

        @Override
        public void onClick(View button) {
            clicked = true;
            if (dontAsk != null && dontAsk.isChecked()) {
                options.keepScreenOn = true;
            }
            dismiss();
            if (currentDialog == this) {
                currentDialog = null;
            }
            handleCommand(button.getId(), button);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!clicked && !secondary) {
                if (currentDialog == this) {
                    currentDialog = null;
                }
                handleCommand(-1, null);
            }
        }
    }

    private Dialog createHelpDialog() {
        final Dialog dialog = new Dialog(host.activity, R.style.Theme_Options);
        CommandBar bar = new CommandBar(host.activity, host, options.locale.helpTitle());
        bar.setBackgroundDrawable(host.backgroundDrawable);
        bar.addButton(host.activity, "", 1, 0, new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
            }
        });
        bar.addMenuButton(host.activity, "", 11, 0, null);
        bar.setCommandListener(this);
        WebView web = host.createWebView(host.activity);
        web.setBackgroundColor(0);
        web.loadUrl(options.locale.helpUrl());
        web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.setContent(web);
        dialog.setContentView(bar);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (currentDialog == dialog) {
                    currentDialog = null;
                }
            }
        });
        return dialog;
    }
}
