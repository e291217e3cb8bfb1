/*
 * Two single-method interfaces: one yields a provider value, the other accepts a provider.
 */
package providers

fun interface ProviderHolder {
    fun get(): Any?
}

fun interface ProviderInjectable {
    fun injectProvider(provider: ProviderHolder)
}
