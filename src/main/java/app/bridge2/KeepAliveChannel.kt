package app.bridge2

import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import app.bridge.CallbackDispatcher
import app.ns.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * Tells the Dart side whether the system may stop the app in the background, and opens the pages
 * that exempt it. Registers its handler on the channel named "fim/keep_alive".
 */
class KeepAliveChannel(val activity: MainActivity, messenger: BinaryMessenger) {
    init {
        MethodChannel(messenger, "fim/keep_alive").setMethodCallHandler(CallbackDispatcher(this, 10))
    }

    // What the battery-exemption and exact-alarm pages grant. Below API 23 there are no battery
    // optimizations, and below API 31 exact alarms need no grant.
    fun getBatteryStatus(): Map<String, Boolean> {
        val power = activity.getSystemService(PowerManager::class.java)
        val alarms = activity.getSystemService(AlarmManager::class.java)
        return mapOf(
            "ignoring_battery_optimizations" to (Build.VERSION.SDK_INT < 23 || power?.isIgnoringBatteryOptimizations(activity.packageName) == true),
            "can_schedule_exact_alarms" to (Build.VERSION.SDK_INT < 31 || alarms?.canScheduleExactAlarms() == true),
        )
    }

    // Asks the user to exempt this app from battery optimizations (API 23+); below that there is none.
    fun openBatterySettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.startActivity(
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${activity.packageName}")),
            )
        }
    }
}
