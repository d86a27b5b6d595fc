package com.synezo.rycos

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class InstallApkHandler(
    private val apiService: APIService,
    private val updateUrl: Ref.ObjectRef<String>
) {
    suspend fun handle(scope: CoroutineScope) {
        // Reads the shared Ref at call time, so the latest URL stored there is used.
        apiService.installApkFromUrl("rycos", updateUrl.element)
    }
}
