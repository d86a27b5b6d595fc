package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Status local device and services.
 */
data class DeviceStatus(
    @SerializedName("timestamp")
    val date: String,
    
    @SerializedName("rycos")
    val rycosStatus: RycosStatus,
    
    @SerializedName("VFCRApps")
    val vfcrApps: List<VFCRStatus>,
    
    @SerializedName("paymentsApps")
    val paymentApps: List<PaymentApp>,

    @SerializedName("default_printer_mac")
    val defaultPrinterMacAddress: String? = null,

    @SerializedName("default_printer_name")
    val defaultPrinterName: String? = null,
    
    @SerializedName("app_installation_date")
    val installationTime: String? = null,
    
    @SerializedName("sbd_id")
    val sbdId: String? = null,
    
    @SerializedName("last_info_time")
    val lastInfoTime: String? = null,

    @SerializedName("sbt_id")
    val displayId: String? = null,
    
    @SerializedName("license_details")
    val licenseDetails: LicenseDetails? = null,
    
    @SerializedName("onboarding_complete")
    val isOnboardingComplete: Boolean? = null,
    
    @SerializedName("local_ip")
    val lanIp: String? = null,
    
    @SerializedName("location")
    val deviceLocation: LocationInfo? = null,

    @SerializedName("battery")
    val batteryLevel: Int? = null,

    @SerializedName("is_charging")
    val isCharging: Boolean? = null
)
