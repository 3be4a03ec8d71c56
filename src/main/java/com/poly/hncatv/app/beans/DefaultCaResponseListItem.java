/*
 * No state of its own; useful only as a type.
 */
package com.poly.hncatv.app.beans;

public class DefaultCaResponseListItem {
    // 这是一个空类。
}
