/*
 * Carries a PhonePos theme as a Lombok data object whose fields Gson writes under the given JSON
 * names; the builder uses with-prefixed setters such as withPrimaryColor, and updateTheme sends
 * the object as JSON.
 */
package com.calderex.phoneposapi.personalisationapi.data;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Colours (as "#RRGGBB" strings) and an optional background image (Base64) for the PhonePos screens.
 */
@Data
@Builder(setterPrefix = "with")
@AllArgsConstructor
@NoArgsConstructor
public class PhonePosTheme {

    @SerializedName("primaryColor")
    private String primaryColor;

    @SerializedName("secondaryColor")
    private String secondaryColor;

    @SerializedName("backgroundColor")
    private String backgroundColor;

    @SerializedName("textColor")
    private String textColor;

    @SerializedName("backgroundImage")
    private String backgroundImage;
}
