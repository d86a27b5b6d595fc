package com.calderex.phoneposapi.personalisationapi;

import androidx.annotation.Nullable;

import com.calderex.phoneposapi.personalisationapi.data.OtpServiceType;
import com.calderex.phoneposapi.personalisationapi.data.PersoDataForDefaultUi;
import com.calderex.phoneposapi.personalisationapi.data.PersoDataWithAutomatedEnrolment;
import com.calderex.phoneposapi.personalisationapi.data.PersoDataWithExpiringToken;
import com.calderex.phoneposapi.personalisationapi.data.PersoDataWithFucIdCommerceOtp;
import com.calderex.phoneposapi.personalisationapi.data.PersoDataWithTidAndOtp;
import com.calderex.phoneposapi.personalisationapi.data.PersoDataWithTidAndPassword;

import java.util.Collections;
import java.util.List;

/**
 * Factory class for creating personalisation data providers based on different parameters.
 * This class provides static methods to create data providers for different scenarios, using different parameters.
 */
public class DataProviderFactory {

    /**
     * Creates and returns a PersonalisationDataProvider instance with the provided Terminal ID and password.
     *
     * @param terminalId The Terminal ID.
     * @param password The terminal password.
     * @param serviceTypes The list of OTP service types to use.
     * @return An instance of {@link PersonalisationDataProvider} with the specified data.
     */
    public static PersonalisationDataProvider createProviderForTidAndPassword(String terminalId, String password, @Nullable List<OtpServiceType> serviceTypes) {
        // A null or empty list never reaches the provider. It is replaced by a one-element list
        // holding OtpServiceType.NONE, so the provider always sees at least one entry. For
        // example, createProviderForTidAndPassword("T1", "secret", null) yields service types
        // [NONE].
        if (serviceTypes == null || serviceTypes.isEmpty()) {
            // Collections.singletonList is immutable, so code that receives the defaulted list
            // cannot add to it.
            return new PersoDataWithTidAndPassword(terminalId, password, Collections.singletonList(OtpServiceType.NONE));
        }
        // A non-empty list from the caller is handed over as given, and NONE is not added to it.
        return new PersoDataWithTidAndPassword(terminalId, password, serviceTypes);
    }

    /**
     * Creates and returns a PersonalisationDataProvider instance for automated enrolment with the provided external Device ID and token.
     *
     * @param externalDeviceId The external Device ID.
     * @param token The token for automated enrolment.
     * @return An instance of {@link PersonalisationDataProvider} for automated enrolment.
     */
    public static PersonalisationDataProvider createProviderForAutomatedEnrolment(String externalDeviceId, String token) {
        // No defaults or checks are applied; both values are passed through unchanged.
        return new PersoDataWithAutomatedEnrolment(externalDeviceId, token);
    }

    /**
     * Creates and returns a PersonalisationDataProvider instance with a Terminal ID and an expiring token.
     *
     * @param terminalId The Terminal ID.
     * @param token The expiring token.
     * @return An instance of {@link PersonalisationDataProvider} with expiring token.
     */
    public static PersonalisationDataProvider createProviderForExpiringToken(String terminalId, String token) {
        // No defaults or checks are applied; both values are passed through unchanged.
        return new PersoDataWithExpiringToken(terminalId, token);
    }

    /**
     * Creates and returns a PersonalisationDataProvider instance with a Terminal ID and a list of OTP service types.
     *
     * @param terminalId The Terminal ID.
     * @param serviceTypes The list of OTP service types to use.
     * @return An instance of {@link PersonalisationDataProvider} with the specified Terminal ID and service types.
     */
    public static PersonalisationDataProvider createProviderForTidAndOtp(String terminalId, List<OtpServiceType> serviceTypes) {
        // Unlike the TID and password variant, no NONE default is applied here. A null or empty
        // list reaches the provider as is.
        return new PersoDataWithTidAndOtp(terminalId, serviceTypes);
    }

    /**
     * Creates and returns a PersonalisationDataProvider instance with a FUC, ID Commerce, and a list of OTP service types.
     *
     * @param fuc The FUC.
     * @param idCommerce The ID Commerce.
     * @param serviceTypes The list of OTP service types to use.
     * @return An instance of {@link PersonalisationDataProvider} with the specified FUC, ID Commerce, and service types.
     */
    public static PersonalisationDataProvider createProviderForFucIdCommerceAndOtp(String fuc, String idCommerce, List<OtpServiceType> serviceTypes) {
        // No NONE default is applied here either, so a null or empty list reaches the provider as
        // is.
        return new PersoDataWithFucIdCommerceOtp(fuc, idCommerce, serviceTypes);
    }

    /**
     * Creates and returns a PersonalisationDataProvider instance for use with the default UI.
     *
     * @return An instance of {@link PersonalisationDataProvider} configured for the default UI.
     */
    public static PersonalisationDataProvider createProviderForTidPasswordUiInput() {
        // Carries no credentials, because the user types terminal ID and password into the default
        // UI. That flow needs a ComponentActivity in startPersonalisation.
        return new PersoDataForDefaultUi();
    }

}
