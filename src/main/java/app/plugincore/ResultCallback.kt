/*
 * Gives CompleterHolder a second name; both names denote the same type.
 */
package app.plugincore

typealias ResultCallback = app.concurrent.CompleterHolder
