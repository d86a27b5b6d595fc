/*
 * Holds a transaction history report as Gson reads it: the day as epoch milliseconds, a status
 * with a failure message, and string maps of charges, refunds and net total.
 */
package com.calderex.phoneposapi.transactionapi.data;

import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(setterPrefix = "with")
public class TransactionHistoryReportResponse {
    @SerializedName("date")
    private Long date;
    @SerializedName("status")
    private String status;
    @SerializedName("msgKO")
    private String msgKO;
    @SerializedName("charges")
    private Map<String, String> charges;
    @SerializedName("refunds")
    private Map<String, String> refunds;
    @SerializedName("netTotal")
    private Map<String, String> netTotal;

    /**
     * Reads the stored milliseconds as a UTC calendar day, so 0 gives 1970-01-01; a null date
     * fails when unboxed.
     */
    public LocalDate getDate() {
        return Instant.ofEpochMilli(date)
                .atZone(ZoneId.of("UTC"))
                .toLocalDate();
    }

    public Long getDateAsEpoch() {
        return date;
    }
}
