package io.weldaria.sdk.utils.enums

/**
 * Screen position of the SDK and plugin UI; it maps to one horizontal and one vertical placement.
 */
enum class UIPosition {
    DEFAULT,
    CENTER,
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    START,
    END
}
