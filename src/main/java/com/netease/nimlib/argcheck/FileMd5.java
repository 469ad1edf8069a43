/*
 * The MD5 of a file's bytes, as lower-case hex.
 */
package com.netease.nimlib.argcheck;

import android.content.Context;
import android.net.Uri;

import com.netease.nimlib.log.file.core.Logger2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileMd5 {

    private FileMd5() {
    }

    /**
     * Null when the file can't be read.
     */
    public static String getMd5FromPath(String path) {
        // An unreadable or missing path is logged and gives null; the stream is closed either way.
        try (InputStream in = new FileInputStream(path)) {
            return md5(in);
        } catch (IOException e) {
            Logger2.e("FileMd5", "md5 of " + path + " failed", e);
            return null;
        }
    }

    public static String getMd5FromUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A null stream from the resolver also gives null.
            return in == null ? null : md5(in);
        } catch (IOException e) {
            Logger2.e("FileMd5", "md5 of " + uri + " failed", e);
            return null;
        }
    }

    private static String md5(InputStream in) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as IOException so the public methods return null for it like a read error.
            throw new IOException(e);
        }
        // Reads 8 KB at a time, feeding only the n bytes each read returned, so a large file is
        // never held whole.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            digest.update(buffer, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x pads each byte to two lower-case digits, so 16 bytes always give 32 characters;
            // byte 0x0a gives "0a", not "a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
