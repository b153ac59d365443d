package app.text;

/**
 * Golf's text set. Each text says what its call site does; \u0001..\u0003 mark where the caller
 * puts its values with GameView.replaceFirst. English is the only language.
 */
public class Strings {

    /** Any language code gives the English set. */
    public static Strings forLanguage(String language) {
        return new Strings();
    }

    // ---- Game view: game over, share, update, confirmations ----

    public String getGameOverTitle() { return "Game over"; }

    /** 0: score \u0001, time \u0002, hole \u0003; 1: score \u0001 (the next-hole notice adds hole \u0002). */
    public String getGameOverMessage(int type) {
        return type == 0 ? "Score: \u0001   Time: \u0002   Hole \u0003 of 9" : "Score: \u0001";
    }

    public String getPlayAgainLabel() { return "New game"; }

    /** After a numbered deal: deal the next number. */
    public String getResumeLabel() { return "Next number"; }

    public String getMenuLabel() { return "Share"; }

    /** The rating button; the rate dialog would put the app name at \u0001. */
    public String getRateLabel() { return "Rate this game"; }

    /** -1: no score or time; 0: score \u0002 and time \u0001; 1: score \u0001; 2: time \u0001. */
    public String getShareTemplate(int type) {
        switch (type) {
            case 0: return " with a score of \u0002 in \u0001";
            case 1: return " with a score of \u0001";
            case 2: return " in \u0001";
            default: return "";
        }
    }

    public String getShareTitle() { return "Golf Solitaire"; }

    /** \u0001 the result summary, \u0002 an optional extra, \u0003 the game number. */
    public String getShareMessage(int type, boolean scoring) {
        String hole = scoring ? "a hole of " : "";
        if (type == 1) return "I won " + hole + "#GolfSolitaire game \u0003\u0001!\u0002";
        return "I won " + hole + "Golf Solitaire game \u0003\u0001!\u0002";
    }

    public String getFacebookLabel() { return "Facebook"; }

    public String getTwitterLabel() { return "Twitter"; }

    public String getEmailLabel() { return "Send..."; }

    public String getMandatoryUpdateText() { return "This version of \u0001 is out of date. Please update it to keep playing."; }

    public String getOptionalUpdateText() { return "A new version of \u0001 is available."; }

    /** Closes the app (mandatory update). */
    public String getUpdateNowLabel() { return "Exit"; }

    /** Opens the update page. */
    public String getCloseLabel() { return "Update"; }

    public String getLaterLabel() { return "Later"; }

    public String getNewGameMessage() { return "Start a new game? The game in progress counts as lost."; }

    public String getCancelLabel() { return "Cancel"; }

    public String getConfirmLabel() { return "New game"; }

    public String getCheckboxLabel() { return "Don't ask again"; }

    public String getCheckboxDescription() { return "Start new games and give up without confirming"; }

    public String getNextHoleLabel() { return "Next hole"; }

    public String getNoMovesMessage() { return "No moves left."; }

    public String getNotSolvableMessage() { return "This game number cannot be won. Play it anyway?"; }

    public String getReplayLabel() { return "Play it"; }

    public String getQuitMessage() { return "Give up this game? It counts as lost."; }

    public String getQuitLabel() { return "Give up"; }

    public String getRateMessage() { return "Do you enjoy \u0001? Please take a moment to rate it."; }

    public String getRateLaterLabel() { return "No, thanks"; }

    public String getShareLink(int type) { return "https://www.studio.example/golf"; }

    public String getSharePicture() { return "https://www.studio.example/golf/icon.png"; }

    public String getShareChooserTitle() { return "Share with"; }

    /** The help page's title. */
    public String getTheme() { return "Help"; }

    public String getHelpUrl() { return "file:///android_asset/golf_help.html"; }

    public String getSupportSubject() { return "Golf Solitaire support"; }

    // ---- Popup menu (MenuDialog: 402, 405 | 435, 404, 400, 403) ----

    public String helpLabel() { return "New game"; }

    public String hintsLabel() { return "Game number"; }

    public String scoresLabel() { return "Next hole"; }

    public String undoLabel() { return "Restart"; }

    public String redoLabel() { return "Give up"; }

    public String newGameLabel() { return "Exit"; }

    // ---- Options ----

    public String optionsTitle() { return "Options"; }

    public String generalSectionTitle() { return "Game"; }

    public String primaryLabel() { return "Deal"; }

    public String primaryFirstChoice() { return "7 columns of 5"; }

    public String primarySecondChoice() { return "6 columns of 6"; }

    public String autoSaveLabel() { return "Turn up the first stock card"; }

    public String dimLabel() { return "Play on Kings"; }

    public String lockLabel() { return "Wrap around (King - Ace)"; }

    public String vibrateLabel() { return "Score over 9 holes"; }

    public String descriptionLabel() { return "Don't ask"; }

    public String descriptionText() { return "New game and give up without asking"; }

    public String soundSectionTitle() { return "Effects"; }

    public String soundLabel() { return "Animate moves"; }

    public String keepAwakeLabel() { return "Sound"; }

    public String displaySectionTitle() { return "Display"; }

    public String secondaryLabel() { return "Orientation"; }

    public String secondaryFirstChoice() { return "Automatic"; }

    public String secondarySecondChoice() { return "Landscape"; }

    /** Orientation choice 2 and status bar choice 1. */
    public String sharedChoice() { return "Portrait"; }

    public String tertiaryLabel() { return "Layout"; }

    public String tertiaryFirstChoice() { return "Stock on the left"; }

    public String tertiarySecondChoice() { return "Stock on the right"; }

    public String extraLabel() { return "Status bar"; }

    public String extraFirstChoice() { return "Hidden"; }

    public String extraThirdChoice() { return "Always"; }

    public String modeLabel() { return "Theme"; }

    public String modeFirstChoice() { return "Emerald"; }

    public String modeSecondChoice() { return "Amber"; }

    public String modeThirdChoice() { return "Aqua"; }

    public String modeFourthChoice() { return "Midnight"; }

    public String modeFifthChoice() { return "Orchid"; }

    public String modeSixthChoice() { return "Rubin"; }

    public String levelLabel() { return "Cards"; }

    public String levelSectionTitle() { return "Card faces"; }

    public String levelFirstChoice() { return "Simple"; }

    public String levelSecondChoice() { return "Classic"; }

    public String levelThirdChoice() { return "Large"; }

    public String sizeSectionTitle() { return "Court card letters"; }

    public String sizeFirstChoice() { return "J Q K"; }

    public String sizeSecondChoice() { return "V D R"; }

    public String sizeThirdChoice() { return "Pictures only"; }

    public String colorSectionTitle() { return "Card back"; }

    public String colorFirstChoice() { return "Blue"; }

    public String colorSecondChoice() { return "Red"; }

    public String colorThirdChoice() { return "Green"; }

    public String colorFourthChoice() { return "Grey"; }

    public String sortSectionTitle() { return "Privacy"; }

    public String sortLabel() { return "Ads"; }

    public String sortFirstChoice() { return "Personalised"; }

    public String sortSecondChoice() { return "Not personalised"; }

    public String hintLabel() { return "Privacy settings"; }

    public String tipText() { return "Zoom: pinch the table or use the zoom keys."; }

    public String noticeText() { return "This change takes effect in the next game."; }

    // ---- Statistics ----

    public String panelTitle() { return "Statistics"; }

    public String panelSubtitle() { return "Golf Solitaire"; }

    public String playedTitle() { return "Current game"; }

    public String currentLabel() { return "Current"; }

    public String playedLabel() { return "Game number"; }

    public String timeLabel() { return "Time"; }

    public String scoreLabel() { return "Score"; }

    public String bestTitle() { return "Best"; }

    public String averageTitle() { return "Average"; }

    public String resultsTitle() { return "Results"; }

    public String winsLabel() { return "Wins"; }

    public String lossesLabel() { return "Losses"; }

    public String percentLabel() { return "Won"; }

    public String streaksTitle() { return "Streaks"; }

    /** Title of the page that picks the rows to share. */
    public String createBackground() { return "Share statistics"; }

    public String importTitle() { return "Enter the key you got when you exported your statistics:"; }

    public String importSuccess() { return "Importing statistics..."; }

    /** The import dialog's close button. */

    public String importLabel() { return "Import statistics"; }

    public String sendingMessage() { return "Exporting statistics..."; }

    /** The statistics menu's reset entry (310). */
    public String resetStatsLabel() { return "Reset statistics"; }

    /** The statistics menu's export entry (330). */
    public String exportLabel() { return "Export statistics"; }

    public String resetTitle() { return "Reset the statistics of this deal?"; }

    public String cancelLabel() { return "Cancel"; }

    public String resetLabel() { return "Reset"; }

    /** Share line for the streaks, \u0005 their values. */
    public String resetLabel(boolean compact) { return compact ? "Streaks \u0005" : "Streaks: \u0005"; }

    public String shareHeader() { return "My Golf Solitaire statistics"; }

    /** The share page's Facebook button (320). */
    public String shareLabel() { return "Facebook"; }

    /** The whole shared text; \u0001 the statistics. Mode 0 Facebook, 1 Twitter, 2 HTML, 3-4 plain. */
    public String shareLabel(int mode) {
        return mode == 1 ? "#GolfSolitaire \u0001" : "\u0001";
    }

    /** The share page's Twitter button (321). */
    public String emailLabel() { return "Twitter"; }

    /** The share page's send button (333). */
    public String postLabel() { return "Send..."; }

    /** Deal type 0, put at \u0006 of gameLabel. */
    public String offLabel() { return "7 x 5"; }

    /** Deal type 1. */
    public String onLabel() { return "6 x 6"; }

    public String gameLabel(boolean compact) { return compact ? "Golf \u0006" : "Golf Solitaire, \u0006 deal"; }

    public String firstValue(boolean compact) { return compact ? "#" : "game "; }

    public String secondValue(boolean compact) { return compact ? "" : "score "; }

    public String thirdValue(boolean compact) { return compact ? "" : "time "; }

    public String labelStart(boolean compact) { return compact ? "\u0001" : "Current game: \u0001"; }

    public String labelAlt(boolean compact) { return compact ? "\u0001" : "Current game: \u0001"; }

    public String labelMid(boolean compact) { return compact ? "Best \u0002" : "Best: \u0002"; }

    public String labelEnd(boolean compact) { return compact ? "Average \u0003" : "Average: \u0003"; }

    public String winsValue(boolean compact) { return compact ? "" : "won "; }

    public String lossValue(boolean compact) { return compact ? "" : "lost "; }

    public String drawValue(boolean compact) { return compact ? "" : "won "; }

    public String streakLabel(boolean compact) { return compact ? "Results \u0004" : "Results: \u0004"; }

    public String bestStreakValue(boolean compact) { return compact ? "" : "current "; }

    public String winStreakSuffix() { return "W"; }

    public String lossStreakSuffix() { return "L"; }

    public String uploadSuccess() { return "Statistics exported. Your key: \u0001"; }

    public String uploadFailed() { return "The statistics could not be sent. Please try again later."; }

    public String importNotFound() { return "No statistics were found for this key."; }

    public String networkError() { return "No network connection."; }
}
