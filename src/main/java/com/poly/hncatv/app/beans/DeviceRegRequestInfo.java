/*
 * Carries the device identifiers and build properties sent when the device registers. Every field
 * is a String, numeric values such as the SDK level included. dkey records which of pid, serial or
 * uuid serves as the device key. uuid is the only field with a getter, so it is the only value
 * other code can read back from a built or saved request.
 */
package com.poly.hncatv.app.beans;

/**
 * 设备注册请求参数，随DeviceRegResponseInfo保存
 */
public class DeviceRegRequestInfo extends BaseHncatvRequestInfo {
    private String appvsn;     // string 客户端软件版本号
    /**
     * Any string is accepted here; nothing in this class checks it against pid, serial or uuid.
     */
    private String dkey;       // string 设备密钥的类型(pid、serial或uuid)
    private String pid;        // string PID(IMEI)
    private String psn;        // string PSN(IMSI)
    private String finger;     // string 设备指纹
    private String uuid;       // string UUID
    private String serial;     // string SERIAL(设备串号)
    private String wifimac;    // string WIFI_MAC
    private String bluetooth;  // string 蓝牙地址
    private String ostype;     // string 操作系统类型
    private String osvsn;      // string android系统版本号(1.6、2.2等)
    private String androidid;  // string android设备编号
    private String board;      // string 主板类型
    private String bootloader; // string BootLoader(设备)版本号
    private String brand;      // string 操作系统定制商
    private String device;     // string 设备驱动名称
    private String display;    // string 操作系统显示的编号
    private String hardware;   // string 硬件的名字
    private String host;       // string 编译主机
    private String idid;       // string 修订版本列表(Build.ID)
    private String facturer;   // string 设备制造商
    private String model;      // string 设备型号
    private String product;    // string 产品的名字
    private String tags;       // string 编译标签
    private String type;       // string 编译类型
    private String user;       // string 编译用户
    private String codename;   // string 当前的开发代号
    /**
     * Stored as text, so an int SDK level has to be converted before it is set; level 23, for
     * example, is set as "23".
     */
    private String sdkint;     // string SDK版本号

    /**
     * Every setter stores its argument exactly as given, null included, with no trimming or
     * validation.
     */
    public void setAppvsn(String appvsn) {
        this.appvsn = appvsn;
    }

    public void setDkey(String dkey) {
        this.dkey = dkey;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPsn(String psn) {
        this.psn = psn;
    }

    public void setFinger(String finger) {
        this.finger = finger;
    }

    /**
     * Code that rebuilds a request can reuse the uuid from a saved one through this getter.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setWifimac(String wifimac) {
        this.wifimac = wifimac;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setOsvsn(String osvsn) {
        this.osvsn = osvsn;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public void setBootloader(String bootloader) {
        this.bootloader = bootloader;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIdid(String idid) {
        this.idid = idid;
    }

    public void setFacturer(String facturer) {
        this.facturer = facturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setCodename(String codename) {
        this.codename = codename;
    }

    public void setSdkint(String sdkint) {
        this.sdkint = sdkint;
    }
}
