package com.netease.nimlib.database.encrypt;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves a plain database to its encrypted file. Paths not absolute are under the app's data dir,
 * as the databases open them. The encrypted database opens its file as SQLite (see
 * EncryptedSqlDatabase), so the move copies the file over as it is.
 */
public class DbEncryptUtils {

    /** True while the plain file is there and the encrypted one is not yet. */
    public static boolean needsMigration(Context context, String encryptedPath, String plainPath) {
        return resolve(context, plainPath).exists() && !resolve(context, encryptedPath).exists();
    }

    /**
     * Copies the plain file to the encrypted path and then deletes the plain one (and its
     * journal); a failed copy leaves the plain file and removes the partial copy.
     */
    public static void migrate(Context context, String account, String key, String plainPath, String encryptedPath) throws IOException {
        File plain = resolve(context, plainPath);
        File encrypted = resolve(context, encryptedPath);
        File parent = encrypted.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(plain); OutputStream out = new FileOutputStream(encrypted)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            encrypted.delete();
            throw e;
        }
        plain.delete();
        new File(plain.getPath() + "-journal").delete();
    }

    private static File resolve(Context context, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getApplicationInfo().dataDir, path);
    }
}
