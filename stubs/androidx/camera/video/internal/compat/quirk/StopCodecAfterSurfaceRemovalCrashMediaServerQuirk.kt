// Stands in for the CameraX quirk marker of devices whose media server crashes unless the codec is stopped.
package androidx.camera.video.internal.compat.quirk

class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
