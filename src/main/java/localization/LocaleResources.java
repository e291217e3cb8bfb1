/*
 * Turns locale strings into Locale objects and keeps a context for later use.
 */
package localization;

import android.content.Context;
import java.util.Locale;

public class LocaleResources {
    public final Context context;

    public LocaleResources(Context context) {
        this.context = context;
    }

    /** "fr", "en-US" and "en_US" alike. */
    public static Locale parseLocale(String locale) {
        // "en_US" becomes "en-US" before parsing, so both forms give the same Locale; a null
        // string throws.
        return Locale.forLanguageTag(locale.replace('_', '-'));
    }
}
