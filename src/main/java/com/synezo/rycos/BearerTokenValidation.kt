package com.synezo.rycos

import io.ktor.server.auth.BearerTokenCredential
import io.ktor.server.auth.UserIdPrincipal

/** Accepts only the API token (setting `api.token`); any other token is rejected. */
internal fun validateBearerToken(credential: BearerTokenCredential): UserIdPrincipal? =
    if (credential.token == AppSettings.get("api.token", "YOUR_API_TOKEN")) UserIdPrincipal("local-client") else null
