package com.synezo.rycos

import android.content.Context
import android.view.MotionEvent
import android.view.View

/**
 * Laid over other views, it swallows every touch so nothing beneath reacts.
 */
class TouchBlockingOverlay(context: Context) : View(context) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Return true to consume the event and prevent further propagation
        return true
    }

}
