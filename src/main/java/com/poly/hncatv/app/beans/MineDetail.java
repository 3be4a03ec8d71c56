package com.poly.hncatv.app.beans;

import com.poly.hncatv.app.enums.MineType;

/**
 * One row of the mine list: icon and name stay unset for a divider row.
 */
public class MineDetail {
    private int icon;
    private String name;
    private MineType type;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MineType getType() {
        return type;
    }

    public void setType(MineType type) {
        this.type = type;
    }
}
