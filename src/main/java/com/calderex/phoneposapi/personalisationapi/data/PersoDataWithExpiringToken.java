/*
 * Payload that pairs a terminal id with a token, serialised as "terminalId" and "token". It
 * reports the same AUTOMATED_ENROLMENT action as PersoDataWithAutomatedEnrolment, so the action
 * value alone does not tell the two payload types apart.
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
public class PersoDataWithExpiringToken extends PersoBaseDataProvider {

  @SerializedName("terminalId")
  private String terminalId;

  @SerializedName("token")
  private String token;

  @Override
  public PersonalisationAction provideAction() {
    return PersonalisationAction.AUTOMATED_ENROLMENT;
  }
}
