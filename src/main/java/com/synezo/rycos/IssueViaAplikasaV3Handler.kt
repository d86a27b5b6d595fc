/*
 * Issues a fiscal receipt on the cash register and returns an FRIssueResponse. The handler starts
 * the register session, then issues the receipt with retries. If either step fails, it responds at
 * once with created=false. On success, a background coroutine captures the PDF and optionally
 * prints. Meanwhile the handler adds the download URL, an optional QR code and a pending print
 * job, may open the QR screen, and responds without waiting for the coroutine.
 */
package com.synezo.rycos

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import io.ktor.server.application.Application
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class IssueViaAplikasaV3Handler(
    private val service: APIService,
    private val application: Application,
) {
    suspend fun invoke(context: RoutingContext, requestFR: FRCreateRequest) {
        // Only a logged copy has the nested authVCR password masked; requestFR itself is
        // unchanged.
        service.logManager.log("Request", "/fiscal/fastissue3 (V3) received: ${requestFR.copy(authVCR = requestFR.authVCR?.copy(password = "****"))}")
        // LONG_OR_DOUBLE parses untyped integral numbers as Long instead of Double.
        val mGson: Gson = GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create()

        val response = FRIssueResponse(false)
        // The token names the receipt PDF in the portal URL and goes to the task as receiptUuid.
        // The job id links the placeholder print result, the task and the QR screen.
        val pdfDownloadToken = UUID.randomUUID().toString()
        val printJobId = UUID.randomUUID().toString()
        // Only an explicit true enables printing; a missing output section or a null flag means
        // false.
        val autoPrint = requestFR.output?.autoPrint == true

        val start123 = startAplikasa123(service.clientApi)
        // Any occurrence of the substring error marks failure. The reply is parsed as
        // Jsonrpc123OutError, then re-read through a JSON tree as FiscalError.
        if (start123.contains("error")) {
            val startError = mGson.fromJson(mGson.toJsonTree(mGson.fromJson(start123, Jsonrpc123OutError::class.java)), FiscalError::class.java)
            response.created = false
            response.errorDescription = startError.error.toString().trim()
            response.error = startError.error
            context.call.respond(response)
            service.logManager.log("Error", "/fiscal/fastissue3: kasa niedostępna: ${startError.error}")
            return
        }

        val ci = AplikasaInfoCache.get(service.clientApi)
        response.issuerNip = ci.nip
        response.cashRegisterId = ci.cashRegisterId
        // Taken when the handler runs, not from the register reply.
        response.receiptDate = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())

        service.cashierAPI.nazwa = "Właściciel"
        // Issues as the owner cashier, using the password from secure preferences or a fixed
        // default when none is stored.
        service.cashierAPI.haslo = service.securePrefs.getValue("aplikasa_owner_password") ?: "0000"

        // The register always gets autoPrint=true, with an empty output section created if needed.
        // The caller's flag stays in autoPrint for the task and the QR screen.
        val outfrcreate = service.createFRAplikasa123WithRetry(service.clientApi, service.cashierAPI, requestFR.copy(output = (requestFR.output ?: FROutputR()).copy(autoPrint = true)))
        // A reply with a top-level "code" member is read as ErrorDetails; any other reply is parsed as an
        // issued receipt.
        if (outfrcreate.replyMember("code") != null) {
            val issueError = mGson.fromJson(outfrcreate, ErrorDetails::class.java)
            response.created = false
            response.errorDescription = issueError.toString().trim()
            response.error = issueError
            context.call.respond(response)
            service.logManager.log("Error", "/fiscal/fastissue3: błąd kasy: $issueError")
            return
        }

        val paragonWy = mGson.fromJson(outfrcreate, ParagonWy::class.java)
        response.created = paragonWy.wystawiony ?: false
        response.receiptNumber = paragonWy.paragonWystawiony?.nrDok
        response.jpkId = paragonWy.paragonWystawiony?.jpkId
        response.grossAmount = paragonWy.paragonWystawiony?.sumaBrutto
        response.currency = paragonWy.paragonWystawiony?.waluta ?: "PLN"
        response.externalRef = requestFR.header?.externalrefFR
        // The cached register id wins; the receipt's unique register number is only a fallback.
        if (response.cashRegisterId == null) {
            response.cashRegisterId = paragonWy.nrUnikatKasy
        }

        val jpkId = response.jpkId
        val receiptNumber = response.receiptNumber

        // Ktor's Application is a CoroutineScope, so the task outlives this request. It shares the
        // response object that is sent below.
        if (response.created) {
            (application as CoroutineScope).launch {
                IssueViaAplikasaV3Task(
                    response = response,
                    printJobId = printJobId,
                    service = service,
                    jpkId = jpkId,
                    gson = mGson,
                    receiptUuid = pdfDownloadToken,
                    receiptNumber = receiptNumber,
                    autoPrint = autoPrint,
                    requestFR = requestFR,
                ).run()
            }
        }

        val pdfUrl = service.fiscalReceiptStorage.portalUrl(pdfDownloadToken)
        response.pdfReceiptUrl = pdfUrl

        // The QR code encodes the portal URL and is produced only on explicit request.
        if (requestFR.output?.returnQrCodeBase64 == true) {
            response.qrCodeBase64 = QRCodeHelper.urlToQRBase64(pdfUrl)
        }

        response.printJob = FRIssuePrintResult(
            jobId = printJobId,
            error = "Pending print capture in background",
        )

        // Shown unless showQrScreen is explicitly false. Amounts are in hundredths, so a gross of
        // 12345 becomes 123,45 PLN.
        if (requestFR.output?.showQrScreen != false) {
            try {
                val gross = response.grossAmount ?: 0L
                val amountStr = String.format("%.2f PLN", BigDecimal.valueOf(gross).divide(BigDecimal("100")).setScale(2, RoundingMode.HALF_UP)).replace('.', ',')
                val vatStr = String.format("%.2f PLN", BigDecimal.valueOf(paragonWy.paragonWystawiony?.sumaPtu ?: 0L).divide(BigDecimal("100")).setScale(2, RoundingMode.HALF_UP)).replace('.', ',')

                val intent = Intent(service, ReceiptQRActivity::class.java).apply {
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("qrUrl", response.pdfReceiptUrl ?: "")
                    putExtra("qrCodeBase64", response.qrCodeBase64)
                    putExtra("receiptNumber", response.receiptNumber)
                    putExtra("amountFormat", amountStr)
                    putExtra("vatAmountFormat", vatStr)
                    putExtra("issuerNip", response.issuerNip)
                    putExtra("cashRegisterId", response.cashRegisterId)
                    putExtra("receiptDate", response.receiptDate)
                    putExtra("jpkId", response.jpkId)
                    putExtra("externalRef", response.externalRef)
                    putExtra("autoPrint", autoPrint)
                    putExtra("jobId", printJobId)
                    putExtra("qrDisplaySeconds", requestFR.output?.qrDisplaySeconds ?: 30)
                }
                // A failure here is only logged, and the HTTP reply still goes out.
                service.startActivity(intent)
            } catch (e: Exception) {
                service.logManager.log("Error", "/fiscal/fastissue3: QR screen error: ${e.message}")
            }
        }

        // Also reached when created is false without an error code; in that case no task was
        // launched.
        context.call.respond(response)
        service.logManager.log("Response", "/fiscal/fastissue3 sent: receipt=${response.receiptNumber}, printed=pending")
    }
}
