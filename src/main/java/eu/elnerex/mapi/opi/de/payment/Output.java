/*
 * Holds one block of terminal output mapped by Simple XML: text lines plus an optional target
 * device, result, QR code and digital receipt expiry, read through record-style accessors.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.DeviceTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

public class Output {

	/**
	 * Inline, so each line is a sibling TextLine element with no wrapper element; the list starts
	 * empty, and the full constructor replaces it with the list it is given, null included.
	 */
	@ElementList(entry = "TextLine", inline = true, required = false)
	private List<String> textLines = new ArrayList<>();

	@Attribute(name = "OutDeviceTarget", required = false)
	private DeviceTarget deviceTarget;

	@Attribute(name = "OutResult", required = false)
	private String result;

	@Element(name = "QRCode", required = false)
	private String qrCode;

	@Element(name = "DigitalReceiptURLExpirationDate", required = false)
	private String digitalReceiptUrlExpirationDate;

	public Output(DeviceTarget deviceTarget, String result, List<String> textLines,
				  String qrCode, String digitalReceiptUrlExpirationDate) {
        this.deviceTarget = deviceTarget;
        this.result = result;
        this.textLines = textLines;
		this.qrCode = qrCode;
		this.digitalReceiptUrlExpirationDate = digitalReceiptUrlExpirationDate;
	}

	public Output() {}

	public DeviceTarget deviceTarget() { return this.deviceTarget; }

	public String result() { return this.result; }

	public List<String> textLines() { return this.textLines; }

	public String qrCode() { return this.qrCode; }

	public String digitalReceiptUrlExpirationDate() { return this.digitalReceiptUrlExpirationDate; }

	/**
	 * Prints only the text lines and device target; result, QR code and expiry are left out.
	 */
	@Override
	public String toString() {
		return "Output{textLines=" + textLines +
				", deviceTarget='" + deviceTarget + '\'' + '}';
	}
}
