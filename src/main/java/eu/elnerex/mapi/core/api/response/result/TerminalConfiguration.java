/*
 * Immutable snapshot of a terminal status answer, built only through the Lombok builder, so any
 * part not set stays null. The ReaderStatus, TerminalState and TerminalAction lookups give null
 * for null and UNKNOWN for unmatched text. The printer lookup gives an Optional, so its field can
 * be null or any listed constant.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The terminal's hardware, configuration and reader/printer status from a status request.
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class TerminalConfiguration {

    private final String hardware;
    private final String serialNumber;
    private final ReaderStatus iccReaderStatus;
    private final ReaderStatus magstripeReaderStatus;
    private final ReaderStatus ctlsReaderStatus;
    private final String configurationName;
    private final String configurationVersion;
    private final TerminalState terminalState;
    private final TerminalAction terminalAction;
    private final PrinterStatusType localPrinterStatus;
}
