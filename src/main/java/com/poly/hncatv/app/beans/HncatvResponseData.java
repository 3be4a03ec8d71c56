package com.poly.hncatv.app.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Generic reply shape that pairs one info object of INFO_TYPE with a list of LIST_TYPE entries.
 * Both stay null until set, and the list must be an ArrayList.
 */
public class HncatvResponseData<LIST_TYPE, INFO_TYPE> implements Serializable{
    private INFO_TYPE info;
    private ArrayList<LIST_TYPE> list;

    public ArrayList<LIST_TYPE> getList() {
        return list;
    }

    public void setList(ArrayList<LIST_TYPE> list) {
        this.list = list;
    }

    public INFO_TYPE getInfo() {
        return info;
    }

    public void setInfo(INFO_TYPE info) {
        this.info = info;
    }
}
