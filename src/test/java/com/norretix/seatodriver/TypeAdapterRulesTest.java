/*
 * Reads one Row through the app's GsonConverterFactory, wrapped in a succ HttpResultEntity, with
 * the five lenient adapters registered for the primitive types. The test checks that plain values,
 * JSON null, numeric strings and unreadable values give the expected numbers and booleans. check
 * also requires after to read "kept", so an adapter that left its value unconsumed would show up
 * there.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity;
import com.norretix.seatodriver.typeadapters.BooleanTypeAdapter;
import com.norretix.seatodriver.typeadapters.DoubleTypeAdapter;
import com.norretix.seatodriver.typeadapters.FloatTypeAdapter;
import com.norretix.seatodriver.typeadapters.IntegerTypeAdapter;
import com.norretix.seatodriver.typeadapters.LongTypeAdapter;
import com.norretix.seatodriver.util.gson.GsonConverterFactory;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lenient number/boolean adapters, as registered in HttpManager, reading a "succ" answer. */
@RunWith(RobolectricTestRunner.class)
public class TypeAdapterRulesTest {

    /**
     * Only primitive fields, so the adapters registered for int.class and the others apply; after
     * comes last to prove reading went on past them.
     */
    static class Row {
        int i;
        long l;
        double d;
        float f;
        boolean b;
        String after;
    }

    private static Row read(String row) throws Exception {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .create();
        // The row goes in as data inside the envelope the converter reads.
        String body = "{\"status\":\"succ\",\"code\":200,\"msg\":\"\",\"data\":" + row + "}";
        @SuppressWarnings("unchecked")
        HttpResultEntity<Row> result = (HttpResultEntity<Row>) GsonConverterFactory.create(gson)
                .responseBodyConverter(new TypeToken<HttpResultEntity<Row>>() {}.getType(), new Annotation[0], null)
                .convert(ResponseBody.create(MediaType.get("application/json"), body));
        return result.getData();
    }

    private static void check(Row r, int i, long l, double d, float f, boolean b) {
        assertEquals(i, r.i);
        assertEquals(l, r.l);
        assertEquals(d, r.d, 1e-9);
        assertEquals(f, r.f, 1e-6);
        assertEquals(b, r.b);
        assertEquals("the fields after are still read", "kept", r.after);
    }

    @Test
    public void nullAndUnreadableReadAsZeroOrFalseAndNumericStringsAreRead() throws Exception {
        check(read("{\"i\":3,\"l\":4,\"d\":1.25,\"f\":0.5,\"b\":true,\"after\":\"kept\"}"), 3, 4, 1.25, 0.5f, true);
        // JSON null reads as 0 for every number and false for the boolean.
        check(read("{\"i\":null,\"l\":null,\"d\":null,\"f\":null,\"b\":null,\"after\":\"kept\"}"), 0, 0, 0, 0, false);
        // A missing b keeps Java's default false; numeric strings such as "7" and "2.5" are
        // parsed.
        check(read("{\"i\":\"7\",\"l\":\"8\",\"d\":\"2.5\",\"f\":\"1.5\",\"after\":\"kept\"}"), 7, 8, 2.5, 1.5f, false);
        // 1.5 for a long reads as 0, not truncated to 1; the empty string and words read as 0, and
        // "yes" reads as false.
        check(read("{\"i\":\"x\",\"l\":1.5,\"d\":\"\",\"f\":\"y\",\"b\":\"yes\",\"after\":\"kept\"}"), 0, 0, 0, 0, false);
    }
}
