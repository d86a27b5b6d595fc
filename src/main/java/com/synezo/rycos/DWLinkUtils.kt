package com.synezo.rycos

import android.content.Context

/**
 * Zebra DataWedge profile for LinkActivity's SCAN command: the same profile as [DWUtilities] (scanner on,
 * keystroke output off, each read delivered with startActivity under R.string.activity_intent_filter_action),
 * tied to LinkActivity, so reads reach LinkActivity.onNewIntent while it is in front.
 */
object DWLinkUtils {

    private const val PROFILE_NAME = "RycosLink"

    fun CreateDWProfile(context: Context) = DWUtilities.createProfile(context, PROFILE_NAME, LinkActivity::class.java)
}
