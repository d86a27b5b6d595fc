/*
 * Carries the single day a transaction history report is requested for; Gson writes it under the
 * "date" key.
 */
package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@AllArgsConstructor
@Builder(setterPrefix = "with")
public class TransactionHistoryReportRequest {
    @SerializedName("date")
    private LocalDate date;
}
