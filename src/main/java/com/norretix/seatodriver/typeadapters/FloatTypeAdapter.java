/*
 * A Gson adapter that never yields a null Float. JSON null or a value that fails to parse gives 0,
 * and the catch block skips the bad token. Values are read as double and then narrowed, so 0.1
 * becomes the nearest float, and 1e39 exceeds the float range and becomes Infinity.
 */
package com.norretix.seatodriver.typeadapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class FloatTypeAdapter extends TypeAdapter<Float> {

    @Override
    public Float read(JsonReader in) throws IOException {
        try {
            if(null != in) {
                if(in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return 0f;
                }

                return (float) in.nextDouble();
            }
        } catch (Exception e) {
            // unreadable values fall back to the default
            in.skipValue();
        }
        return 0f;
    }

    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        if (null != out) {
            out.value(null != value ? value : Float.valueOf(0f));
        }
    }
}
