package com.calderex.phoneposapi.personalisationapi.data;

import com.calderex.phoneposapi.personalisationapi.constants.PersonalisationAction;

/**
 * Personalisation without predefined data: the PhonePos default UI asks the user for everything.
 */
public class PersoDataForDefaultUi extends PersoBaseDataProvider {

    public PersoDataForDefaultUi() {
        super();
    }

    @Override
    public PersonalisationAction provideAction() {
        return PersonalisationAction.DEFAULT_UI;
    }
}
