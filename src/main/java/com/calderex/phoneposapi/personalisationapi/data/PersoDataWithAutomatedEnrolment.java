/*
 * Payload for automated enrolment that carries an external device id and a token. The base class's
 * provideData writes both fields under the JSON names "externalDeviceId" and "token", and
 * provideAction labels the payload AUTOMATED_ENROLMENT.
 */
package com.calderex.phoneposapi.personalisationapi.data;

import com.google.gson.annotations.SerializedName;
import com.calderex.phoneposapi.personalisationapi.constants.PersonalisationAction;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder(setterPrefix = "with")
public class PersoDataWithAutomatedEnrolment extends PersoBaseDataProvider {

    @SerializedName("externalDeviceId")
    private String externalDeviceId;

    @SerializedName("token")
    private String token;

    @Override
    public PersonalisationAction provideAction() {
        return PersonalisationAction.AUTOMATED_ENROLMENT;
    }
}
