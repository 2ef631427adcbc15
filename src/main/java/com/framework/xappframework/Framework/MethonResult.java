package com.framework.xappframework.Framework;

/**
 * The bridge's reply to the page, serialised as {"data":..,"type":..}.
 */
public class MethonResult {
    private String type;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
