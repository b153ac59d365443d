package text;

/**
 * The Pyramid texts. forLanguage picks the set for a language code; English is the only set, so
 * every language gets it.
 */
public class Strings
{
	public static Strings forLanguage(String language)
	{
		return new Strings();
	}

	// Popup menu, in command order 402, 405, 404, 400, 403.
	public String restartText() { return "New game"; }
	public String newGameText() { return "Game number"; }
	public String undoText() { return "Restart game"; }
	public String hintText() { return "Quit game"; }
	public String optionsText() { return "Exit"; }

	// Drawer menu.
	public String menuLabel() { return "Menu"; }
	public String undoLabel() { return "Undo"; }
	public String hintLabel() { return "Hint"; }
	public String optionsLabel() { return "Options"; }

	// Options dialog.
	public String optionsTitle() { return "Options"; }
	public String gameSectionTitle() { return "Game"; }
	public String soundSectionTitle() { return "Animation and sound"; }
	public String displaySectionTitle() { return "Display"; }
	public String analyticsSectionTitle() { return "Privacy"; }
	public String mainTitle() { return "Deal"; }
	public String mainFirstLabel() { return "Pyramid (28 cards)"; }
	public String mainSecondLabel() { return "Row below (35 cards)"; }
	public String mainThirdLabel() { return "Columns (52 cards)"; }
	public String sideTitle() { return "Stock"; }
	public String sideFirstLabel() { return "One pass"; }
	public String sideSecondLabel() { return "Three passes"; }
	public String sideFirstHint() { return "The stock is turned once"; }
	public String sideSecondHint() { return "The waste may be turned back twice"; }
	public String gameRuleTitle() { return "Clear every card to win"; }
	public String alwaysOnTitle() { return "Warn when no move is left"; }
	public String subtitledTitle() { return "Deal without asking"; }
	public String subtitledHint() { return "A new game starts at once"; }
	public String preferenceTitle() { return "Animate moves"; }
	public String volumeTitle() { return "Sound"; }
	public String modeTitle() { return "Screen orientation"; }
	public String modeFirstLabel() { return "Automatic"; }
	public String modeSecondLabel() { return "Landscape"; }
	public String sharedChoiceLabel() { return "Portrait"; }
	public String levelTitle() { return "Stock position"; }
	public String levelFirstLabel() { return "Left"; }
	public String levelSecondLabel() { return "Right"; }
	public String toneTitle() { return "Status bar"; }
	public String toneFirstLabel() { return "Hidden"; }
	public String toneThirdLabel() { return "Shown"; }
	public String sizeTitle() { return "Colour"; }
	public String sizeFirstLabel() { return "Green"; }
	public String sizeSecondLabel() { return "Olive"; }
	public String sizeThirdLabel() { return "Teal"; }
	public String sizeFourthLabel() { return "Blue"; }
	public String sizeFifthLabel() { return "Purple"; }
	public String sizeSixthLabel() { return "Red"; }
	public String speedTitle() { return "Cards"; }
	public String speedHeader() { return "Court cards"; }
	public String speedFirstLabel() { return "Simple"; }
	public String speedSecondLabel() { return "English"; }
	public String speedThirdLabel() { return "French"; }
	public String qualityHeader() { return "Card faces"; }
	public String qualityFirstLabel() { return "Automatic"; }
	public String qualitySecondLabel() { return "Classic"; }
	public String qualityThirdLabel() { return "Large"; }
	public String styleHeader() { return "Card back"; }
	public String styleFirstLabel() { return "Blue"; }
	public String styleSecondLabel() { return "Red"; }
	public String styleThirdLabel() { return "Green"; }
	public String styleFourthLabel() { return "Grey"; }
	public String formatTitle() { return "Ads"; }
	public String formatFirstLabel() { return "Personalised"; }
	public String formatSecondLabel() { return "Not personalised"; }
	public String analyticsTitle() { return "Privacy options"; }
	public String infoMessage() { return "The new rules apply from the next game."; }
	public String helpMessage() { return "Move the slider to make the cards smaller or larger."; }

	// Game view dialogs.
	public String newGameQuestion() { return "Start a new game? The current game will be lost."; }
	public String quitQuestion() { return "Quit the current game?"; }
	public String wonMessage() { return "You won game \u0001!"; }
	public String noMovesMessage() { return "No more moves. Undo, or start a new game."; }
	public String yesLabel() { return "Yes"; }
	public String noLabel() { return "No"; }
	public String okLabel() { return "OK"; }
}
