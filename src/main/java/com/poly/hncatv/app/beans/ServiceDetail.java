package com.poly.hncatv.app.beans;

import com.poly.hncatv.app.enums.ServiceType;

/**
 * One row of the service list: icon and name stay unset for a divider row.
 */
public class ServiceDetail {
    private int icon;
    private String name;
    private ServiceType type;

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

    public ServiceType getType() {
        return type;
    }

    public void setType(ServiceType type) {
        this.type = type;
    }
}
