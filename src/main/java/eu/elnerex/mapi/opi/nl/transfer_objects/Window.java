/*
 * Maps a window the terminal shows. Attributes set the target window, delayed response, timeout
 * and beep; display lines, buttons, a bottom-line button and a receipt URL follow as child
 * elements. The builder leaves unset fields null, and null fields are left out of the XML.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** PrivateData Window: text and buttons the terminal shows in a named window. */
@Root(name = "Window")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Window {

    @Attribute(name = "TargetWindow", required = false)
    @XmlAttribute(name = "TargetWindow")
    private String targetWindow;

    /**
     * Boxed Boolean and Integer fields let a null leave the attribute out, while false or 0 would
     * be written explicitly.
     */
    @Attribute(name = "DelayedResponse", required = false)
    @XmlAttribute(name = "DelayedResponse")
    private Boolean delayedResponse;

    /**
     * The timeout number is written as given; this class fixes no unit and checks no range.
     */
    @Attribute(name = "Timeout", required = false)
    @XmlAttribute(name = "Timeout")
    private Integer timeout;

    @Attribute(name = "ScreenBeep", required = false)
    @XmlAttribute(name = "ScreenBeep")
    private Boolean screenBeep;

    /**
     * Each string becomes its own DisplayLine element directly under Window, in list order.
     */
    @ElementList(entry = "DisplayLine", inline = true, required = false)
    @XmlElement(name = "DisplayLine")
    private List<String> displayLines;

    /**
     * Each Button is written as its own element with no wrapper; a null list writes none.
     */
    @ElementList(entry = "Button", inline = true, required = false)
    @XmlElement(name = "Button")
    private List<Button> buttons;

    @Element(name = "BottomLineButton", required = false)
    @XmlElement(name = "BottomLineButton")
    private BottomLineButton bottomLineButton;

    /**
     * The element name contains a hyphen, which XML allows but a Java identifier does not, so the
     * name is given explicitly.
     */
    @Element(name = "E-ReceiptUrl", required = false)
    @XmlElement(name = "E-ReceiptUrl")
    private String eReceiptUrl;
}
