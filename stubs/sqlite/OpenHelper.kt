// Stand-in for Room's SupportSQLiteOpenHelper (renamed) and its Callback.
package sqlite

interface OpenHelper {
    interface Callback
}
