/*
 * An empty type whose instances carry no state.
 */
package app.camera

class CameraProviderHandle
