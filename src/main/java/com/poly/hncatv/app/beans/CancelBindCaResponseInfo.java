/*
 * Has no fields, so an instance says nothing beyond its type.
 */
package com.poly.hncatv.app.beans;

public class CancelBindCaResponseInfo {
}
