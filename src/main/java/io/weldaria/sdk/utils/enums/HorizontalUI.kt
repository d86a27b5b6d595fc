/*
 * Maps numeric alignment ids to Android Gravity constants.
 */
package io.weldaria.sdk.utils.enums

import android.view.Gravity

internal enum class HorizontalUI(val id: Int) {
    CENTER(1),
    LEFT(2),
    START(3),
    RIGHT(4),
    END(5),
    DEFAULT(6);

    companion object {
        /**
         * Non-extension form for Java callers; it delegates to the Int extension.
         */
        @JvmName("horizontalLayoutGravityOf")
        fun horizontalLayoutGravity(id: Int): Int = id.horizontalLayoutGravity()

        /**
         * DEFAULT (6) and any unknown id fall back to Gravity.CENTER, so 4 gives RIGHT and 9 gives
         * CENTER.
         */
        fun Int.horizontalLayoutGravity() : Int{
            return when (this) {
                CENTER.id -> Gravity.CENTER
                LEFT.id -> Gravity.LEFT
                START.id -> Gravity.START
                RIGHT.id -> Gravity.RIGHT
                END.id -> Gravity.END
                else -> Gravity.CENTER
            }
        }
    }
}
