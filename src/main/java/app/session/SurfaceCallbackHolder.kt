/*
 * Wraps one capture-session state callback in a holder object.
 */
package app.session

import android.hardware.camera2.CameraCaptureSession

class SurfaceCallbackHolder(val callback: CameraCaptureSession.StateCallback)
