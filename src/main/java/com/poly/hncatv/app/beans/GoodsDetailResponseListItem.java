/*
 * Carries no fields, only the type itself.
 */
package com.poly.hncatv.app.beans;

public class GoodsDetailResponseListItem {
}
