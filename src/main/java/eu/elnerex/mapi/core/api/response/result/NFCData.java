package eu.elnerex.mapi.core.api.response.result;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Asks the terminal to read the NFC (Mifare) UID of the presented card.
 */
@Root(name = "NFCData")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString
public class NFCData {

    @Attribute(name = "ReadUID", required = false)
    private boolean readUID;

    public NFCData(boolean readUID) {
        this.readUID = readUID;
    }
}
