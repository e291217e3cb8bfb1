/*
 * serviced starts false, and decline is the only code that sets it, never back to false.
 */
package app.surface

/** A request for a surface; declining it services it. */
class VideoSurfaceRequest {
    private var serviced = false

    fun isServiced() = serviced

    fun decline() {
        serviced = true
    }
}
