/*
 * Holds one list entry: its decoded icon bitmap and the path where that icon was saved, two
 * titles, ordering, a parent number, a dashboard flag, a type and a modified stamp. The fields are
 * package-private, so other classes in the model package can read them directly, while code
 * elsewhere uses the getters and the few setters.
 */
package com.jaldelio.zendatro.model;

import android.graphics.Bitmap;

public class ListItem {

    /**
     * Stays null after the empty constructor, or when the icon download returned no bitmap.
     */
    Bitmap icon;
    String title, titleEn, iconPath, type, modified;
    /**
     * showOnDashboard is kept as the int the server sends rather than as a boolean.
     */
    int id, parent, order, showOnDashboard;

    public ListItem() {
        super();
    }

    public ListItem(Bitmap icon, String title, String titleEn, int id, int order, String iconPath, int parent, int showOnDashboard, String type, String modified) {
        super();
        this.icon = icon;
        this.title = title;
        this.titleEn = titleEn;

        this.id = id;
        this.order = order;
        this.iconPath = iconPath;
        this.parent = parent;

        this.showOnDashboard = showOnDashboard;
        this.type = type;
        this.modified = modified;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setType(String type) { this.type = type; }

    public void setShowOnDashboard(int showOnDashboard) {
        this.showOnDashboard = showOnDashboard;
    }

    public int getId() { return id; }

    public int getOrder() { return order; }

    public String getIconPath() {
        return this.iconPath;
    }

    public int getParent() {
        return parent;
    }

    public String getType() { return type; }

    public String getTitleEn() {
        return titleEn;
    }

    public int getShowOnDashboard() {
        return showOnDashboard;
    }

    public String getModified() {
        return modified;
    }
}
