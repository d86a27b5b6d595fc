/*
 * Answers the deprecated ConfigurationApi.checkIfUserExists with one boolean saying whether the
 * user exists.
 */
package com.calderex.phoneposapi.personalisationapi.callbacks;

@Deprecated
public interface UserExistenceCallback {

    void onUserExists(boolean userExists);

}
