/*
 * Image work behind the "fim/photo" channel: decodes picked or gallery images, compresses chat
 * images to a byte limit, and encodes stickers and two-size avatars.
 */
package app.bridge2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object ImageUtils {

    private const val AVATAR_LARGE = 640
    private const val AVATAR_SMALL = 256

    /**
     * Decodes encoded image bytes into a software bitmap. From Android P the EXIF orientation is
     * applied by the decoder. Undecodable bytes throw.
     */
    fun decodeBytes(bytes: ByteArray): Bitmap {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return decode(ImageDecoder.createSource(ByteBuffer.wrap(bytes)))
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("无法解码图片")
    }

    /** Reads the image behind a content or file [uri] and decodes it with [decodeBytes]. */
    fun decodeUri(context: Context, uri: Uri): Bitmap {
        val bytes = (context.contentResolver.openInputStream(uri) ?: error("无法读取图片")).use { it.readBytes() }
        return decodeBytes(bytes)
    }

    private fun decode(source: ImageDecoder.Source): Bitmap =
        ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
            // Software pixels can be scaled, cropped and compressed; sRGB keeps encodes uniform.
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB))
        }

    /**
     * Encodes [bitmap] as JPEG of at most [maxBytes]. The long edge starts at [longEdge] (never
     * enlarged) and the quality at [quality]; each round that is still too large lowers the quality
     * by [qualityStep] down to [minQuality]. Once the quality is at its floor the long edge is
     * scaled by [edgeScale] (not below [minLongEdge]) and the quality restarts at [resumeQuality].
     * Qualities are fractions 0..1. At most [maxRounds] encodes are made; if none fits, it throws.
     * Returns {bytes, width, height} of the encoded image. [bitmap] itself is left to the caller.
     */
    fun compressChat(
        bitmap: Bitmap,
        maxBytes: Int,
        longEdge: Int,
        quality: Double,
        minQuality: Double,
        qualityStep: Double,
        resumeQuality: Double,
        edgeScale: Double,
        minLongEdge: Int,
        maxRounds: Int,
    ): HashMap<String, Any> {
        var edge = min(max(bitmap.width, bitmap.height), longEdge)
        var q = quality
        var scaled = scaleLongEdge(bitmap, edge)
        try {
            for (round in 0 until maxRounds) {
                val bytes = encode(scaled, Bitmap.CompressFormat.JPEG, (q * 100).roundToInt().coerceIn(0, 100))
                if (bytes.size <= maxBytes) {
                    return hashMapOf("bytes" to bytes, "width" to scaled.width, "height" to scaled.height)
                }
                if (q > minQuality) {
                    q = max(minQuality, q - qualityStep)
                } else {
                    // Quality is at its floor: shrink the edge, unless it already is at its floor.
                    if (edge <= minLongEdge) break
                    edge = max(minLongEdge, (edge * edgeScale).roundToInt())
                    if (scaled !== bitmap) scaled.recycle()
                    scaled = scaleLongEdge(bitmap, edge)
                    q = resumeQuality
                }
            }
        } finally {
            if (scaled !== bitmap) scaled.recycle()
        }
        error("图片压缩后仍超过大小上限")
    }

    /** PNG bytes of [bitmap] with its width and height. */
    fun encodeSticker(bitmap: Bitmap): Triple<ByteArray, Int, Int> =
        Triple(encode(bitmap, Bitmap.CompressFormat.PNG, 100), bitmap.width, bitmap.height)

    /**
     * Crops the centre square of [bitmap] and writes it as 640 and 256 pixel PNG files in the
     * temporary directory (the app's cache dir on Android). Returns their absolute paths, 640 first.
     */
    fun encodeAvatar(bitmap: Bitmap): Pair<String, String> {
        val side = min(bitmap.width, bitmap.height)
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        try {
            return Pair(writeAvatar(square, AVATAR_LARGE), writeAvatar(square, AVATAR_SMALL))
        } finally {
            if (square !== bitmap) square.recycle()
        }
    }

    private fun writeAvatar(square: Bitmap, size: Int): String {
        val sized = Bitmap.createScaledBitmap(square, size, size, true)
        try {
            val file = File.createTempFile("flystar_avatar_", "_$size.png")
            try {
                file.writeBytes(encode(sized, Bitmap.CompressFormat.PNG, 100))
            } catch (e: Exception) {
                file.delete()
                throw e
            }
            return file.absolutePath
        } finally {
            if (sized !== square) sized.recycle()
        }
    }

    /** [bitmap] scaled so its long edge is [edge], or [bitmap] itself when it already is. */
    private fun scaleLongEdge(bitmap: Bitmap, edge: Int): Bitmap {
        val long = max(bitmap.width, bitmap.height)
        if (edge >= long) return bitmap
        val ratio = edge.toDouble() / long
        val w = max(1, (bitmap.width * ratio).roundToInt())
        val h = max(1, (bitmap.height * ratio).roundToInt())
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }

    private fun encode(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        if (!bitmap.compress(format, quality, out)) error("图片编码失败")
        return out.toByteArray()
    }
}
