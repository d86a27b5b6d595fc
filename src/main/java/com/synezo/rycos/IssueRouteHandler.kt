/*
 * Checks the RYCOS_F license, reads an FRCreateRequest, asks AplikasaVersionCache which Aplikasa
 * version is present and passes the request to the injected V3 or V2 issuing function. Only V3
 * picks the V3 function; any other version or a failed lookup picks V2.
 */
package com.synezo.rycos

import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo

class IssueRouteHandler(
    private val service: APIService,
    private val issueViaAplikasaV3: suspend (RoutingContext, FRCreateRequest) -> Unit,
    private val issueViaAplikasaV2: suspend (RoutingContext, FRCreateRequest) -> Unit
) {
    suspend operator fun invoke(ctx: RoutingContext) {
        // A failed license check ends the handler before the body is read, so neither pipeline
        // runs.
        if (!service.checkLicense(ctx.call, LicenseManager.LicenseTier.RYCOS_F, "Fiskalizacja /issue")) return
        val requestFR = ctx.call.receiveNullable<FRCreateRequest>() ?: run {
            throw CannotTransformContentToTypeException(typeInfo<FRCreateRequest>().kotlinType!!)
        }
        // Fall back to the classic pipeline when the version cannot be determined
        val aplikasaVer = try {
            // Any exception from the cache lookup counts as V2, not only an unknown version.
            AplikasaVersionCache.get()
        } catch (_: Exception) {
            AplikasaVersion.V2
        }
        if (aplikasaVer == AplikasaVersion.V3) {
            service.logManager.log("Fiscal", "/fiscal/issue → Aplikasa 3.0 wykryta: używam pipeline fastissue3")
            issueViaAplikasaV3(ctx, requestFR)
        } else {
            service.logManager.log("Fiscal", "/fiscal/issue → Aplikasa 2.0: pipeline klasyczny")
            issueViaAplikasaV2(ctx, requestFR)
        }
    }
}
