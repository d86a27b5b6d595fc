package com.synezo.rycos

/**
 * Wynik operacji portalu: sukces z danymi albo błąd.
 */
sealed class PortalResult<out T> {
    data class Success<T>(val data: T) : PortalResult<T>()
    /**
     * Typed as Nothing so one Error fits any PortalResult<T>.
     */
    data class Error(val message: String, val cause: Throwable? = null) : PortalResult<Nothing>()
}
