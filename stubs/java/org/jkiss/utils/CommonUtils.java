// Stand-in for the host application's class org.jkiss.utils.CommonUtils.
package org.jkiss.utils;

import java.util.Collection;
import java.util.Objects;

public class CommonUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean getBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
    }

    public static int toInt(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // Text that is not a number throws NumberFormatException here, whereas the host
        // application's toInt returns the default value in that case.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    public static String toString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static boolean equalObjects(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static <T extends Enum<T>> T valueOf(Class<T> type, String name, T defaultValue) {
        for (T constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return defaultValue;
    }
}
