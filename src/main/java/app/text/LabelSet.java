package app.text;

/**
 * The Spider text set. Only English exists, so every language gets it. Placeholders \u0001 to
 * \u0003 stand where the callers put their values with SpiderGameView.replacePlaceholder.
 */
public class LabelSet {

    public static LabelSet forLanguage(String language) {
        return new LabelSet();
    }

    // Menu bar and game menu

    public String menuLabel() { return "Menu"; }
    public String undoLabel() { return "Undo"; }
    public String hintLabel() { return "Hint"; }
    public String autoFinishLabel() { return "Solution"; }
    public String showMovesLabel() { return "Moves"; }
    public String statisticsLabel() { return "Statistics"; }
    public String helpLabel() { return "Help"; }
    public String newGameLabel() { return "New game"; }
    public String gameNumberLabel() { return "Game number"; }
    public String restartLabel() { return "Restart"; }
    public String quitLabel() { return "Quit game"; }
    public String exitLabel() { return "Exit"; }

    // Popups of the game screen

    public String backLabel() { return "Back"; }
    public String newGameConfirmText() { return "Start a new game? The game in progress counts as lost."; }
    public String quitGameText() { return "Quit this game? It counts as lost."; }
    public String dontAskLabel() { return "Don't ask again"; }
    public String dontAskComment() { return "Can be changed in the options"; }
    public String cannotDealText() { return "A row cannot be dealt while a column is empty."; }
    public String noMovesText() { return "No moves left on the table."; }
    public String notSolvableText() { return "This game number cannot be won."; }
    public String playAnywayLabel() { return "Play anyway"; }
    public String solutionConfirmText() { return "Show the solution of this deal? The game restarts, and the hint button then plays the solution step by step."; }
    public String solutionCancelLabel() { return "Cancel"; }
    public String showSolutionLabel() { return "Show solution"; }
    public String searchingSolutionText() { return "Searching for a solution..."; }
    public String solutionFoundText() { return "Solution found. Press hint to play it move by move."; }
    public String solutionNotFoundText() { return "No solution is known for this deal."; }
    public String solutionErrorText() { return "Could not reach the server. Please try again later."; }
    public String updateText() { return "A new version of \u0001 is available."; }
    public String mandatoryUpdateText() { return "A new version of \u0001 is required. Please update."; }
    public String updateLabel() { return "Update"; }
    public String laterLabel() { return "Later"; }
    public String rateText() { return "Do you enjoy \u0001? Please rate it."; }
    public String rateLabel() { return "Rate"; }
    public String noThanksLabel() { return "No, thanks"; }
    public String appRewardText() { return "Try our free game \u0001, from the makers of \u0002."; }
    public String installAppLabel() { return "Install"; }
    public String appRewardAltLabel() { return "Not now"; }

    // Game won and sharing

    public String gameWonTitle() { return "Congratulations, you won!"; }
    /** 0: moves \u0001 and points \u0002; 1 adds the time \u0003. */
    public String gameWonSummary(int timed) {
        return timed == 0 ? "Moves: \u0001  Points: \u0002" : "Moves: \u0001  Points: \u0002  Time: \u0003";
    }
    public String nextGameLabel() { return "Next game"; }
    public String anotherGameLabel() { return "Another game"; }
    public String shareLabel() { return "Share"; }
    public String facebookLabel() { return "Facebook"; }
    public String twitterLabel() { return "Twitter"; }
    public String sendLabel() { return "Send"; }
    public String shareSubject() { return "I won a game of Spider"; }
    /** 0: points \u0001 in variant \u0003; 1 adds the time \u0002. */
    public String shareStatsText(int timed) {
        return timed == 0 ? "\u0001 points in Spider \u0003" : "\u0001 points in \u0002 in Spider \u0003";
    }
    /** \u0001 the result, \u0003 the game number; 0 Facebook, 1 Twitter, 2 and 4 mail or message. */
    public String shareBody(int target) {
        return target == 1 ? "I won game \u0003 with \u0001 #patience" : "I won game \u0003 with \u0001.";
    }
    public String shareLink(int target) { return "http://www.example/spider"; }
    public String sharePicture() { return "http://www.example/spider.png"; }
    public String chooserTitle() { return "Share with"; }
    public String feedbackSubject() { return "Spider feedback"; }

    // Variants

    public String firstVariantName() { return "one suit"; }
    public String secondVariantName() { return "two suits"; }
    public String thirdVariantName() { return "four suits"; }
    public String fourthVariantName() { return "four suits, relaxed"; }
    public String fifthVariantName() { return "four suits, open"; }

    // Help

    public String helpTitle() { return "Help"; }
    public String helpUrl() { return "file:///android_asset/spider_help.html"; }

    // Options

    public String optionsTitle() { return "Options"; }
    public String firstSectionTitle() { return "Game"; }
    public String secondSectionTitle() { return "Play"; }
    public String thirdSectionTitle() { return "Display"; }
    public String fourthSectionTitle() { return "Privacy"; }
    public String variantTitle() { return "Game"; }
    public String variantLabel1() { return "One suit"; }
    public String variantLabel2() { return "Two suits"; }
    public String variantLabel3() { return "Four suits"; }
    public String variantLabel4() { return "Four suits, relaxed"; }
    public String variantLabel5() { return "Four suits, open"; }
    public String checkTitle() { return "No deal onto an empty column"; }
    public String notifyTitle() { return "Winnable deals only"; }
    public String lockTitle() { return "Timed game"; }
    public String lockHint() { return "Shows the time and keeps the best times"; }
    public String shuffleTitle() { return "Confirm new game"; }
    public String shuffleHint() { return "Asks before a game in progress is ended"; }
    public String gameChangeNotice() { return "This change applies from the next game."; }
    public String moreOptionsTitle() { return "Animations"; }
    public String extraTitle() { return "Animate moves"; }
    public String autoSortTitle() { return "Animate deals"; }
    public String hintTitle() { return "Celebrate a win"; }
    public String syncTitle() { return "Sound"; }
    public String sortTitle() { return "Screen orientation"; }
    public String sortFirstLabel() { return "Automatic"; }
    public String sortSecondLabel() { return "Landscape"; }
    public String sharedChoiceLabel() { return "Portrait"; }
    public String statusBarTitle() { return "Status bar"; }
    public String statusBarFirstLabel() { return "Never"; }
    public String statusBarLastLabel() { return "Always"; }
    public String themeTitle() { return "Background"; }
    public String themeLabel1() { return "Emerald"; }
    public String themeLabel2() { return "Amber"; }
    public String themeLabel3() { return "Aqua"; }
    public String themeLabel4() { return "Midnight"; }
    public String themeLabel5() { return "Orchid"; }
    public String themeLabel6() { return "Rubin"; }
    public String difficultyTitle() { return "Cards"; }
    public String difficultySectionTitle() { return "Card letters"; }
    public String difficultyLabel1() { return "Simple"; }
    public String difficultyLabel2() { return "English (J Q K)"; }
    public String difficultyLabel3() { return "French (V D R)"; }
    public String levelSectionTitle() { return "Card faces"; }
    public String levelLabel1() { return "Both"; }
    public String levelLabel2() { return "Classic"; }
    public String levelLabel3() { return "Large"; }
    public String hintLevelSectionTitle() { return "Card back"; }
    public String hintLevelLabel1() { return "Blue"; }
    public String hintLevelLabel2() { return "Red"; }
    public String hintLevelLabel3() { return "Green"; }
    public String hintLevelLabel4() { return "Grey"; }
    public String sliderInfoMessage() { return "Pinch the table with two fingers to change the card size."; }
    public String modeTitle() { return "Ads"; }
    public String modeLabel1() { return "Personalised"; }
    public String modeLabel2() { return "Not personalised"; }
    public String infoTitle() { return "Privacy options"; }

    // Statistics

    public String statisticsTitle() { return "Statistics"; }
    public String gamesWonLabel() { return "Won"; }
    public String gamesLostLabel() { return "Lost"; }
    public String winRateLabel() { return "Won, %"; }
    public String winStreakLabel() { return "Longest winning streak"; }
    public String lossStreakLabel() { return "Longest losing streak"; }
    public String currentStreakLabel() { return "Current streak"; }
    public String bestPointsLabel() { return "Best points"; }
    public String bestTimeLabel() { return "Best time"; }
    public String fewestMovesLabel() { return "Fewest moves"; }
    public String resetLabel() { return "Reset"; }
    public String resetStatsText() { return "Reset the statistics of all five games?"; }
    public String shareStatisticsText() { return "My Spider \u0001 statistics: \u0002"; }
}
