package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.requests.ResultState;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * What happened to a window shown on the terminal: its name, the button pressed and the result.
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class DisplayResponse {

    private final String nameOfPressedButton;
    private final String name;
    private final ResultState result;
}
