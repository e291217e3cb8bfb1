/*
 * Adds no behaviour; every constructor argument goes straight to the bridge superclass.
 */
package messaging;

import app.messenger.Codec;

public class FlutterApiCaller extends app.bridge.FlutterApiCaller {
    public FlutterApiCaller(Messenger messenger, String name, Codec codec, Object taskQueue, int kind) {
        super(messenger, name, codec, taskQueue, kind);
    }
}
