/*
 * Carries the screen placement and the payment texts. The internal constructor keeps callers
 * outside the module from building it directly, and the companion splits one UIPosition into its
 * horizontal and vertical parts.
 */
package io.weldaria.sdk.utils

import io.weldaria.sdk.utils.enums.HorizontalUI
import io.weldaria.sdk.utils.enums.UIPosition
import io.weldaria.sdk.utils.enums.VerticalUI

/**
 * Where the SDK and plugin screens are placed, and the payment texts; sent with every request.
 */
class UIConfiguration internal constructor(
    internal val horizontalUi: HorizontalUI,
    internal val verticalUi: VerticalUI,
    val paymentTextAr: String?,
    val paymentTextEn: String?
) {
    companion object {
        /**
         * TOP, BOTTOM and DEFAULT have no horizontal meaning and map to HorizontalUI.DEFAULT.
         */
        internal fun getHorizontalUI(uiPosition: UIPosition): HorizontalUI = when (uiPosition) {
            UIPosition.CENTER -> HorizontalUI.CENTER
            UIPosition.LEFT -> HorizontalUI.LEFT
            UIPosition.START -> HorizontalUI.START
            UIPosition.RIGHT -> HorizontalUI.RIGHT
            UIPosition.END -> HorizontalUI.END
            else -> HorizontalUI.DEFAULT
        }

        /**
         * CENTER is the only position with a non-default value on both axes; LEFT, RIGHT, START
         * and END fall to VerticalUI.DEFAULT.
         */
        internal fun getVerticalUI(uiPosition: UIPosition): VerticalUI = when (uiPosition) {
            UIPosition.CENTER -> VerticalUI.CENTER
            UIPosition.TOP -> VerticalUI.TOP
            UIPosition.BOTTOM -> VerticalUI.BOTTOM
            else -> VerticalUI.DEFAULT
        }
    }
}
