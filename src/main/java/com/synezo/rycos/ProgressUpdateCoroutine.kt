/*
 * Applies one progress value to a ProgressBar, which clamps it to its range.
 */
package com.synezo.rycos

import android.widget.ProgressBar

internal class ProgressUpdateCoroutine(
  private val progressBar: ProgressBar,
  private val progress: Int
) {
  fun run() {
          progressBar.progress = progress
      }
}
