package layout;

import android.view.View;
import android.view.ViewGroup;

/** Lays out the children of a parent; extent is the parent's laid-out width. */
public class ChildLayoutManager {
    private final ViewGroup parent;
    public int extent;

    public ChildLayoutManager(ViewGroup parent) {
        this.parent = parent;
    }

    public View childAt(int index) {
        return parent.getChildAt(index);
    }

    public int startPadding() {
        return parent.getPaddingLeft();
    }

    public int endPadding() {
        return parent.getPaddingRight();
    }
}
