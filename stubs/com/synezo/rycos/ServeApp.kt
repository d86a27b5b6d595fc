package com.synezo.rycos

import android.content.Intent
import android.content.RestrictionsManager
import android.os.BatteryManager
import android.os.Bundle
import android.provider.Settings
import com.synezo.rycos.stubs.ActivityManagerStub
import com.synezo.rycos.stubs.AndroidKeyStoreStub
import com.synezo.rycos.stubs.AppLinkIntegratorStub
import com.synezo.rycos.stubs.DownloadServerStub
import com.synezo.rycos.stubs.Aplikasa123Stub
import com.synezo.rycos.stubs.install
import com.synezo.rycos.stubs.BluetoothPrinterStub
import com.synezo.rycos.stubs.CameraStub
import com.synezo.rycos.stubs.DataWedgeStub
import com.synezo.rycos.stubs.GeminiStub
import com.synezo.rycos.stubs.PhonePosStub
import com.synezo.rycos.stubs.PortalStub
import com.synezo.rycos.stubs.opi.OpiTerminalStandIn
import com.synezo.rycos.stubs.WorldlineStub
import standin.weldaria.WeldaRiaPluginStandIn
import java.io.File
import kotlin.random.Random
import ksef.KsefStandIn
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (host part): boots Robolectric, starts the stand-ins on loopback, points the
 * settings at them, launches MainActivity, starts APIService and serves until target/serve.stop exists.
 * Not part of the normal test run (surefire excludes it; without -Drycos.serve=true it is skipped):
 *
 *   mvn test -Dtest=ServeApp -Drycos.serve=true
 *
 * Options (-D...): rycos.api.port (5897), rycos.api.token, rycos.stub.portal.port (0 = free),
 * rycos.stub.portal.pin (random 6 digits), rycos.stub.ksef.port (0 = free), rycos.stub.printer.name (PT-210),
 * rycos.stub.printer.mac (66:22:B3:4C:1A:07), rycos.serve.stopFile (target/serve.stop),
 * device state: rycos.stub.battery.level (80), rycos.stub.battery.charging (true), rycos.stub.developerMode (false),
 * rycos.stub.scanner.silent (false: no barcode under the scanner, scans time out).
 */
@RunWith(RobolectricTestRunner::class)
class ServeApp {

    @Test
    fun serve() {
        assumeTrue("run with -Drycos.serve=true", System.getProperty("rycos.serve") == "true")
        val stop = File(System.getProperty("rycos.serve.stopFile", "target/serve.stop")).absoluteFile
        stop.delete()

        // Stand-ins on loopback, and the settings that point the app at them
        val pin = System.getProperty("rycos.stub.portal.pin") ?: "%06d".format(Random.nextInt(1_000_000))
        val portal = PortalStub(pin, System.getProperty("rycos.stub.portal.port", "0").toInt()).start()
        System.setProperty("rycos.portal.url", portal.baseUrl)
        System.setProperty("rycos.receipts.url", portal.baseUrl + "/receipts/")
        val ksef = KsefStandIn.start(System.getProperty("rycos.stub.ksef.port", "0").toInt())
        System.setProperty("rycos.ksef.baseUrl", ksef.baseUrl)
        val gemini = GeminiStub(System.getProperty("rycos.stub.gemini.port", "0").toInt()).start()
        System.setProperty("rycos.gemini.url", gemini.baseUrl)
        val aplikasa = Aplikasa123Stub(printPort = AppSettings.getInt("capture.port", 9100))
        val aplikasaPort = aplikasa.start(AppSettings.getInt("aplikasa.port", 8888))
        System.setProperty("rycos.aplikasa.port", aplikasaPort.toString())
        val downloads = DownloadServerStub().start()
        System.setProperty("rycos.update.url", downloads.urlOf("/123papi/rycos.current/rycos.apk"))
        System.setProperty("rycos.update.url.demo", downloads.urlOf("/123papi/rycos.demo/rycos.apk"))
        System.setProperty("rycos.download.aplikasa.url", downloads.urlOf("/123papi/aplikasa123/300.apk"))
        System.setProperty("rycos.download.worldline.demo.url", downloads.urlOf("/123papi/worldline/demo_tom.apk"))
        val integrator = AppLinkIntegratorStub().start()
        portal.appLinkClients[integrator.clientId] = integrator.clientSecret
        System.setProperty("rycos.applink.portal.url", portal.baseUrl)
        System.setProperty("rycos.link.demo.callback.url", integrator.httpUrl + "/listen_pay.php")
        AndroidKeyStoreStub.install()

        // Device state (Robolectric's device): battery and the developer-options switch
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val battery = shadowOf(app.getSystemService(BatteryManager::class.java))
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, System.getProperty("rycos.stub.battery.level", "80").toInt())
        battery.setIsCharging(System.getProperty("rycos.stub.battery.charging", "true").toBoolean())
        val printerName = System.getProperty("rycos.stub.printer.name", "PT-210")
        val printerMac = System.getProperty("rycos.stub.printer.mac", "66:22:B3:4C:1A:07")
        BluetoothPrinterStub.install(app, printerName, printerMac)
        WorldlineStub.install(app)
        DataWedgeStub.install(app, silent = System.getProperty("rycos.stub.scanner.silent", "false").toBoolean())
        aplikasa.install(app)
        CameraStub.install(app)
        WeldaRiaPluginStandIn.install(app)
        val opi = OpiTerminalStandIn(0).start()
        PhonePosStub(opi).install(app)
        val developerMode = System.getProperty("rycos.stub.developerMode", "false").toBoolean()
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, if (developerMode) 1 else 0)
        // Managed configuration (MainActivity and LinkActivity read serialno/IMEI), as a device manager sets it
        val restrictions = Bundle().apply { putString("serialno", System.getProperty("rycos.stub.serialno", "RYC-0001")) }
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(restrictions)

        // The launcher activity
        Robolectric.buildActivity(MainActivity::class.java).setup()
        println("ServeApp: MainActivity launched")

        val controller = Robolectric.buildService(APIService::class.java, Intent()).create().startCommand(0, 1)
        val service = controller.get()
        val apiPort = AppSettings.getInt("api.port", MainActivity.RYCOS_API_PORT)
        val token = AppSettings.get("api.token", "YOUR_API_TOKEN")
        println(
            """
            |ServeApp: running
            |  API (APIService)        http://127.0.0.1:$apiPort   (bound to ${AppSettings.get("api.host", MainActivity.RYCOS_IP)}; running=${APIService.isRunning()})
            |  API bearer token        $token   (GET /logs, /logs/base64)
            |  print capture           127.0.0.1:${AppSettings.getInt("capture.port", 9100)}
            |  portal stand-in         ${portal.baseUrl}   pairing PIN $pin
            |  receipts (public URL)   ${portal.baseUrl}/receipts/
            |  KSeF stand-in           ${ksef.baseUrl}/v2
            |  Gemini stand-in         ${gemini.baseUrl}
            |  Aplikasa 123 stand-in   127.0.0.1:$aplikasaPort (JSON-RPC; prints to the capture port)
            |  OPI card terminal       127.0.0.1:${opi.port()} (OPI-DE, behind the PhonePos app stand-in)
            |  download/update server  ${downloads.urlOf("/")}
            |  app-link integrator     ${integrator.httpUrl}   (client ${integrator.clientId}, registered with the portal)
            |  Aplikasa 123, Worldline, DataWedge, camera, WeldaRia plugin: apps installed on this Android device
            |  Bluetooth printer       $printerName $printerMac (paired)
            |  app files / logs        ${service.filesDir}
            |  device                  rooted=${service.deviceChecker.isDeviceRooted()} developerMode=$developerMode
            |  stop with               touch $stop
            """.trimMargin()
        )

        // Plays the system's part (ActivityManagerStub): runs what the app posts to the main thread, starts the
        // activities it asks for (bridge activities, receipt screen) and hands the service intents they send back
        // (results for APIService) to the running service.
        // `adb shell am start -a VIEW -d <uri>`: each line written to the intents file is opened as a VIEW intent
        val intents = File(stop.parentFile, "serve.intents")
        intents.delete()
        println("  open a link with        echo '${integrator.link("SNID", "{\"idp\":\"idp-1\",\"cb\":\"${integrator.httpUrl}/snid\"}")}' >> $intents")
        println("  a barcode scan          echo '${integrator.link("SCAN", "{\"idp\":\"idp-2\",\"cb\":\"${integrator.httpUrl}/scan\"}")}' >> $intents")
        println("  open Aplikasa 123       echo '${integrator.link("RUNA123", "")}' >> $intents")
        println("  a signed link           echo '${integrator.signedLink("/ping")}' >> $intents")
        while (!stop.exists()) {
            if (intents.exists()) {
                val lines = intents.readLines().filter { it.isNotBlank() }
                intents.delete()
                lines.forEach { uri ->
                    app.startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri.trim())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
            ActivityManagerStub.pump(app, service)
            Thread.sleep(50)
        }
        controller.destroy()
        portal.stop()
        ksef.close()
        gemini.stop()
        aplikasa.stop()
        downloads.stop()
        integrator.stop()
        opi.close()
        println("ServeApp: stopped")
    }
}
