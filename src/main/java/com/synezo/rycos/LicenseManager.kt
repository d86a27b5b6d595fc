package com.synezo.rycos

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Menedzer licencji portalu RYCOS.
 *
 * Wzorzec Singleton. Przechowuje aktualna licencje w pamieci i odswiezuje ja
 * z serwera przez [PortalClient.fetchConfig].
 *
 * Hierarchia licencji:
 *   none(0) < rycos_0(1) < rycos_p(2) < rycos_f(3) < rycos_pf(4)
 */
class LicenseManager private constructor(private val context: Context) {

    /** Poziomy licencji — do porownywania w `requireTier` i `hasTier`. */
    enum class LicenseTier(val value: String, val level: Int) {
        /** Brak aktywnej licencji. */
        NONE("none", 0),

        RYCOS_0("rycos_0", 1),

        RYCOS_P("rycos_p", 2),

        RYCOS_F("rycos_f", 3),

        RYCOS_PF("rycos_pf", 4);

        companion object {
            /** Mapuj string z API na enum. Nieznany value → [NONE]. */
            fun fromString(value: String?): LicenseTier {
                if (value.isNullOrBlank()) return NONE
                // Exact API values are matched first, then the alias names below; anything else,
                // including blank, maps to NONE.
                return entries.firstOrNull { it.value == value }
                    // Alternatywne nazwy licencji.
                    ?: when (value) {
                        "rycos" -> RYCOS_0
                        "rycos_worldline" -> RYCOS_P
                        "rycos_aplikasa" -> RYCOS_F
                        "rycos_full" -> RYCOS_PF
                        else -> NONE
                    }
            }
        }
    }

    @Volatile
    private var cachedTier: LicenseTier = LicenseTier.NONE

    @Volatile
    private var validUntil: String? = null

    @Volatile
    private var lastFetchedAt: Long = 0L

    private val cacheValidMs = 15 * 60 * 1_000L // 15 minut

    /** Aktualna licencja (po [refresh]). Default NONE przed pierwszym fetchu. */
    val currentTier: LicenseTier get() = cachedTier

    /** Data wygasniecia licencji z portalu lub null. */
    val licenseValidUntil: String? get() = validUntil

    /** Czy licencja jest aktywna (poziom >= 1). */
    val isLicenseActive: Boolean get() = cachedTier != LicenseTier.NONE

    /**
     * Wymus ze licencja jest co najmniej [required].
     *
     * @throws LicenseException gdy aktualna licencja niewystarczajaca
     */
    fun requireTier(required: LicenseTier) {
        // Tiers compare by level only, so requiring NONE never throws.
        if (cachedTier.level < required.level) {
            throw LicenseException(
                "Funkcja wymaga licencji '${required.value}'. " +
                    "Aktualna licencja: '${cachedTier.value}'. " +
                    "Skontaktuj si\u0119 z administratorem portalu."
            )
        }
    }

    /** Sprawdz czy aktualna licencja jest co najmniej [required]. */
    fun hasTier(required: LicenseTier): Boolean = cachedTier.level >= required.level

    /**
     * Ustaw licencje z podanej wartosci tier i odnow znacznik czasu cache.
     * Nie odpytuje serwera.
     */
    fun applyTier(tierValue: String?) {
        cachedTier = LicenseTier.fromString(tierValue)
        // Stamping the time makes the next refresh within 15 minutes a no-op, so this tier is not
        // overwritten; validUntil is left unchanged.
        lastFetchedAt = System.currentTimeMillis()
    }

    /**
     * Pobierz licencje z serwera przez [PortalClient.fetchConfig].
     * Brak sparowania → licencja NONE. No-op gdy cache jeszcze swiezy (< 15 min).
     */
    suspend fun refresh() = withContext(Dispatchers.IO) {
        val client = PortalClient.getInstance(context)
        // Unpaired always drops to NONE, even while the cache is still fresh, because this check
        // runs before the age check.
        if (!client.isPaired()) {
            cachedTier = LicenseTier.NONE
            validUntil = null
            return@withContext
        }

        val now = System.currentTimeMillis()
        // 15 minutes is 900,000 ms; a zero timestamp always forces a fetch.
        if (now - lastFetchedAt < cacheValidMs) return@withContext

        when (val result = client.fetchConfig()) {
            is PortalResult.Success -> {
                val configJson = result.data
                val tier = configJson.optString("tier", "none")
                // A tier counts only while the seat is reported as paired; otherwise it is NONE.
                cachedTier = if (configJson.optString("seat_status", "") == "paired") {
                    LicenseTier.fromString(tier)
                } else {
                    LicenseTier.NONE
                }
                // A missing or blank expiry becomes null.
                val expires = configJson.optString("expires_at", "").ifBlank { null }
                validUntil = expires
                // Failed fetches never update the timestamp, so the next refresh retries instead
                // of waiting 15 minutes.
                lastFetchedAt = System.currentTimeMillis()
            }
            is PortalResult.Error -> {
                // Keep using cached tier from previous fetch
            }
        }
    }

    /** Wymus natychmiastowe odswiezenie licencji (reset cache timer). */
    suspend fun forceRefresh() = withContext(Dispatchers.IO) {
        // Zeroing the timestamp makes the age check in refresh pass.
        lastFetchedAt = 0L
        refresh()
    }

    /** Reset stanu licencji. */
    fun reset() {
        cachedTier = LicenseTier.NONE
        validUntil = null
        lastFetchedAt = 0L
    }

    /** Rzucany przy proba uzycia funkcji wymagajacej wyzszej licencji. */
    class LicenseException(message: String) : Exception(message)

    companion object {
        @Volatile
        private var INSTANCE: LicenseManager? = null

        fun getInstance(context: Context): LicenseManager {
            return INSTANCE ?: synchronized(this) {
                // The application context is kept so that a short-lived context is not retained by
                // the singleton.
                INSTANCE ?: LicenseManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}

// Java-style accessors the callers use for the properties above.
fun LicenseManager.isLicenseActive(): Boolean = isLicenseActive
fun LicenseManager.getCurrentTier(): LicenseManager.LicenseTier = currentTier
fun LicenseManager.getLicenseValidUntil(): String? = licenseValidUntil
