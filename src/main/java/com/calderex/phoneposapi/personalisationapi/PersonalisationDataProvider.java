package com.calderex.phoneposapi.personalisationapi;

import com.calderex.phoneposapi.personalisationapi.constants.PersonalisationAction;
import com.calderex.phoneposapi.personalisationapi.data.PersonalisationOptions;

/**
 * Describes one personalisation request: the action to run, plus the data and options sent with
 * it. Options are set as a PersonalisationOptions object but read back as a String.
 */
public interface PersonalisationDataProvider {

    PersonalisationAction provideAction();

    String provideData();

    String getOptions();

    /**
     * Allows to pass further options if needed. Currently only email verification in case automation is not supported and for user update the flag for force overwrite if device is already
     * registered.
     *
     * @param options {@link PersonalisationOptions}
     */
    void setOptions(PersonalisationOptions options);

}
