/*
 * Packs a terminal ID, a password and a list of OTP service types into a Gson-serialised
 * personalisation payload whose provideAction always yields OTP. Fields are filled by the
 * three-argument constructor or the Lombok setters, and the getters return them unchanged.
 */
package com.calderex.phoneposapi.personalisationapi.data;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.calderex.phoneposapi.personalisationapi.constants.PersonalisationAction;
import com.calderex.phoneposapi.personalisationapi.serializer.OtpServiceTypeSerializeAdapter;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

/**
 * Personalisation Data with Terminal ID, password, otpServiceType
 * To be used to work with OTP action
 */

@ToString
@EqualsAndHashCode(callSuper = true)
@Setter
public class PersoDataWithTidAndPassword extends PersoBaseDataProvider {

    /**
     * The Java field is tId, but it is written and read under the JSON key terminalId, the same
     * key PersoDataWithTidAndOtp uses.
     */
    @SerializedName("terminalId")
    private String tId;

    @SerializedName("password")
    private String password;

    /**
     * Converted by OtpServiceTypeSerializeAdapter rather than by Gson's default list handling.
     */
    @JsonAdapter(OtpServiceTypeSerializeAdapter.class)
    private List<OtpServiceType> otpServiceType;

    public PersoDataWithTidAndPassword(String tId, String password, List<OtpServiceType> otpServiceType) {
        this.tId = tId;
        this.password = password;
        this.otpServiceType = otpServiceType;
    }

    public PersoDataWithTidAndPassword() {
    }


    public String getTId() {
        return tId;
    }

    public String getPassword() {
        return password;
    }

    public List<OtpServiceType> getOtpServiceType() {
        return otpServiceType;
    }

    @Override
    public PersonalisationAction provideAction() {
        return PersonalisationAction.OTP;
    }
}
