/*
 * Appends log entries to a file in app storage as a hash chain, and later checks that chain. Each
 * entry stores the device id, a formatted time, the cleaned message, the previous entry's hash and
 * a SHA-256 over those four values, so altering an entry makes its own check or the next line's
 * check fail. All instances share the companion's lock, last hash, device id and single writer
 * thread, so entries from any instance join one chain in the order log was called. Construction
 * loads the last hash and installs a crash handler once per process. The read and verify methods
 * read the file without taking the lock.
 */
package com.synezo.rycos

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LogManager(private val context: Context) {

    val logFile: File by lazy { File(context.filesDir, LOG_FILE_NAME) }
    private val deviceIdManager = DeviceIdManager(context)

    companion object {
        private const val LOG_FILE_NAME = "api_logs.txt"
        // 5 * 1024 * 1024 = 5,242,880 bytes. A file larger than this is rotated just before the
        // next entry is appended.
        private const val MAX_LOG_FILE_SIZE_BYTES = 5 * 1024 * 1024L // 5 MB
        private const val MAX_LINES_QUICK_VERIFY = 500

        // One lock shared by all instances. It guards the one-time setup and each append together
        // with its rotation.
        private val lock = Any()

        // Hash of the newest entry, which becomes the previous-hash field of the next entry. Empty
        // means the next entry starts a new chain, as with no file or right after rotation.
        @Volatile
        private var lastHash: String = ""

        @Volatile
        private var isInitialized = false

        // Stays empty if fetching the id fails during initialization, and that empty value is then
        // written and hashed into entries.
        @Volatile
        private var deviceUUID: String = ""

        @Volatile
        private var isExceptionHandlerSet = false

        // A single daemon thread runs every append in submission order and does not keep the
        // process alive.
        private val logExecutor: ExecutorService =
            Executors.newSingleThreadExecutor { r ->
                Thread(r, "LogManagerThread").apply { isDaemon = true }
            }
    }

    /**
     * Both steps are guarded by companion flags, so only the first instance in the process does
     * the work.
     */
    init {
        initializeLastHashIfNeeded()
        setupUncaughtExceptionHandler()
    }

    private fun setupUncaughtExceptionHandler() {
        if (isExceptionHandlerSet) return
        synchronized(lock) {
            if (isExceptionHandlerSet) return
            // Captured before being replaced, so after logging the crash is still passed to the
            // handler that was installed before.
            val systemDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                try {
                    val stackTrace = throwable.stackTraceToString()
                    log("Crash", "Unhandled exception in thread ${thread.name}: ${throwable.message}. StackTrace: $stackTrace")
                    // The executor runs tasks in order, so waiting on an empty task lets the crash entry be written first.
                    logExecutor.submit {}.get()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                systemDefaultHandler?.uncaughtException(thread, throwable)
            }
            isExceptionHandlerSet = true
        }
    }

    /**
     * Double-checked: the unlocked read of the volatile flag is the fast path, and the second
     * check under the lock stops two threads from both loading the file.
     */
    private fun initializeLastHashIfNeeded() {
        if (isInitialized) return
        synchronized(lock) {
            if (isInitialized) return
            try {
                if (logFile.exists() && logFile.length() > 0) {
                    // Every entry ends with a newline, and readLines returns no empty element for
                    // that final newline, so the last element is the newest entry.
                    val lastLine = logFile.readLines().lastOrNull()
                    if (lastLine != null) {
                        val parts = lastLine.split("|")
                        // A last line with fewer than five fields leaves lastHash empty, so the
                        // next entry starts a new chain.
                        if (parts.size >= 5) {
                            lastHash = parts[4]
                        }
                    }
                }

                deviceUUID = deviceIdManager.getOrCreateDeviceId(context)

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Set even when loading failed, so a failed attempt is not repeated on later calls.
            isInitialized = true
        }
    }

    /**
     * Concatenates the four values with no separator, in the same field order that log writes
     * them, and returns 64 lowercase hex characters. %02x on a Byte adds 256 to negative values,
     * so the byte -1 becomes ff.
     */
    private fun calculateHash(deviceUUID: String, timestamp: String, message: String, previousHash: String): String {
        val dataToHash = deviceUUID + timestamp + message + previousHash
        val bytes = dataToHash.toByteArray()
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        return digest.fold("") { str, byte -> str + "%02x".format(byte) }
    }

    fun log(type: String, message: String) {
        // Taken on the caller's thread before queuing, so the entry records when log was called
        // rather than when the writer thread reached it.
        val logTimestamp = System.currentTimeMillis()
        logExecutor.submit {
            // The constructor has normally done this already, so here it is usually just a
            // volatile read.
            initializeLastHashIfNeeded()
            synchronized(lock) {
                val timestamp = convertTimestampToDate(logTimestamp)
                val fullMessage = "$type: $message"
                // Removing | keeps the message from adding fields when the line is split, and
                // newlines become spaces so each entry stays one line; "a|b\nc" becomes "ab c".
                val sanitizedMessage = fullMessage.replace("|", "").replace("\n", " ").replace("\r", " ")
                try {
                    // Example: at 5,242,881 bytes the file is moved aside before this entry is
                    // written, so this entry opens the new file with an empty previous hash.
                    if (logFile.exists() && logFile.length() > MAX_LOG_FILE_SIZE_BYTES) {
                        val oldLogFile = File(context.filesDir, "api_logs.old.txt")
                        // Deleting first leaves at most one rotated copy.
                        oldLogFile.delete()
                        logFile.renameTo(oldLogFile)
                        lastHash = ""
                    }

                    // Hash is computed after rotation so a fresh file starts a new chain
                    val previousHash = lastHash
                    val currentHash = calculateHash(deviceUUID, timestamp, sanitizedMessage, previousHash)
                    val logEntry = "$deviceUUID|$timestamp|$sanitizedMessage|$previousHash|$currentHash\n"
                    logFile.appendText(logEntry)
                    // Updated only after the append succeeds. If an exception occurs, lastHash
                    // keeps the hash of the last entry actually written.
                    lastHash = currentHash
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

/**
 * Quickly verifies the last [maxLines] lines of the log file.
 * Uses only the local file.
 */
fun verifyChainPartial(maxLines: Int = MAX_LINES_QUICK_VERIFY): Pair<Boolean, Int> {
    val allLines: List<String>
    try {
        // Unlike verifyChain, a missing or unreadable file returns (false, -1) here.
        allLines = logFile.bufferedReader().use { reader -> reader.readLines() }
    } catch (e: Exception) {
        return Pair(false, -1)
    }

    return try {
        val totalLines = allLines.size
        val startIdx = maxOf(0, totalLines - maxLines)
        val linesToCheck = allLines.subList(startIdx, totalLines)

        var previousHash = ""

        // Jeśli zaczynamy środek, weź hash z linii poprzedzającej
        if (startIdx > 0) {
            val prevLine = allLines[startIdx - 1]
            val parts = prevLine.split("|")
            if (parts.size >= 5) {
                previousHash = parts[4]
            }
        }

        // forEachIndexed is inline, so each bare return below exits verifyChainPartial with the
        // failing 1-based line. return@forEachIndexed only skips a blank line and leaves
        // previousHash as it was.
        linesToCheck.forEachIndexed { index, line ->
            val lineNumber = startIdx + index + 1
            if (line.isBlank()) return@forEachIndexed
            val parts = line.split("|")
            if (parts.size < 5) return Pair(false, lineNumber)

            val logUUID = parts[0]
            val logTimestamp = parts[1]
            val logMessage = parts[2]
            val loggedPreviousHash = parts[3]
            val loggedCurrentHash = parts[4]

            if (loggedPreviousHash != previousHash) {
                return Pair(false, lineNumber)
            }

            val recalculatedHash = calculateHash(logUUID, logTimestamp, logMessage, previousHash)
            if (recalculatedHash != loggedCurrentHash) {
                return Pair(false, lineNumber)
            }

            previousHash = loggedCurrentHash
        }

        // Also returned for an empty file or a window of only blank lines.
        Pair(true, 0)
    } catch (e: Exception) {
        Pair(false, -1)
    }
}
    /**
     * Verifies the integrity of the log chain.
     *
     * @return A Pair where the first element is a Boolean indicating whether the chain is valid,
     * and the second element is the line number where the inconsistency was found.
     * @note If the chain is valid, 0 is returned as the line number.
     */
    fun verifyChain(): Pair<Boolean, Int> {
        // The chain starts empty, as a new or just-rotated file does, so only the current file is
        // checked and api_logs.old.txt is not.
        var previousHash = ""
        return try {
            // Loads the whole file into memory. The first line whose field count, previous hash or
            // recomputed hash does not match gives its 1-based number.
            logFile.readLines().forEachIndexed { index, line ->
                val lineNumber = index + 1
                if (line.isBlank()) return@forEachIndexed

                val parts = line.split("|")
                if (parts.size < 5) return Pair(false, lineNumber)

                val logUUID = parts[0]
                val logTimestamp = parts[1]
                val logMessage = parts[2]
                val loggedPreviousHash = parts[3]
                val loggedCurrentHash = parts[4]

                if (loggedPreviousHash != previousHash) {
                    return Pair(false, lineNumber)
                }

                val recalculatedHash = calculateHash(logUUID, logTimestamp, logMessage, previousHash)
                if (recalculatedHash != loggedCurrentHash) {
                    return Pair(false, lineNumber)
                }

                previousHash = loggedCurrentHash
            }
            Pair(true, 0)
        } catch (e: FileNotFoundException) {
            Pair(true, 0) // If there's no file, the log chain has no integrity violations thus it is valid.
        } catch (e: Exception) {
            // Any other read or parse failure gives -1 instead of a line number.
            Pair(false, -1)
        }
    }

    fun readLogs(): List<String> {
        return try {
            // Any error, including a missing file, gives an empty list, the same as for an empty
            // file.
            logFile.readLines()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun countLines(): Int {
        if (!logFile.exists()) return 0
        return try {
            // Counts blank lines as well, which both verify methods skip.
            logFile.bufferedReader().use { reader ->
                var count = 0
                while (reader.readLine() != null) count++
                count
            }
        } catch (_: Exception) {
            0
        }
    }

    fun readLastLines(n: Int): List<String> {
        if (!logFile.exists()) return emptyList()
        return try {
            // Keeps at most n lines by dropping the oldest. Example: n = 3 over lines a to e gives
            // [c, d, e]. Any n of zero or less gives an empty list.
            val deque = ArrayDeque<String>(n + 1)
            logFile.bufferedReader().use { reader ->
                reader.forEachLine { line ->
                    deque.addLast(line)
                    if (deque.size > n) deque.removeFirst()
                }
            }
            deque.toList()
        } catch (_: Exception) {
            emptyList()
        }
    }

}
