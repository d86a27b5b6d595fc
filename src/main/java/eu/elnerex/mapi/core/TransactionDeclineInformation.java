package eu.elnerex.mapi.core;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Why a transaction was declined, as the terminal's diagnosis reports it.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class TransactionDeclineInformation {

    private final String module;
    private final String hostDeclineReason;
    private final String terminalDeclineReason;
}
