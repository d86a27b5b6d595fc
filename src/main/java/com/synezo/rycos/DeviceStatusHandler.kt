/*
 * Answers a GET on /onDevice/status by collecting a snapshot of this app, two VFCR apps, three
 * payment apps, the default printer, portal identity data and the battery state into one
 * DeviceStatus. The data comes from APIService (package manager, license manager, secure prefs,
 * printer manager), PortalClient and BatteryInfoService. Lookups that may throw are wrapped, so a
 * failure gives null or a default instead of failing the request. The license is refreshed before
 * the tier and expiry are read, and the status is logged only after it has been sent.
 */
package com.synezo.rycos

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal class DeviceStatusHandler(private val apiService: APIService) {

    suspend fun handle(context: RoutingContext) {
        apiService.logManager.log("Request", "/onDevice/status by GET request received.")

        // One portal instance feeds the display id, company, onboarding, LAN IP and location
        // fields below.
        val portal = PortalClient.getInstance(apiService.applicationContext)

        // Refresh license state; failures are ignored and the current state is used
        runCatching { apiService.licenseManager.refresh() }

        // --- VFCR Apps Status ---
        val pm = apiService.packageManager

        val appId1 = "pl.kasa123.aplikasa"
        val isInstalled1 = apiService.isPackageInstalled(appId1, pm)
        val version1 = apiService.getAppVersion(appId1, pm)

        val appId2 = "pl.kasa123.aplikasa3"
        val isInstalled2 = apiService.isPackageInstalled(appId2, pm)
        val version2 = apiService.getAppVersion(appId2, pm)

        val paymentApps = mutableListOf<PaymentApp>()
        val appId3 = "eu.softpos.softposwrapper.wl"
        val isInstalled3 = apiService.isPackageInstalled(appId3, pm)
        val version3 = apiService.getAppVersion(appId3, pm)
        // Only the first payment app entry carries the stored terminal id; the other two are built
        // without one.
        val appControlId = apiService.securePrefs.getValue("worldline_terminal_id")
        // Entries are added whether or not the package is installed, so paymentApps always holds
        // three entries in this order.
        paymentApps.add(PaymentApp("eu.softpos.softposwrapper.wl", version3, isInstalled3, appControlId))

        val appId4 = "io.weldaria.weldaria.sandbox"
        val isInstalled4 = apiService.isPackageInstalled(appId4, pm)
        val version4 = apiService.getAppVersion(appId4, pm)
        paymentApps.add(PaymentApp("io.weldaria.weldaria.sandbox", version4, isInstalled4))

        val appId5 = "io.weldaria.weldaria"
        val isInstalled5 = apiService.isPackageInstalled(appId5, pm)
        val version5 = apiService.getAppVersion(appId5, pm)
        paymentApps.add(PaymentApp("io.weldaria.weldaria", version5, isInstalled5))

        // Cash register ID is shared by both VFCR apps
        val cashRegisterId = runCatching {
            // If the cache lookup throws, cashRegisterId becomes null for both VFCR entries.
            AplikasaInfoCache.get(apiService.clientApi).cashRegisterId
        }.getOrNull()

        // The id is reported only for an installed app, so if isInstalled1 is false then
        // codeAppId1 is null even when the cache holds an id.
        val codeAppId1 = if (isInstalled1) cashRegisterId else null
        val vfcr1 = VFCRStatus(appId = appId1, version = version1, isInstalled = isInstalled1, codeAppId = codeAppId1)

        val codeAppId2 = if (isInstalled2) cashRegisterId else null
        val vfcr2 = VFCRStatus(appId = appId2, version = version2, isInstalled = isInstalled2, codeAppId = codeAppId2)
        val vfcrApps = listOf(vfcr1, vfcr2)

        // Internal timestamps
        val internalFirstInstalled = runCatching {
            // Any failure, for example this package not being found, is turned into 0L by
            // getOrDefault.
            val info = apiService.packageManager.getPackageInfo("com.synezo.rycos", 0)
            info.firstInstallTime
        }.getOrDefault(0L)

        // A value of 0 means the time is unknown, and installationTime is then sent as null
        // instead of an epoch date.
        val internalFirstInstalledDate = if (internalFirstInstalled > 0)
            convertTimestampToDate(internalFirstInstalled) else null

        // Any exception here leaves batteryLevel and isCharging null in the response.
        val batteryStatus: BatteryInfoService.BatteryInfo? = try {
            BatteryInfoService(apiService.applicationContext).getBatteryInfo()
        } catch (e: Exception) {
            null
        }

        val status = DeviceStatus(
            date = convertTimestampToDate(System.currentTimeMillis()),
            rycosStatus = RycosStatus(
                version = apiService.getAppVersion("com.synezo.rycos", pm),
                isConfigured = apiService.licenseManager.isLicenseActive(),
                licenseTier = apiService.licenseManager.currentTier.value,
                licenseValidUntil = apiService.licenseManager.licenseValidUntil ?: "none"
            ),
            vfcrApps = vfcrApps,
            paymentApps = paymentApps,
            defaultPrinterName = apiService.bluetoothPrinterManager.getDefaultPrinterName(),
            defaultPrinterMacAddress = apiService.bluetoothPrinterManager.getDefaultPrinterMac(),
            installationTime = internalFirstInstalledDate,
            lastInfoTime = null,

            // Device Identity fields
            displayId = portal.getDisplayId(),
            licenseDetails = LicenseDetails(
                tier = apiService.licenseManager.currentTier.value,
                validUntil = apiService.licenseManager.licenseValidUntil,
                unitsPurchased = null,
                companyName = portal.getCompanyName(),
                companyNip = portal.getCompanyNip()
            ),
            isOnboardingComplete = portal.isOnboardingComplete(),
            lanIp = portal.getLocalIpAddress(),
            deviceLocation = portal.getDeviceLocation(),
            batteryLevel = batteryStatus?.level,
            isCharging = batteryStatus?.isCharging
        )

        // The response is sent before the log call, so if respond throws, no response line is
        // logged.
        context.call.respond(status)
        apiService.logManager.log("Response", "/onDevice/status sent: $status")
    }
}
