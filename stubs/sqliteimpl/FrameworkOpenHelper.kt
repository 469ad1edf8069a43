// Stand-in for Room's FrameworkSQLiteOpenHelper (renamed): an open helper over the framework's
// SQLite for one named database; nothing here opens it.
package sqliteimpl

import android.content.Context
import sqlite.OpenHelper

class FrameworkOpenHelper(
    private val context: Context,
    private val name: String,
    private val callback: OpenHelper.Callback,
    private val useNoBackupDirectory: Boolean,
    private val allowDataLossOnRecovery: Boolean,
) : OpenHelper
