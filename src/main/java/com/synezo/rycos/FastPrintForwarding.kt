package com.synezo.rycos

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Handles a captured FastPrint job.
 * Waits up to 10s for each correlation value, then uploads the PRN to storage
 * and optionally forwards it to a Bluetooth printer.
 */
internal suspend fun APIService.forwardFastPrintJob(
    jobInfo: PrintJobInfo,
    options: PrintCaptureServer.FastPrintOptions
) {
    // Wait for correlation signals; either may time out and stay null
    val receiptNumber = withTimeoutOrNull(10_000L) { options.receiptNumberDeferred.await() }
    val jpkId         = withTimeoutOrNull(10_000L) { options.jpkIdDeferred.await() }

    printJobStorage.correlateJob(jobInfo.jobId, receiptNumber, jpkId)

    val data = printJobStorage.getJobData(jobInfo.jobId) ?: return

    // Upload the PRN regardless of the auto-print setting.
    val uploaded = fiscalReceiptStorage.uploadPrn(jobInfo.jobId, data)
    if (uploaded) {
        printJobStorage.markStorageUploaded(jobInfo.jobId)
        logManager.log("Printer", "FastPrint: PRN uploaded to storage: print-jobs/${jobInfo.jobId}.prn")
    } else {
        logManager.log("Warning", "FastPrint: PRN upload failed for job ${jobInfo.jobId}")
    }

    if (!options.autoPrint) return

    val result = if (options.printerMac == null) {
        bluetoothPrinterManager.printToDefault(data)
    } else {
        bluetoothPrinterManager.print(options.printerMac, data)
    }
    if (result.success) printJobStorage.markForwarded(jobInfo.jobId)
    logManager.log("Printer", "FastPrint: Bluetooth print job ${jobInfo.jobId} forwarded, success=${result.success}")
}
