package eu.elnerex.mapi.core.api.request;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * OPI-NL online agent request: a window, a card tunnel command and/or a Flexo block for the named
 * terminal application.
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class OnlineAgentRequest {

    private final DisplayRequest displayRequest;
    private final TunnelRequest tunnelRequest;
    private final String applicationId;
    private final Flexo flexoRequest;
}
