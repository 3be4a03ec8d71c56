/*
 * Only a type name: no fields, methods or stored values.
 */
package com.poly.hncatv.app.beans;

public class DefaultCaResponseInfo {
    // 这是一个空类。
}
