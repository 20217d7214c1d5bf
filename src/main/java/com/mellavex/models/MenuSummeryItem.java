/*
 * A plain object built in code for one summary menu cell; no constructor takes the summary kind,
 * so item is null until setItem is called.
 */
package com.mellavex.models;

import com.mellavex.tools.ItemSummeryType;

/**
 * One entry of the summary report menu: its title, icon, badge count and the summary it stands
 * for.
 */
public class MenuSummeryItem {

    private String name;
    private boolean active;
    private Class<?> fragment;
    private int icon;
    /**
     * Badge text is a String, not a number, so whatever text the caller passes is kept as is.
     */
    private String unverifiedCount;
    private ItemSummeryType item;

    public MenuSummeryItem(String name, boolean active, Class<?> fragment, int icon, String unverifiedCount) {
        this.name = name;
        this.active = active;
        this.fragment = fragment;
        this.icon = icon;
        this.unverifiedCount = unverifiedCount;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getUnverifiedCount() {
        return unverifiedCount;
    }

    public ItemSummeryType getItem() {
        return item;
    }

    public void setItem(ItemSummeryType item) {
        this.item = item;
    }
}
