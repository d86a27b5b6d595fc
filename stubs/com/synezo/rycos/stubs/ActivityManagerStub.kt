/*
 * Stands in for: Android's activity manager, the part of the device that acts on the app's
 * startActivity / startActivityForResult / startService calls. Robolectric only records those
 * calls; this stand-in carries them out, so the bridge activities (PayBridgeActivity,
 * ScanBridgeActivity, PhotoBridgeActivity) run when APIService starts them and their replies
 * reach APIService.onStartCommand.
 *
 * - An activity of this app: created and resumed (Robolectric.buildActivity(...).setup()); an
 *   intent for a singleTop activity (or FLAG_ACTIVITY_SINGLE_TOP) that is already on top goes to
 *   its onNewIntent. Finished activities are destroyed.
 * - An activity of another app: handed to the stand-in registered for the intent's action
 *   (WorldlineStub, CameraStub), which answers the caller with a result when it is done, or, for an
 *   explicit intent, for the activity's class name (Aplikasa123Stub's main activity).
 *   Other intents are dropped (no such app on this device).
 * - A started service: delivered to the running service of that class with onStartCommand.
 * - The main looper's clock follows the wall clock, so timers (CountDownTimer, postDelayed) fire.
 *
 * Use: call pump(app, service) in the start command's main-thread loop (in place of
 * shadowOf(mainLooper).idle()); tests call it where they would idle the looper.
 */
package com.synezo.rycos.stubs

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Log
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

object ActivityManagerStub {

    /** Another app's activity: [caller] is the activity that started it (null from a non-activity context). */
    fun interface OutsideActivity {
        fun onStart(intent: Intent, caller: Activity?)
    }

    private const val TAG = "ActivityManagerStub"
    private val outside = mutableMapOf<String, OutsideActivity>()
    private val running = mutableListOf<ActivityController<out Activity>>()
    private var lastPump = -1L
    private var startId = 0

    /** Registers another app's activity for intents with [action], or for explicit intents naming its class. */
    @Synchronized
    fun register(action: String, activity: OutsideActivity) {
        outside[action] = activity
    }

    @Synchronized
    fun unregister(action: String) {
        outside.remove(action)
    }

    /** Forgets registrations and running activities (between tests: each has a new application). */
    @Synchronized
    fun reset() {
        outside.clear()
        running.clear()
        lastPump = -1
        startId = 0
    }

    /** Activities of this app that run now, oldest first. */
    fun runningActivities(): List<Activity> = running.map { it.get() }

    /** One round: advance the clock, run what was posted, carry out started activities and services. */
    fun pump(app: Application, vararg services: Service) {
        check(Looper.myLooper() == Looper.getMainLooper()) { "pump() runs on the main thread" }
        val looper = shadowOf(Looper.getMainLooper())
        val now = System.nanoTime() / 1_000_000
        if (lastPump < 0) looper.idle() else looper.idleFor(Duration.ofMillis((now - lastPump).coerceAtLeast(0)))
        lastPump = now

        // Robolectric hands out the newest start first; a device carries them out in order.
        val activities = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
        for (intent in activities) startActivity(app, intent)
        finishActivities()

        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            val target = services.firstOrNull { it.javaClass.name == intent.component?.className }
            if (target != null) {
                target.onStartCommand(intent, 0, ++startId)
            } else {
                Log.w(TAG, "no running service for $intent")
            }
        }
        looper.idle()
        finishActivities()
    }

    private fun startActivity(app: Application, intent: Intent) {
        val handler = (intent.component?.className ?: intent.action)?.let { synchronized(this) { outside[it] } }
        if (handler != null) {
            handler.onStart(intent, running.lastOrNull { !it.get().isFinishing }?.get())
            return
        }
        val info = resolve(app, intent)
        if (info == null || info.packageName != app.packageName) {
            Log.w(TAG, "no activity for $intent")
            return
        }
        val top = running.lastOrNull { !it.get().isFinishing }
        val singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP ||
            intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0
        if (singleTop && top != null && top.get().javaClass.name == info.name) {
            top.newIntent(intent)
            return
        }
        try {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(info.name, true, app.classLoader) as Class<out Activity>
            running += Robolectric.buildActivity(cls, intent).setup()
        } catch (e: Exception) {
            Log.e(TAG, "could not start ${info.name}", e)
        }
    }

    private fun resolve(app: Application, intent: Intent): ActivityInfo? {
        val pm = app.packageManager
        intent.component?.let { c ->
            return try {
                pm.getActivityInfo(c, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                if (c.packageName == app.packageName) ActivityInfo().apply { packageName = c.packageName; name = c.className } else null
            }
        }
        val matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return (matches.firstOrNull { it.activityInfo.packageName == app.packageName } ?: matches.firstOrNull())?.activityInfo
    }

    private fun finishActivities() {
        val done = running.filter { it.get().isFinishing }
        for (controller in done) {
            running -= controller
            try {
                controller.pause().stop().destroy()
            } catch (e: Exception) {
                Log.w(TAG, "destroying ${controller.get().javaClass.simpleName}: $e")
            }
        }
    }
}
