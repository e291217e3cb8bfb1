/*
 * Empty marker interface.
 */
package sources

interface EventSource
