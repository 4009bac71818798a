/*
 * Event with the menu's new state: true after expanding, false after collapsing, fixed at
 * construction.
 */
package com.oz.mobile.ui.components.floatingactionbutton;

public class OZToggleFloatingActionMenu {

    private boolean menuExpanded;

    public OZToggleFloatingActionMenu(boolean menuExpanded) {
        this.menuExpanded = menuExpanded;
    }

    public boolean isMenuExpanded() {
        return menuExpanded;
    }
}
