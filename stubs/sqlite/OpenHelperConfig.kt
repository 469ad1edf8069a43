// Stand-in for Room's SupportSQLiteOpenHelper.Configuration (renamed): the database name and the
// callback.
package sqlite

class OpenHelperConfig(@JvmField val name: String?, @JvmField val callback: OpenHelper.Callback)
