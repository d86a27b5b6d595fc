package eu.elnerex.mapi.core.api.response.result;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Token the terminal issued for a card, with its purpose.
 */
@Getter
@Accessors(fluent = true)
@Builder
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class TrackingToken {

    private final String tokenPurpose;
    private final String token;
}
