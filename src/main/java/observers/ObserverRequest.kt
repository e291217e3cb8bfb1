/*
 * An observer that records the host API it is bound to.
 */
package observers

import observerapi.ObserverApi

class ObserverRequest {
    var hostApi: ObserverApi? = null
}
