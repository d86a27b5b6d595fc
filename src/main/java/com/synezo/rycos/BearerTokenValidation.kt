package com.synezo.rycos

import io.ktor.server.auth.BearerTokenCredential
import io.ktor.server.auth.UserIdPrincipal

/** Accepts only the fixed API token; any other token is rejected. */
internal fun validateBearerToken(credential: BearerTokenCredential): UserIdPrincipal? =
    if (credential.token == "YOUR_API_TOKEN") UserIdPrincipal("local-client") else null
