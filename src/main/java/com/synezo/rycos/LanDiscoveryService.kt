/*
 * Keeps a process-wide table of LAN peers running the same app. The table is filled by DNS-SD
 * discovery of one service type and by manual entries, and TCP probes keep it up to date. start
 * registers this device under its display ID, with the certificate fingerprint as a TXT attribute.
 * It then starts discovery and launches two endless loops: a keepalive that re-stamps peers that
 * accept a TCP connect, and a sweep that drops expired entries. Found services pass through one
 * queue so only one resolve runs at a time, and each finished resolve clears the flag and pulls
 * the next. Readers see only entries whose seenAt is within the TTL.
 */
package com.synezo.rycos

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.util.Log
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LanDiscoveryService private constructor(private val context: Context) {

    companion object {
        private const val TAG = "LanDiscovery"
        private const val SERVICE_TYPE = "_rycos._tcp."
        /**
         * With keepalive every 45 s, a peer that stops answering TCP stays alive for about six
         * more keepalive rounds (300 / 45 ≈ 6.7) before readers stop seeing it.
         */
        private const val PEER_TTL_MS = 300_000L // 5 minut

        private const val KEEPALIVE_INTERVAL_MS = 45_000L // 45 sekund
        /**
         * Connect timeout in milliseconds, used by both keepalive probes and lost-service probes.
         */
        private const val PING_TIMEOUT_MS = 2_000

        @Volatile private var instance: LanDiscoveryService? = null

        /**
         * Double-checked locking on the companion. The stored instance holds the application
         * context, so it never keeps the caller's own context, and later calls ignore their
         * argument.
         */
        fun getInstance(context: Context): LanDiscoveryService {
            return instance ?: synchronized(this) {
                instance ?: LanDiscoveryService(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /**
     * One discovered or manually added peer, keyed in peers by displayId. For mDNS peers the
     * displayId is the advertised service name.
     */
    data class LanPeer(
        val displayId: String,
        val host: String,
        val port: Int,
        val certSha256: String,
        val seenAt: Long = System.currentTimeMillis()
    ) {
        /**
         * Computed on each read, so an entry disappears from getPeers and resolveDevice as soon as
         * it is older than the TTL, before the sweep removes it.
         */
        val isAlive get() = System.currentTimeMillis() - seenAt < PEER_TTL_MS
    }

    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    /**
     * Written from NSD callbacks, the API 34+ executor and IO coroutines. The conditional replace
     * and remove calls below depend on LanPeer value equality, which includes seenAt.
     */
    private val peers = ConcurrentHashMap<String, LanPeer>()
    /**
     * SupervisorJob means one failed probe coroutine does not cancel the loops or the other
     * probes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile private var registrationListener: NsdManager.RegistrationListener? = null
    @Volatile private var discoveryListener: NsdManager.DiscoveryListener? = null
    @Volatile private var isDiscovering = false
    @Volatile var isStarted = false
        private set
    /**
     * Compared against found service names so this device does not list itself as a peer.
     */
    @Volatile private var selfDisplayId = ""
    /**
     * True while one resolve is outstanding. processResolveQueue sets it under the queue lock, and
     * the resolve handlers clear it.
     */
    @Volatile private var isResolving = false

    /**
     * Not thread-safe on its own, so every access is wrapped in synchronized(resolveQueue).
     */
    private val resolveQueue = ArrayDeque<NsdServiceInfo>()

    /**
     * selfDisplayId is set before discovery starts, so the self-filter in onServiceFound is in
     * place for the first callbacks.
     */
    fun start(displayId: String, port: Int, certSha256: String) {
        isStarted = true
        selfDisplayId = displayId
        registerSelf(displayId, port, certSha256)
        startDiscovery()

        scope.launch {
            while (true) {
                delay(KEEPALIVE_INTERVAL_MS)
                keepalivePeers()
            }
        }

        // Sweep every 60 s. getPeers already hides expired entries, so this only frees map space
        // and logs the count.
        scope.launch {
            while (true) {
                delay(60_000L)
                val before = peers.size
                peers.entries.removeIf { !it.value.isAlive }
                val removed = before - peers.size
                if (removed > 0) Log.d(TAG, "Usunięto $removed wygasłych peerów (TTL ${PEER_TTL_MS} ms)")
            }
        }
    }

    /**
     * Tears down registration, discovery, peers and the queue, then rebuilds them. Unlike stop, it
     * leaves isStarted and the background loops untouched.
     */
    fun refresh(displayId: String, port: Int, certSha256: String) {
        Log.i(TAG, "mDNS refresh wymuszony przez użytkownika")
        selfDisplayId = displayId

        stopDiscovery()
        unregisterSelf()
        peers.clear()
        // Cleared under the same lock processResolveQueue uses, so the next found service starts a
        // fresh resolve.
        synchronized(resolveQueue) {
            resolveQueue.clear()
            isResolving = false
        }
        // Forced to false so the delayed startDiscovery below does not return early if
        // onDiscoveryStopped has not arrived yet.
        isDiscovering = false

        // Registration and discovery restart 500 ms later on the IO scope, not right after the
        // stop calls.
        scope.launch {
            delay(500L)
            registerSelf(displayId, port, certSha256)
            startDiscovery()
        }
    }

    fun stop() {
        isStarted = false
        stopDiscovery()
        unregisterSelf()
        peers.clear()
    }

    /**
     * Returns a filtered snapshot copy, so later map changes do not show in it.
     */
    fun getPeers(): Map<String, LanPeer> =
        peers.filter { it.value.isAlive }

    fun resolveDevice(displayId: String): LanPeer? =
        peers[displayId]?.takeIf { it.isAlive }

    /**
     * Overwrites any entry with the same ID and stamps it with the current time. Keepalive then
     * keeps it alive for as long as host:port accepts TCP.
     */
    fun addManualPeer(displayId: String, host: String, port: Int, certSha256: String) {
        val peer = LanPeer(displayId, host, port, certSha256)
        peers[displayId] = peer
        Log.i(TAG, "Peer dodany ręcznie: $displayId @ $host:$port")
    }

    /**
     * Probes hosts .1 to .254 of a three-octet prefix such as "192.168.1" with a 300 ms TCP
     * connect. onFound runs on IO threads, possibly several at once, and hosts it finds are not
     * added to peers.
     */
    fun scanSubnet(subnet: String, port: Int = MainActivity.RYCOS_API_PORT_LAN, onFound: (String) -> Unit) {
        scope.launch(Dispatchers.IO) {
            Log.i(TAG, "Skan subnet: $subnet.1-254 port $port")
            // Each probe counts down in finally, so the latch reaches zero whether the connect
            // succeeds or fails. await gives up after 10 s either way.
            val latch = CountDownLatch(254)
            repeat(254) { i ->
                val ip = "$subnet.${i + 1}"
                // Child of the scan coroutine, so it inherits Dispatchers.IO.
                launch {
                    try {
                        val sock = Socket()
                        sock.connect(InetSocketAddress(ip, port), 300)
                        sock.close()
                        Log.d(TAG, "Skan: otwarty port $ip:$port")
                        onFound(ip)
                    } catch (_: Exception) {
                    } finally {
                        latch.countDown()
                    }
                }
            }
            latch.await(10, TimeUnit.SECONDS)
            Log.i(TAG, "Skan subnet zakończony")
        }
    }

    // Pinguje wszystkie znane peery — żywym odświeża seenAt
    private suspend fun keepalivePeers() {
        // Takes a snapshot so the loop does not iterate the live map while probes change it.
        val current = peers.values.toList()
        if (current.isEmpty()) return
        Log.d(TAG, "Keepalive: sprawdzam ${current.size} peerów")
        current.forEach { peer ->
            scope.launch {
                try {
                    val sock = Socket()
                    sock.connect(InetSocketAddress(peer.host, peer.port), PING_TIMEOUT_MS)
                    sock.close()
                    // Żywy — odśwież seenAt
                    peers.replace(peer.displayId, peer, peer.copy(seenAt = System.currentTimeMillis()))
                    Log.d(TAG, "Keepalive OK: ${peer.displayId} @ ${peer.host}:${peer.port}")
                } catch (e: Exception) {
                    // A failure leaves seenAt unchanged, so the entry ages out through the TTL.
                    Log.d(TAG, "Keepalive FAIL: ${peer.displayId} @ ${peer.host}:${peer.port} — ${e.message}")
                }
            }
        }
    }

    private fun registerSelf(displayId: String, port: Int, certSha256: String) {
        // Ensures at most one registration listener is held at a time.
        unregisterSelf() // usuń poprzednią rejestrację przed nową
        val info = NsdServiceInfo().apply {
            serviceName = displayId
            serviceType = SERVICE_TYPE
            this.port = port
            // The fingerprint is sent as a TXT record attribute, and handleServiceResolved reads
            // the same key.
            setAttribute("cert_sha256", certSha256)
        }
        val listener = object : NsdManager.RegistrationListener {
            override fun onRegistrationFailed(i: NsdServiceInfo, e: Int) {
                Log.e(TAG, "mDNS rejestracja nieudana: errorCode=$e")
            }
            override fun onUnregistrationFailed(i: NsdServiceInfo, e: Int) {
                Log.w(TAG, "mDNS wyrejestrowanie nieudane: errorCode=$e")
            }
            override fun onServiceRegistered(i: NsdServiceInfo) {
                Log.i(TAG, "mDNS zarejestrowano: ${i.serviceName}:$port")
            }
            override fun onServiceUnregistered(i: NsdServiceInfo) {
                Log.d(TAG, "mDNS wyrejestrowano: ${i.serviceName}")
            }
        }
        registrationListener = listener
        nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener)
    }

    private fun unregisterSelf() {
        registrationListener?.let {
            try {
                nsdManager.unregisterService(it)
            } catch (_: Exception) {}
            registrationListener = null
        }
    }

    /**
     * Returns early while discovery is active. onDiscoveryStarted sets the flag, and the stop and
     * start-failure callbacks clear it.
     */
    private fun startDiscovery() {
        if (isDiscovering) return
        val listener = object : NsdManager.DiscoveryListener {
            override fun onStartDiscoveryFailed(t: String, e: Int) {
                Log.e(TAG, "mDNS start discovery błąd: $e")
                isDiscovering = false
            }
            override fun onStopDiscoveryFailed(t: String, e: Int) {
                Log.w(TAG, "mDNS stop discovery błąd: $e")
            }
            override fun onDiscoveryStarted(t: String) {
                Log.i(TAG, "mDNS discovery started: $t")
                isDiscovering = true
            }
            override fun onDiscoveryStopped(t: String) {
                Log.d(TAG, "mDNS discovery stopped")
                isDiscovering = false
            }
            override fun onServiceFound(info: NsdServiceInfo) {
                if (info.serviceName == selfDisplayId) return
                Log.d(TAG, "mDNS found: ${info.serviceName}")
                resolveService(info)
            }
            // The peer is not removed at once; a background TCP probe decides. Success re-stamps
            // it and failure removes it, both only if the entry has not changed in the meantime.
            override fun onServiceLost(info: NsdServiceInfo) {
                Log.d(TAG, "mDNS lost (zignorowane — TTL zadba o usunięcie): ${info.serviceName}")
                scope.launch {
                    val peer = peers[info.serviceName] ?: return@launch
                    try {
                        val sock = Socket()
                        sock.connect(InetSocketAddress(peer.host, peer.port), PING_TIMEOUT_MS)
                        sock.close()
                        peers.replace(info.serviceName, peer, peer.copy(seenAt = System.currentTimeMillis()))
                        Log.d(TAG, "mDNS lost ale TCP OK — peer zostaje: ${info.serviceName}")
                    } catch (_: Exception) {
                        peers.remove(info.serviceName, peer)
                        Log.i(TAG, "mDNS lost + TCP FAIL — peer usunięty: ${info.serviceName}")
                    }
                }
            }
        }
        discoveryListener = listener
        @Suppress("DEPRECATION")
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener)
    }

    private fun stopDiscovery() {
        discoveryListener?.let {
            try {
                nsdManager.stopServiceDiscovery(it)
            } catch (_: Exception) {}
            discoveryListener = null
        }
    }

    /**
     * Enqueues the service, then tries to start a resolve. If one is already running, the call
     * returns and the item waits in the queue.
     */
    private fun resolveService(info: NsdServiceInfo) {
        synchronized(resolveQueue) { resolveQueue.addLast(info) }
        processResolveQueue()
    }

    // Rozwiązuje usługi po jednej naraz
    private fun processResolveQueue() {
        // Check, dequeue and flag set happen together under the lock, so concurrent callers cannot
        // start two resolves. A return here exits the whole function.
        val info = synchronized(resolveQueue) {
            if (isResolving) return
            val next = resolveQueue.removeFirstOrNull() ?: return
            isResolving = true
            next
        }

        // API 34 and above uses a service-info callback on its own single-thread executor. The
        // executor is shut down when the callback is unregistered or its registration fails.
        if (Build.VERSION.SDK_INT >= 34) {
            val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
            val callback = object : NsdManager.ServiceInfoCallback {
                override fun onServiceInfoCallbackRegistrationFailed(errorCode: Int) {
                    executor.shutdown()
                    handleResolveFailed(info.serviceName, errorCode)
                }
                // Unregistering after the first update makes this a one-shot resolve, like the
                // legacy path.
                override fun onServiceUpdated(serviceInfo: NsdServiceInfo) {
                    nsdManager.unregisterServiceInfoCallback(this)
                    handleServiceResolved(serviceInfo)
                }
                // Lost before it was resolved: nothing is stored and the queue moves on.
                override fun onServiceLost() {
                    nsdManager.unregisterServiceInfoCallback(this)
                    isResolving = false
                    processResolveQueue()
                }
                override fun onServiceInfoCallbackUnregistered() {
                    executor.shutdown()
                }
            }
            nsdManager.registerServiceInfoCallback(info, executor, callback)
        } else {
            @Suppress("DEPRECATION")
            val resolveListener = object : NsdManager.ResolveListener {
                override fun onResolveFailed(i: NsdServiceInfo, e: Int) {
                    handleResolveFailed(i.serviceName, e)
                }
                override fun onServiceResolved(i: NsdServiceInfo) {
                    handleServiceResolved(i)
                }
            }
            nsdManager.resolveService(info, resolveListener)
        }
    }

    /**
     * Each resolve outcome ends in this handler, handleServiceResolved or onServiceLost. Each of
     * these clears isResolving and pulls the next item, so the queue keeps draining.
     */
    private fun handleResolveFailed(serviceName: String, errorCode: Int) {
        Log.w(TAG, "mDNS resolve failed: $serviceName, error=$errorCode")
        isResolving = false
        processResolveQueue()
    }

    private fun handleServiceResolved(i: NsdServiceInfo) {
        // On API 34+ the first address in the list is used, which may be IPv4 or IPv6 depending on
        // its order.
        val host = if (Build.VERSION.SDK_INT >= 34) {
            i.hostAddresses.firstOrNull()?.hostAddress
        } else {
            @Suppress("DEPRECATION")
            i.host?.hostAddress
        }

        if (host != null) {
            val certBytes = i.attributes["cert_sha256"]
            // The attribute bytes are decoded as UTF-8. A missing attribute gives "".
            val cert = if (certBytes != null) {
                runCatching { String(certBytes, Charsets.UTF_8) }.getOrNull() ?: ""
            } else ""
            val existing = peers[i.serviceName]
            // Pusty certyfikat z mDNS — zachowaj wcześniej znany
            val finalCert = if (cert.isNotBlank()) cert else existing?.certSha256 ?: ""
            // A fresh seenAt here means each successful resolve restarts the TTL.
            val peer = LanPeer(i.serviceName, host, i.port, finalCert, System.currentTimeMillis())
            peers[i.serviceName] = peer
            Log.i(TAG, "mDNS peer dodany/odświeżony: ${i.serviceName} @ $host:${i.port} cert=${finalCert.take(8)}…")
        } else {
            Log.w(TAG, "mDNS resolved ale brak IP: ${i.serviceName}")
        }

        // Runs even when no address was found, so one unusable service does not stall the queue.
        isResolving = false
        processResolveQueue()
    }
}
