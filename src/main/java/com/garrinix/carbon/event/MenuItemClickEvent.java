/*
 * Immutable event carrying the menu item that was clicked, typed by the menu model in use.
 */
package com.garrinix.carbon.event;

import com.garrinix.carbon.network.model.CarbonMenuInterface;

public final class MenuItemClickEvent<M extends CarbonMenuInterface> {

    private final M menuItem;

    public MenuItemClickEvent(M menuItem) {
        this.menuItem = menuItem;
    }

    public final M getMenuItem() {
        return menuItem;
    }
}
