package com.calderex.phoneposapi.personalisationapi.data;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Why setting a session token failed: the code PhonePos sent under "set_session_token_error".
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SessionError {

    @SerializedName("errorCode")
    private int errorCode;

    @SerializedName("message")
    private String message;
}
