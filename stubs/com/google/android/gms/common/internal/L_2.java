// Stand-in for a GMS non-null precondition.
package com.google.android.gms.common.internal;

public final class L_2 {
    public static <T> T h(T reference) {
        return Preconditions.checkNotNull(reference);
    }
}
