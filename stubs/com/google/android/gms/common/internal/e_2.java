// Stand-in for a GMS interface with no member its callers use.
package com.google.android.gms.common.internal;

public interface e_2 {
}
