package eu.elnerex.mapi.core.util;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One structured event about a transaction or a terminal action (names as in the event store).
 */
@Builder
@Getter
@Accessors(fluent = true)
@ToString
public class LogRequest {

    private final String transaction_type;
    private final LogStatus transaction_status;
    private final String transaction_result;
    private final String terminal_action_type;
    private final LogStatus terminal_action_status;
    private final String terminal_action_result;
    private final String protocol;
    private final LogType type;
}
