package com.poly.hncatv.app.beans;

/**
 * No fields, so a reply of this type exposes nothing through info.
 */
public class ModifyPwdResponseInfo {
    // 这个类是空的。
}
