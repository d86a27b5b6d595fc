package io.weldaria.sdk.utils.enums

/**
 * Sealed, so a when over these cases is exhaustive.
 */
sealed class LogoutFailure {
  object AlreadyLoggedOut : LogoutFailure()

  object GeneralFailure : LogoutFailure()

  object NotInstalled : LogoutFailure()
}
