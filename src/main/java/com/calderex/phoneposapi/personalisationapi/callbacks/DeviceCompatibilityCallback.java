/*
 * Receives the report built by ConfigurationApi.getDeviceCompatibilityReport through a single
 * onReportReady call.
 */
package com.calderex.phoneposapi.personalisationapi.callbacks;

import com.calderex.phoneposapi.personalisationapi.data.DeviceCompatibilityReport;

public interface DeviceCompatibilityCallback {

    void onReportReady(DeviceCompatibilityReport report);

}
