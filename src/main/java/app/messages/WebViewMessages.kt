/*
 * Packs a web resource error's four values into one list, always in the order client, view,
 * request, error.
 */
package app.messages

import android.webkit.WebResourceRequest
import android.webkit.WebView

object WebViewMessages {
    fun errorArgs(client: Any, view: WebView, request: WebResourceRequest, error: Any): List<Any?> = listOf(client, view, request, error)
}
