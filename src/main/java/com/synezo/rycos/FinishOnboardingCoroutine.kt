/*
 * Reports to the portal that onboarding is complete; runCatching swallows any failure so the
 * caller continues normally.
 */
package com.synezo.rycos

import android.content.Context

internal class FinishOnboardingCoroutine(
  private val appContext: Context
) {
  suspend fun run() {
                runCatching {
                    PortalClient.getInstance(appContext).reportStatus(onboardingComplete = true)
                }
            }
}
