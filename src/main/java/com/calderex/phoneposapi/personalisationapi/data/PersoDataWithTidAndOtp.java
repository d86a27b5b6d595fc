/*
 * Holds a terminal ID and a list of OTP service types for a personalisation request, serialised by
 * Gson, and reports the OTP action whatever the field values are. Instances are made by either
 * constructor, by the Lombok setters, or through the nested builder. The builder gathers both
 * values and passes them to the two-argument constructor when build() is called.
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
 * Tid data with OTP service types - for Personalisation
 */
@ToString
@EqualsAndHashCode(callSuper = true)
@Setter
public class PersoDataWithTidAndOtp extends PersoBaseDataProvider {

    @SerializedName("terminalId")
    private String terminalId;

    /**
     * Encoding of the list is delegated to OtpServiceTypeSerializeAdapter. With no SerializedName,
     * the key follows Gson's field naming.
     */
    @JsonAdapter(OtpServiceTypeSerializeAdapter.class)
    private List<OtpServiceType> otpServiceType;

    public PersoDataWithTidAndOtp(String terminalId, List<OtpServiceType> otpServiceType) {
        this.terminalId = terminalId;
        this.otpServiceType = otpServiceType;
    }

    public PersoDataWithTidAndOtp() {  }

    public static PersoDataWithTidAndOtpBuilder builder() {
        return new PersoDataWithTidAndOtpBuilder();
    }


    public String getTerminalId() {
        return terminalId;
    }

    public List<OtpServiceType> getOtpServiceType() {
        return otpServiceType;
    }

    @Override
    public PersonalisationAction provideAction() {
        return PersonalisationAction.OTP;
    }

    /**
     * Its constructor is package-private, so callers outside the package reach it only via
     * builder(). Any field never set stays null in the built object, and build() can be called
     * more than once.
     */
    public static class PersoDataWithTidAndOtpBuilder {
        private String terminalId;
        private List<OtpServiceType> otpServiceType;

        PersoDataWithTidAndOtpBuilder() { }

        public PersoDataWithTidAndOtp build() {
            return new PersoDataWithTidAndOtp(terminalId, otpServiceType);
        }

        public PersoDataWithTidAndOtpBuilder withTerminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }


        /**
         * Stores the caller's list reference without copying it, so later changes to that list
         * also show in every object built from this builder.
         */
        public PersoDataWithTidAndOtpBuilder withOtpServiceType(List<OtpServiceType> otpServiceType) {
            this.otpServiceType  = otpServiceType;
            return this;
        }

        @Override
        public String toString() {
            return "PersoDataWithTidAndOtp.PersoDataWithTidAndOtpBuilder(terminalId=" + this.terminalId + ", otpServiceType=" + this.otpServiceType + ")";
        }


    }
}
