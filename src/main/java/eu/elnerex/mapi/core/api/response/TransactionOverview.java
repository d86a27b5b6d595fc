package eu.elnerex.mapi.core.api.response;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A shift's reconciliation: when it ran and the totals per circuit. The no-argument form is an
 * empty overview.
 */
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class TransactionOverview {

    private String dateOfShift;
    private int shiftNumber;
    private TransactionOverviewStatus status;
    private String clerkID;
    private String firstTransactionDate;
    private String lastTransactionDate;
    private List<TerminalTransactions> terminalTransactions = Collections.emptyList();
}
