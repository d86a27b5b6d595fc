package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A digital receipt offered by the terminal: its URL, its status and until when it is valid.
 */
@Getter
@Accessors(fluent = true)
@Builder
@AllArgsConstructor
@ToString
public class EReceiptRequest {

    private final String url;
    private final String status;
    private final String expirationDate;
}
