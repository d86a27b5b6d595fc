/*
 * Enumerates receipt element kinds, each carrying an integer code. Gson reads and writes the
 * constant's name rather than the code.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Codes run 0 to 15 in declaration order, so value equals ordinal. A constant inserted mid-list
 * would leave those two out of step.
 */
enum class TypElementu(val value: Int) {
    /**
     * Each SerializedName repeats its constant's name, so the JSON text matches Gson's default
     * enum naming.
     */
    @SerializedName("ROZPOCZECIE_PARAGONU")
    ROZPOCZECIE_PARAGONU(0),

    @SerializedName("ROZPOCZECIE_KURSU_TAXI")
    ROZPOCZECIE_KURSU_TAXI(1),

    @SerializedName("ZAKONCZENIE_KURSU_TAXI")
    ZAKONCZENIE_KURSU_TAXI(2),

    @SerializedName("ROZLICZENIE_ZALICZKI_TAXI")
    ROZLICZENIE_ZALICZKI_TAXI(3),

    @SerializedName("POZYCJA_SPRZEDAZY")
    POZYCJA_SPRZEDAZY(4),

    @SerializedName("STORNO")
    STORNO(5),

    @SerializedName("NARZUT_DO_PODSUMY")
    NARZUT_DO_PODSUMY(6),

    @SerializedName("POKAZANIE_SUMY")
    POKAZANIE_SUMY(7),

    @SerializedName("ROZLICZENIE_OPAKOWAN")
    ROZLICZENIE_OPAKOWAN(8),

    @SerializedName("POKAZANIE_DO_ZAPLATY")
    POKAZANIE_DO_ZAPLATY(9),

    @SerializedName("PRZELICZENIE_INFORMACYJNE")
    PRZELICZENIE_INFORMACYJNE(10),

    @SerializedName("PLATNOSC")
    PLATNOSC(11),

    @SerializedName("NIP_NABYWCY")
    NIP_NABYWCY(12),

    @SerializedName("REKLAMA")
    REKLAMA(13),

    @SerializedName("PARAMETRY_WYDANIA")
    PARAMETRY_WYDANIA(14),

    @SerializedName("WYSTAWIENIE_PARAGONU")
    WYSTAWIENIE_PARAGONU(15)
}
