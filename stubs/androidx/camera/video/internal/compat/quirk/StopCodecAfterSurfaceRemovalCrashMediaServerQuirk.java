// Stand-in for CameraX camera-video's StopCodecAfterSurfaceRemovalCrashMediaServerQuirk (CameraX is
// not served here): a device quirk, present in AppBootstrap.instance only when the quirk settings
// force it on.
package androidx.camera.video.internal.compat.quirk;

public final class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk {
}
