/*
 * Maps a ButtonPressed element to the pressed button's name, read from its text content; with no
 * text the name stays null, so callers see null.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** Name of the button the customer pressed in a Window. */
@Root(name = "ButtonPressed")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class ButtonPressed {

    @Text(required = false)
    @XmlValue
    private String name;
}
