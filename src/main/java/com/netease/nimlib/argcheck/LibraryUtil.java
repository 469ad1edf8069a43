/*
 * Load failures are logged and swallowed, so callers branch on the boolean instead of catching
 * anything.
 */
package com.netease.nimlib.argcheck;

import com.netease.nimlib.log.file.core.Logger2;

/**
 * Loads a native library, telling whether it could.
 */
public final class LibraryUtil {

    private LibraryUtil() {
    }

    public static boolean loadLibrary(String libraryName) {
        try {
            System.loadLibrary(libraryName);
            return true;
        } catch (Throwable t) {
            Logger2.e("LibraryUtil", "loadLibrary " + libraryName + " failed", t);
            return false;
        }
    }
}
