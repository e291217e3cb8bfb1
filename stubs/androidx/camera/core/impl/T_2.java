// Stand-in for CameraX Config.OptionPriority; no constant is named by its callers.
package androidx.camera.core.impl;

public enum T_2 {
}
