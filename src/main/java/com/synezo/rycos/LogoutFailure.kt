package com.synezo.rycos

/**
 * Sealed, so a when over these two cases is exhaustive.
 */
sealed class LogoutFailure {
  object AlreadyLoggedOut : LogoutFailure()

  object GeneralFailure : LogoutFailure()
}
