package com.poly.hncatv.app.beans;

public class HncatvRequest {
    /**
     * Typed Object, so nothing is checked at compile time about what gets wrapped.
     */
    private Object info;
    public HncatvRequest(Object info){
        this.info = info;
    }
}
