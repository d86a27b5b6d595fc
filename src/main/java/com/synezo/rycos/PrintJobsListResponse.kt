package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Response data class for print jobs list
 */
data class PrintJobsListResponse(
    @SerializedName("jobs")
    val jobs: List<PrintJobInfo>,

    @SerializedName("totalJobs")
    val totalJobs: Int,

    @SerializedName("captureServerRunning")
    val captureServerRunning: Boolean,

    @SerializedName("timestamp")
    val generatedAt: String? = null
)
