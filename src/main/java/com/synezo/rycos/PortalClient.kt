/*
 * Talks to a device portal over HTTP and keeps what it learns in SecureSharePreferences, so every
 * public property is a fresh read of stored values rather than an in-memory field. Installation
 * registration can run before pairing, and its token is sent with the PIN in pair. Pairing stores
 * the device token that fetchConfig, fetchKsefToken, reportStatus, updateCustomName and
 * fetchDeviceStatus send as a Bearer header; without it, each of them returns an error or does
 * nothing. Blank strings stand for absent values: clearing a key writes an empty string, and the
 * getters map blank back to null. Location for the requests comes from a shared companion-object
 * cache, the system's last known location, or a one-shot update request.
 */
package com.synezo.rycos

import android.content.Context
import android.location.Location
import android.os.Build
import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Klient portalu: parowanie, konfiguracja i raportowanie statusu urządzenia.
 */
class PortalClient private constructor(context: Context) {

    /**
     * The application context is kept, so the singleton never holds on to an Activity or another
     * short-lived context.
     */
    private val appContext = context.applicationContext
    /**
     * One client serves every request. Calls use the blocking execute(), which is why each network
     * method switches to Dispatchers.IO first.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    // ── Stan parowania ────────────────────────────────────────────────

    val isPaired: Boolean get() = !deviceToken.isNullOrBlank()

    /**
     * Each getter reads the store on every access and treats a blank value as null. This matches
     * the empty string that unpair and saveCompanyDetails write to clear a key, so isPaired turns
     * false as soon as the token is overwritten with "".
     */
    val deviceToken: String? get() = prefs.getValue(PREF_KEY_DEVICE_TOKEN)?.takeIf { it.isNotBlank() }
    val companyId: String? get() = prefs.getValue(PREF_KEY_COMPANY_ID)?.takeIf { it.isNotBlank() }
    val appType: String? get() = prefs.getValue(PREF_KEY_APP_TYPE)?.takeIf { it.isNotBlank() }
    val deviceId: String? get() = prefs.getValue(PREF_KEY_DEVICE_ID)?.takeIf { it.isNotBlank() }
    val displayId: String? get() = prefs.getValue(PREF_KEY_DISPLAY_ID)?.takeIf { it.isNotBlank() }
    val customName: String? get() = prefs.getValue(PREF_KEY_CUSTOM_NAME)?.takeIf { it.isNotBlank() }
    val companyName: String? get() = prefs.getValue(PREF_KEY_COMPANY_NAME)?.takeIf { it.isNotBlank() }
    val companyNip: String? get() = prefs.getValue(PREF_KEY_COMPANY_NIP)?.takeIf { it.isNotBlank() }
    val companyStreet: String? get() = prefs.getValue(PREF_KEY_COMPANY_STREET)?.takeIf { it.isNotBlank() }
    val companyCity: String? get() = prefs.getValue(PREF_KEY_COMPANY_CITY)?.takeIf { it.isNotBlank() }
    val companyZip: String? get() = prefs.getValue(PREF_KEY_COMPANY_ZIP)?.takeIf { it.isNotBlank() }
    val companyEmail: String? get() = prefs.getValue(PREF_KEY_COMPANY_EMAIL)?.takeIf { it.isNotBlank() }
    val companyPhone: String? get() = prefs.getValue(PREF_KEY_COMPANY_PHONE)?.takeIf { it.isNotBlank() }
    val pairedAt: String? get() = prefs.getValue(PREF_KEY_PAIRED_AT)?.takeIf { it.isNotBlank() }
    /**
     * Only the exact string "true" counts. unpair writes "", so the flag reads false afterwards.
     */
    val isOnboardingComplete: Boolean get() = prefs.getValue(PREF_KEY_ONBOARDING_COMPLETE) == "true"

    /**
     * Read from AppSettings on every request, so a changed setting takes effect without recreating
     * the singleton. Trailing slashes are trimmed so that appending a path gives a single slash:
     * "host/" plus "/api/v2/pair" becomes "host/api/v2/pair".
     */
    private val baseUrl: String get() = AppSettings.get("portal.url", "https://portal.example").trimEnd('/')

    /**
     * A null name is stored as "", which the customName getter reads back as null.
     */
    fun saveCustomName(name: String?) {
        prefs.saveValue(PREF_KEY_CUSTOM_NAME, name ?: "")
    }

    /**
     * Writes all seven fields on every call. Any null argument, including an omitted optional one,
     * overwrites the previous value with "" instead of keeping it.
     */
    fun saveCompanyDetails(name: String?, nip: String?, street: String? = null, city: String? = null, zip: String? = null, email: String? = null, phone: String? = null) {
        prefs.saveValue(PREF_KEY_COMPANY_NAME, name ?: "")
        prefs.saveValue(PREF_KEY_COMPANY_NIP, nip ?: "")
        prefs.saveValue(PREF_KEY_COMPANY_STREET, street ?: "")
        prefs.saveValue(PREF_KEY_COMPANY_CITY, city ?: "")
        prefs.saveValue(PREF_KEY_COMPANY_ZIP, zip ?: "")
        prefs.saveValue(PREF_KEY_COMPANY_EMAIL, email ?: "")
        prefs.saveValue(PREF_KEY_COMPANY_PHONE, phone ?: "")
    }

    val currentAppVersion: String
        get() = try {
            // Falls back to "" when the package has no versionName or the lookup throws. It is
            // evaluated on each access, so the default parameters below pick up the installed
            // version per call.
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName ?: ""
        } catch (_: Exception) { "" }

    /**
     * pair and fetchConfig write this key together with the app type key, so the two normally hold
     * the same value.
     */
    val tier: String? get() = prefs.getValue(PREF_KEY_TIER)?.takeIf { it.isNotBlank() }

    val requiredApps: List<String> get() {
        val raw = prefs.getValue(PREF_KEY_REQUIRED_APPS) ?: return emptyList()
        // The list is stored comma-joined. Splitting, trimming and dropping blanks turns "a, ,b"
        // into [a, b], and the empty string written by unpair becomes an empty list rather than
        // [""].
        return raw.split(",").map { it.trim() }.filter { it.isNotBlank() }
    }

    // ── Pairowanie ────────────────────────────────────────────────────

    suspend fun pair(
        pin: String,
        deviceName: String = Build.MANUFACTURER + " " + Build.MODEL,
        appVersion: String = currentAppVersion
    ): PairingResult = withContext(Dispatchers.IO) {
        // Everything below runs on Dispatchers.IO. The locally obtained display id is sent in the
        // request and kept as the fallback if the response has no display_id.
        val deviceIdManager = DeviceIdManager(appContext)
        val displayId = deviceIdManager.getOrCreateDisplayId(appContext)
        // The token saved by registerInstallationIfNeeded is added only when it is non-blank, so
        // pairing still proceeds on a device that never registered.
        val instToken = prefs.getValue(PREF_KEY_INSTALLATION_TOKEN)

        val body = JSONObject().apply {
            put("pin", pin)
            put("display_id", displayId)
            put("device_name", deviceName)
            put("device_info", JSONObject().apply {
                put("manufacturer", Build.MANUFACTURER)
                put("model", Build.MODEL)
                put("android_version", Build.VERSION.RELEASE)
                put("sdk_int", Build.VERSION.SDK_INT)
                put("app_version", appVersion)
            })
            if (!instToken.isNullOrBlank()) {
                put("installation_token", instToken)
            }
        }.toString().toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url("$baseUrl/api/v2/pair")
            .post(body)
            .build()

        // Any exception from the call or from reading the body ends in the catch branch as a
        // connection error. This includes malformed JSON and a 2xx reply without device_token,
        // since getString throws in that case.
        return@withContext try {
            val response = http.newCall(request).execute()
            // A missing body becomes "{}", so parsing fails on missing fields rather than on null.
            val responseBody = response.body?.string() ?: "{}"
            if (response.isSuccessful) {
                val json = JSONObject(responseBody)
                val token = json.getString("device_token")
                // This local shadows the outer displayId: the response value wins, and otherwise
                // the locally obtained one is kept.
                val displayId = json.optString("display_id", displayId)
                
                val seat = json.optJSONObject("seat")
                val clientObj = json.optJSONObject("client")
                // Falls back to rycos_0 both when seat is absent and when seat has no tier key.
                val tier = seat?.optString("tier", "rycos_0") ?: "rycos_0"
                // With no client object this is "", which is stored and then read back by
                // companyId as null.
                val clientId = clientObj?.optString("id", "") ?: ""
                val clientName = clientObj?.optString("name", "")?.takeIf { it.isNotBlank() }
                val nip = clientObj?.optString("nip", "")?.takeIf { it.isNotBlank() }
                val street = clientObj?.optString("address_street", "")?.takeIf { it.isNotBlank() }
                val city = clientObj?.optString("address_city", "")?.takeIf { it.isNotBlank() }
                val zip = clientObj?.optString("address_zip", "")?.takeIf { it.isNotBlank() }
                val email = clientObj?.optString("email", "")?.takeIf { it.isNotBlank() }
                val phone = clientObj?.optString("phone", "")?.takeIf { it.isNotBlank() }
                // Uses the device's default locale and the pattern day.month.year hour:minute, and
                // is saved as soon as the response is accepted.
                val pairedAt = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
                prefs.saveValue(PREF_KEY_PAIRED_AT, pairedAt)
                val requiredAppsArr = json.optJSONArray("required_apps")
                // Elements are read in order. An absent array stores an empty list, which replaces
                // any earlier list.
                val apps = if (requiredAppsArr != null)
                    (0 until requiredAppsArr.length()).map { requiredAppsArr.getString(it) }
                else emptyList()
                // isNull is checked first, so a JSON null or a missing key counts as no token
                // instead of being passed through optString. A blank value also counts as none.
                val ksefToken: String? = if (json.isNull("ksef_token")) null else json.optString("ksef_token", "").takeIf { it.isNotBlank() }

                prefs.saveValue(PREF_KEY_DEVICE_TOKEN, token)
                prefs.saveValue(PREF_KEY_DISPLAY_ID, displayId)
                prefs.saveValue(PREF_KEY_TIER, tier)
                prefs.saveValue(PREF_KEY_REQUIRED_APPS, apps.joinToString(","))
                prefs.saveValue(PREF_KEY_COMPANY_ID, clientId)
                // The app type key receives the same tier value as the tier key.
                prefs.saveValue(PREF_KEY_APP_TYPE, tier)
                // Fields the response lacks are passed as null and therefore cleared, so company
                // details from an earlier pairing are not kept.
                saveCompanyDetails(clientName, nip, street, city, zip, email, phone)
                // When the response has no token, the cached token already stored stays in place.
                if (ksefToken != null) prefs.saveValue(PREF_KEY_KSEF_CACHE, ksefToken)
                // License errors are swallowed, so pairing reports success even if the tier could
                // not be applied.
                try { LicenseManager.getInstance(appContext).applyTier(tier) } catch (_: Throwable) {}

                PairingResult.Success(token, clientId, tier)
            } else {
                // runCatching covers bodies that are not JSON or have no error field. In that case
                // the status code goes into the message; a 404, for example, yields the pairing
                // error text ending in 404.
                val errorMsg = runCatching { JSONObject(responseBody).getString("error") }
                    .getOrNull() ?: "Błąd parowania (HTTP ${response.code})"
                PairingResult.Error(errorMsg)
            }
        } catch (e: Exception) {
            PairingResult.Error("Brak połączenia z portalem: ${e.message}")
        }
    }

    // ── Pobieranie konfiguracji ───────────────────────────────────────

    suspend fun fetchConfig(
        @Suppress("UNUSED_PARAMETER") appType: String? = this.appType
    ): PortalResult<JSONObject> = withContext(Dispatchers.IO) {
        // Without a stored token the method returns before building any request. The same guard
        // opens every authenticated call in this class.
        val token = deviceToken ?: return@withContext PortalResult.Error("Urządzenie nie jest sparowane")

        val request = Request.Builder()
            .url("$baseUrl/api/v2/device/config")
            .get()
            .header("Authorization", "Bearer $token")
            .build()

        return@withContext try {
            val response = http.newCall(request).execute()
            val body = response.body?.string() ?: "{}"
            // There are three outcomes. Success refreshes the local copies of server data, 401
            // counts toward automatic unpairing, and any other status is reported without touching
            // stored state.
            when {
                response.isSuccessful -> {
                    val json = JSONObject(body)
                    // Zapisz zaktualizowane dane
                    json.optString("tier", "").takeIf { it.isNotBlank() }?.let {
                        prefs.saveValue(PREF_KEY_TIER, it)
                        prefs.saveValue(PREF_KEY_APP_TYPE, it)
                    }
                    val appsArr = json.optJSONArray("required_apps")
                    // Unlike pair, a response without required_apps keeps the stored list.
                    if (appsArr != null) {
                        val apps = (0 until appsArr.length()).map { appsArr.getString(it) }
                        prefs.saveValue(PREF_KEY_REQUIRED_APPS, apps.joinToString(","))
                    }
                    val clientObj = json.optJSONObject("client")
                    // Company details are rewritten only when a client object is present. Inside
                    // it, each missing field still clears its stored value.
                    if (clientObj != null) {
                        saveCompanyDetails(
                            name = clientObj.optString("name", "").takeIf { it.isNotBlank() },
                            nip = clientObj.optString("nip", "").takeIf { it.isNotBlank() },
                            street = clientObj.optString("address_street", "").takeIf { it.isNotBlank() },
                            city = clientObj.optString("address_city", "").takeIf { it.isNotBlank() },
                            zip = clientObj.optString("address_zip", "").takeIf { it.isNotBlank() },
                            email = clientObj.optString("email", "").takeIf { it.isNotBlank() },
                            phone = clientObj.optString("phone", "").takeIf { it.isNotBlank() }
                        )
                    }
                    // Any success resets the consecutive-401 counter. The stored "" parses to no
                    // number and therefore counts as 0 next time.
                    prefs.saveValue(PREF_KEY_AUTH_FAIL_COUNT, "")
                    PortalResult.Success(json)
                }
                // Other statuses and network exceptions neither reset nor increment the counter. A
                // sequence of 401, 500, 401 therefore still unpairs on the second 401.
                response.code == 401 -> {
                    // Counts 401 replies across calls through the store. With the threshold of 2,
                    // the first 401 stores 1 and returns the attempt message. The second reaches
                    // 2, clears the counter, unpairs locally and returns DEVICE_REVOKED.
                    val fails = (prefs.getValue(PREF_KEY_AUTH_FAIL_COUNT)?.toIntOrNull() ?: 0) + 1
                    if (fails >= AUTH_FAIL_THRESHOLD) {
                        prefs.saveValue(PREF_KEY_AUTH_FAIL_COUNT, "")
                        unpair()
                        PortalResult.Error("DEVICE_REVOKED")
                    } else {
                        prefs.saveValue(PREF_KEY_AUTH_FAIL_COUNT, fails.toString())
                        PortalResult.Error("HTTP 401 (próba $fails/$AUTH_FAIL_THRESHOLD przed rozparowaniem)")
                    }
                }
                else -> PortalResult.Error("HTTP ${response.code}")
            }
        } catch (e: Exception) {
            // The exception is passed along with the message. A null message falls back to the
            // generic network error text.
            PortalResult.Error(e.message ?: "Błąd sieciowy", e)
        }
    }

    // ── Token KSeF ────────────────────────────────────────────────────

    /**
     * Pobiera świeży token KSeF z portalu i nadpisuje cache.
     * Zwraca token lub PortalResult.Error przy błędzie sieciowym albo HTTP.
     * Cache jest aktualizowany TYLKO przy sukcesie — błąd nie kasuje starego tokena.
     */
    suspend fun fetchKsefToken(): PortalResult<String> = withContext(Dispatchers.IO) {
        val token = deviceToken ?: return@withContext PortalResult.Error("Urządzenie nie jest sparowane")
        val request = Request.Builder()
            .url("$baseUrl/api/v2/device/ksef-token")
            .get()
            .header("Authorization", "Bearer $token")
            .build()
        return@withContext try {
            val response = http.newCall(request).execute()
            val body = response.body?.string() ?: "{}"
            if (response.isSuccessful) {
                // A 2xx body without token throws here and is caught below. The cache is therefore
                // written only after a token string has actually been read.
                val ksefToken = JSONObject(body).getString("token")
                prefs.saveValue(PREF_KEY_KSEF_CACHE, ksefToken)
                PortalResult.Success(ksefToken)
            } else {
                val err = runCatching { JSONObject(body).getString("error") }.getOrNull() ?: "HTTP ${response.code}"
                PortalResult.Error(err)
            }
        } catch (e: Exception) {
            PortalResult.Error(e.message ?: "Błąd sieciowy", e)
        }
    }

    // ── Raportowanie statusu ─────────────────────────────────────────

    suspend fun reportStatus(
        appVersion: String? = currentAppVersion,
        battery: Int? = null,
        lastSync: String? = null,
        onboardingComplete: Boolean? = null,
        extras: Map<String, Any?> = emptyMap()
    ) {
        // Returns nothing: it ends silently when unpaired and swallows every failure, so the
        // caller cannot tell whether the report arrived.
        withContext(Dispatchers.IO) {
            // The return leaves only the withContext block, which ends the whole call without
            // sending anything.
            val token = deviceToken ?: run {
                return@withContext
            }

            // Odczyt stanu baterii
            var batInfo: BatteryInfoService.BatteryInfo? = null
            try {
                // If reading the battery fails, batInfo stays null. Both battery fields are then
                // dropped unless a battery argument was passed.
                batInfo = BatteryInfoService(appContext).getBatteryInfo()
            } catch (_: Exception) {}

            // An explicit battery argument overrides the measured level, but the charging state
            // always comes from the service.
            val actualBattery = battery ?: batInfo?.level
            val actualIsCharging = batInfo?.isCharging

            // Wykryj zainstalowane aplikacje i ich wersje
            fun installedVersion(pm: android.content.pm.PackageManager, pkg: String): String? =
                try { pm.getPackageInfo(pkg, 0).versionName } catch (_: Throwable) { null }

            val packageManager = appContext.packageManager
            val companionApps = JSONObject()

            // Aplikasa (najpierw aplikasa3, potem aplikasa)
            val aplikasaVer = installedVersion(packageManager, "pl.kasa123.aplikasa3")
                ?: installedVersion(packageManager, "pl.kasa123.aplikasa")
            companionApps.put("aplikasa", JSONObject().apply {
                put("installed", aplikasaVer != null)
                aplikasaVer?.let { put("version", it) }
                // ID kasy i NIP z cache Aplikasy
                if (aplikasaVer != null) {
                    try {
                        // cash_register_id and nip are read only when the app is present. Any
                        // failure just leaves them out of the entry.
                        val infoCache = AplikasaInfoCache.get(Client())
                        infoCache.cashRegisterId?.let { put("cash_register_id", it) }
                        infoCache.nip?.let { put("nip", it) }
                    } catch (_: Throwable) {}
                }
            })

            // Worldline
            val worldlineVer = installedVersion(packageManager, "eu.softpos.softposwrapper.wl")
            companionApps.put("worldline", JSONObject().apply {
                put("installed", worldlineVer != null)
                worldlineVer?.let { put("version", it) }
            })

            // Drukarka (stan skonfigurowanej drukarki domyślnej)
            val printerMac = prefs.getValue("default_printer_mac") ?: ""
            val printerName = prefs.getValue("default_printer_name") ?: ""
            companionApps.put("printer", JSONObject().apply {
                // A configured printer is inferred from a non-blank stored MAC address, not from
                // any installed app. The model is added only when a name is stored.
                put("installed", printerMac.isNotBlank())
                if (printerName.isNotBlank()) put("model", printerName)
            })

            // Optional values are put only when present, so absent data is left out rather than
            // sent as null. Extras are put last, so an extras key such as battery overrides the
            // measured value. An extras entry with a null value removes that key, because
            // JSONObject.put with null removes the mapping.
            val deviceInfo = JSONObject().apply {
                put("manufacturer", Build.MANUFACTURER)
                put("model", Build.MODEL)
                put("android_version", Build.VERSION.RELEASE)
                localIpAddress?.let { put("local_ip", it) }
                if (actualBattery != null) put("battery", actualBattery)
                if (actualIsCharging != null) put("is_charging", actualIsCharging)
                if (lastSync != null) put("last_sync", lastSync)
                // Szczegóły terminala i drukarki
                val worldlineTid = prefs.getValue("worldline_terminal_id") ?: ""
                if (worldlineTid.isNotBlank()) put("worldline_tid", worldlineTid)
                val printerMac2 = prefs.getValue("default_printer_mac") ?: ""
                if (printerMac2.isNotBlank()) put("default_printer_mac", printerMac2)
                // Returns at once with a cached location, a last known location or null. When it
                // returns null it may start a background request, whose result is cached and used
                // by a later report.
                val loc = getDeviceLocation()
                if (loc != null) {
                    put("location", JSONObject().apply {
                        put("latitude", loc.latitude)
                        put("longitude", loc.longitude)
                        loc.provider?.let { put("provider", it) }
                    })
                }
                // Dodatkowe pola z extras
                extras.forEach { (k, v) -> put(k, v) }
            }

            // Only true is persisted. Passing false sends false in this report but does not clear
            // a stored true.
            if (onboardingComplete == true) {
                prefs.saveValue(PREF_KEY_ONBOARDING_COMPLETE, "true")
            }

            val body = JSONObject().apply {
                // A null appVersion removes the key, so the field is left out of the body.
                put("app_version", appVersion)
                put("companion_apps", companionApps)
                put("device_info", deviceInfo)
                // An explicit argument wins. Otherwise a stored true is sent, and with nothing
                // stored the key is omitted. For example, a null argument with the stored flag set
                // sends true, while a false argument sends false even if true is stored.
                val effectiveIsOnboardingComplete = onboardingComplete ?: if (isOnboardingComplete) true else null
                if (effectiveIsOnboardingComplete != null) put("onboarding_complete", effectiveIsOnboardingComplete)
            }.toString().toRequestBody("application/json".toMediaType())

            val request = Request.Builder()
                .url("$baseUrl/api/v2/devices/status")
                .post(body)
                .header("Authorization", "Bearer $token")
                .build()
            try {
                // The response is closed unread, and its status code is ignored.
                http.newCall(request).execute().close()
            } catch (_: Throwable) {}
        }
    }

    // ── Rozparowanie ──────────────────────────────────────────────────

    fun unpair() {
        // Works locally only; no request informs the portal. It clears the token, company id, app
        // type, device id, custom name, tier, required apps, cached KSeF token, onboarding flag
        // and 401 counter. Company details, display id, pairing time and the installation token
        // stay stored, so their getters keep returning the old values.
        prefs.saveValue(PREF_KEY_DEVICE_TOKEN, "")
        prefs.saveValue(PREF_KEY_COMPANY_ID, "")
        prefs.saveValue(PREF_KEY_APP_TYPE, "")
        prefs.saveValue(PREF_KEY_DEVICE_ID, "")
        prefs.saveValue(PREF_KEY_CUSTOM_NAME, "")
        prefs.saveValue(PREF_KEY_TIER, "")
        prefs.saveValue(PREF_KEY_REQUIRED_APPS, "")
        prefs.saveValue(PREF_KEY_KSEF_CACHE, "")
        prefs.saveValue(PREF_KEY_ONBOARDING_COMPLETE, "")
        prefs.saveValue(PREF_KEY_AUTH_FAIL_COUNT, "")
        // License reset errors are ignored. By this point the store has already been cleared.
        try { LicenseManager.getInstance(appContext).reset() } catch (_: Throwable) {}
    }

    @Suppress("unused")
    fun fullReset() {
        // Does exactly what unpair does.
        unpair()
    }

    suspend fun updateCustomName(customName: String): PortalResult<String> = withContext(Dispatchers.IO) {
        val token = deviceToken ?: return@withContext PortalResult.Error("Urządzenie nie jest sparowane")
        val body = JSONObject().apply {
            put("device_name", customName.trim())
        }.toString().toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url("$baseUrl/api/v2/device/me")
            .post(body)
            .header("Authorization", "Bearer $token")
            .build()

        return@withContext try {
            val response = http.newCall(request).execute()
            val responseBody = response.body?.string() ?: "{}"
            if (response.isSuccessful) {
                val json = JSONObject(responseBody)
                // The stored name is the one the server echoes back, not the argument. A blank or
                // missing echo clears the stored name and returns an empty string.
                val newName = json.optString("device_name", "").takeIf { it.isNotBlank() }
                saveCustomName(newName)
                PortalResult.Success(newName ?: "")
            } else {
                val err = runCatching { JSONObject(responseBody).getString("error") }
                    .getOrNull() ?: "HTTP ${response.code}"
                PortalResult.Error(err)
            }
        } catch (e: Exception) {
            PortalResult.Error(e.message ?: "Błąd sieciowy", e)
        }
    }

    /**
     * Pobiera aktualny status urządzenia z portalu.
     */
    suspend fun fetchDeviceStatus(): PortalResult<JSONObject> = withContext(Dispatchers.IO) {
        val token = deviceToken ?: return@withContext PortalResult.Error("Urządzenie nie jest sparowane")
        val request = Request.Builder()
            .url("$baseUrl/api/v2/device/status")
            .get()
            .header("Authorization", "Bearer $token")
            .build()
        return@withContext try {
            val response = http.newCall(request).execute()
            val body = response.body?.string() ?: "{}"
            if (response.isSuccessful) {
                // Returns the parsed body without saving anything locally, unlike fetchConfig. A
                // success body that is not JSON throws and becomes an error in the catch.
                PortalResult.Success(JSONObject(body))
            } else {
                val err = runCatching { JSONObject(body).getString("error") }.getOrNull() ?: "HTTP ${response.code}"
                PortalResult.Error(err)
            }
        } catch (e: Exception) {
            PortalResult.Error(e.message ?: "Błąd sieciowy", e)
        }
    }

    suspend fun registerInstallationIfNeeded(): PortalResult<JSONObject> = withContext(Dispatchers.IO) {
        val existingToken = prefs.getValue(PREF_KEY_INSTALLATION_TOKEN)
        // Once a token is stored, no request is made. The returned object is built from stored
        // values; a missing stored id leaves display_id out, because put with null removes the
        // key.
        if (!existingToken.isNullOrBlank()) {
            LogManager(appContext).log("Installation", "Instalacja już zarejestrowana")
            return@withContext PortalResult.Success(JSONObject().apply {
                put("device_token", existingToken)
                put("display_id", prefs.getValue(PREF_KEY_INSTALLATION_ID))
            })
        }

        LogManager(appContext).log("Installation", "Rozpoczęcie rejestracji nowej instalacji...")

        var batInfo: BatteryInfoService.BatteryInfo? = null
        // A failure leaves batInfo null, and the battery and charging fields are then omitted.
        try { batInfo = BatteryInfoService(appContext).getBatteryInfo() } catch (_: Exception) {}

        val pm = appContext.packageManager
        fun ver(pm: android.content.pm.PackageManager, pkg: String): String? =
            try { pm.getPackageInfo(pkg, 0).versionName } catch (_: Throwable) { null }

        // Same package order as reportStatus: the first name is preferred when both are installed.
        val aplikasaVer = ver(pm, "pl.kasa123.aplikasa3") ?: ver(pm, "pl.kasa123.aplikasa")
        val worldlineVer = ver(pm, "eu.softpos.softposwrapper.wl")
        
        val printerMac = prefs.getValue("default_printer_mac") ?: ""
        val printerName = prefs.getValue("default_printer_name") ?: ""

        // Same companion-app structure as reportStatus, but without the cash register details.
        val companionApps = JSONObject().apply {
            put("aplikasa", JSONObject().apply {
                put("installed", aplikasaVer != null)
                aplikasaVer?.let { put("version", it) }
            })
            put("worldline", JSONObject().apply {
                put("installed", worldlineVer != null)
                worldlineVer?.let { put("version", it) }
            })
            put("printer", JSONObject().apply {
                put("installed", printerMac.isNotBlank())
                if (printerName.isNotBlank()) put("model", printerName)
            })
        }

        // Unlike reportStatus, device_info here also carries sdk_int and app_version, and
        // companion_apps is nested inside it rather than placed at the top level.
        val deviceInfo = JSONObject().apply {
            put("manufacturer", Build.MANUFACTURER)
            put("model", Build.MODEL)
            put("android_version", Build.VERSION.RELEASE)
            put("sdk_int", Build.VERSION.SDK_INT)
            put("app_version", currentAppVersion)
            localIpAddress?.let { put("local_ip", it) }
            batInfo?.let { put("battery", it.level) }
            batInfo?.let { put("is_charging", it.isCharging) }
            
            // Lokalizacja urządzenia (czeka maks. 3 s na aktualizację)
            val loc = awaitDeviceLocation(3000L)
            if (loc != null) {
                put("location", JSONObject().apply {
                    put("latitude", loc.latitude)
                    put("longitude", loc.longitude)
                    loc.provider?.let { put("provider", it) }
                })
            }
            
            put("companion_apps", companionApps)
        }

        val body = JSONObject().apply {
            put("device_info", deviceInfo)
        }.toString().toRequestBody("application/json".toMediaType())

        // Uses the v1 path and sends no Authorization header.
        val request = Request.Builder()
            .url("$baseUrl/api/v1/installations/register")
            .post(body)
            .build()

        return@withContext try {
            val response = http.newCall(request).execute()
            val responseBody = response.body?.string() ?: "{}"
            if (response.isSuccessful) {
                val json = JSONObject(responseBody)
                // Both fields are required. If either is missing, getString throws, the catch
                // returns an error and nothing is stored.
                val installToken = json.getString("device_token")
                val displayId = json.getString("display_id")
                
                // This stored token is what pair later sends as installation_token and what the
                // early return above checks.
                prefs.saveValue(PREF_KEY_INSTALLATION_TOKEN, installToken)
                prefs.saveValue(PREF_KEY_INSTALLATION_ID, displayId)
                LogManager(appContext).log("Installation", "Pomyślnie zarejestrowano instalację: SBD ID=$displayId")
                PortalResult.Success(json)
            } else {
                val err = "Błąd rejestracji instalacji (HTTP ${response.code})"
                LogManager(appContext).log("Installation", err)
                PortalResult.Error(err)
            }
        } catch (e: Exception) {
            val err = "Błąd sieciowy podczas rejestracji instalacji: ${e.message}"
            LogManager(appContext).log("Installation", err)
            PortalResult.Error(err, e)
        }
    }

    val localIpAddress: String?
        get() {
            return try {
                // Takes the first IPv4 address on any interface that is up and not loopback, in
                // the order the system lists interfaces. An IPv6-only network, no interfaces or
                // any exception gives null. The enumeration runs again on every access.
                NetworkInterface.getNetworkInterfaces()?.iterator()?.asSequence()
                    ?.filter { it.isUp && !it.isLoopback }
                    ?.flatMap { iface -> iface.inetAddresses.iterator().asSequence() }
                    ?.filter { addr -> !addr.isLoopbackAddress && addr is Inet4Address }
                    ?.map { addr -> addr.hostAddress }
                    ?.firstOrNull()
            } catch (_: Throwable) {
                null
            }
        }

    /**
     * Natychmiast zwraca lokalizację z cache lub ostatnią znaną lokalizację urządzenia,
     * bez czekania; przy jej braku zleca w tle jednorazową aktualizację.
     */
    fun getDeviceLocation(): LocationInfo? {
        // Lookup order: permission check, the shared lastKnownLocation, then the newest of the
        // system's last known GPS and network locations. If none is available, it returns null now
        // and posts a one-shot request to the main thread. That request stores its result in
        // lastKnownLocation for a later call.
        return try {
            val logManager = LogManager(appContext)
            val hasFine = androidx.core.content.ContextCompat.checkSelfPermission(
                appContext, android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED

            val hasCoarse = androidx.core.content.ContextCompat.checkSelfPermission(
                appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED

            val hasPerms = hasFine || hasCoarse
            logManager.log("Location", "Sprawdzanie lokalizacji. Uprawnienia=$hasPerms")

            // Either fine or coarse permission is enough. Without either one, nothing is read or
            // requested.
            if (!hasPerms) {
                return null
            }

            // 1. Bezpieczne pobranie lokalizacji z cache komponentu
            lastKnownLocation?.let { loc ->
                logManager.log("Location", "Użycie lokalizacji z cache w tle: lat=${loc.latitude}, lon=${loc.longitude}")
                // Nothing in this class clears lastKnownLocation, so once it is set it is returned
                // ahead of any newer system location.
                return LocationInfo(loc.latitude, loc.longitude, loc.provider)
            }

            val lm = appContext.getSystemService(android.content.Context.LOCATION_SERVICE) as? android.location.LocationManager
            if (lm == null) {
                logManager.log("Location", "LocationManager jest null")
                return null
            }

            val gpsEnabled = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
            val networkEnabled = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
            logManager.log("Location", "Dostępność dostawców: GPS=$gpsEnabled, NETWORK=$networkEnabled")

            // 2. Ostatnia znana lokalizacja z LocationManagera (szybki fallback)
            val gpsLoc = runCatching { lm.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER) }.getOrNull()
            val netLoc = runCatching { lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER) }.getOrNull()
            logManager.log("Location", "Ostatnia znana lok: GPS=$gpsLoc, NETWORK=$netLoc")

            val bestLoc = if (gpsLoc != null && netLoc != null) {
                // The more recent location by timestamp wins, and on equal times the network one
                // is chosen. For example, GPS time 1000 and network time 2000 picks the network
                // location.
                if (gpsLoc.time > netLoc.time) gpsLoc else netLoc
            } else gpsLoc ?: netLoc

            if (bestLoc == null) {
                logManager.log("Location", "Brak ostatniej znanej lokalizacji. Żądanie aktualizacji w tle...")
                // 3. Jeśli brak w cache, uruchom asynchronicznie jednorazowe żądanie w tle
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    try {
                        // Runs on the main thread. Any earlier pending listener is unregistered
                        // first, so at most one one-shot request from here is outstanding.
                        pendingSingleListener?.let { previous -> runCatching { lm.removeUpdates(previous) } }
                        pendingSingleListener = null
                        val singleListener = SingleLocationListener(logManager, lm)
                        pendingSingleListener = singleListener
                        // The network provider is preferred, and GPS is used only when network is
                        // disabled. awaitDeviceLocation differs: it registers both.
                        if (networkEnabled) {
                            lm.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0L, 0f, singleListener, android.os.Looper.getMainLooper())
                        } else if (gpsEnabled) {
                            lm.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0L, 0f, singleListener, android.os.Looper.getMainLooper())
                        }
                    } catch (e: Exception) {
                        logManager.log("Location", "Błąd przy żądaniu pojedynczej aktualizacji: ${e.message}")
                    }
                }
            }

            // When the background request was started, bestLoc is null, so this call still returns
            // null.
            bestLoc?.let { LocationInfo(it.latitude, it.longitude, it.provider) }
        } catch (e: Throwable) {
            LogManager(appContext).log("Location", "Wyjątek w getDeviceLocation: ${e.message}")
            null
        }
    }

    /**
     * Takes one location update and then unregisters itself. Its callbacks arrive on the main
     * looper it was registered with, which keeps every access to pendingSingleListener on that one
     * thread.
     */
    private class SingleLocationListener(
        private val logManager: LogManager,
        private val locationManager: android.location.LocationManager
    ) : android.location.LocationListener {
        override fun onLocationChanged(location: Location) {
            logManager.log("Location", "SingleLocationListener: Otrzymano zaktualizowaną lokalizację: lat=${location.latitude}, lon=${location.longitude}")
            // Writes the shared cache that both location methods read first.
            lastKnownLocation = location
            // Clears the pending slot only if it still points at this listener. A newer request
            // posted in the meantime is therefore not forgotten.
            if (pendingSingleListener === this) pendingSingleListener = null
            try {
                locationManager.removeUpdates(this)
            } catch (_: Exception) {}
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: android.os.Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Completes the deferred with the first location. A later update from the other provider calls
     * complete again, which has no effect on an already completed deferred. The listener does not
     * unregister itself; awaitDeviceLocation removes it in its finally block.
     */
    private class AwaitLocationListener(
        private val logManager: LogManager,
        private val deferred: kotlinx.coroutines.CompletableDeferred<Location?>
    ) : android.location.LocationListener {
        override fun onLocationChanged(location: Location) {
            logManager.log("Location", "AwaitLocationListener: Otrzymano lokalizację: lat=${location.latitude}, lon=${location.longitude}")
            try {
                deferred.complete(location)
            } catch (_: Exception) {}
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: android.os.Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Zwraca lokalizację z cache lub ostatnią znaną lokalizację urządzenia. Gdy żadnej nie ma,
     * zleca aktualizację i czeka na nią najwyżej timeoutMs (domyślnie 3 sekundy);
     * po przekroczeniu limitu zwraca null.
     */
    suspend fun awaitDeviceLocation(timeoutMs: Long = 3000L): LocationInfo? = withContext(Dispatchers.IO) {
        // Follows the same order as getDeviceLocation up to the last known locations, and returns
        // one of those at once if it exists. Only after that does it check the providers and wait
        // for an update.
        val logManager = LogManager(appContext)
        val hasFine = androidx.core.content.ContextCompat.checkSelfPermission(
            appContext, android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED

        val hasCoarse = androidx.core.content.ContextCompat.checkSelfPermission(
            appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED

        val hasPerms = hasFine || hasCoarse
        logManager.log("Location", "awaitDeviceLocation: Sprawdzanie lokalizacji. Uprawnienia=$hasPerms")

        if (!hasPerms) return@withContext null

        // 1. Sprawdź czy jest już w cache globalnym
        lastKnownLocation?.let { 
            logManager.log("Location", "awaitDeviceLocation: Użycie lokalizacji z cache w tle: lat=${it.latitude}, lon=${it.longitude}")
            return@withContext LocationInfo(it.latitude, it.longitude, it.provider) 
        }

        val lm = appContext.getSystemService(android.content.Context.LOCATION_SERVICE) as? android.location.LocationManager
        if (lm == null) {
            logManager.log("Location", "awaitDeviceLocation: LocationManager jest null")
            return@withContext null
        }

        // 2. Użyj ostatniej znanej lokalizacji z cache systemowego jako szybki fallback
        val lastGpsLoc = runCatching { lm.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER) }.getOrNull()
        val lastNetLoc = runCatching { lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER) }.getOrNull()
        
        val bestOldLoc = if (lastGpsLoc != null && lastNetLoc != null) {
            if (lastGpsLoc.time > lastNetLoc.time) lastGpsLoc else lastNetLoc
        } else {
            lastGpsLoc ?: lastNetLoc
        }

        bestOldLoc?.let {
            logManager.log("Location", "awaitDeviceLocation: Użycie last known location: lat=${it.latitude}, lon=${it.longitude}")
            return@withContext LocationInfo(it.latitude, it.longitude, it.provider)
        }

        // 3. Jeżeli brak ostatniej znanej lokalizacji, zażądaj aktualizacji z limitem czasu timeoutMs
        logManager.log("Location", "awaitDeviceLocation: Brak last known location, żądanie aktualizacji z oczekiwaniem...")
        
        val gpsEnabled = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        val networkEnabled = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
        
        // With both providers off there is nothing to wait for, so it returns null without
        // registering anything.
        if (!gpsEnabled && !networkEnabled) {
            logManager.log("Location", "awaitDeviceLocation: Wszystkie providery lokalizacji są wyłączone")
            return@withContext null
        }
        
        // The deferred connects the listener callback, which runs on the main looper, to the
        // coroutine waiting on IO.
        val deferred = kotlinx.coroutines.CompletableDeferred<android.location.Location?>()
        val singleListener = AwaitLocationListener(logManager, deferred)

        // Zlecamy otwarcie odbioru aktualizacji na wątku głównym
        withContext(Dispatchers.Main) {
            // Registration happens on Dispatchers.Main. If it fails, the deferred is completed
            // with null, so the wait below ends at once instead of running to the timeout.
            startLocationUpdates(networkEnabled, lm, singleListener, gpsEnabled, logManager, deferred)
        }

        return@withContext try {
            // withTimeout throws TimeoutCancellationException after timeoutMs. The catch turns
            // that, and any other exception, into null with the timeout log line.
            val foundLoc = kotlinx.coroutines.withTimeout(timeoutMs) {
                deferred.await()
            }
            // Zapisz w cache globalnym dla przyszłych wywołań
            if (foundLoc != null) {
                // Caches the location, so later calls of either location method return it without
                // waiting.
                lastKnownLocation = foundLoc
                LocationInfo(foundLoc.latitude, foundLoc.longitude, foundLoc.provider)
            } else null
        } catch (e: Exception) {
            logManager.log("Location", "awaitDeviceLocation: Przekroczono limit czasu oczekiwania na lokalizację")
            null
        } finally {
            // NonCancellable makes sure the listener is removed even when the caller's coroutine
            // is cancelled during the wait. Removal runs on the main dispatcher, like
            // registration.
            withContext(kotlinx.coroutines.NonCancellable + Dispatchers.Main) {
                stopLocationUpdates(lm, singleListener)
            }
        }
    }

    private fun startLocationUpdates(
        networkEnabled: Boolean,
        lm: android.location.LocationManager,
        singleListener: AwaitLocationListener,
        gpsEnabled: Boolean,
        logManager: LogManager,
        deferred: kotlinx.coroutines.CompletableDeferred<android.location.Location?>
    ) {
        // Registers the same listener on each enabled provider, so whichever answers first
        // completes the deferred. If the network registration throws, GPS is not attempted and the
        // deferred is completed with null.
        try {
            if (networkEnabled) {
                lm.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0L, 0f, singleListener, android.os.Looper.getMainLooper())
            }
            if (gpsEnabled) {
                lm.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0L, 0f, singleListener, android.os.Looper.getMainLooper())
            }
        } catch (e: Exception) {
            logManager.log("Location", "awaitDeviceLocation: Błąd przy żądaniu pojedynczej aktualizacji: ${e.message}")
            deferred.complete(null)
        }
    }

    private fun stopLocationUpdates(lm: android.location.LocationManager, singleListener: AwaitLocationListener) {
        try {
            // removeUpdates drops the listener from every provider it was registered with. Errors
            // are ignored.
            lm.removeUpdates(singleListener)
        } catch (_: Exception) {}
    }

    /**
     * Declared after the members that use it. That works because they all read it inside getters
     * or methods that run only after construction. The context it receives is the one getInstance
     * has already turned into the application context.
     */
    private val prefs = SecureSharePreferences(context)

    companion object {
        private const val PREF_KEY_DEVICE_TOKEN = "portal_device_token"
        private const val PREF_KEY_COMPANY_ID = "portal_company_id"
        private const val PREF_KEY_APP_TYPE = "portal_app_type"
        private const val PREF_KEY_DEVICE_ID = "portal_device_id"
        private const val PREF_KEY_DISPLAY_ID = "portal_display_id"
        private const val PREF_KEY_COUPON_CODE = "portal_coupon_code"
        private const val PREF_KEY_COUPON_COMPANY = "portal_coupon_company"
        private const val PREF_KEY_COUPON_NIP = "portal_coupon_nip"
        private const val PREF_KEY_CUSTOM_NAME = "portal_custom_name"
        private const val PREF_KEY_COMPANY_NAME = "portal_company_name"
        private const val PREF_KEY_COMPANY_NIP = "portal_company_nip"
        private const val PREF_KEY_COMPANY_STREET = "portal_company_street"
        private const val PREF_KEY_COMPANY_CITY = "portal_company_city"
        private const val PREF_KEY_COMPANY_ZIP = "portal_company_zip"
        private const val PREF_KEY_COMPANY_EMAIL = "portal_company_email"
        private const val PREF_KEY_COMPANY_PHONE = "portal_company_phone"
        private const val PREF_KEY_PAIRED_AT = "portal_paired_at"
        private const val PREF_KEY_ONBOARDING_COMPLETE = "portal_onboarding_complete"
        private const val PREF_KEY_AUTH_FAIL_COUNT = "portal_auth_fail_count"
        // The number of consecutive 401 replies from fetchConfig that triggers local unpairing.
        private const val AUTH_FAIL_THRESHOLD = 2
        private const val PREF_KEY_TIER = "portal_tier"
        private const val PREF_KEY_REQUIRED_APPS = "portal_required_apps"
        private const val PREF_KEY_KSEF_CACHE = "portal_ksef_cache"
        private const val PREF_KEY_INSTALLATION_TOKEN = "portal_installation_token"
        private const val PREF_KEY_INSTALLATION_ID = "portal_installation_id"

        // Globalna pamięć ostatnio pobranej lokalizacji urządzenia
        @Volatile
        var lastKnownLocation: Location? = null

        // Listener of the background single update still waiting for a fix; used on the main thread.
        private var pendingSingleListener: SingleLocationListener? = null

        // Double-checked locking. The volatile read avoids taking the lock once the instance
        // exists, and the second check inside synchronized stops two threads racing on first use
        // from creating two instances.
        @Volatile
        private var instance: PortalClient? = null

        fun getInstance(context: Context): PortalClient =
            instance ?: synchronized(this) {
                instance ?: PortalClient(context.applicationContext).also { instance = it }
            }
    }
}

// Java-style accessors the callers use for the properties above.
fun PortalClient.isPaired(): Boolean = isPaired
fun PortalClient.isOnboardingComplete(): Boolean = isOnboardingComplete
fun PortalClient.getDeviceToken(): String? = deviceToken
fun PortalClient.getCompanyId(): String? = companyId
fun PortalClient.getAppType(): String? = appType
fun PortalClient.getDeviceId(): String? = deviceId
fun PortalClient.getDisplayId(): String? = displayId
fun PortalClient.getCustomName(): String? = customName
fun PortalClient.getCompanyName(): String? = companyName
fun PortalClient.getCompanyNip(): String? = companyNip
fun PortalClient.getCompanyStreet(): String? = companyStreet
fun PortalClient.getCompanyCity(): String? = companyCity
fun PortalClient.getCompanyZip(): String? = companyZip
fun PortalClient.getCompanyEmail(): String? = companyEmail
fun PortalClient.getCompanyPhone(): String? = companyPhone
fun PortalClient.getPairedAt(): String? = pairedAt
fun PortalClient.getTier(): String? = tier
/**
 * Like the property it wraps, this enumerates network interfaces on every call.
 */
fun PortalClient.getLocalIpAddress(): String? = localIpAddress
