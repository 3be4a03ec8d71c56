/*
 * Parent of the request beans. Each instance starts with channel set to "8", and since the field
 * is private, subclasses cannot change it.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

public class BaseHncatvRequestInfo implements Serializable {
    // 所有的请求都需要的字段放在这里
    private String channel = "8";
}
