/*
 * Checks the RYCOS_F license, reads the body as an FRCreateRequest and hands it straight to the
 * injected V3 issuing function, with no Aplikasa version check.
 */
package com.synezo.rycos

import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo

class FastIssue3RouteHandler(
    private val service: APIService,
    private val issueViaAplikasaV3: suspend (RoutingContext, FRCreateRequest) -> Unit
) {
    suspend operator fun invoke(ctx: RoutingContext) {
        if (!service.checkLicense(ctx.call, LicenseManager.LicenseTier.RYCOS_F, "Fiskalizacja /fastissue3")) return
        val requestFR = ctx.call.receiveNullable<FRCreateRequest>() ?: run {
            // A missing body fails with the same exception type as a body that cannot be
            // converted.
            throw CannotTransformContentToTypeException(typeInfo<FRCreateRequest>().kotlinType!!)
        }
        issueViaAplikasaV3(ctx, requestFR)
    }
}
