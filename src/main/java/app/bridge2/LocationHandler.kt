/*
 * Answers location requests arriving on the "fim/location" channel. It checks the system location
 * switch, then answers from the newest cached fix if that fix is under ten minutes old. Otherwise
 * it registers a SingleLocationListener for each usable provider on the main looper and posts a
 * LocationTimeoutTask after 14 seconds. While a fresh fix is awaited, the reply is held in
 * resultCallback. finishWithError uses the finished flag so that only its first call acts, cancels
 * everything posted on handler, and unregisters listeners. sendLocation reverse-geocodes on a
 * worker thread and replies on the UI thread.
 */
package app.bridge2

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.bridge.CallbackDispatcher
import app.ns.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

class LocationHandler(
    @JvmField val activity: MainActivity,
    messenger: BinaryMessenger
) {
    /**
     * Set only by fetchLocation once an active request starts, and taken and nulled by
     * finishWithError before it replies.
     */
    var resultCallback: MethodChannel.Result? = null
    // pendingResult is the reply parked while the permission prompt is up; activeListener is set
    // while a fix is awaited.
    @JvmField var pendingResult: MethodChannel.Result? = null
    /**
     * Stores no value of its own and always returns resultCallback's current value.
     */
    val activeListener get() = resultCallback
    /**
     * Holds every listener created in fetchLocation, including one whose registration threw, so
     * removeListeners can unregister all of them.
     */
    val listeners = ArrayList<LocationListener>()
    @JvmField var timeoutTask: LocationTimeoutTask? = null
    /**
     * removeCallbacksAndMessages(null) on this handler clears everything posted to it, not only
     * the timeout.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * Reset to false at the start of each active request, so finishWithError acts at most once per
     * request.
     */
    val finished = AtomicBoolean(false)

    companion object {
        // 检查系统定位开关是否打开：API 28 起读取总开关，更早版本看 GPS / 网络定位提供者是否启用。
        @JvmStatic
        fun isLocationServiceOn(manager: LocationManager): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                manager.isLocationEnabled
            } else {
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            }
        }

        // Same result as isLocationServiceOn.
        @JvmStatic
        fun isLocationEnabled(manager: LocationManager) = isLocationServiceOn(manager)
    }

    init {
        // Every call on the channel goes to CallbackDispatcher with this handler and the number
        // 11.
        MethodChannel(messenger, "fim/location").setMethodCallHandler(CallbackDispatcher(this, 11))
    }

    /**
     * Same as fetchLocation.
     */
    fun locate(result: MethodChannel.Result) = fetchLocation(result)

    fun fetchLocation(result: MethodChannel.Result) {
        val manager = activity.getSystemService(android.location.LocationManager::class.java)
        // A missing LocationManager gets the same location_off reply as a disabled switch.
        if (manager == null || !isLocationServiceOn(manager)) {
            result.error("location_off", "系统定位开关未打开，请在系统设置中开启定位", null)
            return
        }
        var best: android.location.Location? = null
        // A later provider replaces best only when its fix is strictly newer, so on equal times
        // GPS beats network, and network beats passive.
        for (provider in listOf(android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER, android.location.LocationManager.PASSIVE_PROVIDER)) {
            // A missing permission throws SecurityException, and that provider is then skipped
            // instead of failing the call.
            val loc = try { manager.getLastKnownLocation(provider) } catch (_: SecurityException) { null }
            if (loc != null && (best == null || loc.time > best!!.time)) {
                best = loc
            }
        }
        if (best != null) {
            val age = System.currentTimeMillis() - best.time
            // For example, a fix 11 minutes old has an age of 660000 ms, which is more than
            // 600000, so it is dropped; a negative age (fix stamped ahead of the clock) is dropped
            // too.
            if (age < 0 || age > 10 * 60 * 1000L) best = null
        }
        // A cached hit replies directly, without touching resultCallback, finished or handler.
        if (best != null) { sendLocation(result, best); return }
        // 无可用缓存时主动请求定位
        val fine = hasFinePermission()
        val providers = ArrayList<String>()
        // GPS is tried only with fine permission, while network is tried on its enabled flag
        // alone.
        if (fine && manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) providers.add(android.location.LocationManager.GPS_PROVIDER)
        if (manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) providers.add(android.location.LocationManager.NETWORK_PROVIDER)
        if (providers.isEmpty()) {
            // This replies straight to result because resultCallback is not yet set, so
            // finishWithError would send nothing.
            result.error("unavailable", "定位服务不可用，请在系统设置中开启定位", null)
            return
        }
        resultCallback = result
        // This must be reset, or a flag left true by an earlier request would make finishWithError
        // return without replying.
        finished.set(false)
        // This clears any earlier timeout before the new one is armed.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(LocationTimeoutTask(this, 0), 14000)
        var started = false
        for (p in providers) {
            try {
                val listener = app.bridge2.SingleLocationListener(this)
                // Added before registering, so a listener whose request throws is still removed
                // later.
                listeners.add(listener)
                // Updates come at most every 1000 ms with no minimum distance, on the main looper,
                // the same thread as the timeout.
                manager.requestLocationUpdates(p, 1000L, 0f, listener, Looper.getMainLooper())
                started = true
            } catch (_: SecurityException) {
            } catch (_: IllegalArgumentException) {
            }
        }
        if (!started) {
            // Reached only when every provider threw; this also cancels the timeout posted above.
            finishWithError("unavailable", "定位服务不可用，请在系统设置中开启定位")
        }
    }

    /**
     * Leaves finished and resultCallback alone, so callers handle their own cleanup.
     */
    fun sendLocation(result: MethodChannel.Result, location: android.location.Location) {
        val ctx = activity
        // Geocoder lookups block, so they run off the UI thread.
        Thread {
            val geo = try {
                val lat = location.getLatitude()
                val lng = location.getLongitude()
                if (!android.location.Geocoder.isPresent()) {
                    Pair("我的位置", "")
                } else {
                    val addrs = android.location.Geocoder(ctx, java.util.Locale.getDefault()).getFromLocation(lat, lng, 1)
                    val addr = if (addrs == null) null else addrs.firstOrNull()
                    if (addr != null) {
                        // Takes the first non-blank field in this order; for example, a null
                        // featureName and a blank thoroughfare give subLocality.
                        val name = arrayOf(addr.featureName, addr.thoroughfare, addr.subLocality, addr.locality, addr.adminArea).firstOrNull { it != null && !it.isBlank() } ?: "我的位置"
                        val address = addr.getAddressLine(0)?.let { it.trim() } ?: ""
                        Pair(
                            name.take(120),
                            address.take(255)
                        )
                    } else {
                        Pair("我的位置", "")
                    }
                }
            } catch (e: Exception) {
                Pair("我的位置", "")
            }
            val title = geo.first
            val address = geo.second
            // 通知精度级别，让 Flutter 区分精确/模糊/拒绝
            val fine = hasFinePermission()
            val coarse = ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val accuracy = when {
                fine -> "precise"
                coarse -> "approximate"
                else -> "denied"
            }
            // The reply map always has the keys lat, lng, title, address and accuracy.
            ctx.runOnUiThread { result.success(mapOf(Pair("lat", location.getLatitude()), Pair("lng", location.getLongitude()), Pair("title", title), Pair("address", address), Pair("accuracy", accuracy))) }
        }.start()
    }

    fun finishWithError(code: String, message: String) {
        // A later call, such as a timeout after a failure, returns here without doing anything.
        if (!finished.compareAndSet(false, true)) return
        handler.removeCallbacksAndMessages(null)
        removeListeners()
        val r = resultCallback
        // Cleared before the reply so this Result cannot be answered twice from here.
        resultCallback = null
        r?.error(code, message, null)
    }

    fun hasFinePermission(): Boolean =
        activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * True with either fine or coarse permission.
     */
    fun hasAnyLocationPermission(): Boolean =
        hasFinePermission() ||
                activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Both of these aliases return hasAnyLocationPermission.
     */
    fun hasPermission() = hasAnyLocationPermission()

    fun hasLocationPermission() = hasAnyLocationPermission()

    fun removeListeners() {
        val manager = activity.getSystemService(android.location.LocationManager::class.java)
        // The loop runs over a copy, and the shared list is emptied first; a failing removeUpdates
        // is swallowed, so the remaining listeners are still removed.
        val list = ArrayList(listeners)
        listeners.clear()
        for (listener in list) {
            try {
                manager?.removeUpdates(listener)
            } catch (_: Exception) {
            }
        }
    }
}
