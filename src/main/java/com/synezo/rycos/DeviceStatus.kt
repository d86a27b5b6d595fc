package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Status local device and services.
 */
data class DeviceStatus(
    @SerializedName("timestamp")
    val timestamp: String,
    
    @SerializedName("rycos")
    val rycos: RycosStatus,
    
    @SerializedName("VFCRApps")
    val VFCRApps: List<VFCRStatus>,
    
    @SerializedName("paymentsApps")
    val paymentsApps: List<PaymentApp>,

    @SerializedName("default_printer_mac")
    val defaultPrinterMac: String? = null,

    @SerializedName("default_printer_name")
    val defaultPrinterName: String? = null,
    
    @SerializedName("app_installation_date")
    val appInstallationDate: String? = null,
    
    @SerializedName("sbd_id")
    val sbdId: String? = null,
    
    @SerializedName("sbt_id")
    val sbtId: String? = null,
    
    @SerializedName("license_details")
    val licenseDetails: LicenseDetails? = null,
    
    @SerializedName("onboarding_complete")
    val onboardingComplete: Boolean? = null,
    
    @SerializedName("local_ip")
    val localIp: String? = null,
    
    @SerializedName("location")
    val location: LocationInfo? = null,

    @SerializedName("battery")
    val battery: Int? = null,

    @SerializedName("is_charging")
    val isCharging: Boolean? = null
)
