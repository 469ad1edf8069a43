// Stand-in for media3's codec profile table writer (renamed mediaprofile.ProfileWriter): register
// puts the profiles under each MIME type in the table it was given.
package mediaprofile

class ProfileWriter(val key: Int, val table: MutableMap<Any?, Any?>, val levels: Int) {
    fun register(mimes: List<String?>, profiles: Any?) {
        for (mime in mimes) table[mime] = profiles
    }
}
