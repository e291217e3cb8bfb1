/*
 * Abstract Android Menu type that adds nothing to the Menu interface.
 */
package menus;

import android.view.Menu;

public abstract class MenuModel implements Menu {
}
