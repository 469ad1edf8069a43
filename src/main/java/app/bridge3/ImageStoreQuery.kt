/*
 * Reads the device's photos from MediaStore for the in-app gallery: a page of recent images, the
 * content URI of one image by id, and a small JPEG thumbnail of it.
 */
package app.bridge3

import android.content.ContentResolver
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.roundToInt

object ImageStoreQuery {

    private const val THUMB_QUALITY = 85

    private val PROJECTION = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.WIDTH,
        MediaStore.Images.Media.HEIGHT,
        MediaStore.Images.Media.DATE_ADDED,
    )

    /** The content URI of the MediaStore image whose _ID is [id]; a non-numeric id throws. */
    fun contentUri(id: String): Uri {
        val photoId = id.toLongOrNull() ?: throw IllegalArgumentException("无效照片")
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId)
    }

    /**
     * Up to [limit] images after skipping [offset], newest first. Each entry holds "id" (the _ID as
     * a string), "name", "mime", "size" (bytes), "width", "height" and "date_added" (seconds).
     * A provider that answers no cursor gives an empty list.
     */
    fun listRecent(resolver: ContentResolver, offset: Int, limit: Int): List<Map<String, Any?>> {
        val list = ArrayList<Map<String, Any?>>()
        val sort = "${MediaStore.Images.Media.DATE_ADDED} DESC, ${MediaStore.Images.Media._ID} DESC"
        resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, sort)?.use { cur ->
            if (offset > 0 && !cur.moveToPosition(offset - 1)) return list
            while (list.size < limit && cur.moveToNext()) {
                list.add(
                    hashMapOf(
                        "id" to cur.getLong(0).toString(),
                        "name" to cur.getString(1),
                        "mime" to cur.getString(2),
                        "size" to cur.getLong(3),
                        "width" to cur.getInt(4),
                        "height" to cur.getInt(5),
                        "date_added" to cur.getLong(6),
                    ),
                )
            }
        }
        return list
    }

    /**
     * JPEG bytes of image [id] scaled so its long edge is at most [size] pixels. The image is
     * decoded at a reduced size, so a large photo is never held in full; from Android P the EXIF
     * orientation is applied.
     */
    fun loadThumbnail(resolver: ContentResolver, id: String, size: Int): ByteArray {
        val bytes = (resolver.openInputStream(contentUri(id)) ?: error("无法读取原图")).use { it.readBytes() }
        val decoded = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(bytes))) { decoder, info, _ ->
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                val long = max(info.size.width, info.size.height)
                if (long > size) {
                    val ratio = size.toDouble() / long
                    decoder.setTargetSize(
                        max(1, (info.size.width * ratio).roundToInt()),
                        max(1, (info.size.height * ratio).roundToInt()),
                    )
                }
            }
        } else {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            val long = max(bounds.outWidth, bounds.outHeight)
            var sample = 1
            while (long / (sample * 2) >= size) sample *= 2
            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts) ?: error("无法解码图片")
        }
        // A decoder that ignores the target size still yields a thumbnail within the bound.
        val decodedLong = max(decoded.width, decoded.height)
        val thumb = if (decodedLong > size) {
            val ratio = size.toDouble() / decodedLong
            Bitmap.createScaledBitmap(
                decoded,
                max(1, (decoded.width * ratio).roundToInt()),
                max(1, (decoded.height * ratio).roundToInt()),
                true,
            )
        } else {
            decoded
        }
        try {
            val out = ByteArrayOutputStream()
            if (!thumb.compress(Bitmap.CompressFormat.JPEG, THUMB_QUALITY, out)) error("缩略图编码失败")
            return out.toByteArray()
        } finally {
            if (thumb !== decoded) thumb.recycle()
            decoded.recycle()
        }
    }
}
