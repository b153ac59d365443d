package launch;

/** A game screen as the launcher drives it. */
public interface AppScreen {
    void start();

    void pause();

    void resume();

    void release(boolean finishing);

    void loadAds();
}
