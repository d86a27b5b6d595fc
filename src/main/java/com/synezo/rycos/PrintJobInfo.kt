package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Data class representing metadata for a captured print job
 */
data class PrintJobInfo(
    @SerializedName("jobId")
    val jobId: String,

    @SerializedName("fileName")
    val fileName: String,

    @SerializedName("fileSize")
    val fileSize: Long,

    @SerializedName("capturedAt")
    val capturedAt: String,

    @SerializedName("source")
    val source: String = "aplikasa123",

    /** Linked receipt number when correlation succeeds */
    @SerializedName("correlatedReceiptNumber")
    var correlatedReceiptNumber: String? = null,

    /** Linked JPK ID */
    @SerializedName("correlatedJpkId")
    var correlatedJpkId: String? = null,

    @SerializedName("forwarded")
    var forwarded: Boolean = false,

    @SerializedName("forwardedAt")
    var forwardedAt: String? = null,

    @SerializedName("forwardCount")
    var forwardCount: Int = 0,

    /** Whether the job was uploaded to Supabase Storage */
    @SerializedName("uploadedToStorage")
    var uploadedToStorage: Boolean = false
)
