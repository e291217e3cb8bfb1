/*
 * A single boolean flag, set at construction and changeable later.
 */
package flags

class FlagState(var enabled: Boolean)
