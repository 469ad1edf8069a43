/*
 * Builds real JPEG or PNG bytes from a drawn bitmap, and writes named files for the pick tests.
 */
package app.ns

import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files

/** Small real images for the tests: a two-colour picture encoded as JPEG or PNG. */
object TestImages {
    fun bytes(width: Int, height: Int, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): ByteArray {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (y in 0 until height) for (x in 0 until width) {
            // 8-pixel squares alternate between red and a colour whose red and green follow x and
            // y modulo 256, so the picture is not a flat colour.
            bmp.setPixel(x, y, if ((x / 8 + y / 8) % 2 == 0) Color.RED else Color.rgb(x % 256, y % 256, 90))
        }
        return ByteArrayOutputStream().also { bmp.compress(format, 90, it) }.toByteArray()
    }

    /**
     * A fresh temp directory keeps the file name exactly as given, which the tests assert.
     */
    fun file(name: String, bytes: ByteArray): File =
        File(Files.createTempDirectory("img").toFile(), name).apply { writeBytes(bytes) }
}
