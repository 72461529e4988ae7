/*
 * Static helpers that other classes call directly, with no state of their own.
 */
package common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import app.model.EntryStore;

/**
 * Small shared helpers: preference writers, string builders, the random FFT frames and the range
 * entries of an effect's EntryStore.
 */
public class CurveHelper {

    /** Writes and commits, so callers can read the value straight back. */
    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    /** Writes and commits, so callers can read the value straight back. */
    public static void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static String append(String text, String suffix) {
        return text + suffix;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Reads one integer-array resource as one FFT frame of bytes and adds it to frames. */
    public static void loadArray(Context context, int arrayRes, List<byte[]> frames) {
        // Every value of the integer-array resource becomes one byte of a new frame.
        int[] values = context.getResources().getIntArray(arrayRes);
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so 200 becomes -56 and 256 becomes 0, while values
            // from -128 to 127 pass unchanged.
            frame[i] = (byte) values[i];
        }
        // Each call appends, so frames are in the order the calls were made.
        frames.add(frame);
    }

    /** Stores the range start..end (a type-1 entry) under key; call order is the entry order. */
    public static void addRange(int start, int end, EntryStore store, int key) {
        store.putEntry(key, new EntryStore.Entry(start, end));
    }
}
