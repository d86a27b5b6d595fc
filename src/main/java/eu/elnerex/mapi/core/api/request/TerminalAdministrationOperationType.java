/*
 * Fixed set of three administration operations, each carrying its request text.
 */
package eu.elnerex.mapi.core.api.request;

/**
 * OPI-DE administration operations; description() is the PrivateData type sent.
 */
public enum TerminalAdministrationOperationType {
    /**
     * description() returns the camel-case form, e.g. CONFIGURATION_DIAGNOSIS gives
     * ConfigurationDiagnosis.
     */
    CONFIGURATION_DIAGNOSIS("ConfigurationDiagnosis"),
    EXTENDED_DIAGNOSIS("ExtendedDiagnosis"),
    SOFTWARE_UPDATE("SoftwareUpdate");

    private final String description;

    TerminalAdministrationOperationType(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
