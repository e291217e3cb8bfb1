/*
 * Pairs a physical key code with its logical key code.
 */
package app.keyboard

class KeyPair(val physicalKey: Long, val logicalKey: Long)
