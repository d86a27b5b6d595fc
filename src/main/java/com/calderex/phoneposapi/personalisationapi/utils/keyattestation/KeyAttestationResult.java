/*
 * Holds a signed payload and a certificate chain as public strings. The SerializedName annotations
 * fix the JSON keys Gson uses, so renaming the fields does not change the output.
 */
package com.calderex.phoneposapi.personalisationapi.utils.keyattestation;

import com.google.gson.annotations.SerializedName;

public class KeyAttestationResult {
    public KeyAttestationResult(String signedPayload, String chain) {
        this.signedPayload = signedPayload;
        this.chain = chain;
    }

    @SerializedName("signedPayload")
    public String signedPayload;
    @SerializedName("chain")
    public String chain;
}
