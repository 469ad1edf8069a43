package com.netease.nimlib.avsignalling.a;

/**
 * A hash step outlined from the app's hashCode methods.
 */
public final class g_2 {
    private g_2() {
    }

    /** Adds the hash of value to the running hash and multiplies by the factor: (hash + value) * factor. */
    public static int a(int value, int hash, int factor) {
        return (hash + Integer.hashCode(value)) * factor;
    }
}
