/*
 * Describes a terminal's personalisation state as a Gson-mapped tree: a terminal ID, a connection
 * flag, a session object and nested groups for SDK version, SDK options and port settings. Each
 * field is public and also has a getter and a Lombok setter, so callers may use either. The
 * generated equals and toString reach into the nested objects. The three nested classes declared
 * here define neither method, so they are compared by identity and printed in Object's default
 * form.
 */
package com.calderex.phoneposapi.personalisationapi.data;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

/**
 * The information about terminal configuration and status
 */
@ToString
@EqualsAndHashCode
@Setter
public class PersonalisationInfo {

    /**
     * These defaults hold whenever the no-argument constructor runs, including when Gson builds
     * the object from JSON that lacks a key. For example, a payload with no terminalId key leaves
     * this as an empty string, not null.
     */
    @SerializedName("terminalId")
    public String terminalId = "";

    @SerializedName("sdkGeneralInfo")
    public SdkInfo sdkGeneralInfo = null;

    @SerializedName("sessionInfo")
    public SessionInfo sessionInfo = null;

    @SerializedName("sdkOptions")
    public SdkOptions sdkOptions = null;

    /**
     * Starts true, so an object from the no-argument constructor, or from JSON without this key,
     * counts as connected.
     */
    @SerializedName("terminalWasConnectedSuccessfully")
    public boolean terminalWasConnectedSuccessfully = true;

    /**
     * The Java name differs from the JSON key portConfiguration. Unlike the other fields it has no
     * initialiser, and it stays null unless set.
     */
    @SerializedName(value = "portConfiguration")
    public TerminalPortConfiguration terminalPortConfiguration;

    public PersonalisationInfo() {
    }

    public PersonalisationInfo(String terminalId, SdkInfo sdkGeneralInfo, SessionInfo sessionInfo,
                               SdkOptions sdkOptions, boolean terminalWasConnectedSuccessfully,
                               TerminalPortConfiguration terminalPortConfiguration) {
        this.terminalId = terminalId;
        this.sdkGeneralInfo = sdkGeneralInfo;
        this.sessionInfo = sessionInfo;
        this.sdkOptions = sdkOptions;
        this.terminalWasConnectedSuccessfully = terminalWasConnectedSuccessfully;
        this.terminalPortConfiguration = terminalPortConfiguration;
    }

    /**
     * A short form for a terminal known only by its ID and SDK version. sessionInfo, sdkOptions
     * and terminalPortConfiguration stay null.
     */
    public PersonalisationInfo(String terminalId, SdkInfo sdkGeneralInfo, boolean terminalWasConnectedSuccessfully) {
        this.terminalWasConnectedSuccessfully = terminalWasConnectedSuccessfully;
        this.terminalId = terminalId;
        this.sdkGeneralInfo = sdkGeneralInfo;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public SdkInfo getSdkGeneralInfo() {
        return sdkGeneralInfo;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public SdkOptions getSdkOptions() {
        return sdkOptions;
    }

    public boolean isTerminalWasConnectedSuccessfully() {
        return terminalWasConnectedSuccessfully;
    }

    public TerminalPortConfiguration getTerminalPortConfiguration() { return terminalPortConfiguration; }

    /**
     * The only nested type here with a final field and no no-argument constructor. Its version is
     * fixed once created and has no setter.
     */
    public static class SdkInfo {

        @SerializedName("version")
        public final String version;

        public SdkInfo(String version) {
            this.version = version;
        }
    }

    /**
     * Every option is a boxed or reference type, so null can mean the option was not specified.
     * Gson by default omits null fields when serialising.
     */
    @Setter
    public static class SdkOptions {

        @SerializedName("attestationProvider")
        private String attestationProvider;

        /**
         * Typed by the ScreenOrientation enum from PersonalisationOptions, so Gson maps it to and
         * from enum constant names, or from their SerializedName values if they declare any.
         */
        @SerializedName("screenOrientation")
        private PersonalisationOptions.ScreenOrientation screenOrientation;

        @SerializedName("nfcReaderPlatformSoundsEnabled")
        private Boolean nfcReaderPlatformSoundsEnabled;

        @SerializedName("nfcImagePosition")
        private String nfcImagePosition;

        @SerializedName("secondaryDisplayEnabled")
        private Boolean secondaryDisplayEnabled;

        @SerializedName("appTheme")
        private String appTheme;

        @SerializedName("terminalTheme")
        private String terminalTheme;

        @SerializedName("deepLinkApiEnabled")
        private Boolean deepLinkApiEnabled;

        @SerializedName("language")
        private String language;

        public SdkOptions() {
        }

        public SdkOptions(String attestationProvider, PersonalisationOptions.ScreenOrientation screenOrientation,
                          Boolean nfcReaderPlatformSoundsEnabled, String nfcImagePosition,
                          Boolean secondaryDisplayEnabled, String appTheme, String terminalTheme,
                          Boolean deepLinkApiEnabled, String language) {
            this.attestationProvider = attestationProvider;
            this.screenOrientation = screenOrientation;
            this.nfcReaderPlatformSoundsEnabled = nfcReaderPlatformSoundsEnabled;
            this.nfcImagePosition = nfcImagePosition;
            this.secondaryDisplayEnabled = secondaryDisplayEnabled;
            this.appTheme = appTheme;
            this.terminalTheme = terminalTheme;
            this.deepLinkApiEnabled = deepLinkApiEnabled;
            this.language = language;
        }

        public String getAttestationProvider() {
            return attestationProvider;
        }

        public PersonalisationOptions.ScreenOrientation getScreenOrientation() {
            return screenOrientation;
        }

        public Boolean getNfcReaderPlatformSoundsEnabled() {
            return nfcReaderPlatformSoundsEnabled;
        }

        public String getNfcImagePosition() {
            return nfcImagePosition;
        }

        public Boolean getSecondaryDisplayEnabled() {
            return secondaryDisplayEnabled;
        }

        public String getAppTheme() {
            return appTheme;
        }

        public String getTerminalTheme() {
            return terminalTheme;
        }

        public Boolean getDeepLinkApiEnabled() {
            return deepLinkApiEnabled;
        }

        public String getLanguage() {
            return language;
        }
    }

    /**
     * Both ports are Integer rather than int, so an absent port reads back as null rather than 0,
     * and callers must check for null before unboxing.
     */
    @Setter
    public static class TerminalPortConfiguration {

        @SerializedName("terminalPort")
        private Integer terminalPort;

        @SerializedName("compatibilityPort")
        private Integer compatibilityPort;

        public TerminalPortConfiguration() {
        }

        public TerminalPortConfiguration(Integer terminalPort, Integer compatibilityPort) {
            this.terminalPort = terminalPort;
            this.compatibilityPort = compatibilityPort;
        }

        public Integer getTerminalPort() {
            return terminalPort;
        }

        public Integer getCompatibilityPort() {
            return compatibilityPort;
        }
    }
}
