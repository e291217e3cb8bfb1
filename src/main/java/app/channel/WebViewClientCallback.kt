/*
 * Two WebViewClient subclasses that hold the WebViewClient pigeon API and override nothing.
 */
package app.channel

import android.webkit.WebViewClient

class WebViewClientCallback(val api: WebViewClientPigeonApi) : WebViewClient()

class CompatWebViewClientCallback(val api: WebViewClientPigeonApi) : WebViewClient()
