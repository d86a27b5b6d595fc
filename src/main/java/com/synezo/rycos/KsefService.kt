package com.synezo.rycos

import com.synezo.rycos.ksef.api.StatusWysykiIUPOApi
import com.synezo.rycos.ksef.api.TokenyKSeFApi
import com.synezo.rycos.ksef.api.UzyskiwanieDostpuApi
import com.synezo.rycos.ksef.api.WysykaInteraktywnaApi
import com.synezo.rycos.ksef.model.AuthenticationContextIdentifier
import com.synezo.rycos.ksef.model.AuthenticationContextIdentifierType
import com.synezo.rycos.ksef.model.AuthenticationTokenStatus
import com.synezo.rycos.ksef.model.EncryptionInfo
import com.synezo.rycos.ksef.model.FormCode
import com.synezo.rycos.ksef.model.InitTokenAuthenticationRequest
import com.synezo.rycos.ksef.model.OpenOnlineSessionRequest
import com.synezo.rycos.ksef.model.PublicKeyCertificate
import com.synezo.rycos.ksef.model.PublicKeyCertificateUsage
import com.synezo.rycos.ksef.model.SendInvoiceRequest
import com.synezo.rycos.ksef.model.SessionInvoiceStatusResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.SecretKey
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import org.openapitools.client.infrastructure.ApiClient
import org.openapitools.client.infrastructure.HttpResponse

/**
 * KSeF 2.0 client used by the /ksef routes: token login, one online session, invoice send, status,
 * UPO and token status. Goes through the generated API classes (com.synezo.rycos.ksef.api); the
 * public key certificates and the "terminate current auth session" call, which they lack, go direct.
 * The API root is `<environment.baseUrl>/v2` (KsefEnvironment; setting `rycos.ksef.baseUrl`).
 * One instance holds one login and one session at a time; it is not shared between requests.
 */
class KsefService(private val environment: KsefEnvironment = KsefEnvironment.DEMO) {

    /** Result of sendInvoiceWithUpo; ksefNumber is null unless KSeF accepted the invoice. */
    data class SendResult(
        val sessionReferenceNumber: String,
        val invoiceReferenceNumber: String,
        val ksefNumber: String?,
        val upoXml: String?,
        val upoReferenceNumber: String?,
        val statusCode: Int?,
        val statusDescription: String?,
        val statusDetails: List<String>?
    )

    /** Result of checkTokenStatus; valid means KSeF accepted the token and reports it active. */
    data class TokenCheckResult(
        val valid: Boolean,
        val referenceNumber: String? = null,
        val status: String? = null,
        val description: String? = null,
        val creationTimestamp: String? = null,
        val expirationTimestamp: String? = null,
        val authorisedNip: String? = null,
        val requestedPermissions: List<String>? = null,
        val hasInvoiceWritePermission: Boolean = false,
        val error: String? = null
    )

    private val apiRoot = environment.baseUrl.trimEnd('/') + "/v2"
    private val engine: HttpClientEngine = sharedEngine

    private val authApi = UzyskiwanieDostpuApi(apiRoot, engine)
    private val onlineApi = WysykaInteraktywnaApi(apiRoot, engine)
    private val statusApi = StatusWysykiIUPOApi(apiRoot, engine)
    private val tokensApi = TokenyKSeFApi(apiRoot, engine)
    private val http by lazy { HttpClient(engine) { install(ContentNegotiation) { json(ApiClient.JSON_DEFAULT) } } }

    /** Base64 DER certificates from /security/public-key-certificates, one per usage. */
    private var tokenEncryptionCertificate: String? = null
    private var symmetricKeyCertificate: String? = null

    private var accessToken: String? = null
    private var sessionReferenceNumber: String? = null
    private var sessionKey: Pair<SecretKey, ByteArray>? = null

    /** Fetches the Ministry's public key certificates; throws when they can't be had. */
    suspend fun fetchPublicKeys() {
        val response = http.get("$apiRoot/security/public-key-certificates")
        if (!response.status.isSuccess()) {
            throw IllegalStateException("KSeF public keys: HTTP ${response.status.value} ${response.bodyAsText().take(200)}")
        }
        val certificates: List<PublicKeyCertificate> = response.body()
        val now = Clock.System.now()
        fun pick(usage: PublicKeyCertificateUsage): String {
            val candidates = certificates.filter { usage in it.usage }
            val chosen = candidates.filter { it.validFrom <= now && now <= it.validTo }.maxByOrNull { it.validFrom }
                ?: candidates.maxByOrNull { it.validTo }
                ?: throw IllegalStateException("KSeF returned no certificate for $usage")
            return Base64.getEncoder().encodeToString(chosen.certificate)
        }
        tokenEncryptionCertificate = pick(PublicKeyCertificateUsage.KsefTokenEncryption)
        symmetricKeyCertificate = pick(PublicKeyCertificateUsage.SymmetricKeyEncryption)
    }

    /**
     * Authenticates in the context of NIP [identifier] with a KSeF token: challenge, encrypted token,
     * wait for the authentication to finish, redeem. Returns the access token, or null when KSeF
     * refuses.
     */
    suspend fun loginWithToken(identifier: String, token: String): String? {
        if (tokenEncryptionCertificate == null) fetchPublicKeys()
        val challengeResponse = authApi.authChallengePost()
        if (!challengeResponse.success) return null
        val challenge = challengeResponse.body()

        val encryptedToken = KsefCryptoHelper.encryptKsefToken(
            token, Instant.fromEpochMilliseconds(challenge.timestampMs), tokenEncryptionCertificate!!
        )
        val initResponse = authApi.authKsefTokenPost(
            InitTokenAuthenticationRequest(
                challenge = challenge.challenge,
                contextIdentifier = AuthenticationContextIdentifier(AuthenticationContextIdentifierType.Nip, identifier),
                encryptedToken = Base64.getDecoder().decode(encryptedToken)
            )
        )
        if (!initResponse.success) return null
        val init = initResponse.body()

        // The authentication token only serves the status polls and the redeem call.
        authApi.setBearerToken(init.authenticationToken.token)
        var statusCode = IN_PROGRESS
        for (attempt in 1..AUTH_MAX_POLLS) {
            val statusResponse = authApi.authReferenceNumberGet(init.referenceNumber)
            if (!statusResponse.success) return null
            statusCode = statusResponse.body().status.code
            if (statusCode != IN_PROGRESS) break
            delay(POLL_INTERVAL_MS)
        }
        if (statusCode != SUCCESS) return null

        val redeemResponse = authApi.authTokenRedeemPost()
        if (!redeemResponse.success) return null
        val access = redeemResponse.body().accessToken.token
        accessToken = access
        return access
    }

    /**
     * Opens an online session for FA (3) invoices with a fresh AES-256 key, encrypted for KSeF.
     * Returns the session reference number, or null when not logged in or KSeF refuses.
     */
    suspend fun openOnlineSession(): String? {
        val token = accessToken ?: return null
        if (symmetricKeyCertificate == null) fetchPublicKeys()
        val (key, iv) = KsefCryptoHelper.generateAesKey()
        val encryptedKey = KsefCryptoHelper.encryptSymmetricKey(key, symmetricKeyCertificate!!)
        onlineApi.setBearerToken(token)
        val response = onlineApi.sessionsOnlinePost(
            OpenOnlineSessionRequest(
                formCode = FormCode(systemCode = "FA (3)", schemaVersion = "1-0E", value = "FA"),
                encryption = EncryptionInfo(Base64.getDecoder().decode(encryptedKey), iv)
            )
        )
        if (!response.success) return null
        val reference = response.body().referenceNumber
        sessionReferenceNumber = reference
        sessionKey = key to iv
        return reference
    }

    /**
     * Sends one invoice in the open session and waits (bounded) until KSeF has processed it. Then
     * closes the session; with [waitForUpo], an accepted invoice's UPO is fetched and the session's
     * UPO reference waited for. Returns null when there is no session or KSeF refuses the send.
     */
    suspend fun sendInvoiceWithUpo(invoiceXml: String, waitForUpo: Boolean): SendResult? {
        val token = accessToken ?: return null
        val sessionRef = sessionReferenceNumber ?: return null
        val (key, iv) = sessionKey ?: return null

        val invoiceBytes = invoiceXml.toByteArray(Charsets.UTF_8)
        val encrypted = Base64.getDecoder().decode(KsefCryptoHelper.encryptWithAes(invoiceXml, key, iv))
        onlineApi.setBearerToken(token)
        val sendResponse = onlineApi.sessionsOnlineReferenceNumberInvoicesPost(
            sessionRef,
            SendInvoiceRequest(
                invoiceHash = sha256(invoiceBytes),
                invoiceSize = invoiceBytes.size.toLong(),
                encryptedInvoiceHash = sha256(encrypted),
                encryptedInvoiceSize = encrypted.size.toLong(),
                encryptedInvoiceContent = encrypted,
                offlineMode = false
            )
        )
        if (!sendResponse.success) return null
        val invoiceRef = sendResponse.body().referenceNumber

        statusApi.setBearerToken(token)
        var status: SessionInvoiceStatusResponse? = null
        for (attempt in 1..INVOICE_MAX_POLLS) {
            val statusResponse = statusApi.sessionsReferenceNumberInvoicesInvoiceReferenceNumberGet(sessionRef, invoiceRef)
            if (statusResponse.success) {
                status = statusResponse.body()
                if (status.status.code !in PROCESSING_CODES) break
            }
            delay(POLL_INTERVAL_MS)
        }
        val finalStatus = status
        val ksefNumber = if (finalStatus != null && finalStatus.status.code == SUCCESS) finalStatus.ksefNumber else null

        var upoXml: String? = null
        if (waitForUpo && ksefNumber != null) {
            val upoResponse = statusApi.sessionsReferenceNumberInvoicesInvoiceReferenceNumberUpoGet(sessionRef, invoiceRef)
            if (upoResponse.success) upoXml = upoResponse.body()
        }

        // One invoice per session: close it so KSeF issues the session UPO.
        val closed = onlineApi.sessionsOnlineReferenceNumberClosePost(sessionRef).success
        sessionReferenceNumber = null
        sessionKey = null

        var upoReferenceNumber: String? = null
        if (waitForUpo && closed && ksefNumber != null) {
            for (attempt in 1..SESSION_MAX_POLLS) {
                val sessionResponse = statusApi.sessionsReferenceNumberGet(sessionRef)
                if (sessionResponse.success) {
                    val session = sessionResponse.body()
                    upoReferenceNumber = session.upo?.pages?.firstOrNull()?.referenceNumber
                    if (upoReferenceNumber != null || session.status.code !in SESSION_PENDING_CODES) break
                }
                delay(POLL_INTERVAL_MS)
            }
        }

        return SendResult(
            sessionReferenceNumber = sessionRef,
            invoiceReferenceNumber = invoiceRef,
            ksefNumber = ksefNumber,
            upoXml = upoXml,
            upoReferenceNumber = upoReferenceNumber,
            statusCode = finalStatus?.status?.code,
            statusDescription = finalStatus?.status?.description,
            statusDetails = finalStatus?.status?.details
        )
    }

    /**
     * Status of one invoice in a session, read with [accessToken]; null when KSeF doesn't answer it.
     * Keys: statusCode, statusDescription, ksefNumber, invoiceNumber, acquisitionDate,
     * upoDownloadUrl, referenceNumber, sessionReferenceNumber.
     */
    suspend fun getInvoiceStatus(sessionRef: String, invoiceRef: String, accessToken: String): Map<String, Any?>? {
        statusApi.setBearerToken(accessToken)
        val response = statusApi.sessionsReferenceNumberInvoicesInvoiceReferenceNumberGet(sessionRef, invoiceRef)
        if (!response.success) return null
        val status = response.body()
        return mapOf(
            "statusCode" to status.status.code,
            "statusDescription" to status.status.description,
            "ksefNumber" to status.ksefNumber,
            "invoiceNumber" to status.invoiceNumber,
            "acquisitionDate" to status.acquisitionDate?.toString(),
            "upoDownloadUrl" to status.upoDownloadUrl?.toString(),
            "referenceNumber" to status.referenceNumber,
            "sessionReferenceNumber" to sessionRef
        )
    }

    /**
     * Logs in with [token] for NIP [identifier], fetches the UPO of one invoice and logs out.
     * Returns the UPO XML Base64-encoded, or a text starting with "Error:".
     */
    suspend fun getUpo(sessionRef: String, invoiceRef: String, identifier: String, token: String): String? {
        return try {
            val access = loginWithToken(identifier, token) ?: return "Error: KSeF authentication failed"
            statusApi.setBearerToken(access)
            val response = statusApi.sessionsReferenceNumberInvoicesInvoiceReferenceNumberUpoGet(sessionRef, invoiceRef)
            if (response.success) {
                Base64.getEncoder().encodeToString(response.body().toByteArray(Charsets.UTF_8))
            } else {
                "Error: KSeF answered HTTP ${response.status}: ${errorText(response)}"
            }
        } catch (e: Exception) {
            "Error: ${e.message}"
        } finally {
            runCatching { terminateAuthSession() }
        }
    }

    /**
     * Logs in with [token] for NIP [identifier] and reads the token's own record
     * (GET /tokens/{reference}, the reference being the part before the first "|"), then logs out.
     */
    suspend fun checkTokenStatus(identifier: String, token: String): TokenCheckResult {
        return try {
            val access = loginWithToken(identifier, token)
                ?: return TokenCheckResult(valid = false, error = "KSeF authentication failed")
            val reference = token.trim().substringBefore('|')
            tokensApi.setBearerToken(access)
            val response = tokensApi.tokensReferenceNumberGet(reference)
            if (!response.success) {
                return TokenCheckResult(
                    valid = false,
                    referenceNumber = reference,
                    error = "Token status unavailable: HTTP ${response.status}: ${errorText(response)}"
                )
            }
            val info = response.body()
            val permissions = info.requestedPermissions.map { it.value }
            TokenCheckResult(
                valid = info.status == AuthenticationTokenStatus.Active,
                referenceNumber = info.referenceNumber,
                status = info.status.value,
                description = info.description,
                creationTimestamp = info.dateCreated.toString(),
                expirationTimestamp = null,
                authorisedNip = info.contextIdentifier.value,
                requestedPermissions = permissions,
                hasInvoiceWritePermission = "InvoiceWrite" in permissions,
                error = if (info.status == AuthenticationTokenStatus.Active) null else "Token status: ${info.status.value}"
            )
        } catch (e: Exception) {
            TokenCheckResult(valid = false, error = e.message)
        } finally {
            runCatching { terminateAuthSession() }
        }
    }

    /** Ends the current authentication session (DELETE /auth/sessions/current); no-op when not logged in. */
    suspend fun terminateAuthSession() {
        val token = accessToken ?: return
        accessToken = null
        val response = http.delete("$apiRoot/auth/sessions/current") { bearerAuth(token) }
        if (!response.status.isSuccess()) {
            throw IllegalStateException("KSeF session termination: HTTP ${response.status.value}")
        }
    }

    private fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

    private suspend fun errorText(response: HttpResponse<*>): String =
        runCatching { response.response.bodyAsText().take(300) }.getOrDefault("")

    companion object {
        /** One OkHttp engine (threads, connection pool) for all instances, as each request builds its own service. */
        private val sharedEngine: HttpClientEngine by lazy { OkHttp.create() }
        private const val IN_PROGRESS = 100
        private const val SUCCESS = 200
        /** Invoice codes while KSeF is still processing (100 received, 150 processing). */
        private val PROCESSING_CODES = setOf(100, 150)
        /** Session codes before its UPO exists (100 open, 170 closed and being processed). */
        private val SESSION_PENDING_CODES = setOf(100, 170)
        private const val POLL_INTERVAL_MS = 500L
        private const val AUTH_MAX_POLLS = 40
        private const val INVOICE_MAX_POLLS = 60
        private const val SESSION_MAX_POLLS = 40
    }
}
