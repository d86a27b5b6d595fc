/*
 * Holds one CompatibilityStatus for each device check: NFC support and state, Google Play
 * Services, Android version, key attestation, ADB, battery level, and the show-taps and
 * pointer-location options. It can be built through the no-args or all-args constructor, Lombok
 * setters, or a builder whose methods start with "with". getUnknownResult supplies a report in
 * which no check has been decided.
 */
package com.calderex.phoneposapi.personalisationapi.data;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Compatibility report that
 * contains multiple aspects of device compatibility
 */

@ToString
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder(setterPrefix = "with")
public class DeviceCompatibilityReport {
  public CompatibilityStatus isNfcSupportedByDevice;
  public CompatibilityStatus isNfcEnabled;
  public CompatibilityStatus isGooglePlayServicesPresent;
  public CompatibilityStatus isAndroidVersionSupported;
  public CompatibilityStatus keyAttestationResult;
  public CompatibilityStatus adbShouldBeDisabled;
  public CompatibilityStatus isBatteryLevelOkay;
  public CompatibilityStatus showTapsOptions;
  public CompatibilityStatus pointerLocation;

  /**
   * Assigns all nine fields one by one because the no-args constructor leaves each of them null. A
   * field added to the class but not set here stays null in this report.
   */
  public static DeviceCompatibilityReport getUnknownResult() {
    DeviceCompatibilityReport report = new DeviceCompatibilityReport();
    report.isNfcSupportedByDevice = CompatibilityStatus.UNKNOWN;
    report.isNfcEnabled = CompatibilityStatus.UNKNOWN;
    report.isGooglePlayServicesPresent = CompatibilityStatus.UNKNOWN;
    report.keyAttestationResult = CompatibilityStatus.UNKNOWN;
    report.adbShouldBeDisabled = CompatibilityStatus.UNKNOWN;
    report.isBatteryLevelOkay = CompatibilityStatus.UNKNOWN;
    report.isAndroidVersionSupported = CompatibilityStatus.UNKNOWN;
    report.showTapsOptions = CompatibilityStatus.UNKNOWN;
    report.pointerLocation = CompatibilityStatus.UNKNOWN;
    return report;
  }
}
