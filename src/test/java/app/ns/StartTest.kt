/*
 * Checks what starting the activity through the DartSide helper sets up, and the fim/photo methods
 * that open settings pages, links and local files. The first test expects exactly eight method
 * channels, one enqueued background work item that needs a connected network, and the SDK
 * initialised with its app key. It then starts a second helper to show the enqueued work is kept.
 * The other tests read the activity shadow's started intents after each call.
 */
package app.ns

import android.content.Intent
import android.provider.Settings
import com.netease.nimlib.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startRegistersChannelsKeepsBackgroundWorkAndStartsSdk() {
        val dart = DartSide()
        assertEquals(
            setOf("fim/photo", "fim/location", "fim/video", "fim/update_install", "fim/notify_stack", "fim/chatting", "fim/keep_alive", "fim/device"),
            dart.activity.flutterEngine!!.dartExecutor.channels(),
        )
        val work = C2.r_2.d(dart.activity).getWork()!!
        assertEquals(B2.C_2.CONNECTED, work.spec.j.requiredNetworkType)
        assertEquals(0L, work.spec.g)
        assertTrue(SdkConfig.isInitialized())
        assertEquals("local-app-key", SdkConfig.getAppKey())
        // Starting again should find the same work object, compared by identity.
        DartSide()
        assertSame("KEEP leaves the enqueued work", work, C2.r_2.d(dart.activity).getWork())
    }

    @Test
    fun settingsPagesUrlsAndFilesDir() {
        val dart = DartSide()
        val shadow = shadowOf(dart.activity)
        assertEquals(DartSide.Reply.Ok(dart.activity.filesDir.absolutePath), dart.call("fim/photo", "appFilesDir"))
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/photo", "openAppSettings"))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.nextStartedActivity.action)
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/photo", "openNotificationSettings"))
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadow.nextStartedActivity.action)
        // An empty argument map has no url, which answers the missing error code.
        assertEquals("missing", (dart.call("fim/photo", "openExternalUrl", mapOf<String, Any>()) as DartSide.Reply.Err).code)
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/photo", "openExternalUrl", mapOf("url" to "https://example.org/a")))
        assertEquals("https://example.org/a", shadow.nextStartedActivity.dataString)
    }

    @Test
    fun openLocalFileSharesOnlyTheAppsOwnFilesThroughTheFileProvider() {
        val dart = DartSide()
        // A file under the cache directory, which the file provider is expected to expose under
        // its cache path segment.
        val file = File(dart.activity.cacheDir, "docs/report.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }
        assertEquals(DartSide.Reply.Ok(true), dart.call("fim/photo", "openLocalFile", mapOf("path" to file.path)))
        val chooser = shadowOf(dart.activity).nextStartedActivity
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The content URI uses the app.ns.fileprovider authority and the cache root, and the view
        // intent's type is expected to be application/pdf.
        assertEquals("content://app.ns.fileprovider/cache/docs/report.pdf", view.dataString)
        assertEquals("application/pdf", view.type)
        assertEquals("pdf", dart.activity.contentResolver.openInputStream(view.data!!)!!.reader().readText())
        // createTempFile puts the file in the system temp directory, outside the app's
        // directories, so it is refused with missing.
        val outside = File.createTempFile("outside", ".pdf").apply { writeText("pdf") }
        assertEquals("missing", (dart.call("fim/photo", "openLocalFile", mapOf("path" to outside.path)) as DartSide.Reply.Err).code)
    }
}
