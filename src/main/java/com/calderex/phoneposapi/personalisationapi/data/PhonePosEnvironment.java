/*
 * Carries an API key and secret that Gson writes as apiKey and apiSecret, plus an application id.
 */
package com.calderex.phoneposapi.personalisationapi.data;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@Builder(builderClassName = "PhonePosEnvironmentBuilder", setterPrefix = "with")
@AllArgsConstructor
@NoArgsConstructor
public class PhonePosEnvironment {

    /**
     * Key and secret stay null.
     */
    public PhonePosEnvironment(String applicationId) {
        this.applicationId = applicationId;
    }

    @SerializedName("apiKey")
    private String apiKey;

    @SerializedName("apiSecret")
    private String apiSecret;

    /**
     * Being transient, Gson neither writes nor reads this field.
     */
    @Setter
    private transient String applicationId;
}
