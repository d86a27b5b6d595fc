package com.synezo.rycos

import android.content.Context

/**
 * Zebra DataWedge profile for LinkActivity's SCAN command: the same profile as [DWUtilities] (scanner on,
 * keystroke output off, each read delivered with startActivity), tied to LinkActivity, under LinkActivity's
 * own action [SCAN_ACTION] (its manifest filter; ScanBridgeActivity's action would start ScanBridgeActivity),
 * so reads reach LinkActivity.onNewIntent while it is in front.
 */
object DWLinkUtils {

    private const val PROFILE_NAME = "RycosLink"
    const val SCAN_ACTION = "com.synezo.rycos.LINK_SCAN"

    fun CreateDWProfile(context: Context) = DWUtilities.createProfile(context, PROFILE_NAME, LinkActivity::class.java, SCAN_ACTION)
}
