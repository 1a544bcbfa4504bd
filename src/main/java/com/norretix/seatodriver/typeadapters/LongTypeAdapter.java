/*
 * A Gson adapter that never yields a null Long. JSON null, a null reader or an unparsable value
 * all read as 0, and a null value is written as 0. nextLong rejects a fractional number such as
 * 2.5, which then gets skipped and reads as 0.
 */
package com.norretix.seatodriver.typeadapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class LongTypeAdapter extends TypeAdapter<Long> {

    @Override
    public Long read(JsonReader in) throws IOException {
        try {
            if (null != in) {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return 0l;
                }

                return in.nextLong();
            }
        } catch (Exception e) {
            // unreadable values fall back to the default
            in.skipValue();
        }
        return 0l;
    }

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        if (null != out)
            out.value(null != value ? value : 0l);
    }
}
