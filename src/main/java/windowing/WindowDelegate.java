/*
 * Closes a menu panel by calling onPanelClosed with feature id 108 on whatever callback the window
 * holds at that moment.
 */
package windowing;

import android.view.Window;
import menus.MenuModel;

public class WindowDelegate {
    public final Window window;

    public WindowDelegate(Window window) {
        this.window = window;
    }

    public void closePanel(MenuModel menu) {
        window.getCallback().onPanelClosed(108, menu);
    }
}
