package app.lang;

/**
 * FreeCell's text set. forLanguage picks the set for a language code; every code gets the English
 * text. Each text says what its call site does; the menu names follow the command ids they label.
 */
public class LocalizedStrings {
    public static LocalizedStrings forLanguage(String language) {
        return new LocalizedStrings();
    }

    // new-game menu, ids 402, 405, 404, 400, 403
    public String menuNewGame() { return "New game"; }
    public String menuGameNumber() { return "Select game number"; }
    public String menuRestart() { return "Restart deal"; }
    public String menuGiveUp() { return "Give up"; }
    public String menuExit() { return "Exit"; }

    // options screen
    public String optionsTitle() { return "Options"; }
    public String firstSectionTitle() { return "Game"; }
    public String secondSectionTitle() { return "Assistance and sound"; }
    public String thirdSectionTitle() { return "Display"; }
    public String fourthSectionTitle() { return "Privacy"; }
    public String animateLabel() { return "Count moves in statistics"; }
    public String animateNotice() { return "This takes effect with the next game."; }
    public String cardStyleTitle(boolean row) { return row ? "Moving runs" : "How many cards move at once"; }
    public String firstFontSizeName() { return "Free spaces + 1"; }
    public String secondFontSizeName() { return "Cells x columns"; }
    public String thirdFontSizeName() { return "Extended"; }
    public String firstFontSizeHint() { return "One card per free cell and empty column, plus one"; }
    public String secondFontSizeHint() { return "(free cells + 1) x (empty columns + 1)"; }
    public String thirdFontSizeHint() { return "As above, with longer runs through several empty columns"; }
    public String confirmExitLabel() { return "Confirm exit"; }
    public String keepScreenOnLabel() { return "Don't ask before a new game"; }
    public String keepScreenOnHint() { return "New game, restart and give up start at once"; }
    public String drawCountTitle() { return "Auto-play"; }
    public String firstBackgroundName() { return "Off"; }
    public String secondBackgroundName() { return "Aces and twos"; }
    public String thirdBackgroundName() { return "All safe cards"; }
    public String secondBackgroundHint() { return "Aces and twos go to the foundations by themselves"; }
    public String thirdBackgroundHint() { return "Cards no longer needed go to the foundations"; }
    public String showTimerLabel() { return "Show moves and score"; }
    public String showHintsLabel() { return "Highlight possible targets"; }
    public String backgroundSectionTitle() { return "Play to the foundations"; }
    public String autoScaleLabel() { return "Sound"; }
    public String keepScoreLabel() { return "Keep score"; }
    public String keepScoreHint() { return "Wins, losses and scores are counted"; }
    public String orientationTitle() { return "Screen orientation"; }
    public String firstSpeedName() { return "Automatic"; }
    public String secondSpeedName() { return "Landscape"; }
    public String sharedChoiceName() { return "Portrait"; }
    public String statusBarTitle() { return "Status bar"; }
    public String firstSizeName() { return "Hidden"; }
    public String thirdSizeName() { return "Always shown"; }
    public String themeTitle() { return "Colour theme"; }
    public String firstLayoutName() { return "Green"; }
    public String secondLayoutName() { return "Olive"; }
    public String thirdLayoutName() { return "Teal"; }
    public String fourthLayoutName() { return "Blue"; }
    public String fifthLayoutName() { return "Purple"; }
    public String sixthLayoutName() { return "Red"; }
    public String dealSpeedTitle() { return "Cards"; }
    public String alignSectionTitle() { return "Court card letters"; }
    public String firstAlignName() { return "Symbols"; }
    public String secondAlignName() { return "English (J Q K)"; }
    public String thirdAlignName() { return "French (V D R)"; }
    public String spacingSectionTitle() { return "Card faces"; }
    public String firstSpacingName() { return "Classic"; }
    public String secondSpacingName() { return "Large"; }
    public String thirdSpacingName() { return "Simple"; }
    public String modeSectionTitle() { return "Card back"; }
    public String firstModeName() { return "Blue"; }
    public String secondModeName() { return "Red"; }
    public String thirdModeName() { return "Green"; }
    public String fourthModeName() { return "Grey"; }
    public String zoomNotice() { return "Pinch the board to zoom it."; }
    public String sortTitle() { return "Ads"; }
    public String firstSortName() { return "Not personalised"; }
    public String secondSortName() { return "Personalised"; }
    public String flagLabel() { return "Privacy settings"; }

    // drawer commands: 102 menu, 118 undo, 119 redo, 108 hint, 106 options, 107 statistics, 109 help
    public String commandMenu() { return "Play"; }
    public String commandUndo() { return "Undo"; }
    public String commandRedo() { return "Redo"; }
    public String commandHint() { return "Hint"; }
    public String commandOptions() { return "Prefs"; }
    public String commandStatistics() { return "Stats"; }
    public String commandHelp() { return "Help"; }

    // dialogs
    public String buttonOk() { return "OK"; }
    public String buttonCancel() { return "Cancel"; }
    public String buttonPlay() { return "Play it"; }
    public String buttonNext() { return "Next number"; }
    public String dontAskAgain() { return "Don't ask again"; }
    public String confirmNewGame() { return "Start a new game? The game in play counts as lost."; }
    public String confirmGiveUp() { return "Give up this game? It counts as lost."; }
    public String confirmExit() { return "Exit FreeCell?"; }
    public String noMovesMessage() { return "No moves are left. Undo a move or start a new game."; }
    public String oneMoveMessage() { return "Only one move is left."; }
    public String noHintMessage() { return "There is no move to suggest."; }
    /** \u0001 is the move count, \u0002 the score. */
    public String wonMessage() { return "You won in \u0001 moves with \u0002 points!"; }
    /** \u0001 is the game number. */
    public String unsolvableMessage() { return "Game \u0001 cannot be solved. Play it anyway?"; }
    /** \u0001 is the game number, \u0002 the moves, \u0003 the score. */
    public String statusLine() { return "Game \u0001   Moves \u0002   Score \u0003"; }
    public String helpTitle() { return "How to play FreeCell"; }
    public String helpUrl() { return "file:///android_asset/freecell_help.html"; }

    // statistics
    public String statisticsTitle() { return "Statistics"; }
    public String statWins() { return "Won"; }
    public String statLosses() { return "Lost"; }
    public String statWinRate() { return "Won games"; }
    public String statLongestWins() { return "Longest winning streak"; }
    public String statLongestLosses() { return "Longest losing streak"; }
    public String statCurrentStreak() { return "Current streak"; }
    public String statPoints() { return "Points"; }
    public String statFewestMoves() { return "Fewest moves"; }
    public String statAverageMoves() { return "Average moves"; }
    public String statLowestScore() { return "Lowest score"; }
    public String statAverageScore() { return "Average score"; }
    public String statReset() { return "Reset statistics"; }
    public String confirmReset() { return "Clear all statistics?"; }
    public String importLabel() { return "Import"; }
    public String exportLabel() { return "Export"; }
    public String importPrompt() { return "Enter the code you got when you exported your statistics:"; }
    public String importingMessage() { return "Importing statistics..."; }
    public String exportingMessage() { return "Exporting statistics..."; }
    /** \u0001 is the code the server gave. */
    public String exportDoneMessage() { return "Statistics exported. Your code is \u0001"; }
    public String notFoundMessage() { return "No statistics were found for that code."; }
    public String serverErrorMessage() { return "The server could not handle the request. Try again later."; }
    public String connectionErrorMessage() { return "No connection to the server."; }
}
