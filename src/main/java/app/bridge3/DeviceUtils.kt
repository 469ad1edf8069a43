/*
 * Reads the Build manufacturer, brand and device name, each compared case-insensitively, to
 * recognise a single device model.
 */
package app.bridge3

import android.os.Build

object DeviceUtils {
    /**
     * True on Samsung devices (matched by manufacturer or brand) whose device name is "m55xq".
     */
    @JvmStatic
    fun isSamsungM55(): Boolean =
        (Build.MANUFACTURER.equals("Samsung", ignoreCase = true) ||
            Build.BRAND.equals("Samsung", ignoreCase = true)) &&
            Build.DEVICE.equals("m55xq", ignoreCase = true)
}
