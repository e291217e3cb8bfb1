/*
 * Sources of a consent value; code works from the ordinal, so API gives '0' + 3, the character
 * '3'.
 */
package measurement;

public enum ConsentSource {
    UNSET, MANIFEST, INITIALIZATION, API, TCF;

    /** '0' for UNSET, then one digit per source in declaration order. */
    public static char code(ConsentSource source) {
        return (char) ('0' + source.ordinal());
    }
}
