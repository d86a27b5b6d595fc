/*
 * Boots APIService under Robolectric, passes its settings as rycos.* system properties, and talks
 * to it over real HTTP on loopback. startService starts a portal stub, picks free ports and
 * records each property it sets. It then lets the subclass add its own setup in beforeService
 * before creating and starting the service; stopService undoes all of this. Requests run on a
 * cached thread pool while the test thread keeps pumping the activity manager stub, so work the
 * service hands to that thread keeps moving while a request waits.
 */
package com.synezo.rycos

import android.app.Application
import com.synezo.rycos.stubs.ActivityManagerStub
import com.synezo.rycos.stubs.PortalStub
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.Future
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController

/**
 * Starts APIService as the program does (on a free loopback port, settings pointed at the portal stand-in), and
 * calls its HTTP API from another thread while this one plays the activity manager, as the start command does.
 */
abstract class ApiTestBase {
    protected val pin = "482913"
    protected val token = "test-token"
    protected lateinit var app: Application
    protected lateinit var portal: PortalStub
    protected lateinit var controller: ServiceController<APIService>
    protected val service: APIService get() = controller.get()
    private var port = 0
    /**
     * Every property set through setting is listed here so that stopService can clear it, and one
     * test class's settings do not carry into the next.
     */
    private val settings = mutableListOf<String>()
    private val http = Executors.newCachedThreadPool()

    protected fun setting(key: String, value: Any) {
        System.setProperty("rycos.$key", value.toString())
        settings += "rycos.$key"
    }

    /**
     * Binding port 0 lets the OS pick a free port, which is released again when the socket closes,
     * before the service binds it.
     */
    protected fun freePort(): Int = ServerSocket(0).use { it.localPort }

    /** Stand-ins and settings a test class needs before the service starts. */
    protected open fun beforeService() {}

    @Before
    fun startService() {
        app = RuntimeEnvironment.getApplication()
        NewProcess.start()
        ActivityManagerStub.reset()
        portal = PortalStub(pin).start()
        port = freePort()
        setting("portal.url", portal.baseUrl)
        setting("receipts.url", portal.baseUrl + "/receipts/")
        setting("api.host", "127.0.0.1")
        setting("api.port", port)
        setting("api.port.lan", freePort())
        setting("capture.port", freePort())
        setting("api.token", token)
        // beforeService runs after the common settings, so a subclass that sets the same key, as
        // FiscalApiTest does with capture.port, replaces the value. The key is then listed twice,
        // and clearing it twice is harmless.
        beforeService()
        // startCommand(0, 1) passes no flags and start id 1.
        controller = Robolectric.buildService(APIService::class.java).create().startCommand(0, 1)
    }

    @After
    fun stopService() {
        controller.destroy()
        portal.stop()
        // shutdownNow interrupts any request that is still in flight.
        http.shutdownNow()
        settings.forEach { System.clearProperty(it) }
    }

    protected class Answer(val status: Int, val body: String)

    /** Sends the request from another thread and keeps the device's main thread going until it is answered. */
    protected fun call(method: String, path: String, body: String? = null, bearer: String? = null,
                       contentType: String = "application/json"): Answer = await(send(method, path, body, bearer, contentType))

    protected fun send(method: String, path: String, body: String? = null, bearer: String? = null,
                       contentType: String = "application/json"): Future<Answer> = http.submit<Answer> {
        /**
         * Each call opens a fresh connection to the main API port chosen in startService.
         */
        val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        c.connectTimeout = 5_000
        /**
         * The 60 s read timeout equals await's deadline, which leaves room for routes that wait on
         * the device.
         */
        c.readTimeout = 60_000
        bearer?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", contentType)
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val status = c.responseCode
        /**
         * HttpURLConnection throws on inputStream for statuses of 400 and above, so the error
         * stream is read there; a null error stream gives an empty body.
         */
        val text = (if (status < 400) c.inputStream else c.errorStream)?.use { String(it.readBytes()) } ?: ""
        Answer(status, text)
    }

    protected fun <T> await(answer: Future<T>): T {
        val deadline = System.currentTimeMillis() + 60_000
        // Polls every 20 ms for up to 60 s and pumps the activity manager stub each round. After
        // the deadline, get() blocks until the request ends, which the connection timeouts bound.
        while (!answer.isDone && System.currentTimeMillis() < deadline) {
            ActivityManagerStub.pump(app, service)
            Thread.sleep(20)
        }
        // get() rethrows a failure inside the request wrapped in an ExecutionException.
        return answer.get()
    }
}
