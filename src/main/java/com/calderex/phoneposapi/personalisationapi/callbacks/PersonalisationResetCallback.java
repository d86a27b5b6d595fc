/*
 * Reports whether ConfigurationApi.reset finished successfully, as one boolean.
 */
package com.calderex.phoneposapi.personalisationapi.callbacks;

public interface PersonalisationResetCallback {

    void onResetFinished(boolean success);

}
