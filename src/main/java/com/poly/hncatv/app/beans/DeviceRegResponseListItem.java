/*
 * Declares nothing, so every instance carries no data.
 */
package com.poly.hncatv.app.beans;

public class DeviceRegResponseListItem {
}
