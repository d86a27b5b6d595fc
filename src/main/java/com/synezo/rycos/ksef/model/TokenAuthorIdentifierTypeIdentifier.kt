package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Obiekt zawierający dane identyfikujące podmiot uprawniony na potrzeby uwierzytelnienia
 *
 * @param value Numer identyfikujący wybrany w polu &#x60;type&#x60;
 */
@Serializable

data class TokenAuthorIdentifierTypeIdentifier (

    @Contextual @SerialName(value = "type") @Required val type: TokenAuthorIdentifierType,

    /* Numer identyfikujący wybrany w polu `type` */
    @SerialName(value = "value") @Required val value: kotlin.String

)
