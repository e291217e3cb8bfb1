/*
 * Takes a named analytics event with its parameters in a Bundle.
 */
package analytics;

import android.os.Bundle;

public interface AnalyticsEventListener {
    void recordAnalyticsEvent(String name, Bundle params);
}
