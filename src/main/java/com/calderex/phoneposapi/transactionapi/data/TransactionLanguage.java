/*
 * Maps JSON language codes onto M-API LanguageCode values. Gson picks a constant by its lowercase
 * annotation, and each constant copies its value and ISO 639 strings from its LanguageCode. Two
 * static lookups turn incoming strings back into constants and fall back to UNKNOWN.
 */
package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import eu.elnerex.mapi.core.terminal.LanguageCode;

import java.util.Arrays;

public enum TransactionLanguage {
    @SerializedName("ca")
    CA(LanguageCode.CA),
    @SerializedName("cs")
    CS(LanguageCode.CS),
    @SerializedName("da")
    DA(LanguageCode.DA),
    @SerializedName("de")
    DE(LanguageCode.DE),
    @SerializedName("el")
    EL(LanguageCode.EL),
    @SerializedName("en")
    EN(LanguageCode.EN),
    @SerializedName("es")
    ES(LanguageCode.ES),
    @SerializedName("fi")
    FI(LanguageCode.FI),
    @SerializedName("fr")
    FR(LanguageCode.FR),
    @SerializedName("hu")
    HU(LanguageCode.HU),
    @SerializedName("it")
    IT(LanguageCode.IT),
    @SerializedName("nl")
    NL(LanguageCode.NL),
    @SerializedName("no")
    NO(LanguageCode.NO),
    @SerializedName("pl")
    PL(LanguageCode.PL),
    @SerializedName("pt")
    PT(LanguageCode.PT),
    @SerializedName("sk")
    SK(LanguageCode.SK),
    @SerializedName("sl")
    SL(LanguageCode.SL),
    @SerializedName("sv")
    SV(LanguageCode.SV),
    @SerializedName("tr")
    TR(LanguageCode.TR),
    /**
     * NONE has no LanguageCode, so getMapiCode returns null for it, and both lookups match it only
     * by the literal "NONE", ignoring case.
     */
    @SerializedName("none")
    NONE("NONE", "NONE", null),
    @SerializedName("unknown")
    UNKNOWN(LanguageCode.UNKNOWN);

    private final String value;
    private final String iso639Value;
    private final LanguageCode mapiCode;

    public String getValue() {
        return value;
    }

    public String getIso639Value() {
        return iso639Value;
    }

    public LanguageCode getMapiCode() {
        return mapiCode;
    }

    /**
     * Takes both strings from the given LanguageCode, so what the lookups match depends on that
     * enum's values.
     */
    TransactionLanguage(LanguageCode mapiCode) {
        this(mapiCode.value(), mapiCode.iso639Value(), mapiCode);
    }

    TransactionLanguage(String value, String iso639Value, LanguageCode mapiCode) {
        this.value = value;
        this.iso639Value = iso639Value;
        this.mapiCode = mapiCode;
    }

    /**
     * Compares ignoring case and returns the first constant in declaration order, so where two
     * constants share a string the earlier one wins; null or no match gives UNKNOWN.
     */
    public static TransactionLanguage fromIso639Value(String iso639Value) {
        return iso639Value != null ? Arrays.stream(TransactionLanguage.values())
                .filter(code -> code.iso639Value.equalsIgnoreCase(iso639Value))
                .findFirst()
                .orElse(UNKNOWN) : UNKNOWN;
    }

    /**
     * Same search as fromIso639Value, but it compares against value instead of iso639Value.
     */
    public static TransactionLanguage fromIso(String iso) {
        return iso != null ? Arrays.stream(TransactionLanguage.values())
                .filter(code -> code.value.equalsIgnoreCase(iso))
                .findFirst()
                .orElse(UNKNOWN) : UNKNOWN;
    }
}
