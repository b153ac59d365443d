package app.strings;

/**
 * The Yukon text set. Only English exists, so every language gets it. Placeholders \u0001 to
 * \u0006 stand where the callers put their values with GameView.replaceFirst.
 */
public class Strings {

    public static Strings forLanguage(String language) {
        return new Strings();
    }

    // Game screen and its popups

    public String cancel() { return "Cancel"; }
    public String chooserTitle() { return "Share with"; }
    public String confirmNewGame() { return "Start a new game? The game in progress counts as lost."; }
    public String confirmQuit() { return "Quit this game? It counts as lost."; }
    public String confirmSolution() { return "Load the solution of this deal? The game restarts and is not counted in the statistics."; }
    public String connectionFailed() { return "Could not connect to the server. Please try again later."; }
    public String dontAskAgain() { return "Don't ask again"; }
    public String dontAskAgainSummary() { return "Can be changed in the options"; }
    public String exit() { return "Exit"; }
    public String facebook() { return "Facebook"; }
    public String feedbackSubject() { return "Yukon feedback"; }
    public String firstTypeName() { return "alternating colors"; }
    public String secondTypeName() { return "same suit, up or down"; }
    public String thirdTypeName() { return "same suit"; }
    public String gameWon() { return "Congratulations, you won!"; }
    public String helpTitle() { return "Help"; }
    public String helpUrl() { return "http://www.cardgame.example/help/yukon"; }
    public String later() { return "Later"; }
    public String mandatoryUpdate() { return "A new version of \u0001 is required. Please update."; }
    public String optionalUpdate() { return "A new version of \u0001 is available."; }
    public String newGame() { return "New game"; }
    public String nextGame() { return "Next game"; }
    public String no() { return "No"; }
    public String noMoves() { return "No moves left."; }
    public String notNow() { return "Not now"; }
    public String notSolvable() { return "This deal cannot be won."; }
    public String otherApps() { return "Share"; }
    public String playAnyway() { return "Play anyway"; }
    public String quit() { return "Quit game"; }
    public String rateApp() { return "Rate \u0001"; }
    public String rateRequest() { return "Do you enjoy \u0001? Please take a moment to rate it."; }

    /** 0 with the Vegas score \u0002 and time \u0001, -1 without; \u0003 is the game type. */
    public String resultText(int type) {
        return type == 0 ? "I won Yukon (\u0003) with \u0002 points in \u0001" : "I won Yukon (\u0003)";
    }

    /** \u0001 the score, \u0002 the time. */
    public String scoreSummary(int type) { return "Score: \u0001  Time: \u0002"; }
    public String searchingSolution() { return "Searching for the solution..."; }
    public String share() { return "Share"; }
    public String shareImage() { return "http://www.cardgame.example/images/yukon.png"; }
    public String shareLink(int type) { return "http://www.cardgame.example/yukon"; }
    public String shareSubject() { return "Yukon"; }

    /** \u0001 the result text, \u0003 the deal number. */
    public String shareText(int type) {
        return type == 2 ? "<p>\u0001 - deal #\u0003</p>" : "\u0001 - deal #\u0003";
    }

    public String showSolution() { return "Show solution"; }
    public String solutionLoaded() { return "Solution loaded: use Redo to play it."; }
    public String solutionNotFound() { return "No solution was found for this deal."; }
    public String startGame() { return "New game"; }
    public String twitter() { return "Twitter"; }
    public String update() { return "Update"; }

    // Game menu: the rows 402, 405, 404, 400 and 403

    public String newGameLabel() { return "New game"; }
    public String optionsLabel() { return "Choose game number"; }
    public String undoLabel() { return "Restart game"; }
    public String redoLabel() { return "Quit game"; }
    public String aboutLabel() { return "Exit"; }

    // Options

    public String optionsTitle() { return "Options"; }
    public String firstSectionTitle() { return "Game"; }
    public String secondSectionTitle() { return "Sound and animation"; }
    public String thirdSectionTitle() { return "Display"; }
    public String fourthSectionTitle() { return "Privacy"; }
    public String modeTitle() { return "Game type"; }
    public String modeFirst() { return "Alternating colors"; }
    public String modeSecond() { return "Same suit, up or down"; }
    public String modeThird() { return "Same suit"; }
    public String firstToggleTitle() { return "Vegas scoring"; }
    public String secondToggleTitle() { return "Winnable deals only"; }
    public String thirdToggleTitle() { return "Auto-play to foundations"; }
    public String fourthToggleTitle() { return "Don't ask"; }
    public String fourthToggleHint() { return "Start and quit games without confirmation"; }
    public String fifthToggleTitle() { return "Sound"; }
    public String actionTitle() { return "Animations"; }
    public String actionFirstTitle() { return "Animate dealing"; }
    public String actionSecondTitle() { return "Animate moves"; }
    public String actionThirdTitle() { return "Win animation"; }
    public String speedTitle() { return "Orientation"; }
    public String speedFirst() { return "Automatic"; }
    public String speedSecond() { return "Landscape"; }
    public String speedThird() { return "Portrait"; }
    public String leftTitle() { return "Foundations"; }
    public String leftFirst() { return "Left"; }
    public String leftSecond() { return "Right"; }
    public String qualityTitle() { return "Status bar"; }
    public String qualityFirst() { return "Hidden"; }
    public String qualityThird() { return "Shown"; }
    public String zoomTitle() { return "Theme"; }
    public String zoomFirst() { return "Emerald"; }
    public String zoomSecond() { return "Amber"; }
    public String zoomThird() { return "Aqua"; }
    public String zoomFourth() { return "Midnight"; }
    public String zoomFifth() { return "Orchid"; }
    public String zoomSixth() { return "Rubin"; }
    public String rangeTitle() { return "Cards"; }
    public String rangeHeader() { return "Card faces"; }
    public String rangeFirst() { return "Simple"; }
    public String rangeSecond() { return "Classic"; }
    public String rangeThird() { return "Large"; }
    public String countHeader() { return "Face card letters"; }
    public String countFirst() { return "English (J Q K)"; }
    public String countSecond() { return "French (V D R)"; }
    public String countThird() { return "None"; }
    public String tagHeader() { return "Card back"; }
    public String tagFirst() { return "Blue"; }
    public String tagSecond() { return "Red"; }
    public String tagThird() { return "Green"; }
    public String tagFourth() { return "Grey"; }
    public String colorTitle() { return "Personalized ads"; }
    public String colorFirst() { return "Off"; }
    public String colorSecond() { return "On"; }
    public String resetTitle() { return "Privacy settings"; }
    public String infoText() { return "Sets the size of the cards. Pinch the table to zoom too."; }
    public String noticeText() { return "The new game type and scoring take effect with the next game."; }

    // Statistics

    public String getLeftButtonLabel() { return "Statistics"; }
    public String getRightButtonLabel() { return "Stats"; }
    public String getStatisticsTitle() { return "Share statistics"; }
    public String getScoreTitle() { return "Last game"; }
    public String getStreakLabel() { return "Current"; }
    public String getSessionTitle() { return "Game number"; }
    public String getTimeLabel() { return "Score"; }
    public String getTimeRecordLabel() { return "Time"; }
    public String getVegasTitle() { return "Vegas best"; }
    public String getGameTitle() { return "Vegas average"; }
    public String getOverallTitle() { return "Games"; }
    public String getWinLabel() { return "Won"; }
    public String getLossLabel() { return "Lost"; }
    public String getPercentLabel() { return "Success"; }
    public String getBestTitle() { return "Streaks"; }
    public String getFirstVariantLabel() { return firstTypeName(); }
    public String getSecondVariantLabel() { return secondTypeName(); }
    public String getThirdVariantLabel() { return thirdTypeName(); }
    public String getPositiveSuffix() { return "W"; }
    public String getNegativeSuffix() { return "L"; }
    public String getSuccessTemplate() { return "Your statistics are saved. Import them with the code \u0001."; }
    public String getServerErrorText() { return "The server could not handle the request."; }
    public String getNetworkErrorText() { return "Could not connect to the server."; }
    public String getNotFoundText() { return "No statistics were found for this code."; }
    public String getImportTitle() { return "Enter the code of your statistics"; }
    public String getImportingText() { return "Importing..."; }
    public String getExportingText() { return "Exporting..."; }
    public String getCancelLabel() { return "Cancel"; }
    public String getImportLabel() { return "Import"; }
    public String getExportLabel() { return "Export"; }
    public String getResetLabel() { return "Reset"; }
    public String getCloseLabel() { return "Cancel"; }
    public String getConfirmResetLabel() { return "Reset"; }
    public String getResetMessage() { return "Reset the statistics of this game type and scoring?"; }
    public String getCopyLabel() { return "Facebook"; }
    public String getSendLabel() { return "Twitter"; }
    public String getShareLabel() { return "Share"; }
    public String getMessageHeader() { return "My Yukon statistics"; }

    // Statistics summary: short is the one-line form of type 1, \u0006 the game type

    public String getSummaryHeading(boolean shortForm) { return shortForm ? "Yukon (\u0006):" : "My Yukon statistics (\u0006):"; }
    public String getSessionTitleFor(boolean shortForm) { return shortForm ? "#" : "deal #"; }
    public String getPrimaryLabelFor(boolean shortForm) { return shortForm ? "" : "score "; }
    public String getSecondaryLabelFor(boolean shortForm) { return shortForm ? "" : "time "; }
    public String getRecordLabelA(boolean shortForm) { return shortForm ? "last \u0001" : "Last game: \u0001"; }
    public String getRecordLabelB(boolean shortForm) { return shortForm ? "now \u0001" : "Current game: \u0001"; }
    public String getThirdLabelFor(boolean shortForm) { return shortForm ? "best \u0002" : "Vegas best: \u0002"; }
    public String getFourthLabelFor(boolean shortForm) { return shortForm ? "avg \u0003" : "Vegas average: \u0003"; }
    public String getMoveLabelFor(boolean shortForm) { return shortForm ? "" : "won "; }
    public String getMoveSuffixFor(boolean shortForm) { return shortForm ? "" : "lost "; }
    public String getStreakCountFor(boolean shortForm) { return shortForm ? "" : "success "; }
    public String getStreakSummary(boolean shortForm) { return shortForm ? "games \u0004" : "Games: \u0004"; }
    public String getAverageFor(boolean shortForm) { return shortForm ? "" : "current "; }
    public String getBestSummary(boolean shortForm) { return shortForm ? "streaks \u0005" : "Streaks: \u0005"; }
    public String getSummaryTitle(int type) { return type == 1 ? "\u0001 #yukon" : "\u0001"; }
}
