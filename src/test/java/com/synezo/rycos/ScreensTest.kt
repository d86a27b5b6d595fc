/*
 * Runs MainActivity under Robolectric against a PortalStub whose URL is passed through the
 * rycos.portal.url system property. Navigation is checked by reading the NavHostFragment's current
 * destination and its primary fragment. setUp drops process-wide instances with NewProcess.start
 * before each test, so pairing state from one test does not reach the next; tearDown stops the
 * portal and clears the property. Background work is awaited by advancing the main looper in small
 * steps through idle and waitFor. The last test reflects over the generated binding classes and
 * inflates each one in a themed activity.
 */
package com.synezo.rycos

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.materialswitch.MaterialSwitch
import com.synezo.rycos.stubs.AndroidKeyStoreStub
import com.synezo.rycos.stubs.PortalStub
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MainActivity's shell and screens, pairing through onboarding, and every layout against its binding. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * The PIN the PortalStub is built with; 000000 serves as the wrong PIN.
     */
    private val pin = "123456"
    private lateinit var portal: PortalStub

    @Before
    fun setUp() {
        NewProcess.start()
        portal = PortalStub(pin).start()
        // Set after NewProcess.start has dropped the previous instances and before any activity or
        // PortalClient is created in the test.
        System.setProperty("rycos.portal.url", portal.baseUrl)
        // a phone without managed configuration answers an empty bundle
        val restrictions = RuntimeEnvironment.getApplication().getSystemService(android.content.RestrictionsManager::class.java)
        shadowOf(restrictions).setApplicationRestrictions(Bundle())
    }

    @After
    fun tearDown() {
        portal.stop()
        System.clearProperty("rycos.portal.url")
    }

    /**
     * Advances the paused main looper by ms of virtual time, running posted tasks and any delayed
     * ones that fall due; 50 ms by default.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Each of up to 200 rounds gives 50 ms of looper time and a 25 ms real sleep, so other
        // threads also get wall-clock time: about 5 s real and 10 s looper time before it gives
        // up.
        repeat(200) { idle(); if (condition()) return; Thread.sleep(25) }
        throw AssertionError("timed out waiting for $what")
    }

    private fun navHost(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    /**
     * The !! throws if the NavController has no destination yet, so callers idle before reading
     * it.
     */
    private fun destination(a: MainActivity) = navHost(a).navController.currentDestination!!.id
    /**
     * The fragment on screen is the nav host's child manager's primary navigation fragment, not a
     * fragment found by id.
     */
    private fun screen(a: MainActivity): Fragment = navHost(a).childFragmentManager.primaryNavigationFragment!!

    @Test
    fun unpairedOpensTheGatewayAndOnboardingPairsWithThePortalPin() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives posted navigation 200 ms of looper time before the start destination is read.
        idle(200)
        assertEquals(R.id.navigation_gateway, destination(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.bottom_navigation).visibility)

        a.findViewById<View>(R.id.card_gateway_configure).performClick(); idle()
        assertEquals(R.id.navigation_onboarding, destination(a))
        a.findViewById<CheckBox>(R.id.cb_accept_terms).isChecked = true
        a.findViewById<CheckBox>(R.id.cb_accept_privacy).isChecked = true
        val next = a.findViewById<View>(R.id.btn_onboarding_next)
        next.performClick(); idle()
        next.performClick(); idle()

        val pinField = a.findViewById<TextView>(R.id.et_onboarding_pin)
        val status = a.findViewById<TextView>(R.id.tv_pairing_polling_status)
        pinField.text = "000000"; idle()
        a.findViewById<View>(R.id.btn_onboarding_pair).performClick()
        // The wrong PIN is refused asynchronously; waitFor polls until the status line starts with
        // the error prefix, and the client must still be unpaired afterwards.
        waitFor("the pairing error") { status.text.startsWith("Błąd:") }
        assertFalse(PortalClient.getInstance(a).isPaired)

        pinField.text = pin; idle()
        a.findViewById<View>(R.id.btn_onboarding_pair).performClick()
        waitFor("pairing") { PortalClient.getInstance(a).isPaired }
    }

    @Test
    fun pairedOpensHomeWhoseSwitchStartsTheServiceAndTheBottomBarShowsEachScreen() {
        val app = RuntimeEnvironment.getApplication()
        // Pairs through PortalClient before the activity exists, so MainActivity is created
        // already paired; runBlocking waits for the suspend call.
        val paired = kotlinx.coroutines.runBlocking { PortalClient.getInstance(app).pair(pin) }
        assertTrue(paired.toString(), PortalClient.getInstance(app).isPaired)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(200)
        assertEquals(R.id.navigation_home, destination(a))

        System.setProperty("rycos.api.host", "127.0.0.1")
        // ServerSocket(0) picks a free port and use closes the socket at once, so only the number
        // is passed on to the service through the property.
        System.setProperty("rycos.api.port", java.net.ServerSocket(0).use { it.localPort }.toString())
        System.setProperty("rycos.api.port.lan", java.net.ServerSocket(0).use { it.localPort }.toString())
        AndroidKeyStoreStub.install()
        a.findViewById<MaterialSwitch>(R.id.switch_service).isChecked = true; idle()
        // Robolectric does not run a started service by itself: the switch's start intent is read
        // from the shadow application, and the service is built and started by hand from that
        // intent.
        val start = shadowOf(app).nextStartedService
        assertEquals(APIService::class.java.name, start.component!!.className)
        val service = Robolectric.buildService(APIService::class.java, start).create().startCommand(0, 1)
        // The LAN status label is read only after 1100 ms of looper time, once the started
        // service's posted work has had time to run.
        idle(1100)
        assertTrue(APIService.isRunning())
        assertEquals("AKTYWNA", a.findViewById<TextView>(R.id.tv_status_lan).text.toString())
        a.findViewById<MaterialSwitch>(R.id.switch_service).isChecked = false; idle()
        assertEquals(APIService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Stopping is likewise only recorded by the shadow, so the service is destroyed by hand
        // before the label is checked again.
        service.destroy()
        idle(1100)
        assertEquals("NIEAKTYWNA", a.findViewById<TextView>(R.id.tv_status_lan).text.toString())
        System.clearProperty("rycos.api.host")
        System.clearProperty("rycos.api.port")
        System.clearProperty("rycos.api.port.lan")

        val bottom = a.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Home comes last, because selecting the tab already on screen could not show that a
        // selection switches fragments.
        for ((id, cls) in listOf(
            R.id.navigation_integrations to IntegrationsFragment::class.java,
            R.id.navigation_license to LicenseFragment::class.java,
            R.id.navigation_help to HelpFragment::class.java,
            R.id.navigation_demo to DemoFragment::class.java,
            R.id.navigation_home to HomeFragment::class.java,
        )) {
            // 300 ms of looper time lets the fragment transaction commit before the primary
            // fragment is read.
            bottom.selectedItemId = id; idle(300)
            assertEquals(cls, screen(a).javaClass)
        }
    }

    @Test
    fun everyLayoutInflatesWithTheViewsItsBindingFinds() {
        // Binding classes are found on disk under target/classes, so the build must have compiled
        // both packages there; if a directory is missing, listFiles returns null and the !!
        // throws.
        val bindings = listOf("com/synezo/rycos/databinding", "io/weldaria/sdk/databinding").flatMap { dir ->
            File("target/classes/$dir").listFiles()!!.filter { it.name.endsWith("Binding.class") }
                .map { Class.forName(dir.replace('/', '.') + "." + it.name.removeSuffix(".class")) }
        }
        // The lower bound keeps the test from passing with an empty loop if the scan finds few or
        // no classes.
        assertTrue(bindings.size >= 37)
        for (binding in bindings) {
            // a fragment activity of the app's theme, as layouts holding a FragmentContainerView need
            val host = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
            host.setTheme(R.style.Theme_Rycos123)
            val inflate = binding.getMethod("inflate", LayoutInflater::class.java)
            // inflate is each generated binding's static inflate(LayoutInflater). A view the
            // binding expects but the layout lacks makes it throw, and reflection wraps that
            // exception, so the message shows its cause.
            val bound = runCatching { inflate.invoke(null, host.layoutInflater) as ViewBinding }
            assertTrue("${binding.simpleName}: ${bound.exceptionOrNull()?.cause}", bound.isSuccess)
        }
    }
}
