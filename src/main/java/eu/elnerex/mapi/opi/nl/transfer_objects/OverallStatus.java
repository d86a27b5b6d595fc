/*
 * Reports a terminal's overall status: its identification, configuration name and version, printer
 * status, terminal state and sub-state, and a list of reader statuses. State and sub-state are
 * kept as raw strings and converted to TerminalState and TerminalAction only when read, so the
 * Builder accepts any text. The Builder fills one instance in place and hands it over on build.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.TerminalAction;
import eu.elnerex.mapi.core.api.response.result.TerminalState;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlList;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.Arrays;
import java.util.List;

import lombok.NoArgsConstructor;

/**
 * indicate the current status of the terminal.
 */
@NoArgsConstructor
public class OverallStatus {

    @Element(name = "Identification", required = false)
    @XmlElement(name = "Identification")
    private Identification identification;

    @Element(name = "ConfigurationName", required = false)
    @XmlElement(name = "ConfigurationName")
    private String configurationName;

    @Element(name = "ConfigurationVersion", required = false)
    @XmlElement(name = "ConfigurationVersion")
    private String configurationVersion;

    @Element(name = "LocalPrinterStatus", required = false)
    @XmlElement(name = "LocalPrinterStatus")
    private String localPrinterStatus;

    /**
     * The XML element is TerminalStatus, but the field and accessor are named terminalState;
     * likewise, TerminalSubStatus maps to terminalAction.
     */
    @Element(name = "TerminalStatus", required = false)
    @XmlElement(name = "TerminalStatus")
    private String terminalState;

    @Element(name = "TerminalSubStatus", required = false)
    @XmlElement(name = "TerminalSubStatus")
    private String terminalAction;
    
    /**
     * Inline, so reader statuses appear as repeated ReaderStatus elements directly under the
     * parent, with no wrapping element.
     */
    @ElementList(inline = true, name = "ReaderStatus", required = false)
    @XmlElement(name="ReaderStatus")
    private List<ReaderStatus> readerStatusList; 

    public Identification identification() {
        return identification;
    }

    public String configurationName() {
        return configurationName;
    }
    
    public String configurationVersion() {
        return configurationVersion;
    }
    
    /**
     * Returns the field itself: null if never set, and a fixed-size list if set through the
     * Builder.
     */
    public List<ReaderStatus> readerStatusList(){
    	return readerStatusList;
    }
    
    public String localPrinterStatus() {
    	return localPrinterStatus;
    }
    
    /**
     * Converts the stored text on every call rather than once when it is set; terminalAction()
     * does the same.
     */
    public TerminalState terminalState() {
    	return TerminalState.findByValue(terminalState);
    }
    
    public TerminalAction terminalAction() {
    	return TerminalAction.findByValue(terminalAction);
    }

    public static class Builder {
    	private OverallStatus underConstruction;
    	
    	public Builder() {
    		underConstruction = new OverallStatus();
    	}
    	
    	public Builder identification(Identification identification) {
    		underConstruction.identification = identification;
    		return this;
    	}
    	
    	public Builder configurationName(String configurationName) {
    		underConstruction.configurationName = configurationName;
    		return this;
    	}
    	
    	public Builder configurationVersion(String configurationVersion) {
    		underConstruction.configurationVersion = configurationVersion;
    		return this;
    	}
    	
    	public Builder localPrinterStatus(String localPrinterStatus) {
    		underConstruction.localPrinterStatus = localPrinterStatus;
    		return this;
    	}
    	
    	public Builder terminalState(String terminalState) {
    		underConstruction.terminalState = terminalState;
    		return this;
    	}
    	
    	public Builder terminalAction(String terminalAction) {
    		underConstruction.terminalAction = terminalAction;
    		return this;
    	}
    	
    	/**
    	 * Arrays.asList wraps the given array, so the list has a fixed size and add or remove
    	 * throws UnsupportedOperationException. Calling with no arguments gives an empty list.
    	 */
    	public Builder readerStatusList(ReaderStatus...readerStatuses) {
    		underConstruction.readerStatusList = Arrays.asList(readerStatuses);
    		return this;
    	}
    	
    	/**
    	 * Drops its reference after handing the instance over, so a second build returns null and
    	 * later setter calls throw NullPointerException.
    	 */
    	public OverallStatus build() {
    		OverallStatus value = underConstruction;
    		underConstruction = null;
    		return value;
    	}
    }
}
