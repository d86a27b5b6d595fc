/*
 * Wraps a device target as XML element text with an optional Version attribute. The target is
 * stored as a string for the binders and turned back into the enum when read.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.DeviceTarget;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * Field represents value of a Device Target
 */
public class EReceiptDeviceTarget {

    @Attribute(name = "Version", required = false)
    @XmlAttribute(name = "Version")
    private String version;

    @Text(required = false)
    @XmlValue
    private String deviceTarget;

    /**
     * Used by the XML binders when reading a message.
     */
    private EReceiptDeviceTarget() {
    }

    public EReceiptDeviceTarget(DeviceTarget deviceTarget) {
        this.deviceTarget = deviceTarget.toString();
    }

    public EReceiptDeviceTarget(DeviceTarget deviceTarget, String version) {
        this.deviceTarget = deviceTarget.toString();
        this.version = version;
    }

    public String version() {
        return version;
    }

    /**
     * Enum.valueOf needs the stored text to match a constant's name exactly. If the message has no
     * text, it throws NullPointerException; if the text matches no constant, it throws
     * IllegalArgumentException.
     */
    public DeviceTarget deviceTarget() {
        return DeviceTarget.valueOf(deviceTarget);
    }
}
