/*
 * Exercises app links, app install, the TLS LAN connector and the chat routes of a running
 * APIService, each against a local stub. beforeService installs a key store stub, fixes the device
 * ID and a managed serial number, registers the link integrator's client secret with the portal,
 * points updates at a download stub and reserves the LAN port. Links are opened as VIEW intents
 * from the application. pumpUntil keeps the activity manager stub running until a callback, a
 * toast or an activity change shows the outcome. The LAN test reaches the service's TLS port both
 * through LanCommandClient, using a certificate fingerprint, and through a plain HTTPS connection.
 */
package com.synezo.rycos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.synezo.rycos.stubs.ActivityManagerStub
import com.synezo.rycos.stubs.AndroidKeyStoreStub
import com.synezo.rycos.stubs.AppLinkIntegratorStub
import com.synezo.rycos.stubs.Aplikasa123Stub
import com.synezo.rycos.stubs.install
import com.synezo.rycos.stubs.DataWedgeStub
import com.synezo.rycos.stubs.DownloadServerStub
import java.net.URL
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** App links, installs from the download server, LAN commands on the TLS connector and the chat routes. */
@RunWith(RobolectricTestRunner::class)
class LinksApiTest : ApiTestBase() {
    private lateinit var integrator: AppLinkIntegratorStub
    private lateinit var downloads: DownloadServerStub
    private var lanPort = 0

    override fun beforeService() {
        AndroidKeyStoreStub.install()
        // A fixed ANDROID_ID and a managed serial number make the identity values predictable; the
        // SNID test expects SN-0042 back.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        shadowOf(app.getSystemService(android.content.RestrictionsManager::class.java))
            .setApplicationRestrictions(Bundle().apply { putString("serialno", "SN-0042") })
        integrator = AppLinkIntegratorStub().start()
        // The portal is given the integrator's client id and secret, which the signed-link test
        // relies on when checking signatures.
        portal.appLinkClients[integrator.clientId] = integrator.clientSecret
        setting("applink.portal.url", portal.baseUrl)
        downloads = DownloadServerStub().start()
        setting("update.url", downloads.urlOf("/123papi/rycos.current/rycos.apk"))
        lanPort = freePort()
        // This replaces the LAN port set in the base class, so the test knows which port the TLS
        // connector listens on.
        setting("api.port.lan", lanPort)
    }

    private fun open(link: String) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context.
        app.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private val trustAnyCertificate = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }

    private fun pumpUntil(what: String, condition: () -> Boolean) {
        // Runs up to 300 rounds 20 ms apart, so about 6 s plus pumping time, and checks the
        // condition after each pump.
        repeat(300) { ActivityManagerStub.pump(app, service); if (condition()) return; Thread.sleep(20) }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun signedLinkIsProxiedWithASignedCallbackAndABadSignatureIsRefused() {
        // The service is paired with the portal by PIN before the signed link is opened.
        assertEquals(200, call("POST", "/portal/pair", """{"pin":"$pin"}""").status)
        open(integrator.signedLink("/ping"))
        pumpUntil("the callback") { integrator.callbacks().isNotEmpty() }
        val callback = integrator.callbacks().single()
        // The integrator stub reports whether the service's callback carried a valid signature.
        assertEquals(true, callback.signatureValid)
        // The callback body is the result of the proxied /ping.
        assertTrue(callback.body, callback.body.startsWith("by GET: SyneZo API service is working"))
        pumpUntil("the link screen to close") { ActivityManagerStub.runningActivities().none { it is LinkActivity26 } }

        open(integrator.signedLink("/ping", secret = "not-the-secret"))
        // A link signed with the wrong secret must show the refusal toast and send no callback, so
        // the callback count stays at 1.
        pumpUntil("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("błędny podpis") == true }
        assertEquals(1, integrator.callbacks().size)
        integrator.stop()
    }

    @Test
    fun snidLinkCallsBackWithTheSerial() {
        // The cb field names where the result goes, and idp must come back in the callback's rets.
        open(integrator.link("SNID", """{"idp":"idp-7","cb":"${integrator.httpUrl}/snid"}"""))
        pumpUntil("the callback") { integrator.callbacks().isNotEmpty() }
        val rets = JSONObject(integrator.callbacks().single().rets!!)
        assertEquals("SN-0042", rets.getString("serialNo"))
        assertEquals("idp-7", rets.getString("idp"))
        pumpUntil("the link screen to close") { ActivityManagerStub.runningActivities().none { it is LinkActivity } }
        // A freshly freed port has nothing listening, so the callback fails and the failure must
        // be shown in a toast.
        open(integrator.link("SNID", """{"idp":"idp-9","cb":"http://127.0.0.1:${freePort()}/snid"}"""))
        pumpUntil("the failure toast") { ShadowToast.getTextOfLatestToast()?.startsWith("Network request failed") == true }
        integrator.stop()
    }

    @Test
    fun scanLinkCallsBackWithTheBarcode() {
        // The barcode is queued before the link opens; the callback must report result success
        // together with the code.
        DataWedgeStub.install(app, readMillis = 100, silent = false).scan("5901234123457")
        open(integrator.link("SCAN", """{"idp":"idp-8","cb":"${integrator.httpUrl}/scan"}"""))
        pumpUntil("the callback") { integrator.callbacks().isNotEmpty() }
        val rets = JSONObject(integrator.callbacks().first().rets!!)
        assertEquals("success", rets.getString("result"))
        assertEquals("5901234123457", rets.getString("scanresult"))
        integrator.stop()
        DataWedgeStub.stop()
    }

    @Test
    fun runA123LinkOpensTheRegisterAppThatDeviceStatusListsAsInstalled() {
        // The register app stub is installed so the link has an app to open and the status route
        // can list it as installed.
        val aplikasa = Aplikasa123Stub().install(app)
        open(integrator.link("RUNA123", ""))
        pumpUntil("the register app") { aplikasa.opened == 1 }
        val status = call("GET", "/onDevice/status").body
        assertTrue(status, status.contains(""""packageName":"pl.kasa123.aplikasa","version":"3.0","isInstalled":true"""))
        integrator.stop()
    }

    @Test
    fun setupNearPayLinkStartsAWeldaRiaPurchase() {
        // The link screen blocks for 6 s and closes before a card is shown, so its result toast
        // is lost; what is seen is the purchase waiting in the plugin for the card.
        val plugin = standin.weldaria.WeldaRiaPluginStandIn.install(app).apply { autoPresentCard = false }
        open(integrator.link("SETUPNEARPAY", ""))
        pumpUntil("the WeldaRia payment screen") { plugin.presentCard() }
        integrator.stop()
    }

    @Test
    fun installDownloadsFromTheServerAndStartsTheInstaller() {
        val installers = mutableListOf<Intent>()
        // A VIEW handler records the installer intent instead of launching anything, and it is
        // removed at the end of the test.
        ActivityManagerStub.register(Intent.ACTION_VIEW) { intent, _ -> installers += intent }
        assertEquals(200, call("POST", "/onDevice/install", "").status)
        pumpUntil("the installer") { installers.isNotEmpty() }
        assertEquals("application/vnd.android.package-archive", installers.single().type)
        // Exactly one download of the configured update path is expected.
        assertEquals(listOf("/123papi/rycos.current/rycos.apk"), downloads.downloads())
        ActivityManagerStub.unregister(Intent.ACTION_VIEW)
        downloads.stop()
    }

    @Test
    fun lanCommandRunsOnThePeersTlsPortAndChatIsSwitchedOff() {
        // The peer points at this device's own LAN port and certificate fingerprint, so the
        // command reaches this service's TLS connector.
        val peer = LanDiscoveryService.LanPeer("SBT-PEER01", "127.0.0.1", lanPort, LanCertManager.getInstance(app).getCertSha256Hex())
        val (status, body) = runBlocking { LanCommandClient.sendCommand(peer, JSONObject("""{"id":"c1","path":"/ping","method":"GET"}""")) }
        assertEquals(body, 200, status)
        assertTrue(body, JSONObject(body).getString("result").startsWith("by GET"))
        // With a different fingerprint and the client cache cleared, the second command must fail
        // with a status of 500 or higher.
        val wrongPin = peer.copy(certSha256 = "00".repeat(32))
        LanCommandClient.clearCache()
        assertTrue(runBlocking { LanCommandClient.sendCommand(wrongPin, JSONObject("""{"id":"c2","path":"/ping"}""")) }.first >= 500)
        val direct = URL("https://127.0.0.1:$lanPort/onDevice/status").openConnection() as HttpsURLConnection
        direct.sslSocketFactory = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAnyCertificate), null) }.socketFactory
        direct.hostnameVerifier = HostnameVerifier { _, _ -> true }
        direct.readTimeout = 10_000
        // The LAN connector must answer 404 for /onDevice/status, a route that the main port
        // serves.
        assertEquals("open routes are not served on the LAN connector", 404, direct.responseCode)

        // Both chat routes must answer 503 on the main port.
        assertEquals(503, call("GET", "/chatSB").status)
        assertEquals(503, call("POST", "/chatSB/clear", "").status)
    }
}
