/*
 * Receives the PersonalisationInfo retrieved by ConfigurationApi.getSdkInfo, such as version and
 * log level.
 */
package com.calderex.phoneposapi.personalisationapi.callbacks;

import com.calderex.phoneposapi.personalisationapi.data.PersonalisationInfo;

public interface SdkInfoCallback {

    void onRetrievedSdkInfo(PersonalisationInfo sdkInfo);

}
