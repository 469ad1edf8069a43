/*
 * Bundles the app context, thread settings and interop settings with fixed metadata, backend and
 * flag settings, and gives value equality over all of them. The hash and text forms also cover
 * image-source and platform-compat slots that are always null.
 */
package app.camera.config

import android.content.Context
import app.backend.BackendConfig
import app.metadata.MetadataConfig

class Config(
    val appContext: Context,
    val threadConfig: ThreadConfig,
    val cameraInteropConfig: CameraInteropConfig,
) {
    /**
     * Set at construction rather than passed in, so every Config carries the same metadata and
     * backend settings.
     */
    val cameraMetadataConfig: MetadataConfig = MetadataConfig(4)
    val cameraBackendConfig: BackendConfig = BackendConfig(28)
    val flags = Flags()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Config) return false
        return appContext == other.appContext && threadConfig == other.threadConfig &&
            cameraMetadataConfig == other.cameraMetadataConfig && cameraBackendConfig == other.cameraBackendConfig &&
            cameraInteropConfig == other.cameraInteropConfig && flags == other.flags
    }

    /**
     * The flags slot always adds the hash of false, whatever flags holds, so Configs that differ
     * only in flags hash alike while equals still tells them apart.
     */
    override fun hashCode(): Int {
        var result = appContext.hashCode()
        result = result * 31 + threadConfig.hashCode()
        result = result * 31 + cameraMetadataConfig.hashCode()
        result = result * 31 + cameraBackendConfig.hashCode()
        result = result * 31 + cameraInteropConfig.hashCode()
        // imageSources is always null
        result = result * 31
        // hash of flags
        result = result * 31 + false.hashCode()
        // platformApiCompat is always null
        result = result * 31
        return result
    }

    override fun toString(): String =
        "Config(appContext=$appContext, threadConfig=$threadConfig, cameraMetadataConfig=$cameraMetadataConfig" +
            ", cameraBackendConfig=$cameraBackendConfig, cameraInteropConfig=$cameraInteropConfig" +
            ", imageSources=null, flags=$flags, platformApiCompat=null)"
}
