/*
 * Holds the identification of a device or terminal: the element text plus optional Hardware and
 * SerialNumber attributes. The XML binders fill it through the no-argument constructor, and code
 * can fill it through the nested Builder.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.NoArgsConstructor;

/**
 * identifies a device or terminal.
 */
@NoArgsConstructor
public class Identification {

    @Attribute(name = "Hardware", required = false)
    @XmlAttribute(name = "Hardware")
    private String hardware;

    @Attribute(name = "SerialNumber", required = false)
    @XmlAttribute(name = "SerialNumber")
    private String serialNumber;

    @Text(required = false)
    @XmlValue
    private String identification;
    
    
    
    public String hardware() {
		return hardware;
	}

	public String serialNumber() {
		return serialNumber;
	}

	public String identification() {
		return identification;
	}



	/**
	 * Writes straight into one instance. build hands that instance over and drops the reference,
	 * so a second build returns null and any setter called after build throws
	 * NullPointerException.
	 */
	public static class Builder {
    	private Identification underConstruction;

    	public Builder() {
    		underConstruction = new Identification();
    	}
    	
    	public Builder hardware(String hardware) {
    		underConstruction.hardware = hardware;
    		return this;
    	}
    	
    	public Builder serialNumber(String serialNumber) {
    		underConstruction.serialNumber = serialNumber;
    		return this;
    	}
    	
    	public Builder value(String identification) {
    		underConstruction.identification = identification;
    		return this;
    	}
    	
    	public Identification build() {
    		Identification value = underConstruction;
    		underConstruction = null;
    		return value;
    	}
    }
}
