/*
 * createFontConfig lists the content providers for the emoji font action, keeps the first one from
 * a system app, and wraps a FontLoader around its font request. toFuture lets callback-style code
 * produce a PendingFuture by giving the resolver a CompleterHolder over a new ChainedFuture.
 */
package app.helpers

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.provider.FontRequest
import app.completer.CompleterHolder
import app.concurrent.PendingFuture
import app.fonts.FontLoader
import app.futures.ChainedFuture

class FontConfig(val loader: FontLoader)

fun interface Resolver {
    fun attachCompleter(completer: CompleterHolder)
}

object AppLog {
    /** The emoji font of the first system app that provides one; null when there is none. */
    fun createFontConfig(context: Context): FontConfig? {
        // Flags 0, so every matching provider is listed before the system-app filter applies.
        val provider = context.packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .map { it.providerInfo }.firstOrNull { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 } ?: return null
        // Authority and package come from the chosen provider; the query string is fixed.
        return FontConfig(FontLoader(context, FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font")))
    }

    /** A future that the resolver completes through the completer it is given. */
    fun toFuture(resolver: Resolver): PendingFuture<*> = ChainedFuture().also { resolver.attachCompleter(CompleterHolder(it)) }
}
