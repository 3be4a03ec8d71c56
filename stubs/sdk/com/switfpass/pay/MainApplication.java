/*
 * Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no registry serves; it answers unpaid.
 */
package com.switfpass.pay;

public class MainApplication {
    /** The trade type of a WeChat in-app payment. */
    public static final String WX_APP_TYPE = "wx_app";

    private MainApplication() {
    }
}
