/*
 * Callback that dismisses a menu panel or opens a given menu.
 */
package menus;

public interface PresenterCallback {
    void dismissPanel(MenuModel menu, boolean allMenusAreClosing);

    boolean openMenu(MenuModel menu);
}
