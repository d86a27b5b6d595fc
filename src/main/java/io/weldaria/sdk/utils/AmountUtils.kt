package io.weldaria.sdk.utils

/**
 * Converts all numeric characters (0-9) to their Arabic numeral equivalents (٠-٩).
 *
 *
 * @return A new String with all numeric characters replaced by Arabic numerals
 */
internal fun String.formatNumberToArabic(): String {
    val arString = StringBuilder()

    for (i in this.indices) {
        // Only ASCII digits are mapped; signs, commas, dots and any other character pass through
        // unchanged, so "1,250.00" keeps its separators.
        when (this[i]) {
            '0' -> arString.append('٠')
            '1' -> arString.append('١')
            '2' -> arString.append('٢')
            '3' -> arString.append('٣')
            '4' -> arString.append('٤')
            '5' -> arString.append('٥')
            '6' -> arString.append('٦')
            '7' -> arString.append('٧')
            '8' -> arString.append('٨')
            '9' -> arString.append('٩')
            else -> arString.append(this[i])
        }
    }

    return arString.toString()
}
