/*
 * An empty class with no fields or methods, so its instances differ only by identity.
 */
package app.registry

class ApiRegistry
