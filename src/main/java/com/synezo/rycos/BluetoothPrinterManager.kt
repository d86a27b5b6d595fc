/*
 * Finds, pairs and prints to Bluetooth receipt printers. Every lookup by identifier goes through
 * findDevice, which searches paired devices, then devices kept from earlier startDiscovery runs,
 * and finally builds a device from any well-formed MAC. setDefaultPrinter, bondDevice and print
 * all depend on that lookup. The default printer's MAC and name live in secure preferences;
 * printToDefault and toInfo read them back from there. Printing returns permission, adapter and IO
 * problems as a failed PrintResult. The setup methods throw instead, and printMutex keeps a single
 * SPP connection open at a time.
 */
package com.synezo.rycos

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import io.ktor.util.date.getTimeMillis
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Bluetooth ESC/POS printers: paired list, discovery, bonding, the default printer (kept in
 * [SecureSharePreferences] under `default_printer_mac` / `default_printer_name`, which
 * PortalClient reads too) and printing over an RFCOMM (SPP) socket.
 *
 * A printer is named by its MAC address or its Bluetooth name.
 */
@SuppressLint("MissingPermission")
class BluetoothPrinterManager(context: Context) {

    companion object {
        private const val KEY_DEFAULT_MAC = "default_printer_mac"
        private const val KEY_DEFAULT_NAME = "default_printer_name"

        /** Serial Port Profile, the service ESC/POS printers listen on. */
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        /** An inquiry lasts about 12 s. */
        private const val DISCOVERY_TIMEOUT_MS = 12_000L
    }

    private val appContext = context.applicationContext
    private val securePrefs = SecureSharePreferences(appContext)
    /**
     * Read afresh on each access, so a missing BluetoothManager or adapter shows up as null at the
     * time of each call rather than once at construction.
     */
    private val adapter: BluetoothAdapter?
        get() = appContext.getSystemService(BluetoothManager::class.java)?.adapter

    /** Devices seen by the last discovery, so an unpaired printer can be bonded by name. */
    private val discoveredDevices = ConcurrentHashMap<String, BluetoothDevice>()

    /** One connection at a time: a printer accepts a single SPP link. */
    private val printMutex = Mutex()

    /**
     * False both when there is no adapter and when Bluetooth is switched off.
     */
    fun isBluetoothAvailable(): Boolean = adapter?.isEnabled == true

    fun hasBluetoothConnectPermission(): Boolean = hasPermission(Manifest.permission.BLUETOOTH_CONNECT)

    /**
     * The runtime Bluetooth permissions exist only from Android 12 (S), so on older systems the
     * check always passes.
     */
    private fun hasPermission(permission: String): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Used by the setup methods, which throw; print instead turns the same condition into a failed
     * result.
     */
    private fun requireConnectPermission() {
        if (!hasBluetoothConnectPermission()) throw SecurityException("BLUETOOTH_CONNECT permission not granted")
    }

    // ---------- default printer ----------

    fun getDefaultPrinterMac(): String? = securePrefs.getValue(KEY_DEFAULT_MAC)?.takeIf { it.isNotBlank() }

    fun getDefaultPrinterName(): String? = securePrefs.getValue(KEY_DEFAULT_NAME)?.takeIf { it.isNotBlank() }

    /**
     * The device is resolved first, so the stored MAC is the device's own address even when the
     * caller gave a name; a nameless device is stored with an empty name.
     */
    fun setDefaultPrinter(identifier: String) {
        requireConnectPermission()
        val device = findDevice(identifier) ?: throw IllegalArgumentException("Printer not found: $identifier")
        securePrefs.saveValue(KEY_DEFAULT_MAC, device.address)
        securePrefs.saveValue(KEY_DEFAULT_NAME, device.name ?: "")
    }

    /** Blank values mean "none", as PortalClient reads them. */
    fun clearDefaultPrinter() {
        securePrefs.saveValue(KEY_DEFAULT_MAC, "")
        securePrefs.saveValue(KEY_DEFAULT_NAME, "")
    }

    // ---------- paired / discovered devices ----------

    fun listPairedPrinters(): List<BluetoothPrinterInfo> {
        // Without the connect permission the list comes back empty rather than as an error.
        if (!hasBluetoothConnectPermission()) return emptyList()
        val bonded = adapter?.bondedDevices ?: return emptyList()
        return bonded.filter { isPrinterLike(it) }.map { toInfo(it) }
    }

    /** Printers often report no class or "imaging"; phones, headsets and the like are left out. */
    private fun isPrinterLike(device: BluetoothDevice): Boolean {
        // A device that reports no class is kept, so unknown devices count as possible printers.
        val major = device.bluetoothClass?.majorDeviceClass ?: return true
        return major == BluetoothClass.Device.Major.IMAGING ||
            major == BluetoothClass.Device.Major.UNCATEGORIZED ||
            major == BluetoothClass.Device.Major.MISC
    }

    /**
     * isDefault compares MACs ignoring case; with no default stored, the comparison with null is
     * false.
     */
    private fun toInfo(device: BluetoothDevice) = BluetoothPrinterInfo(
        name = device.name,
        macAddress = device.address,
        bonded = device.bondState == BluetoothDevice.BOND_BONDED,
        isDefault = device.address.equals(getDefaultPrinterMac(), ignoreCase = true)
    )

    /** MAC (any case) or name, among paired devices first, then among those last discovered. */
    private fun findDevice(identifier: String): BluetoothDevice? {
        val adapter = adapter ?: return null
        // Paired devices come before discovered ones, and the first match wins when a device
        // appears in both lists.
        val known = adapter.bondedDevices.orEmpty() + discoveredDevices.values
        known.firstOrNull { it.address.equals(identifier, ignoreCase = true) }?.let { return it }
        // Names must match exactly, case included, unlike MACs.
        known.firstOrNull { it.name == identifier }?.let { return it }
        // checkBluetoothAddress accepts only upper case, so "aa:bb:cc:dd:ee:ff" becomes
        // "AA:BB:CC:DD:EE:FF"; such a device object is made even if it was never seen, and only a
        // later connection shows whether it exists.
        val mac = identifier.uppercase()
        return if (BluetoothAdapter.checkBluetoothAddress(mac)) adapter.getRemoteDevice(mac) else null
    }

    /**
     * Runs one inquiry and returns the devices it found. Returns when the adapter reports the
     * inquiry finished or after [DISCOVERY_TIMEOUT_MS]; on timeout the inquiry keeps running.
     */
    suspend fun startDiscovery(): List<BluetoothPrinterInfo> {
        // The scan permission is checked before the connect permission, so a caller missing both
        // gets the scan error.
        if (!hasPermission(Manifest.permission.BLUETOOTH_SCAN)) throw SecurityException("BLUETOOTH_SCAN permission not granted")
        requireConnectPermission()
        val adapter = adapter ?: throw IllegalStateException("Bluetooth not available")
        if (!adapter.isEnabled) throw IllegalStateException("Bluetooth is disabled")

        // Keyed by address, so repeated ACTION_FOUND broadcasts for one device leave a single
        // entry holding the latest object.
        val found = ConcurrentHashMap<String, BluetoothDevice>()
        // Completed by the receiver on the HandlerThread and awaited below on the caller's
        // coroutine.
        val finished = CompletableDeferred<Unit>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                        } else {
                            @Suppress("DEPRECATION") intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                        }
                        if (device != null) found[device.address] = device
                    }
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> finished.complete(Unit)
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }
        // Broadcasts are delivered on a thread of our own, not on the main thread.
        val thread = HandlerThread("BluetoothDiscovery").apply { start() }
        try {
            val handler = Handler(thread.looper)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 (TIRAMISU) registerReceiver takes an export flag; older systems
                // use the overload without it.
                appContext.registerReceiver(receiver, filter, null, handler, Context.RECEIVER_EXPORTED)
            } else {
                appContext.registerReceiver(receiver, filter, null, handler)
            }
            try {
                // Any inquiry already running is cancelled so that startDiscovery begins a fresh
                // one.
                if (adapter.isDiscovering) adapter.cancelDiscovery()
                if (!adapter.startDiscovery()) throw IllegalStateException("Bluetooth discovery could not start")
                // Whether the inquiry finished or timed out, the devices gathered so far are
                // returned.
                withTimeoutOrNull(DISCOVERY_TIMEOUT_MS) { finished.await() }
            } finally {
                // The receiver is unregistered before the thread's looper is quit by the outer
                // finally, even when starting the inquiry threw.
                appContext.unregisterReceiver(receiver)
            }
        } finally {
            thread.quitSafely()
        }
        // Entries are only ever added, so findDevice can still resolve a printer seen by any
        // earlier discovery.
        discoveredDevices.putAll(found)
        return found.values.map { toInfo(it) }
    }

    /**
     * Without the scan permission this reports false rather than throwing.
     */
    fun isDiscovering(): Boolean =
        hasPermission(Manifest.permission.BLUETOOTH_SCAN) && adapter?.isDiscovering == true

    /** True when the device is bonded already or bonding has started. */
    fun bondDevice(identifier: String): Boolean {
        requireConnectPermission()
        val device = findDevice(identifier) ?: throw IllegalArgumentException("Device not found: $identifier")
        // An already bonded device returns true without a new request; otherwise the result is
        // whether createBond could start bonding.
        if (device.bondState == BluetoothDevice.BOND_BONDED) return true
        return device.createBond()
    }

    // ---------- printing ----------

    suspend fun printToDefault(data: ByteArray): PrintResult {
        // With no stored MAC this fails without touching Bluetooth at all.
        val mac = getDefaultPrinterMac() ?: return PrintResult(
            success = false,
            timestamp = convertTimestampToDate(getTimeMillis()),
            error = "No default printer configured"
        )
        return print(mac, data)
    }

    /** Connects to the printer over SPP, writes [data] and closes the link. */
    suspend fun print(identifier: String, data: ByteArray): PrintResult = withContext(Dispatchers.IO) {
        // Builds a failed result; the printer name and MAC stay null when no device was found yet.
        fun failure(error: String, device: BluetoothDevice? = null) = PrintResult(
            success = false,
            printerName = device?.name,
            printerMac = device?.address,
            timestamp = convertTimestampToDate(getTimeMillis()),
            error = error
        )

        // Each precondition, checked in order, yields a failed result instead of an exception.
        if (!hasBluetoothConnectPermission()) return@withContext failure("BLUETOOTH_CONNECT permission not granted")
        val adapter = adapter ?: return@withContext failure("Bluetooth not available")
        if (!adapter.isEnabled) return@withContext failure("Bluetooth is disabled")
        val device = findDevice(identifier) ?: return@withContext failure("Printer not found: $identifier")

        // Only the connect and write are locked, so a second print waits until the first socket
        // has closed.
        printMutex.withLock {
            try {
                // use closes the stream and the socket even when connect or write throws.
                device.createRfcommSocketToServiceRecord(SPP_UUID).use { socket ->
                    socket.connect()
                    socket.outputStream.use { out ->
                        out.write(data)
                        out.flush()
                    }
                }
                // bytesWritten is the whole payload size, because OutputStream.write either sends
                // every byte or throws.
                PrintResult(
                    success = true,
                    printerName = device.name,
                    printerMac = device.address,
                    bytesWritten = data.size.toLong(),
                    timestamp = convertTimestampToDate(getTimeMillis())
                )
            } catch (e: IOException) {
                // Only IOException becomes a failed result; any other exception reaches the
                // caller.
                failure("Print failed: ${e.message}", device)
            }
        }
    }
}
