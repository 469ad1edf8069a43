/*
 * Checks the SDK's storage helpers under Robolectric, with AppStartup run on the application
 * before every test: the stored device id, the SQL database wrapper and the timings it reports,
 * detection and rebuild of a corrupt database, zip building, image bounds and video thumbnails,
 * and a size-capped queue. Each test makes its own random file, folder or account names, so no
 * test opens another's files. Two pieces of state are shared between tests: the ReportManager
 * operation list, which is counted relative to its starting size, and the static
 * MsgDBHelper.abTestSelected flag, which is always reset in a finally block.
 */
package com.netease.nimlib

import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import app.bridge3.AppStartup
import com.netease.nimlib.argcheck.BoundedQueue
import com.netease.nimlib.argcheck.ThumbnailHelper
import com.netease.nimlib.argcheck.ZipArchiver
import com.netease.nimlib.database.DatabaseActionRunnable
import com.netease.nimlib.database.DatabaseCorruptionHelper
import com.netease.nimlib.database.DatabaseManager
import com.netease.nimlib.database.plain.PlainDatabase
import com.netease.nimlib.push.PushInfo
import com.netease.nimlib.database.wrapper.DataBaseWrapper
import com.netease.nimlib.database.wrapper.DbArgument
import com.netease.nimlib.database.wrapper.DbListener
import com.netease.nimlib.database.wrapper.SqlDatabase
import com.netease.nimlib.report.ReportManager
import com.netease.nimlib.session.MsgDBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.util.UUID
import java.util.zip.ZipFile

/** The SDK's storage helpers, after the SDK's start: databases, zip, thumbnails, bounded queue. */
@RunWith(RobolectricTestRunner::class)
class SdkStorageTest {

    /**
     * Read again on each access rather than stored at construction. JUnit builds the instance
     * before start runs, so this returns the context that AppStartup has just set up.
     */
    private val context get() = SdkConfig.getContext()

    @Before
    fun start() {
        AppStartup.setUp(RuntimeEnvironment.getApplication())
    }

    /**
     * Describes table t with one step per version and SQL pair, in the order given. For example,
     * table(1 to A, 2 to B) gives a version-1 step that creates with A and a version-2 step that
     * creates with B.
     */
    private fun table(vararg steps: Pair<Int, String>) = DbArgument("t").apply {
        steps.forEach { (version, sql) ->
            addStep(object : DbArgument.Step(version) {
                override fun getCreateSql() = arrayOf(sql)
                // lastVersion is ignored, so every step upgrades with the same ALTER that adds
                // column b. This is what moves the version-1 table to the two-column version 2 in
                // the wrapper test.
                override fun getUpgradeSql(lastVersion: DbArgument.Step?) = arrayOf("ALTER TABLE t ADD b TEXT")
            })
        }
    }

    @Test
    fun theDeviceIdOutlivesARestart() {
        // deviceId is static, so set(null, ...) reaches it through reflection without an instance.
        // Clearing it makes the next getDeviceId skip the in-memory value, as it would after a
        // restart.
        val cached = PushInfo::class.java.getDeclaredField("deviceId").apply { isAccessible = true }
        cached.set(null, null)
        val id = PushInfo.getDeviceId()
        // Cleared a second time, so the id read back must come from storage and not from the value
        // cached by the previous call.
        cached.set(null, null)
        assertEquals(id, PushInfo.getDeviceId())
    }

    @Test
    fun wrapperRunsTimedSqlUpgradesSchemaAndStoresNullArgsAsEmpty() {
        // The random folder makes sure the database does not exist yet, so the first open has to
        // create it.
        val name = "db-${UUID.randomUUID()}/test.db"
        val events = mutableListOf<String>()
        // Records the create and upgrade callbacks in order, so the check below can show one
        // create at version 1 and then exactly one upgrade from 1 to 2.
        val listener = object : DbListener {
            override fun onCreate(database: SqlDatabase, version: Int) { events += "create $version" }
            override fun onUpgrade(database: SqlDatabase, oldVersion: Int, newVersion: Int) { events += "upgrade $oldVersion-$newVersion" }
        }
        DataBaseWrapper(PlainDatabase()).apply { setListener(listener) }.run {
            assertTrue(open(context, name, null, arrayOf(table(1 to "CREATE TABLE t (a TEXT)")), 1))
            close()
        }
        // Reopening the version-1 file at version 2 gives upgrade 1-2 and no second create.
        val db = DataBaseWrapper(PlainDatabase(), "acc").apply { setListener(listener) }
        assertTrue(db.open(context, name, null, arrayOf(table(1 to "CREATE TABLE t (a TEXT)", 2 to "CREATE TABLE t (a TEXT, b TEXT)")), 2))
        assertEquals(listOf("create 1", "upgrade 1-2"), events)
        // dbOperations is a shared singleton list, so the expected count starts from its size here
        // and not from zero.
        val before = ReportManager.getInstance().dbOperations.size
        db.insert("t", null, ContentValues().apply { put("a", "x"); put("b", "y") })
        // The flag is static, so it is switched on only around the null-argument statements and
        // switched off in finally, even if an assertion fails.
        MsgDBHelper.abTestSelected = true
        try {
            db.execSQL("INSERT INTO t (a, b) VALUES (?, ?)", arrayOf<Any?>("z", null))
            // The row was inserted with a null b, and the WHERE clause binds a null for b. The
            // query still finds z, whereas plain SQL "b = NULL" matches nothing. So both nulls
            // must be stored and bound as the same value.
            db.rawQuery("SELECT a FROM t WHERE b = ?", arrayOf<String?>(null)).use { assertTrue(it.moveToFirst()); assertEquals("z", it.getString(0)) }
        } finally {
            MsgDBHelper.abTestSelected = false
        }
        db.update("t", ContentValues().apply { put("b", "w") }, "a = ?", arrayOf("x"))
        val timed = ReportManager.getInstance().dbOperations
        // The expected size is capped at 100. For example, with before at 98 the list should hold
        // 100 entries, not 101.
        assertEquals(minOf(before + 3, 100), timed.size)
        // The three newest records must name this database file, have a non-negative duration and
        // be marked not encrypted, which matches the PlainDatabase being wrapped.
        assertTrue(timed.takeLast(3).all { it.dbName == name && it.durationMs >= 0 && !it.isEncrypted })
        db.close()
    }

    @Test
    fun aCorruptDatabaseIsFlaggedThenRebuiltWhenOpened() {
        val account = "u" + UUID.randomUUID()
        // The flag checks below and the rebuild both look at this same path.
        val path = DataBaseWrapper.buildDbPath(context, account, DatabaseManager.MAIN_DB, false)
        // About 2 KB of repeated text makes a non-empty file whose header is not SQLite's. SQLite
        // treats an empty file as a new database, so the file must have content for the open to
        // fail.
        File(path).apply { parentFile!!.mkdirs(); writeText("this is not a database, just text that fills the header ".repeat(40)) }
        // The failed open returns false and leaves a corrupt flag for this path and account.
        assertFalse(PlainDatabase().open(context, path, null, emptyArray(), 1))
        assertTrue(DatabaseCorruptionHelper.hasCorruptFlag(path, account))

        val manager = DatabaseManager(context, account)
        // Once this run has finished, both databases are open and the flag is gone, which shows
        // the flagged file was replaced by a working one.
        DatabaseActionRunnable(manager, 1).run()
        assertTrue(manager.mainDatabase.isOpen)
        assertTrue(manager.msgDatabase.isOpen)
        assertFalse(DatabaseCorruptionHelper.hasCorruptFlag(path, account))
        assertTrue(DatabaseCorruptionHelper.isCorruptionException(RuntimeException(RuntimeException("file is not a database"))))
        // A fresh account with argument 0 only has to complete without throwing; nothing is
        // asserted about it.
        DatabaseActionRunnable(DatabaseManager(context, account + "b"), 0).run()
    }

    @Test
    fun zipHoldsAFolderAndAListAndRecordsAMissingPath() {
        val dir = File(context.cacheDir, "zip-${UUID.randomUUID()}").apply { mkdirs() }
        val folder = File(dir, "logs").apply { mkdirs() }
        File(folder, "a.log").writeText("a")
        File(folder, "sub").mkdirs(); File(folder, "sub/b.log").writeText("b")
        val single = File(dir, "c.txt").apply { writeText("c") }
        // Points at a path that is never created, so the zip has to carry on past it and record
        // the failure.
        val missing = ZipArchiver.ZipSource(File(dir, "missing"), "missing")
        val zip = File(dir, "out.zip")
        val result = ZipArchiver.createZip(listOf(ZipArchiver.ZipSource(folder, "logs"), ZipArchiver.ZipSource(single, "c.txt"), missing), zip.path, null)
        // Two sources succeed and only the missing one fails, and its recorded cause is an
        // IOException.
        assertEquals(2, result.succeeded.size)
        assertEquals(listOf(missing), result.failed)
        assertTrue(result.getFailureCause(missing) is java.io.IOException)
        // Directory entries end in "/" and are dropped, so only file entries are compared. Files
        // in the folder keep their subpath under the given name; for example, sub/b.log becomes
        // logs/sub/b.log.
        val names = ZipFile(zip).use { z -> z.entries().toList().map { it.name }.filter { !it.endsWith("/") }.sorted() }
        assertEquals(listOf("c.txt", "logs/a.log", "logs/sub/b.log"), names)
    }

    @Test
    fun thumbnailsGiveImageBoundsAndSaveAVideoFrame() {
        val png = File(context.cacheDir, "img-${UUID.randomUUID()}.png")
        // Writes a real 40 by 30 PNG, so the bounds are read from an encoded file.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(listOf(40, 30), ThumbnailHelper.readFileBounds(png).toList())
        // A path that does not exist gives 0 by 0 instead of throwing.
        assertEquals(listOf(0, 0), ThumbnailHelper.readFileBounds(File(png.path + ".none")).toList())

        val video = Uri.fromFile(File(context.cacheDir, "v.mp4"))
        // Robolectric's retriever returns a frame only for a uri and time registered here. v.mp4
        // itself is never written.
        ShadowMediaMetadataRetriever.addFrame(context, video, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        val target = File(context.cacheDir, "thumb-${UUID.randomUUID()}.jpg")
        ThumbnailHelper.saveUriThumbnail(video, target.path)
        assertTrue(target.length() > 0)
    }

    @Test
    fun boundedQueueDropsTheOldestWhenFull() {
        // Capacity 2. Adding 1, 2 and 3 drops the 1 and leaves [2, 3]; removeFirst then returns 2
        // and leaves one element.
        val queue = BoundedQueue<Int>(2)
        (1..3).forEach { queue.add(it) }
        assertEquals(listOf(2, 3), queue.toList())
        assertEquals(2, queue.removeFirst())
        assertEquals(1, queue.size)
    }
}
