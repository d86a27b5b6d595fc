package io.weldaria.sdk.utils.enums

import android.view.Gravity

internal enum class VerticalUI(val id: Int) {
    CENTER(1),
    TOP(2),
    BOTTOM(3),
    DEFAULT(4);

    companion object {
        /**
         * DEFAULT and any unknown id keep the bottom-sheet place, Gravity.BOTTOM.
         */
        fun verticalLayoutGravity(id: Int): Int {
            return when (id) {
                CENTER.id -> Gravity.CENTER_VERTICAL
                TOP.id -> Gravity.TOP
                else -> Gravity.BOTTOM
            }
        }
    }
}
