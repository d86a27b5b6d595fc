/*
 * Stands in for: Zebra DataWedge, the scanner service of Zebra devices. Apps drive it with
 * broadcasts to com.symbol.datawedge.api.ACTION; a profile's intent output delivers each read
 * barcode to the app with startActivity (action from the profile, extras
 * com.symbol.datawedge.data_string / .label_type / .source), which a singleTop activity gets in
 * onNewIntent.
 *
 * install() installs the package com.symbol.datawedge on the device and registers the broadcast
 * receiver. It understands
 * - SET_CONFIG (a profile with the INTENT plugin): remembers intent_action for the output, for each
 *   activity of the profile's APP_LIST; a read goes out under the action of the activity in front (as
 *   DataWedge switches profiles with the foreground activity), else the last configured one, else the
 *   app's string resource activity_intent_filter_action;
 * - SOFT_SCAN_TRIGGER START_SCANNING / TOGGLE_SCANNING: after readMillis (the time to read the
 *   barcode held under the beam) it delivers the next barcode: one queued with scan(), else an
 *   EAN-13 made from a counter (prefix 590, valid check digit). While silent, nothing is read, so
 *   the app's own timeout decides. A trigger sent with SEND_RESULT=true gets a RESULT_ACTION
 *   broadcast as DataWedge sends.
 * A scan needs ActivityManagerStub.pump() to carry the output to the activity.
 */
package com.synezo.rycos.stubs

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.Shadows.shadowOf

object DataWedgeStub {

    const val API_ACTION = "com.symbol.datawedge.api.ACTION"
    const val RESULT_ACTION = "com.symbol.datawedge.api.RESULT_ACTION"
    const val PACKAGE = "com.symbol.datawedge"
    private const val TAG = "DataWedgeStub"

    /** Time from the trigger to the read. */
    @Volatile var readMillis: Long = 800
    /** No barcode under the beam: triggers are never answered. */
    @Volatile var silent: Boolean = false

    private val queued = ConcurrentLinkedQueue<String>()
    private val delivered = CopyOnWriteArrayList<String>()
    private val counter = AtomicLong()
    @Volatile private var outputAction: String? = null
    private val activityActions = ConcurrentHashMap<String, String>()
    private var app: Application? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = handle(intent)
    }

    fun install(app: Application, readMillis: Long = this.readMillis, silent: Boolean = this.silent): DataWedgeStub {
        this.readMillis = readMillis
        this.silent = silent
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE; name = "DataWedge" }
        })
        if (this.app !== app) {
            this.app = app
            outputAction = null
            activityActions.clear()
            app.registerReceiver(receiver, IntentFilter(API_ACTION), Context.RECEIVER_EXPORTED)
        }
        return this
    }

    fun stop() {
        try {
            app?.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // registered with an earlier application (an earlier test)
        }
        app = null
    }

    /** Puts [barcode] under the beam for the next trigger. */
    fun scan(barcode: String) {
        queued += barcode
    }

    /** Barcodes delivered so far, oldest first. */
    fun delivered(): List<String> = delivered.toList()

    private fun handle(intent: Intent) {
        intent.getBundleExtra("com.symbol.datawedge.api.SET_CONFIG")?.let { configure(it) }
        val trigger = intent.getStringExtra("com.symbol.datawedge.api.SOFT_SCAN_TRIGGER")
        if (trigger != null) {
            sendResult(intent, "SOFT_SCAN_TRIGGER")
            if ((trigger == "START_SCANNING" || trigger == "TOGGLE_SCANNING") && !silent) {
                Handler(Looper.getMainLooper()).postDelayed({ read() }, readMillis)
            }
        }
    }

    private fun configure(profile: Bundle) {
        @Suppress("DEPRECATION")
        val plugins: List<Bundle> = when (val p = profile.get("PLUGIN_CONFIG")) {
            is Bundle -> listOf(p)
            is ArrayList<*> -> p.filterIsInstance<Bundle>()
            else -> emptyList()
        }
        plugins.filter { it.getString("PLUGIN_NAME") == "INTENT" }.forEach { plugin ->
            plugin.getBundle("PARAM_LIST")?.getString("intent_action")?.let { action ->
                outputAction = action
                @Suppress("DEPRECATION")
                profile.getParcelableArray("APP_LIST")?.filterIsInstance<Bundle>()
                    ?.flatMap { it.getStringArray("ACTIVITY_LIST")?.toList() ?: emptyList() }
                    ?.forEach { activityActions[it] = action }
            }
        }
    }

    private fun read() {
        val app = app ?: return
        val front = ActivityManagerStub.runningActivities().lastOrNull { !it.isFinishing }?.javaClass?.name
        val action = front?.let { activityActions[it] } ?: outputAction ?: app.resources.getIdentifier("activity_intent_filter_action", "string", app.packageName)
            .takeIf { it != 0 }?.let { app.getString(it) }
        if (action == null) {
            Log.w(TAG, "no intent output configured; barcode dropped")
            return
        }
        val barcode = queued.poll() ?: ean13("590" + "%09d".format(counter.incrementAndGet()))
        delivered += barcode
        val output = Intent(action).apply {
            setPackage(app.packageName)
            addCategory(Intent.CATEGORY_DEFAULT)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("com.symbol.datawedge.source", "scanner")
            putExtra("com.symbol.datawedge.label_type", "LABEL-TYPE-EAN13")
            putExtra("com.symbol.datawedge.data_string", barcode)
            putExtra("com.symbol.datawedge.decode_data", arrayListOf(barcode.toByteArray()))
        }
        app.startActivity(output)
    }

    private fun sendResult(command: Intent, name: String) {
        if (command.getStringExtra("SEND_RESULT")?.lowercase() != "true") return
        app?.sendBroadcast(Intent(RESULT_ACTION).apply {
            putExtra("COMMAND", "com.symbol.datawedge.api.$name")
            putExtra("COMMAND_IDENTIFIER", command.getStringExtra("COMMAND_IDENTIFIER"))
            putExtra("RESULT", "SUCCESS")
        })
    }

    /** 12 digits + the EAN-13 check digit. */
    private fun ean13(digits12: String): String {
        val sum = digits12.mapIndexed { i, c -> (c - '0') * if (i % 2 == 0) 1 else 3 }.sum()
        return digits12 + (10 - sum % 10) % 10
    }
}
