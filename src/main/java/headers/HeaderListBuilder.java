/*
 * Collects header names and values in one list, so even indexes hold names and odd indexes hold
 * their values.
 */
package headers;

import java.util.ArrayList;

public class HeaderListBuilder {
    /** Alternating names and values. */
    public final ArrayList<String> entries = new ArrayList<>();
}
