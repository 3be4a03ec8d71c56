/*
 * Fixed credentials and location for a user who has not logged in. They are exposed only through
 * static getters, so callers never need an instance.
 */
package com.poly.hncatv.app.beans;

import com.poly.hncatv.app.steels.SteelApplicationUtil;

/**
 * 匿名用户
 */
public class Anonymous {

    private static final String userid = "anonymous";
    /**
     * Hashed once when the class is first loaded, so every call to getUserpwd returns the same
     * digest string.
     */
    private static final String userpwd = SteelApplicationUtil.getMd5Digest("anonymous");
    private static final String areacode = "3100";
    private static final String areaname = "长沙市";

    public static String getUserid() {
        return userid;
    }

    public static String getUserpwd() {
        return userpwd;
    }

    public static String getAreacode() {
        return areacode;
    }

    public static String getAreaname() {
        return areaname;
    }
}
