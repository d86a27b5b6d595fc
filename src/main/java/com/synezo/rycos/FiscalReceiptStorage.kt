/*
 * Sends fiscal receipt and report PDFs, their metadata records and print-job files to the portal's
 * HTTP API, using the device's pairing token as a bearer credential. Every network call reads the
 * token and portal base at call time and runs a blocking request through one shared OkHttp client.
 * Exceptions from request building and I/O are caught and turned into error strings, false or
 * null. Receipts and reports follow the same order: the PDF is uploaded under a UUID first, and
 * the metadata record is posted only if that upload succeeded. Receipt storage paths are built
 * locally from the current year, month and UUID.
 */
package com.synezo.rycos

import android.content.Context
import android.util.Log
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.io.use
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles uploading fiscal receipts to the portal.
 * Uses the device-pairing token for both PDF upload and DB record creation.
 */
class FiscalReceiptStorage(private val context: Context) {

    companion object {
        private const val TAG = "FiscalReceiptStorage"
    }

    /**
     * Read once when the object is built, so a later settings change is not seen by portalUrl. The
     * trailing slash is trimmed because portalUrl adds its own.
     */
    private val receiptPortalBase: String = AppSettings.get("receipts.url", "https://receipts.example/123papi/receipts/").trimEnd('/')

    /**
     * Unlike receiptPortalBase, this is re-read from settings on every access. Trimming the
     * trailing slash keeps the joined API paths from getting a double slash.
     */
    private val portalBase: String
        get() = AppSettings.get("portal.url", "https://portal.example").trimEnd('/')

    /**
     * Fetched fresh on each use. Null means the device is not paired, and each request method then
     * returns its not-paired result before making any network call.
     */
    private val token: String?
        get() = PortalClient.getInstance(context).deviceToken

    /**
     * One client is shared by all calls. execute() on it blocks the calling thread, so these
     * methods must run off the Android main thread, and a read can wait up to 60 seconds.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Uses predefinedUuid when given so the caller knows the id in advance; otherwise it makes a
     * random UUID. The record is inserted only after the PDF upload succeeds. The result sets
     * error for a PDF failure and dbError for a record failure, so callers can tell whether the
     * file already exists on the portal.
     */
    fun uploadAndSave(pdfBytes: ByteArray, deviceId: String, meta: ReceiptMeta, predefinedUuid: String? = null): UploadResult {
        val id = predefinedUuid ?: UUID.randomUUID().toString()

        val pdfError = uploadPdf(id, pdfBytes)
        if (pdfError != null) {
            Log.e(TAG, "$portalBase - PDF upload failed: $pdfError")
            // pdfPath is still filled in here, although nothing was stored under it.
            return UploadResult(uuid = id, pdfPath = pdfPathFor(id), error = pdfError)
        }
        Log.d(TAG, "PDF uploaded: ${pdfPathFor(id)}")

        val dbError = insertRecord(id, pdfPathFor(id), deviceId, meta)
        if (dbError != null) {
            Log.w(TAG, "DB insert failed (PDF uploaded OK): $dbError")
            return UploadResult(uuid = id, pdfPath = pdfPathFor(id), dbError = dbError)
        }

        Log.d(TAG, "Receipt record saved: id=$id")
        return UploadResult(uuid = id, pdfPath = pdfPathFor(id))
    }

    /**
     * Builds the viewing link from the base read at construction, e.g. id abc becomes base/abc. No
     * request is made.
     */
    fun portalUrl(uuid: String) = "$receiptPortalBase/$uuid"

    /**
     * Generates a UUID for the report, uploads the PDF via the portal API,
     * then creates the report record. Returns the assigned id and storage path.
     */
    internal fun uploadReport(pdfBytes: ByteArray, meta: ReportMeta): ReportUploadResult {
        // Report ids are always freshly generated; unlike receipts, there is no caller-supplied
        // UUID.
        val id = UUID.randomUUID().toString()
        val pdf = uploadReportPdf(id, pdfBytes)
        if (pdf.error != null) {
            Log.e(TAG, "Report PDF upload failed: ${pdf.error}")
            return ReportUploadResult(uuid = id, error = pdf.error)
        }
        Log.d(TAG, "Report PDF uploaded: ${pdf.pdfPath} (${pdf.sizeBytes}" + "")

        // A record failure does not discard the upload details: the result still carries path,
        // size and hash alongside dbError.
        val dbError = insertReportRecord(id, pdf, meta)
        if (dbError != null) {
            Log.w(TAG, "Report DB insert failed (PDF uploaded OK): $dbError")
        }
        return ReportUploadResult(
            uuid = id,
            pdfPath = pdf.pdfPath,
            sizeBytes = pdf.sizeBytes,
            sha256 = pdf.sha256,
            dbError = dbError,
        )
    }

    /**
     * Outcome of the report PDF upload: either error is set, or the fields echoed by the server
     * are filled.
     */
    private data class ReportPdfUpload(
        val pdfPath: String? = null,
        val sizeBytes: Int? = null,
        val sha256: String? = null,
        val error: String? = null,
    )

    private fun uploadReportPdf(id: String, pdfBytes: ByteArray): ReportPdfUpload {
        val tok = token ?: return ReportPdfUpload(error = "Urządzenie nie jest sparowane z portalem")
        return try {
            val body = pdfBytes.toRequestBody("application/pdf".toMediaType())
            val request = Request.Builder()
                .url("$portalBase/api/v1/fiscal/report/$id/pdf")
                .addHeader("Authorization", "Bearer $tok")
                .post(body)
                .build()
            // use closes the response on every path, including the early return from inside the
            // lambda.
            http.newCall(request).execute().use { resp ->
                val bodyText = resp.body?.string()
                if (!resp.isSuccessful) {
                    return ReportPdfUpload(error = "HTTP ${resp.code}: ${bodyText ?: "no body"}")
                }
                // A reply that is not valid JSON becomes an empty object, so a successful upload
                // with an unparsable reply still yields a result with null path and hash and the
                // local size.
                val json = try { JSONObject(bodyText ?: "{}") } catch (_: Exception) { JSONObject() }
                // Blank strings become null, and a missing pdf_size_bytes falls back to the local
                // length. For example, a 2048-byte PDF with reply {"pdf_path":"p"} gives path p,
                // size 2048 and sha256 null.
                ReportPdfUpload(
                    pdfPath = json.optString("pdf_path").takeIf { it.isNotBlank() },
                    sizeBytes = if (json.has("pdf_size_bytes")) json.optInt("pdf_size_bytes") else pdfBytes.size,
                    sha256 = json.optString("pdf_sha256").takeIf { it.isNotBlank() },
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "uploadReportPdf exception", e)
            ReportPdfUpload(error = e.message ?: "Unknown upload error")
        }
    }

    /**
     * Posts the report row and returns null on success or an error string. Nullable fields are
     * sent only when set, so absent metadata is left out of the JSON rather than sent as null.
     */
    private fun insertReportRecord(id: String, pdf: ReportPdfUpload, meta: ReportMeta): String? {
        val tok = token ?: return "Urządzenie nie jest sparowane z portalem"
        return try {
            val json = JSONObject().apply {
                put("", id)
                put("kind", meta.kind)
                pdf.pdfPath?.let { put("pdf_path", it) }
                pdf.sizeBytes?.let { put("pdf_size_bytes", it) }
                pdf.sha256?.let { put("pdf_sha256", it) }
                meta.jpkId?.let { put("", it) }
                meta.reportDate?.let { put("report_date", it) }
                meta.remainingReports?.let { put("remaining_reports", it) }
                meta.periodFrom?.let { put("period_from", it) }
                meta.periodTo?.let { put("period_to", it) }
                meta.aggregate?.let { put("aggregate", it) }
                meta.cashRegisterId?.let { put("cash_register_id", it) }
                meta.issuerNip?.let { put("issuer_nip", it) }
                meta.externalRef?.let { put("external_ref", it) }
                // rawResponse is embedded as a JSON object when it parses. Otherwise it is wrapped
                // as a string under raw, cut to its first 4000 characters.
                meta.rawResponse?.let { put("raw_response", try { JSONObject(it) } catch (_: Exception) { JSONObject().put("raw", it.take(4000)) }) }
            }
            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("$portalBase/api/v1/fiscal/report")
                .addHeader("Authorization", "Bearer $tok")
                .post(body)
                .build()
            http.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) null else "HTTP ${resp.code}: ${resp.body?.string() ?: "no body"}"
            }
        } catch (e: Exception) {
            Log.e(TAG, "insertReportRecord exception", e)
            e.message ?: "Unknown DB error"
        }
    }

    /**
     * Derived from the device's current date, not returned by the server: id abc in July of year
     * YYYY gives YYYY/07/abc.pdf. Each call reads the clock again.
     */
    private fun pdfPathFor(id: String): String {
        val yearMonth = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM"))
        return "$yearMonth/$id.pdf"
    }

    /**
     * Returns null on success, otherwise a message with the HTTP code and response body, or the
     * exception text.
     */
    private fun uploadPdf(id: String, pdfBytes: ByteArray): String? {
        val tok = token ?: return "Urządzenie nie jest sparowane z portalem"
        return try {
            val body = pdfBytes.toRequestBody("application/pdf".toMediaType())
            val request = Request.Builder()
                .url("$portalBase/api/v1/fiscal/receipt/$id/pdf")
                .addHeader("Authorization", "Bearer $tok")
                .post(body)
                .build()
            http.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) null else "HTTP ${resp.code}: ${resp.body?.string() ?: "no body"}"
            }
        } catch (e: Exception) {
            Log.e(TAG, "uploadPdf exception", e)
            e.message ?: "Unknown upload error"
        }
    }

    /**
     * Uploads a .prn print job file to the portal.
     * Returns true on success, false on failure.
     */
    fun uploadPrn(jobId: String, prnBytes: ByteArray): Boolean {
        // Failures are only logged, so callers get false with no reason.
        val tok = token
        if (tok == null) { Log.w(TAG, "uploadPrn: urządzenie nie jest sparowane z portalem"); return false }
        return try {
            val body = prnBytes.toRequestBody("application/octet-stream".toMediaType())
            val request = Request.Builder()
                .url(portalBase + "" + jobId)
                .addHeader("Authorization", "Bearer $tok")
                .post(body)
                .build()
            http.newCall(request).execute().use { resp ->
                val ok = resp.isSuccessful
                if (ok) Log.d(TAG, ".prn uploaded: $jobId (${prnBytes.size}" + "")
                else Log.w(TAG, "uploadPrn failed: HTTP ${resp.code}: ${resp.body?.string()}")
                ok
            }
        } catch (e: Exception) {
            Log.e(TAG, "uploadPrn exception", e)
            false
        }
    }

    /**
     * Downloads a .prn print job from the portal.
     * Returns the file bytes on success, null on failure.
     */
    fun downloadPrn(jobId: String): ByteArray? {
        // Any failure yields null, so the result alone cannot tell apart not paired, an HTTP
        // error, an empty body or an exception; only the logs show which.
        val tok = token
        if (tok == null) { Log.w(TAG, "downloadPrn: urządzenie nie jest sparowane z portalem"); return null }
        return try {
            val request = Request.Builder()
                .url(portalBase + "" + jobId)
                .addHeader("Authorization", "Bearer $tok")
                .get()
                .build()
            http.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) {
                    val bytes = resp.body?.bytes()
                    // A successful response with an empty or missing body counts as a failure and
                    // yields null.
                    if (bytes != null && bytes.isNotEmpty()) {
                        Log.d(TAG, "downloadPrn OK: $jobId (${bytes.size}" + "")
                        bytes
                    } else {
                        Log.w(TAG, "downloadPrn: pusta odpowiedź dla job $jobId")
                        null
                    }
                } else {
                    Log.w(TAG, "downloadPrn failed: HTTP ${resp.code}" + "" + jobId)
                    null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "downloadPrn exception", e)
            null
        }
    }

    /**
     * Stores a /fiscal/fastissue receipt under [receiptUuid] (the id behind portalUrl): uploads its PDF,
     * then posts the text lines read from it. Returns null on success, else the error.
     */
    fun saveContentItems(receiptUuid: String, contentItems: List<String>?, pdfBytes: ByteArray): String? {
        // A PDF upload error is returned as is, and the content lines are then not posted.
        uploadPdf(receiptUuid, pdfBytes)?.let { return it }
        val tok = token ?: return "Urządzenie nie jest sparowane z portalem"
        return try {
            val json = JSONObject().apply {
                // The path is computed the same way as in uploadAndSave, from the id and the
                // current year and month.
                put("pdf_path", pdfPathFor(receiptUuid))
                // A null list is sent as an empty array rather than left out.
                put("content_items", JSONArray(contentItems ?: emptyList<String>()))
            }
            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("$portalBase/api/v1/fiscal/receipt/$receiptUuid/content")
                .addHeader("Authorization", "Bearer $tok")
                .post(body)
                .build()
            http.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) null else "HTTP ${resp.code}: ${resp.body?.string() ?: "no body"}"
            }
        } catch (e: Exception) {
            Log.e(TAG, "saveContentItems exception", e)
            e.message ?: "Unknown DB error"
        }
    }

    /** Stores the print job UUID back onto the receipt row. */
    fun updatePrintJobId(receiptUuid: String, printJobId: String): String? {
        // Returns null on success or an error string; the JSON body holds only print_job_id.
        val tok = token ?: return "Urządzenie nie jest sparowane z portalem"
        return try {
            val json = JSONObject().apply {
                put("print_job_id", printJobId)
            }
            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("$portalBase/api/v1/fiscal/receipt/$receiptUuid/print-job")
                .addHeader("Authorization", "Bearer $tok")
                .post(body)
                .build()
            http.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) { Log.d(TAG, "print_job_id updated for receipt $receiptUuid"); null }
                else "HTTP ${resp.code}: ${resp.body?.string() ?: "no body"}"
            }
        } catch (e: Exception) {
            Log.e(TAG, "updatePrintJobId exception", e)
            e.message ?: "Unknown DB error"
        }
    }

    /**
     * Posts the receipt row. device_id and pdf_path are always present, while each nullable
     * ReceiptMeta field is included only when set.
     */
    private fun insertRecord(id: String, pdfPath: String, deviceId: String, meta: ReceiptMeta): String? {
        val tok = token ?: return "Urządzenie nie jest sparowane z portalem"
        return try {
            val json = JSONObject().apply {
                put("", id)
                put("device_id", deviceId)
                put("pdf_path", pdfPath)
                meta.receiptNumber?.let { put("receipt_number", it) }
                meta.jpkId?.let { put("", it) }
                meta.grossAmount?.let { put("gross_amount", it) }
                meta.currency?.let { put("currency", it) }
                meta.customerNip?.let { put("customer_nip", it) }
                meta.externalRef?.let { put("external_ref", it) }
                meta.cashRegisterId?.let { put("cash_register_id", it) }
                meta.issuerNip?.let { put("issuer_nip", it) }
                meta.receiptDate?.let { put("receipt_date", it) }
                meta.printJobId?.let { put("print_job_id", it) }
            }
            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("$portalBase/api/v1/fiscal/receipt")
                .addHeader("Authorization", "Bearer $tok")
                .post(body)
                .build()
            http.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) null else "HTTP ${resp.code}: ${resp.body?.string() ?: "no body"}"
            }
        } catch (e: Exception) {
            Log.e(TAG, "insertRecord exception", e)
            e.message ?: "Unknown DB error"
        }
    }
}
