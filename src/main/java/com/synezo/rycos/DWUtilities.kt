package com.synezo.rycos

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Zebra DataWedge profile for the API's scan route (/onDevice/scan): while ScanBridgeActivity is in
 * front, the barcode scanner is on, keystroke output is off and every read is delivered with
 * startActivity under the action R.string.activity_intent_filter_action (com.synezo.rycos.SCAN, the
 * filter of ScanBridgeActivity), data under R.string.datawedge_intent_key_data, so it reaches
 * ScanBridgeActivity.onNewIntent. Sent through the DataWedge API broadcast SET_CONFIG with
 * CONFIG_MODE CREATE_IF_NOT_EXIST; on a phone without DataWedge nobody receives it.
 */
object DWUtilities {

    private const val DATAWEDGE_ACTION = "com.symbol.datawedge.api.ACTION"
    private const val EXTRA_SET_CONFIG = "com.symbol.datawedge.api.SET_CONFIG"
    private const val PROFILE_NAME = "Rycos"

    fun CreateDWProfile(context: Context) = createProfile(context, PROFILE_NAME, ScanBridgeActivity::class.java)

    /** A profile named [profileName] that delivers each read under [action] to [activity] while it is in front. */
    internal fun createProfile(context: Context, profileName: String, activity: Class<*>,
                               action: String = context.getString(R.string.activity_intent_filter_action)) {
        val barcode = plugin("BARCODE", "scanner_selection" to "auto", "scanner_input_enabled" to "true")
        val intentOutput = plugin(
            "INTENT",
            "intent_output_enabled" to "true",
            "intent_action" to action,
            "intent_category" to Intent.CATEGORY_DEFAULT,
            "intent_delivery" to "0" // startActivity
        )
        val keystroke = plugin("KEYSTROKE", "keystroke_output_enabled" to "false")

        val app = Bundle().apply {
            putString("PACKAGE_NAME", context.packageName)
            putStringArray("ACTIVITY_LIST", arrayOf(activity.name))
        }
        val profile = Bundle().apply {
            putString("PROFILE_NAME", profileName)
            putString("PROFILE_ENABLED", "true")
            putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST")
            putParcelableArrayList("PLUGIN_CONFIG", arrayListOf(barcode, intentOutput, keystroke))
            putParcelableArray("APP_LIST", arrayOf(app))
        }
        context.sendBroadcast(Intent(DATAWEDGE_ACTION).putExtra(EXTRA_SET_CONFIG, profile))
    }

    private fun plugin(name: String, vararg params: Pair<String, String>): Bundle = Bundle().apply {
        putString("PLUGIN_NAME", name)
        putString("RESET_CONFIG", "true")
        putBundle("PARAM_LIST", Bundle().apply { params.forEach { (k, v) -> putString(k, v) } })
    }
}
