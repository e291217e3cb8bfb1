/*
 * Plain holders: the barcode channel's session, which can be swapped or cleared, an empty request
 * marker, and one capture callback.
 */
package app.notify

import android.hardware.camera2.CameraCaptureSession
import app.messenger.SessionRef

/** The barcode event channel's current event-sink session, if any. */
class ChannelHolder(var session: SessionRef?)

class ServiceRequest

class CaptureCallbackHolder(val callback: CameraCaptureSession.CaptureCallback)
