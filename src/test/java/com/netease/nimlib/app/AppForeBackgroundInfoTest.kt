package com.netease.nimlib.app

import android.os.Parcel
import android.os.SystemClock
import app.ns.DartSide
import com.netease.nimlib.app.model.AppForeBackgroundInfo
import com.netease.nimlib.biz.BizManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class AppForeBackgroundInfoTest {
    @Test
    fun switchTimeFollowsTheServerClockOnceSyncedAndSurvivesAParcel() {
        DartSide()
        val now = SystemClock.elapsedRealtime()
        val info = AppForeBackgroundInfo(now - 1_000, false)
        info.updateTime(false)
        assertTrue(abs(System.currentTimeMillis() - 1_000 - info.time) < 50)

        // The link answers with a server time an hour ahead of this device.
        val server = System.currentTimeMillis() + 3_600_000
        BizManager.getInstance().timeSync.onServerTime(server, now, now)
        info.updateTime(true)
        assertTrue(abs(server - 1_000 - info.time) < 50)

        val parcel = Parcel.obtain()
        info.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(info, AppForeBackgroundInfo.CREATOR.createFromParcel(parcel))
        // The clock is shared: put it back in step with this device for the tests that follow.
        val later = SystemClock.elapsedRealtime()
        BizManager.getInstance().timeSync.onServerTime(System.currentTimeMillis(), later, later)
    }
}
