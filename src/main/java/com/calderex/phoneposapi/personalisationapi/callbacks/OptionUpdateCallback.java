/*
 * Reports the outcome of ConfigurationApi.updateOptions as a success flag plus the resulting
 * options.
 */
package com.calderex.phoneposapi.personalisationapi.callbacks;

import com.calderex.phoneposapi.personalisationapi.data.PersonalisationOptions;

public interface OptionUpdateCallback {

    void onFinished(boolean success, PersonalisationOptions personalisationOptions);

}
