/*
 * One shared instance; all of its behaviour comes from PigeonCodec.
 */
package channels;

import app.messages.PigeonCodec;

/** Method calls and their envelopes with the standard values. */
public final class DefaultCodec extends PigeonCodec {
    public static final DefaultCodec INSTANCE = new DefaultCodec();
}
