package com.synezo.rycos

/**
 * Process-wide mutable globals, null until assigned.
 */
var serial_device: String? = null
var imei_device: String? = null
const val RESTART_SERVICE = "restart_service"
