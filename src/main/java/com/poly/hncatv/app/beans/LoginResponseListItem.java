/*
 * An empty type with no fields or methods.
 */
package com.poly.hncatv.app.beans;

public class LoginResponseListItem {
}
