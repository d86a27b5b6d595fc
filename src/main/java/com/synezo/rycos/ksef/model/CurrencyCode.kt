/*
 * Models currency codes as a kotlinx.serialization enum. Each constant carries its code text
 * twice: once in @SerialName, which the serializer reads and writes as the JSON string, and once
 * in value, which toString returns. The companion's encode turns a constant back into that text.
 * Its decode maps loosely typed input to a constant by scanning the constants in declaration order
 * and comparing either by identity or by lowercased text. The enum holds no mutable state, so any
 * caller on any thread may call these functions.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ISO 4217 currency codes accepted by the invoice query filter.
 */
@Serializable
enum class CurrencyCode(
    val value: String
) {
    @SerialName(value = "AED")
    AED("AED"),
    @SerialName(value = "AFN")
    AFN("AFN"),
    @SerialName(value = "ALL")
    ALL("ALL"),
    @SerialName(value = "AMD")
    AMD("AMD"),
    @SerialName(value = "ANG")
    ANG("ANG"),
    @SerialName(value = "AOA")
    AOA("AOA"),
    @SerialName(value = "ARS")
    ARS("ARS"),
    @SerialName(value = "AUD")
    AUD("AUD"),
    @SerialName(value = "AWG")
    AWG("AWG"),
    @SerialName(value = "AZN")
    AZN("AZN"),
    @SerialName(value = "BAM")
    BAM("BAM"),
    @SerialName(value = "BBD")
    BBD("BBD"),
    @SerialName(value = "BDT")
    BDT("BDT"),
    @SerialName(value = "BGN")
    BGN("BGN"),
    @SerialName(value = "BHD")
    BHD("BHD"),
    @SerialName(value = "BIF")
    BIF("BIF"),
    @SerialName(value = "BMD")
    BMD("BMD"),
    @SerialName(value = "BND")
    BND("BND"),
    @SerialName(value = "BOB")
    BOB("BOB"),
    @SerialName(value = "BOV")
    BOV("BOV"),
    @SerialName(value = "BRL")
    BRL("BRL"),
    @SerialName(value = "BSD")
    BSD("BSD"),
    @SerialName(value = "BTN")
    BTN("BTN"),
    @SerialName(value = "BWP")
    BWP("BWP"),
    @SerialName(value = "BYN")
    BYN("BYN"),
    @SerialName(value = "BZD")
    BZD("BZD"),
    @SerialName(value = "CAD")
    CAD("CAD"),
    @SerialName(value = "CDF")
    CDF("CDF"),
    @SerialName(value = "CHE")
    CHE("CHE"),
    @SerialName(value = "CHF")
    CHF("CHF"),
    @SerialName(value = "CHW")
    CHW("CHW"),
    @SerialName(value = "CLF")
    CLF("CLF"),
    @SerialName(value = "CLP")
    CLP("CLP"),
    @SerialName(value = "CNY")
    CNY("CNY"),
    @SerialName(value = "COP")
    COP("COP"),
    @SerialName(value = "COU")
    COU("COU"),
    @SerialName(value = "CRC")
    CRC("CRC"),
    @SerialName(value = "CUC")
    CUC("CUC"),
    @SerialName(value = "CUP")
    CUP("CUP"),
    @SerialName(value = "CVE")
    CVE("CVE"),
    @SerialName(value = "CZK")
    CZK("CZK"),
    @SerialName(value = "DJF")
    DJF("DJF"),
    @SerialName(value = "DKK")
    DKK("DKK"),
    @SerialName(value = "DOP")
    DOP("DOP"),
    @SerialName(value = "DZD")
    DZD("DZD"),
    @SerialName(value = "EGP")
    EGP("EGP"),
    @SerialName(value = "ERN")
    ERN("ERN"),
    @SerialName(value = "ETB")
    ETB("ETB"),
    /**
     * When a serializable field of this type holds EUR, kotlinx.serialization writes it as the
     * JSON string "EUR". Reading "EUR" back gives this constant, and the match there is
     * case-sensitive, unlike decode.
     */
    @SerialName(value = "EUR")
    EUR("EUR"),
    @SerialName(value = "FJD")
    FJD("FJD"),
    @SerialName(value = "FKP")
    FKP("FKP"),
    @SerialName(value = "GBP")
    GBP("GBP"),
    @SerialName(value = "GEL")
    GEL("GEL"),
    @SerialName(value = "GGP")
    GGP("GGP"),
    @SerialName(value = "GHS")
    GHS("GHS"),
    @SerialName(value = "GIP")
    GIP("GIP"),
    @SerialName(value = "GMD")
    GMD("GMD"),
    @SerialName(value = "GNF")
    GNF("GNF"),
    @SerialName(value = "GTQ")
    GTQ("GTQ"),
    @SerialName(value = "GYD")
    GYD("GYD"),
    @SerialName(value = "HKD")
    HKD("HKD"),
    @SerialName(value = "HNL")
    HNL("HNL"),
    @SerialName(value = "HRK")
    HRK("HRK"),
    @SerialName(value = "HTG")
    HTG("HTG"),
    @SerialName(value = "HUF")
    HUF("HUF"),
    @SerialName(value = "IDR")
    IDR("IDR"),
    @SerialName(value = "ILS")
    ILS("ILS"),
    @SerialName(value = "IMP")
    IMP("IMP"),
    @SerialName(value = "INR")
    INR("INR"),
    @SerialName(value = "IQD")
    IQD("IQD"),
    @SerialName(value = "IRR")
    IRR("IRR"),
    @SerialName(value = "ISK")
    ISK("ISK"),
    @SerialName(value = "JEP")
    JEP("JEP"),
    @SerialName(value = "JMD")
    JMD("JMD"),
    @SerialName(value = "JOD")
    JOD("JOD"),
    @SerialName(value = "JPY")
    JPY("JPY"),
    @SerialName(value = "KES")
    KES("KES"),
    @SerialName(value = "KGS")
    KGS("KGS"),
    @SerialName(value = "KHR")
    KHR("KHR"),
    @SerialName(value = "KMF")
    KMF("KMF"),
    @SerialName(value = "KPW")
    KPW("KPW"),
    @SerialName(value = "KRW")
    KRW("KRW"),
    @SerialName(value = "KWD")
    KWD("KWD"),
    @SerialName(value = "KYD")
    KYD("KYD"),
    @SerialName(value = "KZT")
    KZT("KZT"),
    @SerialName(value = "LAK")
    LAK("LAK"),
    @SerialName(value = "LBP")
    LBP("LBP"),
    @SerialName(value = "LKR")
    LKR("LKR"),
    @SerialName(value = "LRD")
    LRD("LRD"),
    @SerialName(value = "LSL")
    LSL("LSL"),
    @SerialName(value = "LYD")
    LYD("LYD"),
    @SerialName(value = "MAD")
    MAD("MAD"),
    @SerialName(value = "MDL")
    MDL("MDL"),
    @SerialName(value = "MGA")
    MGA("MGA"),
    @SerialName(value = "MKD")
    MKD("MKD"),
    @SerialName(value = "MMK")
    MMK("MMK"),
    @SerialName(value = "MNT")
    MNT("MNT"),
    @SerialName(value = "MOP")
    MOP("MOP"),
    @SerialName(value = "MRU")
    MRU("MRU"),
    @SerialName(value = "MUR")
    MUR("MUR"),
    @SerialName(value = "MVR")
    MVR("MVR"),
    @SerialName(value = "MWK")
    MWK("MWK"),
    @SerialName(value = "MXN")
    MXN("MXN"),
    @SerialName(value = "MXV")
    MXV("MXV"),
    @SerialName(value = "MYR")
    MYR("MYR"),
    @SerialName(value = "MZN")
    MZN("MZN"),
    @SerialName(value = "NAD")
    NAD("NAD"),
    @SerialName(value = "NGN")
    NGN("NGN"),
    @SerialName(value = "NIO")
    NIO("NIO"),
    @SerialName(value = "NOK")
    NOK("NOK"),
    @SerialName(value = "NPR")
    NPR("NPR"),
    @SerialName(value = "NZD")
    NZD("NZD"),
    @SerialName(value = "OMR")
    OMR("OMR"),
    @SerialName(value = "PAB")
    PAB("PAB"),
    @SerialName(value = "PEN")
    PEN("PEN"),
    @SerialName(value = "PGK")
    PGK("PGK"),
    @SerialName(value = "PHP")
    PHP("PHP"),
    @SerialName(value = "PKR")
    PKR("PKR"),
    /**
     * With decode, the inputs "PLN", "pln" and "Pln" all resolve to this constant, because both
     * sides are lowercased before the comparison. The same input passed to the JSON serializer
     * must be exactly "PLN".
     */
    @SerialName(value = "PLN")
    PLN("PLN"),
    @SerialName(value = "PYG")
    PYG("PYG"),
    @SerialName(value = "QAR")
    QAR("QAR"),
    @SerialName(value = "RON")
    RON("RON"),
    @SerialName(value = "RSD")
    RSD("RSD"),
    @SerialName(value = "RUB")
    RUB("RUB"),
    @SerialName(value = "RWF")
    RWF("RWF"),
    @SerialName(value = "SAR")
    SAR("SAR"),
    @SerialName(value = "SBD")
    SBD("SBD"),
    @SerialName(value = "SCR")
    SCR("SCR"),
    @SerialName(value = "SDG")
    SDG("SDG"),
    @SerialName(value = "SEK")
    SEK("SEK"),
    @SerialName(value = "SGD")
    SGD("SGD"),
    @SerialName(value = "SHP")
    SHP("SHP"),
    @SerialName(value = "SLL")
    SLL("SLL"),
    @SerialName(value = "SOS")
    SOS("SOS"),
    @SerialName(value = "SRD")
    SRD("SRD"),
    @SerialName(value = "SSP")
    SSP("SSP"),
    @SerialName(value = "STN")
    STN("STN"),
    @SerialName(value = "SVC")
    SVC("SVC"),
    @SerialName(value = "SYP")
    SYP("SYP"),
    @SerialName(value = "SZL")
    SZL("SZL"),
    @SerialName(value = "THB")
    THB("THB"),
    @SerialName(value = "TJS")
    TJS("TJS"),
    @SerialName(value = "TMT")
    TMT("TMT"),
    @SerialName(value = "TND")
    TND("TND"),
    @SerialName(value = "TOP")
    TOP("TOP"),
    @SerialName(value = "TRY")
    TRY("TRY"),
    @SerialName(value = "TTD")
    TTD("TTD"),
    @SerialName(value = "TWD")
    TWD("TWD"),
    @SerialName(value = "TZS")
    TZS("TZS"),
    @SerialName(value = "UAH")
    UAH("UAH"),
    @SerialName(value = "UGX")
    UGX("UGX"),
    /**
     * The constant name, the serial name and the value are all the same three letters, so
     * name-based lookups such as valueOf("USD") agree with decode for upper-case input.
     */
    @SerialName(value = "USD")
    USD("USD"),
    @SerialName(value = "USN")
    USN("USN"),
    @SerialName(value = "UYI")
    UYI("UYI"),
    @SerialName(value = "UYU")
    UYU("UYU"),
    @SerialName(value = "UYW")
    UYW("UYW"),
    @SerialName(value = "UZS")
    UZS("UZS"),
    @SerialName(value = "VES")
    VES("VES"),
    @SerialName(value = "VND")
    VND("VND"),
    @SerialName(value = "VUV")
    VUV("VUV"),
    @SerialName(value = "WST")
    WST("WST"),
    @SerialName(value = "XAF")
    XAF("XAF"),
    @SerialName(value = "XAG")
    XAG("XAG"),
    @SerialName(value = "XAU")
    XAU("XAU"),
    @SerialName(value = "XBA")
    XBA("XBA"),
    @SerialName(value = "XBB")
    XBB("XBB"),
    @SerialName(value = "XBC")
    XBC("XBC"),
    @SerialName(value = "XBD")
    XBD("XBD"),
    @SerialName(value = "XCD")
    XCD("XCD"),
    @SerialName(value = "XCG")
    XCG("XCG"),
    @SerialName(value = "XDR")
    XDR("XDR"),
    @SerialName(value = "XOF")
    XOF("XOF"),
    @SerialName(value = "XPD")
    XPD("XPD"),
    @SerialName(value = "XPF")
    XPF("XPF"),
    @SerialName(value = "XPT")
    XPT("XPT"),
    @SerialName(value = "XSU")
    XSU("XSU"),
    @SerialName(value = "XUA")
    XUA("XUA"),
    @SerialName(value = "XXX")
    XXX("XXX"),
    @SerialName(value = "YER")
    YER("YER"),
    @SerialName(value = "ZAR")
    ZAR("ZAR"),
    @SerialName(value = "ZMW")
    ZMW("ZMW"),
    /**
     * The semicolon after the last constant is required by Kotlin because the enum body goes on to
     * declare members. A constant added after this one has to move the semicolon with it.
     */
    @SerialName(value = "ZWL")
    ZWL("ZWL");

    /**
     * Returning value rather than the inherited name makes string templates such as "$data" in
     * encode and decode produce the code text. For example, CurrencyCode.EUR turns into "EUR".
     */
    override fun toString(): String = value

    /**
     * Both functions take Any?, so callers holding untyped values, such as query parameters or map
     * entries, can pass them straight in without a cast. A wrong type simply yields null rather
     * than an exception.
     */
    companion object {
        /**
         * Anything but this enum encodes to null.
         */
        fun encode(data: Any?): String? = if (data is CurrencyCode) "$data" else null

        /**
         * Accepts the enum itself or its text in any case; null or unmatched input yields null.
         */
        fun decode(data: Any?): CurrencyCode? = data?.let {
            // The input is lowercased once, before the scan. Kotlin's lowercase() uses the
            // invariant locale, so the result does not depend on the device language. For example,
            // decode("eur") turns the input into "eur", which equals "EUR".lowercase(), and
            // returns EUR. decode(978) gives "978", which matches nothing, so the result is null.
            val normalizedData = "$it".lowercase()
            // values() returns a new array on every call, and the scan is linear over all
            // constants, so each decode costs one pass over the list. firstOrNull stops at the
            // first constant that is either the very object passed in or whose lowercased text
            // equals the input. If nothing matches, the result is null.
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
