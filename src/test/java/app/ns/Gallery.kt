/*
 * Fakes the MediaStore images table as a ContentProvider, which DartSide registers under the media
 * authority. The table is backed by the static rows list in the companion object. Tests add photos
 * through add. The app's inserts go through insert, which creates an empty temp file and a row.
 * That row stays hidden from query while its pending value is nonzero, until update sets it back
 * to 0. openFile gives access to a row's backing file, which is how the app writes the bytes of an
 * inserted image. Because rows is static, tests must clear it between runs.
 */
package app.ns

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.nio.file.Files

/**
 * Plays the device's MediaStore images table (authority "media"): photos added from files, and the
 * images the app inserts. Rows come back newest first when the sort asks for DATE_ADDED DESC; a
 * query on a row's URI gives that row only.
 */
class Gallery : ContentProvider() {
    /**
     * pending mirrors IS_PENDING, and query skips every row whose value is not 0.
     */
    class Row(val id: Long, val file: File, val name: String, val mime: String, val dateAdded: Long, var pending: Int)

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val cols = projection ?: arrayOf(MediaStore.Images.Media._ID)
        val cursor = MatrixCursor(cols)
        // A URI ending in a numeric id limits the result to that row. The table URI ends in a
        // non-numeric segment, so the elvis falls back to it.id and every row matches.
        var list = rows.filter { it.pending == 0 && (uri.lastPathSegment?.toLongOrNull() ?: it.id) == it.id }
        // Any sort string containing DESC orders rows by dateAdded and then id, newest first.
        // Without DESC, rows stay in insertion order.
        if (sort?.contains("DESC") == true) list = list.sortedWith(compareByDescending<Row> { it.dateAdded }.thenByDescending { it.id })
        for (r in list) {
            // inJustDecodeBounds reads only the size from the file header. An empty or undecodable
            // file leaves outWidth and outHeight at -1.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(r.file.path, opts)
            // Values follow the projection's column order, and any column not listed below comes
            // back null.
            cursor.addRow(cols.map { c ->
                when (c) {
                    MediaStore.Images.Media._ID -> r.id
                    MediaStore.Images.Media.DISPLAY_NAME -> r.name
                    MediaStore.Images.Media.MIME_TYPE -> r.mime
                    MediaStore.Images.Media.SIZE -> r.file.length()
                    MediaStore.Images.Media.WIDTH -> opts.outWidth
                    MediaStore.Images.Media.HEIGHT -> opts.outHeight
                    MediaStore.Images.Media.DATE_ADDED -> r.dateAdded
                    else -> null
                }
            })
        }
        return cursor
    }

    override fun getType(uri: Uri) = row(uri)?.mime

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val name = values?.getAsString(MediaStore.Images.Media.DISPLAY_NAME) ?: "image"
        // Each insert gets its own temp folder, so two inserts with the same display name never
        // share a file.
        val file = File(Files.createTempDirectory("gallery").toFile(), name)
        file.createNewFile()
        val row = add(file, values?.getAsString(MediaStore.Images.Media.MIME_TYPE) ?: "image/*")
        // Taking IS_PENDING from the insert keeps the row out of queries until update clears it.
        row.pending = values?.getAsInteger(MediaStore.Images.Media.IS_PENDING) ?: 0
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(row(uri)!!.file, ParcelFileDescriptor.parseMode(mode))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val row = row(uri) ?: return 0
        values?.getAsInteger(MediaStore.Images.Media.IS_PENDING)?.let { row.pending = it }
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    companion object {
        val rows = mutableListOf<Row>()

        /**
         * ContentUris.parseId throws on a non-numeric last segment, so this lookup throws rather
         * than returning null for such URIs.
         */
        fun row(uri: Uri): Row? = rows.find { it.id == ContentUris.parseId(uri) }

        /** Adds [file] to the gallery as the newest photo. */
        fun add(file: File, mime: String = "image/" + file.extension.lowercase().replace("jpg", "jpeg")): Row =
            Row((rows.maxOfOrNull { it.id } ?: 0) + 1, file, file.name, mime, (rows.maxOfOrNull { it.dateAdded } ?: 1_700_000_000) + 1, 0)
                .also { rows.add(it) }
    }
}
