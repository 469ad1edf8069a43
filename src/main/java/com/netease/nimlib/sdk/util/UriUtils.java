package com.netease.nimlib.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.netease.nimlib.log.file.core.Logger2;

/**
 * Helpers for content URIs.
 */
public final class UriUtils {
    private UriUtils() {
    }

    /**
     * The extension the content's MIME type maps to; "" when it maps to none.
     */
    public static String getFileExtensionFromUri(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        String extension = type == null ? null : android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        return extension == null ? "" : extension;
    }

    /**
     * The video's first frame scaled to width x height, or null when the video gives none.
     */
    public static Bitmap generateVideoThumbnail(Context context, Uri uri, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            Bitmap frame = retriever.getFrameAtTime(0);
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        } catch (RuntimeException e) {
            Logger2.error("UriUtils", "generate video thumbnail failed: " + uri, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to release
            }
        }
    }
}
