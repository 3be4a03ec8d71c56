/*
 * Empty type: no fields, no methods, no stored data.
 */
package com.poly.hncatv.app.beans;

public class FeedbackResponseListItem {
}
