/*
 * Generic wrapper that fixes its info payload at construction and offers no getter.
 */
package com.poly.hncatv.app.beans;

public class HncatvRequest<T> {
    private T info;
    public HncatvRequest(T info){
        this.info = info;
    }
}
