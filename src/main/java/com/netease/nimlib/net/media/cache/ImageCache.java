package com.netease.nimlib.net.media.cache;

import android.graphics.Bitmap;

import com.netease.nimlib.log.file.core.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
     * Saves the bitmap as a JPEG at path and, when asked, recycles it; a null bitmap saves nothing.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Logger2.error("ImageCache", "save bitmap failed: " + path, e);
            return false;
        } finally {
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
