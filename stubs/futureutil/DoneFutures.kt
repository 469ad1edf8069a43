// Stand-in for CameraX's Futures.immediateFuture(null) (renamed): a future already done with null.
package futureutil

import pending.PendingFuture

object DoneFutures {
    @JvmField
    val EMPTY: PendingFuture = PendingFuture().also { it.complete(null, null) }
}
