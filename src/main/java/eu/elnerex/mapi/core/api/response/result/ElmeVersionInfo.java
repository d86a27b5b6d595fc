/*
 * Immutable snapshot of terminal version and security data, built through the builder.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Version and security state of an OPI-DE terminal (ElmeVersionInfo answer).
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class ElmeVersionInfo {

    /**
     * The two flags are primitive booleans and default to false when unset, while the Integer
     * fields stay null when the answer lacks them.
     */
    private final boolean hasMonetaryTransactions;
    private final String hostVersion;
    private final Integer keyGenerationNumber;
    private final Integer keyVersionNumber;
    /**
     * Lombok names this getter pCIVersion() after the field as written.
     */
    private final Integer pCIVersion;
    private final String productTableVersion;
    private final Integer ramSize;
    private final String serialNumber;
    private final String skState;
    private final Integer terminalLocks;
    private final String terminalSecurityState;
    private final Integer traceNumber;
    private final boolean unauthorizedOfflineTransactions;
    private final Integer unauthorizedOfflineTransactionCount;
    private final String version;
}
