/*
 * A type with no members; instances hold no data at all.
 */
package com.poly.hncatv.app.beans;

public class CancelBindCaResponseListItem {
}
