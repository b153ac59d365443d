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

    public abstract String labelA();
    public abstract String labelA0();
    public abstract String labelA1();

    public abstract String labelB();
    public abstract String labelB0();
    public abstract String labelB1();

    public abstract String labelC();
    public abstract String labelC0();
    public abstract String labelC1();

    public abstract String labelD();
    public abstract String labelD0();
    public abstract String labelD1();

    public abstract String labelE();
    public abstract String labelE0();
    public abstract String labelE1();

    public abstract String labelF();
    public abstract String labelF0();
    public abstract String labelF1();

    public abstract String labelG();
    public abstract String labelG0();
    public abstract String labelG1();

    public abstract String labelH();
    public abstract String labelH0();
    /**
     * A few members take an int or boolean so the subclass can choose the text per argument. This
     * class sets no range for index, so each subclass decides what an unexpected value returns.
     */
    public abstract String labelH1(int index);

    public abstract String labelI();
    public abstract String labelI0();
    public abstract String labelI1(int index);

    public abstract String labelJ();
    public abstract String labelJ0();
    public abstract String labelJ1(boolean flag);

    public abstract String labelK();
    public abstract String labelK0();
    public abstract String labelK1(boolean flag);

    public abstract String labelL();
    public abstract String labelL0();
    public abstract String labelL1(boolean flag);

    public abstract String labelM();
    public abstract String labelM0(boolean flag);
    public abstract String labelM1(boolean flag);

    public abstract String labelN();
    public abstract String labelN0(boolean flag);
    public abstract String labelN1(boolean flag);

    public abstract String labelO();
    public abstract String labelO0(boolean flag);
    public abstract String labelO1(int index);

    public abstract String labelP();
    public abstract String labelP0(boolean flag);
    public abstract String labelP1(boolean flag);

    public abstract String labelQ();
    public abstract String labelQ0(boolean flag);
    public abstract String labelQ1();

    public abstract String labelR();
    public abstract String labelR0(boolean flag);
    public abstract String labelR1(boolean flag);

    public abstract String labelS();
    public abstract String labelS0(boolean flag);
    public abstract String labelS1();

    public abstract String labelT();
    public abstract String labelT0(boolean flag);
    public abstract String labelT1();

    public abstract String labelU();
    public abstract String labelU0(boolean flag);
    public abstract String labelU1(int index);

    public abstract String labelV();
    public abstract String labelV0();
    public abstract String labelV1();

    public abstract String labelW();
    public abstract String labelW0();
    public abstract String labelW1();

    public abstract String labelX();
    public abstract String labelX0();
    public abstract String labelX1();

    public abstract String labelY();
    public abstract String labelY0();
    public abstract String labelY1();

    public abstract String labelZ();
    public abstract String labelZ0();
    public abstract String labelZ1();

    /**
     * The phrase groups keep the same pattern as the labels, a base member plus numbered variants.
     * Groups A to H have a third variant; the rest have two.
     */
    public abstract String phraseA();
    public abstract String phraseA0();
    public abstract String phraseA1();
    public abstract String phraseA2();

    public abstract String phraseB();
    public abstract String phraseB0();
    public abstract String phraseB1();
    public abstract String phraseB2();

    public abstract String phraseC();
    public abstract String phraseC0();
    public abstract String phraseC1();
    public abstract String phraseC2();

    public abstract String phraseD();
    public abstract String phraseD0();
    public abstract String phraseD1();
    public abstract String phraseD2();

    public abstract String phraseE();
    public abstract String phraseE0();
    public abstract String phraseE1();
    public abstract String phraseE2();

    public abstract String phraseF();
    public abstract String phraseF0();
    public abstract String phraseF1();
    public abstract String phraseF2();

    public abstract String phraseG();
    public abstract String phraseG0();
    public abstract String phraseG1();
    public abstract String phraseG2();

    public abstract String phraseH();
    public abstract String phraseH0();
    public abstract String phraseH1();
    public abstract String phraseH2();

    public abstract String phraseI();
    public abstract String phraseI0();
    public abstract String phraseI1();

    public abstract String phraseJ();
    public abstract String phraseJ0();
    public abstract String phraseJ1();

    public abstract String phraseK();
    public abstract String phraseK0();
    public abstract String phraseK1();

    public abstract String phraseL();
    public abstract String phraseL0();
    public abstract String phraseL1();

    public abstract String phraseM();
    public abstract String phraseM0();
    public abstract String phraseM1();

    public abstract String phraseN();
    public abstract String phraseN0();
    public abstract String phraseN1();

    public abstract String phraseO();
    public abstract String phraseO0();
    public abstract String phraseO1();

    public abstract String phraseP();
    public abstract String phraseP0();
    public abstract String phraseP1();

    public abstract String phraseQ();
    public abstract String phraseQ0();
    public abstract String phraseQ1();

    public abstract String phraseR();
    public abstract String phraseR0();
    public abstract String phraseR1();

    public abstract String phraseS();
    public abstract String phraseS0();
    public abstract String phraseS1();

    public abstract String phraseT();
    public abstract String phraseT0();
    public abstract String phraseT1();

    public abstract String phraseU();
    public abstract String phraseU0();
    public abstract String phraseU1();

    public abstract String phraseV();
    public abstract String phraseV0();
    public abstract String phraseV1();

    public abstract String phraseW();
    public abstract String phraseW0();
    public abstract String phraseW1();

    public abstract String phraseX();
    public abstract String phraseX0();
    public abstract String phraseX1();

    public abstract String phraseY();
    public abstract String phraseY0();
    public abstract String phraseY1(int index);

    public abstract String phraseZ();
    public abstract String phraseZ0();
    public abstract String phraseZ1();
}
