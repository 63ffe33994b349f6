/*
 * Wraps one SharedPreferences instance in static typed getters and setters. The static store is
 * null until LogConfigBuilder.build runs, so any get or put before that throws a
 * NullPointerException, and calling build again moves every later call to the newly named store.
 * Each put opens an editor, writes one key and saves it with apply, so the new value can be read
 * at once while the disk write happens later.
 */
package com.melvora.audioplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key-value store. LogConfigBuilder.build opens it under the given name; every
 * static getter and setter reads or writes that store.
 */
public class Preferences {

    private static SharedPreferences store;

    public static boolean get(String key, boolean defValue) {
        return store.getBoolean(key, defValue);
    }

    /**
     * The int and long overloads are picked by the type of defValue; reading a key stored as a
     * long through the int overload makes SharedPreferences throw a ClassCastException.
     */
    public static int get(String key, int defValue) {
        return store.getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return store.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return store.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return get(key, defValue);
    }

    public static void put(String key, long value) {
        store.edit().putLong(key, value).apply();
    }

    public static void put(String key, int value) {
        store.edit().putInt(key, value).apply();
    }

    public static void put(String key, boolean value) {
        store.edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        store.edit().putString(key, value).apply();
    }

    /**
     * The named setters resolve to the put overload matching the static type of value.
     */
    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static void putInt(String key, int value) {
        put(key, value);
    }

    /**
     * Only context and name feed build, so both must be set before it is called.
     */
    public static class LogConfigBuilder {
        private Context context;
        private String name;
        private int logLevel;
        private boolean enabled;

        public LogConfigBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public LogConfigBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public LogConfigBuilder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public LogConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public void build() {
            // MODE_PRIVATE keeps the file readable only by this app.
            store = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }
}
