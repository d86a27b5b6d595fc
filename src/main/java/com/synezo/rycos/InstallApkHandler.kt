/*
 * Starts an install of the "rycos" APK from the URL given at construction.
 */
package com.synezo.rycos

import kotlinx.coroutines.CoroutineScope

internal class InstallApkHandler(
    private val apiService: APIService,
    private val updateUrl: String
) {
    suspend fun handle(scope: CoroutineScope) {
        apiService.installApkFromUrl("rycos", updateUrl)
    }
}
