/*
 * Immutable settings built through a builder; any part left unset is null, so a request can carry
 * the id with only the orientation, only the network settings, or both.
 */
package eu.elnerex.mapi.core.api.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Configuration to set on the terminal (OPI-NL administration): id, display orientation and
 * network settings.
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class TerminalAdministrationRequest {

    private final String terminalID;
    private final DisplayOrientation displayOrientation;
    private final TerminalLocalNetworkSettings terminalLocalNetworkSettings;

    public enum DisplayOrientation {
        PORTRAIT("Portrait"),
        LANDSCAPE("Landscape");

        private final String value;

        /**
         * value() gives the capitalised text, Portrait or Landscape.
         */
        DisplayOrientation(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * Network settings as one nested value; dhcp is a Boolean, so unset it stays null and differs
     * from an explicit false, and the address fields are plain strings with no format check here.
     */
    @Getter
    @Accessors(fluent = true)
    @Builder
    @AllArgsConstructor
    @ToString
    public static class TerminalLocalNetworkSettings {
        private final Boolean dhcp;
        private final String ipAddress;
        private final String subnetMask;
        private final String gateway;
        private final String dns1;
        private final String dns2;
    }
}
