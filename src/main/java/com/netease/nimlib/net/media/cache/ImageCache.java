/*
 * Writes image files into a cache location from a content Uri, another file or a Bitmap, creating
 * missing parent folders first. The Uri and file copies share one stream writer, and the save and
 * copy methods report failure by returning false, logging any IOException.
 */
package com.netease.nimlib.net.media.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.netease.nimlib.log.file.core.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cached images, one file per path.
 */
public final class ImageCache {
    private ImageCache() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Copies the content at uri to path; false when it can't be read or written.
     */
    public static boolean saveUri(Context context, Uri uri, String path) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The resolver can give a null stream, which counts as failure without logging.
            return in != null && write(in, path);
        } catch (IOException e) {
            Logger2.error("ImageCache", "save " + uri + " failed: " + path, e);
            return false;
        }
    }

    public static boolean copyFile(String from, String path) {
        try (InputStream in = new FileInputStream(from)) {
            return write(in, path);
        } catch (IOException e) {
            Logger2.error("ImageCache", "copy " + from + " failed: " + path, e);
            return false;
        }
    }

    /**
     * Returns true or throws: an existing file at path is overwritten from its start, and the
     * caller's stream is left open for the caller's try block to close.
     */
    private static boolean write(InputStream in, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    /**
     * Saves the bitmap as a JPEG at path and, when asked, recycles it; a null bitmap saves nothing.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        // A null path returns before the finally, so the bitmap is not recycled in that case.
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 80; the result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Logger2.error("ImageCache", "save bitmap failed: " + path, e);
            return false;
        } finally {
            // Recycles after success and failure alike, so the caller must not use the bitmap
            // afterwards when recycle is true.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
