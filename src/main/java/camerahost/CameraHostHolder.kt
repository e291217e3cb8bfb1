/*
 * Pairs the camera instance registry with the messenger, both fixed at construction.
 */
package camerahost

import app.channel.InstanceRegistry

class CameraHostHolder(val instanceManager: InstanceRegistry, val messenger: V5.BinaryMessenger)
