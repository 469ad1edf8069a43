// Stand-in for Room's SupportSQLiteOpenHelper.Factory (renamed).
package sqlite

interface OpenHelperFactory {
    fun create(configuration: OpenHelperConfig): OpenHelper
}
