package com.synezo.rycos

import android.util.Log
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread
import kotlinx.coroutines.CompletableDeferred

/**
 * Server TCP lokal yang menerima print job raw ESC/POS
 * dan menyimpannya lewat PrintJobStorage.
 *
 * Server ini menggunakan timeout socket (SOCKET_READ_TIMEOUT_MS tanpa data baru)
 * untuk mendeteksi "job selesai", lalu simpan job. Sisa data juga disimpan saat koneksi ditutup.
 */
class PrintCaptureServer(
    private val printJobStorage: PrintJobStorage,
    private val logManager: LogManager,
    private val port: Int = 9100
) {
    companion object {
        /** Batas ukuran data untuk menganggap data adalah print job (bukan handshake kecil) */
        private const val MIN_PRINT_JOB_SIZE = 50

        /** Timeout read socket dalam ms — jika tidak ada data masuk dalam waktu ini,
         *  anggap print job sudah selesai dan simpan data yang terkumpul */
        private const val SOCKET_READ_TIMEOUT_MS = 900
    }

    @Volatile
    private var serverSocket: ServerSocket? = null
    private var serverThread: Thread? = null

    @Volatile
    var isRunning = false
        private set

    @Volatile
    var lastError: String? = null
        private set

    private val TAG = "PrintCaptureServer"

    data class FastPrintOptions(
        val autoPrint: Boolean,
        val printerMac: String?,
        val receiptUuid: String,
        val receiptNumberDeferred: CompletableDeferred<String?> = CompletableDeferred(),
        val jpkIdDeferred: CompletableDeferred<String?> = CompletableDeferred(),
        /** Thermal copy made from the receipt PDF by /fiscal/fastissue (ThermalReceiptGenerator). */
        val fastIssueThermalData: ByteArray? = null
    )

    val pendingJobIds = ConcurrentLinkedQueue<String>()
    val pendingJobsOptions = ConcurrentHashMap<String, FastPrintOptions>()

    fun registerPendingJob(jobId: String, options: FastPrintOptions) {
        pendingJobIds.add(jobId)
        pendingJobsOptions[jobId] = options
        Log.d(TAG, "Registered pending print job: $jobId (autoPrint=${options.autoPrint})")
        logManager.log("Printer", "Registered pending print job: $jobId (autoPrint=${options.autoPrint})")
    }

    var onPrintJobCaptured: ((PrintJobInfo) -> Unit)? = null

    fun start() {
        if (isRunning) {
            logManager.log("Printer", "PrintCaptureServer already running on port $port")
            return
        }

        lastError = null
        isRunning = true
        logManager.log("Printer", "PrintCaptureServer starting on port $port...")
        serverThread = thread(name = "PrintCaptureServer") {
            try {
                val ss = ServerSocket(port)
                ss.reuseAddress = true
                serverSocket = ss
                if (!isRunning) ss.close()
                logManager.log("Printer", "PrintCaptureServer STARTED on port $port")

                while (isRunning && !ss.isClosed) {
                    try {
                        val client = ss.accept()
                        logManager.log("Printer", "Print connection from ${client.inetAddress}")
                        handleClient(client)
                    } catch (e: Exception) {
                        if (isRunning) {
                            logManager.log("Printer", "Error accepting connection: ${e.message}")
                        }
                    }
                }
            } catch (e: Exception) {
                isRunning = false
                lastError = "${e.javaClass.simpleName}: ${e.message}"
                logManager.log("Printer", "PrintCaptureServer FAILED: $lastError")
            }
        }
    }

    fun stop() {
        isRunning = false
        try {
            serverSocket?.close()
        } catch (e: Exception) {
            logManager.log("Printer", "Error closing server socket: ${e.message}")
        }
        serverThread?.interrupt()
        serverSocket = null
        serverThread = null
        logManager.log("Printer", "PrintCaptureServer stopped")
    }

    /**
     * Simpan job yang sudah terkumpul ke PrintJobStorage dan panggil callback.
     * Dipanggil dari timeout atau dari disconnect.
     */
    private fun saveCapturedJob(data: ByteArray, trigger: String): PrintJobInfo {
        val predefinedJobId = pendingJobIds.poll()
        val jobInfo = printJobStorage.saveJob(data, predefinedJobId, "PLACEHOLDER_PASSWORD")
        logManager.log("Printer", "Captured print job [$trigger]: ${jobInfo.jobId} (${data.size} bytes)")
        onPrintJobCaptured?.invoke(jobInfo)
        return jobInfo
    }

    private fun handleClient(socket: Socket) {
        thread(name = "PrintClient-${socket.inetAddress}") {
            try {
                socket.soTimeout = SOCKET_READ_TIMEOUT_MS
                val input = socket.inputStream
                val clientOut = socket.outputStream
                val printBuffer = ByteArrayOutputStream()
                val buffer = ByteArray(4096)

                // State machine ESC/POS untuk handle DLE EOT (0x10 0x04)
                var escPosState = 0

                logManager.log("Printer", "Client handler started (timeout=${SOCKET_READ_TIMEOUT_MS}ms)")

                // Main loop: terus baca sampai socket ditutup
                while (isRunning) {
                    var bytesRead = 0
                    var isTimeout = false
                    try {
                        bytesRead = input.read(buffer)
                        if (bytesRead == -1) {
                            logManager.log("Printer", "Client disconnected (EOF)")
                            break
                        }

                        // Simpan data yang diterima ke print buffer
                        printBuffer.write(buffer, 0, bytesRead)
                    } catch (e: SocketTimeoutException) {
                        isTimeout = true
                    }

                    if (!isTimeout) {
                        // Proses bytes untuk DLE EOT state machine
                        for (i in 0 until bytesRead) {
                            try {
                                val b = buffer[i].toInt() and 0xFF
                                when {
                                    escPosState == 0 && b == 0x10 -> escPosState = 1
                                    escPosState == 1 && b == 0x04 -> escPosState = 2
                                    escPosState == 2 -> {
                                        // DLE EOT selesai — kirim response 0x12 (18)
                                        try {
                                            clientOut.write(0x12)
                                            clientOut.flush()
                                        } catch (e: Exception) {
                                            Log.e(TAG, "Error sending DLE EOT reply", e)
                                        }
                                        escPosState = 0
                                    }
                                    b == 0x10 -> escPosState = 1
                                    else -> escPosState = 0
                                }
                            } catch (e: SocketTimeoutException) {
                                // Sisa data akan ditangkap di loop luar
                                break
                            }
                        }
                    }

                    // Jika ada data yang terkumpul dan socket timeout (tidak ada data baru dalam SOCKET_READ_TIMEOUT_MS),
                    // berarti print job sudah selesai dikirim
                    if (isTimeout && printBuffer.size() > MIN_PRINT_JOB_SIZE) {
                        val jobData = printBuffer.toByteArray()
                        saveCapturedJob(jobData, "timeout")
                        printBuffer.reset()
                        // Reset ESC/POS state untuk job berikutnya
                        escPosState = 0
                    } else if (isTimeout && printBuffer.size() > 0) {
                        // Data terlalu kecil (<= MIN_PRINT_JOB_SIZE) — kemungkinan handshake/noise
                        // Clear saja tanpa disimpan
                        printBuffer.reset()
                    }
                }

                // Socket ditutup — simpan sisa data jika ada
                if (printBuffer.size() > MIN_PRINT_JOB_SIZE) {
                    val jobData = printBuffer.toByteArray()
                    saveCapturedJob(jobData, "disconnect")
                }

                try {
                    input.close()
                    clientOut.close()
                    socket.close()
                } catch (e: Exception) { /* ignore */ }
                logManager.log("Printer", "Client handler finished")

            } catch (e: Exception) {
                logManager.log("Printer", "Error handling print client: ${e.message}")
            } finally {
                try {
                    socket.close()
                } catch (e: Exception) { /* ignore */ }
            }
        }
    }
}
