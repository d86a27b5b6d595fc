/*
 * Gson type adapter that writes a list of OTP service type enum constants as one comma-joined
 * string of their names. It is write-only: read always returns null.
 */
package com.calderex.phoneposapi.personalisationapi.serializer;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.calderex.phoneposapi.personalisationapi.data.OtpServiceType;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

public class OtpServiceTypeSerializeAdapter extends TypeAdapter<List<OtpServiceType>> {

    @Override
    public void write(JsonWriter out, List<OtpServiceType> value) throws IOException {
        // A null list and an empty list are both written as JSON null, so a reader cannot tell
        // them apart.
        if (value == null || value.isEmpty()) {
            out.value((String) null);
        } else {
            // Names are joined in list order with no spaces, so a two-element list [X, Y] is
            // written as the JSON string "X,Y".
            out.value(value.stream().map(Enum::name).collect(Collectors.joining(",")));
        }
    }

    @Override
    public List<OtpServiceType> read(JsonReader in) throws IOException {
        // Reading is not supported
        return null;
    }
}
