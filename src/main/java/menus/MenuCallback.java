/*
 * Callback for choosing a menu item and for toggling a menu's panel.
 */
package menus;

import android.view.MenuItem;

public interface MenuCallback {
    boolean onMenuItemSelected(MenuModel menu, MenuItem item);

    void togglePanel(MenuModel menu);
}
