package app.bridge2

import android.location.Location
import android.location.LocationListener

/**
 * One provider's listener for a request of [LocationHandler]. The first fix from any provider
 * answers the request; later fixes and the timeout find it finished.
 */
class SingleLocationListener(val locator: LocationHandler) : LocationListener {
    override fun onLocationChanged(location: Location) {
        // Same single-reply guard as finishWithError.
        if (!locator.finished.compareAndSet(false, true)) return
        locator.handler.removeCallbacksAndMessages(null)
        locator.removeListeners()
        val result = locator.resultCallback ?: return
        locator.resultCallback = null
        locator.sendLocation(result, location)
    }
}
