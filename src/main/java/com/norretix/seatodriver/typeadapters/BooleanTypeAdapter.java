/*
 * A Gson adapter that never yields a null Boolean. JSON null, an unreadable value or a null reader
 * all read as false, and a null value is written as false. nextBoolean accepts only real boolean
 * tokens, so a number such as 1 or the string "true" ends up in the catch block and reads as
 * false.
 */
package com.norretix.seatodriver.typeadapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader in) throws IOException {
        try {
            if (null != in) {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return false;
                }

                return in.nextBoolean();
            }
        } catch (Exception e) {
            // unreadable values fall back to the default
            in.skipValue();
        }
        return false;
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (null != out) {
            out.value(null != value ? value : false);
        }
    }
}
