/*
 * Decides whether a value counts as empty by matching its runtime type against a fixed list of
 * numbers, strings, arrays, collections and Android views and containers. Any other type, and any
 * exception, counts as empty.
 */
package com.norretix.seatodriver.util;

import android.os.Bundle;
import android.widget.Adapter;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

/**
 * 判空工具类
 */
public class EmptyUtil {
    /**
     * 判断对象是否为空，无法识别的类型视为空
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        } else {
            try {
                if (value.getClass().isAssignableFrom(Integer.class) || value.getClass() == int.class) {
                    // Zero counts as empty for the boxed number types, so isEmpty(0) and
                    // isEmpty(0.0) are true while isEmpty(5) is false.
                    return ((Integer) value) == 0;
                } else if (value.getClass().isAssignableFrom(Double.class) || value.getClass() == double.class) {
                    return ((Double) value) == 0;
                } else if (value.getClass().isAssignableFrom(Float.class) || value.getClass() == float.class) {
                    return ((Float) value) == 0;
                } else if (value.getClass().isAssignableFrom(String.class)) {
                    // Blank text and the exact text "null" are empty, but " null " is not, because
                    // the equality test uses the untrimmed value.
                    return String.valueOf(value).trim().length() == 0 || "null".equals(value);
                } else if (value.getClass().isArray()) {
                    return Array.getLength(value) == 0;
                } else if (value instanceof List) {
                    return ((List) value).size() == 0;
                } else if (value instanceof Map) {
                    return ((Map) value).size() == 0;
                } else if (value instanceof Bundle) {
                    return ((Bundle) value).isEmpty();
                } else if (value instanceof TextView) {
                    return ((TextView) value).getText().toString().trim().length() == 0;
                } else if (value instanceof Adapter) {
                    return ((Adapter) value).getCount() == 0;
                }
            } catch (Exception e) {
            }
        }

        // Reached for types not listed, such as a Long or Boolean, and after a swallowed
        // exception, so those also yield true.
        return true;
    }
}
