package com.synezo.rycos

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** Generation of the Aplikasa 123 app: V2 (pl.kasa123.aplikasa) or V3 (pl.kasa123.aplikasa3, wersjaKasy >= 300). */
enum class AplikasaVersion { V2, V3 }

/** Answer of GET /fiscal/version. */
data class AplikasaVersionInfo(
    @SerializedName("version") val version: AplikasaVersion?,
    @SerializedName("wersjaKasy") val wersjaKasy: Int,
    @SerializedName("wersjaApi") val wersjaApi: Int?,
    @SerializedName("checkedAt") val checkedAt: String,
    @SerializedName("error") val error: String?
)

/**
 * The Aplikasa version asked with weźWersję, kept for 15 minutes like the start result of
 * startAplikasa123.
 */
object AplikasaVersionCache {
    private const val TTL_MS = 900_000L

    @Volatile private var cached: AplikasaVersionInfo? = null
    @Volatile private var cachedAt: Long = 0L

    /** The cached version, asking the register when none is fresh; V2 when it cannot be asked. */
    fun get(): AplikasaVersion {
        val c = cached
        if (c?.version != null && System.currentTimeMillis() - cachedAt < TTL_MS) return c.version
        return try {
            refresh().version ?: AplikasaVersion.V2
        } catch (_: Exception) {
            AplikasaVersion.V2
        }
    }

    /** Asks the register now; throws when it answers with an error or an unreadable result. */
    fun refresh(): AplikasaVersionInfo {
        val now = System.currentTimeMillis()
        val json = Gson().toJson(Jsonrpc123In(client = Client(), id = 7, method = "weźWersję"), Jsonrpc123In::class.java)
        val root = Gson().fromJson(getsocket(json), JsonObject::class.java)
        root.getAsJsonObject("error")?.let {
            throw IllegalStateException(Gson().fromJson(it, ErrorDetails::class.java).toString())
        }
        val result = Gson().fromJson(root.getAsJsonObject("result"), WezWersjeResult::class.java)
        val wersjaKasy = result?.wersjaKasy ?: throw IllegalStateException("weźWersję: brak wersjaKasy")
        val info = AplikasaVersionInfo(
            if (wersjaKasy >= 300) AplikasaVersion.V3 else AplikasaVersion.V2,
            wersjaKasy,
            result.wersjaApi,
            convertTimestampToDate(now),
            null
        )
        cached = info
        cachedAt = now
        return info
    }

    /** The last answer, asking the register when there is none yet. */
    fun info(): AplikasaVersionInfo = cached ?: refresh()
}
