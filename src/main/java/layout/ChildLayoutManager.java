/*
 * Reads a parent's children and its vertical paddings, and tracks the parent's height through a
 * layout-change listener registered at construction.
 */
package layout;

import android.view.View;
import android.view.ViewGroup;

/** Lays out the children of a parent; extent is the parent's laid-out height. */
public class ChildLayoutManager {
    private final ViewGroup parent;
    public int extent;

    public ChildLayoutManager(ViewGroup parent) {
        this.parent = parent;
        // Stays 0 until the first layout; for top 100 and bottom 900 it becomes 800.
        parent.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> extent = bottom - top);
    }

    public View childAt(int index) {
        // An index out of range gives null rather than throwing.
        return parent.getChildAt(index);
    }

    public int startPadding() {
        return parent.getPaddingTop();
    }

    public int endPadding() {
        return parent.getPaddingBottom();
    }
}
