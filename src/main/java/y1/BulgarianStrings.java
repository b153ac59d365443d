package y1;

/**
 * Bulgarian texts for Klondike.
 */
public class BulgarianStrings extends LocalizedStrings {

    public String optionsTitle() {
        return "Настройки";
    }

    public String gameSectionTitle() {
        return "Игра";
    }

    public String controlsSectionTitle() {
        return "Управление";
    }

    public String displaySectionTitle() {
        return "Екран";
    }

    public String analyticsSectionTitle() {
        return "Поверителност";
    }

    public String boardWidthTitle() {
        return "Теглене";
    }

    public String boardWidthFirst() {
        return "По една карта";
    }

    public String boardWidthSecond() {
        return "По три карти";
    }

    public String boardHeightTitle() {
        return "Точкуване";
    }

    public String boardHeightFirst() {
        return "Без точки";
    }

    public String boardHeightSecond() {
        return "Стандартно";
    }

    public String boardHeightThird() {
        return "Вегас";
    }

    public String hintsTitle() {
        return "Игра с време";
    }

    public String soundTitle() {
        return "Само решими раздавания";
    }

    public String animationsTitle() {
        return "Анимации";
    }

    public String confirmMovesTitle() {
        return "Потвърждение за нова игра и отказ";
    }

    public String debugTitle() {
        return "Отстраняване на грешки";
    }

    public String debugSummary() {
        return "Режим за отстраняване на грешки";
    }

    public String moreOptionsTitle() {
        return "Още настройки";
    }

    public String vibrationTitle() {
        return "Вибрация";
    }

    public String musicTitle() {
        return "Музика";
    }

    public String autoPlayTitle() {
        return "Автоматично към основите";
    }

    public String oneTapTitle() {
        return "Звукови ефекти";
    }

    public String orientationTitle() {
        return "Ориентация";
    }

    public String orientationFirst() {
        return "Автоматично";
    }

    public String orientationSecond() {
        return "Хоризонтално";
    }

    public String automatic() {
        return "Вертикално";
    }

    public String drawCountTitle() {
        return "Лица на картите";
    }

    public String drawCountFirst() {
        return "Класически";
    }

    public String drawCountSecond() {
        return "Едър индекс";
    }

    public String statusBarTitle() {
        return "Лента за състояние";
    }

    public String statusBarHidden() {
        return "Скрита";
    }

    public String statusBarShown() {
        return "Видима";
    }

    public String themeTitle() {
        return "Тема";
    }

    public String themeFirst() {
        return "Зелена";
    }

    public String themeSecond() {
        return "Маслинена";
    }

    public String themeThird() {
        return "Тюркоазена";
    }

    public String themeFourth() {
        return "Синя";
    }

    public String themeFifth() {
        return "Лилава";
    }

    public String themeSixth() {
        return "Червена";
    }

    public String scoringTitle() {
        return "Ред за състояние";
    }

    public String scoringHeading() {
        return "Показване на точките";
    }

    public String scoringFirst() {
        return "Скрито";
    }

    public String scoringSecond() {
        return "Точки";
    }

    public String scoringThird() {
        return "Точки и ходове";
    }

    public String timerHeading() {
        return "Показване на времето";
    }

    public String timerFirst() {
        return "Минути и секунди";
    }

    public String timerSecond() {
        return "Секунди";
    }

    public String timerThird() {
        return "Скрито";
    }

    public String undoHeading() {
        return "Гръб на картите";
    }

    public String undoFirst() {
        return "Син";
    }

    public String undoSecond() {
        return "Червен";
    }

    public String undoThird() {
        return "Зелен";
    }

    public String undoFourth() {
        return "Сив";
    }

    public String analyticsTitle() {
        return "Статистика за ползването";
    }

    public String analyticsFirst() {
        return "Изключена";
    }

    public String analyticsSecond() {
        return "Включена";
    }

    public String analyticsSettingsTitle() {
        return "Настройки за поверителност";
    }

    public String confirmMovesNotice() {
        return "Нова игра и отказ вече няма да искат потвърждение.";
    }

    public String speedNotice() {
        return "Задава размера на картите. Можете и да щипнете масата.";
    }

    public String gameInProgressNotice() {
        return "Има игра в ход. Промяната ще важи от следващата игра.";
    }

    public String changeGameLabel() {
        return "Нова игра";
    }

    public String sevensLabel() {
        return "Избор на игра";
    }

    public String restartLabel() {
        return "Започни отначало";
    }

    public String quitLabel() {
        return "Откажи играта";
    }

    public String exitLabel() {
        return "Изход";
    }

    public String statsTitle() {
        return "Статистика";
    }

    public String statsSubtitle() {
        return "Клондайк";
    }

    public String gameHeader() {
        return "Последна игра";
    }

    public String currentLabel() {
        return "Текуща";
    }

    public String gameLabel() {
        return "Игра";
    }

    public String scoreLabel() {
        return "Точки";
    }

    public String timeLabel() {
        return "Време";
    }

    public String bestHeader() {
        return "Най-добро";
    }

    public String averageHeader() {
        return "Средно";
    }

    public String gamesHeader() {
        return "Игри";
    }

    public String streaksHeader() {
        return "Серии";
    }

    public String wonLabel() {
        return "спечелени";
    }

    public String lostLabel() {
        return "загубени";
    }

    public String shortWonLabel() {
        return "П";
    }

    public String shortLostLabel() {
        return "З";
    }

    public String percentageLabel() {
        return "% победи";
    }

    public String resetLabel() {
        return "Нулиране";
    }

    public String resetPrompt() {
        return "Да се нулира ли показаната статистика?";
    }

    public String scoreResetLabel() {
        return "Нулирай точките във Вегас";
    }

    public String statsResetLabel() {
        return "Нулирай статистиката";
    }

    public String confirmResetLabel() {
        return "Нулирай";
    }

    public String cancelLabel() {
        return "Отказ";
    }

    public String closeLabel() {
        return "Затвори";
    }

    public String importLabel() {
        return "Внасяне";
    }

    public String exportLabel() {
        return "Изнасяне";
    }

    public String importPrompt() {
        return "Въведете кода, получен при изнасянето на статистиката:";
    }

    public String importingMessage() {
        return "Внасяне на статистиката...";
    }

    public String exportingMessage() {
        return "Изнасяне на статистиката...";
    }

    public String exportDoneMessage() {
        return "Статистиката е изнесена. Вашият код е \u0001";
    }

    public String notFoundMessage() {
        return "Няма статистика за този код.";
    }

    public String serverErrorMessage() {
        return "Сървърът не можа да обработи заявката. Опитайте по-късно.";
    }

    public String connectionErrorMessage() {
        return "Няма връзка със сървъра.";
    }

    public String shareTitle() {
        return "Моята статистика от Пасианс";
    }

    public String shareSelectTitle() {
        return "Споделяне";
    }

    public String shareLabel() {
        return "Сподели във Facebook";
    }

    public String shortShareLabel() {
        return "Сподели в Twitter";
    }

    public String fullShareLabel() {
        return "Сподели по имейл";
    }

    public String shareIntroText(boolean flag) {
        return flag ? "Пасианс \u0006:" : "Моите резултати в Пасианс (\u0006):";
    }

    public String defaultVariantText(boolean flag) {
        return flag ? "по 1" : "по една карта";
    }

    public String alternateVariantText(boolean flag) {
        return flag ? "по 3" : "по три карти";
    }

    public String gameLine(boolean flag) {
        return flag ? "последна \u0001" : "последна игра: \u0001";
    }

    public String currentLine(boolean flag) {
        return flag ? "сега \u0001" : "текуща игра: \u0001";
    }

    public String bestLine(boolean flag) {
        return flag ? "най-добро \u0002" : "най-добро: \u0002";
    }

    public String averageLine(boolean flag) {
        return flag ? "ср \u0003" : "средно: \u0003";
    }

    public String gamesLine(boolean flag) {
        return flag ? "игри \u0004" : "игри: \u0004";
    }

    public String streaksLine(boolean flag) {
        return flag ? "серии \u0005" : "серии: \u0005";
    }

    public String gameShareText(boolean flag) {
        return flag ? "№" : "игра №";
    }

    public String scoreShareText(boolean flag) {
        return flag ? "т" : "точки ";
    }

    public String timeShareText(boolean flag) {
        return flag ? "в" : "време ";
    }

    public String wonShareText(boolean flag) {
        return flag ? "П" : "спечелени ";
    }

    public String lostShareText(boolean flag) {
        return flag ? "З" : "загубени ";
    }

    public String percentageShareText(boolean flag) {
        return flag ? "" : "% победи ";
    }

    public String currentStreakShareText(boolean flag) {
        return flag ? "сега " : "текуща ";
    }

    public String shareTemplate(int index) {
        switch (index) {
        case 1:
            return "\u0001 #Пасианс";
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
        return "Нова игра? Текущата игра се брои за загубена.";
    }

    public String quitGameNotice() {
        return "Да се откаже ли играта? Тя се брои за загубена.";
    }

    public String notSolvableNotice() {
        return "Игра \u0001 няма известно решение. Изберете друг номер или изключете само решими раздавания.";
    }

    public String noMovesNotice() {
        return "Няма възможни ходове.";
    }

    public String wonNotice() {
        return "Спечелихте!\nТочки: \u0001\nВреме: \u0002";
    }

    public String movesLabel() {
        return "Ходове";
    }

    public String yesLabel() {
        return "Да";
    }

    public String aboutLabel() {
        return "Относно";
    }

    public String noLabel() {
        return "Не";
    }

    public String helpText() {
        return "Подредете четирите основи по боя от асо до поп. В колоните слагайте по низходящ ред с редуващи се цветове; само поп запълва празна колона. Докоснете тестето, за да обърнете карти; докоснете или плъзнете карта, за да я преместите с картите върху нея. Докоснете празна колона, за да обърнете обърнатата ѝ карта.";
    }

    public String aboutText() {
        return "Пасианс (Клондайк)\nВерсия \u0001";
    }
}
