/*
 * Checks VersionComparator's segment-by-segment comparison and suffix stripping, and DeviceUtils's
 * Samsung M55 match, setting the device fields through Robolectric's ShadowBuild.
 */
package app.bridge3

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceHelpersTest {
    @Test
    fun versionsCompareSegmentBySegmentIgnoringSuffixes() {
        assertTrue(VersionComparator.isNewerThan("1.10.0", "1.9.9"))
        // 1.2 does not count as newer than 1.2.0.
        assertFalse(VersionComparator.isNewerThan("1.2", "1.2.0"))
        assertEquals(listOf(2, 0, 1), VersionComparator.parseVersion("2.0.1-beta+7"))
        assertEquals(listOf(0), VersionComparator.parseVersion("+5"))
    }

    @Test
    fun samsungM55IsMatchedByBrandAndDevice() {
        // With the manufacturer unknown and the brand in capitals, the match must rest on brand
        // and device.
        ShadowBuild.setManufacturer("unknown")
        ShadowBuild.setBrand("SAMSUNG")
        ShadowBuild.setDevice("m55xq")
        assertTrue(DeviceUtils.isSamsungM55())
        ShadowBuild.setDevice("m54")
        assertFalse(DeviceUtils.isSamsungM55())
    }
}
