/*
 * Models a device request message with optional Output and Input elements, bound for both Simple
 * XML and JAXB, and checks whether it carries text for the customer display.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@Root(name = "DeviceRequest")
@SuperBuilder
public class DeviceRequest extends AbstractMessage {

	@Element(name = "Output", required = false)
    @XmlElement(name = "Output")
    private Output output;

	@Element(name = "Input", required = false)
    @XmlElement(name = "Input")
    private Input input;

	public Output output() {
		return output;
	}

	public Input input() {
		return input;
	}
	
	/**
	 * True only when an output element exists and at least one of its main text or sub text is
	 * set; an output with only text lines gives false, as does a request with no output.
	 */
	public boolean hasCustomerDisplayOutput() {
		if (output!= null) {
			return !(output.mainText() == null && output.subText() == null);
		}
		return false;
	}
}
