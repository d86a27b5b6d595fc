/*
 * Stands in for: a Bluetooth ESC/POS receipt printer, the device side of what
 * BluetoothPrinterManager talks to (paired list, discovery, bonding, an SPP/RFCOMM link that
 * takes the print bytes). Built on Robolectric's Bluetooth shadows; it keeps every print job it
 * receives so a run can show what was printed.
 *
 * Use: BluetoothPrinterStub.install(context, "PT-210", "66:22:B3:4C:1A:07") for a paired printer,
 * install(..., bonded = false) for one that is only in range (found by discovery, can be bonded).
 * jobs() lists the bytes received, one entry per RFCOMM connection, oldest first.
 *
 * Robolectric's ShadowBluetoothDevice hands the same RFCOMM socket to every device and keeps it
 * closed once closed, so the stub: blocks each prepared socket's connect(), and when the app
 * connects, swaps in a fresh socket for the next connection before letting the app go on.
 * The shared socket is also why jobs are not told apart by device.
 */
package com.synezo.rycos.stubs

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import java.io.ByteArrayOutputStream
import java.io.PipedOutputStream
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

object BluetoothPrinterStub {

    /** Serial Port Profile, the service an ESC/POS printer offers. */
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /** Bytes of one print connection. */
    class Job(val bytes: ByteArray, val receivedAt: Long)

    private val printers = CopyOnWriteArrayList<BluetoothDevice>()
    private val jobs = CopyOnWriteArrayList<Job>()
    private val open = CopyOnWriteArrayList<Connection>()
    @Volatile private var worker: Thread? = null

    /** Adds a printer in range of the phone; paired when [bonded]. Grants the Bluetooth permissions. */
    @Synchronized
    fun install(context: Context, name: String, mac: String, bonded: Boolean = true): BluetoothDevice {
        val app = context.applicationContext as Application
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)

        val device = adapter.getRemoteDevice(mac.uppercase())
        shadowOf(device).apply {
            setName(name)
            setCreatedBond(true) // accepts pairing requests
            setBondState(if (bonded) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
        }
        if (bonded) shadowOf(adapter).setBondedDevices(adapter.bondedDevices.orEmpty() + device)
        printers += device

        if (worker == null) {
            ShadowBluetoothDevice.reset()
            val first = prepareSocket(device)
            worker = Thread({ run(app, adapter, first) }, "BluetoothPrinterStub").apply {
                isDaemon = true
                start()
            }
        }
        return device
    }

    /** Print jobs received so far, oldest first. */
    fun jobs(): List<Job> = jobs.toList()

    fun clear() = jobs.clear()

    /** The next socket any device hands out: it records what is written and holds connect(). */
    private fun prepareSocket(device: BluetoothDevice): Connection {
        val socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
        val connection = Connection(socket)
        shadowOf(socket).setOutputStream(connection.recorder)
        shadowOf(socket).blockConnect()
        return connection
    }

    private fun run(app: Application, adapter: BluetoothAdapter, first: Connection) {
        var next = first
        var wasDiscovering = false
        while (true) {
            // The app connected: ready a fresh socket for its next connection, then let it go on.
            if (next.socket.isConnected) {
                val connected = next
                ShadowBluetoothDevice.reset()
                next = prepareSocket(printers.first())
                open += connected
                shadowOf(connected.socket).unblockConnect()
            }
            // A link closed without closing its stream still ends the job.
            open.filter { !it.socket.isConnected }.forEach { it.finish(); open.remove(it) }

            // Discovery: every printer in range answers, then the inquiry ends.
            val discovering = adapter.isDiscovering
            if (discovering && !wasDiscovering) {
                for (device in printers) {
                    app.sendBroadcast(
                        Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, device.name)
                    )
                }
                adapter.cancelDiscovery()
                app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
            }
            wasDiscovering = adapter.isDiscovering

            // A printer the app bonded joins the phone's paired list.
            val bonded = adapter.bondedDevices.orEmpty()
            val newlyBonded = printers.filter { it.bondState == BluetoothDevice.BOND_BONDED && it !in bonded }
            if (newlyBonded.isNotEmpty()) shadowOf(adapter).setBondedDevices(bonded + newlyBonded)

            Thread.sleep(10)
        }
    }

    private class Connection(val socket: BluetoothSocket) {
        private val buffer = ByteArrayOutputStream()
        private val finished = AtomicBoolean(false)

        /** The socket's output stream: keeps the bytes instead of piping them. */
        val recorder = object : PipedOutputStream() {
            override fun write(b: Int) = synchronized(buffer) { buffer.write(b) }
            override fun write(b: ByteArray, off: Int, len: Int) = synchronized(buffer) { buffer.write(b, off, len) }
            override fun flush() {}
            override fun close() = finish()
        }

        fun finish() {
            if (!finished.compareAndSet(false, true)) return
            val bytes = synchronized(buffer) { buffer.toByteArray() }
            if (bytes.isNotEmpty()) jobs += Job(bytes, System.currentTimeMillis())
        }
    }
}
