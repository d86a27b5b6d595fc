/*
 * Reports whether the deprecated ConfigurationApi.updateTheme call succeeded, as a boolean.
 */
package com.calderex.phoneposapi.personalisationapi.callbacks;

public interface ThemeUpdateCallback {

    void onFinished(boolean success);

}
