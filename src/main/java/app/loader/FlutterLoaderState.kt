/*
 * FlutterLoaderState holds the settings future. InitRunnable takes the state and context but uses
 * only the handler, posting the callback to it when run.
 */
package app.loader

import android.content.Context
import android.os.Handler
import app.engine.InitCallback
import java.util.concurrent.Future

class FlutterLoaderState(val settingsFuture: Future<FlutterSettings?>)

class FlutterSettings

/** Runs on the main thread once the settings are ready; reports completion on the caller's handler. */
class InitRunnable(state: FlutterLoaderState, context: Context, val handler: Handler, val callback: InitCallback) : Runnable {
    override fun run() {
        handler.post(callback)
    }
}
