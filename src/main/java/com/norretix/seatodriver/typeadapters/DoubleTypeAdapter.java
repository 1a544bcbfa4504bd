/*
 * A Gson adapter that never yields a null Double. JSON null, a value that fails to parse or a null
 * reader all give 0. When parsing fails, the catch block skips the bad token so the reader stays
 * in step, for example a value "abc" is skipped and reads as 0.0. A null value is written as 0.0.
 */
package com.norretix.seatodriver.typeadapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public Double read(JsonReader in) throws IOException {
        try {
            if (null != in) {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return 0d;
                }

                return in.nextDouble();
            }
        } catch (Exception e) {
            // unreadable values fall back to the default
            in.skipValue();
        }
        return 0d;
    }

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        if (null != out) {
            out.value(null != value ? value : 0d);
        }
    }
}
