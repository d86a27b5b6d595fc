package com.synezo.rycos

/**
 * Cash register id and NIP from weźInformacjeOKasie (getInfoAplikasa123), kept for 15 minutes.
 * Failed look-ups are not kept and give nulls.
 */
object AplikasaInfoCache {
    private const val TTL_MS = 900_000L

    data class Info(val cashRegisterId: String?, val nip: String?)

    @Volatile private var cached: Info? = null
    @Volatile private var cachedAt: Long = 0L

    fun get(client: Client): Info {
        val c = cached
        if (c != null && System.currentTimeMillis() - cachedAt < TTL_MS) return c
        val info = try { getInfoAplikasa123(client) } catch (_: Exception) { null }
        // On an error getInfoAplikasa123 fills only idVCR (with the error text); a register always has a NIP.
        if (info?.nipVCR == null) return Info(null, null)
        return Info(info.idVCR, info.nipVCR).also {
            cached = it
            cachedAt = System.currentTimeMillis()
        }
    }
}
