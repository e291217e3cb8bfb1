package app.holder

import app.messenger.BinaryMessenger
import app.messenger.Codec

/** An event channel: where its events are sent and how they are encoded. */
class CameraHostHolder(val messenger: BinaryMessenger, val codec: Codec, val channelName: String)
