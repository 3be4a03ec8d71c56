/*
 * Serializable, yet declares no fields, so instances carry no data.
 */
package com.poly.hncatv.app.beans;

import java.io.Serializable;

public class AppUpgradeResponseListItem implements Serializable {
}
