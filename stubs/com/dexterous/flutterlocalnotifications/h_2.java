// Stand-in for the flutter_local_notifications permission request listener.
package com.dexterous.flutterlocalnotifications;

public interface h_2 {
    void K(boolean granted);

    void U();
}
