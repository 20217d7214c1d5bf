/*
 * Bundles what one menu cell needs into a plain object built in code, not parsed: a title, the
 * class of the screen to open, an icon resource id, badge text and an optional ItemType.
 */
package com.mellavex.models;

import com.mellavex.tools.ItemType;

/**
 * One entry of a menu grid: its title, the screen it opens, its icon, the count shown on its badge
 * and the kind of report it stands for.
 */
public class MenuItem {

    private String name;
    private boolean active;
    /**
     * Holds a class object rather than an instance; the wildcard accepts any class, so nothing
     * here checks that it is a fragment.
     */
    private Class<?> fragment;
    private int icon;
    /**
     * The badge value is a String, so the caller decides its exact text.
     */
    private String unverifiedCount;
    private ItemType item;

    public MenuItem(String name, boolean active, Class<?> fragment, int icon, String unverifiedCount) {
        this.name = name;
        this.active = active;
        this.fragment = fragment;
        this.icon = icon;
        this.unverifiedCount = unverifiedCount;
    }

    /**
     * Delegates to the five-argument constructor and then sets item; with the shorter constructor
     * item stays null until setItem is called.
     */
    public MenuItem(String name, boolean active, Class<?> fragment, int icon, String unverifiedCount, ItemType item) {
        this(name, active, fragment, icon, unverifiedCount);
        this.item = item;
    }

    public String getName() {
        return name;
    }

    public Class<?> getFragment() {
        return fragment;
    }

    public int getIcon() {
        return icon;
    }

    public String getUnverifiedCount() {
        return unverifiedCount;
    }

    public ItemType getItem() {
        return item;
    }

    public void setItem(ItemType item) {
        this.item = item;
    }
}
