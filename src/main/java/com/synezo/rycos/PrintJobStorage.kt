/*
 * Saves each captured print job as two files in a PrintJobs folder under the app's external files
 * directory: the raw bytes as "<id>.prn" and pretty-printed PrintJobInfo JSON as "<id>.json". The
 * correlate, upload and forward updates each read the JSON back, change fields and rewrite the
 * whole file. If the JSON is missing or can't be parsed, these updates do nothing. Listing,
 * cleanup and the uncorrelated-job search order or filter files by modification time, and that
 * search checks only the ten newest .prn files.
 */
package com.synezo.rycos

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Storage manager for saved print jobs (files + metadata JSON).
 */
class PrintJobStorage(private val context: Context) {

    private val TAG = "PrintJobStorage"
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * The getter runs on every access and recreates the folder if it is missing, so a folder
     * deleted between calls is made again before the next read or write.
     */
    private val jobsDir: File
        get() {
            val dir = File(context.getExternalFilesDir(null), "PrintJobs")
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

    /** Save raw print data and return a new [PrintJobInfo]. */
    fun saveJob(data: ByteArray, predefinedJobId: String? = null, source: String = "aplikasa123"): PrintJobInfo {
        // A caller-supplied id is used as given, so saving twice with the same id overwrites both
        // the .prn file and the .json file of that job.
        val finalJobId = predefinedJobId ?: UUID.randomUUID().toString()
        val timestamp  = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        val fileName   = "$finalJobId.prn"

        // The data file is written before any metadata, so if this write throws, no JSON exists
        // for the job.
        FileOutputStream(File(jobsDir, fileName)).use { it.write(data) }

        val jobInfo = PrintJobInfo(
            jobId     = finalJobId,
            fileName  = fileName,
            fileSize  = data.size.toLong(),
            capturedAt = timestamp,
            source    = source
        )

        saveJobMetadata(jobInfo)
        Log.d(TAG, "Saved print job: $finalJobId (${data.size} bytes)")
        return jobInfo
    }

    /** Mark a job as correlated with a receipt number. */
    fun correlateJob(jobId: String, receiptNumber: String?, jpkId: String?) {
        val job = getJobInfo(jobId) ?: return
        job.correlatedReceiptNumber = receiptNumber
        job.correlatedJpkId = jpkId
        saveJobMetadata(job)
        Log.d(TAG, "Correlated job $jobId with receipt=$receiptNumber, jpkId=$jpkId")
    }

    /** Mark job as uploaded to Supabase Storage. */
    fun markStorageUploaded(jobId: String) {
        val job = getJobInfo(jobId) ?: return
        job.uploadedToStorage = true
        saveJobMetadata(job)
        Log.d(TAG, "Marked job $jobId as uploaded to Supabase Storage")
    }

    fun markForwarded(jobId: String) {
        val job = getJobInfo(jobId) ?: return
        job.forwarded = true
        // forwardCount rises on every call, while forwarded only ever moves from false to true, so
        // three forwards give forwarded=true and forwardCount=3.
        job.forwardCount++
        job.forwardedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        saveJobMetadata(job)
    }

    /**
     * Ordering uses the JSON file's modification time, which changes on every metadata rewrite.
     * Unreadable files are logged and dropped after take, so the result can be shorter than limit.
     */
    fun listJobs(limit: Int = 50): List<PrintJobInfo> =
        jobsDir.listFiles { _, name -> name.endsWith(".json") }
            ?.sortedByDescending { it.lastModified() }
            ?.take(limit)
            ?.mapNotNull { file ->
                try { gson.fromJson(file.readText(), PrintJobInfo::class.java) }
                catch (e: Exception) { Log.e(TAG, "Error reading job metadata: ${file.name}", e); null }
            } ?: emptyList()

    fun getJobData(jobId: String): ByteArray?  = File(jobsDir, "$jobId.prn").takeIf { it.exists() }?.readBytes()
    fun getJobFile(jobId: String): File?       = File(jobsDir, "$jobId.prn").takeIf { it.exists() }
    fun getJobInfo(jobId: String): PrintJobInfo? {
        val file = File(jobsDir, "$jobId.json").takeIf { it.exists() } ?: return null
        return try { gson.fromJson(file.readText(), PrintJobInfo::class.java) }
        catch (e: Exception) { Log.e(TAG, "Error reading job info: $jobId", e); null }
    }

    fun deleteJob(jobId: String): Boolean {
        // A file that doesn't exist counts as deleted, so the result is false only when an
        // existing file fails to delete.
        val prn  = File(jobsDir, "$jobId.prn").let  { if (it.exists()) it.delete() else true }
        val json = File(jobsDir, "$jobId.json").let { if (it.exists()) it.delete() else true }
        Log.d(TAG, "Deleted job $jobId: prn=$prn, json=$json")
        return prn && json
    }

    fun cleanupOldJobs(maxAgeDays: Int = 30): Int {
        // For maxAgeDays=30 the cutoff is 30 × 86,400,000 = 2,592,000,000 ms before now. Each .prn
        // and .json file is judged and counted on its own, so one old job usually adds 2 to the
        // result.
        val cutoff = System.currentTimeMillis() - maxAgeDays * 86_400_000L
        var deleted = 0
        jobsDir.listFiles()?.forEach { f ->
            if (f.lastModified() < cutoff) { f.delete(); deleted++ }
        }
        Log.d(TAG, "Cleaned up $deleted old files (older than $maxAgeDays days)")
        return deleted
    }

    fun totalJobCount(): Int = jobsDir.listFiles { _, name -> name.endsWith(".prn") }?.size ?: 0

    /**
     * Counts only among the 1000 most recently modified readable metadata files.
     */
    fun pendingJobCount(): Int = listJobs(1000).count { !it.forwarded }

    /**
     * Return the most recently saved job that has not yet been correlated
     * with a receipt.
     */
    fun findLatestUncorrelatedJob(): PrintJobInfo? =
        jobsDir.listFiles { _, name -> name.endsWith(".prn") }
            ?.sortedByDescending { it.lastModified() }
            ?.take(10)
            ?.mapNotNull { getJobInfo(it.nameWithoutExtension) }
            ?.firstOrNull { it.correlatedReceiptNumber == null && it.correlatedJpkId == null }

    /**
     * Replaces any earlier JSON for this id with the full object, so after a read-modify-write the
     * last write wins.
     */
    private fun saveJobMetadata(jobInfo: PrintJobInfo) {
        File(jobsDir, "${jobInfo.jobId}.json").writeText(gson.toJson(jobInfo))
    }
}
