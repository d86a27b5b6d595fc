/*
 * Maps the LocalNetworkData element of a SetConfigData request, with every setting written as a
 * child element and all of them optional.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** PrivateData LocalNetworkData of a SetConfigData administration request. */
@Root(name = "LocalNetworkData")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class LocalNetworkData {

    /**
     * A boxed Boolean, so an unset DHCP flag is left out of the XML instead of being written as
     * false.
     */
    @Element(name = "DHCP", required = false)
    @XmlElement(name = "DHCP")
    private Boolean dhcp;

    @Element(name = "IPAddress", required = false)
    @XmlElement(name = "IPAddress")
    private String ipAddress;

    @Element(name = "SubnetMask", required = false)
    @XmlElement(name = "SubnetMask")
    private String subnetMask;

    @Element(name = "Gateway", required = false)
    @XmlElement(name = "Gateway")
    private String gateway;

    @Element(name = "DNS1", required = false)
    @XmlElement(name = "DNS1")
    private String dns1;

    @Element(name = "DNS2", required = false)
    @XmlElement(name = "DNS2")
    private String dns2;
}
