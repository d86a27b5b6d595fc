package com.synezo.rycos

/**
 * Each Robolectric test gets a new application, as a new process on a device would; the app's process-wide
 * instances (PortalClient, LicenseManager, ...) of the previous test are dropped so that they are built anew.
 */
object NewProcess {
    fun start() {
        for (cls in listOf(PortalClient::class.java, LicenseManager::class.java, LanCertManager::class.java,
                           LanDiscoveryService::class.java, MqttService::class.java, ChatMessageStore::class.java)) {
            val field = cls.declaredFields.first { it.name == "instance" || it.name == "INSTANCE" }
            field.isAccessible = true
            field.set(null, null)
        }
    }
}
