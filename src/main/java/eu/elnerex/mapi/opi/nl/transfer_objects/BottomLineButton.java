/*
 * Maps a BottomLineButton element whose text is the button's name; an element with no text leaves
 * name null, and the all-args constructor lets code build one for writing.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** The bottom-line button of an online-agent Window. */
@Root(name = "BottomLineButton")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class BottomLineButton {

    @Text(required = false)
    @XmlValue
    private String name;
}
