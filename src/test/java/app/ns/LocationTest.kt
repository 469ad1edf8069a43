/*
 * Checks getCurrentPosition on the fim/location channel across permission states, location on or
 * off, and the timing of fixes. The shadow LocationManager enables providers, sets last known
 * fixes and injects new ones. Permission dialogs are answered through DartSide's grants and
 * answerDialogs, or left open on purpose. Idling the main looper for several seconds advances
 * Robolectric's clock past the handler's time limits. The last test covers openUrl and whether an
 * app resolves the link.
 */
package app.ns

import android.Manifest
import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    /**
     * The manager is looked up on each use, so it always belongs to the current test's
     * application.
     */
    private val manager get() = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)

    /**
     * Each fix is stamped with the current time, so the handler can treat it as recent.
     */
    private fun fix(provider: String, lat: Double, lng: Double) = Location(provider).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
    }

    /**
     * Takes a nullable reply so it can wrap a send function's result directly. A null or Ok reply
     * makes the cast throw.
     */
    private fun code(reply: DartSide.Reply?) = (reply as DartSide.Reply.Err).code

    @Test
    fun firstFixAfterThePermissionDialogAnswersOnceAndEndsTheRequest() {
        shadowOf(manager).setLocationEnabled(true)
        val dart = DartSide()
        dart.grants.add(Manifest.permission.ACCESS_FINE_LOCATION)
        // The first answerDialogs clears the dialog the launch opened. The next one then answers
        // the location request with fine location granted.
        dart.answerDialogs()
        val reply = dart.send("fim/location", "getCurrentPosition")
        dart.answerDialogs()
        dart.idle()
        // With permission granted but no fix yet, the request stays open, and a second request
        // made meanwhile fails with busy.
        assertNull(reply())
        assertEquals("busy", code(dart.call("fim/location", "getCurrentPosition")))
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.23, 121.47))
        // await idles until the injected fix answers the parked request. The result carries the
        // coordinates, precise accuracy because fine location is granted, and a fixed title. No
        // update listener is left registered afterwards.
        val position = (dart.await(reply) as DartSide.Reply.Ok).value as Map<*, *>
        assertEquals(31.23, position["lat"])
        assertEquals(121.47, position["lng"])
        assertEquals("precise", position["accuracy"])
        assertEquals("我的位置", position["title"])
        assertTrue(shadowOf(manager).locationUpdateListeners.isEmpty())
        // The next call takes the fresh fix the manager now holds, without listening.
        assertEquals(31.23, ((dart.call("fim/location", "getCurrentPosition") as DartSide.Reply.Ok).value as Map<*, *>)["lat"])
    }

    @Test
    fun noFixInTimeTimesOutAndLocationOffFailsAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setLocationEnabled(true)
        val dart = DartSide()
        val reply = dart.send("fim/location", "getCurrentPosition")
        // Fifteen seconds of looper time without a fix ends the request with timeout and
        // unregisters its listener.
        dart.idle(Duration.ofSeconds(15))
        assertEquals("timeout", code(reply()))
        assertTrue(shadowOf(manager).locationUpdateListeners.isEmpty())
        // With coarse location only, no fix in time means the precise one is not allowed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // With only coarse location and the network provider on, the same wait ends with
        // approximate instead of timeout.
        val coarse = dart.send("fim/location", "getCurrentPosition")
        dart.idle(Duration.ofSeconds(15))
        assertEquals("approximate", code(coarse()))
        // With location off, the call fails at once with location_off. In this state
        // openAppSettings starts the location source settings page.
        shadowOf(manager).setLocationEnabled(false)
        assertEquals("location_off", code(dart.call("fim/location", "getCurrentPosition")))
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/location", "openAppSettings"))
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dart.activity).nextStartedActivity.action)
    }

    @Test
    fun deniedPermissionFailsAndAskingAgainIsNotTried() {
        shadowOf(manager).setLocationEnabled(true)
        val dart = DartSide()
        // With nothing granted, the first call opens the dialog, and DartSide denies it because
        // grants is empty.
        assertEquals("denied", code(dart.call("fim/location", "getCurrentPosition")))
        // Asked once and no rationale to show: the answer comes at once, with no dialog.
        assertEquals("denied", code(dart.send("fim/location", "getCurrentPosition")()))
        // The second request answered without starting any dialog.
        assertNull(shadowOf(dart.activity).nextStartedActivityForResult)
    }

    @Test
    fun permissionGrantedInSettingsResumesTheParkedRequest() {
        shadowOf(manager).setLocationEnabled(true)
        // A last known network fix exists. Once coarse permission appears, the parked request
        // answers from it with approximate accuracy.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4))
        val dart = DartSide()
        dart.answerDialogs() // the notification permission dialog of the first resume
        // The request opens a permission dialog that is never answered, so the request parks.
        val reply = dart.send("fim/location", "getCurrentPosition")
        dart.idle()
        assertNull(reply())
        // The user leaves the dialog for the settings page and grants coarse location there.
        dart.controller.pause()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        dart.controller.resume()
        val position = (dart.await(reply) as DartSide.Reply.Ok).value as Map<*, *>
        assertEquals(39.9, position["lat"])
        assertEquals("approximate", position["accuracy"])
    }

    @Test
    fun unansweredPermissionDialogGivesUpAfterEightSeconds() {
        shadowOf(manager).setLocationEnabled(true)
        val dart = DartSide()
        dart.answerDialogs()
        val reply = dart.send("fim/location", "getCurrentPosition")
        // After 7 seconds the unanswered dialog still holds the request. Two more seconds pass the
        // 8 second limit, and it ends with denied.
        dart.idle(Duration.ofSeconds(7))
        assertNull(reply())
        dart.idle(Duration.ofSeconds(2))
        assertEquals("denied", code(reply()))
    }

    @Test
    fun openUrlAnswersWhetherAnAppOpenedIt() {
        val dart = DartSide()
        // openUrl answers false for an empty url and for a url no activity resolves. After a
        // resolver is registered, it answers true and starts a VIEW of that url.
        assertEquals(DartSide.Reply.Ok(false), dart.call("fim/location", "openUrl", mapOf("url" to "")))
        assertEquals(DartSide.Reply.Ok(false), dart.call("fim/location", "openUrl", mapOf("url" to "https://map.example/p")))
        shadowOf(dart.activity.packageManager).addResolveInfoForIntent(
            android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://map.example/p")),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
            },
        )
        assertEquals(DartSide.Reply.Ok(true), dart.call("fim/location", "openUrl", mapOf("url" to "https://map.example/p")))
        assertEquals("https://map.example/p", shadowOf(dart.activity).nextStartedActivity.dataString)
    }
}
