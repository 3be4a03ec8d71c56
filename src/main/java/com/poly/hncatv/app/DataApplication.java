/*
 * Holds application-wide state for the subclasses: a static reference to the application, the list
 * of live activities, the device registration result, the current user, an HTTPS flag and the
 * submitted login info. The fields have only getters and setters, with no synchronization or null
 * checks. Each value stays null, or false, until a caller sets it.
 */
package com.poly.hncatv.app;

import android.app.Activity;
import android.app.Application;

import com.poly.hncatv.app.beans.DeviceRegResponseInfo;
import com.poly.hncatv.app.beans.User;
import com.poly.hncatv.app.beans.UserMsgRequestInfo;

import java.util.ArrayList;

abstract class DataApplication extends Application {

    /**
     * Static so any class can reach the application through getApplication. It stays null until
     * setApplication is called.
     */
    private static HncatvApplication application;//application
    private ArrayList<Activity> list = new ArrayList<>();//添加到集合当中
    private DeviceRegResponseInfo deviceRegResponseInfo;//设备注册成功后的返回信息
    private User user;
    private boolean https;
    private UserMsgRequestInfo userMsgRequestInfo;//用户登录提交的信息

    public static HncatvApplication getApplication() {
        return application;
    }

    public static void setApplication(HncatvApplication application) {
        DataApplication.application = application;
    }

    public ArrayList<Activity> getList() {
        return list;
    }

    public void setList(ArrayList<Activity> list) {
        this.list = list;
    }

    public DeviceRegResponseInfo getDeviceRegResponseInfo() {
        return deviceRegResponseInfo;
    }

    public void setDeviceRegResponseInfo(DeviceRegResponseInfo deviceRegResponseInfo) {
        this.deviceRegResponseInfo = deviceRegResponseInfo;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public UserMsgRequestInfo getUserMsgRequestInfo() {
        return userMsgRequestInfo;
    }

    public void setUserMsgRequestInfo(UserMsgRequestInfo userMsgRequestInfo) {
        this.userMsgRequestInfo = userMsgRequestInfo;
    }
}
