package y1;

/**
 * Base for the per-language text sets. Every concrete subclass must implement all of these
 * members, so adding an abstract method here breaks each language class until it supplies its own
 * text.
 */
public abstract class LocalizedStrings {

    /**
     * Returns a new instance on every call, with no caching. A null lang throws
     * NullPointerException at the first startsWith, before any fallback applies.
     */
    public static LocalizedStrings forLanguage(String lang) {
        // Matching is by case-sensitive prefix, so "en", "en-US" and "eng" all select English,
        // while "EN" or "Es" match no branch. The prefixes do not overlap, so the order of these
        // checks does not change the result.
        if (lang.startsWith("en")) return new EnglishStrings();
        if (lang.startsWith("es")) return new SpanishStrings();
        if (lang.startsWith("bg")) return new BulgarianStrings();
        // Any other code, including an empty string or an upper-case tag, falls back to English
        // rather than failing. Callers therefore always get a usable set.
        return new EnglishStrings();
    }

    /**
     * A few members take an int or boolean so the subclass can choose the text per argument: the
     * boolean ones give the short form for a short message when flag is set, and shareTemplate
     * takes the share type. Placeholders \u0001..\u0006 mark where the caller puts values.
     */
    public abstract String optionsTitle();
    public abstract String gameSectionTitle();
    public abstract String controlsSectionTitle();
    public abstract String displaySectionTitle();
    public abstract String analyticsSectionTitle();
    public abstract String boardWidthTitle();
    public abstract String boardWidthFirst();
    public abstract String boardWidthSecond();
    public abstract String boardHeightTitle();
    public abstract String boardHeightFirst();
    public abstract String boardHeightSecond();
    public abstract String boardHeightThird();
    public abstract String hintsTitle();
    public abstract String soundTitle();
    public abstract String animationsTitle();
    public abstract String confirmMovesTitle();
    public abstract String debugTitle();
    public abstract String debugSummary();
    public abstract String moreOptionsTitle();
    public abstract String vibrationTitle();
    public abstract String musicTitle();
    public abstract String autoPlayTitle();
    public abstract String oneTapTitle();
    public abstract String orientationTitle();
    public abstract String orientationFirst();
    public abstract String orientationSecond();
    public abstract String automatic();
    public abstract String drawCountTitle();
    public abstract String drawCountFirst();
    public abstract String drawCountSecond();
    public abstract String statusBarTitle();
    public abstract String statusBarHidden();
    public abstract String statusBarShown();
    public abstract String themeTitle();
    public abstract String themeFirst();
    public abstract String themeSecond();
    public abstract String themeThird();
    public abstract String themeFourth();
    public abstract String themeFifth();
    public abstract String themeSixth();
    public abstract String scoringTitle();
    public abstract String scoringHeading();
    public abstract String scoringFirst();
    public abstract String scoringSecond();
    public abstract String scoringThird();
    public abstract String timerHeading();
    public abstract String timerFirst();
    public abstract String timerSecond();
    public abstract String timerThird();
    public abstract String undoHeading();
    public abstract String undoFirst();
    public abstract String undoSecond();
    public abstract String undoThird();
    public abstract String undoFourth();
    public abstract String analyticsTitle();
    public abstract String analyticsFirst();
    public abstract String analyticsSecond();
    public abstract String analyticsSettingsTitle();
    public abstract String confirmMovesNotice();
    public abstract String speedNotice();
    public abstract String gameInProgressNotice();
    public abstract String changeGameLabel();
    public abstract String sevensLabel();
    public abstract String restartLabel();
    public abstract String quitLabel();
    public abstract String exitLabel();
    public abstract String statsTitle();
    public abstract String statsSubtitle();
    public abstract String gameHeader();
    public abstract String currentLabel();
    public abstract String gameLabel();
    public abstract String scoreLabel();
    public abstract String timeLabel();
    public abstract String bestHeader();
    public abstract String averageHeader();
    public abstract String gamesHeader();
    public abstract String streaksHeader();
    public abstract String wonLabel();
    public abstract String lostLabel();
    public abstract String shortWonLabel();
    public abstract String shortLostLabel();
    public abstract String percentageLabel();
    public abstract String resetLabel();
    public abstract String resetPrompt();
    public abstract String scoreResetLabel();
    public abstract String statsResetLabel();
    public abstract String confirmResetLabel();
    public abstract String cancelLabel();
    public abstract String closeLabel();
    public abstract String importLabel();
    public abstract String exportLabel();
    public abstract String importPrompt();
    public abstract String importingMessage();
    public abstract String exportingMessage();
    public abstract String exportDoneMessage();
    public abstract String notFoundMessage();
    public abstract String serverErrorMessage();
    public abstract String connectionErrorMessage();
    public abstract String shareTitle();
    public abstract String shareSelectTitle();
    public abstract String shareLabel();
    public abstract String shortShareLabel();
    public abstract String fullShareLabel();
    public abstract String shareIntroText(boolean flag);
    public abstract String defaultVariantText(boolean flag);
    public abstract String alternateVariantText(boolean flag);
    public abstract String gameLine(boolean flag);
    public abstract String currentLine(boolean flag);
    public abstract String bestLine(boolean flag);
    public abstract String averageLine(boolean flag);
    public abstract String gamesLine(boolean flag);
    public abstract String streaksLine(boolean flag);
    public abstract String gameShareText(boolean flag);
    public abstract String scoreShareText(boolean flag);
    public abstract String timeShareText(boolean flag);
    public abstract String wonShareText(boolean flag);
    public abstract String lostShareText(boolean flag);
    public abstract String percentageShareText(boolean flag);
    public abstract String currentStreakShareText(boolean flag);
    public abstract String shareTemplate(int index);
    public abstract String newGameNotice();
    public abstract String quitGameNotice();
    public abstract String notSolvableNotice();
    public abstract String noMovesNotice();
    public abstract String wonNotice();
    public abstract String movesLabel();
    public abstract String yesLabel();
    public abstract String aboutLabel();
    public abstract String noLabel();
    public abstract String helpText();
    public abstract String aboutText();
}
