/*
 * Acts as a read-only content provider over local files for the pick tests. uriFor turns a file
 * into a URI, and every query, type lookup and open maps the URI path straight back to that file.
 */
package app.ns

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Plays the system picker's document provider: content://picker/<absolute path> serves that file
 * with its display name, size and MIME type, as a picked document would be.
 */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true

    private fun file(uri: Uri) = File(uri.path!!)

    /**
     * Ignores projection, selection and sort, and always answers a single row holding the name and
     * the byte length.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val f = file(uri)
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf<Any>(f.name, f.length()))
        }
    }

    /**
     * Null when the lowercased extension has no known MIME type.
     */
    override fun getType(uri: Uri): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file(uri).extension.lowercase())

    /**
     * Opens read-only whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "picker"
        fun uriFor(file: File): Uri = Uri.parse("content://$AUTHORITY${file.absolutePath}")
    }
}
