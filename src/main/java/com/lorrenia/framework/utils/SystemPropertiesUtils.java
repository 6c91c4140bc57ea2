/*
 * Reads Android system properties by calling the hidden android.os.SystemProperties class through
 * reflection. Each lookup method is found once, kept in a volatile field under double-checked
 * locking, and reused. Any failure in finding or calling it is printed, and the caller's default
 * is returned.
 */
package com.lorrenia.framework.utils;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {

    private static volatile Method getStringMethod;
    private static volatile Method getIntMethod;
    private static volatile Method getMethod;

    public static String getProperty(String key) {
        return getProperty(key, "");
    }

    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            if (getStringMethod == null) {
                synchronized (SystemPropertiesUtils.class) {
                    if (getStringMethod == null) {
                        getStringMethod = Class.forName("android.os.SystemProperties")
                                .getDeclaredMethod("get", String.class, String.class);
                    }
                }
            }
            // The current value is passed as the fallback, so the property system returns it when
            // the key is unset.
            value = (String) getStringMethod.invoke(null, key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getIntProperty(String key, int defaultValue) {
        try {
            if (getIntMethod == null) {
                synchronized (SystemPropertiesUtils.class) {
                    if (getIntMethod == null) {
                        getIntMethod = Class.forName("android.os.SystemProperties")
                                .getDeclaredMethod("getInt", String.class, int.class);
                    }
                }
            }
            // The parameter is reused as the result. An unset key, a value that does not parse as
            // an int, or any reflection failure all return the default that was passed in.
            defaultValue = (int) getIntMethod.invoke(null, key, defaultValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
