// Stand-in for Room's FrameworkSQLiteOpenHelper (renamed): an open helper over the framework's
// SQLite for one named database; nothing here opens it.
package sqliteimpl

import android.content.Context
import sqlite.OpenHelper

class FrameworkOpenHelper(
    @JvmField val context: Context,
    @JvmField val name: String,
    @JvmField val callback: OpenHelper.Callback,
    @JvmField val useNoBackupDirectory: Boolean,
    @JvmField val allowDataLossOnRecovery: Boolean,
) : OpenHelper
