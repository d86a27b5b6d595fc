package eu.elnerex.mapi.core.terminal;

/**
 * Languages a terminal can use. value() is the two-letter ISO 639-1 code sent in the POSdata
 * LanguageCode attribute; iso639Value() is the three-letter ISO 639-2 code.
 */
public enum LanguageCode {
    CA("ca", "cat"),
    CS("cs", "ces"),
    DA("da", "dan"),
    DE("de", "deu"),
    EL("el", "ell"),
    EN("en", "eng"),
    ES("es", "spa"),
    FI("fi", "fin"),
    FR("fr", "fra"),
    HU("hu", "hun"),
    IT("it", "ita"),
    NL("nl", "nld"),
    NO("no", "nor"),
    PL("pl", "pol"),
    PT("pt", "por"),
    SK("sk", "slk"),
    SL("sl", "slv"),
    SV("sv", "swe"),
    TR("tr", "tur"),
    UNKNOWN("unknown", "und");

    private final String value;
    private final String iso639Value;

    LanguageCode(String value, String iso639Value) {
        this.value = value;
        this.iso639Value = iso639Value;
    }

    public String value() {
        return value;
    }

    public String iso639Value() {
        return iso639Value;
    }
}
