package y1;

/**
 * English texts for Klondike.
 */
public class EnglishStrings extends LocalizedStrings {

    public String optionsTitle() {
        return "Options";
    }

    public String gameSectionTitle() {
        return "Game";
    }

    public String controlsSectionTitle() {
        return "Controls";
    }

    public String displaySectionTitle() {
        return "Display";
    }

    public String analyticsSectionTitle() {
        return "Privacy";
    }

    public String boardWidthTitle() {
        return "Draw";
    }

    public String boardWidthFirst() {
        return "Draw one";
    }

    public String boardWidthSecond() {
        return "Draw three";
    }

    public String boardHeightTitle() {
        return "Scoring";
    }

    public String boardHeightFirst() {
        return "None";
    }

    public String boardHeightSecond() {
        return "Standard";
    }

    public String boardHeightThird() {
        return "Vegas";
    }

    public String hintsTitle() {
        return "Timed game";
    }

    public String soundTitle() {
        return "Solvable deals only";
    }

    public String animationsTitle() {
        return "Animations";
    }

    public String confirmMovesTitle() {
        return "Confirm new game and quit";
    }

    public String debugTitle() {
        return "Debug";
    }

    public String debugSummary() {
        return "Debug mode";
    }

    public String moreOptionsTitle() {
        return "More options";
    }

    public String vibrationTitle() {
        return "Vibration";
    }

    public String musicTitle() {
        return "Music";
    }

    public String autoPlayTitle() {
        return "Auto-play to foundations";
    }

    public String oneTapTitle() {
        return "Sound effects";
    }

    public String orientationTitle() {
        return "Orientation";
    }

    public String orientationFirst() {
        return "Automatic";
    }

    public String orientationSecond() {
        return "Landscape";
    }

    public String automatic() {
        return "Portrait";
    }

    public String drawCountTitle() {
        return "Card faces";
    }

    public String drawCountFirst() {
        return "Classic";
    }

    public String drawCountSecond() {
        return "Large index";
    }

    public String statusBarTitle() {
        return "Status bar";
    }

    public String statusBarHidden() {
        return "Hidden";
    }

    public String statusBarShown() {
        return "Shown";
    }

    public String themeTitle() {
        return "Theme";
    }

    public String themeFirst() {
        return "Green";
    }

    public String themeSecond() {
        return "Olive";
    }

    public String themeThird() {
        return "Teal";
    }

    public String themeFourth() {
        return "Blue";
    }

    public String themeFifth() {
        return "Purple";
    }

    public String themeSixth() {
        return "Red";
    }

    public String scoringTitle() {
        return "Status line";
    }

    public String scoringHeading() {
        return "Score display";
    }

    public String scoringFirst() {
        return "Hidden";
    }

    public String scoringSecond() {
        return "Score";
    }

    public String scoringThird() {
        return "Score and moves";
    }

    public String timerHeading() {
        return "Time display";
    }

    public String timerFirst() {
        return "Minutes and seconds";
    }

    public String timerSecond() {
        return "Seconds";
    }

    public String timerThird() {
        return "Hidden";
    }

    public String undoHeading() {
        return "Card back";
    }

    public String undoFirst() {
        return "Blue";
    }

    public String undoSecond() {
        return "Red";
    }

    public String undoThird() {
        return "Green";
    }

    public String undoFourth() {
        return "Grey";
    }

    public String analyticsTitle() {
        return "Usage statistics";
    }

    public String analyticsFirst() {
        return "Off";
    }

    public String analyticsSecond() {
        return "On";
    }

    public String analyticsSettingsTitle() {
        return "Privacy settings";
    }

    public String confirmMovesNotice() {
        return "New game and quit will no longer ask for confirmation.";
    }

    public String speedNotice() {
        return "Sets the size of the cards. Pinch the table to zoom too.";
    }

    public String gameInProgressNotice() {
        return "A game is in progress. The change applies from the next game.";
    }

    public String changeGameLabel() {
        return "New game";
    }

    public String sevensLabel() {
        return "Select game";
    }

    public String restartLabel() {
        return "Restart game";
    }

    public String quitLabel() {
        return "Quit game";
    }

    public String exitLabel() {
        return "Exit";
    }

    public String statsTitle() {
        return "Statistics";
    }

    public String statsSubtitle() {
        return "Klondike";
    }

    public String gameHeader() {
        return "Last game";
    }

    public String currentLabel() {
        return "Current";
    }

    public String gameLabel() {
        return "Game";
    }

    public String scoreLabel() {
        return "Score";
    }

    public String timeLabel() {
        return "Time";
    }

    public String bestHeader() {
        return "Best";
    }

    public String averageHeader() {
        return "Average";
    }

    public String gamesHeader() {
        return "Games";
    }

    public String streaksHeader() {
        return "Streaks";
    }

    public String wonLabel() {
        return "won";
    }

    public String lostLabel() {
        return "lost";
    }

    public String shortWonLabel() {
        return "W";
    }

    public String shortLostLabel() {
        return "L";
    }

    public String percentageLabel() {
        return "Won %";
    }

    public String resetLabel() {
        return "Reset";
    }

    public String resetPrompt() {
        return "Reset the statistics shown?";
    }

    public String scoreResetLabel() {
        return "Reset the Vegas score";
    }

    public String statsResetLabel() {
        return "Reset the statistics";
    }

    public String confirmResetLabel() {
        return "Reset";
    }

    public String cancelLabel() {
        return "Cancel";
    }

    public String closeLabel() {
        return "Close";
    }

    public String importLabel() {
        return "Import";
    }

    public String exportLabel() {
        return "Export";
    }

    public String importPrompt() {
        return "Enter the code you got when you exported your statistics:";
    }

    public String importingMessage() {
        return "Importing statistics...";
    }

    public String exportingMessage() {
        return "Exporting statistics...";
    }

    public String exportDoneMessage() {
        return "Statistics exported. Your code is \u0001";
    }

    public String notFoundMessage() {
        return "No statistics were found for that code.";
    }

    public String serverErrorMessage() {
        return "The server could not handle the request. Try again later.";
    }

    public String connectionErrorMessage() {
        return "No connection to the server.";
    }

    public String shareTitle() {
        return "My Solitaire statistics";
    }

    public String shareSelectTitle() {
        return "Share";
    }

    public String shareLabel() {
        return "Share on Facebook";
    }

    public String shortShareLabel() {
        return "Share on Twitter";
    }

    public String fullShareLabel() {
        return "Share by e-mail";
    }

    public String shareIntroText(boolean flag) {
        return flag ? "Solitaire \u0006:" : "My Solitaire (\u0006) results:";
    }

    public String defaultVariantText(boolean flag) {
        return flag ? "draw 1" : "draw one";
    }

    public String alternateVariantText(boolean flag) {
        return flag ? "draw 3" : "draw three";
    }

    public String gameLine(boolean flag) {
        return flag ? "last \u0001" : "last game: \u0001";
    }

    public String currentLine(boolean flag) {
        return flag ? "now \u0001" : "current game: \u0001";
    }

    public String bestLine(boolean flag) {
        return flag ? "best \u0002" : "best: \u0002";
    }

    public String averageLine(boolean flag) {
        return flag ? "avg \u0003" : "average: \u0003";
    }

    public String gamesLine(boolean flag) {
        return flag ? "games \u0004" : "games: \u0004";
    }

    public String streaksLine(boolean flag) {
        return flag ? "streaks \u0005" : "streaks: \u0005";
    }

    public String gameShareText(boolean flag) {
        return flag ? "#" : "game #";
    }

    public String scoreShareText(boolean flag) {
        return flag ? "s" : "score ";
    }

    public String timeShareText(boolean flag) {
        return flag ? "t" : "time ";
    }

    public String wonShareText(boolean flag) {
        return flag ? "W" : "won ";
    }

    public String lostShareText(boolean flag) {
        return flag ? "L" : "lost ";
    }

    public String percentageShareText(boolean flag) {
        return flag ? "" : "won % ";
    }

    public String currentStreakShareText(boolean flag) {
        return flag ? "now " : "current ";
    }

    public String shareTemplate(int index) {
        switch (index) {
        case 1:
            return "\u0001 #Solitaire";
        case 2:
            return "\u0001";
        case 3:
            return "\u0001";
        case 4:
            return "\u0001";
        default:
            return "\u0001";
        }
    }

    public String newGameNotice() {
        return "Start a new game? The game in progress counts as lost.";
    }

    public String quitGameNotice() {
        return "Quit this game? It counts as lost.";
    }

    public String notSolvableNotice() {
        return "Game \u0001 has no known solution. Choose another number, or turn off solvable deals only.";
    }

    public String noMovesNotice() {
        return "No moves found.";
    }

    public String wonNotice() {
        return "You won!\nScore: \u0001\nTime: \u0002";
    }

    public String movesLabel() {
        return "Moves";
    }

    public String yesLabel() {
        return "Yes";
    }

    public String aboutLabel() {
        return "About";
    }

    public String noLabel() {
        return "No";
    }

    public String helpText() {
        return "Build the four foundations up by suit from ace to king. In the columns, build down in alternating colours; only a king fills an empty column. Tap the stock to turn cards onto the waste; tap or drag a card to move it and the cards on it. Tap an empty column to turn its face-down card.";
    }

    public String aboutText() {
        return "Solitaire (Klondike)\nVersion \u0001";
    }
}
