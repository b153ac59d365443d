package y1;

/**
 * Spanish texts for Klondike.
 */
public class SpanishStrings extends LocalizedStrings {

    public String optionsTitle() {
        return "Opciones";
    }

    public String gameSectionTitle() {
        return "Juego";
    }

    public String controlsSectionTitle() {
        return "Controles";
    }

    public String displaySectionTitle() {
        return "Pantalla";
    }

    public String analyticsSectionTitle() {
        return "Privacidad";
    }

    public String boardWidthTitle() {
        return "Robar";
    }

    public String boardWidthFirst() {
        return "Robar una";
    }

    public String boardWidthSecond() {
        return "Robar tres";
    }

    public String boardHeightTitle() {
        return "Puntuación";
    }

    public String boardHeightFirst() {
        return "Ninguna";
    }

    public String boardHeightSecond() {
        return "Estándar";
    }

    public String boardHeightThird() {
        return "Las Vegas";
    }

    public String hintsTitle() {
        return "Partida cronometrada";
    }

    public String soundTitle() {
        return "Solo partidas con solución";
    }

    public String animationsTitle() {
        return "Animaciones";
    }

    public String confirmMovesTitle() {
        return "Confirmar nueva partida y abandono";
    }

    public String debugTitle() {
        return "Depuración";
    }

    public String debugSummary() {
        return "Modo de depuración";
    }

    public String moreOptionsTitle() {
        return "Más opciones";
    }

    public String vibrationTitle() {
        return "Vibración";
    }

    public String musicTitle() {
        return "Música";
    }

    public String autoPlayTitle() {
        return "Subir cartas automáticamente";
    }

    public String oneTapTitle() {
        return "Efectos de sonido";
    }

    public String orientationTitle() {
        return "Orientación";
    }

    public String orientationFirst() {
        return "Automático";
    }

    public String orientationSecond() {
        return "Horizontal";
    }

    public String automatic() {
        return "Vertical";
    }

    public String drawCountTitle() {
        return "Caras de las cartas";
    }

    public String drawCountFirst() {
        return "Clásicas";
    }

    public String drawCountSecond() {
        return "Índice grande";
    }

    public String statusBarTitle() {
        return "Barra de estado";
    }

    public String statusBarHidden() {
        return "Oculta";
    }

    public String statusBarShown() {
        return "Visible";
    }

    public String themeTitle() {
        return "Tema";
    }

    public String themeFirst() {
        return "Verde";
    }

    public String themeSecond() {
        return "Oliva";
    }

    public String themeThird() {
        return "Turquesa";
    }

    public String themeFourth() {
        return "Azul";
    }

    public String themeFifth() {
        return "Morado";
    }

    public String themeSixth() {
        return "Rojo";
    }

    public String scoringTitle() {
        return "Línea de estado";
    }

    public String scoringHeading() {
        return "Mostrar puntuación";
    }

    public String scoringFirst() {
        return "Oculta";
    }

    public String scoringSecond() {
        return "Puntuación";
    }

    public String scoringThird() {
        return "Puntuación y movimientos";
    }

    public String timerHeading() {
        return "Mostrar tiempo";
    }

    public String timerFirst() {
        return "Minutos y segundos";
    }

    public String timerSecond() {
        return "Segundos";
    }

    public String timerThird() {
        return "Oculto";
    }

    public String undoHeading() {
        return "Reverso de las cartas";
    }

    public String undoFirst() {
        return "Azul";
    }

    public String undoSecond() {
        return "Rojo";
    }

    public String undoThird() {
        return "Verde";
    }

    public String undoFourth() {
        return "Gris";
    }

    public String analyticsTitle() {
        return "Estadísticas de uso";
    }

    public String analyticsFirst() {
        return "Desactivadas";
    }

    public String analyticsSecond() {
        return "Activadas";
    }

    public String analyticsSettingsTitle() {
        return "Ajustes de privacidad";
    }

    public String confirmMovesNotice() {
        return "Nueva partida y abandonar ya no pedirán confirmación.";
    }

    public String speedNotice() {
        return "Ajusta el tamaño de las cartas. También puedes pellizcar la mesa.";
    }

    public String gameInProgressNotice() {
        return "Hay una partida en curso. El cambio se aplicará en la siguiente.";
    }

    public String changeGameLabel() {
        return "Nueva partida";
    }

    public String sevensLabel() {
        return "Elegir partida";
    }

    public String restartLabel() {
        return "Reiniciar partida";
    }

    public String quitLabel() {
        return "Abandonar partida";
    }

    public String exitLabel() {
        return "Salir";
    }

    public String statsTitle() {
        return "Estadísticas";
    }

    public String statsSubtitle() {
        return "Klondike";
    }

    public String gameHeader() {
        return "Última partida";
    }

    public String currentLabel() {
        return "Actual";
    }

    public String gameLabel() {
        return "Partida";
    }

    public String scoreLabel() {
        return "Puntuación";
    }

    public String timeLabel() {
        return "Tiempo";
    }

    public String bestHeader() {
        return "Mejor";
    }

    public String averageHeader() {
        return "Promedio";
    }

    public String gamesHeader() {
        return "Partidas";
    }

    public String streaksHeader() {
        return "Rachas";
    }

    public String wonLabel() {
        return "ganadas";
    }

    public String lostLabel() {
        return "perdidas";
    }

    public String shortWonLabel() {
        return "G";
    }

    public String shortLostLabel() {
        return "P";
    }

    public String percentageLabel() {
        return "% ganadas";
    }

    public String resetLabel() {
        return "Reiniciar";
    }

    public String resetPrompt() {
        return "¿Reiniciar las estadísticas mostradas?";
    }

    public String scoreResetLabel() {
        return "Reiniciar la puntuación Vegas";
    }

    public String statsResetLabel() {
        return "Reiniciar las estadísticas";
    }

    public String confirmResetLabel() {
        return "Reiniciar";
    }

    public String cancelLabel() {
        return "Cancelar";
    }

    public String closeLabel() {
        return "Cerrar";
    }

    public String importLabel() {
        return "Importar";
    }

    public String exportLabel() {
        return "Exportar";
    }

    public String importPrompt() {
        return "Introduce el código que recibiste al exportar tus estadísticas:";
    }

    public String importingMessage() {
        return "Importando estadísticas...";
    }

    public String exportingMessage() {
        return "Exportando estadísticas...";
    }

    public String exportDoneMessage() {
        return "Estadísticas exportadas. Tu código es \u0001";
    }

    public String notFoundMessage() {
        return "No se encontraron estadísticas con ese código.";
    }

    public String serverErrorMessage() {
        return "El servidor no pudo atender la petición. Inténtalo más tarde.";
    }

    public String connectionErrorMessage() {
        return "No hay conexión con el servidor.";
    }

    public String shareTitle() {
        return "Mis estadísticas de Solitario";
    }

    public String shareSelectTitle() {
        return "Compartir";
    }

    public String shareLabel() {
        return "Compartir en Facebook";
    }

    public String shortShareLabel() {
        return "Compartir en Twitter";
    }

    public String fullShareLabel() {
        return "Compartir por correo";
    }

    public String shareIntroText(boolean flag) {
        return flag ? "Solitario \u0006:" : "Mis resultados de Solitario (\u0006):";
    }

    public String defaultVariantText(boolean flag) {
        return flag ? "robar 1" : "robar una";
    }

    public String alternateVariantText(boolean flag) {
        return flag ? "robar 3" : "robar tres";
    }

    public String gameLine(boolean flag) {
        return flag ? "última \u0001" : "última partida: \u0001";
    }

    public String currentLine(boolean flag) {
        return flag ? "ahora \u0001" : "partida actual: \u0001";
    }

    public String bestLine(boolean flag) {
        return flag ? "mejor \u0002" : "mejor: \u0002";
    }

    public String averageLine(boolean flag) {
        return flag ? "prom \u0003" : "promedio: \u0003";
    }

    public String gamesLine(boolean flag) {
        return flag ? "partidas \u0004" : "partidas: \u0004";
    }

    public String streaksLine(boolean flag) {
        return flag ? "rachas \u0005" : "rachas: \u0005";
    }

    public String gameShareText(boolean flag) {
        return flag ? "#" : "partida n.º ";
    }

    public String scoreShareText(boolean flag) {
        return flag ? "p" : "puntuación ";
    }

    public String timeShareText(boolean flag) {
        return flag ? "t" : "tiempo ";
    }

    public String wonShareText(boolean flag) {
        return flag ? "G" : "ganadas ";
    }

    public String lostShareText(boolean flag) {
        return flag ? "P" : "perdidas ";
    }

    public String percentageShareText(boolean flag) {
        return flag ? "" : "% ganadas ";
    }

    public String currentStreakShareText(boolean flag) {
        return flag ? "ahora " : "actual ";
    }

    public String shareTemplate(int index) {
        switch (index) {
        case 1:
            return "\u0001 #Solitario";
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
        return "¿Empezar una partida nueva? La partida en curso cuenta como perdida.";
    }

    public String quitGameNotice() {
        return "¿Abandonar esta partida? Cuenta como perdida.";
    }

    public String notSolvableNotice() {
        return "La partida \u0001 no tiene solución conocida. Elige otro número o desactiva solo partidas con solución.";
    }

    public String noMovesNotice() {
        return "No hay movimientos.";
    }

    public String wonNotice() {
        return "¡Has ganado!\nPuntuación: \u0001\nTiempo: \u0002";
    }

    public String movesLabel() {
        return "Movimientos";
    }

    public String yesLabel() {
        return "Sí";
    }

    public String aboutLabel() {
        return "Acerca de";
    }

    public String noLabel() {
        return "No";
    }

    public String helpText() {
        return "Sube los cuatro palos en las fundaciones del as al rey. En las columnas baja alternando colores; solo un rey ocupa una columna vacía. Toca el mazo para pasar cartas al descarte; toca o arrastra una carta para moverla con las que tiene encima. Toca una columna vacía para girar su carta boca abajo.";
    }

    public String aboutText() {
        return "Solitario (Klondike)\nVersión \u0001";
    }
}
