/*
 * Exercises the fim/photo channel against the Gallery provider. It covers listing photos,
 * thumbnails, originals, saving to the album, compressing chat images, and encoding stickers and
 * avatars from bytes or from a gallery id. Before each test, the static Gallery rows are emptied
 * and READ_MEDIA_IMAGES is granted, and only then is the activity launched through DartSide.
 * Images come from TestImages, and outputs are checked by decoding them back to their pixel sizes.
 */
package app.ns

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    private lateinit var dart: DartSide

    @Before
    fun start() {
        // Clearing first makes ids start at 1 again and keeps photos from earlier tests out of the
        // listing.
        Gallery.rows.clear()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        dart = DartSide()
    }

    private fun ok(reply: DartSide.Reply) = (reply as DartSide.Reply.Ok).value
    private fun code(reply: DartSide.Reply) = (reply as DartSide.Reply.Err).code
    /**
     * Decodes image bytes and returns the size as a width-to-height pair.
     */
    private fun size(png: ByteArray) = BitmapFactory.decodeByteArray(png, 0, png.size).let { it.width to it.height }

    @Test
    fun recentPhotosThumbnailsAndOriginals() {
        val old = Gallery.add(TestImages.file("old.jpg", TestImages.bytes(64, 48)))
        val new = Gallery.add(TestImages.file("new.jpg", TestImages.bytes(800, 400)))
        val list = ok(dart.call("fim/photo", "listRecentPhotos")) as List<*>
        // Photos are listed newest first, with ids as strings. Offset 1 skips the newest and
        // leaves one photo.
        assertEquals(listOf(new.id.toString(), old.id.toString()), list.map { (it as Map<*, *>)["id"] })
        assertEquals(1, (ok(dart.call("fim/photo", "listRecentPhotos", mapOf("offset" to 1))) as List<*>).size)
        val thumb = ok(dart.call("fim/photo", "loadPhotoThumbnail", mapOf("id" to new.id.toString(), "size" to 200))) as ByteArray
        // An 800x400 photo asked at size 200 comes back as 200x100. The long edge is scaled to the
        // size and the aspect ratio is kept.
        assertEquals(200 to 100, size(thumb))
        val original = ok(dart.call("fim/photo", "loadPhotoBytes", mapOf("id" to new.id.toString()))) as Map<*, *>
        assertArrayEquals(new.file.readBytes(), original["bytes"] as ByteArray)
        assertEquals("new.jpg", original["name"])
        // An empty id or a missing argument fails with the gallery code.
        assertEquals("gallery", code(dart.call("fim/photo", "loadPhotoBytes", mapOf("id" to ""))))
        assertEquals("gallery", code(dart.call("fim/photo", "loadPhotoThumbnail", mapOf<String, Any>())))
    }

    @Test
    fun saveImageToAlbumWritesAVisiblePng() {
        val png = TestImages.bytes(10, 10, Bitmap.CompressFormat.PNG)
        // The reply is the name the image was saved under. The single row must end with pending 0,
        // so the app finished its pending write and queries can see the photo. Its file must hold
        // the exact PNG bytes.
        assertEquals("a.png", ok(dart.call("fim/photo", "saveImageToAlbum", mapOf("name" to "a.png", "bytes" to png))))
        val row = Gallery.rows.single()
        assertEquals(0, row.pending)
        assertArrayEquals(png, row.file.readBytes())
        // Empty bytes cannot be saved and fail with the save code.
        assertEquals("save", code(dart.call("fim/photo", "saveImageToAlbum", mapOf("name" to "b.png", "bytes" to ByteArray(0)))))
    }

    @Test
    fun chatImagesAreCompressedUnderTheLimit() {
        val jpeg = TestImages.bytes(1200, 600)
        // A 1200x600 JPEG with a 40 000 byte cap and a 1000 pixel long edge must come back within
        // both limits. Empty input fails with the encode code.
        val out = ok(dart.call("fim/photo", "compressChatImage", mapOf("bytes" to jpeg, "max_bytes" to 40_000, "long_edge" to 1000))) as Map<*, *>
        val bytes = out["bytes"] as ByteArray
        assertTrue(bytes.size <= 40_000)
        assertTrue(size(bytes).first <= 1000)
        assertEquals("encode", code(dart.call("fim/photo", "compressChatImage", mapOf("bytes" to ByteArray(0)))))
    }

    @Test
    fun stickersAndAvatarsFromBytesAndFromTheGallery() {
        val jpeg = TestImages.bytes(300, 200)
        val sticker = ok(dart.call("fim/photo", "encodeStickerBytes", mapOf("bytes" to jpeg))) as Map<*, *>
        // Sticker encoding keeps the 300x200 source size and reports it. Avatars are written to
        // files as fixed 640 and 256 pixel squares, whatever the source shape.
        assertEquals(300 to 200, size(sticker["png"] as ByteArray))
        assertEquals(listOf(300, 200), listOf(sticker["width"], sticker["height"]))
        val avatar = ok(dart.call("fim/photo", "encodeAvatarBytes", mapOf("bytes" to jpeg))) as Map<*, *>
        assertEquals(640 to 640, size(File(avatar["file_640"] as String).readBytes()))
        assertEquals(256 to 256, size(File(avatar["file_256"] as String).readBytes()))

        val photo = Gallery.add(TestImages.file("p.jpg", jpeg))
        // The same encoders accept a gallery id instead of bytes. An empty or non-numeric id fails
        // with encode, and so do empty bytes.
        val fromId = ok(dart.call("fim/photo", "encodeStickerFromId", mapOf("id" to photo.id.toString()))) as Map<*, *>
        assertEquals(300, fromId["width"])
        val avatarFromId = ok(dart.call("fim/photo", "encodeAvatarFromId", mapOf("id" to photo.id.toString()))) as Map<*, *>
        assertTrue(File(avatarFromId["file_256"] as String).isFile)
        assertEquals("encode", code(dart.call("fim/photo", "encodeStickerFromId", mapOf("id" to ""))))
        assertEquals("encode", code(dart.call("fim/photo", "encodeAvatarFromId", mapOf("id" to "abc"))))
        assertEquals("encode", code(dart.call("fim/photo", "encodeStickerBytes", mapOf("bytes" to ByteArray(0)))))
    }
}
