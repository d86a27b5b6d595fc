package com.synezo.rycos

/**
 * Type of period report.
 */
enum class PeriodReportKind {
    /** Fiscal period report. */
    FISCAL_PERIOD,

    /** Sales report. */
    SALES
}
