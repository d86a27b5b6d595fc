/*
 * Builds a device compatibility report from independent checks, each mapped to a SUCCESS or
 * FAILURE status. The checks cover the ADB setting, Android version, NFC presence and NFC state,
 * battery level, key attestation, two touch-display settings and the presence of the Google Play
 * services package. provideReport starts from the report's unknown result and assigns nine fields
 * in turn. Each check reads system state only and does not use another check's result. Several
 * checks catch exceptions and report FAILURE, while the battery check treats an unreadable level
 * as passing.
 */
package com.calderex.phoneposapi.personalisationapi.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.calderex.phoneposapi.personalisationapi.data.CompatibilityStatus;
import com.calderex.phoneposapi.personalisationapi.data.DeviceCompatibilityReport;
import com.calderex.phoneposapi.personalisationapi.utils.keyattestation.KeyAttestationsUtils;

public class DeviceCompatibilityRepository {
    /**
     * Readings at or below MIN_BATTERY_LEVEL_ZERO also pass. See
     * isBatteryLevelSufficientForPayments.
     */
    private static final int MIN_BATTERY_LEVEL_FOR_PAYMENTS = 10;
    private static final int MIN_BATTERY_LEVEL_FOR_PERSONALISATION = 15;
    private static final int MIN_BATTERY_LEVEL_ZERO = 0;
    /**
     * Both setting keys are read from Settings.System with a default of 0, so a setting that is
     * absent counts as off.
     */
    private static final String SHOW_TOUCHES_KEY = "show_touches";

    private static final String POINTER_LOCATION_KEY = "pointer_location";


    public DeviceCompatibilityReport provideReport(Context context) {
        // Any report field not assigned below keeps whatever getUnknownResult gave it.
        DeviceCompatibilityReport deviceCompatibilityReport = DeviceCompatibilityReport.getUnknownResult();
        deviceCompatibilityReport.adbShouldBeDisabled = checkIfAdbSettingIsActivated(context);
        deviceCompatibilityReport.isAndroidVersionSupported = isAndroidVersionSupported();
        deviceCompatibilityReport.isNfcSupportedByDevice = isNfcAvailableOnDevice(context);
        deviceCompatibilityReport.isNfcEnabled = isNfcTurnedOn(context);
        deviceCompatibilityReport.isBatteryLevelOkay = isBatteryLevelOkay(context);
        deviceCompatibilityReport.keyAttestationResult = getKeyAttestationResult();
        deviceCompatibilityReport.pointerLocation = checkIfPointerLocationSettingIsActivated(context);
        deviceCompatibilityReport.showTapsOptions = checkIfShowTouchesSettingIsActivated(context);
        deviceCompatibilityReport.isGooglePlayServicesPresent= isGooglePlayServicesAvailable(context);
        return deviceCompatibilityReport;
    }

    /**
     * Only the package's presence is tested; the requested signatures are never inspected. A
     * missing package throws, and that exception, like any other, yields FAILURE.
     */
    public CompatibilityStatus isGooglePlayServicesAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.google.android.gms",
                    PackageManager.GET_SIGNATURES);

            return  CompatibilityStatus.SUCCESS;
        } catch (Exception e) {
            return  CompatibilityStatus.FAILURE;
        }

    }

    /**
     * Any non-zero value means the setting is on and gives FAILURE. An absent setting reads as the
     * default 0 and passes.
     */
    private CompatibilityStatus checkIfShowTouchesSettingIsActivated(Context context) {
        int systemProperty = Settings.System.getInt(context.getContentResolver(), SHOW_TOUCHES_KEY, 0);
        if (systemProperty != 0) {
            return CompatibilityStatus.FAILURE;
        }
        return CompatibilityStatus.SUCCESS;
    }

    private CompatibilityStatus checkIfPointerLocationSettingIsActivated(Context context) {

        int systemProperty = Settings.System.getInt(context.getContentResolver(), POINTER_LOCATION_KEY, 0);
        if (systemProperty != 0) {
            return CompatibilityStatus.FAILURE;
        }
        return CompatibilityStatus.SUCCESS;

    }

    private CompatibilityStatus getKeyAttestationResult() {
        if (KeyAttestationsUtils.isKeyAttestationPassed()) {
            return CompatibilityStatus.SUCCESS;
        }
        return CompatibilityStatus.FAILURE;
    }

    /**
     * The flag is read through Settings.Secure using the Global key name. Only exactly 1 fails, so
     * any other value, or an absent entry read as 0, passes.
     */
    private CompatibilityStatus checkIfAdbSettingIsActivated(Context context) {
        if( Settings.Secure.getInt(context.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) == 1){
            return CompatibilityStatus.FAILURE;
        }
        return CompatibilityStatus.SUCCESS;
    }

    /**
     * Android 8.0 (API 26) is the minimum. On API 25 or lower the check fails.
     */
    private CompatibilityStatus isAndroidVersionSupported() {
        final int minSdkVersion = Build.VERSION_CODES.O;
        if (Build.VERSION.SDK_INT < minSdkVersion) {
            return CompatibilityStatus.FAILURE;
        }
        return CompatibilityStatus.SUCCESS;
    }

    /**
     * getDefaultAdapter returns null on a device without NFC. A null adapter or any exception
     * gives FAILURE.
     */
    public CompatibilityStatus isNfcAvailableOnDevice(Context context) {
        try {
            NfcAdapter nfcAdapter = getNfcAdapter(context);
            if (nfcAdapter != null) {
                return CompatibilityStatus.SUCCESS;
            }
        } catch (Exception ignored) {
        }

        return CompatibilityStatus.FAILURE;
    }


    /**
     * On a device without NFC the adapter is null and isEnabled throws NullPointerException. The
     * catch turns that into FAILURE, so this check fails when NFC is absent as well as when it is
     * switched off.
     */
    public CompatibilityStatus isNfcTurnedOn(Context context) {
        try {
            NfcAdapter nfcAdapter = getNfcAdapter(context);
            if (nfcAdapter.isEnabled()) {
                return CompatibilityStatus.SUCCESS;
            }
        } catch (Exception ignored) {
        }
        return CompatibilityStatus.FAILURE;
    }

    private NfcAdapter getNfcAdapter(Context context) {
        return NfcAdapter.getDefaultAdapter(context);
    }

    public CompatibilityStatus isBatteryLevelOkay(Context context) {

        if (!isBatteryLevelSufficientForPayments(context)) {
            return CompatibilityStatus.FAILURE;
        }
        return CompatibilityStatus.SUCCESS;
    }

    /**
     * Static, so callers can use it without an instance. Reads the capacity percentage: 9 returns
     * false, 10 or more returns true, and 0 or any negative reading also returns true.
     */
    public static boolean isBatteryLevelSufficientForPayments(Context context) {
        int level;
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // If we can't read the battery level, assume the device is fine.
        return level >= MIN_BATTERY_LEVEL_FOR_PAYMENTS || level <= MIN_BATTERY_LEVEL_ZERO;
    }
}
