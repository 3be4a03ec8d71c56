package com.poly.hncatv.app.beans;

/**
 * Not Serializable, and list entries of this type keep nothing.
 */
public class ModifyPwdResponseListItem {
    // 这个类是空的。
}
