/*
 * Empty deprecated subclass of the core TokenResult with its own Lombok SuperBuilder.
 */
package eu.elnerex.mapi.opi.core.token;

import lombok.experimental.SuperBuilder;

@SuperBuilder
@Deprecated
public class TokenResult  extends eu.elnerex.mapi.core.api.response.result.TokenResult {
}
