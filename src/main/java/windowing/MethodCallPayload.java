/*
 * Pairs a toolbar, wrapped once at construction, with the window callback it reports to.
 */
package windowing;

import android.view.Window;
import android.widget.Toolbar;

/** The toolbar action bar's state: its toolbar and the window callback. */
public class MethodCallPayload {
    public final ToolbarWrapper toolbarWrapper;
    public final Window.Callback windowCallback;

    public MethodCallPayload(Toolbar toolbar, Window.Callback windowCallback) {
        // Each payload gets its own wrapper; callers reach the toolbar as toolbarWrapper.toolbar.
        this.toolbarWrapper = new ToolbarWrapper(toolbar);
        this.windowCallback = windowCallback;
    }

    public static class ToolbarWrapper {
        public final Toolbar toolbar;

        ToolbarWrapper(Toolbar toolbar) {
            this.toolbar = toolbar;
        }
    }
}
