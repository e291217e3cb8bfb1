/*
 * Reads child views by index, the item count, the available space, and each child's top and
 * bottom.
 */
package layout;

import android.view.View;

public interface BoundsCallback {
    View findViewById(int index);

    int getItemCount();

    int getAvailableSpace();

    int computeTop(View child);

    int computeBottom(View child);
}
