/*
 * An empty class with no fields or methods.
 */
package camera;

public class CameraHost {
}
