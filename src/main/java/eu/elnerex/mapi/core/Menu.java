package eu.elnerex.mapi.core;

import eu.elnerex.mapi.core.payment.TextLine;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A terminal menu shown by the application. The library fills title, items, command, text lines
 * (and for hashed input length and unpredictable number); the application fills the answer that
 * fits the command (selectedItem, decimal, amount, confirmation or chars) before calling
 * MenuInputCallback.execute.
 */
@Getter
@Setter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString(exclude = "chars")
public class Menu {

    private String title;
    private Map<String, String> item;
    private String command;
    private Integer length;
    private String unpredictableNumber;
    private List<TextLine> textLines;

    private Integer selectedItem;
    private Integer decimal;
    private BigDecimal amount;
    private Boolean confirmation;
    private String chars;

    /**
     * SHA-256 over the typed characters followed by the terminal's unpredictable number, as
     * lower-case hex; sent instead of the characters themselves.
     */
    public String generateHash(String unpredictableNumber) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        String input = (chars != null ? chars : "") + (unpredictableNumber != null ? unpredictableNumber : "");
        byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
