/*
 * Carries a merchant's fuc and idCommerce values plus a list of OTP service types as a
 * personalisation payload that Gson serialises, and always reports the OTP action to
 * PersoBaseDataProvider callers. Values come in through the three-argument constructor or the
 * Lombok setters, and the getters return them as stored. The no-argument constructor leaves every
 * field null.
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
 * OTP Data with FUCID, Commerce ID and Otp service
 */

@ToString
@EqualsAndHashCode(callSuper = true)
@Setter
public class PersoDataWithFucIdCommerceOtp extends PersoBaseDataProvider {

    @SerializedName("fuc")
    private String fuc;

    @SerializedName("idCommerce")
    private String idCommerce;

    /**
     * This field has no SerializedName, so its JSON key follows Gson's field naming. Encoding of
     * the list is handled by OtpServiceTypeSerializeAdapter.
     */
    @JsonAdapter(OtpServiceTypeSerializeAdapter.class)
    private List<OtpServiceType> otpServiceType;

    public PersoDataWithFucIdCommerceOtp(String fuc, String idCommerce, List<OtpServiceType> otpServiceType) {
        this.fuc = fuc;
        this.idCommerce = idCommerce;
        this.otpServiceType = otpServiceType;
    }

    public PersoDataWithFucIdCommerceOtp() {}

    public String getFuc() {
        return fuc;
    }

    public String getIdCommerce() {
        return idCommerce;
    }

    public List<OtpServiceType> getOtpServiceType() {
        return otpServiceType;
    }

    @Override
    public PersonalisationAction provideAction() {
        return PersonalisationAction.OTP;
    }
}
