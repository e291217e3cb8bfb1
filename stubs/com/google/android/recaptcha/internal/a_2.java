// Stand-in for a reCAPTCHA internal call whose work can't be told from its callers: the plainest one, it does nothing.
package com.google.android.recaptcha.internal;

public final class a_2 {
    public static void q(Object value) {
    }
}
