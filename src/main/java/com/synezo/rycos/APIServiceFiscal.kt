package com.synezo.rycos

import com.google.gson.Gson
import io.ktor.server.application.Application
import io.ktor.server.routing.RoutingContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Issues a receipt with createFRAplikasa123 and, when the Aplikasa 123 app could not be reached at
 * all (getsocket code 003, nothing was sent), asks it to start and tries again, up to 3 attempts
 * 1 s apart. A timeout (002) or broken exchange (004) is not retried: the register may already have
 * issued the receipt. Returns what the last attempt returned.
 */
suspend fun APIService.createFRAplikasa123WithRetry(api: Client, loginData: Cashier, requestFR: FRCreateRequest): String {
    var attempt = 1
    while (true) {
        val out = withContext(Dispatchers.IO) { createFRAplikasa123(api, loginData, requestFR) }
        val code = if (out.contains("code")) runCatching { Gson().fromJson(out, ErrorDetails::class.java)?.code }.getOrNull() else null
        if (code != "003" || attempt == 3) return out
        logManager.log("Fiscal", "createFR: Aplikasa unreachable (003), attempt $attempt, starting it and retrying")
        delay(1_000L)
        withContext(Dispatchers.IO) {
            invalidateStartCache()
            startAplikasa123(api)
        }
        attempt++
    }
}

/** The classic /fiscal/issue pipeline (Aplikasa 2.x), for IssueRouteHandler. */
fun APIService.issueViaAplikasaV2Pipeline(): suspend (RoutingContext, FRCreateRequest) -> Unit =
    { ctx, requestFR -> IssueViaAplikasaV2(this)(ctx, requestFR) }

/** The /fiscal/fastissue3 pipeline (Aplikasa 3.x), for IssueRouteHandler and FastIssue3RouteHandler. */
fun APIService.issueViaAplikasaV3Pipeline(application: Application): suspend (RoutingContext, FRCreateRequest) -> Unit =
    { ctx, requestFR -> IssueViaAplikasaV3Handler(this, application).invoke(ctx, requestFR) }
