package launch;

/** The activity that knows which of the six games runs. */
public interface AppListContext {
    int getStartupApp();

    void setStartupApp(int game);
}
