/*
 * Reads image dimensions without decoding pixels, and writes video thumbnails into the image cache
 * only when nothing is cached at the target yet. decodeBounds and readFileBounds open a stream
 * from a content URI or a file, pass it to readBounds and close it afterwards. Each returns {0, 0}
 * when the source cannot be opened. saveVideoThumbnail works from a file path, while
 * saveUriThumbnail works from a URI and needs the SDK context.
 */
package com.netease.nimlib.argcheck;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.media.cache.ImageCache;
import com.netease.nimlib.sdk.util.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailHelper {
    /**
     * Returns {width, height}. It returns {0, 0} when the context is null or the URI cannot be
     * opened, without touching the resolver in the null case.
     */
    public static int[] decodeBounds(Context context, Uri uri) {
        if (context == null) {
            return new int[]{0, 0};
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            Logger2.error("decodeBound error uri = " + uri, e);
            return new int[]{0, 0};
        }
        try {
            return readBounds(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int[] readBounds(InputStream in) {
        int[] bound = new int[2];
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
        // outHeight, so large images cost no pixel memory.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, opt);
        bound[0] = opt.outWidth;
        bound[1] = opt.outHeight;
        return bound;
    }

    public static int[] readFileBounds(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readBounds(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new int[]{0, 0};
    }

    public static void saveVideoThumbnail(String videoPath, String targetUrl) {
        // An existing cache entry at targetUrl means the video is not decoded again.
        if (!ImageCache.exists(targetUrl)) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            ImageCache.saveBitmap(bitmap, targetUrl, true);
        }
    }

    public static void saveUriThumbnail(Uri videoUri, String targetUrl) {
        if (!ImageCache.exists(targetUrl)) {
            final Context context = SdkConfig.getContext();
            // Without an SDK context, no thumbnail is made or saved.
            if (context != null) {
                int width = context.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_width);
                int height = context.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height);
                // If either platform thumbnail dimension reports zero, both fall back to 512 by
                // 384, so the requested size is never zero.
                if (width == 0 || height == 0) {
                    width = 512;
                    height = 384;
                }
                final Bitmap bitmap = UriUtils.generateVideoThumbnail(context, videoUri, width, height);
                ImageCache.saveBitmap(bitmap, targetUrl, true);
            }
        }
    }
}
