/*
 * Adds no members, so it holds exactly what CaListResponseListItem declares.
 */
package com.poly.hncatv.app.beans;

public class BindCaResponseInfo extends CaListResponseListItem{
    // 和CaListResponseListItem一模一样，定义就可以。

}
