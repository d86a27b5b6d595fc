/*
 * Holds optional display, attestation, theme and language settings and turns them into a Gson
 * JsonObject. Settings left null are left out, enums are written by name, and extra key/value
 * pairs from addAdditionalData are appended as top-level string properties. The nested Serialiser
 * lets a Gson instance produce the same object by calling getJson.
 */
package com.calderex.phoneposapi.personalisationapi.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.calderex.phoneposapi.transactionapi.data.TransactionLanguage;
import com.calderex.phoneposapi.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PersonalisationOptions {

    /**
     * Because this field is final and initialised here, neither the builder nor the all-args
     * constructor sets it; entries arrive only through addAdditionalData.
     */
    private final Map<String, String> additionalData = new HashMap<>();
    private ScreenOrientation screenOrientation;
    private NfcImagePosition nfcImagePosition;
    private Boolean secondaryDisplayEnabled;
    private AttestationProvider attestationProvider;
    private Boolean nfcReaderPlatformSoundsEnabled = null;
    private PhonePosTheme appTheme;
    private TerminalTheme terminalTheme;
    private TransactionLanguage language;
    public Boolean deepLinkApiEnabled;

    /**
     * A repeated key replaces the earlier value.
     */
    public void addAdditionalData(String key, String value) {
        additionalData.put(key, value);
    }

    public JsonObject getJson() {

        JsonObject jsonObject = new JsonObject();

        if (this.screenOrientation != null) {
            jsonObject.addProperty("screenOrientation", this.screenOrientation.name());
        }

        if (this.attestationProvider != null) {
            jsonObject.addProperty("attestationProvider", this.attestationProvider.name());
        }

        if (this.appTheme != null) {
            // addProperty stores a primitive, so the theme appears as the value JsonUtils.toJson
            // returns, not as a nested object.
            jsonObject.addProperty("appTheme", JsonUtils.toJson(this.appTheme));
        }

        if (this.nfcReaderPlatformSoundsEnabled != null) {
            jsonObject.addProperty("nfcReaderPlatformSoundsEnabled", this.nfcReaderPlatformSoundsEnabled);
        }

        if (this.deepLinkApiEnabled != null) {
            jsonObject.addProperty("deepLinkApiEnabled", this.deepLinkApiEnabled);
        }

        if (this.nfcImagePosition != null) {
            jsonObject.addProperty("nfcImagePosition", this.nfcImagePosition.name());
        }

        if (this.secondaryDisplayEnabled != null) {
            jsonObject.addProperty("secondaryDisplayEnabled", this.secondaryDisplayEnabled);
        }

        if (this.terminalTheme != null) {
            jsonObject.addProperty("terminalTheme", this.terminalTheme.name());
        }

        if (this.language != null) {
            // Unlike the other enum settings, the language is written through getValue rather than
            // its constant name.
            jsonObject.addProperty("language", this.language.getValue());
        }

        // Additional data entries become top-level properties of the JSON object
        additionalData.keySet().forEach(key -> jsonObject.addProperty(key, additionalData.get(key)));

        // The extra entries are added last, so a key that matches a named setting overwrites it:
        // with language set and addAdditionalData("language", "x"), the output holds "x".
        return jsonObject;
    }

    public enum NfcImagePosition {
        NO_IMAGE, POSITION_RIGHT, POSITION_LEFT, POSITION_DOWN, POSITION_UP
    }

    public enum ScreenOrientation {
        PORTRAIT, LANDSCAPE, NONE
    }

    public enum AttestationProvider {
        GOOGLE_PLAY_INTEGRITY, ZIMPERIUM_ZDEFEND
    }

    public enum TerminalTheme {
        NONE, BLUE, DARK_BLUE, WHITE_BLACK, DARK_GRAY, DARK_GRAY_ORANGE, NAVY
    }

    public static class Serialiser implements JsonSerializer<PersonalisationOptions> {

        @Override
        public JsonElement serialize(PersonalisationOptions src, Type typeOfSrc, JsonSerializationContext context) {
            // Delegates to getJson, so Gson's reflective field output is not used.
            return src.getJson();
        }
    }

}
