/*
 * An immutable pair of integer width and height.
 */
package geometry

class Dimensions(val width: Int, val height: Int)
