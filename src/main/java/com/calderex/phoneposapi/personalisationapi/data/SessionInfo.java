package com.calderex.phoneposapi.personalisationapi.data;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The PhonePos session opened with a session token: its id and when it expires (epoch milliseconds).
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SessionInfo {

    @SerializedName("sessionId")
    private String sessionId;

    @SerializedName("expiresAt")
    private Long expiresAt;
}
