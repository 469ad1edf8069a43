/*
 * Identifies a camera by a non-empty list of ID strings plus an optional CompatId, and compares
 * identifiers by value over both fields. The constructor rejects an empty list, internalId also
 * requires exactly one entry, and toString joins the IDs with commas.
 */
package app.bridge

import app.capture.CompatId
import app.checks.Requirements
import app.collections.CollectionUtil
import com.netease.nimlib.avsignalling.handler.HandlerUtils
import java.util.ArrayList

class CameraIdentifier(val cameraIds: ArrayList<String>, val compatId: CompatId?) {

    /**
     * The only camera ID; fails unless exactly one ID is set.
     */
    val internalId: String
        get() {
            // The check runs on each read rather than in init, so identifiers with several IDs can
            // still be built and only this accessor fails on them.
            Requirements.checkState(
                "getInternalId() is only available for single-camera identifiers.",
                cameraIds.size == 1,
            )
            return CollectionUtil.singleItem(cameraIds) as String
        }

    init {
        Requirements.checkArgument("Camera ID set cannot be empty.", cameraIds.isNotEmpty())
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o is CameraIdentifier) {
            val that = o
            return cameraIds == that.cameraIds && compatId == that.compatId
        }

        return false
    }

    override fun hashCode(): Int {
        // The hash mixes both fields that equals compares, so equal identifiers hash alike; a null
        // compatId contributes 0.
        return 31 * cameraIds.hashCode() + (compatId?.hashCode() ?: 0)
    }

    override fun toString(): String {
        val builder = StringBuilder("CameraIdentifier{cameraIds=")
            .append(CollectionUtil.join(cameraIds, ",", null, null, null, 62))
        var compatIdsSuffix = ""
        if (compatId != null) {
            compatIdsSuffix = ", compatId=$compatId"
        }
        return HandlerUtils.appendWithChar(builder, compatIdsSuffix, '}')
    }
}
