/*
 * An empty class with no state or behaviour, so its instances differ only by identity.
 */
package app.plugin

class ResourceKey
