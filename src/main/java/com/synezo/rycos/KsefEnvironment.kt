package com.synezo.rycos

/**
 * KSeF Environment Endpoints
 */
enum class KsefEnvironment(baseUrl: String, val qrDomain: String) {
    /**
     * Each environment pairs an API base URL with the QR domain used for verification links.
     */
    TEST(
        baseUrl = "https://api-test.ksef.mf.gov.pl",
        qrDomain = "qr-test.ksef.mf.gov.pl"
    ),
    DEMO(
        baseUrl = "https://api-demo.ksef.mf.gov.pl",
        qrDomain = "qr-demo.ksef.mf.gov.pl"
    ),
    PROD(
        baseUrl = "https://api.ksef.mf.gov.pl",
        qrDomain = "qr.ksef.mf.gov.pl"
    );

    private val codeBaseUrl = baseUrl

    /** API host (the API root is `<baseUrl>/v2`); the setting `rycos.ksef.baseUrl` replaces it, e.g. with a stand-in. */
    val baseUrl: String get() = AppSettings.get("ksef.baseUrl", codeBaseUrl)

    companion object {
        fun fromString(value: String?): KsefEnvironment {
            // uppercase() is locale-independent. Null, empty or unknown values all fall back to
            // DEMO, and "PRODUCTION" maps to PROD.
            return when (value?.uppercase()) {
                "TEST" -> TEST
                "DEMO" -> DEMO
                "PROD", "PRODUCTION" -> PROD
                else -> DEMO // Default to DEMO
            }
        }
    }
}
