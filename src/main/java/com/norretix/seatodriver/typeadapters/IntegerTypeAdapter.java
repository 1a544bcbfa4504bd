/*
 * A Gson adapter that never yields a null Integer. JSON null gives 0 and null is written as 0.
 * nextInt rejects numbers that are not exact integers, so 3.7 throws inside the try; the catch
 * block skips the token and the result is 0.
 */
package com.norretix.seatodriver.typeadapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public Integer read(JsonReader in) throws IOException {
        try {
            if (null != in) {

                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return 0;
                }

                return in.nextInt();
            }
        } catch (Exception e) {
            // unreadable values fall back to the default
            in.skipValue();
        }
        return 0;
    }


    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (null != out)
            out.value(null != value ? value : Integer.valueOf(0));
    }
}
