/*
 * Reads device identifiers and Build fields, each returned as a string passed through value.
 * Getters that take a Context reach a system service inside a catch-all block. A missing
 * permission, a missing service, or missing hardware or connection info therefore gives "" rather
 * than an exception. The Build getters read static fields and rely only on value's null and
 * unknown handling. getSdkInt converts an int and never passes through value.
 */
package com.poly.hncatv.app.steels;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息，取不到(无权限、无此硬件或值为unknown)时为空字符串
 */
public final class SteelDeviceInfo {

    private SteelDeviceInfo() {}

    /**
     * The unknown check runs before trimming, so " unknown " comes back as "unknown". Every other
     * non-null value is trimmed.
     */
    private static String value(String string) {
        return (string == null || Build.UNKNOWN.equals(string)) ? "" : string.trim();
    }

    /** IMEI */
    public static String getDeviceId(Context context) {
        try {
            // A SecurityException without the phone permission, or a null TelephonyManager, ends
            // in the catch.
            return value(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    /** IMSI */
    public static String getSubscriberId(Context context) {
        try {
            return value(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // The WifiManager is taken from the application context. A null connection info also
            // ends in the catch.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return value(wifiManager.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBluetoothAddress(Context context) {
        try {
            // getDefaultAdapter returns null on a device without Bluetooth, and the resulting
            // NullPointerException gives "".
            return value(BluetoothAdapter.getDefaultAdapter().getAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        try {
            return value(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSerialNumber() {
        // The Build getters need no Context and no try, because they only read static fields.
        return value(Build.SERIAL);
    }

    public static String getFingerprint() {
        return value(Build.FINGERPRINT);
    }

    public static String getVersionRelease() {
        return value(Build.VERSION.RELEASE);
    }

    public static String getCodeName() {
        return value(Build.VERSION.CODENAME);
    }

    public static String getSdkInt() {
        // This is never empty, for example "23", because it formats an int rather than a field
        // that may be null.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getBoard() {
        return value(Build.BOARD);
    }

    public static String getBootloader() {
        return value(Build.BOOTLOADER);
    }

    public static String getBrand() {
        return value(Build.BRAND);
    }

    public static String getDevice() {
        return value(Build.DEVICE);
    }

    public static String getDisplay() {
        return value(Build.DISPLAY);
    }

    public static String getHardware() {
        return value(Build.HARDWARE);
    }

    public static String getHost() {
        return value(Build.HOST);
    }

    public static String getID() {
        return value(Build.ID);
    }

    public static String getManufacturer() {
        return value(Build.MANUFACTURER);
    }

    public static String getModel() {
        return value(Build.MODEL);
    }

    public static String getProduct() {
        return value(Build.PRODUCT);
    }

    public static String getTags() {
        return value(Build.TAGS);
    }

    public static String getType() {
        return value(Build.TYPE);
    }

    public static String getUser() {
        return value(Build.USER);
    }
}
