/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.poly.hncatv.app.beans;

public class BindCaResponseListItem {
}
